package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;

/**
 * 路商保订单选产品：只列出可售卖的产品（“客户可以售卖的产品ID列表”），可按名称过滤，多选；
 * 已选产品（“ProductData”）预先勾上，确定后以同一键返回所选产品ID列表
 */
public class OrderSelectProductActivity_JMLXLSB extends VSfaBaseActivity implements View.OnClickListener {
    public static final String EXTRA_KEY_SELECTED_PRODUCT_IDS = "ProductData";
    public static final String EXTRA_KEY_ALLOWED_PRODUCT_IDS = "客户可以售卖的产品ID列表";
    private final List<ProductV1Entity> mAllProducts = new ArrayList<>();
    private final List<ProductV1Entity> mShownProducts = new ArrayList<>();
    private final ArrayList<String> mSelectedProductIds = new ArrayList<>();
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_select_product_jmlxlsb);
        List<String> allowedIds = getIntent().getStringArrayListExtra(EXTRA_KEY_ALLOWED_PRODUCT_IDS);
        List<String> selectedIds = getIntent().getStringArrayListExtra(EXTRA_KEY_SELECTED_PRODUCT_IDS);
        if (selectedIds != null) mSelectedProductIds.addAll(selectedIds);
        for (ProductV1Entity product : new ProductV1Entity.Dao(this).getAllSkuAndProductEntityMap().values()) {
            if (allowedIds == null || allowedIds.contains(product.getProductID())) mAllProducts.add(product);
        }
        getTextView(R.id.txvTitle).setText(R.string.p3_title_select_product);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            String productId = mShownProducts.get(position).getProductID();
            if (mListView.isItemChecked(position)) {
                if (!mSelectedProductIds.contains(productId)) mSelectedProductIds.add(productId);
            } else {
                mSelectedProductIds.remove(productId);
            }
        });
        ((EditText) findViewById(R.id.edSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshList(s.toString().trim());
            }
        });
        refreshList("");
    }

    private void refreshList(String keyword) {
        mShownProducts.clear();
        List<String> names = new ArrayList<>();
        for (ProductV1Entity product : mAllProducts) {
            String name = TextUtils.valueOfNoNull(product.getProductName());
            if (keyword.isEmpty() || name.contains(keyword) || TextUtils.valueOfNoNull(product.getBarCode()).contains(keyword)) {
                mShownProducts.add(product);
                names.add(name);
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mShownProducts.size(); i++) {
            mListView.setItemChecked(i, mSelectedProductIds.contains(mShownProducts.get(i).getProductID()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnRight:
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_KEY_SELECTED_PRODUCT_IDS, mSelectedProductIds));
                finish();
                break;
        }
    }
}
