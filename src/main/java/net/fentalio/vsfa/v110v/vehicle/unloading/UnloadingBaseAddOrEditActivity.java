package net.fentalio.vsfa.v110v.vehicle.unloading;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.CommonSkuListAdapter1;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetVehicleStock;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;

/**
 * 还货/卸车录入的基类(非多单位模式): 目标仓库和原单明细由上一界面传入, 可从车辆库存搜索添加商品,
 * 逐行录入数量; 子类给出每行的数量输入项和提交的接口。提交结果由 onAsyncGetInterfaceCompleted 处理。
 */
public abstract class UnloadingBaseAddOrEditActivity extends VSfaBaseActivity implements
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<UnloadingBaseAddOrEditActivity.AsyncResponseChild>,
        CommonSkuListAdapter1.OnItemDeleteListener {
    public static final String EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON = "接受外界传递的还货单明细 列表的key";
    public static final String EXTRA_KEY_STR_TARGET_WAREHOUSE_ENTITY_JSON = "目标仓库相关信息";

    protected VehicleGiveBackEntity mTargetWarehouseEntity;
    /** 已选的商品行(界面模型, tag 为 VehicleProductDetailEntity) */
    protected final List<CommonSkuListAdapter1.InnerModel> mSelectedSkuViewModelList = new ArrayList<>();
    /** key: 产品ID + 库存状态 */
    protected final Map<String, VehicleProductDetailEntity> mSelectedPidStatusAndEntityMap = new HashMap<>();
    /** 车辆库存(可添加的商品) */
    protected final List<VehicleProductDetailEntity> mVehicleStockList = new ArrayList<>();
    protected CommonSkuListAdapter1 mAdapter;
    protected BaseAdapterEx3<VehicleProductDetailEntity> mSearchResultAdapter;

    public static class AsyncResponseChild extends AsyncBaseEntity<ResponseData> {
    }

    @SuppressWarnings("unused")
    public static class ResponseData {
    }

    protected abstract boolean isEnableAutoFillCountAsStockCount();

    /**
     * @return true when lines that came with the bill can only have their counts reset
     */
    protected abstract boolean isOldDetailItemNoDeleteAndOnlyHadResetCount();

    protected abstract List<CommonSkuListAdapter1.InnerSubModel> convertBusinessModel2SubViewModels(VehicleProductDetailEntity businessModel, CommonSkuListAdapter1.InnerModel parentInnerModel);

    public abstract void onSave();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        InterfaceGetVehicleStock.getInstance().requestOnlineOnlyGetJson(this, getVehicleID(), new InterfaceGetVehicleStock.OnGetValidDataListener() {
            @Override
            public void onGetValidData(String Volume, JSONArray vehicleProductStockList) throws JSONException {
                mVehicleStockList.clear();
                for (int i = 0; i < vehicleProductStockList.length(); i++) {
                    VehicleProductDetailEntity entity = newEntity(vehicleProductStockList.getJSONObject(i));
                    entity.setProductStockCount(entity.getValue("Count"));
                    entity.setCount(null);
                    mVehicleStockList.add(entity);
                    VehicleProductDetailEntity selected = mSelectedPidStatusAndEntityMap.get(entity.getProductID() + entity.getStockSatus());
                    if (selected != null) {
                        selected.setProductStockCount(entity.getProductStockCount());
                        if (isEnableAutoFillCountAsStockCount() && TextUtils.isEmpty(selected.getFactLoadCount())) {
                            selected.setFactLoadCount(entity.getProductStockCount());
                        }
                    }
                }
                mSearchResultAdapter.setOriginalItems(mVehicleStockList);
                rebuildViewModels();
            }
        });
    }

    private static VehicleProductDetailEntity newEntity(JSONObject jsonObject) throws JSONException {
        ContentValues values = new ContentValues();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = TextUtils.valueOfNoNull(it.next());
            if (!TextUtils.isEmpty(key) && !jsonObject.isNull(key)) {
                values.put(key, TextUtils.valueOfNoNull(jsonObject.get(key)));
            }
        }
        VehicleProductDetailEntity entity = new VehicleProductDetailEntity();
        entity.setValues(values);
        return entity;
    }

    protected void initData() {
        mTargetWarehouseEntity = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_KEY_STR_TARGET_WAREHOUSE_ENTITY_JSON), VehicleGiveBackEntity.class);
        List<VehicleProductDetailEntity> details = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON),
                new TypeToken<ArrayList<VehicleProductDetailEntity>>() {
                }.getType());
        if (details != null) {
            for (VehicleProductDetailEntity detail : details) {
                detail.setResource(true);
                if (TextUtils.isEmpty(detail.getFactLoadCount())) {
                    detail.setFactLoadCount(isEnableAutoFillCountAsStockCount() ? detail.getCount() : "0");
                }
                mSelectedPidStatusAndEntityMap.put(detail.getProductID() + detail.getStockSatus(), detail);
            }
        }
    }

    protected String getVehicleID() {
        return mTargetWarehouseEntity == null ? "" : TextUtils.valueOfNoNull(mTargetWarehouseEntity.getVehicleID());
    }

    protected void initView() {
        setContentView(R.layout.vehicle_unloading);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_uninstall_of_loading);
        getTextView(R.id.btnRight).setText(R.string.label_commit);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        getTextView(R.id.edtPickWareHouse).setText(mTargetWarehouseEntity == null ? "" : TextUtils.valueOfNoNull(mTargetWarehouseEntity.getWarehouseName()));
        getView(R.id.llPickWareHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickWareHouseClick();
            }
        });

        mAdapter = new CommonSkuListAdapter1(this, mSelectedSkuViewModelList);
        mAdapter.setOnItemDeleteListener(this);
        ((ListView) getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((ListView) getView(android.R.id.list)).setAdapter(mAdapter);

        mSearchResultAdapter = new BaseAdapterEx3<VehicleProductDetailEntity>(this, R.layout.order_vehicle_sell_search_item, new ArrayList<VehicleProductDetailEntity>()) {
            @Override
            public void convertView(ViewHolder holder, VehicleProductDetailEntity item) {
                holder.getTextView(R.id.tvProductName).setText(item.getProductName());
                holder.getTextView(R.id.tvUseType).setText(TextUtils.valueOfNoNull(item.getProductStockCount()) + item.getProductUnit());
            }

            @Override
            protected List<VehicleProductDetailEntity> performFiltering(List<VehicleProductDetailEntity> origData, CharSequence constraint, Object... args) {
                List<VehicleProductDetailEntity> result = new LinkedList<>();
                String keyword = TextUtils.valueOfNoNull(constraint).trim();
                for (VehicleProductDetailEntity entity : origData) {
                    if (keyword.length() == 0 || entity.getProductName().contains(keyword) || entity.getBarcode().contains(keyword)
                            || HanziToPinyinUtils.matchKeyWord2PinYin(entity.getProductName(), keyword, 7)) {
                        result.add(entity);
                    }
                }
                return result;
            }
        };
        ListView lvSearchResult = (ListView) getView(R.id.lvSearchResult);
        lvSearchResult.setAdapter(mSearchResultAdapter);
        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addProduct(mSearchResultAdapter.getItem(position));
                getEditText(R.id.edSearch).setText(null);
                getView(R.id.rlSearchResult).setVisibility(View.GONE);
            }
        });
        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                getView(R.id.rlSearchResult).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(s) ? View.GONE : View.VISIBLE);
                mSearchResultAdapter.filter(s);
            }
        });
    }

    protected void onPickWareHouseClick() {
        Intent intent = new Intent(mContext, SelectWareHouseActivity2.class);
        intent.putExtras(getIntent());
        intent.putExtra("跳转到下一个类的key", getClass().getName());
        startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                setResult(resultCode);
                finish();
            }
        });
    }

    /**
     * Adds a vehicle-stock product to the lines; a product already listed is not added twice.
     */
    protected void addProduct(VehicleProductDetailEntity stockEntity) {
        String key = stockEntity.getProductID() + stockEntity.getStockSatus();
        if (mSelectedPidStatusAndEntityMap.containsKey(key)) {
            return;
        }
        VehicleProductDetailEntity entity = new VehicleProductDetailEntity();
        entity.setValues(new ContentValues(stockEntity.getValues()));
        entity.setResource(false);
        entity.setFactLoadCount(isEnableAutoFillCountAsStockCount() ? entity.getProductStockCount() : "0");
        mSelectedPidStatusAndEntityMap.put(key, entity);
        rebuildViewModels();
    }

    protected void rebuildViewModels() {
        mSelectedSkuViewModelList.clear();
        for (VehicleProductDetailEntity entity : mSelectedPidStatusAndEntityMap.values()) {
            CommonSkuListAdapter1.InnerModel model = new CommonSkuListAdapter1.InnerModel();
            model.setId(entity.getProductID() + entity.getStockSatus());
            model.setName(entity.getProductName());
            model.setStatusKey(entity.getStockSatus());
            model.setTag(entity);
            model.addChildren(convertBusinessModel2SubViewModels(entity, model));
            mSelectedSkuViewModelList.add(model);
        }
        mAdapter.refresh();
    }

    @Override
    public void onItemDelete(CommonSkuListAdapter1.InnerModel innerModel) {
        VehicleProductDetailEntity entity = innerModel.getTag();
        if (entity.isResource() && isOldDetailItemNoDeleteAndOnlyHadResetCount()) {
            entity.setFactLoadCount("0");
            ToastEx.showLong("原始单据中产品只能清空不能删除");
        } else {
            mSelectedPidStatusAndEntityMap.remove(entity.getProductID() + entity.getStockSatus());
        }
        rebuildViewModels();
    }

    @Override
    public void onAsyncGetInterfaceCompleted(AsyncResponseChild result) throws Exception {
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
        } else if (result.isResultHadError()) {
            MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), result.Message);
        } else {
            ToastEx.makeTextAndShowShort(R.string.label_SubmitSucMsg);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(this, R.string.info_exit_infomation, R.string.answer_no, null, R.string.answer_yes,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }
}
