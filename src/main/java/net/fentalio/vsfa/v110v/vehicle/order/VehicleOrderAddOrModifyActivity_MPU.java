/*
 * Runs an order-entry screen for one customer, either creating a new order or updating an existing
 * one. onCreate reads the customer and an optional order ID from the launch arguments and builds a
 * VehicleOrderFragment2_MPU with a fixed argument bundle. In edit mode it also puts saved data,
 * parsed from JSON, into the shared VehicleOrderManager2_MPU before the fragment is attached. On
 * save, the fragment's product list is flattened into one JSON array of order lines and posted to
 * a create or update interface; on success the activity sets RESULT_OK and closes. The state
 * manager is created lazily and cleared whenever the activity finishes.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.IStateManagerMapper;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.VehicleOrdersProductEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class VehicleOrderAddOrModifyActivity_MPU extends VSfaBaseActivity implements IStateManagerMapper
{
    /**
     * Key under which edit-mode saved data is stored in the state manager, and the value passed as
     * the fragment's first argument, so both sides name the same entry.
     */
    public static final String DEFAULT_STATIC_WORK_STEP_ID = "";

    /**
     * The customer ID and name keys are also reused as request parameter names when saving.
     */
    public static final String EXTRA_KEY_STR_CUSTOMER_ID = "CustomerID";
    public static final String EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    public static final String EXTRA_KEY_STR_EDIT_ORDER_ID = "OrderIDInfo";
    public static final String EXTRA_KEY_STR_EDIT_SAVED_DATA_JSON = "SavedDataJson";

    /**
     * Overwritten in initData with the launch extra; a non-blank value switches the screen into
     * edit mode.
     */
    private String mOrderID = "";
    private String mCustomerID;
    private String mCustomerName;

    /**
     * Built in initData and attached in initView; saving and back-key handling both read from it.
     */
    private VehicleOrderFragment2_MPU mFragment;

    @Override
    public void finish()
    {
        // Clearing here drops any saved data put in for editing, so it does not outlive this
        // screen. getStateManager creates a manager if none exists yet, so this also works when
        // initData finishes early.
        getStateManager().clear();
        super.finish();
    }

    /**
     * Single instance returned by both getStateManager overloads.
     */
    private VehicleOrderManager2_MPU mStateManager;

    @Override
    public <T extends IStateManager> T getStateManager(Class<T> clazz)
    {
        // clazz is not consulted; every caller gets the same VehicleOrderManager2_MPU, cast to T
        // without a check.
        return (T) getStateManager();
    }

    public VehicleOrderManager2_MPU getStateManager()
    {
        if (mStateManager != null) return mStateManager;
        return mStateManager = new VehicleOrderManager2_MPU();
    }

    /**
     * Returns false and finishes when the customer ID is blank; onCreate then skips initView, so
     * no layout or fragment is set up.
     */
    private boolean initData()
    {
        mCustomerID = BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_CUSTOMER_ID);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerID))
        {
            ToastEx.show(R.string.label_orderID_empty_warning);
            finish();
            return false;
        }
        mCustomerName = BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_CUSTOMER_NAME);

        // Fixed set of keys for the fragment; only the customer ID and name carry caller values,
        // and the other entries are set to fixed values.
        Bundle bundle = new Bundle();
        bundle.putString("\u901a\u8fc7getArguments()\u4f20\u9012\u8fc7\u6765\u7684\u62dc\u8bbf\u8bb0\u5f55\uff08VisitRecord\uff09\u5bf9\u5e94KEY", DEFAULT_STATIC_WORK_STEP_ID);
        bundle.putString("\u62dc\u8bbf\u7684\u5ba2\u6237ID", mCustomerID);
        bundle.putString("\u62dc\u8bbf\u7684\u5ba2\u6237\u540d\u79f0", mCustomerName);
        bundle.putString("\u62dc\u8bbf\u7684\u5ba2\u6237\u7f16\u7801", "");
        bundle.putString("\u62dc\u8bbf\u7684\u5ba2\u6237\u5730\u5740", "");
        bundle.putString("\u62dc\u8bbf\u65f6\u4e0e\u5ba2\u6237\u7684\u8ddd\u79bb\u5dee", "");
        bundle.putString("\u4ea7\u54c1\u5ba2\u6237\u7ec4id", "");
        bundle.putString("\u8bb0\u5f55\u5f53\u524dFragment\u6240\u5c5e\u7684WorkStep\u7684ID", "");
        bundle.putString("\u8bb0\u5f55\u5f53\u524dFragment\u6240\u5c5e\u7684WorkStep\u7684Title\u663e\u793a\u540d\u79f0", "");
        // Arguments must be in place before initView adds the fragment.
        mFragment = new VehicleOrderFragment2_MPU();
        mFragment.setArguments(bundle);

        // Read before initView because the title and the choice of save interface both depend on
        // isInEditMode.
        mOrderID = BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_EDIT_ORDER_ID);
        // Done in onCreate before the fragment transaction commits, so the saved data is in the
        // manager before the fragment is attached.
        if (isInEditMode()) initData_WhenInEdit();
        return true;
    }

    private boolean isInEditMode()
    {
        return !TextUtils.isEmptyOrOnlyWhiteSpace(mOrderID);
    }

    private void initData_WhenInEdit()
    {
        String savedDataJson = BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_EDIT_SAVED_DATA_JSON);
        VehicleOrderBaseNeedSaveData_MPU needSaveData;
        // Missing JSON and JSON that parses to null both fall back to a new
        // VehicleOrderBaseNeedSaveData_MPU, so edit mode always stores a non-null entry.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(savedDataJson))
        {
            needSaveData = null;
        }
        else
        {
            needSaveData = JsonUtils.fromJson(savedDataJson,VehicleOrderBaseNeedSaveData_MPU.class);
        }
        if(needSaveData == null)
        {
            needSaveData = new VehicleOrderBaseNeedSaveData_MPU();
        }
        getStateManager().setNeedSaveData(DEFAULT_STATIC_WORK_STEP_ID,needSaveData);
    }

    private void initView()
    {
        setContentView(R.layout.order_add_or_modify_activity);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(isInEditMode() ? R.string.label_text_OrderEdit : R.string.label_text_OrdersCollect);
        ButtonEx btnRight = (ButtonEx) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_save);
        btnRight.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onSaveClick();
            }

        }));

        // Must follow setContentView, because R.id.content only exists once the layout is set.
        getSupportFragmentManager().beginTransaction().add(R.id.content, mFragment).commit();
    }

    @Override
    public void onBackPressed()
    {
        // Every back press asks for confirmation; only OK finishes, and Cancel leaves the screen
        // open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_ExitMissInfo)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (initData())
        {
            initView();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The fragment sees the back key first: if its onBack returns false the key is
            // consumed here and nothing else happens; if it returns true the default handling
            // runs.
            return !mFragment.onBack() || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two checks guard the request: the fragment list must be non-empty, then at least one unit
     * must yield an order line; each failing case shows its own toast and sends nothing.
     */
    private void onSaveClick()
    {
        List<OrderDetailProductEntity_MPU> productEntityList = mFragment.getOrderDetailProductEntityList();
        if (productEntityList.isEmpty())
        {
            ToastEx.show(R.string.label_order_empty_warning);
            return;
        }
        String details = onSaveClick_getOrderDetails();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(details))
        {
            ToastEx.show(R.string.label_orderCount_empty_warning);
            return;
        }

        // The interface is chosen by mode, while the parameters are the same for both; OrderID
        // carries the edited order's ID.
        new AsyncGetInterface<>(mContext, (isInEditMode()?
                "CXOrderManage.Order.UpdateOrder"://修改订单
                "CXOrderManage.Order.CreateOrder"),//创建订单
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResultResponse>()
                {

                    @Override
                    public void onAsyncGetInterfaceCompleted(ResultResponse response)
                    {
                        // A null response counts as a network failure, an error flag shows the
                        // server's Message, and only a clean response sets RESULT_OK and finishes,
                        // which also clears the state manager.
                        if (response == null)
                        {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        } else if (response.isResultHadError())
                        {
                            MessageUtils.showOkMessageBox(mContext, "信息", response.Message);
                        } else
                        {
                            ToastEx.makeTextAndShowLong(R.string.info_save_success);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                }, ResultResponse.class)
                                        .addRequestParams(EXTRA_KEY_STR_CUSTOMER_ID, mCustomerID)
                                        .addRequestParams(EXTRA_KEY_STR_CUSTOMER_NAME, mCustomerName)
                                        .addRequestParams("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName())
                                        .addRequestParams("OrderID", mOrderID)//如果是修改，传"订单编号"
                                        .addRequestParams("OrderType", mFragment.getOrderType())
                                        .addRequestParams("Remark", mFragment.getOrderRemark())
                                        .addRequestParams("REQDeliverDate",mFragment.getExpectedDeliveryDate())
                                        .addRequestParams("Details", details)
                                        .execute();
    }

    /**
     * Walks product, then sub-item, then unit, emitting one order line per qualifying unit.
     */
    private String onSaveClick_getOrderDetails()
    {
        List<VehicleOrdersProductEntity> list = new ArrayList<>();
        for (OrderDetailProductEntity_MPU productEntity : mFragment.getOrderDetailProductEntityList())
        {
            List<OrderUseTypeDetailProduct_MPU> subItems = productEntity.getSubItems();
            // Products without sub-items add nothing.
            if (subItems == null || subItems.isEmpty()) continue;
            for (OrderUseTypeDetailProduct_MPU subItem : subItems)
            {
                for (ProductUnit unit : subItem.getUnits())
                {
                    // The count is parsed with a default of 0, so a count of "0", a blank one or a
                    // non-numeric one drops the unit. For example, "abc" becomes 0 and is skipped,
                    // while "2" is kept.
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(unit.getProductID()) && Utils.obj2int(unit.getProductCount(), 0) > 0)
                    {
                        VehicleOrdersProductEntity orderEntity = new VehicleOrdersProductEntity();
                        // Remark, stock status and use-type key come from the sub-item and are
                        // shared by every line it produces; the product fields come from the unit,
                        // with nulls replaced by valueOfNoNull.
                        orderEntity.setRemark(TextUtils.valueOfNoNull(subItem.getRemark()));
                        orderEntity.setStockSatus(subItem.getStockStatus());
                        orderEntity.setUseTypeKey(TextUtils.valueOfNoNull(subItem.getUseTypeKey()));
                        orderEntity.setProductID(TextUtils.valueOfNoNull(unit.getProductID()));
                        orderEntity.setProductUnit(TextUtils.valueOfNoNull(unit.getProductUnit()));
                        orderEntity.setProductName(TextUtils.valueOfNoNull(unit.getProductName()));
                        orderEntity.setSpec(TextUtils.valueOfNoNull(unit.getSpec()));
                        orderEntity.setPrice(TextUtils.valueOfNoNull(unit.getProductPrice()));
                        orderEntity.setCount(NumberUtils.getInt(TextUtils.valueOfNoNull(unit.getProductCount())));
                        // A line total is computed only when the sub-item has a valid price and is
                        // not a gift type; otherwise it is "0.00". For example, count "3" and
                        // price "2.5" multiply to 7.5 before NumberUtils.getPrice formats it.
                        orderEntity.setSum(subItem.isHadValidPriceAndNotGiftType() ? NumberUtils.getPrice(MathUtils.multiply(unit.getProductCount(),unit.getProductPrice())) : "0.00");
                        list.add(orderEntity);
                    }
                }
            }
        }
        // An empty list returns a blank string, so onSaveClick shows the count warning instead of
        // sending an empty array.
        return list.isEmpty() ? "" : JsonUtils.toJson(list);
    }

    /**
     * Only the base entity's error flag and Message are read from the reply.
     */
    private static class ResultResponse extends AsyncBaseEntity<ResultResponseParams>
    {
    }

    /**
     * Has no fields, so any response parameters are ignored.
     */
    private static class ResultResponseParams
    {
    }
}
