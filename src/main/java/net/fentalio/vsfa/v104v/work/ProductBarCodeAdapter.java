/*
 * Drop-down adapter for picking a product by bar code: each row shows the bar code above the name
 * and spec, and a chosen item converts to its bar code text.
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
 * 按条码显示和筛选的产品下拉适配器
 */

public class ProductBarCodeAdapter extends BaseAdapterEx<ProductEntity> {


    public ProductBarCodeAdapter(Context context, List<ProductEntity> dataMap) {
        super(context, R.layout.auto_complete_list_item, dataMap);
    }

    @Override
    public CharSequence convertResultToStringEx(ProductEntity productEntity) {
        return productEntity.getBarCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ProductEntity entity) {
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entity.getBarCode());
        String productName = TextUtils.valueOfNoNull(entity.getProductName()) + " " + TextUtils.valueOfNoNull(entity.getSpec());

        ((TextView) convertView.findViewById(android.R.id.text2)).setText(productName);
        return convertView;
    }

    @Override
    protected List<ProductEntity> performFiltering(List<ProductEntity> dataList, CharSequence constraint, Object... params) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) {
            return null;
        } else {
            List<ProductEntity> result = null;
            for (ProductEntity entity : dataList) {
                String data = TextUtils.valueOfNoNull(entity.getProductName()) + " " + TextUtils.valueOfNoNull(entity.getSpec()) + TextUtils.valueOfNoNull(entity.getBarCode());
                if (data.contains(constraint)) {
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
