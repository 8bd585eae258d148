package net.fentalio.vsfa.v110v.vehicle.loading;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 装车时从仓库在线库存中勾选商品(按"产品+库存状态"), 已在单据中的商品不再列出。
 * 确定后以 SelectedProductEntity 返回新勾选的商品。
 */
public class LoadingSelectProductActivity extends VSfaBaseActivity {
    private static final String EXTRA_KEY_LST_ALL_PRODUCTS = "AllProductEntity";
    private static final String EXTRA_KEY_LST_SELECTED_PRODUCTS = "SelectedProductEntity";

    private final List<ProductEntity> mProductList = new ArrayList<>();
    private final Set<String> mCheckedKeys = new HashSet<>();
    private BaseAdapterEx3<ProductEntity> mAdapter;

    public static void startActivityForResult(BaseActivity activity, ArrayList<ProductEntity> allProducts, ArrayList<ProductEntity> selectedProducts, AvoidOnActivityResultListener listener) {
        Intent intent = new Intent(activity, LoadingSelectProductActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_KEY_LST_ALL_PRODUCTS, allProducts);
        intent.putParcelableArrayListExtra(EXTRA_KEY_LST_SELECTED_PRODUCTS, selectedProducts);
        activity.startActivityForResult(intent, listener);
    }

    private static String getKey(ProductEntity entity) {
        return entity.getTID() + entity.getStockSatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_select_product_activity);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_AddProduct);
        getTextView(R.id.btnRight).setText(R.string.label_ok);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });

        Set<String> alreadySelected = new HashSet<>();
        ArrayList<ProductEntity> selected = getIntent().getParcelableArrayListExtra(EXTRA_KEY_LST_SELECTED_PRODUCTS);
        if (selected != null) {
            for (ProductEntity entity : selected) {
                if (entity != null) alreadySelected.add(getKey(entity));
            }
        }
        ArrayList<ProductEntity> all = getIntent().getParcelableArrayListExtra(EXTRA_KEY_LST_ALL_PRODUCTS);
        if (all != null) {
            for (ProductEntity entity : all) {
                if (!alreadySelected.contains(getKey(entity))) mProductList.add(entity);
            }
        }

        mAdapter = new BaseAdapterEx3<ProductEntity>(this, R.layout.loading_select_product_item, mProductList) {
            @Override
            public void convertView(ViewHolder holder, ProductEntity item) {
                holder.getTextView(R.id.txvProductName).setText(TextUtils.valueOfNoNull(item.getProductName()));
                holder.getTextView(R.id.txvStockCount).setText(NumberUtils.getInt(item.getCount()) + TextUtils.valueOfNoNull(item.getProductUnit()));
                holder.getCheckBox(R.id.cbSelect).setChecked(mCheckedKeys.contains(getKey(item)));
            }

            @Override
            protected List<ProductEntity> performFiltering(List<ProductEntity> origData, CharSequence constraint, Object... args) {
                String keyword = TextUtils.valueOfNoNull(constraint).trim();
                if (keyword.length() == 0) return origData;
                List<ProductEntity> result = new LinkedList<>();
                for (ProductEntity entity : origData) {
                    String name = TextUtils.valueOfNoNull(entity.getProductName());
                    if (name.contains(keyword) || TextUtils.valueOfNoNull(entity.getBarCode()).contains(keyword)
                            || HanziToPinyinUtils.matchKeyWord2PinYin(name, keyword, 7)) {
                        result.add(entity);
                    }
                }
                return result;
            }
        };
        getListView(R.id.listView).setAdapter(mAdapter);
        getListView(R.id.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = getKey(mAdapter.getItem(position));
                if (!mCheckedKeys.remove(key)) mCheckedKeys.add(key);
                mAdapter.refresh();
            }
        });
        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                mAdapter.filter(s);
            }
        });
    }

    private void onOkClick() {
        ArrayList<ProductEntity> result = new ArrayList<>();
        for (ProductEntity entity : mProductList) {
            if (mCheckedKeys.contains(getKey(entity))) result.add(entity);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_KEY_LST_SELECTED_PRODUCTS, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
