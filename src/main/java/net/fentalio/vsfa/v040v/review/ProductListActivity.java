/*
 * Lists all products with a text search and two tree pickers, one for category (pinlei) and one
 * for brand series (fenlei), and opens NewProductDetailActivity for a tapped product. The filter
 * state lives in the views: the trimmed search text, plus the id list stored as the tag of each
 * picker TextView. Any text edit or tree selection calls startSearch, which hands those three
 * values to the adapter's filter; performFiltering reads them back in that order from params.
 * onResumeNow reloads the full product list. A receiver registered there and removed in onPause
 * refreshes the rows when SyncServiceDwonCustomerImage broadcasts, so rows whose picture download
 * was started can show the saved file.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

// 产品列表界面
public final class ProductListActivity extends VSfaBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private InnerAdapter mAdapter;
    private EditText edtSearch;
    private TextView txvPinPaiXiLieFenLei;
    private TextView txvPinLei;
    /**
     * Both tree dialogs are built on the first click of their picker and reused afterwards, so
     * later clicks reopen the same dialog.
     */
    private TreeDialog mPinLeiTree;
    private TreeDialog mFenLeiTree;
    private List<TreeNode> pinleiList;
    private List<TreeNode> fenleiList;
    private ProductEntity.ProductEntityDao mProductDao;

    /**
     * Each list gets a root node at index 0 that has a name but no tag. Picking the root clears
     * the stored id list for that picker.
     */
    private void initData() {
        ProductPinLeiOrFenLeiEntity.Dao ppleDao = new ProductPinLeiOrFenLeiEntity.Dao(this);
        pinleiList = ppleDao.getPinleiList(null);
        TreeNode rootNode = new TreeNode();
        rootNode.setName(getString(R.string.label_pinlei));
        pinleiList.add(0, rootNode);
        fenleiList = ppleDao.getFenleiList(null);
        rootNode = new TreeNode();
        rootNode.setName(getString(R.string.label_brand));
        fenleiList.add(0, rootNode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                this.onBackPressed();
                break;
            case R.id.txvPinPaiXiLieFenLei:
                if (mFenLeiTree == null) {
                    mFenLeiTree = new TreeDialog(this, getString(R.string.text_label_Fenlei), fenleiList, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode treeNode) {
                            // A node without a tag, such as the root, clears the TextView tag. Any
                            // other node stores its id list from TreeNode.getAllId, whose text
                            // form performFiltering parses. The search then reruns at once.
                            final TextView textView = txvPinPaiXiLieFenLei;
                            textView.setText(treeNode.getName());
                            if (treeNode.getTag() == null) {
                                textView.setTag(null);
                            } else {
                                textView.setTag(TreeNode.getAllId(treeNode));
                            }
                            startSearch();
                        }
                    });
                }
                mFenLeiTree.show();
                break;
            case R.id.txvPinLei:
                if (mPinLeiTree == null) {
                    mPinLeiTree = new TreeDialog(this, getString(R.string.text_label_Pinlei), pinleiList, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode treeNode) {
                            // Same flow as the brand picker, but it writes into the category
                            // TextView whose tag startSearch passes on as pinlei.
                            final TextView textView = txvPinLei;
                            textView.setText(treeNode.getName());
                            if (treeNode.getTag() == null) {
                                textView.setTag(null);
                            } else {
                                textView.setTag(TreeNode.getAllId(treeNode));
                            }
                            startSearch();
                        }
                    });
                }
                mPinLeiTree.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first, because the picker labels set below read the root nodes it
        // inserts.
        initData();
        setContentView(R.layout.review_product);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_productlist);
        mProductDao = new ProductEntity.ProductEntityDao(this);
        // The adapter starts with no items; onResumeNow supplies the product list.
        mAdapter = new InnerAdapter(this, R.layout.review_product_item,
                null);
        mAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
            }

            @Override
            public void onInvalidated() {
                this.onChanged();
            }
        });

        ListView lvResultList = (ListView) findViewById(R.id.listView);
        lvResultList.setAdapter(mAdapter);
        lvResultList.setOnItemClickListener(this);

        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.setHint(R.string.hint_quick_search_product);
        edtSearch.addTextChangedListener(this);

        // 隐藏地图和筛选功能
        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);
        txvPinLei = (TextView) findViewById(R.id.txvPinLei);
        // Both pickers start on their root node names with no tag set.
        txvPinLei.setText(pinleiList.get(0).getName());
        txvPinLei.setOnClickListener(this);
        txvPinPaiXiLieFenLei = (TextView) findViewById(R.id.txvPinPaiXiLieFenLei);
        txvPinPaiXiLieFenLei.setText(fenleiList.get(0).getName());
        txvPinPaiXiLieFenLei.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ProductEntity product = (ProductEntity) parent.getAdapter().getItem(
                position);
        // The product TID goes under the same key string as ProductDetailActivity.PRODUCTIDKEY.
        Intent intent = new Intent(this, NewProductDetailActivity.class);
        intent.putExtra("详情主键",
                product.getTID());
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ProductListActivity.this.mAdapter != null) {
                    ProductListActivity.this.mAdapter.refresh();
                }
            }
        });

        // Each call reloads every product from the DAO and hands the fresh list to the adapter.
        mAdapter.setOriginalItems(mProductDao.getProductList());
        mAdapter.refresh();
    }

    private void startSearch(){
        // All three criteria are read from the views on every call, so one changed input is always
        // combined with the current state of the other two. The text is trimmed, so "  cola "
        // searches for "cola".
        String key = edtSearch.getText().toString().trim();
        String pinlei = TextUtils.valueOfNoNull(txvPinLei.getTag());
        String fenlei = TextUtils.valueOfNoNull(txvPinPaiXiLieFenLei.getTag());
        mAdapter.filter(key, pinlei, fenlei);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit reruns the whole filter; the other two TextWatcher callbacks do nothing.
        startSearch();
    }

    private final class InnerAdapter extends BaseAdapterEx<ProductEntity> {

        public InnerAdapter(Context context, int itemLayoutId,
                            List<ProductEntity> items) {
            super(context, itemLayoutId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent,
                            ProductEntity item) {
            String productId = item.getTID();
            ProductImageHelper.showProductImage(productId, (ImageView) convertView.findViewById(R.id.imgProductImage));
            TextView tvName = (TextView) convertView
                    .findViewById(R.id.tv_review_name);
            TextView tvUnit = (TextView) convertView
                    .findViewById(R.id.tv_review_unit);
            TextView tvPrice = (TextView) convertView
                    .findViewById(R.id.tv_review_price);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.imgProductImage);
            // Name and spec are joined by one space, with each field passed through valueOfNoNull
            // before concatenation.
            tvName.setText(TextUtils.valueOfNoNull(item.getProductName()) + " " + TextUtils.valueOfNoNull(item.getSpec()));
            tvUnit.setText(getString(R.string.label_Units) + TextUtils.valueOfNoNull(item.getProductUnit()));
            tvPrice.setText(getString(R.string.label_Price)
                    + TextUtils.valueOfNoNull(item.getNewPrice()));
            // 产品图片先从Sd卡中查找，再从网络上下载
            String url = item.getImageUrl();
            // The literal text "null" counts as no picture, just like an empty URL, and shows the
            // no-picture icon. A URL whose file is absent shows the default placeholder and starts
            // a download with backslashes turned into forward slashes. The receiver registered in
            // onResumeNow later refreshes the rows.
            if ("null".equals(url) || TextUtils.isEmpty(url)) {
                imageView.setImageResource(R.drawable.ic_no_pic_selector);
            } else {
                File file = VSfaConfig.getImageSDFile(url);
                if (file.exists()) {
                    ImageUtils.setImageViewBitmap(imageView, VSfaConfig.getImageSDFile(url)
                            .getAbsolutePath());
                } else {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.
                            startDownloadImage(mContext, url.replace("\\", "/"));
                }
            }
            return convertView;
        }

        @Override
        protected List<ProductEntity> performFiltering(
                List<ProductEntity> items, CharSequence constraint,
                Object... params) {
            // The params arrive in the order startSearch passes them: search text, category id
            // list, brand id list. Each criterion is skipped when it is blank.
            String key = (String) params[0];
            String pinlei = (String) params[1];
            String fenlei = (String) params[2];
            boolean isEmptyKey = TextUtils.isEmptyOrOnlyWhiteSpace(key);
            boolean isEmptyPingLei = TextUtils
                    .isEmptyOrOnlyWhiteSpace(pinlei);
            boolean isEmptyFenLei = TextUtils
                    .isEmptyOrOnlyWhiteSpace(fenlei);
            // pinlei and fenlei are id lists from getAllId as text, "[a, b]". As ", a, b, ", built
            // once per pass, a key is one of them when ", key, " occurs in it.
            String pinleiIds = pinlei.replace("[", ", ").replace("]", ", ");
            String fenleiIds = fenlei.replace("[", ", ").replace("]", ", ");
            List<ProductEntity> resultList = new ArrayList<ProductEntity>();
            for (ProductEntity sh : items) {
                if (!isEmptyKey) {
                    // The key must appear, case-sensitively, in number + name + space + barcode +
                    // spec, or match through the pinyin matcher. For number "A01", name "Cola",
                    // barcode "690" and spec "500ml", the text is "A01Cola 690500ml", so either
                    // "Cola" or "690" keeps the product.
                    String name = TextUtils.valueOfNoNull(sh.getProductNumber()) + TextUtils.valueOfNoNull(sh.getProductName()) + " "
                            + TextUtils.valueOfNoNull(sh.getBarCode()) + TextUtils.valueOfNoNull(sh.getSpec());
                    if (!name.contains(key) && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(name), key, 7))
                        continue;
                }
                // For a category tag "[3, 17]" the id text is ", 3, 17, ". Key "17" matches
                // through ", 17, ", but key "7" does not, because the delimiters stop a partial id
                // from matching.
                if (!isEmptyPingLei) {
                    // The key must be one of the ids in pinlei. Products with a blank category key
                    // are dropped whenever a category is chosen.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(sh.getProductCategoryKey())
                            || !pinleiIds.contains(", " + sh.getProductCategoryKey() + ", "))
                        continue;
                }
                // Brand filtering works the same way on the belong key. A product with a blank
                // belong key is dropped whenever a brand is chosen.
                if (!isEmptyFenLei) {
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(sh.getProductBelongKey())
                            || !fenleiIds.contains(", " + sh.getProductBelongKey() + ", "))
                        continue;
                }
                // Only products that pass every active criterion are kept, in their original
                // order.
                resultList.add(sh);
            }
            return resultList;
        }
    }
}
