/*
 * Creates or edits one cost record for a customer. initData reads the launch extras. onCreate then
 * fills the form either from an existing record looked up by TID or with the first configured cost
 * type and payment way. On save the input is checked, then the record, its KPI photo rows and a
 * check-history row are written and queued for upload. KPI rows come from the chosen cost type
 * through initKpiItemView, and the KpiListViewAdapter sends photo requests through mHandler to
 * handleMessage. Labels, required fields and validation change when isXiDuoDuoDomain or
 * isBaiXiangDomain is true. onSaveInstanceState and the end of onCreate carry form and KPI state
 * across activity recreation.
 */
package net.fentalio.vsfa.v106v.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;
import net.fentalio.vsfa.v003v.component.ProductListDialog;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiListViewAdapter;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v106v.pay.entity.CM10_PayStatusNodeDef_Entity;
import net.fentalio.vsfa.v106v.pay.entity.MS74_PayCheckDetail_Entity;
import net.fentalio.vsfa.v106v.pay.entity.PayKpiEntity;
import net.fentalio.vsfa.v106v.pay.entity.TS28_PayDetail_Entity;
import net.fentalio.vsfa.v106v.pay.entity.TS29_PayDetailPhoto_Entity;

/**
 * The activity is its own Handler callback, click listener, location listener and
 * product-selection listener. Every widget, the KPI adapter, the location client and the product
 * dialog therefore call back into this one instance.
 */
public class PaySubmitActivity extends VSfaBaseActivity implements Handler.Callback, View.OnClickListener, LocationReceivedListener, ProductListDialog.OnProductItemSelectedListener {

    /**
     * Intent extra keys read in initData. The first carries a customer ID when adding a cost from
     * a visit page. The second carries the TID of an existing record when editing from a visit
     * page.
     */
    public static final String PaySubmitActivity_INTENT_EXTRA_KEY_CUSTOMER_ID = "CUSTOMER_ID";
    public static final String PaySubmitActivity_INTENT_EXTRA_KEY_PAYDETAL_TID = "PAYDETAL_TID";
    /**
     * 新增客户列表相关客户ID(意味着是从客户列表单独添加费用)
     */
    private String customerList_add_customerTID;
    /**
     * 今日拜访-添加费用相关客户ID(意味着是从今日拜访某个客户详情页，添加此客户的费用)
     */
    private String todayVisitList_add_customerTID;
    /**
     * 费用详情相关ID
     */
    private String paylist_submit_payDetaiTID;
    /**
     * 今日拜访-编辑费用详情相关ID(意味着是从今日拜访某个客户详情页，编辑此客户的某个费用)
     */
    private String todayVisitList_submit_payDetaiTID;
    /**
     * 支付方式为产品时对应的key
     */
    public static final String PAY_TYPE_OF_PRODUCT_KEY = "02";
    private TextView txvEndTime;
    private TextView txvStartTime;
    private TextView txvProduct;
    private TextView spicosttype;
    private LinearLayout linearLayoutPayCount;
    private TextView stxvCost;
    private EditText txvCostName;
    private EditText tv_cost;
    private TextView spPayType;
    private RelativeLayout layoutProduct;
    private LinearLayout layoutProductCount;
    private EditText edtProductCount;
    /**
     * TID of the record being edited. It stays null on the add path. save passes it to the DAO
     * lookup and builds a new record whenever that lookup returns null.
     */
    private String TID;
    /**
     * The handler uses this activity as its callback. It is given to the KPI adapter, so photo and
     * delete messages from list rows reach handleMessage on the looper of the thread that created
     * the activity.
     */
    private final Handler mHandler = new Handler(this);
    private KpiListViewAdapter adapter;
    /**
     * These three fields are set only in onReceivedValidLocation. They stay null if no fix arrives
     * before saving, and save copies them onto newly created records only.
     */
    private String lonitude;
    private String latitude;
    private String adress;
    private BaiduLocation mBaiduLocation;
    /**
     * Cache filled on first use by getCostTypeList and returned on every later call.
     */
    private List<KeyValueEntity> mCostTypeStatusList;
    private List<KeyValueEntity> mPayTypeList;
    /**
     * Assigned only on the add path in onCreate, and used as the source for the cost-type popup.
     */
    private List<KeyValueEntity> mCostTypeList;
    /**
     * Key of the chosen cost type. It selects which KPI items initKpiItemView loads, and save
     * stores it as the pay type of a new record.
     */
    private String mSelectedCostTypeKey;
    /**
     * Chosen payment way key. When it equals PAY_TYPE_OF_PRODUCT_KEY, the form shows the product
     * and count rows instead of the amount row.
     */
    private String mSelectPayTypekey;
    /**
     * Product TID set by OnProductItemSelected or by loading an existing record. The popup clears
     * it when the payment way changes away from the product key.
     */
    private String mSelectProductId;
    /**
     * Products offered by the product dialog. It is loaded in onCreate only when a customer ID
     * came in. Otherwise it stays null, and tapping the product field shows the no-products toast.
     */
    private List<ProductEntity> mListProduct;

    /**
     * KPI items for the current cost type. Every initKpiItemView call replaces it, and the
     * adapter, both saved-state methods, onActivityResult, isCanSave and save all read it.
     */
    private List<KpiItemEntity> mItemList;
    /**
     * Set on the first save call. Any later call to save returns at the top with a toast and
     * writes nothing.
     */
    private boolean isHadSaved = false;

    /**
     * 获取费用类型数据源
     */
    private List<KeyValueEntity> getCostTypeList() {
        // The list is built only once. Entries follow the iteration order of the returned map, and
        // the first entry becomes the default cost type of a new record in onCreate.
        if (mCostTypeStatusList == null) {
            mCostTypeStatusList = new ArrayList<>();
            Map<String, String> keyValueMap = SCM04_LesseeKey.getKeyValues("C216");
            for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
                KeyValueEntity keyValueEntity = new KeyValueEntity(entry.getKey(), entry.getValue());
                mCostTypeStatusList.add(keyValueEntity);
            }
        }
        return mCostTypeStatusList;
    }

    /**
     * 获取当前支付节点对应的下一节点
     */
    private String getNextStatus(String nowStatus) {
        // Looks up the node definition whose current node equals nowStatus. It returns that node's
        // next node, or an empty string when no definition exists.
        final CM10_PayStatusNodeDef_Entity entity = new CM10_PayStatusNodeDef_Entity.Dao(this).getNodeByNowNode(nowStatus);
        String nextStatus = "";
        if (entity != null) {
            nextStatus = entity.getNextNode();
        }
        return nextStatus;
    }

    /**
     * Converts a date shown in the yyyy年MM月dd日 pattern into the yyyy-MM-dd HH:mm:ss SSS pattern
     * used for storage. A parse failure is rethrown unchecked, and the catch in save turns it into
     * an error dialog.
     */
    private String getDateString4DbTime(TextView txvUI) {
        try {
            return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parseAsCalendar("yyyy年MM月dd日", txvUI.getText()));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取支付方式数据源
     */
    private List<KeyValueEntity> getPayTypeList() {
        // Same lazy cache as getCostTypeList, but built from the system key table. Its first entry
        // becomes the default payment way of a new record.
        if (mPayTypeList == null) {
            mPayTypeList = new ArrayList<>();
            final Map<String, String> keyValueMap = SCM03_SystemKey.getKeyValues("C063");
            for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
                KeyValueEntity keyValueEntity = new KeyValueEntity(entry.getKey(), entry.getValue());
                mPayTypeList.add(keyValueEntity);
            }
        }
        return mPayTypeList;
    }

    /**
     * Inverse of getDateString4DbTime, used for display. A null value gives an empty string. An
     * unparseable value is logged and also shown as empty, so the date check in isCanSave will ask
     * for it again.
     */
    private String getDateStringFromDbTime(String dbTime) {
        if (dbTime == null) return "";
        try {
            return DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", dbTime));
        } catch (ParseException e) {
            LogEx.e("CostManagementList", e);
        }
        return "";
    }

    /**
     * Callback from PayProductDialog. It shows the product name and keeps the product TID that
     * save writes to the record.
     */
    @Override
    public void OnProductItemSelected(ProductEntity clickedEntity) {
        txvProduct.setText(clickedEntity.getProductName());
        mSelectProductId = clickedEntity.getTID();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because every later step writes into the widgets it binds.
        // initData must run before the branches below because it sets the customer and TID fields
        // that choose the branch.
        initView();
        initData();

        // Products for the dialog come from whichever customer ID is non-empty, and the
        // customer-list ID wins when both are set.
        if (!TextUtils.isEmpty(customerList_add_customerTID)) {
            mListProduct = (new ProductEntity.ProductEntityDao(this)).getCouldOrderProductList(customerList_add_customerTID, null, null);
        } else if (!TextUtils.isEmpty(todayVisitList_add_customerTID)) {
            mListProduct = (new ProductEntity.ProductEntityDao(this)).getCouldOrderProductList(todayVisitList_add_customerTID, null, null);
        }
        // When both customer IDs are null, the screen was opened to edit an existing record. A
        // non-blank TID from the pay list wins over the visit-page TID.
        if (customerList_add_customerTID == null && todayVisitList_add_customerTID == null) {//编辑过来的主单
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(paylist_submit_payDetaiTID)) {
                TID = paylist_submit_payDetaiTID;
            } else {
                TID = todayVisitList_submit_payDetaiTID;
            }
            final TS28_PayDetail_Entity costManagementInfoByTID = new TS28_PayDetail_Entity.Dao(this).getCostManagementInfoByTID(TID);
            //====1.校验参数====
            if (costManagementInfoByTID == null) {
                ToastEx.makeTextAndShowLong("读取不到该费用相关数据");
                finish();
                return;
            }
            mSelectedCostTypeKey = (costManagementInfoByTID.getPayTypeKey());
            if (TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCostTypeKey)) {
                ToastEx.makeTextAndShowLong("费用类型为空");
                finish();
                return;
            }
            //====2.显示参数====
            List<KeyValueEntity> mItemList = new ArrayList<>();
            mItemList.add(new KeyValueEntity(mSelectedCostTypeKey, costManagementInfoByTID.getPayTypeValue()));
            // The cost type cannot be changed while editing. The selector is disabled, and
            // mCostTypeList is never filled on this path.
            spicosttype.setEnabled(false);
            spicosttype.setText(costManagementInfoByTID.getPayTypeValue());
            txvCostName.setText(costManagementInfoByTID.getPayName());
            tv_cost.setText(NumberFormatUtils.getPrice(costManagementInfoByTID.getPayNum()));
            txvStartTime.setText(getDateStringFromDbTime(costManagementInfoByTID.getStartTime()));
            txvEndTime.setText(getDateStringFromDbTime(costManagementInfoByTID.getEndTime()));
            edtProductCount.setText(costManagementInfoByTID.getProductNum());
            // The product name is looked up only when the stored record has a product ID, and that
            // ID is kept for the next save.
            if (!TextUtils.isEmpty(costManagementInfoByTID.getProductID())) {
                final ProductEntity productDetail = (new ProductEntity.ProductEntityDao(this)).getProductDetail(costManagementInfoByTID.getProductID());
                String customerName = productDetail.getProductName();
                txvProduct.setText(customerName);
                mSelectProductId = costManagementInfoByTID.getProductID();
            }
            spPayType.setText(costManagementInfoByTID.getCashTypeKeyValue());
            mSelectPayTypekey = costManagementInfoByTID.getCashTypeKey();
        } else {
            //is come from new submit page
            mCostTypeList = getCostTypeList();
            // On the add path, the screen closes if no cost types are configured. The payment way
            // default is set only when at least one payment way exists.
            if (mCostTypeList == null || mCostTypeList.isEmpty()) {
                ToastEx.makeTextAndShowLong("费用类型未配置好");
                finish();
                return;
            }
            spicosttype.setText(mCostTypeList.get(0).getValue());
            mSelectedCostTypeKey = mCostTypeList.get(0).getKey();
            if (!getPayTypeList().isEmpty()) {
                mSelectPayTypekey = getPayTypeList().get(0).getKey();
                spPayType.setText(getPayTypeList().get(0).getValue());
            }
        }

        // For the other domains the payment way decides between the product rows and the amount
        // row. For isXiDuoDuoDomain and isBaiXiangDomain, initView has already arranged these
        // rows.
        if (!VSfaConfig.isXiDuoDuoDomain() && !VSfaConfig.isBaiXiangDomain()) {
            if (PAY_TYPE_OF_PRODUCT_KEY.equals(mSelectPayTypekey)) {
                layoutProduct.setVisibility(View.VISIBLE);
                layoutProductCount.setVisibility(View.VISIBLE);
                linearLayoutPayCount.setVisibility(View.GONE);
            } else {
                layoutProduct.setVisibility(View.GONE);
                layoutProductCount.setVisibility(View.GONE);
                linearLayoutPayCount.setVisibility(View.VISIBLE);
            }
        }
        // Loads the KPI items for the cost type chosen in the branch above, so it must come after
        // that choice.
        this.initKpiItemView();
        // Location is requested only for these two domains, so only their new records get
        // coordinates and an address.
        if (VSfaConfig.isXiDuoDuoDomain() || VSfaConfig.isBaiXiangDomain()) {
            getLocation();
        }
        // After recreation, saved values override what the branches above set. onSaveInstanceState
        // skips blank values, so any key missing from the bundle reads as null and clears the
        // matching field here.
        if (savedInstanceState != null) {
            //============================主信息区============================
            txvStartTime.setText(savedInstanceState.getString("startTime"));
            txvEndTime.setText(savedInstanceState.getString("endTime"));
            mSelectedCostTypeKey = savedInstanceState.getString("mSelectedCostTypeKey");
            // KPI items are reloaded only when a cost type key was saved. Otherwise the list
            // loaded above stays in place.
            if (mSelectedCostTypeKey != null) initKpiItemView();
            mSelectPayTypekey = savedInstanceState.getString("mSelectPayTypekey");
            // Restores row visibility for the restored payment way. Like the branch earlier in
            // onCreate, the amount row is touched only outside the two domains.
            if (PAY_TYPE_OF_PRODUCT_KEY.equals(mSelectPayTypekey)) {
                layoutProduct.setVisibility(View.VISIBLE);
                layoutProductCount.setVisibility(View.VISIBLE);
            } else {
                layoutProduct.setVisibility(View.GONE);
                layoutProductCount.setVisibility(View.GONE);
            }
            if (!VSfaConfig.isXiDuoDuoDomain() && !VSfaConfig.isBaiXiangDomain()) {
                linearLayoutPayCount.setVisibility(PAY_TYPE_OF_PRODUCT_KEY.equals(mSelectPayTypekey) ? View.GONE : View.VISIBLE);
            }
            mSelectProductId = savedInstanceState.getString("mSelectProductId");
            edtProductCount.setText(savedInstanceState.getString("edtProductCount"));
            txvProduct.setText(savedInstanceState.getString("txvProduct"));
            spPayType.setText(savedInstanceState.getString("spPayType"));
            spicosttype.setText(savedInstanceState.getString("spicosttype"));
            //============================指标输入区及照片区============================
            if (mSelectedCostTypeKey != null && mItemList != null && !mItemList.isEmpty()) {
                for (KpiItemEntity kpiItemEntity : mItemList) {
                    ArrayList<String> inputValuesArrayList = savedInstanceState.getStringArrayList(kpiItemEntity.getItemID());
                    if (inputValuesArrayList != null && inputValuesArrayList.size() > 0) {
                        kpiItemEntity.setHadInputOrChoiceValues(inputValuesArrayList);
                    }
                    ArrayList<PhotoPanelEntity> kpiItemPhotoEntityArrayList = savedInstanceState.getParcelableArrayList(kpiItemEntity.getItemID() + "PHOTO");
                    if (kpiItemPhotoEntityArrayList != null && kpiItemPhotoEntityArrayList.size() > 0)
                        kpiItemEntity.setHadTakedPhotos(kpiItemPhotoEntityArrayList);
                }
                // One refresh after all items are restored redraws the list with the recovered
                // values.
                if (adapter != null)
                    adapter.refresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // mBaiduLocation is assigned only when getLocation ran, which happens only for the two
        // domains.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        // Reads the record TID used when the screen is opened from the pay list.
        paylist_submit_payDetaiTID = intent.getStringExtra("CostManageMent_TID");

        String custemerEntityJSON = intent.getStringExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)");
        // The customer-list path sends a serialized WorkCustomerEntity, and only its customer ID
        // is kept.
        customerList_add_customerTID = JsonUtils.fromJson(custemerEntityJSON, WorkCustomerEntity.class).getCustomerID();
        // The visit-page path sends a plain customer ID for adding, or a record TID for editing.
        todayVisitList_add_customerTID = intent.getStringExtra(PaySubmitActivity_INTENT_EXTRA_KEY_CUSTOMER_ID);
        todayVisitList_submit_payDetaiTID = intent.getStringExtra(PaySubmitActivity_INTENT_EXTRA_KEY_PAYDETAL_TID);
    }


    private void initView() {
        // Binds every widget the rest of the class reads, wires click targets to onClick, and
        // applies the domain-specific label and layout changes.
        setContentView(R.layout.cost_management_submit);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_title_costsubmit);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_save);
        btnRight.setOnClickListener(this);
        final TextView stxvCostName = (TextView) findViewById(R.id.stxvCostName);
        txvCostName = (EditText) findViewById(R.id.tv_costName);
        linearLayoutPayCount = (LinearLayout) findViewById(R.id.linearLayoutPayCount);
        stxvCost = (TextView) findViewById(R.id.stxvCost);
        tv_cost = (EditText) findViewById(R.id.tv_cost);
        // Enter hides the soft keyboard. Returning false still lets the EditText process the key
        // normally.
        tv_cost.setOnKeyListener(new View.OnKeyListener() {// 回车键事件
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManager = (InputMethodManager) PaySubmitActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(PaySubmitActivity.this
                                    .getWindow().getDecorView().getWindowToken(),
                            0);
                }
                return false;
            }
        });
        spPayType = (TextView) findViewById(R.id.spPayType);
        spPayType.setOnClickListener(this);
        txvProduct = (TextView) findViewById(R.id.txvProduct);
        txvProduct.setOnClickListener(this);
        layoutProduct = (RelativeLayout) findViewById(R.id.layoutProduct);
        layoutProductCount = (LinearLayout) findViewById(R.id.layoutProductCount);
        edtProductCount = (EditText) findViewById(R.id.edtProductCount);  // 获取EditText的控件
        // Same Enter handling as the amount field: hide the keyboard and let the key pass through.
        edtProductCount.setOnKeyListener(new View.OnKeyListener() {// 回车键事件
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManager = (InputMethodManager) PaySubmitActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(PaySubmitActivity.this
                                    .getWindow().getDecorView().getWindowToken(),
                            0);
                }
                return false;
            }
        });
        txvStartTime = (TextView) findViewById(R.id.tv_starttime);
        txvStartTime.setOnClickListener(this);
        txvEndTime = (TextView) findViewById(R.id.tv_endtime);
        txvEndTime.setOnClickListener(this);
        spicosttype = (TextView) findViewById(R.id.spicosttype);
        spicosttype.setOnClickListener(this);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.parentLayout);
        final RelativeLayout RelateCost = (RelativeLayout) findViewById(R.id.RelateCost);

        // One red asterisk span, appended to the label of every required field.
        SpannableString sBefore = new SpannableString("*");
        ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.RED);
        sBefore.setSpan(fSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Outside the two domains, the product, amount, count, cost type and payment way labels
        // are marked required.
        if (!VSfaConfig.isXiDuoDuoDomain() && !VSfaConfig.isBaiXiangDomain()) {
            setNeedRequest(sBefore);
        }

        // The start and end date labels are marked required in every domain.
        final TextView stxvStartTime = (TextView) findViewById(R.id.stxvStartTime);
        CharSequence oldStartTimeString = stxvStartTime.getText();
        stxvStartTime.setText(oldStartTimeString);
        stxvStartTime.append(sBefore);

        final TextView stxvEndTime = (TextView) findViewById(R.id.stxvEndTime);
        CharSequence oldEndTimeString = stxvEndTime.getText();
        stxvEndTime.setText(oldEndTimeString);
        stxvEndTime.append(sBefore);
        //xiDuoduo的需求
        if (VSfaConfig.isXiDuoDuoDomain() || VSfaConfig.isBaiXiangDomain()) {
            findViewById(R.id.layoutPayType).setVisibility(View.GONE);
            stxvCostName.setText("费用名称:");
            stxvCostName.append(sBefore);
            stxvCost.setText("费用金额:");
            stxvCost.append(sBefore);
            //费用类型移到最后一项之前
            linearLayout.removeView(RelateCost);
            // Removing the row first and then inserting at childCount - 1 makes it second-to-last.
            // With five children, four remain after removal, and inserting at index 3 leaves it
            // just before the last one.
            linearLayout.addView(RelateCost, linearLayout.getChildCount() - 1);
            //白象的需求
            if (VSfaConfig.isBaiXiangDomain()) {
                // The amount row is shown for isBaiXiangDomain only. isXiDuoDuoDomain keeps the
                // layout's own visibility.
                linearLayoutPayCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each label is reset from its own current text before the asterisk is appended, so the marker
     * always follows the text the layout defined.
     */
    private void setNeedRequest(SpannableString sBefore) {
        TextView stxvProduct = findViewById(R.id.stxvProduct);
        CharSequence oldProductString = stxvProduct.getText();
        stxvProduct.setText(oldProductString);
        stxvProduct.append(sBefore);

        final TextView stxvCost = this.stxvCost;
        CharSequence oldCostString = stxvCost.getText();
        stxvCost.setText(oldCostString);
        stxvCost.append(sBefore);

        final TextView stxvProductCount = (TextView) findViewById(R.id.stxvProductCount);
        CharSequence oldProductCountString = stxvProductCount.getText();
        stxvProductCount.setText(oldProductCountString);
        stxvProductCount.append(sBefore);

        final TextView stxvspicosttype = (TextView) findViewById(R.id.stxvspicosttype);
        CharSequence oldspicosttypeString = stxvspicosttype.getText();
        stxvspicosttype.setText(oldspicosttypeString);
        stxvspicosttype.append(sBefore);

        TextView spPayTypetxvPayType = findViewById(R.id.stxvPayType);
        CharSequence oldPayTypeString = spPayTypetxvPayType.getText();
        spPayTypetxvPayType.setText(oldPayTypeString);
        spPayTypetxvPayType.append(sBefore);
    }

    /**
     * Accepts 1 to 8 integer digits, optionally followed by a dot and 1 or 2 decimals. For
     * example, 12345678.5 and 0.99 pass, while 123456789, 1.234, 5. and .5 fail.
     */
    private boolean isConformCost(String cost) {
        Pattern pattern = Pattern.compile("^\\d{1,8}(\\.\\d{1,2})?$");
        Matcher match = pattern.matcher(cost);
        return match.matches();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so the user sees one
     * problem at a time.
     */
    private boolean isCanSave() {
        String costName = txvCostName.getText().toString().trim();
        String cost = tv_cost.getText().toString().trim();
        String startTime = txvStartTime.getText().toString().trim();
        String endTime = txvEndTime.getText().toString().trim();
        // Payment checks apply only outside the two domains. Product payment needs a product and a
        // non-blank count; any other payment way needs a valid amount.
        if (!VSfaConfig.isXiDuoDuoDomain() && !VSfaConfig.isBaiXiangDomain()) {
            if (TextUtils.isEmpty(mSelectPayTypekey)) {
                ToastEx.makeTextAndShowLong("请选择支付方式");
                return false;
            } else if (mSelectPayTypekey != null && PAY_TYPE_OF_PRODUCT_KEY.equals(mSelectPayTypekey)) {
                if (TextUtils.isEmpty(mSelectProductId)) {
                    ToastEx.makeTextAndShowLong("请选择产品");
                    return false;
                }
                if (TextUtils.isEmptyOrOnlyWhiteSpace(edtProductCount.getText().toString().trim())) {
                    ToastEx.makeTextAndShowLong("请填写数量");
                    return false;
                }
            } else {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(cost)) {
                    ToastEx.makeTextAndShowLong("您还未填写费用金额");
                    return false;
                } else if (".".equals(cost)) {
                    ToastEx.makeTextAndShowLong("费用金额格式不正确");
                    return false;
                } else if (!isConformCost(cost)) {
                    ToastEx.makeTextAndShowLong("请输入合理的费用金额");
                    return false;
                }
            }
        }
        // In the two domains the cost name is required. The amount is required only for
        // isBaiXiangDomain and is not checked against the amount pattern there.
        if (VSfaConfig.isXiDuoDuoDomain() || VSfaConfig.isBaiXiangDomain()) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(costName)) {
                ToastEx.makeTextAndShowLong("请填写费用名称");
                return false;
            }
            if (VSfaConfig.isBaiXiangDomain()) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(cost)) {
                    ToastEx.makeTextAndShowLong("请填写费用金额");
                    return false;
                }
            }
        }
        if (TextUtils.isEmpty(mSelectedCostTypeKey)) {
            ToastEx.makeTextAndShowLong("请选择费用类型");
            return false;
        } else if (TextUtils.isEmptyOrOnlyWhiteSpace(startTime)) {
            ToastEx.makeTextAndShowLong("您还未填写费用开始时间");
            return false;
        } else if (TextUtils.isEmptyOrOnlyWhiteSpace(endTime)) {
            ToastEx.makeTextAndShowLong("您还未填写费用结束时间");
            return false;
        }
        // A parse failure is only logged. Validation then skips the date-order and deadline checks
        // and continues to the KPI checks.
        try {
            Calendar startCalendar = DateTimeUtils.parseAsCalendar("yyyy年MM月dd日", startTime);
            Calendar endCalendar = DateTimeUtils.parseAsCalendar("yyyy年MM月dd日", endTime);
            boolean isAfter = startCalendar.after(endCalendar);
            if (isAfter) {
                ToastEx.makeTextAndShowLong("开始时间不能迟于结束时间");
                return false;
            }
            //xid增加提交时间限制
            if (VSfaConfig.isXiDuoDuoDomain()) {
                long timeIntervalOfCalendar = getDateBetweenTwoCalender(startCalendar, VSfaInnerClock.getCurrentCalendar());
                if (timeIntervalOfCalendar > 15) {
                    ToastEx.makeTextAndShowLong("已经过了提报时间，不能上报");
                    return false;
                }
            }
        } catch (ParseException e) {
            LogEx.e("CostManagementSubmitActivity:", e);
        }
        // An empty KPI list blocks saving, because save writes KPI values from this list.
        if (mItemList == null || mItemList.isEmpty()) {
            ToastEx.makeTextAndShowLong("后台未配置好指标项，不能上报！");
            return false;
        }
        if (mSelectedCostTypeKey == null) {
            ToastEx.makeTextAndShowLong("您还未选择费用类型，不能上报！");
            return false;
        }
        // The first required KPI item without a value is named in the toast.
        for (KpiItemEntity item : mItemList) {
            if (item.isRequiredAndNoValue()) {
                ToastEx.makeTextAndShowLong(item.getItemName() + "还未完成");
                return false;
            }
        }
        return true;
    }

    /**
     * 计算两个时间差
     */
    private long getDateBetweenTwoCalender(Calendar startTimeCalendar, Calendar endTimeCalendar) {
        //返回的相差的天数,若结束日期在开始日期之后,返回正数,反之,返回负数
        long differenceTime = endTimeCalendar.getTimeInMillis() - startTimeCalendar.getTimeInMillis();
        // Integer division by 86,400,000 milliseconds truncates toward zero. So 36 hours gives 1,
        // and minus 36 hours gives -1.
        long days = differenceTime / (1000 * 60 * 60 * 24);
        return days;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result is read as photo panel arguments.
        if (resultCode == RESULT_OK && adapter != null) {
            PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
            // Photos go to the KPI item whose ID matches the panel ID, the same ID handleMessage
            // put into the arguments. A returned empty list leaves every item unchanged.
            if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                for (KpiItemEntity item : mItemList) {
                    if (photoPanelArgs.ID.equals(item.getItemID())) {
                        item.setHadTakedPhotos(photoPanelArgs.PhotoList);
                        break;
                    }
                }
                adapter.refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks first. No only dismisses the dialog; Yes finishes without saving.
        MessageUtils.showQuestionMessageBox(PaySubmitActivity.this, R.string.info_ensure_exit, R.string.label_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int arg1) {
                dialogInterface.dismiss();
            }
        }, R.string.label_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // Validation runs before the confirmation dialog, and save runs only after Yes.
                if (!isCanSave()) return;
                MessageUtils.showQuestionMessageBox(PaySubmitActivity.this, R.string.info_ensure_save, R.string.label_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();
                    }
                }, R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        save();
                    }
                });
                break;
            case R.id.spPayType: {
                // The payment-way popup opens only when at least one payment way is configured.
                if (getPayTypeList() == null || getPayTypeList().isEmpty()) {
                    ToastEx.makeTextAndShowLong("没有可用于支付方式");
                    return;
                }
                showPopupWindow(spPayType, getPayTypeList(), "payType");
                break;
            }
            case R.id.spicosttype: {
                // mCostTypeList is filled only on the add path. When editing, this selector is
                // disabled in onCreate.
                showPopupWindow(spicosttype, mCostTypeList, "costType");
                break;
            }
            case R.id.tv_starttime: {
                // The picker is seeded from the field's text in the yyyy年MM月dd日 pattern that
                // isCanSave and getDateString4DbTime parse. The picked string is written back
                // unchanged.
                DateTimePicker2 startDateTimePicker2 = new DateTimePicker2(PaySubmitActivity.this, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String strDateTime) {
                        txvStartTime.setText(strDateTime);
                    }
                });
                startDateTimePicker2.setCalendarStringPattern("yyyy年MM月dd日")
                        .setCalendarStringValue(txvStartTime.getText().toString())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
                break;
            }
            case R.id.tv_endtime: {
                DateTimePicker2 endDateTimePicker2 = new DateTimePicker2(PaySubmitActivity.this, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String strDateTime) {
                        txvEndTime.setText(strDateTime);
                    }
                });
                // Same setup as the start date, applied to the end date field.
                endDateTimePicker2
                        .setCalendarStringPattern("yyyy年MM月dd日")
                        .setCalendarStringValue(txvEndTime.getText().toString())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
                break;
            }
            case R.id.txvProduct: {
                // mListProduct is loaded only when a customer ID came in, so the edit path reaches
                // this toast.
                if (mListProduct == null || mListProduct.isEmpty()) {
                    ToastEx.makeTextAndShowLong("没有可用于支付的产品");
                    return;
                }
                PayProductDialog productDialog = new PayProductDialog(PaySubmitActivity.this, mListProduct, PaySubmitActivity.this);
                productDialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 显示弹出下拉框
     *
     * @param list 下拉框显示的数据
     */
    private void showPopupWindow(TextView view, List<KeyValueEntity> list, final String type) {
        // Both popups share one listener, and the type string chooses which selection it updates.
        // The clicked value is always written to the tapped label, even when the key is unchanged.
        DropDownListPopupWindow.show(view, list,
                new DropDownListPopupWindow.DropDownListPopupWindowListener() {
                    @Override
                    public void onDropDownItemSelected(View dropdownButton, KeyValueEntity clickedItem) {
                        TextView choiceButton = (TextView) dropdownButton;
                        if ("payType".equals(type)) {
                            // A new payment way clears the inputs of the other mode. Switching to
                            // the product key clears the amount; switching away clears the
                            // product, the count and the product ID.
                            if (!(mSelectPayTypekey != null && mSelectPayTypekey.equals(clickedItem.getKey()))) {
                                mSelectPayTypekey = clickedItem.getKey();
                                if (PAY_TYPE_OF_PRODUCT_KEY.equals(mSelectPayTypekey)) {
                                    layoutProduct.setVisibility(View.VISIBLE);
                                    layoutProductCount.setVisibility(View.VISIBLE);
                                    linearLayoutPayCount.setVisibility(View.GONE);
                                    //下面代码是对支付方式2选择后清除费用
                                    tv_cost.setText(null);
                                } else {
                                    layoutProduct.setVisibility(View.GONE);
                                    layoutProductCount.setVisibility(View.GONE);
                                    linearLayoutPayCount.setVisibility(View.VISIBLE);
                                    edtProductCount.setText(null);
                                    txvProduct.setText(null);
                                    mSelectProductId = null;
                                }
                            }
                        } else if ("costType".equals(type)) {
                            // A new cost type replaces mItemList with items loaded for that type,
                            // so the list shows the new type's rows.
                            if (!(mSelectedCostTypeKey != null && mSelectedCostTypeKey.equals(clickedItem.getKey()))) {
                                mSelectedCostTypeKey = clickedItem.getKey();
                                initKpiItemView();
                            }
                        }
                        choiceButton.setText(clickedItem.getValue());
                    }
                });
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Two adapter messages open the photo panel for one KPI item with request code 0. The grid
        // message carries an ImageView tagged with the item and sets StartMode to 1. The button
        // message carries the item itself and passes its name.
        switch (msg.what) {
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW: {
                // 点击拍照按钮，直接打开相机
                KpiItemEntity kpiItemEntity = (KpiItemEntity) (((ImageView) msg.obj).getTag());
                PhotoPanelArgs args = new PhotoPanelArgs();
                args.ID = kpiItemEntity.getItemID();
                args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args.PhotoQuantity = VSfaConfig.getImageQuantity();
                args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                args.StartMode = 1;
                // Each watermark value comes from a separate customer lookup, so opening the panel
                // queries the customer three times.
                args.addWaterMark("03", getCustomerName());
                args.addWaterMark("04", getCustomerNumber());
                args.addWaterMark("05", getCustomerAddress());
                // Photos are stored in the parent directory of the image file resolved for the
                // user's photo path.
                args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                // The item's current photos are passed in, and onActivityResult writes the
                // returned list back to the same item.
                args.PhotoList = kpiItemEntity.getHadTakedPhotos();
                PhotoPanelActivity.openPhotoPanel(this, 0, args);
                break;
            }
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON: {
                // 点击照片面板
                KpiItemEntity itemEntity = (KpiItemEntity) msg.obj;
                PhotoPanelArgs args2 = new PhotoPanelArgs();
                args2.ID = itemEntity.getItemID();
                args2.Name = itemEntity.getItemName();
                args2.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args2.PhotoQuantity = VSfaConfig.getImageQuantity();
                args2.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                args2.addWaterMark("03", getCustomerName());
                args2.addWaterMark("04", getCustomerNumber());
                args2.addWaterMark("05", getCustomerAddress());
                args2.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                args2.PhotoList = itemEntity.getHadTakedPhotos();
                PhotoPanelActivity.openPhotoPanel(this, 0, args2);
                break;
            }
            // Sent after a photo is removed in a row, so the list redraws.
            case KpiListViewAdapter.MSG_WHAT_DELETE_INDEX_PHOTO:
                // 刷新列表
                if (adapter != null)
                    adapter.refresh();
                break;
            default:
                break;
        }
        // Returning false marks the message as not handled by the callback, so the Handler's own
        // handleMessage also runs.
        return false;
    }

    /**
     * 获取客户精度
     */
    private int getCustomerPrecision() {
        // Passed to the location client when a fix is requested.
        return VSfaConfig.getGPSConfig().getCustomerPrecision();
    }
    /**
     * 获取客户名字
     * 若是单独添加费用,{@link #customerList_add_customerTID}为客户ID
     * 若是今日拜访下添加费用,{@link #todayVisitList_add_customerTID}为客户ID
     */
    private String getCustomerName() {
        CustomerEntity entity;
        // A non-blank visit-page customer ID wins. On the edit path both IDs are null, and a null
        // entity from the DAO gives a null name.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(todayVisitList_add_customerTID)) {
            entity = new CustomerEntity.CustomerDao(this).getCustomerDetail(customerList_add_customerTID);
        } else {
            entity = new CustomerEntity.CustomerDao(this).getCustomerDetail(todayVisitList_add_customerTID);
        }
        if (entity == null) {
            return null;
        } else {
            return entity.getCustomerName();
        }
    }
    /**
     * 获取客户编号
     * 若是单独添加费用,{@link #customerList_add_customerTID}为客户ID
     * 若是今日拜访下添加费用,{@link #todayVisitList_add_customerTID}为客户ID
     */
    private String getCustomerNumber() {
        CustomerEntity entity;
        // Same ID choice as getCustomerName, and a null entity gives a null number.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(todayVisitList_add_customerTID)) {
            entity = new CustomerEntity.CustomerDao(this).getCustomerDetail(customerList_add_customerTID);
        } else {
            entity = new CustomerEntity.CustomerDao(this).getCustomerDetail(todayVisitList_add_customerTID);
        }
        if (entity == null) {
            return null;
        } else {
            return entity.getCustomerNumber();
        }
    }
    /**
     * 获取客户地址
     * 若是单独添加费用,{@link #customerList_add_customerTID}为客户ID
     * 若是今日拜访下添加费用,{@link #todayVisitList_add_customerTID}为客户ID
     */
    private String getCustomerAddress() {
        CustomerEntity entity;
        // Same ID choice as getCustomerName, and a null entity gives a null address.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(todayVisitList_add_customerTID)) {
            entity = new CustomerEntity.CustomerDao(this).getCustomerDetail(customerList_add_customerTID);
        } else {
            entity = new CustomerEntity.CustomerDao(this).getCustomerDetail(todayVisitList_add_customerTID);
        }
        if (entity == null)
            return null;
        else
            return entity.getAddress();
    }


    /**
     * 获取定位数据
     */
    private void getLocation() {
        // GPS is turned off and error toasts follow the GPS detail setting. The request passes the
        // customer precision and this activity as listener, so results arrive in
        // onReceivedValidLocation.
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
        mBaiduLocation.beginGetLocation(getCustomerPrecision(), this);
        mBaiduLocation.setIsNeedAddress(true);
    }

    /**
     * 定位成功
     */
    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        // Coordinates are kept as strings, ready for the setLAT and setLNG calls in save.
        lonitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        adress = location.getAddress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-empty values are written, and onCreate reads missing keys as null. The casts
        // require each item's value and photo lists to be ArrayLists at runtime.
        if (mItemList != null && !mItemList.isEmpty()) {
            for (KpiItemEntity kpiItemEntity : mItemList) {
                if (kpiItemEntity.getHadInputOrChoiceValues().size() > 0)
                    outState.putStringArrayList(kpiItemEntity.getItemID(), (ArrayList<String>) kpiItemEntity.getHadInputOrChoiceValues());
                if (kpiItemEntity.getHadTakedPhotos().size() > 0)
                    outState.putParcelableArrayList(kpiItemEntity.getItemID() + "PHOTO", (ArrayList<? extends Parcelable>) kpiItemEntity.getHadTakedPhotos());
            }
        }
        // Dates, labels, keys and the product count are saved as trimmed strings under the same
        // keys onCreate reads back.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(txvStartTime.getText()))
            outState.putString("startTime", txvStartTime.getText().toString().trim());
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(txvEndTime.getText()))
            outState.putString("endTime", txvEndTime.getText().toString().trim());
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(spPayType.getText().toString().trim()))
            outState.putString("spPayType", spPayType.getText().toString().trim());
        if (!TextUtils.isEmpty(mSelectPayTypekey))
            outState.putString("mSelectPayTypekey", mSelectPayTypekey);
        if (!TextUtils.isEmpty(mSelectedCostTypeKey))
            outState.putString("mSelectedCostTypeKey", mSelectedCostTypeKey);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(spicosttype.getText().toString().trim()))
            outState.putString("spicosttype", spicosttype.getText().toString().trim());
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(txvProduct.getText().toString().trim()))
            outState.putString("txvProduct", txvProduct.getText().toString().trim());
        if (!TextUtils.isEmpty(mSelectProductId))
            outState.putString("mSelectProductId", mSelectProductId);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(edtProductCount.getText().toString().trim()))
            outState.putString("edtProductCount", edtProductCount.getText().toString().trim());
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化指标项相关视图
     */
    private void initKpiItemView() {
        // Items are loaded for mSelectedCostTypeKey. The adapter is created once and later only
        // given the new items, so the ListView keeps the same adapter; refresh runs on both paths.
        mItemList = (new PayKpiEntity.DAO(PaySubmitActivity.this)).getEntityList(mSelectedCostTypeKey);
        //====初始化指标项相关视图====
        ListView lv_kpiInput = (ListView) findViewById(R.id.lv_costmanagement);
        if (adapter == null) {
            adapter = new KpiListViewAdapter(PaySubmitActivity.this, mItemList, mHandler);
            lv_kpiInput.setAdapter(adapter);
        } else
            adapter.setOriginalItems(mItemList);
        adapter.refresh();
    }

    /**
     * 费用保存
     */
    private void save() {
        try {
            // Stops a second write when the confirm button fires twice.
            if (isHadSaved) {
                LogEx.e(getClass().getSimpleName(), "【真的出现了保存两次的情况！！！】");
                ToastEx.makeTextAndShowLong("点击速度过快");
                return;
            }
            isHadSaved = true;
            // Load-or-create. A stored record is updated in place; if none exists for TID, a new
            // one is built below.
            TS28_PayDetail_Entity payEntity = new TS28_PayDetail_Entity.Dao(this).getCostManagementInfoByTIDSave(TID);

            // A new record gets a fresh UUID, not-deleted and not-completed flags, the cost type,
            // any location fix, and the customer-list ID when set, otherwise the visit customer
            // ID.
            if (payEntity == null) {
                payEntity = new TS28_PayDetail_Entity();
                payEntity.setIsDelete("0");
                payEntity.setIsCompleted("0");
                payEntity.setTID(RandomUtils.getRrandomUUID());
                payEntity.setPayID("");
                payEntity.setPayType(mSelectedCostTypeKey);
                payEntity.setLAT(latitude);
                payEntity.setLNG(lonitude);
                payEntity.setGPSAddress(adress);
                if (customerList_add_customerTID == null)
                    payEntity.setCustomerID(todayVisitList_add_customerTID);
                else
                    payEntity.setCustomerID(customerList_add_customerTID);
            }
            // Account, person and last-operation time are refreshed on every save, whether the
            // record is new or existing.
            payEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
            payEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            payEntity.setLastOpDateTime(VSfaInnerClock.getCurrentDateTime4DB());

            // The record moves from node "1" to the configured next node. An empty string is
            // stored when no next node exists, and the check row below logs both values.
            final String nodeID = "1";
            String status = getNextStatus(nodeID);

            payEntity.setLastPayStatus(status);

            payEntity.setPayName(txvCostName.getText().toString().trim());
            // The amount and both dates are formatted for storage. A date parse failure throws
            // here, and the catch below handles it before anything is written.
            payEntity.setPayNum(NumberFormatUtils.getPrice(tv_cost.getText()));
            payEntity.setStartTime(getDateString4DbTime(txvStartTime));
            payEntity.setEndTime(getDateString4DbTime(txvEndTime));
            payEntity.setCashTypeKey(mSelectPayTypekey);
            payEntity.setProductID(mSelectProductId);
            payEntity.setProductNum(edtProductCount.getText().toString());

            final List<TS29_PayDetailPhoto_Entity> photoEntityList = new ArrayList<>();
            String rootPath = VSfaConfig.getImageSDFile("").getAbsolutePath() + "/";
            for (KpiItemEntity item : mItemList) {
                // Each item's values are joined with commas into the record column named by its
                // PayDetailColumn value. For example, values a and b become "a,b".
                payEntity.setValue(item.getValue("PayDetailColumn"), android.text.TextUtils.join(",", item.getHadInputOrChoiceValues()));
                List<PhotoPanelEntity> kpiItemPhotoList = item.getHadTakedPhotos();
                // Items without photos add no photo rows.
                if (kpiItemPhotoList == null || kpiItemPhotoList.isEmpty()) continue;
                for (PhotoPanelEntity kpiItemPhotoEntity : kpiItemPhotoList) {
                    TS29_PayDetailPhoto_Entity photoEntity = new TS29_PayDetailPhoto_Entity();
                    photoEntity.setIsDelete("0");
                    photoEntity.setTID(RandomUtils.getRrandomUUID());
                    photoEntity.setPayDetailID(payEntity.getTID());
                    photoEntity.setItemID(item.getItemID());
                    photoEntity.setFieldName(item.getValue("PayDetailColumn"));
                    // Paths are stored relative to the image root: the root prefix, including its
                    // trailing slash, is removed, so a file directly under the root is stored by
                    // its bare name.
                    photoEntity.setPayDetailPhotoUrl(kpiItemPhotoEntity.getOriginalPath().replace(rootPath, ""));
                    photoEntityList.add(photoEntity);
                }
            }
            // The record is saved and queued before its photo rows, which point to it through
            // PayDetailID. Every upload entry is grouped under the record TID.
            new TS28_PayDetail_Entity.Dao(this).save(payEntity);
            SyncTaskManager.createUploadData(payEntity.getTID(), "TS28_PayDetail", payEntity.getTID());

            // Photo rows, their data upload and their image upload are created only when at least
            // one photo exists.
            if (photoEntityList.size() > 0) {
                new TS29_PayDetailPhoto_Entity.Dao(this).save(photoEntityList);
                SyncTaskManager.createUploadData(payEntity.getTID(), "TS29_PayDetailPhoto", "TID",
                        photoEntityList);
                SyncTaskManager.createUploadImage(payEntity.getTID(), "PayDetailPhotoUrl", photoEntityList);
            }

            // Each save also adds one history row with the report action, linking the record to
            // its old and new status.
            MS74_PayCheckDetail_Entity payCheckDetailEntity = new MS74_PayCheckDetail_Entity();
            payCheckDetailEntity.setIsDelete("0");

            payCheckDetailEntity.setTID(RandomUtils.getRrandomUUID());
            payCheckDetailEntity.setCheckDateTime(VSfaInnerClock.getCurrentDateTime4DB());
            payCheckDetailEntity.setPayDetailID(payEntity.getTID());
            payCheckDetailEntity.setCheckAction("上报");
            payCheckDetailEntity.setCurrentPayStatus(nodeID);
            payCheckDetailEntity.setAchievePayStatus(status);
            new MS74_PayCheckDetail_Entity.Dao(this).save(payCheckDetailEntity);
            SyncTaskManager.createUploadData(payEntity.getTID(), "MS74_PayCheckDetail", payCheckDetailEntity.getTID());
            // The data upload service starts for every save. The image service starts only when
            // photos were added.
            SyncService.startUploadDataService(PaySubmitActivity.this, "PayCost", payEntity.getTID());

            if (photoEntityList.size() > 0)
                SyncService.startUploadImageService(PaySubmitActivity.this, "PayCostPhoto", payEntity.getTID());
            ToastEx.makeTextAndShowLong("保存成功");
            // RESULT_OK lets the calling screen know a record was written.
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            MessageUtils.showOkMessageBox(this, "出现未知异常，请联系客服", ex.getMessage());
            LogEx.e("PaySubmitActivity", ex);
        }
    }
}
