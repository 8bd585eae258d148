/*
 * Adds a check-all box and per-row checkboxes to the ProductListDialog picker used in the order
 * step, keeping the checked products in the inherited mLastCheckedMap, keyed by product TID. Row
 * checkboxes and the check-all listener both write that map. A row change recomputes the check-all
 * state through onFilterComplete, and a check-all change adds or removes every item the adapter
 * currently holds and then refreshes the list. Every programmatic setChecked on the check-all box
 * runs with its listener detached, so it does not trigger the bulk add or remove. Rows also show a
 * status view when the product has entries in the supplied promotion map.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v003v.component.ProductListDialog;
import net.fentalio.vsfa.v003v.component.ProductListDialogListViewAdapter;
import net.fentalio.vsfa.v104v.work.entity.MS66_SalePromotionEntity;

public class OrderProductListDialog extends ProductListDialog implements AdapterView
        .OnItemClickListener {

    private CompoundButton.OnCheckedChangeListener checkAllChangeListener;
    /**
     * Maps a product TID to its promotion entries; a missing or empty entry hides that row's
     * status view.
     */
    private final Map<String,List<MS66_SalePromotionEntity.TypeA>> mProductIdAndTypaAEntityMap;

    public OrderProductListDialog(final Context context,
                                  List<ProductEntity> allProducts,
                                  OnMultiProductItemSelectListener listener, Map<String, List<MS66_SalePromotionEntity.TypeA>> productIdAndTypaAEntityMap) {
        super(context, allProducts, listener,R.layout.order_all_product);
        mProductIdAndTypaAEntityMap = productIdAndTypaAEntityMap;
    }

    @Override
    protected void btnClean() {//重写父类方法
        // The listener is detached so unchecking does not run the bulk remove. The map is then
        // cleared in full, including products hidden by a filter.
        checkAll.setOnCheckedChangeListener(null);
        checkAll.setChecked(false);
        checkAll.setOnCheckedChangeListener(checkAllChangeListener);
         mLastCheckedMap.clear();
         mAdapter.refresh();
    }

    @Override
    protected ProductListDialogListViewAdapter getAdapter() {//重写父类方法
        return new OrderProductListDialogListViewAdapter(getContext(), getProductEntityList());
    }


    @Override
    public void initView() {
        super.initView();
        checkAll = (CheckBox) findViewById(R.id.checkAll);
        checkAll.setVisibility(View.VISIBLE);
        // Pre-checks the box when as many products are selected as the list holds. The listener is
        // not attached yet, so this adds nothing to the map.
        if (mLastCheckedMap.size() == getProductEntityList().size()) {
            checkAll.setChecked(true);
        }
        checkAllChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Works on the adapter's current items, which may be a filtered subset, so
                    // products outside that subset keep their selection.
                    for (ProductEntity productEntity : mAdapter.getItems()) {
                        mLastCheckedMap.put(productEntity.getTID(), productEntity);
                    }
                } else {
                    for (ProductEntity productEntity : mAdapter.getItems()) {
                        mLastCheckedMap.remove(productEntity.getTID());
                    }
                }
                mAdapter.refresh();
            }
        };
        checkAll.setOnCheckedChangeListener(checkAllChangeListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggling the row checkbox fires the adapter's onCheckedChanged, which updates the map
        // and the check-all box.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }


    class OrderProductListDialogListViewAdapter extends ProductListDialogListViewAdapter implements CompoundButton.OnCheckedChangeListener {

        public OrderProductListDialogListViewAdapter (Context context, List<ProductEntity> products) {
            super(context, R.layout.work_all_product_item_order, products);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ProductEntity item) {
            super.getView(position, convertView, parent, item);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            View txvStatus = convertView.findViewById(R.id.txvStatus);
            // A product with one or more promotion entries shows the status view; with none, the
            // view is GONE so it takes no space.
            List<MS66_SalePromotionEntity.TypeA> promotionEntities = mProductIdAndTypaAEntityMap.get(item.getTID());
            if(promotionEntities == null || promotionEntities.size()==0){

                txvStatus.setVisibility(View.GONE);
            }else{
                txvStatus.setVisibility(View.VISIBLE);
            }
            // onCheckedChanged reads this tag to learn which product the recycled row now shows.
            checkBox.setTag(item);
            //先把事件置为空，再去设置状态，避免触发监听
            checkBox.setOnCheckedChangeListener(null);
            if (mLastCheckedMap != null && mLastCheckedMap.containsKey(item.getTID())){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ProductEntity productEntity = (ProductEntity)buttonView.getTag();
            if(isChecked){
                if(!mLastCheckedMap.containsKey(productEntity.getTID())){
                    mLastCheckedMap.put(productEntity.getTID(),productEntity);
                }
            }else{
                if(mLastCheckedMap.containsKey(productEntity.getTID())){
                    mLastCheckedMap.remove(productEntity.getTID());
                }
            }
            // After each row change, the check-all box is recomputed against the adapter's current
            // item count.
            onFilterComplete(getItems().size());
        }


        @Override
        public void onFilterComplete(int count) {
            // The map may also hold products outside the current items, so its size is only a
            // first test. For example, with 3 items shown and 3 entries in the map, one of which
            // is hidden, the size test passes but the loop finds a shown item missing and unchecks
            // the box. A count of 0 always leaves the box unchecked.
            if(count>0 && mLastCheckedMap.size()>=count){
                checkAll.setOnCheckedChangeListener(null);
                checkAll.setChecked(true);
                checkAll.setOnCheckedChangeListener(checkAllChangeListener);
                for(ProductEntity productEntity : getItems()){
                    if(!mLastCheckedMap.containsKey(productEntity.getTID())){
                        checkAll.setOnCheckedChangeListener(null);
                        checkAll.setChecked(false);
                        checkAll.setOnCheckedChangeListener(checkAllChangeListener);
                        return;
                    }
                }
            }else{
                checkAll.setOnCheckedChangeListener(null);
                checkAll.setChecked(false);
                checkAll.setOnCheckedChangeListener(checkAllChangeListener);
            }
        }
    }
}
