/*
 * Shows one customer's store details: it reads a customer ID and optional comma-separated image
 * URLs from the launching Intent, binds the layout, then asks the server for the detail record.
 * The reply fills name, code, contact, coordinates, channel and address from the first customer
 * entry, and four money amounts each followed by a currency unit. Scene image URLs live in one
 * list shared by the intent parsing, the grid adapter and the reply handler, and the picture row
 * stays hidden until a reply leaves that list non-empty. A null reply opens a reusable dialog that
 * retries the same request or leaves the screen, while a reply flagged as an error shows its
 * server message.
 */
package net.fentalio.vsfa.v102v.customer.storelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.GridViewEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 *      功能描述：门店详情
 */
public class StoreInfoViewActivity extends VSfaBaseActivity implements View.OnClickListener{

    private ImageButtonEx btnLeft;
    private TextViewEx txvTitle;

    /**
     * Passed to AsyncGetInterface as the action name, and the request body carries only the
     * CustomerID property.
     */
    private static final String LBS_CUSTOMER_DETAIL_ACTION = "BaseData.Customer.GetCustomerDetail";//查询客户信息
    /**
     * Extra keys callers must use when starting this screen; the images extra is a single string
     * with URLs separated by commas.
     */
    public static final String Intent_Extra_Key_Name_Customer_ID= "CUSTOMER_ID";
    public static final String Intent_Extra_Key_Customer_IMAGES = "Customer_IMAGES";
    /**
     * Starts as an empty list so the adapter and the reply handler always have a list, even when
     * the intent carries no images. initCustomerId may swap in a new list, but after initView it
     * is only changed in place.
     */
    private List<String> mImageUrls = new ArrayList<>(); //客户场景图片地址
    private String mCustomerID;   //客户id
    private LinearLayout llCustomerPic; //客户场景
    private LinearLayout llCustomerName;//客户名称
    private LinearLayout llCustomerCode;//客户编码
    private LinearLayout llContactsPerson;//联系人
    private LinearLayout llCustomerPhone;//联系人电话
    private LinearLayout llCityArea;//所在城市、地区
    private LinearLayout llSalesSum;//客户销售金额
    private LinearLayout llSaleChannel;//销售渠道
    private LinearLayout llReturnSum;//客户返利金额
    private LinearLayout llBalance;//返利余额

    private GridViewEx gvCustomerScene;  //门店场景图片
    private TextView txvCustomerName;    //客户名称
    private TextView txvCustomerCode;    //客户编码
    private TextView txvContactsPerson;  //联系人
    private TextView txvCustomerPhone;    //联系人电话
    private TextView txvCityArea;    //所在城市、地区
    private TextView txvDitchType;    //所在渠道
    private TextView txvCustomerAddress;//具体地址
    private TextView txvSalesSum;   //客户销售金额
    private TextView txvDisplaySum;   //客户陈列金额
    private TextView txvReturnSum;   //客户返利金额
    private TextView txvBalance;   //返利余额

    /**
     * Built in initView over mImageUrls; refresh() is called after the reply refills that list.
     */
    private ShowDetailMapImgsAdapter gridViewAdapter;
    /**
     * Created on the first network failure and kept, so later failures show the same dialog again.
     */
    private AlertDialog netErrorDialog;
    /**
     * With a null intent, both the ID and the list stay as they were. A missing or blank image
     * string leaves the list empty. A value with a comma is wrapped in a new ArrayList because
     * Arrays.asList alone gives a fixed-size list that clear() and addAll() could not change. For
     * example, "a,,b" gives three entries with an empty middle one, while "a,b," gives two, since
     * split drops trailing empties.
     */
    private void initCustomerId() {
        Intent intent = getIntent();
        if(intent!=null){
            mCustomerID = intent.getStringExtra(Intent_Extra_Key_Name_Customer_ID);
            String imageUrl = intent.getStringExtra(Intent_Extra_Key_Customer_IMAGES);
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(imageUrl)){
                if(imageUrl.contains(",")){
                    mImageUrls = new ArrayList<>(Arrays.asList(imageUrl.split(",")));
                }else{
                    mImageUrls.add(imageUrl);
                }
            }
        }
    }

    /**
     * Must run after setContentView, because every view here is looked up in the inflated layout.
     */
    private void initView(){
        this.txvTitle = this.findViewById(R.id.txvTitle);
        this.txvTitle.setText(R.string.label_text_CustomerDetail);

        this.btnLeft = this.findViewById(R.id.btnLeft);
        this.btnLeft.setOnClickListener(this);

        //每个条目组件
        llCustomerPic = findViewById(R.id.ll_customerPic);
        llCustomerName = findViewById(R.id.layoutCustomerName);
        llCustomerCode = findViewById(R.id.ll_customerCode);
        llContactsPerson = findViewById(R.id.ll_contactsPerson);
        llCustomerPhone = findViewById(R.id.ll_customerPhone);
        llCityArea = findViewById(R.id.ll_cityArea);
        llSalesSum = findViewById(R.id.ll_salesSum);
        llSaleChannel = findViewById(R.id.ll_saleChannel);
        llReturnSum = findViewById(R.id.ll_returnSum);
        llBalance = findViewById(R.id.ll_balance);

        gvCustomerScene = findViewById(R.id.gv_customerScene);
        txvCustomerName = findViewById(R.id.txvCustomerName);
        txvCustomerCode = findViewById(R.id.txv_customerCode);
        txvContactsPerson= findViewById(R.id.txv_contactsPerson);
        txvCustomerPhone = findViewById(R.id.txv_customerPhone);
        txvCityArea = findViewById(R.id.txv_cityArea);
        txvDitchType = findViewById(R.id.txv_ditchType);
        txvCustomerAddress = findViewById(R.id.txv_customerAddress);
        txvSalesSum = findViewById(R.id.txv_salesSum);
        txvDisplaySum = findViewById(R.id.txv_displaySum);
        txvReturnSum = findViewById(R.id.txv_returnSum);
        txvBalance = findViewById(R.id.txv_balance);

        // Stays hidden even when the intent supplied URLs; only a reply with customer info and a
        // non-empty list makes it visible.
        llCustomerPic.setVisibility(View.GONE);
        gridViewAdapter = new ShowDetailMapImgsAdapter(this,mImageUrls);
        gvCustomerScene.setAdapter(gridViewAdapter);
    }



    @Override
    public void onClick(View v) {
        // Only the title bar's back button uses this listener; any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.btnLeft:
                StoreInfoViewActivity.this.onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangdianchakan);
        // Runs before initView because it can replace mImageUrls, and initView hands that list
        // object to the adapter.
        initCustomerId();
        initView();

        //请求网络加载门店详情
        requestCustomerDetail(mCustomerID);
    }

    /**
     * A blank or missing ID shows a toast and sends nothing, so the fields stay empty. Otherwise
     * the body is {"CustomerID": id} and the reply is parsed into AsyncResponseDetail before the
     * listener below receives it.
     */
    private void requestCustomerDetail(String mCustomerID) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerID)){
            ToastEx.show(getString(R.string.label_info_CustumerIDNull));
            return;
        }
        JsonObject input = new JsonObject();
        input.addProperty("CustomerID",mCustomerID);
        new AsyncGetInterface<>(this, LBS_CUSTOMER_DETAIL_ACTION, input, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseDetail asyncResponseEntity) throws Exception {
                // A null entity is treated as a network failure and offers a retry.
                if (asyncResponseEntity == null) {
                    showNetErrorDialog();
                }else if (asyncResponseEntity.isResultHadError()) {
                    // Shows the server's Message; the customer fields and money rows are not
                    // filled on this path.
                    MessageUtils.showErrorMessageBox(StoreInfoViewActivity.this,
                            getString(R.string.label_warning_infomation),
                            asyncResponseEntity.Message, true);
                }  else {
                    // This return also skips the four money rows further down.
                    if(TextUtils.isEmpty(asyncResponseEntity.Data.toString())){  //没有查询到客户信息
                            ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
                            return;

                    }else{
                        // Only the first entry is shown. A null or empty list skips all customer
                        // fields and images, but the money rows below are still filled.
                        List<CustomersListEntity.CustomerInfoBean> customerInfo = asyncResponseEntity.Data.getCustomerInfo();

                        if(customerInfo != null && !customerInfo.isEmpty()){
                        CustomersListEntity.CustomerInfoBean bean = customerInfo.get(0);
                        txvCustomerName.setText(TextUtils.valueOfNoNull(bean.getCustomerName()));
                        txvCustomerCode.setText(TextUtils.valueOfNoNull(bean.getCustomerNumber()));
                        txvContactsPerson.setText(TextUtils.valueOfNoNull(bean.getContactor()));
                        txvCustomerPhone.setText(TextUtils.valueOfNoNull(bean.getContactorPhone()));
                        // The city/area row gets longitude first, then latitude, through the
                        // label_LatitudeAndLongitude format string.
                        txvCityArea.setText(String.format(getString(R.string.label_LatitudeAndLongitude),
                                TextUtils.valueOfNoNull(bean.getLNG()),TextUtils.valueOfNoNull(bean.getLAT())));
                        txvDitchType.setText(TextUtils.valueOfNoNull(bean.getChannel()));
                        txvCustomerAddress.setText(TextUtils.valueOfNoNull(bean.getAddress()));

                        String customerImages = bean.getCustomerImages();
                        // A value such as "a,b" gives two URLs. A value without a comma gives
                        // a single URL. A blank value leaves the list as it was.
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(customerImages)){
                            if(customerImages.contains(",")){
                                String[] imageUrlArray = customerImages.split(",");
                                // Cleared and refilled in place rather than reassigned, so
                                // mImageUrls stays the same list object that was given to the
                                // adapter.
                                mImageUrls.clear();
                                mImageUrls.addAll(Arrays.asList(imageUrlArray));
                            }else{ //只有一张图片
                                mImageUrls.clear();
                                mImageUrls.add(customerImages);
                            }
                        }

                            // Also true when the reply had no images but the intent did; in that
                            // case the intent's URLs are shown.
                            if(!mImageUrls.isEmpty()){
                                llCustomerPic.setVisibility(View.VISIBLE);
                                gridViewAdapter.refresh();
                            }
                     }
                    }

                        // These four rows read Data directly, not the customer entry, and each
                        // appends the money unit string to the result of NumberUtils.getPrice.
                        String salesSumText = NumberUtils.getPrice(asyncResponseEntity.Data.getSalesSum())
                                + getString(R.string.label_Money_unit);
                        txvSalesSum.setText(salesSumText);

                        String displaySumText = NumberUtils.getPrice(asyncResponseEntity.Data.getDisplaySum())
                                + getString(R.string.label_Money_unit);
                        txvDisplaySum.setText(displaySumText);

                        String returnSumText = NumberUtils.getPrice(asyncResponseEntity.Data.getReturnSum())
                                + getString(R.string.label_Money_unit);
                        txvReturnSum.setText(returnSumText);

                        String balanceText = NumberUtils.getPrice(asyncResponseEntity.Data.getBalance())
                                + getString(R.string.label_Money_unit);;
                        txvBalance.setText(balanceText);
                    }
            }
        }, AsyncResponseDetail.class).execute();
    }

    /**
     * setCancelable(false) means the back key and outside taps do not dismiss the dialog, so the
     * user must pick retry or cancel.
     */
    private void showNetErrorDialog() {
        if (netErrorDialog == null) {
            netErrorDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.label_warning_infomation)
                    .setCancelable(false)
                    .setMessage(R.string.label_Net_error_info_message)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retries with the current mCustomerID; another null reply shows this
                            // same dialog again.
                            requestCustomerDetail(mCustomerID);
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves the screen without any loaded data.
                            StoreInfoViewActivity.this.onBackPressed();
                        }
                    })
                    .create();
        }
        netErrorDialog.show();
    }

    /**
     * Fixes AsyncBaseEntity's type parameter to CustomersListEntity, so a plain class literal can
     * be passed to AsyncGetInterface and Data is typed for getCustomerInfo and the money getters.
     */
    public static class AsyncResponseDetail extends AsyncBaseEntity<CustomersListEntity> {

    }

}
