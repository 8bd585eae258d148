package net.fentalio.vsfa.v030v.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.RecyclerViewItemDecorationHelper;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

/**
 * 类描述:收藏商品（界面）
 */
public class ProductFavoriteActivity extends VSfaBaseActivity implements View.OnClickListener  {

    /**
     * Edits happen in memory on this list. Reorders and deletes reach the database only through
     * save(), which writes positions in this list's order.
     */
    private List<StockProductEntity> allFavoriteProductList = new ArrayList<StockProductEntity>();
    private InnerAdapter innerAdapter;
    private LinearLayout llAllData;
    private TextViewEx txvAllData;
    private TextViewEx txvTips;

    /**
     * Confirming here finishes without saving, so unsaved reorders and deletes are dropped.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this).setTitle(R.string.label_warning_infomation).setMessage(R.string.info_route_exit_infomation)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnRight:
                // Only this button persists the edits; the activity closes once save() has queued
                // the uploads.
                save();
                finish();
                break;
            case R.id.btnAdd:
                // On return, onResumeNow reloads the list from the database, so unsaved reorders
                // and deletes made here are lost.
                startActivity(new Intent(mContext, ProductFavoriteSettingsActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_favorite_settings);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.title_product_favorite);
        llAllData = (LinearLayout) findViewById(R.id.llAllData) ;
        txvAllData = (TextViewEx) findViewById(R.id.txvAllData);
        txvTips = (TextViewEx) findViewById(R.id.txvTips);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_save);
        btnRight.setOnClickListener(this);
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setText(R.string.label_add);
        btnAdd.setOnClickListener(this);


        RecyclerView lvProductFavoriteHistories = (RecyclerView)findViewById(R.id.lvProductFavorite);
        lvProductFavoriteHistories.addItemDecoration(RecyclerViewItemDecorationHelper.getGroupsSeparatorLine(mContext));
        innerAdapter = new InnerAdapter(allFavoriteProductList);
        innerAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) lvProductFavoriteHistories.getParent(), false));
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(innerAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(lvProductFavoriteHistories);
        innerAdapter.enableDragItem(itemTouchHelper);
        lvProductFavoriteHistories.setAdapter(innerAdapter);
        //设置显示条目
        int itemSize = allFavoriteProductList.size();
        if (txvAllData != null) {
            txvAllData.setText("收藏产品数："+itemSize);
        }
    }

    /**
     * Runs on every resume and replaces the working list with what is stored, so pending edits are
     * discarded.
     */
    @Override
    protected void onResumeNow() {
        StockProductEntity.Dao dao = new StockProductEntity.Dao(this);
        allFavoriteProductList = dao.getAllFavoriteProductList();//获取所有收藏产品列表
        innerAdapter.setNewData(allFavoriteProductList);
        innerAdapter.notifyDataSetChanged();

        //设置显示条目
        int itemSize = allFavoriteProductList.size();
        if (txvAllData != null) {
            txvAllData.setText("收藏产品数："+itemSize);
        }
    }

    class InnerAdapter extends BaseItemDraggableAdapter<StockProductEntity, BaseViewHolder>{
        public InnerAdapter(List<StockProductEntity> mData) {
            super(R.layout.favorite_product_item, mData);
        }

        /**
         * Each bind sets or hides every view, because rows are reused and would otherwise keep
         * another product's state.
         */
        @Override
        protected void convert(BaseViewHolder helper, final StockProductEntity item) {
            TextView tvProductName = (TextView) helper.getView(R.id.tv_product_name);
            tvProductName.setText(item.getProductName());
            TextView tvSmallUnitPrice= (TextView) helper.getView(R.id.tv_small_unitprice);
            tvSmallUnitPrice.setText(NumberUtils.getPrice(item.getStandardPrice()));
            TextView tvSmallUnit = (TextView) helper.getView(R.id.tv_small_unit);
            tvSmallUnit.setText(mContext.getString(R.string.text_yuan_slash)+ TextUtils.valueOfNoNull(item.getProductUnit()));
            TextView tvBigUnitPrice = (TextView)helper.getView(R.id.tv_big_unitprice);
            TextView tvBigUnit = (TextView) helper.getView(R.id.tv_big_unit);
            // The big-unit price and unit show only for products that have a big-unit ID.
            if(!TextUtils.isEmpty(item.getBigProductID())) {
                tvBigUnitPrice.setVisibility(View.VISIBLE);
                tvBigUnitPrice.setText(NumberUtils.getPrice(item.getBigStandardPrice()));
                tvBigUnit.setVisibility(View.VISIBLE);
                tvBigUnit.setText(mContext.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(item.getBigProductUnit()));
            }else {
                tvBigUnitPrice.setVisibility(View.GONE);
                tvBigUnit.setVisibility(View.GONE);
            }
            // A promotion shows only when start, end and content are all present, the current time
            // lies in that range, and IsEnabled is "1".
            boolean isShowPromotion = !TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotion_StartDateTime())
                    && !TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotion_EndDateTime())
                    && !TextUtils.isEmpty(item.getPromotion_Content())
                    && isContainTime(item);
            final TextView tvPromotion = (TextView) helper.getView(R.id.tv_item_promotion);
            if(!isShowPromotion || !"1".equals(item.getPromotion_IsEnabled())) {
                tvPromotion.setVisibility(View.GONE);
            }else{
                tvPromotion.setVisibility(View.VISIBLE);
                tvPromotion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageUtils.showOkMessageBox(mContext,
                                TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductName())?"":(""+item.getProductName())
                                ,TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotion_Content())?""
                                :item.getPromotion_Content());
                    }
                });
            }
          helper.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                MessageUtils.showQuestionMessageBox(ProductFavoriteActivity.this, R.string.Info_delele_product_favorite, R.string.info_cancle, null, R.string.info_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This removes the product from the working list only. The stored favorite
                        // is deleted when save() runs.
                        allFavoriteProductList.remove(item);
                        innerAdapter.notifyDataSetChanged();
                        //设置显示条目
                        int itemSize = allFavoriteProductList.size();
                        if (txvAllData != null) {
                            txvAllData.setText("收藏产品数："+itemSize);
                        }
                    }
                });
              }
          });
        }
        /**
         * Both times must be in yyyy-MM-dd HH:mm:ss. A value that will not parse hides the
         * promotion instead of failing the row.
         */
        private boolean isContainTime(StockProductEntity item) {
            try {
                return VSfaInnerClock.isContainTime(DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss", item.getPromotion_StartDateTime()),DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss", item.getPromotion_EndDateTime()));
            } catch (ParseException e) {
               return false;
            }
        }
    }

    /**
     * Brings the favorites table in line with the working list in two passes. Both passes use one
     * batch ID, so a single upload run sends all the changes.
     */
    public void save() {
        ProductFavoriteEntity_MS221.Dao dao = new ProductFavoriteEntity_MS221.Dao(this);
        Map<String, ProductFavoriteEntity_MS221> allProductFavoriteMap = dao.getAllProductFavoriteMap();
        Map<String, StockProductEntity> tempMap = new HashMap<String, StockProductEntity>();
        // If a SKU appears twice, the later entry wins.
        for (StockProductEntity product : allFavoriteProductList) {
            tempMap.put(product.getSKU(),product);
        }
        Set<Map.Entry<String, ProductFavoriteEntity_MS221>> favoriteMapEntry = allProductFavoriteMap.entrySet();//获取所有产品关注表中的数据
        String batchID = RandomUtils.getRrandomUUID();
        for (Map.Entry<String, ProductFavoriteEntity_MS221> productFavoriteEntity_ms221Entry : favoriteMapEntry) {
             String sku = productFavoriteEntity_ms221Entry.getKey();
             StockProductEntity product = tempMap.get(sku);
            // A stored favorite missing from the list was deleted on screen. Its row is removed,
            // and the TID taken from the map read before the delete is queued for upload.
            if (product == null) {
                new ProductFavoriteEntity_MS221.Dao(mContext).deleteProduct(sku);
                SyncTaskManager.createUploadData(ProductFavoriteActivity.this, batchID,
                        "MS221_AccountOftenProduct", productFavoriteEntity_ms221Entry.getValue().getTID());
            }
        }
        // Re-read after the deletes so only the remaining rows are looked up.
        Map<String, ProductFavoriteEntity_MS221> ProductFavoriteMap = dao.getAllProductFavoriteMap();
        for (int i = 0; i < allFavoriteProductList.size(); i++) {
             // Every listed SKU must have a stored row, or productFavorite is null here.
             ProductFavoriteEntity_MS221 productFavorite = ProductFavoriteMap.get(allFavoriteProductList.get(i).getSKU());
            // Order is the list position: three products get "0", "1" and "2", so a dragged item
            // is saved in its new place.
            productFavorite.setOrder(String.valueOf(i));
            dao.save(productFavorite);
            SyncTaskManager.createUploadData(this, batchID, "MS221_AccountOftenProduct", productFavorite.getTID());
        }
        // One upload is started for the whole batch after every row has been queued.
        SyncService.startUploadDataService(ProductFavoriteActivity.this, "ProductFavorite", batchID);
    }
}
