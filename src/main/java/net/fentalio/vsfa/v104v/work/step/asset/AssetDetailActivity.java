/*
 * Shows one asset's details and photos and lets the user mark it as lost. onCreate reads the asset
 * ID and a lost flag from the launching intent, loads the asset and its picture rows from local
 * DAOs, and fills the header, the photo grid and the text fields. Confirming the lost dialog
 * changes the asset's status key in memory and returns the asset as JSON with RESULT_OK, which
 * AssetFragment applies to its list row. The grid adapter's receiver listens for "down_image_cast"
 * only between onResumeNow and onPause.
 */
package net.fentalio.vsfa.v104v.work.step.asset;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v104v.work.entity.TS75_AssetPicEntity;
import net.fentalio.vsfa.v120v.asset.PicGridViewAdapter;

public class AssetDetailActivity extends VSfaBaseActivity implements View.OnClickListener {
    /**
     * These keys are shared with AssetFragment: the asset ID and the lost flag come in, and the
     * asset JSON goes back out in the result.
     */
    public static final String EXTRA_BUNDLE_KEY_OF_ASSET_ID = "资产主表ID";
    public static final String EXTRA_BUNDLE_KEY_OF_ASSET_JSON = "资产信息对应的json";
    public static final String EXTRA_BUNDLE_KEY_LOSE_ASSET = "当前资产是否遗失";
    private GridView mGridView;

    private AssetMaintainEntity mAssetEntity;
    /**
     * Photo URLs copied from the asset's TS75 picture rows in onCreate; the grid adapter is built
     * over this same list.
     */
    private  List<String>  mGridViewAdapterDataList = new ArrayList<String>();
    private  PicGridViewAdapter mPicGridViewAdapter;
    private PicGridViewAdapter.GridAdapterSyncDownImageCast mSyncDownBroadCast;
    /**
     * Starting from the fragment sends the result to that fragment's onActivityResult with
     * requestCode; isLoseAsset true hides the lost button.
     */
    public static void startDetailIntentActivityForResult(Fragment fragment, int requestCode, String LocalAssetID,boolean isLoseAsset){
        Intent intent = new Intent(fragment.getContext(),AssetDetailActivity.class);
        intent.putExtra(EXTRA_BUNDLE_KEY_OF_ASSET_ID,LocalAssetID);
        intent.putExtra(EXTRA_BUNDLE_KEY_LOSE_ASSET,isLoseAsset);
        fragment.startActivityForResult(intent,requestCode);
    }

    /**
     * Two-button confirmation: "No" only dismisses the dialog, and "Yes" marks the asset lost and
     * closes the activity with a result.
     */
    private void loseSelectDialog(){
        MessageUtils.showQuestionMessageBox(this,R.string.info_ensure_lose, R.string.label_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {  dialog.dismiss(); }
        }, R.string.label_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the in-memory entity changes here and nothing is written to the database in
                // this class; the caller receives the change through the JSON extra.
                mAssetEntity.setStatusKey("03");
                // The launching intent is reused as the result, so the asset ID and lost-flag
                // extras travel back with the JSON.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_BUNDLE_KEY_OF_ASSET_JSON, JsonUtils.toJson(mAssetEntity));
                AssetDetailActivity.this.setResult(RESULT_OK,intent);
                finish();

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                loseSelectDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_asset_detail);
        // getExtras() expects the extras that startDetailIntentActivityForResult puts in, and
        // getAssetDetail must return an asset, because its TID is read two lines later.
        String AssetID = getIntent().getExtras().getString(EXTRA_BUNDLE_KEY_OF_ASSET_ID);
        mAssetEntity = new AssetMaintainEntity.DAO(this).getAssetDetail(AssetID);
        boolean isLoseAsset = getIntent().getExtras().getBoolean(EXTRA_BUNDLE_KEY_LOSE_ASSET);
        List<TS75_AssetPicEntity>  AssetPicList = new TS75_AssetPicEntity.DAO(this).getList(mAssetEntity.getTID());
        for (TS75_AssetPicEntity entity : AssetPicList ){
            mGridViewAdapterDataList.add(entity.getPhotoURL());
        }
        //初始化页头
        findViewById(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText("资产信息");
        Button rightBtn = getButton(R.id.btnRight);
        rightBtn.setOnClickListener(this);
        rightBtn.setText("遗失");
        // The caller passes true for assets that are lost or still to be completed, so those
        // cannot be marked lost from here.
        if(isLoseAsset){
            rightBtn.setVisibility(View.GONE);
        }
        //图片
        mGridView = (GridView) findViewById(R.id.gridView);
        mPicGridViewAdapter=new PicGridViewAdapter(this,mGridViewAdapterDataList);
        // The receiver is kept in a field so onResumeNow and onPause can register and unregister
        // the same instance.
        mSyncDownBroadCast = mPicGridViewAdapter.getGridAdapterSyncDownImageBroadCast();
        mGridView.setAdapter(mPicGridViewAdapter);
        getTextView(R.id.txvAssetNumber).setText(mAssetEntity.getAssetNumber());
        getTextView(R.id.txvAssetBrand).setText(mAssetEntity.getBrandTypeName());
        getTextView(R.id.txvAssetType).setText(mAssetEntity.getTypeName());
        getTextView(R.id.txvAssetTheme).setText(mAssetEntity.getThemeTypeName());
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
    }

    @Override
    public void onResumeNow() {
        super.onResumeNow();
        // Uses the same "down_image_cast" action that AssetFragment listens on.
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast,new IntentFilter("down_image_cast"));
    }
}
