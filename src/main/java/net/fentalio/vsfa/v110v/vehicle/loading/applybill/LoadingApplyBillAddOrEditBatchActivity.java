/*
 * Lists, adds, edits and deletes the batch rows of one product, each row holding a batch name, a
 * count and one photo, and returns the list to the caller on confirm. The screen reads everything
 * through its model: the model is loaded from the launch extras, onModelReady binds the model's
 * list to the adapter, and row edits write straight back into the item objects. Photos come from
 * the photo panel and are matched back to a row by the item ID. In read-only mode, confirm, add
 * and delete are hidden, fields cannot be edited and tapping a photo only shows it large.
 */
package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class LoadingApplyBillAddOrEditBatchActivity extends VSfaBaseActivity3<LoadingApplyBillAddOrEditBatchModel> {
    /**
     * Shared by the add button and onModelReady so both can rebind the model's list and refresh.
     */
    private BaseAdapterEx3<LoadingApplyBillAddOrEditBatchItem> mAdapter;


    @SuppressWarnings("ConstantConditions")
    @Override
    public void initDefaultView() {
        initDefaultView_TitleBar();
        ((RecyclerListView) getView(R.id.listView)).setAdapter(mAdapter = new InnerAdapter(this));
        getView(R.id.btnAdd).setOnClickListener(view -> onAddClick());
    }

    @SuppressWarnings("ConstantConditions")
    protected void initDefaultView_TitleBar(){
        getView(R.id.btnLeft).setOnClickListener(v->onBackPressed());
        getTextView(R.id.txvTitle).setText("批次列表");
        getTextView(R.id.btnRight).setText(R.string.label_sure);
        getTextView(R.id.btnRight).setOnClickListener(v->onSaveClick());
    }

    private void onAddClick() {
        // The new item gets an ID in the model, then the adapter is rebound to the model's list so
        // the added row shows.
        requireDataModel().addNewItem();
        mAdapter.setOriginalItems(requireDataModel().getListItems());
        mAdapter.refresh();
    }

    @Override
    public void onBackPressed() {
        // Read-only mode has nothing to lose, so it leaves without the confirm dialog used in edit
        // mode.
        if(requireDataModel().isReadOnlyMode()){
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.info_ensure_exit)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, (di,i) -> super.onBackPressed())
                .show();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.vehicle_loading_add_batch;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onModelReady() {
        // Runs once the model has loaded its extras, so the list and read-only flag are ready only
        // from here.
        mAdapter.setOriginalItems(requireDataModel().getListItems());
        mAdapter.refresh();
        if(requireDataModel().isReadOnlyMode()) {
            getView(R.id.btnRight).setVisibility(View.GONE);
            getView(R.id.btnAdd).setVisibility(View.GONE);
        }
    }

    private void onSaveClick() {
        // Validation shows its own toast for the first bad row, and the screen stays open.
        if(requireDataModel().checkIsHadError()) {
            return;
        }
        // The model attaches the list to the launch intent, which is returned as RESULT_OK before
        // the screen closes.
        requireDataModel().onSave(this, (intent) -> {
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }


    /**
     * Static so it holds no hidden reference; the activity is kept explicitly to reach its model
     * and open the photo panel.
     */
    private static class InnerAdapter extends BaseAdapterEx3<LoadingApplyBillAddOrEditBatchItem>{

        private final LoadingApplyBillAddOrEditBatchActivity mOuterThis;

        public InnerAdapter(LoadingApplyBillAddOrEditBatchActivity outerThis) {
            super(outerThis, R.layout.vehicle_loading_add_batch_item, null);
            mOuterThis = outerThis;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void convertView(ViewHolder viewHolder, LoadingApplyBillAddOrEditBatchItem batchItem) {
            // Row numbers are 1-based, so position 0 shows "1.", matching the numbers used in
            // validation toasts.
            viewHolder.getTextView(R.id.txvOrderNumber).setText(String.format("%d.",viewHolder.position+1));

            ((EditTextEx2) viewHolder.getView(R.id.edtName)).clearAllTextChangedListener();
            ((EditTextEx2) viewHolder.getView(R.id.edtName)).setText(batchItem.getBatchName());
            ((EditTextEx2) viewHolder.getView(R.id.edtName)).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
                @Override
                public void afterTextChangedEx(Editable s) {
                    // The name is stored trimmed, so a name of only spaces is saved empty and
                    // fails validation.
                    batchItem.setBatchName(s.toString().trim());
                }
            });


            viewHolder.getView(R.id.ivDelete).setOnClickListener(view -> onDeleteClick(batchItem));


            ((EditTextEx2) viewHolder.getView(R.id.edtCount)).clearAllTextChangedListener();
            ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setText(NumberUtils.getInt(batchItem.getBatchCount()));
            ((EditTextEx2) viewHolder.getView(R.id.edtCount)).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
                @Override
                public void afterTextChangedEx(Editable s) {
                    // The typed text is converted to an int and stored in the item.
                    batchItem.setBatchCount(Utils.obj2int(s));
                }
            });


            ImageView ivExistPhoto=(ImageView)viewHolder.getView(R.id.photo_taker);
            ivExistPhoto.setOnClickListener(view -> onTakePhotoClick(batchItem));
            // Three cases: a stored path whose file exists shows the image (or an error picture if
            // loading fails); a path with no local file shows a placeholder and starts a download;
            // no path shows the add-image icon.
            String imageCode = batchItem.getPhotoPath();
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(imageCode)) {
                if (VSfaConfig.getImageSDFile(imageCode).exists()) {
                    if (!ImageUtils.setImageViewBitmap(ivExistPhoto, VSfaConfig.getImageSDFile(imageCode).getAbsolutePath())) {
                        ivExistPhoto.setImageResource(R.drawable.pic_error);
                    }
                } else {
                    ivExistPhoto.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), imageCode);
                }
            }else{
                ivExistPhoto.setImageResource(R.drawable.ic_add_image);
            }

            // Applied after all binding so read-only rows also lose the delete icon and get extra
            // right margin where it used to be.
            if(requireDataModel().isReadOnlyMode()) {
                ViewUtils.makeEditTextReadOnly(viewHolder.getView(R.id.edtName));
                ViewUtils.setMarginRight(viewHolder.getView(R.id.edtName), (int)ResourceUtils.getDimension(R.dimen.base_unit_size));
                viewHolder.getView(R.id.ivDelete).setVisibility(View.GONE);
                ViewUtils.makeEditTextReadOnly(viewHolder.getView(R.id.edtCount));
            }
        }

        private void onDeleteClick(LoadingApplyBillAddOrEditBatchItem batchItem) {
            new AlertDialog.Builder(mContext)
                    .setCancelable(true)
                    .setTitle("删除")
                    .setMessage("删除后将再也看不见此条数据!")
                    .setNegativeButton(R.string.answer_no, null)
                    .setPositiveButton(R.string.answer_yes, (dialog, which) -> {
                        // The item is removed from the model's list and the adapter is refreshed
                        // to redraw the rows.
                        requireDataModel().removeListItem(batchItem);
                        refresh();
                    })
                    .show();
        }

        @SuppressWarnings("ConstantConditions")
        private void onTakePhotoClick(LoadingApplyBillAddOrEditBatchItem item) {
            // In read-only mode a tap only previews the existing photo, even when it is empty.
            if(requireDataModel().isReadOnlyMode()){
                ShowBigPicActivity.showImage(mContext, Collections.singletonList(item.getPhotoPath()), 0, s -> s);
                return;
            }
            // With no photo yet, the camera opens directly instead of showing the choice menu.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(item.getPhotoPath())) {
                onTakePhotoClickNew(item);
                return;
            }
            // A LinkedHashMap keeps insertion order, so the dialog index i maps back to the same
            // label, e.g. i = 1 gives the second entry, the retake action.
            LinkedHashMap<String, Runnable1<LoadingApplyBillAddOrEditBatchItem>> actions = new LinkedHashMap<>();
            actions.put("查看大图", aItem-> ShowBigPicActivity.showImage(mContext, Collections.singletonList(aItem.getPhotoPath()), 0, s -> s));
            actions.put("重拍", this::onTakePhotoClickNew);
            new AlertDialog.Builder(mContext)
                    .setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<>(actions.keySet())), (di, i) ->{
                        actions.get(actions.keySet().toArray()[i]).run(item);
                    })
                    .show();
        }

        private void onTakePhotoClickNew(LoadingApplyBillAddOrEditBatchItem item) {
            PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
            // The item ID travels through the panel and comes back in the result, which is how
            // setPhoto finds the row.
            photoPanelArgs.ID = item.getID();
            photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
            photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
            // One photo per batch, with watermark, saved in the folder that holds the user's photo
            // path.
            photoPanelArgs.MaxPhotoTakeCount = 1;
            photoPanelArgs.StartMode = 1;
            photoPanelArgs.PhotoList = null;
            photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
            photoPanelArgs.mIsNeedAddWaterMark = true;

            PhotoPanelActivity.openPhotoPanel(
                    mOuterThis,
                    photoPanelArgs,
                    new AvoidOnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, Intent pictureIntent) {
                            if (requestCode != Activity.RESULT_OK || pictureIntent == null) {
                                return;
                            }
                            PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(pictureIntent);
                            // Only the first returned photo is used, and an empty or null list
                            // leaves the row unchanged.
                            if((photoPanelArgs.PhotoList != null) && (!photoPanelArgs.PhotoList.isEmpty())){
                                requireDataModel().setPhoto(photoPanelArgs.ID, photoPanelArgs.PhotoList.get(0));
                                refresh();
                            }
                        }
                    });
        }

        @SuppressWarnings("unchecked")
        private LoadingApplyBillAddOrEditBatchModel requireDataModel() {
            return mOuterThis.requireDataModel();
        }
    }
}
