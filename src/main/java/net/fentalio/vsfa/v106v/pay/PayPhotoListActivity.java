/*
 * Shows the photos of one KPI item of one pay-detail record as a grid, using the item and record
 * IDs from the Intent extras set by PayDetailActivity. Each cell is a third of the screen width
 * tall and loads its image from the app's image directory, with a default drawable when that
 * fails. Tapping a cell opens ShowBigPicActivity with the whole list and the tapped position.
 */
package net.fentalio.vsfa.v106v.pay;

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
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v106v.pay.entity.TS29_PayDetailPhoto_Entity;

/**
 * 费用照片列表
 */
public class PayPhotoListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private InnerGridViewAdapter gridViewAdapter;
    private List<TS29_PayDetailPhoto_Entity> photoList;

    /**
     * Static so the static adapter class can read it. It is set in onCreate before the adapter is
     * built.
     */
    private static DisplayMetrics mDisplayMetrics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_list_activity);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_title_photolist);

        mDisplayMetrics = PayPhotoListActivity.this.getResources().getDisplayMetrics();
        Intent intent = getIntent();
        String itemID = intent.getStringExtra("CostManagementDetailActivity_itemID");
        String payDetailID = intent.getStringExtra("CostManagementDetailActivity_payDetailID");

        TS29_PayDetailPhoto_Entity.Dao dao = new TS29_PayDetailPhoto_Entity.Dao(this);
        photoList = dao.getPhotoNumber(payDetailID, itemID);
        // With no photos the grid gets no adapter and stays empty.
        if (photoList == null || photoList.isEmpty()) {
            return;
        }

        gridView = (GridView) findViewById(R.id.gridView1);
        gridViewAdapter = new PayPhotoListActivity.InnerGridViewAdapter(this, R.layout.item_view_only_image, photoList);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(this);
    }

    public static class InnerGridViewAdapter extends BaseAdapterEx2<TS29_PayDetailPhoto_Entity> {
        public InnerGridViewAdapter(Context context, int layout, List<TS29_PayDetailPhoto_Entity> photoList) {
            super(context, layout, photoList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, TS29_PayDetailPhoto_Entity entity) {
            // Cell height is a third of the screen width in pixels; for a width of 1080 each cell
            // is 360 pixels tall.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mDisplayMetrics.widthPixels / 3));
            ImageView imageView = ((ImageView) convertView.findViewById(R.id.imageView));
            // A blank stored name falls back to the default drawable with no file access.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(entity.getPayDetailPhotoUrl())) {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                return convertView;
            }
            // The file path is the image directory plus "/" plus the stored photo name.
            File imageFile = new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + entity.getPayDetailPhotoUrl());
            if (imageFile.exists()) {
                // The default drawable is also used when the file exists but setImageViewBitmap
                // returns false.
                if (!ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath())) {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // photoList is the same list the grid shows, so position points to the tapped photo. The
        // listener hands ShowBigPicActivity each entity's stored photo name.
        ShowBigPicActivity.showImage(PayPhotoListActivity.this, photoList, position, new ShowBigPicActivity.OnImagePathGetListener<TS29_PayDetailPhoto_Entity>() {
            @Override
            public String getImagePath(TS29_PayDetailPhoto_Entity entity) {
                return entity.getPayDetailPhotoUrl();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left button is wired here, and it acts as back.
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }
}
