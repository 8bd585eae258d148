/*
 * Shows one product's details and a grid of its pictures. onCreate loads the product by the id in
 * the intent extra under PRODUCTIDKEY and fills the text fields once. onResumeNow rebuilds the
 * picture list from the picture DAO and sizes the grid each time it runs. Pictures that are not
 * yet on local storage are requested through SyncServiceDwonCustomerImage. The receiver registered
 * in onResumeNow and removed in onPause refreshes the grid when that service broadcasts. The
 * static display metrics set in onCreate are shared with the static grid adapter, which sizes
 * every cell from the screen width.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class ProductDetailActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static so the static InnerGridViewAdapter can read the screen width. It is assigned in
     * onCreate before initWight creates the adapter, so getView finds it already set.
     */
    public static DisplayMetrics mDisplayMetrics;
    private TextView txvProductName;
    private TextView txvProductSpec;
    private TextView txvProductNumber;
    private TextView txvProductPrice;
    private TextView txvProductUnit;
    private TextView txvProductMMPrices;
    private TextView txvProductBarCode;
    private TextView txvPinLei;
    private TextView txvPinPaiXiLieFenLei;
    private ProductPicEntity.ProductPicEntityDao mPPEntityDao;

    /**
     * Backing list for the grid, shared with the adapter. onResumeNow clears and refills it, so
     * repeated calls do not stack duplicate URLs.
     */
    private final List<String> mGridViewlistPic = new ArrayList<>();

    private InnerGridViewAdapter adapter;
    private GridView gridView;
    private ProductEntity mEntity = null;

    /**
     * Intent extra key that holds the product id. ProductListActivity writes the same literal
     * string directly rather than using this constant.
     */
    public static final String PRODUCTIDKEY = "详情主键";

    private void initWight() {
        findViewById(R.id.btnLeft).setOnClickListener(this);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.title_productDetail);

        gridView = (GridView) findViewById(R.id.gridView1);

        txvProductName = (TextView) findViewById(R.id.txvProductName);
        txvProductSpec = (TextView) findViewById(R.id.txvProductSpec);
        txvProductNumber = (TextView) findViewById(R.id.txvProductNumber);
        txvProductPrice = (TextView) findViewById(R.id.txvProductPrice);
        txvProductMMPrices = (TextView) findViewById(R.id.txvProductMMPrices);
        txvProductUnit = (TextView) findViewById(R.id.txvProductUnit);
        txvProductBarCode = (TextView) findViewById(R.id.txvProductBarCode);
        txvPinLei = (TextView) findViewById(R.id.txvPinLei);
        txvPinPaiXiLieFenLei = (TextView) findViewById(R.id.txvPinPaiXiLieFenLei);

        // The adapter starts on the still-empty picture list; the URLs are filled in later by
        // onResumeNow.
        adapter = new InnerGridViewAdapter(this,R.layout.item_view_only_image,mGridViewlistPic);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayMetrics = this.getResources().getDisplayMetrics();
        setContentView(R.layout.product_detail);
        ProductEntity.ProductEntityDao productDao = new ProductEntity.ProductEntityDao(VSfaApplication.getInstance());
        mPPEntityDao = new ProductPicEntity.ProductPicEntityDao(this);
        initWight();
        Intent intent = getIntent();
        // When getProductDetail returns null, the whole block below is skipped and the fields keep
        // the text the layout gives them.
        String TID = intent.getStringExtra(PRODUCTIDKEY);
        mEntity = productDao.getProductDetail(TID);
        if (mEntity != null) {
            txvProductName.setText(mEntity.getProductName());
            txvProductSpec.setText(mEntity.getSpec());
            txvProductNumber.setText(mEntity.getProductNumber());
            txvProductPrice.setText(mEntity.getNewPrice() + "元");
            // An empty min or max falls back to the current price. For min "", price "12" and max
            // "15" the range reads 12元~15元. When both are empty, min equals max and the range view
            // is left untouched.
            String minPrice = TextUtils.isEmpty(mEntity.getNewMinPrice()) ? mEntity.getNewPrice() : mEntity.getNewMinPrice();
            String maxPrice = TextUtils.isEmpty(mEntity.getNewMaxPrice()) ? mEntity.getNewPrice() : mEntity.getNewMaxPrice();
            if(!minPrice.equals(maxPrice)) {
                txvProductMMPrices.setText(minPrice + "元~" + maxPrice + "元");
            }
            txvProductUnit.setText(mEntity.getProductUnit());
            txvProductBarCode.setText(mEntity.getBarCode());
            txvPinLei.setText(mEntity.getProductCategoryValue());
            txvPinPaiXiLieFenLei.setText(mEntity.getProductBelongValue());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid item is the picture URL. It is mapped to the same local file that getView
        // reads, and that path is handed to the system's default viewer.
        String itemPicUrl = (String)parent.getAdapter().getItem(position);
        File file = VSfaConfig.getImageSDFile(itemPicUrl);
        ImageUtils.showImageBySystemDefaultApp(this, file.getAbsolutePath());
    }

    public static class InnerGridViewAdapter extends BaseAdapterEx2<String> {
        private final Context mContext;
        public InnerGridViewAdapter(Context context, int itemLayoutId, List<String> items) {
            super(context, itemLayoutId, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, String itemPicUrl) {
            // Each cell is one third of the screen width tall, e.g. 360 px on a 1080 px wide
            // screen. This matches the per-row height the grid is given in onResumeNow.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mDisplayMetrics.widthPixels / 3));
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // A blank URL, or a file that fails to decode, shows the placeholder. A file not yet
            // on local storage also shows the placeholder and starts a download with backslashes
            // turned into forward slashes. A later broadcast then refreshes the grid, so this
            // method runs again and can find the file.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(itemPicUrl)){
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
            }else{
                File file = VSfaConfig.getImageSDFile(itemPicUrl);
                if (file.exists()) {
                    if(!ImageUtils.setImageViewBitmap(imageView, file.getAbsolutePath())){
                        imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    }
                }else{
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext,itemPicUrl.replace("\\","/"));
                }
            }
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        // Undoes the receiver registration made in onResumeNow.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ProductDetailActivity.this.adapter != null) {
                    ProductDetailActivity.this.refresh();
                }
            }
        });
        //网络图片链接
        List<ProductPicEntity> listPP = mPPEntityDao.getProducPictList(getIntent().getStringExtra(PRODUCTIDKEY));
        // Pictures are looked up by the intent extra rather than through mEntity, so the grid is
        // filled even when no product row was found.
        mGridViewlistPic.clear();
        for (ProductPicEntity ppe : listPP) {
            mGridViewlistPic.add(ppe.getPhotoURL());
        }
        // With no pictures, the grid is hidden and the adapter is not refreshed. Otherwise the
        // height is one row (width/3) for up to three pictures, or two rows (width/3*2) for more,
        // plus 10 dp. On a 1080 px screen, four pictures give 720 px + 10 dp and two pictures give
        // 360 px + 10 dp.
        if(mGridViewlistPic.size()==0){
            gridView.setVisibility(View.GONE);
        }else{
            gridView.setVisibility(View.VISIBLE);
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (mGridViewlistPic.size() > 3 ? mDisplayMetrics.widthPixels/3*2 : mDisplayMetrics.widthPixels/3) + Utils.dip2px(this, 10)));
            adapter.refresh();
        }
    }

    private void refresh(){
        // Hands the same shared list back to the adapter before refreshing. The download receiver
        // calls this so that newly saved files are drawn.
        adapter.setOriginalItems(mGridViewlistPic);
        adapter.refresh();
    }
}
