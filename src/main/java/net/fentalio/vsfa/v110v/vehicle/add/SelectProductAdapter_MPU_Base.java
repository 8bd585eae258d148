/*
 * Base adapter for a product-picking list, where each row is a product SKU with a stock status.
 * Every row binds its image, its name, a hidden promotion label and, when multi-unit mode is on,
 * its per-unit prices, and then calls a subclass hook for the rest. Selection lives in one shared
 * list of keys (SKU followed by stock status): subclasses toggle keys on clicks, and filtering
 * reads them to lift chosen rows to the top.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

abstract class SelectProductAdapter_MPU_Base extends BaseAdapterEx3<ProductSKUStockEntity> {
    /**
     * Keys are SKU plus status, e.g. SKU "A1" with status "02" gives "A102". The subclass
     * listeners add a key only when it is absent, so the list works as a set.
     */
    protected final List<String> mSelectedProductSkuAndStatusList=new ArrayList<String>();


    public SelectProductAdapter_MPU_Base(Context context, List<ProductSKUStockEntity> dataArrayList) {
        super(context, 0, dataArrayList);
        // getItemLayoutResId runs during super construction, before any subclass field is set, so
        // every override must return a constant that needs no subclass state.
        this.mItemLayoutResId = getItemLayoutResId();
    }

    protected abstract int getItemLayoutResId();

    @Override
    public void convertView(ViewHolder viewHolder, ProductSKUStockEntity entity) {
        convertView_initBaseProductInfoView(viewHolder, entity);
        convertView_initOtherView(viewHolder, entity);
    }

    protected abstract void convertView_initOtherView(final ViewHolder viewHolder, final ProductSKUStockEntity entity);

    protected void convertView_initBaseProductInfoView(final ViewHolder viewHolder, final ProductSKUStockEntity entity) {
        ProductImageHelper.showProductImage(entity.getSKU(), viewHolder.getImageView(R.id.imgProductImage));
        ((TextView) viewHolder.getView(R.id.tvProductName)).setText(entity.getSKUName());
        ((TextView) viewHolder.getView(R.id.tvPromotion)).setVisibility(View.GONE);
        if (CM01_LesseeCM.isEnableMultiProductUnitsMode()) {
            convertView_initBaseProductInfoView_WhenEnableMultiProductUnitsMode(viewHolder, entity);
        }
    }

    /**
     * Hides the big-unit price. tvUnitPrice then lists every unit of the SKU, each formatted by
     * label_PriceAndUnit from its price plus currency label and its unit name, and ends with a
     * full-width space.
     */
    protected void convertView_initBaseProductInfoView_WhenEnableMultiProductUnitsMode(final ViewHolder viewHolder, final ProductSKUStockEntity dataArrayPosition) {
        ((TextView) viewHolder.getView(R.id.tvBigUnitPrice)).setVisibility(View.GONE);
        TextView tvUnitPrice = (TextView) viewHolder.getView(R.id.tvUnitPrice);
        StringBuilder sbPrice = new StringBuilder();
        String productSKUID = dataArrayPosition.getSKU();
        for (ProductUnitEntity entity : new ProductUnitEntity.Dao().getUnitList(productSKUID)) {
            sbPrice.append(String.format(mContext.getString(R.string.label_PriceAndUnit), NumberUtils.getPrice(entity.getStandardPrice()) + mContext.getString(R.string.label_Money_unit), TextUtils.valueOfNoNull(entity.getUnit())));
            sbPrice.append("　");
        }
        tvUnitPrice.setText(sbPrice);
    }

    /**
     * Returns the field itself, so the caller reads and changes the same selection the rows use.
     */
    public List<String> getSelectedProductSkuAndStatusList() {
        return mSelectedProductSkuAndStatusList;
    }

    @Override
    protected List<ProductSKUStockEntity> performFiltering(List<ProductSKUStockEntity> sourceDataList, CharSequence constraint, Object... args) {
        final String key = TextUtils.valueOfNoNull(constraint);
        final List<ProductSKUStockEntity> filterList = new LinkedList<>();

        List<String> keywordsMatchedSKUList= ProductSKUEntity.Dao.getMatchedSKUList(key);

        for (ProductSKUStockEntity entity : sourceDataList) {
            if (keywordsMatchedSKUList.contains(entity.getSKU())
              ||HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(entity.getSKUName()),key,7)) {
                //如果匹配，那么检测是否已经被选中了
                if(mSelectedProductSkuAndStatusList.contains(entity.getSKU()+entity.getStockStatus())){
                    filterList.add(0,entity);//将被选择的商品排在前面
                }else{
                    filterList.add(entity);
                }
            }
        }
        return filterList;
    }

}
