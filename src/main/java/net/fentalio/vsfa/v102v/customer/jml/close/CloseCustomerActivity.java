/*
 * Lets a user apply to close a customer store. onCreate first calls isCanNotDoItAndShowErrorInfo
 * and finishes if closing is blocked; otherwise it builds a reason spinner and a photo grid.
 * gridViewlistPic is shared by the grid adapter, the photo-result and context-menu handlers, and
 * save. While the list is below the photo limit, its last entry has an empty photo URL and is
 * drawn as an add tile. closeakey comes from the spinner and chooseCustomerId from the customer
 * picker result; saveSelectDialog checks both, asks for confirmation, and then save writes the
 * application and its photos locally and queues them for upload.
 */
package net.fentalio.vsfa.v102v.customer.jml.close;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.type03.WorkBySelectCustomerActivity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.MS206_DisableCustomerApplyEntity;
import net.fentalio.vsfa.v102v.customer.TS84_DisableCustomerDetailEntity;
import net.fentalio.vsfa.v102v.customer.close.BAIXIANG01_CustomerCloseEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;

public class CloseCustomerActivity extends VSfaBaseActivity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. The customer ID decides eligibility; the name and code
     * are used for the title and for photo watermarks.
     */
    public static final String CUSTOMER_NAME = "申请闭店的客户名称";
    public static final String CUSTOMER_ID = "申请闭店的客户ID";
    public static final String CUSTOMER_CODE = "申请闭店的客户编码";
    /**
     * REQUEST_CODE starts the customer picker. onActivityResult treats a result code of
     * RESULT_CODE as the picker's answer and RESULT_OK as the photo panel's, without checking the
     * request code.
     */
    public final static int REQUEST_CODE = 3;
    public final static int RESULT_CODE = 5;

    private String customerTID;
    private String customerName;
    private String customerNumber;
    private Spinner spiReason;
    private ArrayAdapter<KeyValueEntity> mReasonAdapter;
    /**
     * Key of the chosen close reason. It stays null until the spinner reports a selection, and
     * saveSelectDialog refuses to continue while it is null. Key "01" also requires a duplicate
     * customer.
     */
    private String closeakey;
    /**
     * Photo entities in grid order. While there are fewer photos than the limit, the last entry is
     * a placeholder with an empty photo URL; save strips it before persisting.
     */
    private ArrayList<TS84_DisableCustomerDetailEntity> gridViewlistPic = new ArrayList<>();
    private static final int TAKEPIC = 101;
    private GridView gridView;
    /**
     * Menu info from the first context menu built. It is used when a selected menu item carries
     * none.
     */
    private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;
    /**
     * Duplicate customer picked when the reason is "01". It is cleared if it equals the customer
     * being closed.
     */
    private String chooseCustomerId;
    /**
     * Static so the inner adapter can size its tiles. It is set in onCreate before the adapter is
     * created.
     */
    public static DisplayMetrics mDisplayMetrics;

    private GridViewAdapter gridViewAdapter;

    /**
     * Runs the same ownership and permission checks as isCanNotDoItAndShowErrorInfo, but shows
     * nothing and skips the visit, fee and status checks.
     */
    public static boolean isCanDoIt(String customerTID) {
        //不是自己的店不允许闭店
        if (!CustomerEntity.CustomerDao.isBelowCurrentUser(customerTID)) {
            return false;
        }

        if (!MenuPermissionConfig.isCurrentRoleHadCustomerDeletePermission()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true and shows a toast at the first rule that blocks closing, or returns false when
     * none does. The order is: ownership, delete permission, today's visit plan (on two build
     * flags only), a running fee agreement, an MS206 application that is pending ("01") or closed
     * ("03"), then a BAIXIANG01 status of "0" or "1".
     */
    public static boolean isCanNotDoItAndShowErrorInfo(String customerTID) {
        //不是自己的店不允许闭店
        if (!CustomerEntity.CustomerDao.isBelowCurrentUser(customerTID)) {
            ToastEx.makeTextAndShowLong("不是自己的店不许闭店");
            return true;
        }

        if (!MenuPermissionConfig.isCurrentRoleHadCustomerDeletePermission()) {
            ToastEx.makeTextAndShowLong("没有闭店权限");
            return true;
        }
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao || BuildConfig.IS_DEV_FOR_JMLMF) {
            // The count becomes -1 when it cannot be parsed as an int, so only an exact 0 blocks.
            if (Utils.obj2int(DBHelper.getStringByArgs(R.string.sql_get_current_visit_plan_visited_count, new String[]{customerTID, VSfaInnerClock.getCurrentDateTime4DB()}), -1) == 0) {
                ToastEx.makeTextAndShowLong("该门店在今天拜访任务中,请拜访完成后再申请闭店");
                return true;
            }
        }
        if (MS174_FeeAgreementEntity.DAO.isHadValidFee(customerTID)) {
            ToastEx.makeTextAndShowLong("存在执行中的协议,不允许申请闭店");
            return true;
        }

        String closeStatusKey = MS206_DisableCustomerApplyEntity.DAO.getCloseStatu(customerTID);
        if ("01".equals(closeStatusKey)) {
            ToastEx.makeTextAndShowShort("已经申请过闭店正在待审核，无法再申请!");
            return true;
        } else if ("03".equals(closeStatusKey)) {
            ToastEx.makeTextAndShowShort("该店已经闭店，无法再申请!");
            return true;
        }

        String baiXiangCloseStatus = BAIXIANG01_CustomerCloseEntity.CustomerDao.getBaiXiangCloseStatu(customerTID);
        if ("0".equals(baiXiangCloseStatus)
                || "1".equals(baiXiangCloseStatus)) {
            ToastEx.makeTextAndShowShort(R.string.info_RepeatApplication);
            return true;
        }
        return false;
    }

    /**
     * Appends a placeholder when the list is empty, or when the last entry has a photo and the
     * list is below the limit. For example, with a limit of 4 and [p1,p2,p3,p4], deleting p2 gives
     * [p1,p3,p4]; the last entry has a photo and 3 < 4, so a placeholder is added.
     */
    private void changeAdapterData() {
        if (gridViewlistPic.size() == 0 || (!TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getPhotoUrl())
                && gridViewlistPic.size() < VSfaConfig.getImageMaxTakeCount())) {
            gridViewlistPic.add(gridViewlistPic.size(), new TS84_DisableCustomerDetailEntity());
        }

    }

    private void chooseCustomer() {
        // Reuses this activity's own intent, so the picker also receives the customer extras plus
        // a TAG naming the caller.
        Intent intent = getIntent();
        intent.putExtra("TAG", "CloseCustomerActivity");
        intent.setClass(this, WorkBySelectCustomerActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private List<KeyValueEntity> getReasonList() {
        List<KeyValueEntity> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : SCM04_LesseeKey.getKeyValues("C250").entrySet()) {
            list.add(new KeyValueEntity(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == CloseCustomerActivity.RESULT_CODE) {
            chooseCustomerId = data.getStringExtra("CustomerId");
            String customerName = data.getStringExtra("CustomerName");
            // Choosing the customer being closed as its own duplicate is refused, and the field is
            // cleared.
            if (chooseCustomerId.equalsIgnoreCase(customerTID)) {
                ToastEx.makeTextAndShowLong("你选择的重复客户与当前客户相同，请重新选择");
                chooseCustomerId = null;
                getTextView(R.id.tv_chooseCustomerId).setText("");
            } else {
                getTextView(R.id.tv_chooseCustomerId).setText(customerName);
            }
        } else if (resultCode == RESULT_OK) {
            // New photos are inserted before the trailing placeholder. With a limit of 4 and [p1,
            // placeholder], three new photos give five entries; 5 - 1 equals 4, so the placeholder
            // is removed and no add tile remains.
            PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
            if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                VSfaConfig.getImageSDFile("").getAbsolutePath();
                for (PhotoPanelEntity photoPanelEntity : photoPanelArgs.PhotoList) {
                    TS84_DisableCustomerDetailEntity detailEntity = new TS84_DisableCustomerDetailEntity();
                    detailEntity.setPhotoUrl(photoPanelEntity.getOriginalPath4save());
                    gridViewlistPic.add(gridViewlistPic.size() - 1, detailEntity);
                }
                if ((gridViewlistPic.size() - 1) == VSfaConfig.getImageMaxTakeCount()) {
                    gridViewlistPic.remove(gridViewlistPic.size() - 1);
                }
                gridViewAdapter.refresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                // The back button asks for confirmation; only Yes finishes the activity.
                MessageUtils.showQuestionMessageBox(
                        this,
                        R.string.info_sure2exit, R.string.label_No, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, R.string.label_Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }
                );
                break;
            case R.id.lv_choseCustomer:
                chooseCustomer();
                break;
            case R.id.btnRight:
                saveSelectDialog();
                break;
        }
    }

    /**
     * Draws each entity as an image tile and stores the entity as the tile's tag.
     */
    public class GridViewAdapter extends BaseAdapterEx2<TS84_DisableCustomerDetailEntity> {
        private final Context mContext;

        public GridViewAdapter(Context context, int resource, List<TS84_DisableCustomerDetailEntity> objects) {
            super(context, resource, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, TS84_DisableCustomerDetailEntity item) {
            // Each tile is a third of the screen width less 88dp tall. For example, on a
            // 1080px-wide screen where 88dp is 264px, each tile is (1080 - 264) / 3 = 272px tall.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (mDisplayMetrics.widthPixels - ScreenUtils.dip2px(88.0F)) / 3));
            convertView.setTag(item);
            ImageView img = (ImageView) convertView.findViewById(R.id.imageView);
            // The photo URL is a file name relative to the image directory.
            File file = new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + item.getPhotoUrl());

            // The placeholder shows the add icon. An existing file is decoded, falling back to the
            // default icon if decoding fails. A missing file shows the default icon and starts a
            // download of that image.
            if (TextUtils.isEmpty(item.getPhotoUrl()))
                img.setImageResource(R.drawable.ic_add_image);
            else if (file.exists()) {
                //显示图片
                if (!ImageUtils.setImageViewBitmap(img, file.getAbsolutePath()))
                    img.setImageResource(R.drawable.ic_default_photo_selector);
            } else {
                //下载图片
                img.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, item.getPhotoUrl());
            }
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        customerTID = intent.getStringExtra(CUSTOMER_ID);
        // Eligibility is checked before any layout is set, so a blocked customer sees only the
        // toast.
        if (isCanNotDoItAndShowErrorInfo(customerTID)) {
            this.finish();
            return;
        }
        customerName = intent.getStringExtra(CUSTOMER_NAME);
        customerNumber = intent.getStringExtra(CUSTOMER_CODE);
        setContentView(R.layout.close_customer_reason_dialog2);
        // Must be set before the grid adapter draws tiles, because getView reads it.
        mDisplayMetrics = getResources().getDisplayMetrics();
        getView(R.id.lv_choseCustomer).setOnClickListener(this);

        if (TextUtils.isEmpty(customerTID)) {
            ToastEx.makeTextAndShowShort("缺少申请闭店的门店");
            this.finish();
        }
        //标题栏一些事件的初始化工作
        ((TextView) ( findViewById(R.id.txvTitle))).setText(String.format("%s闭店申请",customerName));
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btn = (Button) findViewById(R.id.btnRight);
        btn.setOnClickListener(this);
        btn.setText("保存");

        mReasonAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_view_only, getReasonList());
        mReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiReason = (Spinner) findViewById(R.id.spiReason);
        spiReason.setAdapter(mReasonAdapter);
        spiReason.setOnItemSelectedListener(this);
        // Seeds the placeholder so the empty grid opens with one add tile.
        changeAdapterData();
        gridView = (GridView) findViewById(R.id.gridView1);
        gridViewAdapter = new GridViewAdapter(this, R.layout.item_view_only_image2, gridViewlistPic);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnLongClickListener(null);
        // registerForContextMenu makes the grid long-clickable. Turning that off afterwards leaves
        // a tap on a photo, handled in onItemClick, as the way to open the menu.
        registerForContextMenu(gridView);
        gridView.setLongClickable(false);


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item IDs reuse the string resource IDs, which onContextItemSelected switches on.
        menu.add(0, R.string.label_Delete, 1, R.string.label_Delete);
        menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
        menu.add(0, R.string.label_ViewDefaul, 0, R.string.label_ViewDefaul);

        // Only the first menu info is stored, and it is kept across later menus.
        if (selectedMenuInfo == null) {
            selectedMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // When the selected item carries no menu info, the stored one supplies the position.
        if (info == null) info = selectedMenuInfo;
        int index = info.position;
        if (index == -1) {
            return false;
        }

        // Three separate switches each act only on their own item ID, so at most one branch runs
        // per selection.
        switch (item.getItemId()) {
            case R.string.label_ViewBigPic: {
                ShowBigPicActivity.showImage(CloseCustomerActivity.this, gridViewlistPic, index, new ShowBigPicActivity.OnImagePathGetListener<TS84_DisableCustomerDetailEntity>() {
                    @Override
                    public String getImagePath(TS84_DisableCustomerDetailEntity item) {
                        return item.getPhotoUrl();
                    }
                });
            }
        }
        switch (item.getItemId()) {
            // Moves the chosen entry to the front. Because save numbers entries by position, this
            // entry gets sequence 0.
            case R.string.label_ViewDefaul: {
                TS84_DisableCustomerDetailEntity detailEntity = gridViewlistPic.get(index);
                gridViewlistPic.remove(index);
                gridViewlistPic.add(0, detailEntity);
                gridViewAdapter.refresh();
            }
        }
        switch (item.getItemId()) {
            case R.string.label_Delete: {
                TS84_DisableCustomerDetailEntity detailEntity = gridViewlistPic.get(index);
                // The placeholder cannot be deleted.
                if (TextUtils.isEmpty(detailEntity.getPhotoUrl()))
                    return false;
                gridViewlistPic.remove(index);
                // Restores the placeholder if the deletion brought the list back under the limit.
                changeAdapterData();
                gridViewAdapter.refresh();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TS84_DisableCustomerDetailEntity item = (TS84_DisableCustomerDetailEntity) gridView.getAdapter().getItem(position);
        // Both an empty URL and the literal string "null" count as the add tile.
        if (TextUtils.isEmpty(item.getPhotoUrl()) || "null".equals(item.getPhotoUrl())) {
            PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
            photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
            photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
            // The list size includes the placeholder, hence the + 1. For example, a limit of 4
            // with [p1, placeholder] allows 4 - 2 + 1 = 3 more photos.
            photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - gridViewlistPic.size() + 1;
            photoPanelArgs.StartMode = 1;
            // Watermarks 03, 04 and 05 carry the customer name, code and address.
            photoPanelArgs.addWaterMark("03", customerName);
            photoPanelArgs.addWaterMark("04", customerNumber);
            photoPanelArgs.addWaterMark("05", CustomerEntity.CustomerDao.getLocalOrRemoteCustomerAddressByTid(customerTID));
            photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
            PhotoPanelActivity.openPhotoPanel(this, TAKEPIC, photoPanelArgs);
        } else {
            // Tapping an existing photo opens the delete, view and set-first menu.
            openContextMenu(view);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        KeyValueEntity item = mReasonAdapter.getItem(position);
        closeakey = item.getKey();
        // Reason key "01" shows the duplicate-customer chooser and other keys hide it.
        // chooseCustomerId keeps any earlier pick, but save stores it only for "01".
        if (closeakey.equals("01")) {
            getView(R.id.lv_choseCustomer_group).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.lv_choseCustomer_group).setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called only from the confirmation dialog in saveSelectDialog, after its checks have passed.
     */
    private void save() {
        MS206_DisableCustomerApplyEntity.DAO applyDao = new MS206_DisableCustomerApplyEntity.DAO(this);
        MS206_DisableCustomerApplyEntity disableCustomerApplyEntity = new MS206_DisableCustomerApplyEntity();
        // One UUID serves as the application's TID, every photo's ApplyID, and the group key for
        // all upload tasks and services.
        String TID = RandomUtils.getRrandomUUID();
        disableCustomerApplyEntity.setTID(TID);
        disableCustomerApplyEntity.setApplyCustomerID(customerTID);
        disableCustomerApplyEntity.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        disableCustomerApplyEntity.setApplyAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        disableCustomerApplyEntity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        disableCustomerApplyEntity.setApplyReasonKey(closeakey);
        disableCustomerApplyEntity.setApplyPlatform("0");
        disableCustomerApplyEntity.setApplyRemark(getEditText(R.id.tv_remark).getText().toString());
        // New applications start as pending ("01"), a status that isCanNotDoItAndShowErrorInfo
        // then treats as blocking a repeat application.
        disableCustomerApplyEntity.setStatusKey("01");
        disableCustomerApplyEntity.setIsDelete("0");
        if (closeakey.equals("01")) {
            disableCustomerApplyEntity.setRepeatCustomerID(chooseCustomerId);
        }

        // Drops the trailing placeholder so only real photos are numbered and stored.
        if (!gridViewlistPic.isEmpty() && TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getPhotoUrl())) {
            gridViewlistPic.remove(gridViewlistPic.size() - 1);
        }
        for (int i = 0; i < gridViewlistPic.size(); i++) {
            gridViewlistPic.get(i).setApplyID(TID);
            gridViewlistPic.get(i).setIsDelete("0");
            gridViewlistPic.get(i).setTID(RandomUtils.getRrandomUUID());
            // Sequence follows grid order and starts at 0 for the first photo.
            gridViewlistPic.get(i).setSequence(String.valueOf(i));
        }

        // Rows are saved locally and upload tasks are registered before the upload services start
        // for this TID.
        applyDao.save(disableCustomerApplyEntity);
        SyncTaskManager.createUploadData(TID, "MS206_DisableCustomerApply", disableCustomerApplyEntity.getTID());
        new TS84_DisableCustomerDetailEntity.DAO(this).save(gridViewlistPic);
        SyncTaskManager.createUploadData(TID, "TS84_DisableCustomerDetail", "TID", gridViewlistPic);
        SyncTaskManager.createUploadImage(TID, "PhotoUrl", gridViewlistPic);

        SyncService.startUploadImageService(this, "NewCloseCustomerPicURL", TID);
        SyncService.startUploadDataService(this, "NewCloseCustomer", TID);
        ToastEx.makeTextAndShowLong("申请成功！待审核");
        finish();
    }

    private void saveSelectDialog() {
        // The checks run in this order: reason, duplicate customer for reason "01", at least one
        // photo, non-blank remark. The first failure shows a toast and returns.
        if (closeakey == null) {
            ToastEx.makeTextAndShowLong("您还未选择闭店原因");
            return;
        }
        if (closeakey.equals("01")) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(chooseCustomerId)) {
                ToastEx.makeTextAndShowLong("您还未选择重复的客户");
                return;
            }
        }
        // The placeholder is counted here, so a size of 1 is treated as no photo taken.
        if (gridViewlistPic.size() <= 1) {
            ToastEx.makeTextAndShowLong("您还未拍闭店照");
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getEditText(R.id.tv_remark).getText())) {
            ToastEx.makeTextAndShowLong("您还未填写备注");
            return;
        }
        // Yes runs save; No only dismisses the dialog.
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_save, R.string.label_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, R.string.label_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                save();
            }
        });

    }
}
