/*
 * Lets the user edit an existing order. onCreate reads the order header from the intent. It copies
 * the header's customer, visit record, remark, delivery date, discount and number into the
 * fragment's arguments, then adds an OrderModifyFragment unless one has been restored. Saving runs
 * the fragment's onSave, then check, save and clear on an OrderChildManager keyed by a bundle that
 * holds the customer ID. After that it changes the order's status, queues an upload and starts the
 * sync service. Backing out asks for confirmation, clears the same manager state and returns
 * RESULT_FIRST_USER.
 */
package net.fentalio.vsfa.v107v.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v104v.work.step.OrderFragment;

public final class OrderModifyActivity extends VSfaBaseActivity implements View.OnClickListener
{
    /**
     * Taken from the order header in onCreate and used as the store-id value in every bundle
     * passed to orderManager.
     */
    private String customerID;

    /**
     * 用于Intent传递的订单头
     */
    @NonNull
    public static final String INTENT_EXTRA_KEY_ORDER_ENTITY = "用于Intent传递的订单头";
    /**
     * 用于Intent传递的订单明细
     */
    @NonNull
    public static final String INTENT_EXTRA_KEY_ORDER_DETAIL_ENTITY_LIST = "用于Intent传递的订单明细";

    /**
     * Keys under which onCreate hands the order's values from before modification to the fragment,
     * which reads them back only when it has no saved state.
     */
    public static final String OREDER_REMARK = "修改订单前的备注";

    public static final String OREDER_REQDELIVERDATE="修改订单前发货日期";
    public static final String OREDER_DISCOUNT="修改订单前折扣率";

    public static final String OREDER_NUMBER="修改订单编号";

    public static final String OREDER_VISIT_RECORD = "修改的订单原来拜访的记录外键";

    @NonNull
    private final OrderAddActivity.OrderChildManager orderManager = new OrderAddActivity.OrderChildManager();

    public MS30_Order mOrderEntity;
    private OrderModifyFragment mOrderModifyFragment;

    /**
     * peekDecorView returns null before a decor view exists, and then nothing is done; exceptions
     * are logged, not thrown, so callers can still go on to finish.
     */
    private void hideSoftKeyBoard()
    {
        try
        {
            View view = getWindow().peekDecorView();
            if (view != null)
            {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception ignored)
        {
            LogEx.e(getClass().getSimpleName(), ignored);
        }
    }

   /**
    * super is not called, so the activity closes only when Yes is picked; No has a null listener.
    * Yes clears this customer's manager state and returns RESULT_FIRST_USER rather than RESULT_OK.
    */
   @Override
    public void onBackPressed() { MessageUtils.showQuestionMessageBox(this, R.string.info_IsSure2CancelModify, R.string.label_No, null, R.string.label_Yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideSoftKeyBoard();
            @NonNull final Bundle bundleKey = new Bundle();
            bundleKey.putString("门店id", customerID);
            orderManager.clear(OrderModifyActivity.this, bundleKey);
            setResult(RESULT_FIRST_USER);
            finish();
        }
    });
   }

    @Override
    public void onClick(View v)
    {
        // Save is ignored until the fragment exists and runs saveEntity only after confirmation;
        // the left button takes the same confirmed path as the back key.
        switch (v.getId())
        {
            case R.id.btnRight:
                if (mOrderModifyFragment == null) return;
                MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_save, R.string.label_No,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        },
                        R.string.label_Yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                saveEntity();
                            }
                        });

                break;
            case R.id.btnLeft:
                onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.review_order_modify);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_order_modify);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        final Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_save);
        btnRight.setOnClickListener(this);

        // The intent must carry the order header; customerID and every argument added below are
        // read from it.
        mOrderEntity = getIntent().getParcelableExtra(INTENT_EXTRA_KEY_ORDER_ENTITY);
        customerID = mOrderEntity.getCustomerID();

        // Works on a copy, so the keys added below do not change the intent's own extras, while
        // the detail list it already carries is passed through.
        final Bundle extras = new Bundle(getIntent().getExtras());

        final WorkCustomerEntity workCustomerEntity = new WorkCustomerEntity();
        workCustomerEntity.setCustomerID(mOrderEntity.getCustomerID());
        workCustomerEntity.setCustomerName(mOrderEntity.getCustomerName());
        extras.putString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)",
                JsonUtils.toJson(workCustomerEntity));
        // The visit record ID goes in under this key and again under OREDER_VISIT_RECORD.
        extras.putString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY", mOrderEntity.getVisitRecordID());
        extras.putString(OREDER_REMARK, mOrderEntity.getRemark());
        extras.putString(OREDER_REQDELIVERDATE, mOrderEntity.getREQDeliverDate());
        extras.putString(OREDER_DISCOUNT,mOrderEntity.getDiscount());
        extras.putString(OREDER_NUMBER,mOrderEntity.getOrderNumber());
        extras.putString(OREDER_VISIT_RECORD,mOrderEntity.getVisitRecordID());

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the container's fragment is restored and found here; only
        // when none exists is a new one created, so the arguments are set once.
        mOrderModifyFragment = (OrderModifyFragment) fm.findFragmentById(R.id.fragment_container);

        if (mOrderModifyFragment == null)
        {
            mOrderModifyFragment = new OrderModifyFragment();
            mOrderModifyFragment.setArguments(extras);
            fm.beginTransaction().add(R.id.fragment_container, mOrderModifyFragment).commit();
        }
    }

    /**
     * Steps run in a fixed order. The fragment's onSave runs first so the manager sees the current
     * input; the check comes next, then the save, and only a true result goes on. Any exception
     * shows a message box and is logged, and the activity stays open.
     */
    private void saveEntity()
    {
        try
        {
            mOrderModifyFragment.onSave();
            @NonNull final Bundle bundleKey = new Bundle();
            bundleKey.putString("门店id", customerID);
            List<String> checkError = orderManager.check(this, bundleKey);
            if (checkError != null && checkError.size() > 0)
            {
                // On check errors this customer's error list is reset to null and nothing is
                // written.
                orderManager.setErrorList(customerID, null);
                ToastEx.showLong(R.string.info_unfinish_order);
                return;
            }
            Boolean saveResult = orderManager.save(this, bundleKey);
            // null means there was nothing to save. Only true goes on to clear, change the
            // status and upload.
            if (saveResult == null)
            {
                ToastEx.makeTextAndShowLong("没有订单数据数据需要保存");
                return;
            }
            if (saveResult)
            {
                ToastEx.makeTextAndShowShort(R.string.info_save_success);
            }
            else
            {
                ToastEx.makeTextAndShowLong(R.string.info_save_failed);
                return;
            }
            // Cleared only after a successful save, so a failed or empty save keeps the entered
            // data.
            orderManager.clear(this, bundleKey);

            //更改订单状态
            DBHelper.execSQL(R.string.sql_ordermodify_change_order_status,
                    new Object[]{mOrderEntity.getTID(), "09"});

            // Queues the header row keyed by its TID, then starts the upload service for that same
            // TID.
            SyncTaskManager.createUploadData(mOrderEntity.getTID(),
                    "MS30_Order", mOrderEntity.getTID());
            SyncService.startUploadDataService(this, "OrderManager", mOrderEntity.getTID());
            hideSoftKeyBoard();
            finish();
        }
        catch (Exception ex)
        {

            MessageUtils.showOkMessageBox(this, "出现未知异常，请联系客服", ex.getMessage());
            LogEx.e("saveEntity", ex);
        }
    }

    /**
     * On first creation it moves the arguments into inherited fields before calling
     * super.onCreateViewEx, so the base view is built from them. After a restore they are not
     * reloaded from the arguments.
     */
    public static final class OrderModifyFragment extends OrderFragment
    {
        @Override
        public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            if (savedInstanceState == null)
            {
                @SuppressWarnings("unchecked")
                ArrayList list = getArguments().getParcelableArrayList(INTENT_EXTRA_KEY_ORDER_DETAIL_ENTITY_LIST);
                WorkCustomerEntity customerEntity =
                        JsonUtils.fromJson(getArguments().getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class);
                // The details are registered under the customer ID decoded from the JSON that
                // onCreate wrote.
                getOrderManager().setOrderDetailEntityList(customerEntity.getCustomerID(), list);

                stringOrderMark = getArguments().getString(OrderModifyActivity.OREDER_REMARK);
                stringOrderDate = getArguments().getString(OrderModifyActivity.OREDER_REQDELIVERDATE);
                StringOrderDisCount=getArguments().getString(OrderModifyActivity.OREDER_DISCOUNT);
                modifyOrderNumbder=getArguments().getString(OrderModifyActivity.OREDER_NUMBER);
                modifyOrderVisitRecordID=getArguments().getString(OrderModifyActivity.OREDER_VISIT_RECORD);
            }

            View rootView = super.onCreateViewEx(inflater, container, savedInstanceState);

            // isLostPromotion is read after the base view is built. Continue has a null listener;
            // Cancel finishes with RESULT_FIRST_USER without clearing the manager.
            if(isLostPromotion&&savedInstanceState==null) {
                MessageUtils.showQuestionMessageBox(getActivity(), R.string.info_NoPromotionNowWhetherCancelModify, R.string.label_ContinueModify, null, R.string.label_CancelModify, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().setResult(Activity.RESULT_FIRST_USER);
                        getActivity().finish();
                    }
                });
            }

            return rootView;
        }
    }
}
