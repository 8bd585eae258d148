/*
 * Drop-down adapter for picking a product by name and spec: rows show "name spec" above the bar
 * code, and a chosen item converts to "name spec". Filtering searches that same text only, not the
 * bar code.
 */
package net.fentalio.vsfa.v104v.work;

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

/**
 * 按名称和规格显示和筛选的产品下拉适配器
 */

public class ProductNameAdapter extends BaseAdapterEx<ProductEntity> {


    public ProductNameAdapter(Context context, List<ProductEntity> dataMap) {
        super(context, R.layout.auto_complete_list_item, dataMap);
    }

    @Override
    public CharSequence convertResultToStringEx(ProductEntity productEntity) {
        // A null name or spec becomes empty text, so a product with neither gives a single space.
        return TextUtils.valueOfNoNull(productEntity.getProductName()) + " " + TextUtils.valueOfNoNull(productEntity.getSpec());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ProductEntity entity) {

        String productName = TextUtils.valueOfNoNull(entity.getProductName()) + " " + TextUtils.valueOfNoNull(entity.getSpec());
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(productName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(entity.getBarCode());

        return convertView;
    }

    @Override
    protected List<ProductEntity> performFiltering(List<ProductEntity> dataList, CharSequence constraint, Object... params) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) {
            return null;
        } else {
            List<ProductEntity> result = null;
            for (ProductEntity entity : dataList) {
                String data = TextUtils.valueOfNoNull(entity.getProductName()) + " " + TextUtils.valueOfNoNull(entity.getSpec());
                if (TextUtils.isEmptyOrOnlyWhiteSpace(data)) {
                    continue;
                }
                if (constraint.length() <= data.length() && data.indexOf(constraint.toString()) != -1) {
                    if (result == null) {
                        result = new ArrayList<ProductEntity>();
                    }
                    result.add(entity);
                }
            }
            return result;
        }
    }
}
