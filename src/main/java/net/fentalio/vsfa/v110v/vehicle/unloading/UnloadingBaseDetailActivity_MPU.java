/*
 * Shows the detail of a single vehicle unloading (goods return) bill: it binds the vehicle,
 * warehouse and delivery-person pickers and the product tree list, and it prints the bill. Each
 * product row from the bill's JSON goes through parseDetail, which appends it to
 * mListLoadVehicleBill, indexes it in mPidStatusUseTypeKeyAndEntityMap and adds its counts to
 * mTotalInfo. That shared state later feeds the bottom statistics bar and printing. Printing reads
 * mExtraBundleEntity, so that field must be set before the print button is used.
 */
package net.fentalio.vsfa.v110v.vehicle.unloading;

import net.fentalio.vsfa.v007v.print.VSfaPrintRecord;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.LoadDeliveryEntity;
import net.fentalio.vsfa.v002v.entity.LoadVehicleEntity;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v002v.entity.WareHouseEntity;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper4Detail;
import net.fentalio.vsfa.v007v.print.GiveReturnDetailPrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.adapter.LoadDeliveryPersonAdapter;
import net.fentalio.vsfa.v110v.vehicle.adapter.LoadVehicleAdapter;
import net.fentalio.vsfa.v110v.vehicle.adapter.SelectWareHouseAdapter;

import org.json.JSONObject;

public class UnloadingBaseDetailActivity_MPU extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String EXTRA_INTENT_ON_VHEICLE_UNINSTALL_JSON = "接受外界传递的卸货json对象";
    public static final String EXTRA_INTENT_IS_ONLY_SHOW = "还货单是否只能查看";
    public static final String EXTRA_INTENT_IS_APPLY_RETURN_KEY = "是否申请还货操作key";
    public static final String EXTRA_INTENT_OF_BILL_STATU_KEY = "还货单状态key";
    protected VehicleGiveBackEntity mExtraBundleEntity;
    protected UnloadingDetailAdapter_MPU mInnerAdapter;
    /**
     * Holds per product and unit totals. parseDetail fills it, and the statistics popup and the
     * print menu read it.
     */
    protected final ProductTotalInfoHelper4Detail mTotalInfo = new ProductTotalInfoHelper4Detail();//详情页面右下角统计
    public LoadVehicleEntity mSelectVehicle;//选择的车辆
    public LoadDeliveryEntity mSelectDeliveryPerson;//选择的配送员

    public Button btnRight;//右上按钮
    public AutoCompleteTextView edtVehicleNumber;//车辆编号
    public TextView txvTitle;
    public AutoCompleteTextView edtDelivery;//送货人
    public NLevelRecyclerTreeView mListView;//卸货明细

    protected Button btnApplyCancel;//申请作废
    protected LinearLayout layoutShowApplyFor;
    public AutoCompleteTextView edtPickWareHouse;//仓库
    protected WareHouseEntity mSelectWareHouse;//选择的仓库
    public SelectWareHouseAdapter mWareHouseAdapter;//仓库的适配器
    public List<WareHouseEntity> mWareHouseEntities;//仓库列表

    public LoadVehicleAdapter mVehicleAdapter;
    public List<LoadVehicleEntity> mLoadVehicles = new ArrayList<>();

    public LoadDeliveryPersonAdapter mDeliveryPersonAdapter;
    public List<LoadDeliveryEntity> mDeliveryPersons = new ArrayList<>();
    /**
     * Product rows in the order parseDetail received them. When printing without a summary, this
     * list is the source of the printed product lines.
     */
    protected List<VehicleProductDetailEntity_MPU> mListLoadVehicleBill = new ArrayList<>();
    protected boolean is_with_out_bill_operate = false;
    /**
     * Keyed by product ID concatenated with stock status, e.g. "P1" + "01" gives "P101". A later
     * row with the same pair replaces the earlier one here, while the list above keeps both.
     */
    protected Map<String, VehicleProductDetailEntity_MPU> mPidStatusUseTypeKeyAndEntityMap = new HashMap<>();

    @SuppressWarnings("SpellCheckingInspection")
    protected void initView_TongJiBar() {
        getView(R.id.bottomLine).setVisibility(View.VISIBLE);
        getView(R.id.linearLayoutTongJi).setVisibility(View.VISIBLE);
        final OnNoRepeatClickListener.OnClickListener onClickListener = new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                initView_TongJiBar_toggleTotalCountDetail();
            }
        };
        getView(R.id.txvCountLabel).setOnClickListener(onClickListener);
        getView(R.id.txvTotalCount).setOnClickListener(onClickListener);

    }

    @SuppressWarnings("SpellCheckingInspection")
    protected void initView_TongJiBar_toggleTotalCountDetail() {
        if (!"显示中".equals(getTextView(R.id.txvTotalCount).getTag())) {
            getTextView(R.id.txvTotalCount).setTag("显示中");
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_down, 0);
            mTotalInfo.showTotalCountDetailView(mActivity, getView(R.id.bottomLine), getView(R.id.topLine), new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    initView_TongJiBar_toggleTotalCountDetail();
                }
            });
        } else {
            getTextView(R.id.txvTotalCount).setTag(null);
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_up, 0);
            mTotalInfo.hideTotalCountDetailView();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_loading_detail);

        findViewById(R.id.btnLeft).setOnClickListener(this);
        txvTitle = (TextView) findViewById(R.id.txvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        edtVehicleNumber = (AutoCompleteTextView) findViewById(R.id.edtVehicleNumber);//车辆编号
        // The pickers are made non-focusable, so a tap goes to onClick instead of opening the
        // keyboard. onItemClick makes the field focusable again once an item has been picked.
        edtVehicleNumber.setFocusable(false);
        edtVehicleNumber.setFocusableInTouchMode(false);
        edtVehicleNumber.setOnClickListener(this);
        // A threshold of 1 lets the drop-down filter after a single typed character.
        edtVehicleNumber.setThreshold(1);
        mVehicleAdapter = new LoadVehicleAdapter(this, mLoadVehicles);
        edtVehicleNumber.setAdapter(mVehicleAdapter);
        edtVehicleNumber.setOnItemClickListener(this);

        ((TextView) findViewById(R.id.txvWarehouseName)).setText(R.string.label_HuanProdutStock);
        edtPickWareHouse = (AutoCompleteTextView) findViewById(R.id.edtPickWareHouse);
        edtPickWareHouse.setThreshold(1);
        edtPickWareHouse.setFocusable(false);
        edtPickWareHouse.setFocusableInTouchMode(false);
        edtPickWareHouse.setOnClickListener(this);
        // The warehouse list is read from the local database while onCreate runs, before the
        // adapter is built on it.
        mWareHouseEntities = new WareHouseEntity.WarehouseEntityDao(this).getWareHouseNameWithoutVehicleList();
        mWareHouseAdapter = new SelectWareHouseAdapter(this, mWareHouseEntities);
        edtPickWareHouse.setAdapter(mWareHouseAdapter);
        edtPickWareHouse.setOnItemClickListener(this);

        edtDelivery = (AutoCompleteTextView) findViewById(R.id.edtSendPerson);//配送（送货）人
        edtDelivery.setThreshold(1);
        edtDelivery.setFocusable(false);
        edtDelivery.setFocusableInTouchMode(false);
        edtDelivery.setOnClickListener(this);
        mDeliveryPersonAdapter = new LoadDeliveryPersonAdapter(this, mDeliveryPersons);
        edtDelivery.setAdapter(mDeliveryPersonAdapter);
        edtDelivery.setOnItemClickListener(this);
        mListView = (NLevelRecyclerTreeView) findViewById(R.id.listView);//产品List
        initView_TongJiBar();
        findViewById(R.id.btnPrint).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                // The print menu hands back a total-info helper, which may be null. startPrint
                // then prints either that summary or the full product lines.
                mTotalInfo.showPrintMenu(mContext, detail -> startPrint(detail));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picks the picker by comparing the adapter's class name. Any adapter that is neither the
        // delivery-person nor the vehicle adapter is treated as the warehouse adapter, and its
        // item is cast to WareHouseEntity.
        if (parent.getAdapter().getClass().getName().equals(LoadDeliveryPersonAdapter.class.getName())) {
            mSelectDeliveryPerson = (LoadDeliveryEntity) parent.getAdapter().getItem(position);
            edtDelivery.setText(mSelectDeliveryPerson.getPersonName());
            edtDelivery.setSelection(edtDelivery.length());
            edtDelivery.dismissDropDown();
            edtDelivery.setFocusable(true);
        } else if (parent.getAdapter().getClass().getName().equals(LoadVehicleAdapter.class.getName())) {
            mSelectVehicle = (LoadVehicleEntity) parent.getAdapter().getItem(position);
            edtVehicleNumber.setText(mSelectVehicle.getVehicleNumber());
            edtVehicleNumber.setSelection(edtVehicleNumber.length());
            edtVehicleNumber.dismissDropDown();
            edtVehicleNumber.setFocusable(true);
        } else {
            mSelectWareHouse = (WareHouseEntity) parent.getAdapter().getItem(position);
            edtPickWareHouse.setText(mSelectWareHouse.getWarehouseName());
            edtPickWareHouse.setSelection(edtPickWareHouse.length());
            edtPickWareHouse.dismissDropDown();
            edtPickWareHouse.setFocusable(true);
        }
    }

    /**
     * Copies every JSON key with a non-empty name and a non-null value into ContentValues as a
     * string, then loads the entity from it. Keys whose value is JSON null are dropped rather than
     * stored.
     */
    protected void parseDetail(JSONObject jsonObject) throws Exception {
        VehicleProductDetailEntity_MPU bilItemInfoEntity = new VehicleProductDetailEntity_MPU();

        final ContentValues contentValues = new ContentValues();
        final Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            final String key = TextUtils.valueOfNoNull(it.next());
            if (!TextUtils.isEmpty(key) && !jsonObject.isNull(key)) {
                contentValues.put(key, TextUtils.valueOfNoNull(jsonObject.get(key)));
            }
        }
        bilItemInfoEntity.setValues(contentValues);
        // The loaded count starts at "0" for every parsed row, whatever the JSON held.
        bilItemInfoEntity.setFactLoadCount("0");
        mListLoadVehicleBill.add(bilItemInfoEntity);

        mPidStatusUseTypeKeyAndEntityMap.put(bilItemInfoEntity.getProductID() + bilItemInfoEntity.getStockSatus(), bilItemInfoEntity);

        // Count and actual count are converted to int before they are added to the total for this
        // product ID and unit.
        mTotalInfo.addCountByProductIdAndUnitName(bilItemInfoEntity.getProductID(), bilItemInfoEntity.getProductUnit(), Utils.obj2int(bilItemInfoEntity.getCount()), Utils.obj2int(bilItemInfoEntity.getActualCount()));
    }

    /**
     * Sets button visibility from the bill status passed in the intent; a missing extra is treated
     * as an empty string and leaves everything visible. Status "02" hides the right button and the
     * apply-cancel button, and "03" hides the right button and the whole apply layout.
     * btnApplyCancel and layoutShowApplyFor must already be bound before this runs, because they
     * are dereferenced here.
     */
    protected void showBtnByStatu() {
        switch (TextUtils.valueOfNoNull(getIntent().getStringExtra(EXTRA_INTENT_OF_BILL_STATU_KEY))) {
            case "02":
                btnRight.setVisibility(View.GONE);
                btnApplyCancel.setVisibility(View.GONE);
                break;
            case "03":
                btnRight.setVisibility(View.GONE);
                layoutShowApplyFor.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the print template header from the bill entity and the last logged-in user. With no
     * helper it lists every product line; otherwise it prints only the helper's summary. Each
     * print is recorded before it is sent to the printer.
     */
    public final void startPrint(ProductTotalInfoHelper4Detail productTotalHelper4Detail) {
        final GiveReturnDetailPrintTemplate template = new GiveReturnDetailPrintTemplate(this);
        template.setInvoiceNumber(mExtraBundleEntity.getUnloadVehiclePlanNumber());
        template.setWarehouseName(mExtraBundleEntity.getWarehouseName());//交货仓库
        template.setMakerPersonName(mExtraBundleEntity.getPersonName());//制单人
        template.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());//操作者
        template.setOptDateTime(VSfaInnerClock.getCurrentDate());//操作日期

        if (productTotalHelper4Detail == null) {
            startPrintWithDetail(template);
        } else {
            template.setTotalInfo(productTotalHelper4Detail.getPrintInfo());
        }
        VSfaPrintRecord.addGiveReturnDetailPrintRecord(template);
        PrintHelper.Print(this, template);
    }

    private void startPrintWithDetail(GiveReturnDetailPrintTemplate template) {
        //获取打印数据
        final Map<String, String> stockSatusMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_stock_statu_keys));
        List<GiveReturnDetailPrintTemplate.Product> productList = new ArrayList<>(mListLoadVehicleBill.size());
        GiveReturnDetailPrintTemplate.Product product;
        for (VehicleProductDetailEntity_MPU data : mListLoadVehicleBill) {
            product = new GiveReturnDetailPrintTemplate.Product();

            product.Name = data.getProductName();
            // Product type key "02" prints with the gift label. Every other key, including null,
            // prints as saleable.
            if("02".equals(data.getProductTypeKey())) {
                product.Type = getString(R.string.label_GiftProduct);
            }else{
                product.Type = getString(R.string.label_CanSale);
            }
            if (CM01_LesseeCM.is装车申请是否需要显示UseType()){
                // With the tenant option on, the type label is put in front of the name, e.g.
                // "[label]Water".
                product.Name = String.format("[%s]%s",product.Type,product.Name);
            }
            // A status missing from the database map leaves Good as null.
            product.Good = stockSatusMap.get(data.getStockSatus());
            product.Count = NumberUtils.getInt(data.getCount());
            product.Unit = data.getProductUnit();

            // Lines with a count of zero are left out, so a bill with only zero counts prints an
            // empty product list.
            if (Utils.obj2int(product.Count, 0) == 0) {
                continue;
            }
            productList.add(product);
        }
        template.setProductList(productList);
    }
}
