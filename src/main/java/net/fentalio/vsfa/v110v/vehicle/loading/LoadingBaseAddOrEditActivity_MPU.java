/*
 * Drives an abstract screen for building or editing a vehicle loading bill: it loads the current
 * selection from intent extras, lets the user add products by text search, barcode or camera scan,
 * a product picker or AI recognition, and submits the non-zero lines through an async interface
 * call. The nested SelectedInfoModel is the shared state: an ordered list of "SKU+status" keys,
 * the use types recorded for each key, and one detail entity per SKU, status, use type and unit,
 * all joined by string keys. UI paths change that model, then refresh the tree adapter, whose
 * data-set observer recomputes the totals bar. Subclasses supply the title, adapter, API name,
 * request params and two feature flags. onCreate must run initData before initView because the
 * view setup reads the model.
 */
package net.fentalio.vsfa.v110v.vehicle.loading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.SortTypeHelper;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetWarehouseStock;
import net.fentalio.vsfa.v110v.vehicle.adapter.SellSearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivityHelper;
import net.fentalio.vsfa.v110v.vehicle.loading.applybill.LoadingApplyBillAddOrEditBatchItem;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;
import net.fentalio.vsfa.v111v.ordertask.OrderTaskAddOrReviewActivity;
import net.fentalio.vsfa.v111v.ordertask.entity.VehicleEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

/**
 * Hardware scans arrive through onBarCodeScanned because the activity passes itself as the scan
 * listener in initView_SearchBar and onResumeNow.
 */
public abstract class LoadingBaseAddOrEditActivity_MPU extends VSfaBaseActivity implements ScanHelper.OnBarCodeScannedListener {
    /**
     * The extra holds a JSON array of VehicleProductDetailEntity_MPU that SelectedInfoModel's
     * constructor turns into the starting selection; a missing extra leaves the selection empty.
     */
    public static final String EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON = "接受外界传递的装车单明细 列表的key";
    /**
     * Cleared and refilled on every refreshTotalAmount, and also used to show and hide the
     * per-unit count popup from the totals bar.
     */
    protected final ProductTotalInfoHelper mTotalInfo = new ProductTotalInfoHelper();
    /**
     * Stays null until the user picks a vehicle or the free-vehicle list has exactly one entry;
     * onSave refuses to submit while it is null and vehicle picking is enabled.
     */
    protected VehicleEntity mSelectedVehicle;
    protected SelectedInfoModel mSelectedInfoModel;
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapter;
    protected SellSearchResultAdapter_MPU mSearchResultAdapter;
    protected NLevelRecyclerTreeView mListView;
    /**
     * Filled only by requestFreeVehicleList, which runs after the warehouse stock has loaded; the
     * pick-vehicle click shows a toast while it is empty.
     */
    private final List<VehicleEntity> mFreeVehicleList = new ArrayList<>();
    /**
     * Key holds the last scanned SKU and value the stock status chosen for it, so scanning the
     * same SKU again when both statuses have stock reuses the choice instead of asking again.
     */
    private final KeyValueEntity mOnBarCodeScannedLastSkuAndDefaultStockStatusMap = new KeyValueEntity();//用于缓存上次扫码的SKU和选择的库存状态key
    /**
     * Registered once by initView_TongJiBar and unregistered and nulled in onDestroy; the null
     * check there prevents a second registration.
     */
    protected BroadcastReceiver mBroadcastReceiverFactloadCountChanged = null;
    /**
     * Both AI ids are created together on the first AI click and reused for every later AI run on
     * this screen, so all recognition uploads share them until a successful save relinks them.
     */
    private String mAiUUID;
    private String mAiFKID;

    /**
     * Every structure here is keyed by strings built from the SKU, a two-character stock status, a
     * use type and a unit product ID, so the same concatenation order must be kept wherever keys
     * are built.
     */
    public static class SelectedInfoModel {
        //key为产品的SKU 值为产品的批次信息列表
        public final Map<String, ArrayList<LoadingApplyBillAddOrEditBatchItem>> mLargestProductIDAndBatchItemListMap = new HashMap<>();
        /**
         * Order matters: entries added by the user are inserted at index 0 so the newest
         * selections come first, and duplicates are never added.
         */
        protected final List<String> mSelectedSKUStatusList = new ArrayList<>();//格式为:"SKU+状态"
        /**
         * Use types are "02" for gift products and "01" otherwise; addUseType keeps each list free
         * of duplicates.
         */
        protected final Map<String, List<String>> mSelectedSKUStatusAndUseTypeListMap = new HashMap<>();//格式为:"SKU+状态",value:["01","02"]
        /**
         * Keys are skuStatus + useType + productID, for example "A100" + "01" + "01" + "P7" gives
         * "A1000101P7"; each value is the editable line whose fact load count is saved.
         */
        protected final Map<String, VehicleProductDetailEntity_MPU> mSelectedSKUStatusUseTypeUPidAndEntityMap = new HashMap<>();
        /**
         * Loaded once in the constructor and shared with callers as is; addProductList and
         * addProductEntityList read the gift flag from it.
         */
        protected Map<String, ProductSKUEntity> mAllSkuAndEntityMapWithNoLimit;
        private final boolean isEnableAutoFillCountAsStockCount;

        /**
         * Null when the bill extra is absent, in which case getWarehouseID and getWarehouseName
         * return an empty string.
         */
        private VehicleLoadingBillEntity mVehicleLoadingBillEntity;

        /**
         * Builds the model from three intent extras: the detail-entity JSON, the bill JSON and a
         * serialized batch map.
         */
        public SelectedInfoModel(BaseActivity activity, boolean isEnableAutoFillCountAsStockCount) {
            this.isEnableAutoFillCountAsStockCount = isEnableAutoFillCountAsStockCount;
            mAllSkuAndEntityMapWithNoLimit = new ProductSKUEntity.Dao().getAllSkuAndEntityMapWithNoLimit();

            // A missing or empty extra yields a null or empty list, which the following check
            // skips.
            List<VehicleProductDetailEntity_MPU> selectedProductList = JsonUtils.fromJson(activity.getIntent().getStringExtra(EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON), new TypeToken<ArrayList<VehicleProductDetailEntity_MPU>>() {
            }.getType());
            if (selectedProductList != null && selectedProductList.size() > 0) {
                for (VehicleProductDetailEntity_MPU loadingEntity : selectedProductList) {
                    // Builds the "SKU+status" key that the selected list and the use-type map both
                    // use.
                    String skuAndStatus = loadingEntity.getSKU() + loadingEntity.getStockSatus();
                    if (!mSelectedSKUStatusList.contains(skuAndStatus)) mSelectedSKUStatusList.add(skuAndStatus);
                    addUseType(skuAndStatus, loadingEntity.getUseTypeKey());
                    // Entities are stored under their own key method, while
                    // getSelectedVehicleProductDetailEntity and removeUseType look entries up with
                    // skuStatus + useType + productID.
                    mSelectedSKUStatusUseTypeUPidAndEntityMap.put(loadingEntity.getSKUStatusUseTypeUPidAsKey(), loadingEntity);
                }
            }

            // Read from a separate extra; the warehouse getters fall back to an empty string when
            // this stays null.
            mVehicleLoadingBillEntity = JsonUtils.fromJson(activity.getIntent().getStringExtra("接受外界传递的装车单key"), VehicleLoadingBillEntity.class);

            // Copied into the final map rather than assigned, so the map reference other code
            // holds stays valid and a missing extra leaves it empty.
            HashMap<String, ArrayList<LoadingApplyBillAddOrEditBatchItem>> largestProductIDAndBatchItemListMap = (HashMap<String, ArrayList<LoadingApplyBillAddOrEditBatchItem>>) activity.getIntent().getSerializableExtra("LargestProductIDAndBatchItemListMap");
            if (largestProductIDAndBatchItemListMap != null)
                mLargestProductIDAndBatchItemListMap.putAll(largestProductIDAndBatchItemListMap);
        }

        /**
         * 添加选中的"SKU+状态"列表，并按产品是否为赠品增加用途
         **/
        public void addProductList(List<String> skuAndStatus) {
            // Null or empty input changes nothing.
            if (skuAndStatus == null || skuAndStatus.isEmpty()) {
                return;
            }

            for (String skuStatus : skuAndStatus) {
                // New keys go to the front, and keys already present keep their position but still
                // get a use type below.
                if (!mSelectedSKUStatusList.contains(skuStatus)) mSelectedSKUStatusList.add(0, skuStatus);
                // Drops the two-character status suffix, for example "A10001" gives SKU "A100".
                final String sku = skuStatus.substring(0, skuStatus.length() - 2);
                // Gift products get use type "02", all others "01".
                final String useType = (mAllSkuAndEntityMapWithNoLimit.get(sku).isGiftProductType() ? "02" : "01");
                addUseType(skuStatus, useType);
            }
        }

        /**
         * 添加库存实体列表，并按产品是否为赠品增加用途；允许时用AI识别数量填充装车数量
         **/
        public void addProductEntityList(List<ProductSKUStockEntity> skuEntityList) {
            // Null or empty input changes nothing.
            if (skuEntityList == null || skuEntityList.isEmpty()) {
                return;
            }

            // Same front-insertion and use-type rules as addProductList, but the SKU comes from
            // the stock entity rather than from trimming the key.
            for (ProductSKUStockEntity entity : skuEntityList) {
                String skuStatus = entity.getSKU() + entity.getStockStatus();
                if (!mSelectedSKUStatusList.contains(skuStatus)) mSelectedSKUStatusList.add(0, skuStatus);

                String sku = entity.getSKU();
                String useType = (mAllSkuAndEntityMapWithNoLimit.get(sku).isGiftProductType() ? "02" : "01");
                addUseType(skuStatus, useType);

                // With auto-fill on, each unit of the SKU gets a detail entity whose fact load
                // count is read from the value onAiOcrSuccess stored under "AI_OCR_RESULT_COUNT"
                // plus the upper-cased product number.
                if (isEnableAutoFillCountAsStockCount) {
                    for (ProductUnitEntity productUnitEntity : new ProductUnitEntity.Dao().getUnitList(sku)) {
                        VehicleProductDetailEntity_MPU vehicleProductDetailEntity_mpu = getSelectedVehicleProductDetailEntity(skuStatus, useType, productUnitEntity);
                        vehicleProductDetailEntity_mpu.setFactLoadCount(entity.getValue("AI_OCR_RESULT_COUNT" + productUnitEntity.getProductNumber().toUpperCase()));
                    }
                }
            }
        }

        /**
         * Get-or-create: returns the existing line for this SKU, status, use type and unit, or
         * builds and stores a new one so later calls return the same object.
         */
        public VehicleProductDetailEntity_MPU getSelectedVehicleProductDetailEntity(String skuStatus, String useType, ProductUnitEntity productUnitEntity) {
            VehicleProductDetailEntity_MPU loadingEntity;

            // Example: skuStatus "A10001", useType "01", product ID "P7" gives key "A1000101P7".
            String key = skuStatus + useType + productUnitEntity.getProductID();
            if (mSelectedSKUStatusUseTypeUPidAndEntityMap.containsKey(key)) {
                loadingEntity = mSelectedSKUStatusUseTypeUPidAndEntityMap.get(key);
            } else {
                // Splits the key back into parts, assuming a two-character status: "A10001" gives
                // SKU "A100" and status "01".
                String sku = skuStatus.substring(0, skuStatus.length() - 2);
                String status = skuStatus.substring(sku.length());
                loadingEntity = new VehicleProductDetailEntity_MPU();
                // Lines created here are marked as not resource, so removeUseType deletes them
                // outright instead of zeroing them.
                loadingEntity.setResource(false);
                loadingEntity.setUseTypeKey(useType);
                loadingEntity.setSKU(sku);
                loadingEntity.setStockSatus(status);
                loadingEntity.setSpec(productUnitEntity.getSpec());
                loadingEntity.setProductID(productUnitEntity.getProductID());
                loadingEntity.setProductUnit(productUnitEntity.getUnit());
                loadingEntity.setProductName(productUnitEntity.getProductName());
                // Stored before returning, so repeated scans of the same unit increment the same
                // entity's count.
                mSelectedSKUStatusUseTypeUPidAndEntityMap.put(key, loadingEntity);
            }
            return loadingEntity;
        }

        /**
         * 返回false时，表示该SKUStatus不是添加的，也无法移除，也不是只检查存不存在，这个方法主要是为了判断把SKUStatus和useType移除了，原SKUStatus是否要从列表中剔除的
         *
         * @return 返回false时，表示该SKUStatus不是添加的，也无法移除，也不是只检查存不存在，这个方法主要是为了判断把SKUStatus和useType移除了，原SKUStatus是否要从列表中剔除的
         */
        public boolean removeUseType(String skuStatus, String useType) {
            // Returns true when the key has no use-type list, so callers may drop the key from the
            // selected list.
            List<String> useTypeList = mSelectedSKUStatusAndUseTypeListMap.get(skuStatus);
            if (useTypeList == null) {
                return true;
            }
            // Walks every unit of the SKU because each unit has its own line under the same
            // skuStatus and useType.
            String sku = skuStatus.substring(0, skuStatus.length() - 2);
            List<ProductUnitEntity> productUnitEntityList = new ProductUnitEntity.Dao().getUnitList(sku);
            boolean isHadResource = false;
            for (ProductUnitEntity productUnitEntity : productUnitEntityList) {
                String key = skuStatus + useType + productUnitEntity.getProductID();
                VehicleProductDetailEntity_MPU loadingEntity = mSelectedSKUStatusUseTypeUPidAndEntityMap.get(key);
                if (loadingEntity == null) {
                    continue;
                }
                // Resource lines are kept with count "0"; all other lines for this use type are
                // removed from the map.
                if (loadingEntity.isResource()) {
                    isHadResource = true;
                    loadingEntity.setFactLoadCount("0");
                } else {
                    mSelectedSKUStatusUseTypeUPidAndEntityMap.remove(key);
                }
            }
            // When any resource line was kept, the use type stays in the list and false tells the
            // caller not to remove the SKU key.
            if (isHadResource) {
                return false;
            }
            // Reached only when no resource line was found, so the use type and all its lines are
            // gone.
            useTypeList.remove(useType);
            return true;
        }

        /**
         * Returns the live list when one exists, so changes to it alter the model; a missing key
         * gets a new empty list that is not stored.
         */
        public List<String> getUseTypeList(String skuStatus) {
            List<String> useTypeList = mSelectedSKUStatusAndUseTypeListMap.get(skuStatus);
            if (useTypeList == null) {
                return new ArrayList<>();
            }
            return useTypeList;
        }

        /**
         * Creates the list on first use and ignores a use type already present, so repeated calls
         * are harmless.
         */
        public void addUseType(String skuStatus, String useType) {
            List<String> useTypeList = mSelectedSKUStatusAndUseTypeListMap.get(skuStatus);
            if (useTypeList == null) {
                useTypeList = new ArrayList<>();
                mSelectedSKUStatusAndUseTypeListMap.put(skuStatus, useTypeList);
            }
            if (!useTypeList.contains(useType)) {
                useTypeList.add(useType);
            }
        }

        /**
         * 获取无限制的sku信息实体，注意不要修改内部的任何信息
         */
        public Map<String, ProductSKUEntity> getAllSkuAndEntityMapWithNoLimit() {
            return mAllSkuAndEntityMapWithNoLimit;
        }

        /**
         * Checks only the "SKU+status" list, not whether any line has a non-zero count.
         */
        public boolean isHadSelected(String skuAndStatusCode) {
            return mSelectedSKUStatusList.contains(skuAndStatusCode);
        }

        /**
         * Returns true and shows an error on the first non-zero line whose batch total differs
         * from its load count; lines with count 0 are not checked.
         */
        public boolean save_CheckIsBatchInfoHadError(Context context) {
            for (VehicleProductDetailEntity_MPU loadingEntity : mSelectedSKUStatusUseTypeUPidAndEntityMap.values()) {
                // Counts that are missing or do not parse count as 0 and are skipped.
                int loadCount = Utils.obj2int(loadingEntity.getFactLoadCount(), 0);
                if (loadCount == 0) {
                    continue;
                }
                String rootProductId = getFinalProductID(loadingEntity.getSKU());
                // Only the line whose product ID equals the SKU is checked against batches; other
                // units of the same SKU are not.
                if (loadingEntity.getProductID().equals(rootProductId)) {
                    ArrayList<LoadingApplyBillAddOrEditBatchItem> batchItemList = mLargestProductIDAndBatchItemListMap.get(rootProductId);
                    int batchItemCountSum = 0;
                    if (batchItemList != null) {
                        for (LoadingApplyBillAddOrEditBatchItem item : batchItemList) {
                            batchItemCountSum += item.getBatchCount();
                        }
                    }
                    // Example: load count 10 with batches of 4 and 5 sums to 9, so the dialog
                    // appears; with no batch list the sum is 0 and any non-zero count fails.
                    if (loadCount != batchItemCountSum) {
                        MessageUtils.showErrorMessageBox(context, loadingEntity.getProductName(), String.format("批号合计数量:%d\n%s的数量:%d\n数量不一致，请重新输入", batchItemCountSum, loadingEntity.getProductUnit(), loadCount), false);
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Builds one request row per line with a non-zero count, in the map's iteration order.
         */
        public List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> save_getNeedSaveList() {
            List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList = new ArrayList<>();
            for (VehicleProductDetailEntity_MPU loadingEntity : mSelectedSKUStatusUseTypeUPidAndEntityMap.values()) {
                if (Utils.obj2int(loadingEntity.getFactLoadCount(), 0) == 0) {
                    continue;
                }
                VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams loadBillDetalParams = VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams.newInstance(loadingEntity);
                String rootProductId = getFinalProductID(loadingEntity.getSKU());
                // Batch rows are attached only to the line whose product ID equals the SKU, the
                // same rule the batch check uses.
                if (loadingEntity.getProductID().equals(rootProductId)) {
                    ArrayList<LoadingApplyBillAddOrEditBatchItem> batchItemList = mLargestProductIDAndBatchItemListMap.get(rootProductId);
                    if (batchItemList != null) {
                        for (LoadingApplyBillAddOrEditBatchItem item : batchItemList) {
                            // Each batch becomes a JSON object with its code, photo path and count
                            // inside the row's ProductBatchCodes.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("BatchCode", item.getBatchName());
                            jsonObject.addProperty("BatchImgPath", item.getPhotoPath());
                            jsonObject.addProperty("BatchCount", item.getBatchCount());
                            loadBillDetalParams.ProductBatchCodes.add(jsonObject);
                        }
                    }
                }
                needSaveList.add(loadBillDetalParams);
            }
            return needSaveList;
        }

        /**
         * 获取用来查找批次信息的产品ID，目前直接返回SKU
         */
        public static String getFinalProductID(String skuID) {
            return skuID;
        }

        public VehicleLoadingBillEntity getVehicleLoadingBillEntity() {
            return mVehicleLoadingBillEntity;
        }

        /**
         * Empty string when no bill entity was passed in.
         */
        public String getWarehouseID() {
            return mVehicleLoadingBillEntity == null ? "" : mVehicleLoadingBillEntity.getWarehouseID();
        }

        public String getWarehouseName() {
            return mVehicleLoadingBillEntity == null ? "" : mVehicleLoadingBillEntity.getWarehouseName();
        }
    }

    /**
     * 把选择结果加入到下方列表中
     */
    protected void add2SelectedList(List<String> skuAndStatusCodeList) {
        mSelectedInfoModel.addProductList(skuAndStatusCodeList);
        if (mAdapter != null) {
            mAdapter.refresh();
            mListView.smoothScrollToPosition(0);
            ToastEx.show("添加成功");
        }
    }

    /**
     * Fetches warehouse stock asynchronously; the runnable runs once the stock cache is filled and
     * feeds the search list, refreshes both lists and totals, then asks for free vehicles.
     */
    protected void getWarehouseStockOnline() {
        InterfaceGetWarehouseStock.getInstance().requestOnline(mActivity, mSelectedInfoModel.getWarehouseID(), new Runnable() {
            @Override
            public void run() {
                // The search adapter's source is the shared stock cache that scans and AI results
                // also read from.
                mSearchResultAdapter.setOriginalItems(InterfaceGetWarehouseStock.getInstance().getProductSKUStockEntityList());
                mSearchResultAdapter.refresh();
                mAdapter.refresh();
                refreshTotalAmount();
                //需要选车时获取空闲车辆信息
                requestFreeVehicleList();
            }
        });
    }

    /**
     * Must run before initView, because the warehouse bar and adapters read mSelectedInfoModel.
     */
    protected void initData() {
        mSelectedInfoModel = new SelectedInfoModel(this, isEnableAutoFillCountAsStockCount());
    }

    /**
     * The order matters: the search bar creates mSearchResultAdapter and the list view creates
     * mAdapter, both used by later callbacks.
     */
    protected void initView() {
        setContentView(R.layout.vehicle_loading);
        initView_TitleBar();
        initView_WareHouseBar();
        initView_PickVehicle();
        initView_SearchBar();
        initView_SortBar();
        initView_ListView();
        initView_TongJiBar();
    }

    protected void initView_ListView() {
        mListView = (NLevelRecyclerTreeView) getView(android.R.id.list);
        mListView.setEmptyView(getView(android.R.id.empty));
        // The subclass supplies the adapter, and it is assigned to mAdapter in the same step.
        mListView.setAdapter(mAdapter = initView_ListView_getAdapter());
        mListView.setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener() {
            // Returns true for every node tap, with no action taken here.
            @Override public boolean onTreeNodeClick(NLevelRecyclerTreeView view, NLevelRecyclerTreeView.NLevelTreeNode choiceNode) {
                return true;
            }
        });
        // Any data change or invalidation of the tree recomputes the totals, so callers only need
        // to refresh the adapter.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshTotalAmount();
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
    }

    protected void initView_PickVehicle() {
        // With vehicle picking disabled the row is hidden and onSave skips the vehicle check.
        if (!isEnablePickVehicleWhenApplyLoading()) {
            getView(R.id.llPickVehicle).setVisibility(View.GONE);
        } else {
            getView(R.id.llPickVehicle).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The list is empty until requestFreeVehicleList succeeds with a non-empty
                    // result.
                    if (mFreeVehicleList.isEmpty()) {
                        ToastEx.showLong(R.string.label_text_NoFreeVehicelInfo);
                    } else {
                        MessageUtils.showSingleChoiceListDialog(mContext, getString(R.string.label_select_vehicle), mFreeVehicleList, mSelectedVehicle, new MessageUtils.OnItemEqualsListener<VehicleEntity>() {
                            @Override
                            public boolean equals(VehicleEntity itemA, VehicleEntity itemB) {
                                // Vehicles are matched by ID so the current choice is marked in
                                // the dialog.
                                return itemA.getVehicleID().equals(itemB.getVehicleID());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<VehicleEntity>() {
                            @Override
                            public void OnSingleItemsSelected(VehicleEntity selectedItem) {
                                mSelectedVehicle = selectedItem;
                                // A null selection clears the shown vehicle number.
                                getTextView(R.id.edtPickVehicle).setText(mSelectedVehicle == null ? null : mSelectedVehicle.getVehicleNumber());
                            }
                        });
                    }
                }
            }));
        }
    }

    protected void initView_SearchBar() {
        // Started here and stopped in onDestroy; scanning itself is toggled in onResumeNow and
        // onPause.
        ScanHelper.startScanService(this);
        //AI
        View btnAI = getView(R.id.btnAI);
        // Both AI buttons follow the same feature switch, and the large one delegates its click to
        // the small one.
        btnAI.setVisibility(AI_OCR_Manager.isEnableAiOcr4AutoVehicleLoading() ? View.VISIBLE : View.GONE);
        btnAI.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView_SearchBar_onAiOcrClick();
            }
        }));
        View btnAiBig = getView(R.id.btnAiBig);
        btnAiBig.setVisibility(btnAI.getVisibility());
        btnAiBig.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAI.performClick();
            }
        }));
        // The plain empty-list text is shown only when the large AI button is hidden, so the two
        // never appear together.
        getView(R.id.txvEmpty).setVisibility(btnAiBig.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        //条码
        ScanHelper.initScanButton(this, (ImageView) getView(R.id.btnScanCode), this
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick();
            }
        });
        //搜索条件改变
        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                onSearch(s.toString());
            }
        });
        //搜索结果适配
        getListView(R.id.lvSearchResult).setEmptyView(getView(R.id.ll_vehicle_search_empty));
        getListView(R.id.lvSearchResult).setAdapter(mSearchResultAdapter = new SellSearchResultAdapter_MPU(this, null));
        getListView(R.id.lvSearchResult).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resets the search area first so the selection list is visible again when the
                // item is added.
                resetInputArea();
                ProductSKUStockEntity selectedItem = mSearchResultAdapter.getItem(position);
                if (selectedItem != null) {
                    // Uses the same "SKU+status" key format as the model.
                    add2SelectedList(Collections.singletonList(selectedItem.getSKU() + selectedItem.getStockStatus()));
                }
            }
        });
        //跳转增加界面
        getView(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live selected list so the picker can show what is already chosen; its
                // result goes through add2SelectedList.
                SelectProductActivityHelper.showWarehouseAndVehicleStockOnlineCached(mActivity
                        , mSelectedInfoModel.mSelectedSKUStatusList
                        , new SelectProductActivityHelper.OnGetValidResultListener() {
                            @Override
                            public void onGetValidResult(List<String> pSelectedSKUAndStatusList) {
                                add2SelectedList(pSelectedSKUAndStatusList);
                            }
                        });
            }
        });
    }

    /**
     * Starts an AI recognition run and, on success, replaces the current selection with the
     * recognized products.
     */
    public void initView_SearchBar_onAiOcrClick() {
        hideSoftKeyboard();
        // Ids are created only on the first run; later runs reuse them, so all runs link to one
        // record.
        if (mAiUUID == null) {
            mAiUUID = RandomUtils.getRrandomUUID();
            mAiFKID = VSfaInnerClock.getCurrentDateTime4DB();
        }
        String apiName = save_getRequestApiName();
        AI_OCR_Manager.startAutoOrder(this, mAiUUID, mAiFKID, apiName, new OnAiOcrSuccessListener() {
            // One DAO instance serves every product-number lookup in this listener.
            final ProductUnitEntity.Dao mDAO = new ProductUnitEntity.Dao();

            // Clears the list before new AI results: top-level node IDs are "SKU+status" keys and
            // child node IDs are passed as use types to removeUseType.
            public void clearAll() {
                try {
                    if (mAdapter == null
                            || mAdapter.getOriginaItems() == null
                            || mAdapter.getOriginaItems().isEmpty()) {
                        return;
                    }
                    List<NLevelRecyclerTreeView.NLevelTreeNode> deleteNodes = new ArrayList<>();
                    boolean notClear = false;
                    for (NLevelRecyclerTreeView.NLevelTreeNode skuStatusNode : mAdapter.getOriginaItems()) {
                        String skuAndStatus = String.valueOf(skuStatusNode.getID());
                        boolean notClear_Child = false;
                        for (NLevelRecyclerTreeView.NLevelTreeNode productNode : skuStatusNode.getChilds()) {
                            // A false result means a resource line was zeroed but kept, so its
                            // parent node must stay.
                            boolean removeOK = mSelectedInfoModel.removeUseType(skuAndStatus, TextUtils.valueOfNoNull(productNode.getID()));
                            if (!removeOK) {
                                notClear = true;
                                notClear_Child = true;
                            }
                        }
                        // Only parents whose children were all fully removed are dropped from the
                        // selected list and the tree.
                        if (!notClear_Child) {
                            mSelectedInfoModel.mSelectedSKUStatusList.remove(skuAndStatus);
                            deleteNodes.add(skuStatusNode);
                        }
                    }
                    if (notClear) {
                        ToastEx.showLong("存在单据中的产品只清空不删除!");
                    }
                    // Nodes are collected first and removed after the loop so the list is not
                    // changed while it is iterated.
                    mAdapter.getOriginaItems().removeAll(deleteNodes);
                    mAdapter.refresh();
                } catch (Exception ex) {
                    LogEx.w(this.getClass().getSimpleName(), "clearAll", "每次AI会清空所有数据.存在单据中的产品只清空不删除", ex);
                }
            }

            @Override
            public void onAiOcrSuccess(AI_OCR_Result result) {
                // Clears earlier entries first, so each AI run replaces the list, apart from kept
                // resource lines.
                clearAll();

                int errorIndex = 0;
                List<ProductSKUStockEntity> stockEntityList = new ArrayList<>(result.size());
                StringBuilder errorInfo = new StringBuilder();
                // Each key is a recognized product number; its count is read as a string from the
                // result.
                for (String productNumber : result.keySet()) {
                    ProductUnitEntity productUnitEntity = mDAO.getProductEntityByProductNumber(productNumber);
                    // Product numbers with no unit record or a blank SKU are listed as errors and
                    // skipped.
                    if (productUnitEntity == null || TextUtils.isEmptyOrOnlyWhiteSpace(productUnitEntity.getSKU())) {
                        errorInfo.append(String.format("错误序号：<font color='#787878'>%s</font><br/>产品编号：<font color='#323232'>%s</font><br/>识别数量：<font color='#787878'><b>%s</b></font><br/>错误信息：<font color='red'>%s</font><br/><br/>", ++errorIndex, productNumber, result.getString(productNumber), "找不到对应的产品信息"));
                        continue;
                    }
                    // AI results always use stock status "01".
                    String skuInfo = productUnitEntity.getSKU() + "01";
                    // Skips SKUs still selected, which after clearAll are only those with kept
                    // resource lines.
                    if (mSelectedInfoModel.isHadSelected(skuInfo)) continue;
                    // Looks up the cached warehouse stock, so results found before stock loads are
                    // reported as having no stock.
                    ProductSKUStockEntity skuStockEntity = InterfaceGetWarehouseStock.getInstance().getProductSKUStockEntity(skuInfo);
                    if (skuStockEntity == null) {
                        errorInfo.append(String.format("错误序号：<font color='#787878'>%s</font><br/>产品编号：<font color='#323232'>%s</font><br/>产品名称：%s<br/>识别数量：<font color='#787878'><b>%s</b></font> %s<br/>错误信息：<font color='red'>%s</font><br/><br/>", ++errorIndex, productNumber, String.format("<font color='#323232'><b>%s</b></font>", productUnitEntity.getProductName()), NumberUtils.getInt(result.getString(productNumber)), productUnitEntity.getUnit(), "没有可用库存"));
                        continue;
                    } else {
                        //保存识别数量
                        skuStockEntity.setValue("AI_OCR_RESULT_COUNT" + productNumber.toUpperCase(), NumberUtils.getInt(result.getString(productNumber)));
                    }
                    stockEntityList.add(skuStockEntity);
                }
                // One dialog lists every skipped product, with errorIndex as its count.
                if (errorIndex > 0) {
                    LogEx.w(mContext.getClass().getSimpleName(), "onAiOcrSuccess", "以下产品无法正常处理", errorInfo);
                    MessageUtils.showOkMessageBox(mContext, String.format("以下%s个产品可能无法处理", errorIndex), Html.fromHtml(errorInfo.toString()));
                }
                // An empty list after filtering only shows a toast.
                if (stockEntityList.isEmpty()) {
                    ToastEx.show("没有识别到结果");
                } else {
                    // Adds all found products at once, then refreshes and scrolls to the top like
                    // add2SelectedList.
                    mSelectedInfoModel.addProductEntityList(stockEntityList);
                    if (mAdapter != null) {
                        mAdapter.refresh();
                        mListView.smoothScrollToPosition(0);
                        ToastEx.show("添加成功");
                    }
                }
            }
        });
    }

    /**
     * The label shows the saved sort key, and a choice is stored in config before the list is
     * re-sorted.
     */
    protected void initView_SortBar() {
        getTextView(R.id.btnSort).setText(SortTypeHelper.getSortTypeName(VSfaConfig.getSortTypeKey4Loading()));
        getTextView(R.id.btnSort).setOnClickListener((view) -> MessageUtils.showSingleChoiceListDialog(mActivity, ""
                , Arrays.asList(new KeyValueEntity[]{SortTypeHelper.SORT_BY_TIME, SortTypeHelper.SORT_BY_NAME})
                , new KeyValueEntity(VSfaConfig.getSortTypeKey4Loading(), null)
                , (itemA, itemB) -> itemA.getKey().equals(itemB.getKey())
                , entity -> {
                    // A null entity means the dialog was dismissed without a choice.
                    if (entity == null) return;
                    VSfaConfig.setSortTypeKey4Loading(entity.getKey());
                    getTextView(R.id.btnSort).setText(entity.getValue());
                    // "Time" only refreshes the adapter, "Name" calls sortByName, and other keys
                    // only update the label and config.
                    switch (entity.getKey()) {
                        case "Time":
                            mAdapter.refresh();
                            break;
                        case "Name":
                            mAdapter.sortByName();
                            break;
                        default:
                            break;
                    }
                }
        ));
    }

    protected void initView_TitleBar() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The title-bar back button goes through onBackPressed, so it shares the
                // search-reset and confirm logic.
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(initView_TitleBar_getTitle());
        getTextView(R.id.btnRight).setText(R.string.label_commit);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Saving always starts with onSaveClick's network check and confirmation.
                onSaveClick();
            }
        });
    }

    protected void initView_TongJiBar() {
        getView(R.id.bottomLine).setVisibility(View.VISIBLE);
        getView(R.id.linearLayoutTongJi).setVisibility(View.VISIBLE);

        // Both the label and the count text toggle the per-unit detail popup.
        OnNoRepeatClickListener.OnClickListener listener = new OnNoRepeatClickListener.OnClickListener() {
            @Override public void onClickEx(View view) {
                initView_TongJiBar_toggleTotalCountDetail();
            }
        };
        getView(R.id.txvCountLabel).setOnClickListener(listener);
        getView(R.id.txvTotalCount).setOnClickListener(listener);

        // Any component can send this local broadcast to make the totals recompute from the model.
        if (mBroadcastReceiverFactloadCountChanged == null) {
            LocalBroadcastUtils.registerReceiver(mBroadcastReceiverFactloadCountChanged = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    refreshTotalAmount();
                }
            }, new IntentFilter("ACTION_FACTLOAD_COUNT_CHANGED"));
        }
    }

    /**
     * The view's tag marks the expanded state; dismissing the popup calls this again, which clears
     * the tag and flips the arrow back.
     */
    protected void initView_TongJiBar_toggleTotalCountDetail() {
        if (!"显示中".equals(getTextView(R.id.txvTotalCount).getTag())) {
            getTextView(R.id.txvTotalCount).setTag("显示中");
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_down, 0);
            mTotalInfo.showTotalCountDetailView(mActivity, getView(R.id.bottomLine), getView(R.id.items_separator_line), new PopupWindow.OnDismissListener() {
                @Override public void onDismiss() {
                    initView_TongJiBar_toggleTotalCountDetail();
                }
            });
        } else {
            getTextView(R.id.txvTotalCount).setTag(null);
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_up, 0);
            mTotalInfo.hideTotalCountDetailView();
        }
    }

    protected void initView_WareHouseBar() {
        // The warehouse name comes from the bill entity passed in, or stays empty when none was
        // given.
        getTextView(R.id.edtPickWareHouse).setText(TextUtils.valueOfNoNull(mSelectedInfoModel.getWarehouseName()));
        getView(R.id.llPickWareHouse).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Changing warehouse leaves this screen, so it asks for confirmation first.
                onPickWareHouseClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only leaves when the search box is empty and the result panel is hidden; otherwise
        // it just closes the search.
        if (getEditText(R.id.edSearch).getText().toString().equals("")
                && getView(R.id.rlSearchResult).getVisibility() == View.GONE) {
            MessageUtils.showQuestionMessageBox(this, R.string.info_IsSure2Cancel
                    , R.string.answer_no, null
                    , R.string.answer_yes, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Cached AI data is cleared before finishing, since nothing was saved.
                            AI_OCR_DAO.clearInvalidCachedInfoInDB();//未保存时，清除AI提交临时数据
                            finish();
                        }
                    });
        } else {
            resetInputArea();
        }
    }

    protected abstract CharSequence initView_TitleBar_getTitle();

    protected abstract NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_getAdapter();

    /**
     * 添加产品时是否自动用AI识别数量填充装车数量
     */
    protected abstract boolean isEnableAutoFillCountAsStockCount();

    /**
     * 保存时调用的API
     */
    protected abstract String save_getRequestApiName();

    /**
     * 拼装保存时的上传参数对象
     */
    protected abstract AsyncGetInterface.RequestBaseParams save_getRequestParams(List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList);

    protected abstract boolean isEnablePickVehicleWhenApplyLoading();

    /**
     * Resets the search area, then lets ScanHelper resolve the barcode to one SKU, using the stock
     * check below and the SKU name for display.
     */
    @Override public void onBarCodeScanned(final String barcode) {
        resetInputArea();

        ScanHelper.onBarCodeScannedAndChooseOnlyOne(this
                , barcode
                , "库存不足!"
                , this::onBarCodeScannedAndIsTheSkuHadStock
                , ProductSKUEntity::getSKUName
                , this::onBarCodeScannedAndSelectStockStatus
        );
    }

    /**
     * Status "01" is preferred over "03"; null means neither has stock for this unit code.
     */
    private ProductSKUStockEntity onBarCodeScannedAndIsTheSkuHadStock(String sku, String procCode) {
        if (InterfaceGetWarehouseStock.getInstance().getCount(sku, "01", procCode) > 0) {
            return InterfaceGetWarehouseStock.getInstance().getProductSKUStockEntity(sku + "01");
        }
        if (InterfaceGetWarehouseStock.getInstance().getCount(sku, "03", procCode) > 0) {
            return InterfaceGetWarehouseStock.getInstance().getProductSKUStockEntity(sku + "03");
        }
        return null;
    }

    /**
     * The selected item's key is the unit code and its value is the SKU.
     */
    protected void onBarCodeScannedAndSelectStockStatus(KeyValueEntity selectedItem, ProductSKUStockEntity skuStockEntity) {
        final String sku = selectedItem.getValue();
        String procCode = selectedItem.getKey();
        Map<String, ProductUnitEntity> unitEntityMap = new ProductUnitEntity.Dao().getUnitIdAndUnitMap(sku);
        ProductUnitEntity productUnitEntity = unitEntityMap.get(procCode);
        // A barcode whose unit code is not among the SKU's units is reported with a tip and
        // ignored.
        if (productUnitEntity == null) {
            ScanHelper.showAndVibrateAndSpeakTip(mContext, "没有找到该条码包装信息");
            return;
        }

        // Both counts come from the shared warehouse stock cache for this SKU and unit code.
        boolean isHadResource = InterfaceGetWarehouseStock.getInstance().getCount(sku, "01", procCode) > 0;
        boolean isHadDamage = InterfaceGetWarehouseStock.getInstance().getCount(sku, "03", procCode) > 0;

        // With stock in both statuses, a repeat scan of the last SKU reuses its status; otherwise
        // the user picks one, and that choice is remembered.
        if (isHadResource && isHadDamage) {
            if (mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(sku)) {
                onBarCodeScanned_CountIt(sku, skuStockEntity, productUnitEntity, mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue());
                return;
            }
            MessageUtils.showSelectDialog(getContext(), "请选择产品的库存状态", Arrays.asList(new KeyValueEntity("01", StockStatusEnum.getStockStatusDisplayName("01"))
                    , new KeyValueEntity("03", StockStatusEnum.getStockStatusDisplayName("03"))), stockStatusItem -> {
                // Dismissing the dialog adds nothing and leaves the remembered choice unchanged.
                if (stockStatusItem == null) return;
                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(sku);
                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(stockStatusItem.getKey());
                onBarCodeScanned_CountIt(sku, skuStockEntity, productUnitEntity, stockStatusItem.getKey());
            });
        } else if (isHadResource) {
            onBarCodeScanned_CountIt(sku, skuStockEntity, productUnitEntity, "01");
        } else if (isHadDamage) {
            onBarCodeScanned_CountIt(sku, skuStockEntity, productUnitEntity, "03");
        }
    }

    /**
     * 条码扫描后，增加数量
     */
    private void onBarCodeScanned_CountIt(final String sku, ProductSKUStockEntity skuStockEntityForAdd, ProductUnitEntity productUnitEntity, String stockStatusTypeKey) {
        // Adds one unit to the matching line, creating the selection key, use type and line as
        // needed, so a first scan yields count 1.
        String skuAndStatus = sku + stockStatusTypeKey;
        if (!mSelectedInfoModel.mSelectedSKUStatusList.contains(skuAndStatus)) {
            mSelectedInfoModel.mSelectedSKUStatusList.add(0, skuAndStatus);
        }
        String useTypeKey = skuStockEntityForAdd.isGiftProductType() ? "02" : "01";
        // Use type comes from the scanned stock entity's gift flag, "02" for gifts and "01"
        // otherwise.
        mSelectedInfoModel.addUseType(skuAndStatus, useTypeKey);
        VehicleProductDetailEntity_MPU vehicleProductDetailEntity_mpu = mSelectedInfoModel.getSelectedVehicleProductDetailEntity(skuAndStatus, useTypeKey, productUnitEntity);
        // Example: a stored count of "3" becomes 4 and is written back as a string.
        int count = Utils.obj2int(vehicleProductDetailEntity_mpu.getFactLoadCount()) + 1;
        vehicleProductDetailEntity_mpu.setFactLoadCount(String.valueOf(count));

        // The toast shows the product name, the added unit and the new total for that unit.
        ToastEx.showLong(String.format("“%1$s”\n数量+1%2$s | 共%3$d%2$s", productUnitEntity.getProductName(), productUnitEntity.getUnit(), count));

        // Refreshing the adapter also updates the totals through the data-set observer.
        if (mAdapter != null) {
            mAdapter.refresh();
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is model, then views, then the async stock fetch, then a first totals pass
        // over lines passed in by intent.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        getWarehouseStockOnline();
        refreshTotalAmount();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan service started in initView_SearchBar and removes the count-changed
        // receiver.
        super.onDestroy();
        ScanHelper.stopScanService(this);
        if (mBroadcastReceiverFactloadCountChanged != null) {
            LocalBroadcastUtils.unregisterReceiver(mBroadcastReceiverFactloadCountChanged);
            mBroadcastReceiverFactloadCountChanged = null;
        }
    }

    @Override
    protected void onPause() {
        // Scanning is disabled while paused and re-enabled in onResumeNow.
        ScanHelper.disableScan(this);
        super.onPause();
    }

    /**
     * After confirmation, opens the warehouse picker with this screen's extras and class name;
     * whatever result it returns is passed on and this screen finishes.
     */
    protected void onPickWareHouseClick() {
        MessageUtils.showQuestionMessageBox(mContext, R.string.info_warn_msg
                , R.string.answer_no, null, R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, SelectWareHouseActivity2.class);
                        intent.putExtras(getIntent());
                        intent.putExtra("跳转到下一个类的key", mActivity.getClass().getName());
                        startActivityForResult(intent, new AvoidOnActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                setResult(resultCode);
                                LoadingBaseAddOrEditActivity_MPU.this.finish();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onResumeNow() {
        // Registers this activity as the scan listener each time the screen resumes.
        ScanHelper.enableScan(this, this);

    }

    /**
     * Checks the vehicle, builds the rows, and posts them asynchronously; on success it queues
     * batch photos, relinks AI data and finishes with RESULT_OK.
     */
    protected void onSave() {
        if (isEnablePickVehicleWhenApplyLoading() && mSelectedVehicle == null) {
            ToastEx.show(getString(R.string.label_text_NeedSelectedVehicle));
            return;
        }
        List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList = mSelectedInfoModel.save_getNeedSaveList();
        // A selection whose lines all have count 0 is not sent.
        if (needSaveList.isEmpty()) {
            ToastEx.makeTextAndShowShort("没有数据需要保存!");
            return;
        }
        new AsyncGetInterface<LoadingBaseListActivity.AsyncResponseChild>(this,
                save_getRequestApiName(), save_getRequestParams(needSaveList)
                , new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<LoadingBaseListActivity.AsyncResponseChild>() {
            @Override
            public void onAsyncGetInterfaceCompleted(LoadingBaseListActivity.AsyncResponseChild response) {
                // A null response means a network failure; a result flagged as an error shows its
                // message and the screen stays open.
                if (response == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                } else if (response.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), response.Message);
                } else {
                    if (CM01_LesseeCM.isEnableLoadingApplyBillAddBatchInfo()) {
                        try {
                            // All batch photos are queued in one transaction under one provider
                            // ID, and one upload service run is started for that ID.
                            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                                @Override
                                public void runInTransaction() throws Exception {
                                    String providerTID = RandomUtils.getRrandomUUID();
                                    for (ArrayList<LoadingApplyBillAddOrEditBatchItem> batchItems : mSelectedInfoModel.mLargestProductIDAndBatchItemListMap.values()) {
                                        for (LoadingApplyBillAddOrEditBatchItem batchItem : batchItems) {
                                            SyncTaskManager.createUploadImage(providerTID, batchItem.getPhotoPath());
                                        }
                                    }
                                    SyncService.startUploadImageService(mContext, "LoadVehiclePhotos", providerTID);
                                }
                            });
                        } catch (Exception ex) {
                            LogEx.e("装车申请单上传批次照片报错", "isEnableLoadingApplyBillAddBatchInfo", ex);
                        }
                    }
                    // Replaces the temporary AI foreign key with the saved bill's TID, or null
                    // when the response has no data, before starting the AI upload.
                    AI_OCR_DAO.replaceTempFKIDByTrueID(mAiFKID, response.Data == null ? null : response.Data.TID);
                    AI_OCR_DAO.startUploadByOneself(mContext, mAiUUID);
                    ToastEx.makeTextAndShowLong(getString(R.string.label_SubmitSucMsg));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, LoadingBaseListActivity.AsyncResponseChild.class).setDialogMessage(getString(R.string.label_IsSubmitingDataMsg)).execute();
    }

    protected void onSaveClick() {
        // Without network the save stops before the confirmation dialog.
        if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_save
                , R.string.answer_no, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
                , R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        onSave();
                    }
                });
    }

    protected void onScanClick() {
        // Camera scan results go through onBarCodeScanned, the same path as hardware scans.
        QrScanHelper.startForResult(this, new AvoidOnActivityResultListener() {
            @Override public void onActivityResult(int resultCode, Intent data) {
                String scanResult = QrScanHelper.onResult(resultCode, data);
                onBarCodeScanned(scanResult);
            }
        });
    }

    /**
     * Blank text closes the search; other text hides the selection list and filters the search
     * results.
     */
    protected void onSearch(String searchKey) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(searchKey)) {
            resetInputArea();
        } else {
            mListView.setVisibility(View.GONE);
            getView(R.id.rlSearchResult).setVisibility(View.VISIBLE);
            getEditText(R.id.edSearch).setText(searchKey);
            // Keeps the cursor at the end of the query.
            getEditText(R.id.edSearch).setSelection(searchKey.length());
            // Passes the live selected list so the results can show which items are already
            // chosen.
            mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedInfoModel.mSelectedSKUStatusList);
            mSearchResultAdapter.filter(searchKey.trim());
        }
    }

    /**
     * Recomputes all totals from the model's lines; lines whose SKU or unit has no unit record are
     * left out of both count and amount.
     */
    protected void refreshTotalAmount() {
        // Returns quietly when the layout has no amount view.
        if (getTextView(R.id.txvTotalAmount) == null) return;
        BigDecimal totalAmount = BigDecimal.ZERO;
        mTotalInfo.clear();
        Map<String, Map<String, ProductUnitEntity>> skuAndUnitIdAndUnitMaps = new ProductUnitEntity.Dao().getSKUAndUnitIdAndUnitMaps();
        for (VehicleProductDetailEntity_MPU entity : mSelectedInfoModel.mSelectedSKUStatusUseTypeUPidAndEntityMap.values()) {
            Map<String, ProductUnitEntity> productUnitEntities = skuAndUnitIdAndUnitMaps.get(entity.getSKU());
            if (productUnitEntities != null && productUnitEntities.size() > 0) {
                ProductUnitEntity productUnitEntity = productUnitEntities.get(entity.getProductID());
                if (productUnitEntity != null) {
                    BigDecimal amount = BigDecimal.ZERO;
                    // Only lines with a valid price that are not gifts add to the amount, but
                    // every matched line adds to the counts.
                    if (entity.isHadValidPriceAndNotGiftType()) {
                        // Amount is count times standard price; for example count "3" at price
                        // 2.50 gives 7.50, and counts or prices that cannot be converted are taken
                        // as 0.
                        amount = Utils.obj2BigDecimal(entity.getFactLoadCount(), 0.0).multiply(Utils.obj2BigDecimal(productUnitEntity.getStandardPrice(), 0.0));
                        totalAmount = totalAmount.add(amount);
                    }
                    mTotalInfo.addCountByProductBelongKeyAndUnitName(productUnitEntity.getProductBelongKey(), productUnitEntity.getUnit(), Utils.obj2int(entity.getFactLoadCount()), amount);
                }
            }
        }
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(totalAmount));
        getTextView(R.id.txvTotalCount).setText(mTotalInfo.getTotalCountDisplayStringByUnitName());
    }

    //<editor-fold desc="获取空闲车辆">
    private void requestFreeVehicleList() {
        if (!isEnablePickVehicleWhenApplyLoading()) return;
        new AsyncGetInterface<OrderTaskAddOrReviewActivity.AsyncDeliveryFreeVehicle>(this
                , "DeliveryTask.Vehicle.GetFreeVehicleList"
                , new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<OrderTaskAddOrReviewActivity.AsyncDeliveryFreeVehicle>() {
            @Override
            public void onAsyncGetInterfaceCompleted(OrderTaskAddOrReviewActivity.AsyncDeliveryFreeVehicle pValueIn) {
                // A null response means a network error; a result flagged as an error shows its
                // message, and both keep the old list.
                if (pValueIn == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }
                if (pValueIn.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(pValueIn.Message);
                    return;
                }
                // The vehicle list arrives as a JSON string inside the response data.
                String json = pValueIn.Data.VehicleList;
                if (TextUtils.isEmpty(json)) {
                    ToastEx.makeTextAndShowLong(R.string.label_NotGetStockDataMsg);
                } else {
                    // The old list is cleared only when a non-empty JSON string arrived, so a
                    // blank reply keeps earlier vehicles.
                    mFreeVehicleList.clear();
                    List<VehicleEntity> freeVehicleList = JsonUtils.fromJson(json, new TypeToken<ArrayList<VehicleEntity>>() {
                    }.getType());
                    if (freeVehicleList != null && !freeVehicleList.isEmpty()) {
                        mFreeVehicleList.addAll(freeVehicleList);
                    }
                    // With exactly one free vehicle it is selected and shown; with more the user
                    // must pick one.
                    if (mFreeVehicleList.size() == 1) {
                        mSelectedVehicle = mFreeVehicleList.get(0);
                        getTextView(R.id.edtPickVehicle).setText(mSelectedVehicle.getVehicleNumber());
                    }
                }
            }
        }, OrderTaskAddOrReviewActivity.AsyncDeliveryFreeVehicle.class).execute();
    }
    //</editor-fold>

    //<editor-fold desc="商品搜索">
    protected final void resetInputArea() {
        hideSoftKeyboard();
        getEditText(R.id.edSearch).setText("");
        getEditText(R.id.edSearch).clearFocus();
        getView(R.id.rlSearchResult).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
//</editor-fold>
}
