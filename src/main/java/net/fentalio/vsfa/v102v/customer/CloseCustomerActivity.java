/*
 * Runs the screen where a user applies to close one of their own customer stores. onCreate first
 * checks eligibility and finishes at once if the store may not be closed; otherwise it fills a
 * reason spinner and a photo grid. The grid's backing list, gridViewlistPic, holds the real photos
 * and at most one trailing placeholder that opens the photo panel. A reason key of "01" also asks
 * the user to pick a duplicate customer through a picker activity, whose reply comes back in
 * onActivityResult. Saving validates the inputs and asks for confirmation, then writes the
 * application and its photo rows locally under one generated ID, queues them for upload and starts
 * the sync services.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.Activity;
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
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v104v.work.WorkBySelectCustomerActivity;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;

/**
 *  申请闭店的界面
 *
 */
public class CloseCustomerActivity extends VSfaBaseActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Intent extra keys that the caller fills; CUSTOMER_ADDRESS is read only when the photo panel
     * is opened, to stamp the address as a watermark.
     */
    public static final String CUSTOMER_ID = "申请闭店的客户ID";
    public static final String CUSTOMER_NAME = "申请闭店的客户名称";
    public static final String CUSTOMER_CODE = "申请闭店的客户编码";
    public static final String CUSTOMER_ADDRESS = "申请闭店的客户地址";

    /**
     * REQUEST_CODE launches the duplicate-customer picker, and RESULT_CODE is how onActivityResult
     * recognises its reply. The photo panel's reply is told apart by Activity.RESULT_OK instead,
     * and requestCode is never checked.
     */
    public static final int REQUEST_CODE = 3;
    public static final int RESULT_CODE = 5;
    private static final int TAKEPIC = 101;

    /**
     * Static so that GridViewAdapter can size its cells; it is set in onCreate before the grid
     * adapter is built.
     */
    public static DisplayMetrics mDisplayMetrics;
    private String customerTID; // 客户TID
    private String customerName;// 客户名称
    private String customerNumber; // 客户编号
    private Spinner spiReason; // 闭店原因下拉列表
    private ArrayAdapter<KeyValueEntity> mReasonAdapter; //闭店原因适配器
    private GridView gridView;
    private GridViewAdapter gridViewAdapter;
    /**
     * Set only from the picker's reply, and cleared again when the picked customer is the current
     * one.
     */
    private String chooseCustomerId; // 重复的客户Id
    /**
     * Stays null until the spinner reports a selection; saveSelectDialog blocks saving while it is
     * null.
     */
    private String closeakey; // 闭店原因
    /**
     * Real photos in display order, followed by one placeholder entry with an empty PhotoUrl while
     * fewer than the maximum are taken. Photos are inserted before that placeholder, and the
     * placeholder is dropped once the maximum is reached.
     */
    private ArrayList<TS84_DisableCustomerDetailEntity> gridViewlistPic = new ArrayList<>();

    /**
     * Menu info cached from the first onCreateContextMenu call and never reset; it is used when a
     * menu opened through openContextMenu carries no AdapterContextMenuInfo of its own.
     */
    private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;

    public static boolean isBelowCurrentUser(String customerID)
    {
        // True only when the ID is not blank and the current-user customer query returns a
        // non-blank value for it.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(customerID) && !TextUtils.isEmptyOrOnlyWhiteSpace((String) DBHelper.getScalarByArgs(R.string.sql_get_user_customer, new String[]{customerID}));
    }
    public static boolean isCanDoIt(String customerID)
    {
        if(!isBelowCurrentUser(customerID))
            return false;
        // Same ownership and permission checks as the first two steps of
        // isCanNotDoItAndShowErrorInfo, but with no messages and none of the later checks.
        return MenuPermissionConfig.getSystemMenuIsHaveOperationKey("MD01", "03");
    }

    /**
     * Runs the checks in order and stops at the first failure, which shows a toast and returns
     * true. The order is ownership, close permission, today's visit plan, active fee agreements,
     * then any earlier close application. A false result means the screen may open.
     */
    private static boolean isCanNotDoItAndShowErrorInfo(String customerID)
    {
        if(!isBelowCurrentUser(customerID)) {
            ToastEx.makeTextAndShowLong("不是自己的店不许闭店");
            return true;
        }

        if (!MenuPermissionConfig.getSystemMenuIsHaveOperationKey("MD01", "03"))
        {
            ToastEx.makeTextAndShowLong("没有闭店权限");
            return true;
        }
        String customerVisitCount = DBHelper.getStringByArgs(R.string.sql_get_current_visit_plan_visited_count, new String[]{customerID,VSfaInnerClock.getCurrentDateTime4DB()});
        // A missing or unparsable count becomes -1 and does not block. Only a count of exactly 0
        // means the store is still due a visit today.
        if(Utils.obj2int(customerVisitCount,-1) == 0)
        {
            ToastEx.makeTextAndShowLong("该门店在今天拜访任务中,请拜访完成后再申请闭店");
            return true;
        }

        if(MS174_FeeAgreementEntity.isHadValidFee(customerID))
        {
            ToastEx.makeTextAndShowLong("存在执行中的协议,不允许申请闭店");
            return true;
        }

        String closeStatu = MS206_DisableCustomerApplyEntity.DAO.getCloseStatu(customerID);
        // "01" is a pending application and "03" is an already closed store; any other status lets
        // the user apply.
        if("01".equals(closeStatu))
        {
            ToastEx.makeTextAndShowShort("已经申请过闭店正在待审核，无法再申请!");
            return true;
        }
        else if("03".equals(closeStatu))
        {
            ToastEx.makeTextAndShowShort("该店已经闭店，无法再申请!");
            return true;
        }
        return false;
    }

    /**
     * 改变适配器中的数据：列表为空，或最后一项已有照片且未达最大张数时，在末尾补一个拍照占位项
     */
    private void changeAdapterData()
    {
        // Worked example with a maximum of 3. An empty list gets the placeholder, and so does
        // [p1,p2], which becomes [p1,p2,_]. Nothing is added to [p1,_] because its last item is
        // already a placeholder, or to [p1,p2,p3] because it is full.
        if (gridViewlistPic.size() != 0
                && (TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getPhotoUrl())
                    || gridViewlistPic.size() >= VSfaConfig.getImageMaxTakeCount()))
            return;
        gridViewlistPic.add(gridViewlistPic.size(), new TS84_DisableCustomerDetailEntity());
    }

    /**
     * 弹出要选择的重复客户的门店界面
     */
    private void chooseCustomer()
    {
        // Reuses this activity's own intent, so the customer extras it arrived with travel to the
        // picker alongside the TAG.
        Intent intent = getIntent();
        intent.putExtra("TAG", "CloseCustomerActivity");
        intent.setClass(this, WorkBySelectCustomerActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private List<KeyValueEntity> getReasonList()
    {
        List<KeyValueEntity> list = new ArrayList<KeyValueEntity>();
        //"闭店原因"Key取值来自"SCM起头的表。
        for (Map.Entry<String,String> entry: SCM04_LesseeKey.getKeyValues("C250").entrySet()) {
                list.add(new KeyValueEntity(entry.getKey(), entry.getValue()));
            }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Assumes the picker always returns data with a CustomerId. Picking the current customer
        // is rejected, comparing without regard to case, and the choice and its label are cleared.
        if(resultCode == RESULT_CODE) {
            this.chooseCustomerId = data.getStringExtra("CustomerId");
            String customerName = data.getStringExtra("CustomerName");
            if (chooseCustomerId.equalsIgnoreCase(customerTID)) {
                ToastEx.makeTextAndShowLong("你选择的重复客户与当前客户相同，请重新选择");
                this.chooseCustomerId = null;
                getTextView(R.id.tv_chooseCustomerId).setText("");
                return;
            }
            getTextView(R.id.tv_chooseCustomerId).setText(customerName);
            return;
        }
        // Every other non-OK result, such as a cancelled photo panel, is ignored.
        if (resultCode != Activity.RESULT_OK)
            return;
        PhotoPanelArgs args = PhotoPanelActivity.getPhotoPanelArgs(data);
        if(args.PhotoList != null && !args.PhotoList.isEmpty())
        {
            // The base image directory is stripped so that PhotoUrl holds a path relative to it;
            // GridViewAdapter prepends the same base to rebuild the file path.
            String basePath = VSfaConfig.getImageSDFile("").getAbsolutePath() + "/";
            for(PhotoPanelEntity photo:args.PhotoList)
            {
                TS84_DisableCustomerDetailEntity item = new TS84_DisableCustomerDetailEntity();
                item.setPhotoUrl(photo.getOriginalPath().replace(basePath,""));
                // Inserting at size() - 1 puts each photo just before the placeholder, so the
                // placeholder stays last. This relies on the list ending with a placeholder when
                // photos arrive.
                gridViewlistPic.add(gridViewlistPic.size() - 1, item);
            }
            // Removes the placeholder once the real photos reach the maximum. Example with a
            // maximum of 5: three photos plus the placeholder make 4 items, two more make 6, and 6
            // - 1 = 5 drops the placeholder.
            if((gridViewlistPic.size() - 1) == VSfaConfig.getImageMaxTakeCount())
                gridViewlistPic.remove(gridViewlistPic.size() - 1);
            gridViewAdapter.refresh();
            // The base class is notified only when photos actually came back.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_choseCustomer: // 弹出界面选择重复门店
                chooseCustomer();
                break;
            case R.id.btnRight: // 点击保存
                saveSelectDialog();
                break;
            case R.id.btnLeft: // 退出当前界面
                // Asks before leaving: No only closes the dialog, while Yes finishes without
                // saving anything.
                MessageUtils.showQuestionMessageBox(CloseCustomerActivity.this, R.string.info_sure2exit, R.string.label_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloseCustomerActivity.this.finish();
                    }
                });
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Menus opened from onItemClick through openContextMenu are handled by falling back to the
        // cached menu info.
        if(adapterContextMenuInfo == null)
            adapterContextMenuInfo = selectedMenuInfo;
        // A position of -1 means there is no grid cell, so the item is not handled.
        final int DataIndex = adapterContextMenuInfo.position;
        if(DataIndex == -1)
            return false;
        switch (item.getItemId()){
            case R.string.label_ViewBigPic:
                ShowBigPicActivity.showImage(this,gridViewlistPic,DataIndex,new ShowBigPicActivity.OnImagePathGetListener<TS84_DisableCustomerDetailEntity>() {
                    @Override
                    public String getImagePath(TS84_DisableCustomerDetailEntity entity) {
                        return entity.getPhotoUrl();
                    }

                });
                break;
            case R.string.label_ViewDefaul:
                // Moves the chosen entry to the front. Because save() numbers Sequence by list
                // index, this photo is then stored with sequence "0".
                TS84_DisableCustomerDetailEntity dataToFirst = gridViewlistPic.get(DataIndex);
                gridViewlistPic.remove(DataIndex);
                gridViewlistPic.add(0,dataToFirst);
                gridViewAdapter.refresh();
                break;
            case R.string.label_Delete:
                TS84_DisableCustomerDetailEntity Entity = gridViewlistPic.get(DataIndex);
                // The placeholder cannot be deleted.
                if(TextUtils.isEmpty(Entity.getPhotoUrl()))
                    return false;
                gridViewlistPic.remove(DataIndex);
                // Restores the placeholder when the list was full and so had none, or when the
                // deletion left the list empty.
                changeAdapterData();
                gridViewAdapter.refresh();
                break;
        }
        // Handled items still fall through to the base implementation for its return value.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.customerTID = getIntent().getStringExtra(CUSTOMER_ID); // 当前客户ID

        // Eligibility is checked before any layout is set. On failure the activity finishes and
        // returns, so none of the views below are wired.
        if (isCanNotDoItAndShowErrorInfo(customerTID))
        {
            finish();
            return;
        }
        this.customerName = getIntent().getStringExtra(CUSTOMER_NAME); // 当前客户名称
        this.customerNumber = getIntent().getStringExtra(CUSTOMER_CODE);// 当前客户编码
        setContentView(R.layout.close_customer_reason_dialog2);
        mDisplayMetrics = this.getResources().getDisplayMetrics();
        getView(R.id.lv_choseCustomer).setOnClickListener(this);

        // 缺少客户ID时提示并关闭界面
        if (TextUtils.isEmpty(this.customerTID)) {
            ToastEx.makeTextAndShowShort("缺少申请闭店的门店");
            finish();
        }

        ((TextView) this.findViewById(R.id.txvTitle)).setText(String.format("%s闭店申请", this.customerName));
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
       Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        btnRight.setText("保存");

        //闭店原因
        mReasonAdapter = new ArrayAdapter<KeyValueEntity>(this,R.layout.spinner_text_view_only,getReasonList());
        mReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiReason = (Spinner)findViewById(R.id.spiReason);
        spiReason.setAdapter(mReasonAdapter);
        spiReason.setOnItemSelectedListener(this);

        // The list is seeded with a placeholder before the adapter is built, so the grid starts
        // with a single add-photo cell.
        changeAdapterData();
        gridView = (GridView) findViewById(R.id.gridView1);
        gridViewAdapter = new GridViewAdapter(this, R.layout.item_view_only_image2, gridViewlistPic);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(this);
        // Long clicks are turned off, so the context menu opens only from onItemClick on a cell
        // that has a photo.
        gridView.setOnLongClickListener(null);
        registerForContextMenu(gridView);
        gridView.setLongClickable(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Delete has order 1 and the other two items order 0, so Delete is listed after them.
        menu.add(0, R.string.label_Delete, 1, R.string.label_Delete);
        menu.add(0, R.string.label_ViewBigPic,0,R.string.label_ViewBigPic);
        menu.add(0, R.string.label_ViewDefaul,0,R.string.label_ViewDefaul);
        if(this.selectedMenuInfo == null)
            this.selectedMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        TS84_DisableCustomerDetailEntity Entity = (TS84_DisableCustomerDetailEntity) gridView.getAdapter().getItem(position);
        // A literal "null" PhotoUrl is treated like an empty one, as the placeholder.
        if (TextUtils.isEmpty(Entity.getPhotoUrl()) || "null".equals(Entity.getPhotoUrl()))
        {
            PhotoPanelArgs args = new PhotoPanelArgs();
            args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
            args.PhotoQuantity = VSfaConfig.getImageQuantity();
            // The +1 accounts for the placeholder in the list's size. With a maximum of 5 and
            // [p1,p2,_], that gives 5 - 3 + 1 = 3 more photos.
            args.MaxPhotoTakeCount = (VSfaConfig.getImageMaxTakeCount() - gridViewlistPic.size() + 1);
            args.StartMode = 1;
            args.addWaterMark("03", customerName);
            args.addWaterMark("04", customerNumber);
            args.addWaterMark("05", getIntent().getStringExtra(CUSTOMER_ADDRESS));
            // Photos are saved in the parent directory of the user's photo path file.
            args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
            PhotoPanelActivity.openPhotoPanel(this,TAKEPIC,args);
        }
        else
            openContextMenu(view);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
    {
        KeyValueEntity reasonItem = mReasonAdapter.getItem(position);
        closeakey = reasonItem.getKey();
        // Only reason "01" shows the duplicate-customer row. Switching to another reason hides the
        // row but keeps any chooseCustomerId, and save() writes that ID only for "01".
        if (closeakey.equals("01")) {
            getView(R.id.lv_choseCustomer_group).setVisibility(View.VISIBLE);
        }else {
            getView(R.id.lv_choseCustomer_group).setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
    /**
     * 保存申请信息至本地数据库，准备上传至服务器
     */
    private void save() {
        //【0】获得数据库操作类
        MS206_DisableCustomerApplyEntity.DAO disableCustomerApplyDAO = new MS206_DisableCustomerApplyEntity.DAO(this);
        //【1】实例化一个闭店申请
        MS206_DisableCustomerApplyEntity apply = new MS206_DisableCustomerApplyEntity();
        // One ID ties together the application, every detail row and the upload tasks and services
        // started below.
        String AppID = RandomUtils.getRrandomUUID();
        apply.setTID(AppID); // 闭店申请
        apply.setApplyCustomerID(this.customerTID); // 门店ID
        apply.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID()); // 业务员ID
        apply.setApplyAccountID(VSfaConfig.getLastLoginEntity().getAccountID()); // 账号ID
        apply.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB()); // 申请时间
        apply.setApplyReasonKey(this.closeakey); // 申请原因
        apply.setApplyPlatform("0"); // 申请平台
        apply.setApplyRemark(getEditText(R.id.tv_remark).getText().toString()); // 申请备注
        // New applications start with status "01", the value isCanNotDoItAndShowErrorInfo reports
        // as pending.
        apply.setStatusKey("01"); // 状态
        apply.setIsDelete("0");
        if (closeakey.equals("01")) {
            // 闭店原因为重复客户时，记录重复的门店ID
            apply.setRepeatCustomerID(this.chooseCustomerId);
        }
        //【2】保存到数据库
        if(!this.gridViewlistPic.isEmpty())
        {
            // The placeholder is the last item without a photo. It is removed only
            // when it is actually present, so only real photos are saved.
            if (!TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getPhotoUrl()))
            {

            }
            else
            {
                //未达最大张数并且最后一条为空的时候删除这个拍照占位项
                gridViewlistPic.remove(gridViewlistPic.size() - 1);
            }
            // Each remaining photo is linked to the application, given its own TID and numbered by
            // its list position, starting at "0".
            for(int i=0;i<this.gridViewlistPic.size();i++){
                this.gridViewlistPic.get(i).setApplyID(AppID);
                this.gridViewlistPic.get(i).setIsDelete("0");
                this.gridViewlistPic.get(i).setTID(RandomUtils.getRrandomUUID());
                this.gridViewlistPic.get(i).setSequence(String.valueOf(i));
            }
        }
        // The application row and its upload task are created before the detail rows and their
        // tasks.
        disableCustomerApplyDAO.save(apply);
        //上传到服务器队列中
        SyncTaskManager.createUploadData(AppID,"MS206_DisableCustomerApply",apply.getTID());

        TS84_DisableCustomerDetailEntity.DAO gridViewDAO = new TS84_DisableCustomerDetailEntity.DAO(this);
        //保存到数据库
        gridViewDAO.save(gridViewlistPic);
        //上传到服务器队列中

        SyncTaskManager.createUploadData(AppID,"TS84_DisableCustomerDetail","TID", gridViewlistPic);

        // Queues the image files named by each detail's PhotoUrl field for upload under the same
        // application ID.
        SyncTaskManager.createUploadImage(AppID,"PhotoUrl",gridViewlistPic);



        //把数据上传到服务器
        SyncService.startUploadImageService(this,"NewCloseCustomerPicURL", AppID);
        SyncService.startUploadDataService(this,"NewCloseCustomer",AppID);

        ToastEx.makeTextAndShowLong("申请成功！待审核");
        // The screen closes once the upload work is queued; no result is returned to the caller.
        finish();
    }
    private void saveSelectDialog()
    {
        // Validation stops at the first missing input: the reason, then the duplicate customer for
        // reason "01", then a photo, then the remark.
        if (this.closeakey == null)
        {
            ToastEx.makeTextAndShowLong("您还未选择闭店原因");
            return;
        }
        else if (this.closeakey.equals("01") && TextUtils.isEmptyOrOnlyWhiteSpace(this.chooseCustomerId)) {
            ToastEx.makeTextAndShowLong("您还未选择重复的客户");
            return;
        } else if (this.gridViewlistPic.size() <= 1) {
            ToastEx.makeTextAndShowLong("您还未拍闭店照");
            return;
        } else if (TextUtils.isEmptyOrOnlyWhiteSpace(getEditText(R.id.tv_remark).getText())) {
            ToastEx.makeTextAndShowLong("您还未填写备注");
            return;
        }
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_save, R.string.label_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, R.string.label_Yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Saving happens only after the user confirms with Yes.
                save();
            }
        });
    }
    /**
     * Binds each detail entry to an image cell, showing an add icon for the placeholder and
     * otherwise the local photo file.
     */
    public class GridViewAdapter extends BaseAdapterEx2<TS84_DisableCustomerDetailEntity>
    {
        private final Context mContext;

        public GridViewAdapter(Context context, int resource, List<TS84_DisableCustomerDetailEntity> objects) {
            super(context, resource, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, TS84_DisableCustomerDetailEntity item) {
            //自定义GridView样式
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,
                    (mDisplayMetrics.widthPixels - ScreenUtils.dip2px(88)) / 3);
            convertView.setLayoutParams(param);
            convertView.setTag(item);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

            // 拼接图片地址
            File file = new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + item.getPhotoUrl());
            // An empty PhotoUrl marks the placeholder.
            if (TextUtils.isEmpty(item.getPhotoUrl())) {
                imageView.setImageResource(R.drawable.ic_add_image);
            } else if (file.exists()) {
                // A file that exists but cannot be shown falls back to the default photo image.
                if (!ImageUtils.setImageViewBitmap(imageView, file.getAbsolutePath())) {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                }
            } else {
                // A missing local file shows the default image and asks the download service to
                // fetch it by its relative path.
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, item.getPhotoUrl());
            }

            return convertView;
        }
    }
}
