/*
 * Runs the search bar of the sell screen, where products come from text search over the vehicle's
 * stock, barcode scans and a product picker. Each route adds order lines to the shared sales group
 * and keys to the shared selected list, both passed in by the fragment. A key is the SKU id
 * followed by a stock status code. A scan resolves to one SKU and then one stock status, creates a
 * line if the key is new, and adds one to the scanned unit after a stock check. When the AI
 * first-click rule applies, the entry controls open the AI camera instead. initView_SearchBar must
 * run before add, onBack, onSearch or resetInputArea, since they use the views it assigns.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity_MPU;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v006v.scan.ScannedSkuHolder;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;

public class SellFragment_SearchBar_MPU {
    /**
     * Request code for the QR scanner; onActivityResult sends results with this code to
     * onBarCodeScanned.
     */
    private static final int INTENT_BAR_CODE_NUM = 20000;
    private final SellFragment_MPU mSellFragment;
    /**
     * Order lines are sub items of this group, and new lines are always inserted at index 0, so
     * the newest line comes first.
     */
    private final SellGroupEntity_MPU m销售清单GroupEntity;
    /**
     * Owned by the fragment and changed in place here. Entries are SKU id plus status code, so SKU
     * "A1" with status "01" gives "A101". The list decides whether a scan needs a new line, and it
     * is handed to the picker and the search adapter.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList;
    private View rlSearchResult;
    private EditText edSearch;
    private SearchResultAdapter_MPU mSearchResultAdapter;
    /**
     * Key holds the last SKU whose status was picked in the dialog, and value holds the chosen
     * code. Only one SKU is remembered, so scanning a different SKU that has both statuses prompts
     * again.
     */
    private final KeyValueEntity mOnBarCodeScannedLastSkuAndDefaultStockStatusMap = new KeyValueEntity();
    /**
     * Stays null until initView_SearchBar runs, and setAiButtonBigVisibility checks for that.
     */
    private View btnAiBig;

    public SellFragment_SearchBar_MPU(SellFragment_MPU sellFragment,
                                      SellGroupEntity_MPU 销售清单GroupEntity,
                                      ArrayList<String> selectedProductSkuAndStatusList) {
        mSellFragment = sellFragment;
        m销售清单GroupEntity = 销售清单GroupEntity;
        mSelectedProductSkuAndStatusList = selectedProductSkuAndStatusList;
    }
    /**
     * Clears the search input, then adds one new line and one key per entity. This path does not
     * check the list for an existing key. Each line goes to index 0, so adding [A, B] leaves B
     * above A. Only the last created line is passed to onAddSellProductCompleted, and a toast
     * shows only when a single entity was added.
     */
    public void add(ProductSKUStockEntity... skuEntities) {
        if (skuEntities == null || skuEntities.length == 0) {
            return;
        }
        resetInputArea();
        OrderDetailProductEntity_MPU orderDetailProductEntity = null;
        for (ProductSKUStockEntity skuEntity : skuEntities) {
            // Keys use the same SKU-plus-status form that onBarCodeScanned_CountIt builds.
            mSelectedProductSkuAndStatusList.add(skuEntity.getSKU() + skuEntity.getStockStatus());
            m销售清单GroupEntity.addSubItem(0, orderDetailProductEntity = getNeedAddOrderDetailProductEntity(skuEntity));
        }
        mSellFragment.onAddSellProductCompleted(orderDetailProductEntity);

        if(skuEntities.length == 1) {
            ToastEx.showLong(String.format(Locale.getDefault(), "添加“%s”成功.", skuEntities[0].getSKUName()));
        }
    }

    /**
     * Each key is looked up in the fragment's map from key to vehicle stock entity, and the
     * results go to the varargs add in the same order.
     */
    public void add(List<String> skuAndStatusStrList) {
        if (skuAndStatusStrList == null || skuAndStatusStrList.isEmpty()) {
            return;
        }
        List<ProductSKUStockEntity> skuEntityList = new ArrayList<>(skuAndStatusStrList.size());
        for (String skuAndStatusStr : skuAndStatusStrList) {
            skuEntityList.add(mSellFragment.getSkuStatusAndEtityMapInVehicle().get(skuAndStatusStr));
        }
        add(skuEntityList.toArray(new ProductSKUStockEntity[0]));
    }

    /**
     * Finds the line by key, then its use-type node by use-type key, then the unit by product id.
     * The stock presenter must accept the change from the current count to current plus addCount;
     * if it refuses, a toast shows, the count stays as it was, and null is returned. Example:
     * count 2 and addCount 1 call changeUseCount with 2 and 3, then set 3. Every no-match case
     * returns null.
     */
    private MultiItemEntity addProductUnitCount(String skuAndStatusKey, String useTypeKey, String productId, int addCount) {
        List<OrderDetailProductEntity_MPU> childrenNodes =  m销售清单GroupEntity.getSubItems();
        if (childrenNodes == null || childrenNodes.isEmpty()) {
            return null;
        }
        for (OrderDetailProductEntity_MPU orderDetailProductEntity : childrenNodes) {
            if (orderDetailProductEntity == null) {
                continue;
            }
            if (!orderDetailProductEntity.getSKUAndStatusAsKey().equals(skuAndStatusKey)) {
                continue;
            }
            List<OrderUseTypeDetailProduct_MPU> sub子Node包Entities = orderDetailProductEntity.getSubItems();
            if (sub子Node包Entities == null || sub子Node包Entities.isEmpty()) {
                continue;
            }
            for (OrderUseTypeDetailProduct_MPU 子Node包 : sub子Node包Entities) {
                if (!TextUtils.equals(子Node包.getUseTypeKey(), useTypeKey)) {
                    continue;
                }
                List<ProductUnit> subProductUnitEntities = 子Node包.getUnits();
                if (subProductUnitEntities.isEmpty()) {
                    continue;
                }
                for (ProductUnit productUnit : subProductUnitEntities) {
                    if (!TextUtils.equals(productUnit.getProductID(), productId)) {
                        continue;
                    }
                    // The stock change is asked for before the count is written, so a refusal
                    // leaves the model untouched.
                    int currentCount = productUnit.getProductCountAsInt();
                    int newCount = currentCount + addCount;
                    if(!StockOperationPresentation_MPU.getInstance().changeUseCount(orderDetailProductEntity.getSKU(), orderDetailProductEntity.getStockStatus(),
                            productId, currentCount, newCount)){
                        ToastEx.showLong(String.format("“%s”库存不足!", productUnit.getProductName()));
                        return null;
                    }
                    productUnit.setProductCount(newCount);
                    ToastEx.showLong(String.format("“%1$s”\n数量+1%2$s | 共%3$d%2$s", productUnit.getProductName()
                            , productUnit.getProductUnit(), newCount));
                    return orderDetailProductEntity;
                }
                // Only the first use-type node with a matching key is searched. If it has no unit
                // with this product id, the search ends here.
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a new line for the entity's own stock status and the fragment's customer and price
     * group, with exactly one use-type child.
     */
    private OrderDetailProductEntity_MPU getNeedAddOrderDetailProductEntity(ProductSKUStockEntity skuEntity) {
        OrderDetailProductEntity_MPU parent = OrderDetailProductEntity_MPU.newInstance(skuEntity, skuEntity.getStockStatus()
                , mSellFragment.getCustomerID(), mSellFragment.getProductPriceCustomerGroupdIdFinal());
        parent.addSubItem(getNeedAddOrderUseTypeDetailProduct(parent));
        return parent;
    }

    /**
     * Gift products get use type "02" and all others get "01". onBarCodeScanned_CountIt uses the
     * same rule, so addProductUnitCount can find this node later.
     */
    private OrderUseTypeDetailProduct_MPU getNeedAddOrderUseTypeDetailProduct(OrderDetailProductEntity_MPU parent) {
        return OrderUseTypeDetailProduct_MPU.newInstance(parent.isGiftProductType() ? "02" : "01"
                , parent, mSellFragment.getProductPriceCustomerGroupdIdFinal());
    }

    /**
     * Wires every search bar control and creates the result adapter. The later methods depend on
     * the views assigned here.
     */
    public void initView_SearchBar(View rootView) {
        ScanHelper.initScanButton(mSellFragment.getContext(), (ImageView) rootView.findViewById(R.id.btnScanCode), mSellFragment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search field loses focus before either the AI camera or the scanner opens.
                if (edSearch != null && edSearch.hasFocus()) {
                    edSearch.clearFocus();
                }
                // If the AI rule opened the camera, the scanner is not started.
                if (onFirstAiOcrClick()) {
                    return;
                }
                SoftKeyboardUtils.hide(mSellFragment, mSellFragment.getView());
                QrScanHelper.startForResult(mSellFragment, INTENT_BAR_CODE_NUM);
            }
        });
        edSearch = (EditText)rootView.findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(mSearchTextWatcher);
        edSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus may open the AI camera instead. In that case focus is dropped
                // again, so the field cannot be used for typing.
                if (hasFocus && onFirstAiOcrClick()) {
                    edSearch.clearFocus();
                    return;
                }
                // Refreshes the selected marks, because the list may have changed since the
                // results were last shown.
                if (hasFocus && mSearchResultAdapter != null) {
                    //需要更新一次已选状态
                    mSearchResultAdapter.refresh();
                }
            }
        });

        rootView.findViewById(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edSearch != null && edSearch.hasFocus()) {
                    edSearch.clearFocus();
                }
                if (onFirstAiOcrClick()) {
                    return;
                }
                SoftKeyboardUtils.hide(mSellFragment, mSellFragment.getView());
                // Passes the shared list so the picker can work with what is already chosen. The
                // picked keys come back through onActivityResult.
                SelectProductActivity.start(mSellFragment, mSellFragment.getCustomerID()
                        , mSelectedProductSkuAndStatusList, 2, mSellFragment.getProductCustomerGroupIdDownloaded());
            }
        });

        View btnAi = rootView.findViewById(R.id.btnAI);
        // Visibility is set once here from the AI flag.
        btnAi.setVisibility(AI_OCR_Manager.isEnableAiOcr4AutoOrder() ? View.VISIBLE : View.GONE);
        // Unlike the scan and add buttons, this one opens the AI camera directly and skips
        // onFirstAiOcrClick.
        btnAi.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  if (edSearch != null && edSearch.hasFocus()) {
                      edSearch.clearFocus();
                  }
                  mSellFragment.onAiOcrClick();
            }
        }));

        btnAiBig = rootView.findViewById(R.id.button2);
        // The large AI button copies the small one's visibility and forwards clicks with
        // performClick, so both share one handler.
        btnAiBig.setVisibility(btnAi.getVisibility());
        btnAiBig.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAi.performClick();

            }
        }));
        rlSearchResult = rootView.findViewById(R.id.rlSearchResult);
        ListView lvSearchResult = (ListView)rootView.findViewById(R.id.lvSearchResult);
        // The empty view shows when the filter leaves no items.
        lvSearchResult.setEmptyView(rootView.findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductSKUStockEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ProductSKUStockEntity entity) {
                // Tapping a result adds it as a new line. add resets the input area, which hides
                // the results.
                add(entity);
            }
        });
        // The adapter gets a copy of the map's values taken at this moment.
        lvSearchResult.setAdapter(mSearchResultAdapter = new SearchResultAdapter_MPU(mSellFragment.getActivity(), new ArrayList<ProductSKUStockEntity>(mSellFragment.getSkuStatusAndEtityMapInVehicle().values())));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored.
        if (data == null || resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case INTENT_BAR_CODE_NUM:
                // A null scan result becomes a non-null string before lookup. No ScannedSkuHolder
                // is passed, so nothing records the SKU.
                onBarCodeScanned(net.fentalio.framework.utils.TextUtils.valueOfNoNull(QrScanHelper.onResult(requestCode, resultCode, data)), null);
                break;
            // This result carries a list of SKU-plus-status keys under the extra name below, and
            // add(List) consumes it.
            case 10000:
                //此处data不能为空
                add(data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS"));
                break;
        }
    }

    /**
     * Returns true when the field is empty and the results are hidden, so the caller may go on
     * with back. Otherwise it clears the field, hides the results and returns false to consume the
     * press.
     */
    public boolean onBack() {
        if (edSearch.getText().toString().equals("") && rlSearchResult.getVisibility() == View.GONE) {
            return true;
        } else {
            edSearch.setText("");
            rlSearchResult.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * 销售扫码,数量+1
     */
    public void onBarCodeScanned(String barCode, ScannedSkuHolder skuHolder) {
        // Clears the input, then ScanHelper resolves the barcode to one SKU. It uses the stock
        // check below, the SKU name for display and the status chooser as its final callback.
        // skuHolder may be null.
        resetInputArea();
        ScanHelper.onBarCodeScannedAndChooseOnlyOne(mSellFragment.getContext(), barCode, "库存不足!",
                (keyValueEtity, useType) -> onBarCodeScannedAndIsTheSkuHadStock(keyValueEtity),
                ProductSKUEntity::getSKUName, (keyValueEtity, stockEntity) -> onBarCodeScannedAndSelectStockStatus(keyValueEtity, stockEntity, skuHolder));
    }

    /**
     * Status "01" is checked first and "03" second. Example: no "01" stock but some "03" stock
     * returns the map entry for skuId + "03". With neither, null is returned.
     */
    private ProductSKUStockEntity onBarCodeScannedAndIsTheSkuHadStock(String skuId) {
        //先取状态01的库存,没有再取状态03的,都没有库存返回null
        if (StockOperationPresentation_MPU.getInstance().isHadStock(skuId, "01")) {
            return mSellFragment.getSkuStatusAndEtityMapInVehicle().get(skuId + "01");
        } else if (StockOperationPresentation_MPU.getInstance().isHadStock(skuId, "03")) {
            return mSellFragment.getSkuStatusAndEtityMapInVehicle().get(skuId + "03");
        }
        return null;
    }

    /**
     * The entity's key is the barcode and its value is the SKU id. The barcode must match a unit
     * in that SKU's unit map; otherwise a tip shows and nothing is recorded, not even in
     * skuHolder.
     */
    protected void onBarCodeScannedAndSelectStockStatus(KeyValueEntity keyValueEntity
            , ProductSKUStockEntity stockEntity, ScannedSkuHolder skuHolder) {
        if (keyValueEntity == null) {
            return;
        }
        final String skuId = keyValueEntity.getValue();
        final String barcode = keyValueEntity.getKey();
        ProductUnitEntity productUnitEntity = new ProductUnitEntity.Dao().getUnitIdAndUnitMap(skuId).get(barcode);
        if (productUnitEntity == null) {
            ScanHelper.showAndVibrateAndSpeakTip(mSellFragment.requireContext(), "没有找到该条码包装信息");
            return;
        }
        if(skuHolder != null) {
            skuHolder.add(skuId);
        }
        boolean isHadStockOf01 = StockOperationPresentation_MPU.getInstance().isHadStock(skuId, "01");
        boolean isHadStockOf03 = StockOperationPresentation_MPU.getInstance().isHadStock(skuId, "03");
        // With stock in both statuses, the remembered choice is used or a dialog asks. With stock
        // in one, that status is used. With neither, nothing happens.
        if (isHadStockOf01 && isHadStockOf03) {
            //先获取上一次默认的,否则弹框选择01或者03
            if (mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(skuId)) {
                onBarCodeScanned_CountIt(skuId, stockEntity, productUnitEntity, mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue());
                return;
            }
            MessageUtils.showSelectDialog(mSellFragment.requireContext(), "请选择产品的库存状态"
                    , Arrays.asList(new KeyValueEntity("01", StockStatusEnum.getStockStatusDisplayName("01"))
                            , new KeyValueEntity("03", StockStatusEnum.getStockStatusDisplayName("03")))
                    , selectedKeyValue -> {
                        // Closing the dialog without a choice counts nothing and keeps the
                        // remembered entry.
                        if (selectedKeyValue == null) {
                            return;
                        }
                        // Stored before counting, so the next scan of this SKU skips the dialog.
                        mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(skuId);
                        mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(selectedKeyValue.getKey());
                        onBarCodeScanned_CountIt(skuId, stockEntity, productUnitEntity, selectedKeyValue.getKey());
                    });
        } else {
            if (isHadStockOf01) {
                onBarCodeScanned_CountIt(skuId, stockEntity, productUnitEntity, "01");
            } else if (isHadStockOf03) {
                onBarCodeScanned_CountIt(skuId, stockEntity, productUnitEntity, "03");
            }
        }
    }

    /**
     * If no line exists yet for the key, this first checks there is stock for going from 0 to 1.
     * It then records the key and inserts a new line with one use-type child. addProductUnitCount
     * then adds 1 to the unit's count with its own stock check. A failed first check stops
     * everything with a tip.
     */
    protected void onBarCodeScanned_CountIt(String skuId, ProductSKUStockEntity stockEntity, ProductUnitEntity productUnitEntity
            , String stockStatusCode) {
        String productUnitId = productUnitEntity.getProductID();
        String skuAndStatusKey = skuId + stockStatusCode;
        // Uses the same gift rule as getNeedAddOrderUseTypeDetailProduct, so the count update
        // finds the node just created.
        String useType = stockEntity.isGiftProductType() ? "02" : "01";
        if (!mSelectedProductSkuAndStatusList.contains(skuAndStatusKey)) {
            if(!StockOperationPresentation_MPU.getInstance().isHadEnoughCount(skuId, stockStatusCode, productUnitEntity.getProductID(), 0, 1)) {
                ScanHelper.showAndVibrateAndSpeakTip(mSellFragment.requireContext(), "库存不足!");
                return;
            }
            mSelectedProductSkuAndStatusList.add(skuAndStatusKey);
            OrderDetailProductEntity_MPU parent = OrderDetailProductEntity_MPU.newInstance(stockEntity, stockStatusCode, mSellFragment.getCustomerID(), mSellFragment.getProductPriceCustomerGroupdIdFinal());
            parent.addSubItem(OrderUseTypeDetailProduct_MPU.newInstance(useType, parent, mSellFragment.getProductPriceCustomerGroupdIdFinal()));
            m销售清单GroupEntity.addSubItem(0, parent);
        }
        // May return null, for example when stock is refused, and the null is still passed on to
        // the fragment.
        MultiItemEntity multiItemEntity = addProductUnitCount(skuAndStatusKey, useType, productUnitId, 1);
        mSellFragment.onAddSellProductCompleted(multiItemEntity);
    }

    /**
     * 判断是否需要强制打开AI相机。<br/>
     * 本次拜访还没有识别记录,或还没有识别到结果时,打开照相机;
     * 无网络或所有照片都识别超时时,允许手动录入。
     *
     * @return 打开了照相机返回true, 否则返回false
     */
    public boolean onFirstAiOcrClick() {
        // Only these two build flags enable the rule. Every other build falls through to return
        // false.
        if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
            // A server setting can turn the forced camera off. When the setting is absent, the
            // default comes from the current mode.
            if (!CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableAiAutoOrderFirstClickOpen2"
                    , VSfaConfig.isTheFangXiaoMode())) {
                LogEx.w("onFirstAiOcrClick", "不强制打开AI相机", "因为CM01控制了");
                return false;
            }
            // This setting only decides whether the fallback toasts are shown.
            boolean doToastIsOnline = CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableAiAutoOrderFirstClickOpenTip"
                    , true);
            if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance())) {
                LogEx.w("onFirstAiOcrClick", "不强制打开AI相机", "判断当前系统为无网络状态,按JMLMP要求允许人员自己输入");
                if(doToastIsOnline) {
                    ToastEx.makeTextAndShowShort("网络不可用,请手动录入");
                }
                return false;
            }
            // If this visit has no OCR record of type 2, the camera opens and true is returned.
            if (!AI_OCR_StateManager.isTheVisitHadOcrRecord(mSellFragment.getVisitRecordID(), 2)) {
                ToastEx.makeTextAndShowLong("请为您所销售的产品拍照");
                mSellFragment.onAiOcrClick();
                return true;
            }
            // Once any result has been recognised, manual entry is allowed.
            if (mSellFragment.isAiHadResult()) {
                LogEx.i("onFirstAiOcrClick", "不强制打开AI相机", "因为已经识别到至少一项结果.");
                return false;
            }

            AI_OCR_StateManager.VisitState visitState = AI_OCR_StateManager.newVisitStateInstance(VSfaApplication.getInstance(), mSellFragment.getVisitRecordID(), 2);
            List<PhotoPanelEntity> lastPhotos = visitState.getLastOcrPhotos();
            // Manual entry is allowed only if every last photo's exception text contains "超时". An
            // empty or missing text stops the loop. Example: three photos, two timeouts and one
            // empty text opens the camera. With no photos, the camera opens too.
            if (lastPhotos != null && lastPhotos.size() > 0) {
                boolean isAllTimeoutResult = true;
                for (PhotoPanelEntity photoPanelEntity : lastPhotos) {
                    String result = visitState.getPreResponseExceptionByImageUUID(AI_OCR_StateManager.getImageUUID(photoPanelEntity));
                    if (net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(result) || !result.contains("超时")) {
                        isAllTimeoutResult = false;
                        break;
                    }
                }

                if (isAllTimeoutResult) {
                    LogEx.w("onFirstAiOcrClick", "不强制打开AI相机", "因为所有照片都识别超时了,按JMLMP要求允许人员自己输入.");
                    if(doToastIsOnline) {
                        ToastEx.makeTextAndShowShort("识别全部超时,请手动录入");
                    }
                    return false;
                }
            }
            ToastEx.makeTextAndShowLong("请拍摄正确的照片,以供识别产品");
            mSellFragment.onAiOcrClick();
            return true;
        }
        return false;
    }

    /**
     * Blank or whitespace-only text resets the area. Any other text shows the results and rewrites
     * the field with the cursor at the end. The filter uses trimmed text, so "  milk " filters on
     * "milk" while the field keeps the spaces.
     */
    protected void onSearch(String searchText) {
        if(net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(searchText)) {
            resetInputArea();
        } else {
            rlSearchResult.setVisibility(View.VISIBLE);
            // The watcher is detached so this setText does not call onSearch again.
            edSearch.removeTextChangedListener(mSearchTextWatcher);
            edSearch.setText(searchText);
            edSearch.setSelection(edSearch.getText().toString().length());
            edSearch.addTextChangedListener(mSearchTextWatcher);
            mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
            mSearchResultAdapter.filter(searchText.trim());
        }
    }

    /**
     * The watcher is detached while the text is cleared, so clearing does not run onSearch. It
     * also hides the keyboard, drops focus and hides the results.
     */
    protected final void resetInputArea() {
        SoftKeyboardUtils.hide(mSellFragment, mSellFragment.getView());
        edSearch.removeTextChangedListener(mSearchTextWatcher);
        edSearch.setText(null);
        edSearch.clearFocus();
        edSearch.addTextChangedListener(mSearchTextWatcher);
        rlSearchResult.setVisibility(View.GONE);
    }

    /**
     * Only afterTextChangedEx passes text on, to onSearch; the other two callbacks do nothing.
     */
    private final TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChangedEx(Editable s) {
            onSearch(s.toString());
        }
    };

    /**
     * Changes visibility only after the view exists and while AI OCR is enabled. Otherwise the
     * call is ignored.
     */
    public void setAiButtonBigVisibility(int visibility) {
        if(btnAiBig != null){
            if(AI_OCR_Manager.isEnableAiOcr4AutoOrder()) {
                btnAiBig.setVisibility(visibility);
            }
        }
    }
}
