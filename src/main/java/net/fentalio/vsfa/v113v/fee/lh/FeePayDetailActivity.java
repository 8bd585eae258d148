/*
 * Shows one fee-pay application read-only. The model loads it off the UI thread, then onModelReady
 * fills the photo grid and the remark and decides whether the delete button is shown. Tapping a
 * photo opens a full-size viewer over the model's photo list, starting at the tapped position. A
 * receiver is registered with the image sync service while the view is built and removed in
 * onDestroy; it refreshes the grid adapter on each broadcast. Delete asks for confirmation, has
 * the model mark and upload the record, returns RESULT_OK and closes the screen.
 */
package net.fentalio.vsfa.v113v.fee.lh;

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
    /**
     * Intent key for the agreement id; the value matches the key FeePayDetailModel reads in
     * initModelAsync.
     */
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    /**
     * Created in onModelReady and null before that, so the sync receiver checks it before
     * refreshing.
     */
    private PhotoPanelAdapter mAdapterPicList;

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("发放费用");
        // Hidden at first; onModelReady shows it only when the model allows deletion.
        getTextView(R.id.btnRight).setVisibility(View.GONE);
        getTextView(R.id.btnRight).setText(R.string.label_delete);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        initView_PicList();
        // The remark is for display only on this screen.
        ViewUtils.makeEditTextReadOnly(getTextView(R.id.edtRemark));
    }

    private void initView_PicList() {
        ((GridView) getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long viewId, PhotoPanelEntity itemEntity) {
                // Taps are ignored while no model is available.
                if (getDataModel() == null) return;
                // The viewer gets the whole list and the tapped position, and it reads each
                // entity's original path rather than the path the grid uses.
                ShowBigPicActivity.showImage(mContext, getDataModel().getTakedPhotoList(), position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                    @Override
                    public String getImagePath(PhotoPanelEntity photoPanelEntity) {
                        return photoPanelEntity.getOriginalPath();
                    }
                });
            }
        });
        // Broadcasts that arrive before onModelReady has built the adapter do nothing because of
        // the null check.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(mAdapterPicList != null)
                {
                    mAdapterPicList.refresh();
                }
            }
        });
    }

    private void onDeleteClick() {
        // This guard avoids opening a dialog on a closing activity or without loaded data.
        if (isFinishing() || getDataModel() == null) return;
        new AlertDialog.Builder(mActivity).setTitle(R.string.label_delete).setCancelable(true).setMessage("确认删除？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The model only flags and queues the record. RESULT_OK tells the
                        // launching screen that something changed.
                        getDataModel().delete();
                        ToastEx.show("删除成功.");
                        setResult(RESULT_OK);
                        finish();
                    }
                }).create().show();
    }

    @Override public void onDestroy()
    {
        // This matches the registration in initView_PicList, so the receiver does not outlive the
        // activity.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onModelReady() {
        if (getDataModel() == null) {
            return;
        }
        getTextView(R.id.btnRight).setVisibility(getDataModel().isCanDelete() ? View.VISIBLE : View.GONE);
        ((GridView) getView(R.id.gridView1)).setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext, getDataModel().getTakedPhotoList(), false));
        getTextView(R.id.edtRemark).setText(getDataModel().getRemark());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_pay_lh;
    }
}
