/*
 * Lets the user attach a receipt QR code image to each payment account type. initData loads the
 * usable C208 codes for the current language and the user's pay-type rows keyed by code, and the
 * list shows one row per code with its image. Tapping an image remembers that code and opens the
 * photo options. onActivityResult then creates or updates the row for the code, saves it and
 * queues both the image and the row for upload. A broadcast receiver refreshes the list as images
 * arrive from the download service.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM24_PersonPayTypeEntity;
import net.fentalio.vsfa.v004v.camera.PickOrTakePhotoHelper;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class Setting4ReceiptQrCodeActivity extends VSfaBaseActivity {
    private File mFileCropedImage;

    private List<KeyValueEntity> mPayAccountList;
    private Map<String,CM24_PersonPayTypeEntity> mC208KeyAndEntityMap;
    private BaseAdapterEx3<KeyValueEntity> mAdapter;
    /**
     * Code of the row whose image was tapped; it has to last until the picker result arrives, so
     * it is also kept in the instance state.
     */
    private String mLastClickC208Key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    /**
     * A blank path shows the add placeholder. A path whose file exists under the image folder is
     * loaded, falling back to the error image when loading fails. Otherwise a default image is
     * shown and a background download starts, and the receiver registered in initView_ListView
     * refreshes the list on that service's broadcasts.
     */
    public static void showImage(ImageView imageView, String imageFilePath) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(imageFilePath)) {//指定属性为空或空白字符串则显示缺省背景
            imageView.setImageResource((R.drawable.ic_add_image));
        } else if (VSfaConfig.getImageSDFile(imageFilePath).exists()) {//图片存在则加载到ImageView中显示
            if (!ImageUtils.setImageViewBitmap(imageView, VSfaConfig.getImageSDFile(imageFilePath).getAbsolutePath())){
                imageView.setImageResource((R.drawable.pic_error));
        }
        } else {//不存在就显示默认图片并后台异步下载
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
            SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), imageFilePath);
        }
    }

    private void initData(){
        // Only C208 codes in the current language that are not deleted, enabled, editable and
        // whose ShowType is null or 1; Order is cast to an integer so "10" sorts after "9".
        mPayAccountList = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("""
                SELECT LK.[KEY],
                       LK.Value
                FROM SCM04_LesseeKey AS LK
                where LK.IsDelete = 0
                  AND LK.IsEnabled = 1
                  AND LK.IsEdit = 1
                  AND (LK.ShowType IS NULL OR LK.ShowType = 1)
                  AND LK.CodeCategory = 'C208'
                  AND LK.LanguageKey = ?1
                ORDER BY
                \tCAST(LK.[Order] AS INTEGER) ASC""",
                new String[]{VSfaConfig.getLanguageCode()}));
        // Keyed by C208 code; a code with no entry shows the add placeholder.
        mC208KeyAndEntityMap = new CM24_PersonPayTypeEntity.DAO(mContext).getC208KeyAndImageTypeEntityMap();
    }

    private void initView() {
        setContentView(R.layout.setting4receipt_qr_code);
        initView_TitleBar();
        initView_ListView();
    }
    private void initView_ListView(){
        // Refreshes the list on each broadcast from the image download service so fetched images
        // appear; the receiver is removed in onDestroy.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mAdapter != null){
                    mAdapter.refresh();
                }
            }
        });
        //noinspection unchecked
        getListView(R.id.listView).setAdapter(mAdapter = new BaseAdapterEx3<KeyValueEntity>(mContext, R.layout.setting4receipt_qr_code_item,mPayAccountList) {
            @Override
            public void convertView(ViewHolder holder
                    , final KeyValueEntity item) {

                // 设置名称
                holder.getTextView(R.id.name).setText(item.getValue());
                final CM24_PersonPayTypeEntity entity = mC208KeyAndEntityMap.get(item.getKey());
                if(entity == null){
                    holder.getImageView(R.id.image).setImageResource((R.drawable.ic_add_image));
                }else{
                    showImage(holder.getImageView(R.id.image), entity.getURLText());
                }
                holder.getImageView(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kept in a field because the picked file arrives later in
                        // onActivityResult, not in this listener.
                        mLastClickC208Key = item.getKey();
                        PickOrTakePhotoHelper.showPickOrTakePhotoOptions(mActivity, entity == null ? null : entity.getURLText());
                    }
                });
            }
        });
    }
    private void initView_TitleBar(){
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getTextView(R.id.txvTitle).setText(R.string.label_receipt_qr_code);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PickOrTakePhotoHelper.onActivityResult(mActivity, requestCode, resultCode, data, new Runnable1<File>() {
            @Override
            public void run(File file) {
                // Without a remembered code the image cannot be tied to a row, so the result is
                // dropped with a warning.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mLastClickC208Key)){
                    LogEx.w(mContext.getClass().getSimpleName(), "onActivityResult", "mLastClickC208Key居然为空!");
                    return;
                }
                CM24_PersonPayTypeEntity entity = mC208KeyAndEntityMap.get(mLastClickC208Key);
                if(entity == null){
                    // First image for this code: a new row with a random TID, linked to the
                    // logged-in person and the code, with URLType "1", and put into the map so a
                    // later pick updates it instead.
                    entity = new CM24_PersonPayTypeEntity();
                    entity.setTID(RandomUtils.getRrandomUUID());
                    entity.setIsDelete("0");
                    entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                    entity.setC208Key(mLastClickC208Key);
                    entity.setURLType(String.valueOf(1));
                    // The stored URL is the file path with the image folder path removed, the
                    // relative form showImage resolves through VSfaConfig.getImageSDFile.
                    entity.setURLText(file.getAbsolutePath().replace(VSfaConfig.getImageSDFolderPath(),""));

                    mC208KeyAndEntityMap.put(mLastClickC208Key,entity);
                }else{
                    entity.setURLText(file.getAbsolutePath().replace(VSfaConfig.getImageSDFolderPath(), ""));
                }
                // One random id groups the image upload and the data upload for this change.
                String subDir = RandomUtils.getRrandomUUID();
                new CM24_PersonPayTypeEntity.DAO(VSfaApplication.getInstance()).save(entity);
                SyncTaskManager.createUploadImage(subDir,entity.getURLText());
                SyncService.startUploadImageService(mActivity, "ReceiptQrCodeImage",subDir);
                SyncTaskManager.createUploadData(subDir,"CM24_PersonPayType", entity.getTID());
                SyncService.startUploadDataService(mActivity, "ReceiptQrCode",subDir);
                if(mAdapter != null) {
                    mAdapter.refresh();
                }
                ToastEx.show("操作成功");
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tapped code after the activity is recreated, so a result arriving
        // afterwards still finds its row.
        mLastClickC208Key = savedInstanceState.getString("mLastClickC208Key");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mLastClickC208Key",mLastClickC208Key);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the download receiver added in initView_ListView before the activity is torn
        // down.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }
}
