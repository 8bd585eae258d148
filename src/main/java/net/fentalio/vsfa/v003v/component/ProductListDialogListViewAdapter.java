package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

/**
 * 产品选择列表: the products of the product picker, filtered by name (or its pinyin), series (品类),
 * brand (分类) and product type.
 */
public class ProductListDialogListViewAdapter extends BaseAdapterEx<ProductEntity> {
    public ProductListDialogListViewAdapter(Context context, List<ProductEntity> products) {
        this(context, R.layout.product_list_dialog_item, products);
    }

    public ProductListDialogListViewAdapter(Context context, int layoutResId, List<ProductEntity> products) {
        super(context, layoutResId, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ProductEntity item) {
        TextView txvProductName = convertView.findViewById(R.id.txvProductName);
        if (txvProductName != null) txvProductName.setText(item.getProductName());
        return convertView;
    }

    /**
     * args: name or pinyin keyword, series ids (品类), brand ids (分类), product type ids; a blank value does
     * not filter.
     */
    @Override
    protected List<ProductEntity> performFiltering(List<ProductEntity> origData, CharSequence constraint, Object... args) {
        String keyword = args.length > 0 ? TextUtils.valueOfNoNull(args[0]).trim() : "";
        String seriesIds = args.length > 1 ? TextUtils.valueOfNoNull(args[1]) : "";
        String brandIds = args.length > 2 ? TextUtils.valueOfNoNull(args[2]) : "";
        String typeIds = args.length > 3 ? TextUtils.valueOfNoNull(args[3]) : "";
        List<ProductEntity> result = new ArrayList<>();
        for (ProductEntity item : origData) {
            if (!keyword.isEmpty() && !TextUtils.valueOfNoNull(item.getProductName()).contains(keyword)
                    && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(item.getProductName()), keyword, 7)) continue;
            if (!seriesIds.isEmpty() && !ITreeNode.NodeUtils.containsId(seriesIds, TextUtils.valueOfNoNull(item.getProductCategoryKey()))) continue;
            if (!brandIds.isEmpty() && !ITreeNode.NodeUtils.containsId(brandIds, TextUtils.valueOfNoNull(item.getProductBelongKey()))) continue;
            if (!typeIds.isEmpty() && !ITreeNode.NodeUtils.containsId(typeIds, TextUtils.valueOfNoNull(item.getProductTypeKey()))) continue;
            result.add(item);
        }
        return result;
    }
}
