/*
 * Shows one fee payment record read-only: its fee flag, product summary, photo grid and remark,
 * all read from FeePayDetailModel when onModelReady runs. The delete button starts hidden and
 * appears only when the model reports the record deletable. Confirming a delete hands off to the
 * model, returns RESULT_OK and finishes. A receiver registered through
 * SyncServiceDwonCustomerImage while the photo grid is set up refreshes the grid adapter, and
 * onDestroy unregisters it.
 */
package net.fentalio.vsfa.v113v.fee.jxpj;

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

/*发放费用详情*/
public class FeePayDetailActivity extends VSfaBaseActivity3<FeePayDetailModel> {
    /**
     * Same string as FeePayDetailModel.EXTRA_KEY_STR_MS174_ID, which is where the id is actually
     * read from the launch extras, so the two values must stay equal.
     */
    public static final String EXTRA_KEY_STR_MS174_ID = "MS174_ID";
    /**
     * Created in onModelReady and null before that, which is why the image receiver checks it
     * before refreshing.
     */
    private PhotoPanelAdapter mAdapterPicList;

    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_pay_jxpj;
    }

    @Override
    public void initDefaultView() {
        //返回
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("发放费用");
        //删除
        getTextView(R.id.btnRight)
                .setVisibility(View.GONE);
        getTextView(R.id.btnRight).setText(R.string.label_delete);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        //设置图片列表
        initView_PicList();
        //设置备注为只读
        ViewUtils.makeEditTextReadOnly(getTextView(R.id.edtRemark));
    }

    private void initView_PicList() {
        GridView gridView = (GridView) getView(R.id.gridView1) ;
        gridView.setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, PhotoPanelEntity item) {
                // Taps that arrive before the model loads are ignored. The viewer gets the same
                // list the adapter wraps, so the tapped position points at the same photo, and the
                // callback maps each entry to its original path.
                if (getDataModel() == null) return;
                ShowBigPicActivity.showImage(mContext, getDataModel().getTakedPhotoList(), position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                    @Override
                    public String getImagePath(PhotoPanelEntity entity) {
                        return entity.getOriginalPath();
                    }
                });
            }
        });
        //监听图片数据变化
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mAdapterPicList != null){
                    mAdapterPicList.refresh();
                }
            }
        });
    }

    private void onDeleteClick() {
        // Does nothing once the screen is closing or before the model exists, since the confirm
        // handler calls straight into the model.
        if (isFinishing() || getDataModel() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.label_save).setCancelable(true)
        .setMessage("确认删除？").setNegativeButton(R.string.answer_no, null)
        .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The model soft-deletes the record and queues its upload; RESULT_OK lets the
                // caller know the list it came from has changed.
                getDataModel().delete();
                ToastEx.show("删除成功.");
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no refresh reaches the adapter of a destroyed
        // screen.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onModelReady() {
        if(getDataModel() == null) return;
        // This is the only place the delete button can become visible, based on the applicant and
        // audit rules in isCanDelete.
        getTextView(R.id.btnRight).setVisibility(getDataModel().isCanDelete()?View.VISIBLE:View.GONE);
        //费用标识
        getTextView(R.id.txvFeeFlag).setText(getDataModel().getFeeFlag());
        //费用产品
        getTextView(R.id.txvProductName).setText(getDataModel().getPayProductInfo());

        //图片列表
        GridView gridView = (GridView) getView(R.id.gridView1) ;
        // The adapter is kept in the field so the image receiver can refresh it.
        gridView.setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext, getDataModel().getTakedPhotoList(), false));

        //发放备注
        getTextView(R.id.edtRemark).setText(getDataModel().getRemark());
    }
}
