/*
 * Lets the user attach proof photos to a monthly fee payment and save it through the model. Photos
 * collect in mTakedPhotoList, which the grid adapter shows and SaveAsyncTask in FeePayAddModel
 * later reads to build one photo row per picture. Saving follows a fixed order: validation that at
 * least one photo exists, a confirmation dialog, disabling the right button, then the model's
 * background save. The save task re-enables that button only on failure and finishes the activity
 * on success. onModelReady fills the month label once the model is loaded.
 */
package net.fentalio.vsfa.v113v.fee.lh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

public class FeePayAddActivity extends VSfaBaseActivity3<FeePayAddModel> {
    private static final String TAG = "FeePayActivity";

    /**
     * Shared by reference with mAdapterPicList and read by the save task; every change here is
     * followed by mAdapterPicList.refresh() so the grid and the add-button visibility stay in
     * step.
     */
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<PhotoPanelEntity>();
    protected PhotoPanelAdapter mAdapterPicList;

    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_pay_lh;
    }

    /**
     * Returns true when saving must be blocked. An empty photo list is the only rule checked, and
     * an unexpected exception also blocks the save after showing an error box.
     */
    private boolean checkIsHadError(){
        try{
            if (mTakedPhotoList.isEmpty())
            {
                ToastEx.showLong("举证照片不能为空！");

                return true;
            }
            return false;
        }catch (Exception ex){
            LogEx.e(TAG, "checkIsOk", ex);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常",
                    "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
            return true;
        }
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        getTextView(R.id.txvTitle).setText("发放费用");
        getTextView(R.id.btnRight).setText(R.string.label_save);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        }));
        initView_Date();
        initView_PicList();
    }

    private void initView_Date(){
        // Removes any drawable around the month label; its text comes only from onModelReady.
        getTextView(R.id.txvYearMonths).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }
    protected void initView_PicList(){

        ((GridView)getView(R.id.gridView1)).setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext,mTakedPhotoList,true/*需要【添加照片】按钮*/));
        ((GridView)getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id, final PhotoPanelEntity item) {
                // The add cell is recognised by having no original path, so tapping it opens the
                // camera instead of the options dialog.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath()))//add button
                {
                    initView_PicList_onTakePhotoClick();
                    return;
                }
                new AlertDialog.Builder(mContext).setAdapter(new ArrayAdapter<String>(
                        mContext,
                        android.R.layout.simple_list_item_1,
                        Arrays.asList("查看大图","删除","重拍")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into the three labels above, so the case
                                // order must match that list.
                                switch (which) {
                                    case 0://show
                                        ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                            @Override
                                            public String getImagePath(PhotoPanelEntity item) {
                                                return item.getOriginalPath();
                                            }
                                        });
                                        break;
                                    case 1://delete
                                        mTakedPhotoList.remove(item);
                                        mAdapterPicList.refresh();
                                        break;
                                    case 2://retake
                                        // The old photo is removed before the camera opens so the
                                        // remaining allowance in initView_PicList_onTakePhotoClick
                                        // counts the freed slot.
                                        mTakedPhotoList.remove(item);
                                        mAdapterPicList.refresh();
                                        initView_PicList_onTakePhotoClick();
                                        break;
                                    default: break;
                                }
                            }
                        }).show();
            }
        });
        mAdapterPicList.registerDataSetObserver(new DataSetObserver(){
            @Override
            public void onChanged() {
                // When the adapter reports a change, the add cell is kept only while below the
                // limit: with a maximum of 5, four photos still show it and five hide it.
                mAdapterPicList.setIsNeedShowAddButton(mTakedPhotoList.size() < VSfaConfig.getImageMaxTakeCount());
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
    }

    private void initView_PicList_onTakePhotoClick(){
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        // The panel may only take what is left of the overall limit, for example a maximum of 5
        // with 2 already taken allows 3 more.
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - mTakedPhotoList.size();
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoList = null;
        // Photos go into the parent directory of the path VSfaConfig builds from the user's photo
        // path.
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        photoPanelArgs.mIsNeedAddWaterMark = true;
        PhotoPanelActivity.openPhotoPanel(mActivity, photoPanelArgs, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                // The first argument is compared with RESULT_OK. A cancelled result, missing data
                // or an empty photo list leaves mTakedPhotoList unchanged.
                if(requestCode == Activity.RESULT_OK && data!= null&&mAdapterPicList != null) {
                    PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                    if (photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) return;
                    mTakedPhotoList.addAll(photoPanelArgs.PhotoList);
                    mAdapterPicList.refresh();
                }
            }
        });
    }


    @Override
    public void onModelReady() {
        // Without a model the month label is left as it is.
        if(getDataModel() == null) return;
        //モデルが準備できました
        getTextView(R.id.txvYearMonths).setText(requireDataModel().getCurrentPayYearMonth4Display());

    }

    protected void onSave(){
        // Starts the asynchronous save. Its outcome arrives later in SaveAsyncTask.onPostExecute,
        // which either finishes this activity or re-enables the save button.
        requireDataModel().save(this);
    }

    private void onSaveClick(){//点击保存
        // A finishing activity or a failed validation stops here, before any dialog is shown.
        if(isFinishing()) return;
        if(checkIsHadError()) return;
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.label_save)
                .setCancelable(true)
                .setMessage("确认保存？")
                .setNegativeButton(R.string.answer_no,null)//don't listen
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if(!getTextView(R.id.btnRight).isEnabled()){
                           //这里是为了【比较绝对的】防止费用发放多次命名
                           //能执行到这儿说明可能检测到多次费用发放的动作,但是保存按钮已经置为不可用了.
                           //虽然保存按钮置为不可用了,但是居然还能触发保存动作!
                           LogEx.e(TAG,"居然检测到多次费用发放的动作,命名已经将保存按钮置为不可用了.居然还能触发保存动作!");
                           return;
                       }
                       // Disabled before onSave so the check above rejects a second confirmation.
                       // If the task ends without a result because the activity or model was gone,
                       // the button stays disabled.
                       getTextView(R.id.btnRight).setEnabled(false);
                       onSave();
                   }
               }).create().show();
    }

}
