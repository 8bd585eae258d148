/*
 * Lets a user build a stock report for the current customer by choosing products and stock
 * statuses, then entering counts and lot details that persist across saves. initData restores the
 * saved ReportProductStockNeedSaveData from the state manager, loads the whole product catalog,
 * and builds a search adapter and a report-row adapter. initView then wires the search bar, row
 * list and total line to those adapters, so initData has to run first. Products arrive through a
 * barcode scan, a text search or the product picker, and each path ends in updateSelectedProduct,
 * which reconciles the rows with a list of SKU-plus-status keys. Three structures must stay in
 * step: the adapter's rows, the saved selected-key list, and the map from SKU/status/use-type key
 * to row.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.RecyclerViewAdapterDataOnAnythingChangedObserver;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.WorkBaseScanFragment;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog;

public class ReportProductStockFragment extends WorkBaseScanFragment<ReportProductStockManager> implements ReportProductStockAdapter.OnLotDetailClickListener
{
    /**
     * Index from each row's SKU/status/use-type key to the row, used to find the row a lot-input
     * result belongs to; deleteProduct and updateSelectedProduct keep it in line with the row
     * list.
     */
    public final Map<String,ReportStockProduct> mSKUStockStatusUseTypeKeyAndReportStockProductMap      = new HashMap<>();
    /**
     * Whole product catalog keyed by SKU, filled once in initData; updateSelectedProduct looks up
     * the product for each newly selected key here.
     */
    private final Map<String, ProductV1Entity> mProductSkuAndProductEntityMap                    = new HashMap<>();
    /**
     * Handed to the state manager in onSave; initData swaps in any saved copy so a recreated
     * fragment resumes its rows, selection and lot lists.
     */
    private       ReportProductStockNeedSaveData mNeedSaveData           = new ReportProductStockNeedSaveData();
    private       ReportProductStockAdapter      mReportProductsAdapter;
    private       SearchResultAdapter            mSearchResultAdapter;

    public ReportProductStockFragment()
    {
    }

    @Override
    public void onBarCodeScanned(String barCode)
    {
        // Putting the code into the search box fires the text watcher below, which opens the
        // results panel filtered by that code.
        getEditText(R.id.edSearch).setText(barCode);
        getEditText(R.id.edSearch).setSelection(getEditText(R.id.edSearch).getText().toString().length());
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState)
    {
        // Must come before initView, because the view setup reads both adapters that initData
        // creates.
        initData();
        return initView(inflater, container, savedInstanceState);
    }

    private void initData()
    {
        // Null when nothing was saved yet, in which case the fresh default object is kept.
        ReportProductStockNeedSaveData needSaveData = getStateManager().getNeedSaveData();
        if(needSaveData != null)
        {
            mNeedSaveData = needSaveData;
        }
        // Customer fields are overwritten with the current customer even on restored data.
        mNeedSaveData.CustomerId = getCustomerID();
        mNeedSaveData.CustomerName = getCustomerName();

        mProductSkuAndProductEntityMap.clear();
        mProductSkuAndProductEntityMap.putAll(new ProductV1Entity.Dao(getContext()).getAllSkuAndProductEntityMap());


        mSearchResultAdapter = new SearchResultAdapter(getContext(), new ArrayList<ProductV1Entity>(mProductSkuAndProductEntityMap.values()));
        mSearchResultAdapter.setSelectedProductSkuAndStatusList(mNeedSaveData.SelectedProductSkuAndStatusList);
        // The key index lives on the fragment, not in the saved data, so it is rebuilt from the
        // restored rows.
        for(ReportStockProduct entity : mNeedSaveData.ReportStockProducts) {
            mSKUStockStatusUseTypeKeyAndReportStockProductMap.put(entity.getSKUStockStatusAndUseTypeKey(), entity);
        }

        // Previous reported and previous sold counts for this customer, passed to the row adapter
        // alongside the rows.
        Map<String, String> lastReportPidStatusAndCount = MS235_ReportStockEntity.DAO.getLastReportPidStatusAndCountMap(
                "01", getCustomerID());
        Map<String, String> lastSalesPidStatusAndCount = MS92_DeliveryOrderEntity.DAO.getLastSalesPidStatusAndCountMap(
                getCustomerID());
        mReportProductsAdapter = new ReportProductStockAdapter(mNeedSaveData.ReportStockProducts, lastReportPidStatusAndCount,lastSalesPidStatusAndCount, this);
    }

    private View initView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.report_product_stock_fragment, container, false);
        initView_SearchBar();
        initView_ListView();
        initView_TongJiView();
        return view;
    }

    private void initView_ListView()
    {
        final RecyclerListView rvReportProductList = (RecyclerListView) getView(R.id.rvReportProductList);
        rvReportProductList.setAdapter(mReportProductsAdapter);
        rvReportProductList.addOnItemTouchListener(new OnItemChildClickListener()
        {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position)
            {
                final ReportStockProduct recycleProduct = mReportProductsAdapter.getItem(position);
                // Only the delete icon is handled, and it removes the row only after the user
                // confirms.
                if (view.getId() == R.id.ivDelete)
                {

                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.label_warning_infomation)
                            .setMessage(R.string.label_info_DeleteEnsure)
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    // deleteProduct does not notify the adapter, so the refresh
                                    // has to follow it.
                                    deleteProduct(recycleProduct);
                                    mReportProductsAdapter.notifyDataSetChanged();
                                }
                            }).show();
                }
            }
        });
        mReportProductsAdapter.registerAdapterDataObserver(new RecyclerViewAdapterDataOnAnythingChangedObserver()
        {
            @Override
            public void onAnythingChanged()
            {
                boolean isEmpty = (mReportProductsAdapter == null || mReportProductsAdapter.getItemCount() == 0);
                View emptyView = getView(android.R.id.empty);
                // With no empty view in the layout, the list stays visible even when it has no
                // rows.
                if (isEmpty)
                {
                    if (emptyView != null)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                        rvReportProductList.setVisibility(View.GONE);
                    }
                    else
                    {
                        rvReportProductList.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (emptyView != null)
                    {
                        emptyView.setVisibility(View.GONE);
                    }
                    rvReportProductList.setVisibility(View.VISIBLE);
                }
            }
        });
        // Fires the observer registered just above once, so the empty view matches the restored
        // rows from the start.
        mReportProductsAdapter.notifyItemChanged(0);
    }

    private void initView_SearchBar()
    {
        getView(R.id.btnScanCode).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onScanClick();
            }
        });

        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Only this callback does work; a blank or whitespace-only text hides the results
            // panel.
            @Override
            public void afterTextChangedEx(Editable s)
            {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(s.toString()))
                {
                    getView(R.id.rlSearchResult).setVisibility(View.GONE);
                }
                else
                {
                    getView(R.id.rlSearchResult).setVisibility(View.VISIBLE);
                    // The selection is pushed again before filtering so the results reflect
                    // products picked since the adapter was built.
                    mSearchResultAdapter.setSelectedProductSkuAndStatusList(mNeedSaveData.SelectedProductSkuAndStatusList);
                    mSearchResultAdapter.filter(s.toString().trim());
                }
            }
        });

        ListView lvSearchResult = (ListView) getView(R.id.lvSearchResult);
        lvSearchResult.setAdapter(mSearchResultAdapter);
        lvSearchResult.setEmptyView(getView(R.id.ll_vehicle_search_empty));
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductV1Entity>()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id,
                                    ProductV1Entity entity)
            {
                hideSoftKeyboard();
                // In multi-status mode a dialog lets the user choose statuses, and its callback
                // passes back the whole new key list.
                if(CM01_LesseeCM.isEnableStockReportMutiStatusMode())
                {
                    new SelectStockSatusDialog(getContext(), entity,
                            mNeedSaveData.SelectedProductSkuAndStatusList,
                            new SelectStockSatusDialog.UseTypeChangeListener()
                            {
                                @Override
                                public void changeSelectedProduct(ArrayList<String> selectedProductAndStatusList)
                                {
                                    updateSelectedProduct(selectedProductAndStatusList);
                                }
                            });
                }else
                {
                    // Single-status mode appends "01" to the SKU, so SKU "A100" gives key
                    // "A10001"; a copy is edited so the saved list changes only inside
                    // updateSelectedProduct, and an already selected key is not added twice.
                    List<String> selectedProductAndStatusList = new ArrayList<>(mNeedSaveData.SelectedProductSkuAndStatusList);
                    String newItem = entity.getSKU()+"01";
                    if(!selectedProductAndStatusList.contains(newItem))
                    {
                        selectedProductAndStatusList.add(newItem);
                    }
                    updateSelectedProduct(selectedProductAndStatusList);
                }


            }
        });

        getView(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onAddProductClick();
            }
        });
    }

    private void initView_TongJiView()
    {
        // Recomputes the total line on every adapter change, using the totals that the saved data
        // computes from its rows.
        mReportProductsAdapter.registerAdapterDataObserver(new RecyclerViewAdapterDataOnAnythingChangedObserver()
        {
            @Override
            public void onAnythingChanged()
            {
                if(mNeedSaveData!=null)
                {
                    getTextView(R.id.txvTotalCount).setText(mNeedSaveData.getTotalCountDisplayText());
                }
            }
        });
    }

    /**
     * Removes the row from all three structures but does not notify the adapter; callers refresh
     * the list afterwards.
     */
    public void deleteProduct(ReportStockProduct entity)
    {
        mReportProductsAdapter.getData().remove(entity);
        mNeedSaveData.SelectedProductSkuAndStatusList.remove(entity.getSKUAndStockStatusKey());
        mSKUStockStatusUseTypeKeyAndReportStockProductMap.remove(entity.getSKUStockStatusAndUseTypeKey());
    }

    public void onScanClick()
    {
        // The first listener argument is compared to RESULT_OK; on success the scanned text, never
        // null, goes into the search box as if typed.
        startActivityForResult(new Intent(getContext(), CaptureActivity.class), new AvoidOnActivityResultListener()
        {
            @Override
            public void onActivityResult(int requestCode, Intent data)
            {
                if(requestCode == Activity.RESULT_OK && data != null)
                {
                    onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(0, requestCode, data)));
                }
            }
        });
    }

    public void onAddProductClick()
    {
        // Passes the current keys so the picker starts from them, plus 4 or 1 depending on
        // multi-status mode.
        Intent intent = SelectProductActivity.getStartIntent(getContext(),getCustomerID(), mNeedSaveData.SelectedProductSkuAndStatusList, CM01_LesseeCM.isEnableStockReportMutiStatusMode()? 4 : 1,getProductCustomerGroupIdDownloaded());
        intent.putExtra("INTENT_KEY_SHOW_PROMOTION",false);
        startActivityForResult(intent, new AvoidOnActivityResultListener()
        {
            @Override
            public void onActivityResult(int requestCode, Intent data)
            {

                if (requestCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        // The picker returns the complete new key list; if the extra is missing,
                        // the null becomes an empty list in updateSelectedProduct and every row is
                        // removed.
                        ArrayList<String> selectedProductList = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                        updateSelectedProduct(selectedProductList);
                    }
                }
            }
        });
    }

    /**
     * Makes the rows match selectedProductList exactly: rows whose SKU-and-status key is absent
     * are deleted, and keys not yet selected get new rows.
     */
    public void updateSelectedProduct(List<String> selectedProductList)
    {
        if(selectedProductList==null)
        {
            selectedProductList = new ArrayList<>();
        }
        // Removals are collected first, because deleting while iterating the adapter's list would
        // modify the list being iterated.
        List<ReportStockProduct> removedList = new ArrayList<>();
        for (ReportStockProduct data : mReportProductsAdapter.getData())
        {
            if (!selectedProductList.contains(data.getSKUAndStockStatusKey()))
            {
                removedList.add(data);
            }
        }
        for(ReportStockProduct remove : removedList ){
            deleteProduct(remove);
        }
        for (String productAndStatusKey : selectedProductList)
        {
            // Only keys not already selected create rows, so existing rows keep their entered
            // counts and lots.
            if (!mNeedSaveData.SelectedProductSkuAndStatusList.contains(productAndStatusKey))
            {
                // The last two characters are the use type and the rest is the SKU: "A10001"
                // splits into "A100" and "01"; a key shorter than two characters throws
                // StringIndexOutOfBoundsException.
                String sku = productAndStatusKey.substring(0,productAndStatusKey.length()-2);
                String useType = productAndStatusKey.substring(productAndStatusKey.length()-2);
                mNeedSaveData.SelectedProductSkuAndStatusList.add(productAndStatusKey);
                ReportStockProduct entity = ReportStockProduct.newInstance(
                        mProductSkuAndProductEntityMap.get(sku), useType
                        );
                mSKUStockStatusUseTypeKeyAndReportStockProductMap.put(entity.getSKUStockStatusAndUseTypeKey(), entity);
                mReportProductsAdapter.addData(entity);
            }
        }
        mReportProductsAdapter.notifyDataSetChanged();
        getView(R.id.rlSearchResult).setVisibility(View.GONE);
        // Clearing the text also triggers the watcher, which sees empty text and keeps the results
        // panel hidden.
        getEditText(R.id.edSearch).setText(null);
        getEditText(R.id.edSearch).clearFocus();
    }

    @Override
    public void onSave()
    {
        // Hands the live object, not a snapshot, to the state manager that initData reads back
        // from.
        getStateManager().setNeedSaveData(mNeedSaveData);
    }

    @Override
    public void onLotDetailClick(ReportStockProduct reportStockProduct)
    {
        // Opens lot entry for one row, passing its key so the result can be matched back, plus any
        // lots already entered for that key.
        Intent intent = new Intent(getContext(), ProductLotInputActivity.class);
        intent.putExtra("ProductSKU",reportStockProduct.getProductIDSmall());
        intent.putExtra("ProductName",reportStockProduct.getProductNameSmall());
        intent.putExtra("KEY",reportStockProduct.getSKUStockStatusAndUseTypeKey());
        // Previous maximum counts are keyed by this prefix plus the unit name, one extra for the
        // big unit and one for the small unit.
        intent.putExtra("LastMaxCountWithUnitName"+reportStockProduct.getProductUnitNameBig(),reportStockProduct.getLastMaxCountBig());
        intent.putExtra("LastMaxCountWithUnitName"+reportStockProduct.getProductUnitNameSmall(),reportStockProduct.getLastMaxCountSmall());
        intent.putExtra("LotDetailList",mNeedSaveData.mSKUStockStatusUseTypeKeyAndProductLotListMap.get(reportStockProduct.getSKUStockStatusAndUseTypeKey()));
        startActivityForResult(intent, new AvoidOnActivityResultListener()
        {
            @Override
            public void onActivityResult(int requestCode, Intent data)
            {
                if(requestCode != Activity.RESULT_OK)
                {
                    return;
                }
                // The row is found again through the returned key, not the captured parameter, and
                // a key with no row is only logged.
                String key = data.getStringExtra("KEY");
                ReportStockProduct reportStockProduct = mSKUStockStatusUseTypeKeyAndReportStockProductMap.get(key);
                if(reportStockProduct == null)
                {
                    LogEx.w(mFragment.getClass().getSimpleName(),"onLotDetailClick", "理论上mSKUStockStatusUseTypeKeyAndReportStockProductMap应该有值结果居然获取不到","getSKUStockStatusAndUseTypeKey=",key,"mSKUStockStatusUseTypeKeyAndReportStockProductMap.size=",mSKUStockStatusUseTypeKeyAndReportStockProductMap.size(),"data=",data);
                    return;
                }
                ArrayList<ProductLotInputResult> productLotResultList = data.getParcelableArrayListExtra("LotDetailList");
                // Stored even when null or empty, replacing any earlier lot list for this key.
                mNeedSaveData.mSKUStockStatusUseTypeKeyAndProductLotListMap.put(key,productLotResultList);
                int smallCount = 0;
                int bigCount = 0;
                // Counts are summed across lots per unit, so lots giving small counts 3 and 5 and
                // big counts 1 and 0 give small 8 and big 1; no lots gives 0 and 0.
                if(productLotResultList != null && !productLotResultList.isEmpty())
                {
                    for (ProductLotInputResult productLotInputResult : productLotResultList)
                    {
                        ProductLotInputResult pt2 = new ProductLotInputResult();
                        pt2.setLotNumber(productLotInputResult.getLotNumber());
                        smallCount += productLotInputResult.getCount(reportStockProduct.getProductIDSmall());
                        bigCount += productLotInputResult.getCount(reportStockProduct.getProductIDBig());
                    }
                }
                // The lot totals overwrite whatever counts the row held before.
                reportStockProduct.setProductCountBig(NumberUtils.getInt(bigCount));
                reportStockProduct.setProductCountSmall(NumberUtils.getInt(smallCount));
                if(mReportProductsAdapter != null)
                {
                    mReportProductsAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
