/*
 * Shows one asset's details and photo grid, loaded from local storage by the asset ID passed in
 * the launch intent. The caller starts it through the static helper and gets the result back.
 * Confirming the "lost" dialog sets the asset's status key to "03" and returns the whole asset as
 * JSON. The adapter's image-download receiver listens only while the screen is resumed.
 */
package net.fentalio.vsfa.v120v.asset;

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
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v104v.work.entity.TS75_AssetPicEntity;

/*资产维护-->资产详情*/
public class AssetDetailActivity extends VSfaBaseActivity implements View.OnClickListener {

    /**
     * The ID extra is read in onCreate, the lost flag decides whether the lose button shows, and
     * the JSON extra carries the changed asset back to the caller.
     */
    public static final String EXTRA_BUNDLE_KEY_OF_ASSET_ID = "资产主表ID";
    public static final String EXTRA_BUNDLE_KEY_OF_ASSET_JSON = "资产信息对应的json";
    public static final String EXTRA_BUNDLE_KEY_LOSE_ASSET = "当前资产是否遗失";
    /**
     * The fragment gets the result in its own onActivityResult under requestCode, and passing
     * isLose true hides the lose button.
     */
    public static void startDetailIntentActivityForResult(Fragment activity, int requestCode, String extra, boolean isLose) {
        Intent intent = new Intent(activity.getContext(), AssetDetailActivity.class);
        intent.putExtra(EXTRA_BUNDLE_KEY_OF_ASSET_ID, extra);
        intent.putExtra(EXTRA_BUNDLE_KEY_LOSE_ASSET, isLose);
        activity.startActivityForResult(intent, requestCode);
    }
    private PicGridViewAdapter mPicGridViewAdapter;
    private GridView mGridView;
    private List<String> mGridViewAdapterDataList = new ArrayList<>();
    private AssetMaintainEntity mAssetEntity;
    private PicGridViewAdapter.GridAdapterSyncDownImageCast mSyncDownBroadCast;


    /**
     * Choosing "No" only closes the dialog and leaves the asset and result unchanged.
     */
    private void loseSelectDialog(){
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_lose, R.string.label_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, R.string.label_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the in-memory entity changes here; the launching intent is reused as the
                // result carrier, so the caller also gets back the original ID and lost-flag
                // extras.
                mAssetEntity.setStatusKey("03");
                Intent intent=getIntent();
                intent.putExtra(EXTRA_BUNDLE_KEY_OF_ASSET_JSON, JsonUtils.toJson(mAssetEntity));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            loseSelectDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_asset_detail);
        // getExtras() must be non-null, which the static helper ensures because it always puts
        // both extras.
        String ASSET_ID = getIntent().getExtras().getString(EXTRA_BUNDLE_KEY_OF_ASSET_ID);
        mAssetEntity = new AssetMaintainEntity.DAO(this).getAssetDetail(ASSET_ID);
        boolean isLose = getIntent().getExtras().getBoolean(EXTRA_BUNDLE_KEY_LOSE_ASSET, false);
        // The DAO must return an entity, because getTID() is called on it without a null check;
        // each photo URL is added in query order as one grid cell.
        List<TS75_AssetPicEntity> assetPicList = new TS75_AssetPicEntity.DAO(this).getList(mAssetEntity.getTID());
        for (TS75_AssetPicEntity item : assetPicList) {
            mGridViewAdapterDataList.add(item.getPhotoURL());
        }
        findViewById(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText("资产信息");
        Button btn_lose_asset = getButton(R.id.btnRight);
        btn_lose_asset.setOnClickListener(this);
        btn_lose_asset.setText("遗失");
        if (isLose) btn_lose_asset.setVisibility(View.GONE);  //因为已经遗失了。
        mGridView = (GridView) this.findViewById(R.id.gridView);
        mPicGridViewAdapter = new PicGridViewAdapter(this, mGridViewAdapterDataList);
        // The receiver comes from the adapter, so finished image downloads can refresh the grid
        // built over the URL list.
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
        // Unregistering here pairs with registering in onResumeNow, so the receiver is never
        // registered twice across pause and resume.
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
    }
    @Override
    public void onResumeNow() {
        // Only broadcasts with the image-sync service's action name reach the receiver.
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(SyncServiceDwonCustomerImage.INTENT_FILTER_ACTION_NAME));
    }
}
