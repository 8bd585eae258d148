/*
 * Runs the shared screen for creating or editing a vehicle unloading bill, leaving title, save and
 * per-unit row building to subclasses. Bill lines passed in as JSON seed a SelectedInfoModel that
 * records which SKU-plus-stock-status keys and use types are chosen, and one detail entity per
 * unit. Products can be added from search results, the product picker, the one-key action or
 * barcode scans; each path updates the model and the adapter's view-model list together. Vehicle
 * stock is fetched online when the screen is created, and that callback rebuilds the rows. Any
 * adapter change recomputes the count and amount totals.
 */
package net.fentalio.vsfa.v110v.vehicle.unloading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.CommonSkuListAdapter1;
import net.fentalio.vsfa.v001v.common.SortTypeHelper;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetVehicleStock;
import net.fentalio.vsfa.v110v.vehicle.adapter.SellSearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivityHelper;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;

/**
 * Subclasses supply the title, save action and per-unit rows; this class also receives barcode
 * scans and the result of the asynchronous submit.
 */
public abstract class UnloadingBaseAddOrEditActivity_MPU extends VSfaBaseActivity implements ScanHelper.OnBarCodeScannedListener, AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<UnloadingBaseAddOrEditActivity_MPU.AsyncResponseChild>
{
    /**
     * Intent extra holding the JSON list of bill detail lines to start from; read by
     * getDetailEntityList.
     */
    public static final String EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON = "接受外界传递的还货单明细 列表的key";
    /**
     * Intent extra holding the JSON VehicleGiveBackEntity for the target warehouse, which also
     * supplies the vehicle ID.
     */
    public static final String EXTRA_KEY_STR_TARGET_WAREHOUSE_ENTITY_JSON = "目标仓库相关信息";

    /**
     * Tag index under which each view model stores its use type ("01" or "02").
     */
    private static final int VIEW_MODEL_INDEX_USE_TYPE = 77901;

    protected VehicleGiveBackEntity mTargetWarehouseEntity;
    /**
     * Rows shown in the list, newest first; kept in step with the SKU-status list in
     * mSelectedInfoModel.
     */
    protected final List<CommonSkuListAdapter1.InnerModel> mSelectedViewModelList = new ArrayList<>();
    /**
     * Same rows keyed by model ID, which is SKU plus stock status, so a scan can find an existing
     * row without searching the list.
     */
    protected final Map<String, CommonSkuListAdapter1.InnerModel> mSelectedSKUStatusAndViewModelMap = new HashMap<>();
    protected CommonSkuListAdapter1 mAdapter;
    protected SellSearchResultAdapter_MPU mSearchResultAdapter;
    protected ListView mListView;
    protected SelectedInfoModel mSelectedInfoModel;
    protected final ProductTotalInfoHelper mTotalInfo = new ProductTotalInfoHelper();

    /**
     * Remembers the last SKU whose stock status was picked in the scan dialog, and that status, so
     * repeat scans of that SKU skip the dialog.
     */
    private final KeyValueEntity mOnBarCodeScannedLastSkuAndDefaultStockStatusMap = new KeyValueEntity();
    /**
     * Created once in initView_TongJiBar and unregistered in onDestroy.
     */
    protected BroadcastReceiver mBroadcastReceiverFactloadCountChanged = null;

    /**
     * Result type of the asynchronous submit; onAsyncGetInterfaceCompleted reads only the base
     * entity's error flag and message.
     */
    public static class AsyncResponseChild extends AsyncBaseEntity<ResponseLoadBill>
    {
    }

    @SuppressWarnings("unused")
    public static class ResponseLoadBill
    {
    }

    /**
     * Selection state, built from composed string keys. A SKU-status key is the SKU followed by a
     * two-character stock status, so "P123" with "AB" gives "P123AB". Adding a use type and a unit
     * product ID gives the detail key, e.g. "P123AB" + "01" + "U5" = "P123AB01U5".
     */
    public static class SelectedInfoModel
    {
        /**
         * SKU-status-plus-use-type keys that came from the incoming bill; new unit entries for
         * these start at zero instead of being filled from stock.
         */
        public final List<String> mSelectedSkuStatusUseTypeLoadFromBill = new ArrayList<>();
        /**
         * Selected SKU-status keys in display order, newest at index 0.
         */
        public final List<String> mSelectedSKUStatusList = new ArrayList<>();
        /**
         * Use types chosen for each SKU-status key, without duplicates.
         */
        public final Map<String, List<String>> mSelectedSKUStatusAndUseTypeListMap = new HashMap<>();
        /**
         * Detail entity for each SKU-status-use-type-unit key; refreshTotalAmount sums over all of
         * its values.
         */
        public final Map<String, VehicleProductDetailEntity_MPU> mSelectedSKUStatusUseTypeUPidAndEntityMap = new HashMap<>();
        private final boolean isEnableAutoFillCountAsStockCount;

        public SelectedInfoModel(boolean isEnableAutoFillCountAsStockCount)
        {
            this.isEnableAutoFillCountAsStockCount = isEnableAutoFillCountAsStockCount;
        }

        /**
         * Returns a fresh empty list when nothing is stored, so adding to the result does not
         * register a use type.
         */
        public List<String> getUseTypeList(String skuStatus)
        {
            List<String> retList = mSelectedSKUStatusAndUseTypeListMap.get(skuStatus);
            return retList == null ? new ArrayList<String>() : retList;
        }

        /**
         * Creates the list for a new SKU-status on first use and ignores a use type that is
         * already there.
         */
        public void addUseType(String skuStatus, String useType)
        {
            List<String> list = mSelectedSKUStatusAndUseTypeListMap.get(skuStatus);
            if(list == null)
            {
                list = new ArrayList<>();
                mSelectedSKUStatusAndUseTypeListMap.put(skuStatus, list);
            }
            if(!list.contains(useType))
            {
                list.add(useType);
            }
        }

        /**
         * Returns true when the use type was removed, or when the SKU-status had no use types at
         * all. Detail entities marked as resource (from the original bill) are kept with count "0"
         * and make it return false with the use-type list unchanged; other entities for that use
         * type are dropped. When the last use type goes, the SKU-status leaves both the map and
         * the ordered list.
         */
        public boolean removeUseType(String sku, String stockStatus, String useType)
        {
            String skuStatus = sku + stockStatus;
            List<String> list = mSelectedSKUStatusAndUseTypeListMap.get(skuStatus);
            if(list == null) return true;
            List<ProductUnitEntity> unitList = new ProductUnitEntity.Dao().getUnitList(sku);
            boolean hadHandleOld = false;
            for(ProductUnitEntity entity:unitList)
            {
                String skuStatusUseTypeUPidAsKey = skuStatus + useType + entity.getProductID();
                VehicleProductDetailEntity_MPU detailEntity = mSelectedSKUStatusUseTypeUPidAndEntityMap.get(skuStatusUseTypeUPidAsKey);
                if(detailEntity == null) continue;
                if(detailEntity.isResource())
                {
                    detailEntity.setFactLoadCount("0");
                    hadHandleOld = true;
                }
                else
                {
                    mSelectedSKUStatusUseTypeUPidAndEntityMap.remove(skuStatusUseTypeUPidAsKey);
                }
            }
            if(hadHandleOld)
            {
                return false;
            }
            list.remove(useType);
            if(list.isEmpty())
            {
                mSelectedSKUStatusAndUseTypeListMap.remove(skuStatus);
                mSelectedSKUStatusList.remove(skuStatus);
            }
            return true;
        }

        /**
         * Returns the stored entity for this unit or creates and stores one marked as
         * non-resource. A new entity gets count "0" if its combination came from the bill, the
         * vehicle stock count if auto-fill is on, and is otherwise left unset. A stored entity has
         * its fact-load count reset to its count value.
         */
        public VehicleProductDetailEntity_MPU getSelectedVehicleProductDetailEntity(String sku, String stockStatus, String useType, ProductUnitEntity unitEntity) {
            String skuStatusUseTypeUPidAsKey = sku + stockStatus + useType + unitEntity.getProductID();
            VehicleProductDetailEntity_MPU detailEntity = mSelectedSKUStatusUseTypeUPidAndEntityMap.get(skuStatusUseTypeUPidAsKey);
            if(detailEntity == null)
            {
                detailEntity = new VehicleProductDetailEntity_MPU();
                detailEntity.setResource(false);
                detailEntity.setUseTypeKey(useType);
                detailEntity.setSKU(sku);
                detailEntity.setStockSatus(stockStatus);
                detailEntity.setSpec(unitEntity.getSpec());
                detailEntity.setProductID(unitEntity.getProductID());
                detailEntity.setProductUnit(unitEntity.getUnit());
                detailEntity.setProductName(unitEntity.getProductName());
                if(mSelectedSkuStatusUseTypeLoadFromBill.contains(sku + stockStatus+ useType))
                {
                    detailEntity.setFactLoadCount("0");
                }
                else if(isEnableAutoFillCountAsStockCount)
                {
                    InterfaceGetVehicleStock vehicleIStockInterface = InterfaceGetVehicleStock.getInstance();
                    detailEntity.setFactLoadCount(NumberUtils.getInt(vehicleIStockInterface.getVehicleCount(sku, stockStatus, unitEntity.getProductID())));
                }
                mSelectedSKUStatusUseTypeUPidAndEntityMap.put(skuStatusUseTypeUPidAsKey, detailEntity);
            }
            else
            {
                detailEntity.setFactLoadCount(detailEntity.getCount());
            }
            return detailEntity;
        }
    }

    /**
     * The left button goes through onBackPressed so the cancel confirmation applies; the right
     * button starts the save flow.
     */
    protected void initView_TitleBar()
    {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(initView_TitleBar_getTitle());
        getTextView(R.id.btnRight).setText(R.string.label_commit);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSaveClick();
            }
        });
    }

    /**
     * Hooks for subclasses: whether new units start at the vehicle stock count, whether bill lines
     * are marked as resource so deleting them only zeroes counts, and how one SKU-stock entity
     * becomes its unit rows.
     */
    protected abstract boolean isEnableAutoFillCountAsStockCount();
    protected abstract boolean isOldDetailItemNoDeleteAndOnlyHadResetCount();
    protected abstract List<CommonSkuListAdapter1.InnerSubModel> convertBusinessModel2SubViewModels(ProductSKUStockEntity productSKUStockEntity);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        InterfaceGetVehicleStock.getInstance().requestOnline(mActivity, getVehicleID(), new Runnable()
        {
            @Override
            public void run()
            {
                mSearchResultAdapter.setOriginalItems(InterfaceGetVehicleStock.getInstance().getProductSKUStockEntityList());
                mSearchResultAdapter.refresh();

                mSelectedViewModelList.clear();
                mSelectedSKUStatusAndViewModelMap.clear();
                // Iterates selected keys and their use types so each SKU-status and use-type pair
                // gets its own row.
                for(String skuStatus:mSelectedInfoModel.mSelectedSKUStatusList)
                {
                    for(String useType : mSelectedInfoModel.getUseTypeList(skuStatus))
                    {
                        CommonSkuListAdapter1.InnerModel model = convertBusinessModel2ViewModel(skuStatus, useType);
                        mSelectedViewModelList.add(model);
                        mSelectedSKUStatusAndViewModelMap.put(model.getId(), model);
                    }
                }
                mAdapter.refresh();
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected void initData()
    {
        // The model is created before the bill lines are read because the loop below fills it.
        mSelectedInfoModel =new SelectedInfoModel(isEnableAutoFillCountAsStockCount());
        mTargetWarehouseEntity = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_KEY_STR_TARGET_WAREHOUSE_ENTITY_JSON),VehicleGiveBackEntity.class);

        List<VehicleProductDetailEntity_MPU> detailEntityList = getDetailEntityList();
        if(detailEntityList != null && !detailEntityList.isEmpty()) {
            for (VehicleProductDetailEntity_MPU entity : detailEntityList) {
                // Marks each bill line as resource or not according to the subclass policy;
                // removeUseType later relies on this flag.
                entity.setResource(isOldDetailItemNoDeleteAndOnlyHadResetCount());
                String skuStatus = entity.getSKU() + entity.getStockSatus();
                if(!mSelectedInfoModel.mSelectedSKUStatusList.contains(skuStatus)) {
                    mSelectedInfoModel.mSelectedSKUStatusList.add(skuStatus);
                }
                mSelectedInfoModel.addUseType(skuStatus, entity.getUseTypeKey());
                mSelectedInfoModel.mSelectedSKUStatusUseTypeUPidAndEntityMap.put(entity.getSKUStatusUseTypeUPidAsKey(), entity);
                // Records the combination as bill-loaded so getSelectedVehicleProductDetailEntity
                // starts other units of it at zero.
                mSelectedInfoModel.mSelectedSkuStatusUseTypeLoadFromBill.add(skuStatus + entity.getUseTypeKey());
            }
        }

        mAdapter = new CommonSkuListAdapter1(mContext, mSelectedViewModelList);
        // Deleting a row uses the gift flag to rebuild the use type ("02" for gifts, "01"
        // otherwise). When removeUseType refuses because the row holds bill lines, the row stays
        // and its unit counts are set to 0 instead.
        mAdapter.setOnItemDeleteListener(new CommonSkuListAdapter1.OnItemDeleteListener() {
            @Override
            public void onItemDelete(CommonSkuListAdapter1.InnerModel item) {
                ProductSKUStockEntity skuEntity = (ProductSKUStockEntity)item.getTag();
                if(mSelectedInfoModel.removeUseType(skuEntity.getSKU(),skuEntity.getStockStatus(),skuEntity.isGiftProductType() ? "02" : "01"))
                {
                    mSelectedSKUStatusAndViewModelMap.remove(item.getId());
                    mSelectedViewModelList.remove(item);
                    ToastEx.show("删除成功");
                }
                else
                {
                    for(CommonSkuListAdapter1.InnerSubModel subModel:item.getChildren())
                    {
                        subModel.setCount(0);
                    }
                    ToastEx.showLong("原始单据中产品只能清空不能删除");
                }
                mAdapter.refresh();
            }
        });
        // Every adapter change or invalidation recomputes the totals bar.
        mAdapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                refreshTotalAmount();
            }

            @Override
            public void onInvalidated()
            {
                onChanged();
            }
        });
    }

    /**
     * Splits the key on its last two characters, e.g. "P123AB" gives SKU "P123" and status "AB".
     * Throws if the SKU is not in the product table. The model ID is the same SKU-status key used
     * in mSelectedSKUStatusAndViewModelMap.
     */
    protected CommonSkuListAdapter1.InnerModel convertBusinessModel2ViewModel(String skuStatus, String useType)
    {
        String sku = skuStatus.substring(0, skuStatus.length() - 2);
        ProductSKUEntity entity = new ProductSKUEntity.Dao().getAllSkuAndEntityMapWithNoCusGroupLimitAndNoTypeLimit().get(sku);
        if(entity == null) throw new RuntimeException("理论上不存在可以选择产品却拿不到其相关信息的情况");
        ProductSKUStockEntity skuStockEntity = new ProductSKUStockEntity(entity, skuStatus.substring(skuStatus.length() - 2));
        CommonSkuListAdapter1.InnerModel model = new CommonSkuListAdapter1.InnerModel();
        model.setId(skuStockEntity.getSKU() + skuStockEntity.getStockStatus());
        model.setName(skuStockEntity.getSKUName());
        model.setStatusKey(skuStockEntity.getStockStatus());
        model.setTag(skuStockEntity);
        model.putTag(VIEW_MODEL_INDEX_USE_TYPE, useType);
        model.addChildren(convertBusinessModel2SubViewModels(skuStockEntity));
        return model;
    }

    /**
     * Returns null for a blank extra, an unparsable result or an empty list, so callers need only
     * a null check.
     */
    @SuppressWarnings("unchecked")
    protected List<VehicleProductDetailEntity_MPU> getDetailEntityList()
    {
        String json = getIntent().getStringExtra(EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json)) return null;
        List<VehicleProductDetailEntity_MPU> list = JsonUtils.fromJson(json, new TypeToken<ArrayList<VehicleProductDetailEntity_MPU >>(){}.getType());
        return list == null || list.size() == 0 ? null : list;
    }

    /**
     * The one-key action appears only when the lessee setting enables it.
     */
    protected void initView()
    {
        setContentView(R.layout.vehicle_unloading);
        initView_TitleBar();
        initView_WareHouseBar();
        initView_SearchBar();
        initView_SortBar();
        initView_ListView();
        initView_TongJiBar();
        if(CM01_LesseeCM.isEnableOneKeyUnloading())
        {
            getView(R.id.layoutAction).setVisibility(View.VISIBLE);
            getView(R.id.btnOneKey).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MessageUtils.showQuestionMessageBox(mContext,R.string.info_clean_product_msg,R.string.answer_no, null, R.string.answer_yes,new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ((View)getView(R.id.btnOneKey).getParent()).setVisibility(View.GONE);
                            // Clears all selection state, including the bill-loaded markers and
                            // stored detail entities, before selecting every SKU and status in the
                            // fetched vehicle stock.
                            mSelectedInfoModel.mSelectedSKUStatusList.clear();
                            mSelectedInfoModel.mSelectedSKUStatusAndUseTypeListMap.clear();
                            mSelectedInfoModel.mSelectedSkuStatusUseTypeLoadFromBill.clear();
                            mSelectedInfoModel.mSelectedSKUStatusUseTypeUPidAndEntityMap.clear();
                            mSelectedViewModelList.clear();
                            mSelectedSKUStatusAndViewModelMap.clear();
                            List<String> skuConformToConditionsList = new ArrayList<>();
                            for(ProductSKUStockEntity entity:InterfaceGetVehicleStock.getInstance().getProductSKUStockEntityList())
                            {
                                skuConformToConditionsList.add(entity.getSKU()+entity.getStockStatus());
                            }
                            add2SelectedList(skuConformToConditionsList);
                        }
                    });
                }
            });
        }
    }

    protected void initView_WareHouseBar()
    {
        // Shows an empty name when no target warehouse was passed.
        getTextView(R.id.edtPickWareHouse).setText(TextUtils.valueOfNoNull(mTargetWarehouseEntity==null?"":TextUtils.valueOfNoNull(mTargetWarehouseEntity.getWarehouseName())));

        getView(R.id.llPickWareHouse).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPickWareHouseClick();
            }
        });
    }

    /**
     * Returns an empty string when no target warehouse entity was passed.
     */
    protected String getVehicleID()
    {
        return mTargetWarehouseEntity==null?"":TextUtils.valueOfNoNull(mTargetWarehouseEntity.getVehicleID());
    }

    protected  void initView_SearchBar()
    {
        // The scan service started here is stopped in onDestroy.
        ScanHelper.startScanService(this);
        ScanHelper.initScanButton(this, (ImageView) getView(R.id.btnScanCode),this,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        onScanClick();
                    }
                });
        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                onSearch(s.toString());
            }
        });
        getListView(R.id.lvSearchResult).setEmptyView(getView(R.id.ll_vehicle_search_empty));
        // The search adapter is created here and assigned inline; the stock callback in onCreate
        // fills it.
        getListView(R.id.lvSearchResult).setAdapter(mSearchResultAdapter = new SellSearchResultAdapter_MPU(this, null));
        getListView(R.id.lvSearchResult).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // Clears the search box and restores the main list before adding the tapped
                // product.
                resetInputArea();
                ProductSKUStockEntity productSKUStockEntity = mSearchResultAdapter.getItem(position);
                if(productSKUStockEntity == null) return;
                add2SelectedList(Collections.singletonList(productSKUStockEntity.getSKU()+productSKUStockEntity.getStockStatus()));
            }
        });
        getView(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker receives the already selected keys and returns the keys to add.
                SelectProductActivityHelper.showVehicleStockOnlineCached(mContext,mSelectedInfoModel.mSelectedSKUStatusList,new SelectProductActivityHelper.OnGetValidResultListener()
                {
                    @Override
                    public void onGetValidResult(List<String> skuStatusList)
                    {
                        add2SelectedList(skuStatusList);
                    }
                });
            }
        });
    }

    /**
     * Skips keys already selected and inserts each new one at index 0 in both the key list and the
     * row list, keeping their orders aligned. Because each insert goes to the front, input ["A",
     * "B"] ends up with B above A. Without an adapter it updates state only, with no refresh or
     * toast.
     */
    protected void add2SelectedList(List<String> skuStatusList) {
        if(skuStatusList == null || skuStatusList.isEmpty()) return;
        for (String skuStatus:skuStatusList) {
            if (mSelectedInfoModel.mSelectedSKUStatusList.contains(skuStatus)) continue;
            final String sku = skuStatus.substring(0,skuStatus.length()-2);
            // The gift flag decides the use type: "02" for gift products, "01" otherwise.
            final boolean isGift = new ProductSKUEntity.Dao().getAllSkuAndEntityMapWithNoCusGroupLimitAndNoTypeLimit().get(sku).isGiftProductType();
            String useType = isGift ? "02" : "01";
            mSelectedInfoModel.mSelectedSKUStatusList.add(0, skuStatus);
            mSelectedInfoModel.addUseType(skuStatus,useType);
            CommonSkuListAdapter1.InnerModel model = convertBusinessModel2ViewModel(skuStatus,useType);
            mSelectedViewModelList.add(0, model);
            mSelectedSKUStatusAndViewModelMap.put(model.getId(), model);
        }

        if(mAdapter == null) return;
        mAdapter.refresh();
        mListView.smoothScrollToPosition(0);
        ToastEx.show("添加成功");
    }

    protected void initView_SortBar()
    {
        getTextView(R.id.btnSort).setText(SortTypeHelper.getSortTypeName(VSfaConfig.getSortTypeKey4Unloading()));
        // The chosen sort key is saved in config before re-sorting. "Time" only refreshes the
        // adapter, "Name" sorts by name, and any other key changes nothing.
        getTextView(R.id.btnSort).setOnClickListener(v ->
            MessageUtils.showSingleChoiceListDialog(mActivity,"",
                    Arrays.asList(SortTypeHelper.SORT_BY_TIME,SortTypeHelper.SORT_BY_NAME),
                    new KeyValueEntity(VSfaConfig.getSortTypeKey4Unloading(),null),
                    (l, r) -> l.getKey().equals(r.getKey()),
                    keyValueEntity -> {
                        if(keyValueEntity == null) return;
                        VSfaConfig.setSortTypeKey4Unloading(keyValueEntity.getKey());
                        getTextView(R.id.btnSort).setText(keyValueEntity.getValue());
                        final String sortTypeKey = keyValueEntity.getKey();
                        switch (sortTypeKey)
                        {
                            case "Time":
                                mAdapter.refresh();
                                break;
                            case "Name":
                                mAdapter.sortByName();
                                break;
                        }
                    }));
    }

    protected void initView_ListView()
    {
        // Needs mAdapter from initData; the empty view shows when there are no rows.
        mListView = getListView(android.R.id.list);
        mListView.setEmptyView(getView(android.R.id.empty));
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onAsyncGetInterfaceCompleted(UnloadingBaseAddOrEditActivity_MPU.AsyncResponseChild result) throws Exception
    {
        if(result == null)
        {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            return;
        }
        else if(result.isResultHadError())
        {
            MessageUtils.showOkMessageBox(this, getString(R.string.label_Erro_Msg), result.Message);
            return;
        }

        ToastEx.makeTextAndShowLong(getString(R.string.label_SubmitSucMsg));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver reference is cleared after unregistering so it cannot be unregistered
        // twice.
        ScanHelper.stopScanService(this);
        if(mBroadcastReceiverFactloadCountChanged != null)
        {
            LocalBroadcastUtils.unregisterReceiver(mBroadcastReceiverFactloadCountChanged);
            mBroadcastReceiverFactloadCountChanged = null;
        }
    }

    @Override
    protected void onResumeNow()
    {
        ScanHelper.enableScan(this, this);
    }

    @Override
    protected void onPause() {
        ScanHelper.disableScan(this);
        super.onPause();
    }

    @Override
    public void onBarCodeScanned(String barCode) {
        resetInputArea();
        // Passes three callbacks: one that filters candidates by vehicle stock, one that labels a
        // candidate by product name, and one that handles the chosen product.
        ScanHelper.onBarCodeScannedAndChooseOnlyOne(this, barCode,
                "没有对应的产品信息",
                this::onBarCodeScannedAndIsTheSkuHadStock,
                ProductUnitEntity::getProductName,
                this::onBarCodeScannedAndSelectStockStatus);
    }

    /**
     * Returns null when no stock status has a positive vehicle count for these arguments;
     * otherwise returns the unit looked up by the first argument and the second.
     */
    private ProductUnitEntity onBarCodeScannedAndIsTheSkuHadStock(String barCode, String sku)
    {
        List<String> stockStatusList = new ArrayList<>();
        for(String stockStatus : StockStatusEnum.getKeys())
        {
            if(InterfaceGetVehicleStock.getInstance().getVehicleCount(barCode, stockStatus, sku) > 0)
            {
                stockStatusList.add(stockStatus);
            }
        }
        if (stockStatusList.isEmpty()) return null;
        return new ProductUnitEntity.Dao().getUnitIdAndUnitMap(barCode).get(sku);
    }

    /**
     * Offers only stock statuses with a positive vehicle count for this unit. If there are none
     * nothing happens, and a single status is counted directly. With several statuses, a SKU that
     * matches the last scanned SKU reuses its remembered status; otherwise the user picks one, and
     * that choice is remembered.
     */
    protected void onBarCodeScannedAndSelectStockStatus(KeyValueEntity skuAndSkuName, ProductUnitEntity entity){
        final String sku = skuAndSkuName.getValue();
        List<KeyValueEntity> stockStatusList = new ArrayList<>();
        for(String stockStatus : StockStatusEnum.getKeys())
        {
            if(InterfaceGetVehicleStock.getInstance().getVehicleCount(sku, stockStatus, entity.getProductID()) > 0)
            {
                stockStatusList.add(new KeyValueEntity(stockStatus, StockStatusEnum.getStockStatusDisplayName(stockStatus)));
            }
        }
        if (stockStatusList.isEmpty()) return;
        if(stockStatusList.size() == 1)
        {
            onBarCodeScanned_CountIt(sku, entity, stockStatusList.get(0).getKey());
        }
        else
        {
            if(mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(sku))
            {
                onBarCodeScanned_CountIt(sku, entity, mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue());
                return;
            }

            MessageUtils.showSelectDialog(getContext(), "请选择产品的库存状态", stockStatusList, itemEntity -> {
                if(itemEntity == null) return;
                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(sku);
                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(itemEntity.getKey());
                onBarCodeScanned_CountIt(sku, entity, itemEntity.getKey());
            });
        }
    }

    /**
     * Adds a row for the SKU-status if missing, then raises the matching unit's count by one. The
     * value -1 marks that no unit matched, which leads to a spoken tip and a log instead of a
     * toast. For example, a unit at 2 goes to 3 and the toast shows the total 3.
     */
    private void onBarCodeScanned_CountIt(String sku, ProductUnitEntity entity, String stockStatus)
    {
        String skuStatus = sku + stockStatus;
        // Chooses use type "02" for gift products and "01" otherwise, the same rule used when
        // adding from the list.
        final String useType = entity.isGiftProductType() ? "02" : "01";
        CommonSkuListAdapter1.InnerModel model;
        if(!mSelectedInfoModel.mSelectedSKUStatusList.contains(skuStatus))
        {
            mSelectedInfoModel.addUseType(skuStatus,useType);
            mSelectedInfoModel.mSelectedSKUStatusList.add(0,skuStatus);

            model = convertBusinessModel2ViewModel(skuStatus,useType);
            mSelectedViewModelList.add(0,model);
            mSelectedSKUStatusAndViewModelMap.put(model.getId(), model);
        }
        else
        {
            model = mSelectedSKUStatusAndViewModelMap.get(skuStatus);
        }

        int count = -1;
        if(model != null)
        {
            for(CommonSkuListAdapter1.InnerSubModel subModel:model.getChildren())
            {
                if(entity.getProductID().equals(subModel.getProductID()))
                {
                    subModel.setCount(subModel.getCount() + 1);
                    count = subModel.getCount();
                    break;
                }
            }
        }

        if(count == -1)
        {
            ScanHelper.showAndVibrateAndSpeakTip(mContext, "没有对应的产品SubModel");
            LogEx.w(getClass().getSimpleName(), "model=",model ,"Children.size=",model!=null?model.getChildren().size():"", "ID=",entity.getProductID());
            return;
        }

        ToastEx.showLong(String.format("“%1$s”\n数量+1%2$s | 共%3$d%2$s", entity.getProductName(), entity.getUnit(), count));
        if(mAdapter != null)
        {
            mAdapter.refresh();
            // Scrolls to the counted row, which may already exist further down the list.
            mListView.smoothScrollToPosition(mSelectedViewModelList.indexOf(model));
        }
    }

    /**
     * Blank text closes the search. Otherwise the main list is hidden, already selected keys are
     * passed on for marking, and the results are filtered by the trimmed text.
     */
    protected void onSearch(String text)
    {
       if(TextUtils.isEmptyOrOnlyWhiteSpace(text))
       {
           resetInputArea();
       }
       else
       {
           mListView.setVisibility(View.GONE);
           getView(R.id.rlSearchResult).setVisibility(View.VISIBLE);
           mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedInfoModel.mSelectedSKUStatusList);
           mSearchResultAdapter.filter(text.trim());
       }
    }

    /**
     * Also used before scans and result taps, so those actions always return to the main list.
     */
    protected final void resetInputArea()
    {
        hideSoftKeyboard();
        getEditText(R.id.edSearch).setText("");
        getEditText(R.id.edSearch).clearFocus();
        getView(R.id.rlSearchResult).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    protected void onScanClick()
    {
        // A camera scan result goes through the same handling as a hardware scan.
        QrScanHelper.startForResult(this, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onBarCodeScanned(QrScanHelper.onResult(resultCode, data));
            }
        });
    }

    /**
     * After confirmation, opens warehouse selection with this intent's extras and this class's
     * name. Whatever result comes back, this screen passes the result code on and closes.
     */
    protected void onPickWareHouseClick()
    {
        MessageUtils.showQuestionMessageBox(mContext,R.string.info_warn_msg,R.string.answer_no, null, R.string.answer_yes,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(mContext, SelectWareHouseActivity2.class);
                intent.putExtras(getIntent());
                intent.putExtra("跳转到下一个类的key",mActivity.getClass().getName());
                startActivityForResult(intent, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        setResult(resultCode);
                        finish();
                    }
                });
            }
        });
    }

    protected void onSaveClick()
    {
        // Checks the network before asking, because saving needs a connection.
        if(!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext()))
        {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        MessageUtils.showQuestionMessageBox(mContext,R.string.info_ensure_save,R.string.answer_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }, R.string.answer_yes,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onSave();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Asks before leaving only when the search box is empty and results are hidden; otherwise
        // Back just closes the search.
        if(getEditText(R.id.edSearch).getText().toString().equals("") && getView(R.id.rlSearchResult).getVisibility() == View.GONE)
        {
            MessageUtils.showQuestionMessageBox(this, R.string.info_IsSure2Cancel, R.string.answer_no, null, R.string.answer_yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
        }
        else
        {
            resetInputArea();
        }
    }

    protected abstract void onSave();
    protected abstract CharSequence initView_TitleBar_getTitle();

    /**
     * The totals bar is shown, and tapping the count label or count opens or closes the per-unit
     * breakdown. A local broadcast of "ACTION_FACTLOAD_COUNT_CHANGED" also recomputes totals, for
     * count changes made outside the adapter.
     */
    protected void initView_TongJiBar()
    {
        getView(R.id.bottomLine).setVisibility(View.VISIBLE);
        getView(R.id.linearLayoutTongJi).setVisibility(View.VISIBLE);
        OnNoRepeatClickListener.OnClickListener onTotalClickListener = new OnNoRepeatClickListener.OnClickListener()
        {
            @Override
            public void onClickEx(View view)
            {
                initView_TongJiBar_toggleTotalCountDetail();
            }
        };
        getView(R.id.txvCountLabel).setOnClickListener(onTotalClickListener);
        getView(R.id.txvTotalCount).setOnClickListener(onTotalClickListener);
        if(mBroadcastReceiverFactloadCountChanged == null)
        {
            mBroadcastReceiverFactloadCountChanged = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    refreshTotalAmount();
                }
            };
            LocalBroadcastUtils.registerReceiver(mBroadcastReceiverFactloadCountChanged, new IntentFilter("ACTION_FACTLOAD_COUNT_CHANGED"));
        }
    }

    /**
     * The tag on the total count view marks whether the breakdown popup is open. The popup's
     * dismiss listener calls this method again, which finds the tag set and resets the arrow and
     * state.
     */
    protected void initView_TongJiBar_toggleTotalCountDetail()
    {
        if(!"显示中".equals(getTextView(R.id.txvTotalCount).getTag()))
        {
            getTextView(R.id.txvTotalCount).setTag("显示中");
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_down,0);
            mTotalInfo.showTotalCountDetailView(mActivity,getView(R.id.bottomLine),getView(R.id.items_separator_line),new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    initView_TongJiBar_toggleTotalCountDetail();
                }
            });
        }
        else
        {
            getTextView(R.id.txvTotalCount).setTag(null);
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_up,0);
            mTotalInfo.hideTotalCountDetailView();
        }
    }

    /**
     * Returns early if the layout has no amount view. Totals are rebuilt from every stored detail
     * entity, skipping those whose unit is no longer found. Amount counts only entities with a
     * valid price that are not gifts: fact-load count times standard price, e.g. 3 × 2.50 = 7.50.
     * Every unit's count is added under its product group and unit name, with amount 0 for gifts.
     */
    protected void refreshTotalAmount()
    {
        if(getTextView(R.id.txvTotalAmount) == null) return;
        BigDecimal totalAmount = BigDecimal.ZERO;
        mTotalInfo.clear();
        final Map<String, Map<String, ProductUnitEntity>> skuAndUnitIdAndUnitMaps =  new ProductUnitEntity.Dao().getSKUAndUnitIdAndUnitMaps();
        for(VehicleProductDetailEntity_MPU entity:mSelectedInfoModel.mSelectedSKUStatusUseTypeUPidAndEntityMap.values())
        {
            Map<String, ProductUnitEntity> unitIdAndUnitMap = skuAndUnitIdAndUnitMaps.get(entity.getSKU());
            if(unitIdAndUnitMap == null || unitIdAndUnitMap.size() <= 0) continue;
            ProductUnitEntity unitEntity = unitIdAndUnitMap.get(entity.getProductID());
            if(unitEntity == null) continue;
            BigDecimal subAmount = BigDecimal.ZERO;
            if(entity.isHadValidPriceAndNotGiftType())
            {
                subAmount = Utils.obj2BigDecimal(entity.getFactLoadCount(),0.0).multiply(Utils.obj2BigDecimal(unitEntity.getStandardPrice(),0.0));
                totalAmount = totalAmount.add(subAmount);
            }
            mTotalInfo.addCountByProductBelongKeyAndUnitName(unitEntity.getProductBelongKey(),unitEntity.getUnit(), Utils.obj2int(entity.getFactLoadCount()), subAmount);
        }
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(totalAmount));
        getTextView(R.id.txvTotalCount).setText(mTotalInfo.getTotalCountDisplayStringByUnitName());
    }
}
