/*
 * Shows one product's details as a grid of its pictures and a list of labelled fields; the rows
 * and their display types come from the product field configuration. onCreate loads the product by
 * the id in the PRODUCTIDKEY extra. It then splits the configuration into the ProductImage picture
 * entry, which only switches the picture grid on, and the rows for the ListView. onResumeNow
 * registers an image-download receiver, reloads the picture paths and sizes the grid, and onPause
 * unregisters that receiver. Each list row formats the product's field value by the row's control
 * type key, and a missing picture file falls back to a default image and starts a download.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class NewProductDetailActivity extends VSfaBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Intent extra key holding the product id; it is used both for the product lookup in onCreate
     * and for the picture lookup in onResumeNow.
     */
    public static final String PRODUCTIDKEY = "详情主键";
    private GridView gridView;
    private ShowDetailImgsAdapter gridViewAdapter;
    private ProductPicEntity.ProductPicEntityDao mProductDao;
    /**
     * Picture paths shown by the grid. The same list object is given to the grid adapter and is
     * refilled in place on each resume.
     */
    private final List<String> mGridViewlistPic=new ArrayList<>();
    /**
     * listView中所显示的配置列表
     */
    private List<CM11_BasiceDataConfigEntity> lvShowConfigList = new ArrayList<>();
    /**
     * Static and set in onCreate; onResumeNow reads widthPixels from it to size the grid.
     */
    public static DisplayMetrics mDisplayMetrics;
    private ProductEntity mEntity = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                this.onBackPressed();
                break;
        }
    }

    /**
     * True only when the configuration has a ProductImage entry of type pic; it decides whether
     * the grid is shown and whether download broadcasts redraw it.
     */
    private boolean isShowImg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayMetrics = this.getResources().getDisplayMetrics();
        setContentView(R.layout.new_product_detail);
        ProductEntity.ProductEntityDao dao = new ProductEntity.ProductEntityDao(this);
        // Every list row reads its values from mEntity, so the rows depend on this lookup finding
        // the product for the given id.
        mEntity = dao.getProductDetail(getIntent().getStringExtra(PRODUCTIDKEY));
        //用于产品页面ListView的控制
        CM11_BasiceDataConfigEntity.DAO basiceDatadao = new CM11_BasiceDataConfigEntity.DAO(this);
        List<CM11_BasiceDataConfigEntity> configList = basiceDatadao.getBaseDataConfig4Product();

        //如果是图片显示的相关判断
        for(CM11_BasiceDataConfigEntity configEntity:configList) {

            // The ProductImage/pic entry is kept out of the list rows and only turns the grid on;
            // e.g. a configuration of ProductImage(pic), Name and Price gives two list rows plus
            // the grid.
            if("ProductImage".equals(configEntity.getFieldName())&&"pic".equals(configEntity.getCtlTypeKey())) {
                isShowImg = true;
                continue;
            }
            lvShowConfigList.add(configEntity);
        }
        mProductDao = new ProductPicEntity.ProductPicEntityDao(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.title_productDetail);
        this.gridView = (GridView) findViewById(R.id.gridView1);
        this.gridViewAdapter = new ShowDetailImgsAdapter(this, mGridViewlistPic);
        this.gridView.setAdapter(gridViewAdapter);
        this.gridView.setOnItemClickListener(this);
        ListView lv = (ListView) findViewById(R.id.lv);
        // The list receives only the non-image configuration rows, in the order the DAO returned
        // them.
        lv.setAdapter(new ShowDetailAdapter(this,R.layout.show_detail_text_and_img_item,lvShowConfigList));
    }



    public class ShowDetailAdapter extends BaseAdapterEx2<CM11_BasiceDataConfigEntity>{

        public ShowDetailAdapter(Context context, int ItemResourceId, List<CM11_BasiceDataConfigEntity> Items) {
            super(context, ItemResourceId, Items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, CM11_BasiceDataConfigEntity item) {
            TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView imgPic = (ImageView) convertView.findViewById(R.id.iv_img);

            // Every row first shows the raw field value, and the type-specific branches below
            // overwrite it. A type with no branch, or a date that fails to parse, therefore keeps
            // the raw text.
            tvLabel.setText(item.getLableText()+":");
            tvContent.setText(mEntity.getValue(item.getFieldName()));

            if ("pic".equals(item.getCtlTypeKey())){
                imgPic.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);

                String ImageFileName = mEntity.getValue(item.getFieldName());
                // For picture rows, a blank file name shows the default image. An existing file is
                // decoded, with the default image if decoding fails. A missing file shows the
                // default and requests a download, with backslashes in the name turned into
                // forward slashes for that request.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(ImageFileName)){
                    imgPic.setImageResource(R.drawable.ic_default_photo_selector);
                }else {
                    File file = VSfaConfig.getImageSDFile(ImageFileName);
                    if (file.exists()) {
                        if(!ImageUtils.setImageViewBitmap(imgPic, file.getAbsolutePath()))
                            imgPic.setImageResource(R.drawable.ic_default_photo_selector);
                    } else {
                        imgPic.setImageResource(R.drawable.ic_default_photo_selector);
                        SyncServiceDwonCustomerImage.startDownloadImage(mContext, ImageFileName.replace("\\", "/"));
                    }
                }
            }else {
                imgPic.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
            }
            //将逗号分隔的键转换为对应的值,每行显示一个
            if ("03".equals(item.getCtlTypeKey())
                    || "02".equals(item.getCtlTypeKey())
                    || "05".equals(item.getCtlTypeKey())
                    ||"11".equals(item.getCtlTypeKey())) {
                // For control types 03, 02, 05 and 11, the stored value is a comma-separated list
                // of keys, each looked up in the key map for the row's category. Keys with no or
                // blank value are dropped, and the values are shown one per line. E.g. stored
                // A,B,C with A mapped to x, C to z and B unmapped builds "x,z,", trims it to "x,z"
                // and shows x and z on two lines.
                Map<String, String> valueList = SCM04_LesseeKey.getKeyValues(item.getLesseeCodeCategory());
                String[] temp = TextUtils.valueOfNoNull(mEntity.getValue(item.getFieldName())).split(",");
                String resultValue = "";
                for (int i = 0; i < temp.length; i++) {
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(valueList.get(temp[i]))) {
                        resultValue = resultValue.concat(valueList.get(temp[i])).concat(",");//拼接键对应的值
                    }
                }
                // Removes the trailing comma left by the loop; when no key matched, the result
                // stays empty and the row shows nothing.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(resultValue)){//去掉末尾的逗号
                    resultValue=resultValue.substring(0,resultValue.length()-1);
                }
                tvContent.setText(resultValue.replace(",","\n"));
            }
            //如果控件的类型为数字
            if ("06".equals(item.getCtlTypeKey())) {
                tvContent.setText(NumberUtils.getInt(mEntity.getValue(item.getFieldName())));
            }
            //如果控件的类型为金额
            if ("07".equals(item.getCtlTypeKey())) {
                tvContent.setText(NumberUtils.getPrice(mEntity.getValue(item.getFieldName())));
            }
            //如果控件的类型为日期
            if ("08".equals(item.getCtlTypeKey())) {
                String date = mEntity.getValue(item.getFieldName());
                Calendar calendar = null;
                try {
                    // Types 08, 09 and 10 all parse the stored value with the pattern yyyy-MM-dd
                    // HH:mm:ss SSS, then show date only, time only (HH:mm) or both. On
                    // ParseException the error is logged and the raw value set earlier stays.
                    calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", date);
                    date = DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", calendar);
                    tvContent.setText(date);
                } catch (ParseException e) {
                    LogEx.e(this.getClass().getSimpleName(), e);
                }
            }
            //如果控件的类型为时间
            if ("09".equals(item.getCtlTypeKey())) {
                String date = mEntity.getValue(item.getFieldName());
                Calendar calendar = null;
                try {
                    calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", date);
                    date = DateTimeUtils.getFormatedDateTime("HH:mm", calendar);
                    tvContent.setText(date);
                } catch (ParseException e) {
                    LogEx.e(this.getClass().getSimpleName(), e);
                }
            }
            //如果控件的类型为日期+时间
            if ("10".equals(item.getCtlTypeKey())) {
                String date = mEntity.getValue(item.getFieldName());
                Calendar calendar = null;
                try {
                    calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", date);
                    date = DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日 HH:mm", calendar);
                    tvContent.setText(date);
                } catch (ParseException e) {
                    LogEx.e(this.getClass().getSimpleName(), e);
                }
            }
            //产品品类的判断
            if ("ProPL".equals(item.getCtlTypeKey())){
                // ProPL, ProPP and ProDW rows ignore the configured field's value and show
                // getProductCategoryValue, getProductBelongValue and getProductUnit from the
                // entity instead.
                tvContent.setText(mEntity.getProductCategoryValue());
            }
            //产品所属
            if ("ProPP".equals(item.getCtlTypeKey())){
                tvContent.setText(mEntity.getProductBelongValue());
            }
            //基本单位
            if ("ProDW".equals(item.getCtlTypeKey())){
                tvContent.setText(mEntity.getProductUnit());
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Grid items are the path strings from mGridViewlistPic; the tapped path is resolved to
        // its image file and opened with the system's default viewer.
        String picStr = (String) adapterView.getAdapter().getItem(position);//获取图片路径
        File myPic = VSfaConfig.getImageSDFile(picStr);
        ImageUtils.showImageBySystemDefaultApp(this, myPic.getAbsolutePath());
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResumeNow, so the receiver is registered only between
        // resume and pause.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onPause();
    }
    private void refresh(){
        // Hands the adapter the same list it was built with and redraws the grid, so the cells are
        // bound again.
        this.gridViewAdapter.setOriginalItems(mGridViewlistPic);
        this.gridViewAdapter.refresh();
    }

    @Override
    protected void onResumeNow() {
        // Registered before the picture list is rebuilt; each broadcast redraws the grid, but only
        // when the image entry is configured.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //如果不显示图片则不需要刷新
                if (!isShowImg) {
                    return;
                }

                refresh();
            }
        });
        // The list is cleared and refilled from the picture table on each resume, so repeated
        // resumes do not add duplicate paths.
        mGridViewlistPic.clear();
        List<ProductPicEntity> mlist = mProductDao.getProducPictList(getIntent().getStringExtra(PRODUCTIDKEY));
        for (ProductPicEntity entity : mlist) {
            this.mGridViewlistPic.add(entity.getPhotoURL());
        }
        //没有图片数据或不显示图片时隐藏图片区域
        if (mGridViewlistPic.size() != 0&&isShowImg) {
            this.gridView.setVisibility(View.VISIBLE);
            // The height is one third of the screen width for up to three pictures and two thirds
            // for more, plus 10dp; e.g. a 1080px-wide screen gives 360px or 720px (integer
            // division) plus dip2px(10).
            this.gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (mGridViewlistPic.size() > 3 ? mDisplayMetrics.widthPixels / 3 * 2 : mDisplayMetrics.widthPixels / 3)
                            + Utils.dip2px(this, 10)));
            gridViewAdapter.refresh();
        } else {
            this.gridView.setVisibility(View.GONE);

        }
    }
}
