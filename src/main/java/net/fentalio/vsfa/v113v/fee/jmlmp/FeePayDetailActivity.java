/*
 * Shows a saved fee payout read-only in the payout layout and lets the user delete it when the
 * model allows. initDefaultView hides the delete button and sets up tap-to-enlarge on the photo
 * grid. onModelReady then fills the labels, remark and photo adapter from FeePayDetailModel and
 * shows the delete button only if isCanDelete. A broadcast receiver registered while the grid is
 * set up refreshes the adapter when photo downloads finish, and is unregistered in onDestroy.
 * Deleting asks for confirmation, calls the model's delete and closes the screen with RESULT_OK.
 */
package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class FeePayDetailActivity extends VSfaBaseActivity3<FeePayDetailModel> {
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("发放费用");
        // Hidden until onModelReady decides from isCanDelete whether this record may be deleted.
        getTextView(R.id.btnRight).setVisibility(View.GONE);
        getTextView(R.id.btnRight).setText(R.string.label_delete);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        initView_PicList();
        // The remark is shown only, never edited, on this screen.
        ViewUtils.makeEditTextReadOnly(getTextView(R.id.edtRemark));
    }

    //region 图片-panel
    private PhotoPanelAdapter mAdapterPicList;
    private void initView_PicList() {
        ((GridView) getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, PhotoPanelEntity entity) {
                // Taps before the model is ready are ignored, since the photo list comes from the
                // model.
                if (getDataModel() == null) {
                    return;
                }
                ShowBigPicActivity.showImage(mContext, getDataModel().getTakedPhotoList(), position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                    @Override
                    public String getImagePath(PhotoPanelEntity entity) {
                        return entity.getOriginalPath();
                    }
                });
            }
        });
        //服务下载完照片之后刷新界面的动作
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The adapter exists only after onModelReady, so a download broadcast that arrives
                // earlier is skipped.
                if (mAdapterPicList != null) {
                    mAdapterPicList.refresh();
                }
            }
        });
    }
//endregion 图片-panel

    @Override
    public void onDestroy() {
        // Pairs with the receiver registration made in initView_PicList.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

//region 删除
    private void onDeleteClick() {
        // Does nothing while the screen is finishing or before the model exists.
        if(!isFinishing() && getDataModel() != null) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.label_delete).setCancelable(true).setMessage("确认删除？").setNegativeButton(R.string.answer_no, null).setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Delete runs on the UI thread and is reported as successful once it returns;
                    // the caller then receives RESULT_OK.
                    getDataModel().delete();
                    ToastEx.show("删除成功.");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }).create().show();
        }
    }
//endregion 删除

    //region 加载数据
    @Override
    public void onModelReady() {
        if(getDataModel() == null){
            return;
        }
        getTextView(R.id.btnRight).setVisibility(getDataModel().isCanDelete() ? View.VISIBLE:View.GONE);
        getTextView(R.id.txvFeeFlag).setText(getDataModel().getFeeFlag());
        getTextView(R.id.txvProductName).setText(getDataModel().getPayProductInfo());
        ((GridView) getView(R.id.gridView1)).setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext,getDataModel().getTakedPhotoList(),false));
        getTextView(R.id.edtRemark).setText(getDataModel().getRemark());
    }
//endregion 加载数据

    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_pay_jmlmp;
    }

}
