/*
 * Builds a sales order for the current customer from products picked in a shared list adapter, and
 * hands the result to a per-template state manager. The adapter owns the selection (SKU list,
 * counts, product entities, chosen dealer) and reports totals back through onTotalAmountChanged.
 * The fragment wires the buttons, the search box and three child-activity request codes to that
 * adapter. On save, or when the page is left, the selection is cached and validated, and then
 * either an error list or one order head with its detail rows is stored in the manager under the
 * customer ID. Dealer choice is offered only to org managers and is remembered in VSfaConfig
 * between visits to the step.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.ListViewEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_CommonAdapter;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_SelectOrgActivity;

public class OrderFragment_JML_XLSB extends WorkBaseFragment
{

    public static final String INNER_STATE_MODEL_NAME = "OrderFragment_JML_XLSB";
    public static final String TAG = "OrderFragment_JML_XLSB";
    private OrderManager_JML_XLSB mManager;
    private JMLXLSB_CommonAdapter mAdapter;

    /**
     * Created on first use from the template JSON in the fragment arguments; the template's TID
     * becomes the manager's state model name, so onSave writes into that template's store.
     */
    private OrderManager_JML_XLSB getManager()
    {
        if (mManager == null)
        {
            MS137_WorkTemplateEntity workTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
            mManager = new OrderManager_JML_XLSB(workTemplateEntity.getTID());
        }
        return mManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes: 10000 returns from product selection and is handed to the adapter, 20000
        // returns from the QR scanner, and 30000 returns from dealer selection.
        switch (requestCode)
        {
            case 10000:
                if (mAdapter != null)
                {
                    mAdapter.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 20000:
                final EditText editText = getEditText(R.id.edSearch);
                // The scanned text replaces the search box contents, which fires the TextWatcher
                // below and filters the list; the cursor is then moved to the end of the text.
                editText.setText(QrScanHelper.onResult(requestCode, resultCode, data));
                editText.setSelection(editText.getText().toString().length());
                break;
            case 30000:
                // A cancelled dealer pick leaves the current dealer and list untouched.
                if (resultCode != Activity.RESULT_OK) return;
                String selectedOrgId = data.getStringExtra("SelectedOrgID");
                mAdapter.setSelectedOrgId(selectedOrgId);

                // Persisted so onCreateViewEx can preselect this dealer the next time the step
                // opens.
                VSfaConfig.setUserSelectedOrgIdAtJMLXLSB(selectedOrgId);

                getTextView(R.id.txvSelectOrg).setText(mAdapter.getSelectedOrgName());
                // Reloads the adapter's data for the new dealer; the picker only opens while the
                // selected SKU list is empty, so this reload starts with no products chosen.
                mAdapter.initData();
                break;
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.jml_xlsb_add_work_step, container, false);

        // The adapter calls back here whenever its total changes: the passed string goes to
        // txvFenChengAmount, and txvTotalAmount gets getTotalSaleAmount formatted as a price.
        // onSave later reads txvTotalAmount as the order total, so this callback must have run
        // before saving.
        mAdapter = new JMLXLSB_CommonAdapter(getContext()) {
            @Override
            protected void onTotalAmountChanged(String totalAmount) {
                OrderFragment_JML_XLSB.this.getTextView(R.id.txvFenChengAmount).setText(totalAmount);
                OrderFragment_JML_XLSB.this.getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(getTotalSaleAmount()));
            }
        };
        // Only org managers see the dealer picker; for everyone else, the add and scan buttons
        // work only if the adapter already holds a dealer ID.
        if(JMLXLSB_CommonAdapter.isOrgManager()) {
            // A blank saved choice is ignored, leaving the adapter's own starting dealer in place.
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getUserSelectedOrgIdAtJMLXLSB())){
                mAdapter.setSelectedOrgId(VSfaConfig.getUserSelectedOrgIdAtJMLXLSB());
            }

            getTextView(R.id.txvSelectOrg).setVisibility(View.VISIBLE);
            getTextView(R.id.txvSelectOrg).setText(mAdapter.getSelectedOrgName());

            getTextView(R.id.txvSelectOrg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dealer change with products already chosen is refused with a message box.
                    if(mAdapter.mSelectedSKUList.size()>0){
                        MessageUtils.showOkMessageBox(getActivity(), "不能选择经销商", "因为产品清单不为空.");
                        return;
                    }
                    startActivityForResult(new Intent(getContext(), JMLXLSB_SelectOrgActivity.class), 30000);
                }
            });
        }else{
            getView(R.id.txvSelectOrg).setVisibility(View.GONE);
        }

        //扫码添加
        getView(R.id.btn_scan_code).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both scan and add require a dealer ID; a blank or whitespace-only one shows a
                // toast and stops there.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mAdapter.getSelectedOrgId())) {
                    ToastEx.makeTextAndShowShort("尚未选择经销商");
                    return;
                }
                QrScanHelper.startForResult(OrderFragment_JML_XLSB.this, 20000);
            }
        });
        //文本输入查找
        getEditText(R.id.edSearch).addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mAdapter != null)
                {
                    // Every text change re-filters the adapter by the full current text.
                    mAdapter.filter(s.toString());
                }
            }
        });
        //添加产品
        getView(R.id.btn_add_product).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mAdapter.getSelectedOrgId())) {
                    ToastEx.makeTextAndShowShort("尚未选择经销商");
                    return;
                }
                // The picker receives the current selection and, as the allowed set, the keys of
                // mProductIdAndEntityMap; the customer ID is sent empty.
                Intent intent = new Intent(getContext(), OrderSelectProductActivity_JMLXLSB.class);
                intent.putExtra("CustomerID", "");
                intent.putStringArrayListExtra("ProductData", mAdapter.mSelectedSKUList);
                intent.putStringArrayListExtra("客户可以售卖的产品ID列表", new ArrayList<>(mAdapter.mProductIdAndEntityMap.keySet()));
                startActivityForResult(intent, 10000);
            }
        });
        //列表初始化
        ListViewEx listView = (ListViewEx) getView(R.id.new_lv_order_list);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(getView(R.id.ll_vehicle_empty));
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Any change in scroll state hides the keyboard so it does not cover the list.
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        // Order matters: data is loaded first, the cached selection is restored on top of it, the
        // total is recomputed from that selection (firing onTotalAmountChanged), and only then is
        // the list redrawn.
        mAdapter.initData();
        mAdapter.restoreFromCache();//从Cache恢复已经选择的商品信息
        mAdapter.refreshTotalAmount();//更新总金额
        mAdapter.refresh();//更新界面显示
        return view;
    }

    @Override
    public void onPageUnSelected()
    {
        // Leaving the page saves as well, so switching steps keeps the current order.
        onSave(); //跳转时也保存数据
    }

    @Override
    public void onSave()
    {
        // Without a view or adapter there is nothing to read, so the call does nothing.
        if (getView() == null || mAdapter == null) return;
        // Clearing focus ends editing in any focused field before values are read.
        if (getView() != null) getView().clearFocus();
        // The manager is wiped first, so a failed check leaves only the new error list stored and
        // no order from an earlier save.
        getManager().clear();
        // The selection is cached before validation, so an invalid draft is still kept.
        save2cache();

        List<String> errorList = mAdapter.checkIsOk4Save();
        if (!errorList.isEmpty())
        {
            // Errors are stored under the customer ID and no order is built.
            getManager().setErrorList(getCustomerID(), errorList);
            return;
        }

        // With start index 1 the order number is the serial number followed by "01", because
        // indexes below 10 are padded to two digits.
        final int serialNumberStartIndex = 1;
        final String selectedOrgId = mAdapter.getSelectedOrgId();
        // The total is taken from the displayed txvTotalAmount text rather than recomputed here.
        MS30_Order orderEntity = onSave_getOrderEntity(getVisitRecordID(), getCustomerID(), getCustomerName(), selectedOrgId, VSfaConfig.getSerialNumber(), getTextView(R.id.txvTotalAmount).getText().toString(), serialNumberStartIndex);
        List<TS08_OrderDetailEntity> entityList = new ArrayList<>(mAdapter.mSelectedSKUList.size());

        TS08_OrderDetailEntity orderDetailEntity;
        ProductEntity productEntity;
        // Each selected SKU can yield up to two detail rows: one for itself when it has a count,
        // and one for its big product ID from getBigProductIdBySKU when that ID has a count. A
        // price that does not convert to a number becomes 0.
        for (String productId : mAdapter.mSelectedSKUList)
        {
            if (mAdapter.mSelectedProductIdAndCountMap.containsKey(productId))
            {
                productEntity = mAdapter.mProductIdAndEntityMap.get(productId);
                orderDetailEntity = onSave_getOrderDetailEntity(productEntity, mAdapter.mSelectedProductIdAndCountMap.get(productId), Utils.obj2double(mAdapter.getCurrentPrice(productEntity), 0));
                if (orderDetailEntity != null)
                {
                    orderDetailEntity.setOrderID(orderEntity.getTID());
                    entityList.add(orderDetailEntity);
                }
            }

            String bigProductId = mAdapter.getBigProductIdBySKU(productId);
            // SKUs with no big product ID add only their own row.
            if (bigProductId == null) continue;
            if (mAdapter.mSelectedProductIdAndCountMap.containsKey(bigProductId))
            {
                productEntity = mAdapter.mProductIdAndEntityMap.get(bigProductId);
                orderDetailEntity = onSave_getOrderDetailEntity(productEntity, mAdapter.mSelectedProductIdAndCountMap.get(bigProductId), Utils.obj2double(mAdapter.getCurrentPrice(productEntity), 0));
                if (orderDetailEntity != null)
                {
                    orderDetailEntity.setOrderID(orderEntity.getTID());
                    entityList.add(orderDetailEntity);
                }
            }
        }
        // One order head is stored, and every detail row points to it through its TID.
        getManager().setOrderEntity(getCustomerID(), Collections.singletonList(orderEntity));
        getManager().setOrderDetailEntityList(getCustomerID(), entityList);
    }

    /**
     * Builds a new order head with a fresh random TID, a not-deleted flag, the logged-in account
     * and person, and the current clock time. The index is appended to the serial number with a
     * leading zero below 10: serial S with index 1 gives S01, and with index 12 gives S12.
     */
    public static MS30_Order onSave_getOrderEntity(String visitRecordId, String customerId, String customerName
            , String dealerId, String serialNumber, String totalSum, int serialNumberStartIndex)
    {
        MS30_Order orderEntity = new MS30_Order();
        orderEntity.setTID(RandomUtils.getRrandomUUID());
        orderEntity.setIsDelete("0");
        orderEntity.setVisitRecordID(visitRecordId);
        orderEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        orderEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        orderEntity.setCustomerID(customerId);
        orderEntity.setCustomerName(customerName);
        orderEntity.setOrderNumber(serialNumber + (serialNumberStartIndex < 10 ? "0" + serialNumberStartIndex : "" + serialNumberStartIndex));
        orderEntity.setOrderDate(VSfaInnerClock.getCurrentDateTime4DB());
        orderEntity.setOrderSource("1");
        orderEntity.setOrderStatusKey("01");
        orderEntity.setDealerID(dealerId);
        orderEntity.setTotalSum(totalSum);
        orderEntity.setREQDeliverDate(null);//订单要求交货的日期
        orderEntity.setRemark(null);//备注
        return orderEntity;
    }

    /**
     * Sum is count times price, formatted after multiplying: 3 units at 12.5 give 37.5; the row
     * gets its own random TID.
     */
    public static TS08_OrderDetailEntity onSave_getOrderDetailEntity(ProductEntity productEntity, int productNumber, double price)
    {
        TS08_OrderDetailEntity orderDetailEntity = new TS08_OrderDetailEntity();
        orderDetailEntity.setTID(RandomUtils.getRrandomUUID());
        orderDetailEntity.setIsDelete("0");
        orderDetailEntity.setOrderID(null);//由调用者进行设置
        orderDetailEntity.setProductID(productEntity.getTID());
        orderDetailEntity.setProductName(productEntity.getProductName());
        orderDetailEntity.setProductUnit(productEntity.getProductUnit());
        orderDetailEntity.setSpec(productEntity.getSpec());
        orderDetailEntity.setCount(NumberFormatUtils.getInt(productNumber));
        orderDetailEntity.setPrice(NumberFormatUtils.getPrice(price));
        orderDetailEntity.setSum(NumberFormatUtils.getPrice(productNumber * price));
        orderDetailEntity.setUseTypeKey("01");
        return orderDetailEntity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Caches the adapter selection whenever the system saves state, so restoreFromCache in
        // onCreateViewEx can rebuild it when the view is recreated.
        super.onSaveInstanceState(outState);
        save2cache();
    }

    private void save2cache()
    {
        if (mAdapter != null)
        {
            mAdapter.save2cache();
        }
    }

}
