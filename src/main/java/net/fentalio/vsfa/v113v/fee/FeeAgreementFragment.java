/*
 * Shows one customer's fee agreements as a list with picture, dates, fee items, status, progress
 * and exchange count, and lets the user add agreements, record exchanges and open each agreement's
 * detail screen. Rows come from agreements added in this session, kept first, followed by local
 * agreements from the last two weeks that initLocalInfo reads. For non-local customers, a server
 * download first stores six tables, and the list is then rebuilt from them. Unsaved work lives in
 * the fragment's lists and maps, keyed by agreement TID. onSave hands it to a FeeAgreementManager
 * when the page is left, and restoreFromLastHistory reads it back from that manager when the view
 * is created again.
 */
package net.fentalio.vsfa.v113v.fee;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v104v.work.entity.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v104v.work.entity.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v104v.work.entity.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v104v.work.entity.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v104v.work.entity.TS73_FeeOperateLogEntity;
import net.fentalio.vsfa.v104v.work.entity.TS74_FeeExChangeRecordEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

public class FeeAgreementFragment extends WorkBaseFragment {
    /**
     * Request code for the photo panel opened by the add button; only this code goes on to the fee
     * item dialog. The detail screen uses 99, and any other code only records the photo path.
     */
    private static final int TAKE_NEW_FEE_PHOTO_REQUEST_CODE = 100;
    /**
     * TIDs of agreements exchanged in this session, from the row button or the detail screen.
     * convertView uses it to disable the exchange button, and onSave passes it to the manager.
     */
    private final List<String> mDuihuoFeeAgreementList = new ArrayList<>();
    private WorkCustomerEntity mCustomerEntity;
    private FeeAgreementManager mFeeAgreementManager;
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Agreements created in this session, newest first. No refresh clears this list, and every
     * rebuild of mListViewAdapterData puts it first.
     */
    private final List<MS174_FeeAgreementEntity> mNewMS174List = new ArrayList<>();
    /**
     * Agreements read from local tables by initLocalInfo for this customer and the two-week
     * window; it is cleared and reloaded on each refresh.
     */
    private final List<MS174_FeeAgreementEntity> mMS174LocalList = new ArrayList<>();
    /**
     * Backing list of the adapter, new agreements followed by local ones; mLastSelectPosition
     * indexes into it.
     */
    private final List<MS174_FeeAgreementEntity> mListViewAdapterData = new ArrayList<>();
    private final List<MS174_FeeAgreementEntity> mJieAnMS174_FeeAgreementEntityList = new ArrayList<>();
    private final List<TS73_FeeOperateLogEntity> mTS73_FeeOperateLogEntityList = new ArrayList<>();
    /**
     * Status label for each status code; it is filled from FeeStatus.getMap in initLocalInfo.
     */
    private final Map<String, String> mFeeStatusMap = new HashMap<>();
    /**
     * Exchange count per agreement TID, stored as integer strings and raised in memory by one for
     * each exchange made here.
     */
    private final Map<String, String> mFeeFXCountMap = new HashMap<>();
    /**
     * Agreement TIDs returned by the change query for this customer and the current yyyyMM. Only
     * the presence of a key is used, to show the done label instead of the exchange button.
     */
    private final Map<String, String> mFeeFXChangeMap = new HashMap<>();
    /**
     * One picture per agreement TID. An empty TID on the entity marks a picture not yet stored,
     * and onSave uploads those.
     */
    private final Map<String, TS71_FeeAgreementPicEntity> mMS174IdAndTS71EntityMap = new HashMap<>();
    /**
     * The single fee-item detail created with each new agreement, keyed by agreement TID; it is
     * used to regroup mMS174IdAndTS68EntityListMap after refreshes and restores.
     */
    private final Map<String, TS68_FeeAgreementDtlEntity> mNewMS174IdAndTS68EntityMap = new HashMap<>();
    /**
     * Copies, marked deleted, of stored pictures that were replaced, keyed by agreement TID. A
     * second replacement for the same agreement overwrites the first queued copy.
     */
    private final Map<String, TS71_FeeAgreementPicEntity> mDeleteMS174TIsDKeyTS71Map = new HashMap<>();
    /**
     * All fee-item details per agreement TID, both local and new; convertView joins their item
     * names for the row.
     */
    private final Map<String, List<TS68_FeeAgreementDtlEntity>> mMS174IdAndTS68EntityListMap = new HashMap<>();
    /**
     * Path of the last photo from the photo panel, relative to the image folder; every agreement
     * made from the next dialog is given this path.
     */
    private String mTakedPhotoUrl;
    /**
     * Row index in mListViewAdapterData, set on a row or picture click and read when the detail
     * screen returns.
     */
    private int mLastSelectPosition;
    private InnerAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set only when a download returned agreements, so onPageSelected stops fetching automatically
     * after that.
     */
    private boolean isHadDownloaded = false;

    /**
     * Builds one agreement in memory with status "01", a serial number, the current customer, the
     * logged-in person and account, and the current time as sign date. It also builds a picture
     * entity and one fee-item detail, linked to the agreement through a fresh TID. Nothing is
     * written here; the records are passed on only in onSave.
     */
    private void addNewFee(String feeItemId) {
        String tid = RandomUtils.getRrandomUUID();
        MS174_FeeAgreementEntity ms174 = new MS174_FeeAgreementEntity();
        ms174.setFeeNumber(VSfaConfig.getSerialNumber());
        ms174.setTID(tid);
        ms174.setIsDelete("0");
        ms174.setFeeStatus("01");
        ms174.setCustomerID(getCustomerID());
        ms174.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        // Inserted at index 0 so that the most recently added agreement heads the list after
        // updateAfterAddRefresh.
        mNewMS174List.add(0, ms174);
        // Agreements chosen in one dialog share a photo path but each gets its own picture entity.
        // The entity has no TID, which marks it as new for onSave.
        TS71_FeeAgreementPicEntity picEntity = new TS71_FeeAgreementPicEntity();
        picEntity.setFeeAgreementID(tid);
        picEntity.setIsDelete("0");
        picEntity.setPhotoURL(mTakedPhotoUrl);
        picEntity.setSequence("0");
        mMS174IdAndTS71EntityMap.put(tid, picEntity);
        TS68_FeeAgreementDtlEntity ts68 = new TS68_FeeAgreementDtlEntity();
        ts68.setTID(RandomUtils.getRrandomUUID());
        ts68.setIsDelete("0");
        ts68.setFeeAgreementID(tid);
        ts68.setFeeItemID(feeItemId);
        ts68.setIsUnqualified("1");
        mNewMS174IdAndTS68EntityMap.put(tid, ts68);
        // Wrapped in an ArrayList because singletonList is immutable, and the regrouping loops
        // later append to lists already in this map.
        List<TS68_FeeAgreementDtlEntity> temp = new ArrayList<>(Collections.singletonList(ts68));
        mMS174IdAndTS68EntityListMap.put(tid, temp);
    }

    /**
     * Offers enabled, non-deleted fee items from MS175_FeeItem, ordered by name, in a multi-choice
     * dialog, and creates one agreement per chosen item.
     */
    private void addNewFee() {
        Cursor feeTypeCursor = DBHelper.getCursorByArgs(
                "SELECT\n" +
                        "\tTID,\n" +
                        "\tFeeItemName \n" +
                        "FROM\n" +
                        "\t\"MS175_FeeItem\" \n" +
                        "WHERE\n" +
                        "\tIsEnabled = 1 \n" +
                        "\tAND IsDelete = 0 \n" +
                        "ORDER BY\n" +
                        "\tFeeItemName");
        // Keyed by fee item TID, so the filter below can remove entries by the fee item IDs of the
        // details.
        final Map<String, KeyValueEntity> feeTypeMap = DBHelper.getKeyAndKeyValueEntityMap(feeTypeCursor);
        if (feeTypeMap.isEmpty()) {
            MessageUtils.showOkMessageBox(getActivity(), "申报新协议失败", "可选择的费用协议项目为空!");
            return;
        }
        // Items already used by any listed agreement with status "01", the status addNewFee
        // assigns, are removed. For example, if a new agreement holds item A, item A is missing
        // from the next dialog, so the same item cannot be picked twice while that agreement stays
        // in status "01".
        for (MS174_FeeAgreementEntity ms174 :
                mListViewAdapterData) {
            //已在待审批协议中的项目不再可选
            if (!"01".equals(ms174.getFeeStatus())) {
                continue;
            }
            List<TS68_FeeAgreementDtlEntity> ts68List = mMS174IdAndTS68EntityListMap.get(ms174.getTID());
            if (ts68List == null || ts68List.isEmpty()) {
                continue;
            }
            for (TS68_FeeAgreementDtlEntity ts68 : ts68List) {
                feeTypeMap.remove(ts68.getFeeItemID());
            }
        }
        MessageUtils.showMultiChoiceListDialog(getContext(), "请勾选项目",
                new ArrayList<>(feeTypeMap.values()), null,
                new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity keyValueEntity, KeyValueEntity keyValueEntity2) {
                        // Two items count as the same when their keys, the fee item TIDs, match.
                        return keyValueEntity.getKey().equals(keyValueEntity2.getKey());
                    }
                },
                new MessageUtils.OnMultiItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnMultiItemsSelected(List<KeyValueEntity> selectedItems) {
                        // An empty choice shows a toast and runs this method again, which
                        // re-queries the items and reopens the dialog.
                        if (selectedItems == null || selectedItems.isEmpty()) {
                            ToastEx.show("必须至少勾选一个项目");
                            addNewFee();
                            return;
                        }
                        // If one addition throws, the agreements already added stay in the session
                        // lists, but the list is not rebuilt and the success toast is skipped.
                        try {
                            for (KeyValueEntity selectedItem : selectedItems) {
                                addNewFee(selectedItem.getKey());
                            }
                            updateAfterAddRefresh();
                            ToastEx.show("添加完毕.");
                        } catch (Exception ex) {
                            LogEx.e("FeeAgreementFragment", "保存出现未知异常", ex);
                            MessageUtils.showErrorMessageBox(getActivity(), "保存出现未知异常", ex.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * 复制为待删除的entity
     */
    private TS71_FeeAgreementPicEntity copy2DeleteTS71PicEntity(TS71_FeeAgreementPicEntity picEntity) {
        // Builds the deletion record for a stored picture being replaced: a new entity is given
        // the picture's values, and then IsDelete is set to "1".
        TS71_FeeAgreementPicEntity pic = new TS71_FeeAgreementPicEntity();
        pic.setValues(picEntity.getValues());
        pic.setIsDelete("1");
        return pic;
    }

    @Override
    public WorkCustomerEntity getCustomerEntity() {
        // Parsed from the fragment arguments once and cached. When the arguments or the key are
        // missing it returns null without caching, so later calls check again.
        if (mCustomerEntity == null) {
            if (getArguments() == null ||
                    !getArguments().containsKey("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)")) {
                return null;
            }
            mCustomerEntity = JsonUtils.fromJson(getArguments().getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class);
        }
        return mCustomerEntity;
    }

    @Override
    public String getCustomerID() {
        // A missing customer gives "", and that value then flows into every query and every new
        // agreement.
        return getCustomerEntity() == null ? "" : getCustomerEntity().getCustomerID();
    }

    private FeeAgreementManager getFeeAgreementManager() {
        // Created once, with the work template TID, or "" when the template parses to null. onSave
        // and restoreFromLastHistory both go through this accessor.
        if (mFeeAgreementManager == null) {
            MS137_WorkTemplateEntity workTemplate = getMS137_WorkTemplateEntity();
            mFeeAgreementManager = new FeeAgreementManager(workTemplate == null ? "" : workTemplate.getTID());
        }
        return mFeeAgreementManager;
    }

    private MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        // Requires fragment arguments; the template is parsed on first use and cached.
        if (mMS137_WorkTemplateEntity == null) {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    /**
     * 初始化本地信息
     */
    private void initLocalInfo() {
        // Appends to the lists and maps and never clears them, so callers must empty them first,
        // as updateAfterRefresh does; otherwise rows and details would be added a second time.
        TS68_FeeAgreementDtlEntity.Dao ts68Dao = new TS68_FeeAgreementDtlEntity.Dao(getContext());
        List<TS68_FeeAgreementDtlEntity> ts68List = ts68Dao.getTS68DetailListByCustomerId(getCustomerID());

        // Groups the customer's fee-item details by agreement TID. A list is put in the map only
        // when the key is absent; otherwise the existing list is extended in place.
        for (TS68_FeeAgreementDtlEntity ts68 : ts68List) {
            List<TS68_FeeAgreementDtlEntity> temp = mMS174IdAndTS68EntityListMap.get(ts68.getFeeAgreementID());
            if (temp == null) {
                temp = new ArrayList<>();
            }
            temp.add(ts68);
            if (!mMS174IdAndTS68EntityListMap.containsKey(ts68.getFeeAgreementID())) {
                mMS174IdAndTS68EntityListMap.put(ts68.getFeeAgreementID(), temp);
            }
        }
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        // Adding -2 to WEEK_OF_MONTH moves the calendar back 14 days. The cutoff, in the stored
        // timestamp pattern, is passed to both the picture and the agreement queries.
        calendar.add(Calendar.WEEK_OF_MONTH, -2);
        String twoWeekAgo = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
        TS71_FeeAgreementPicEntity.Dao ts71Dao = new TS71_FeeAgreementPicEntity.Dao(getContext());
        List<TS71_FeeAgreementPicEntity> ts71List = ts71Dao.getList(getCustomerID(), twoWeekAgo);

        // Later rows for the same agreement replace earlier ones, so each agreement keeps one
        // picture.
        for (TS71_FeeAgreementPicEntity ts71 : ts71List) {
            mMS174IdAndTS71EntityMap.put(ts71.getFeeAgreementID(), ts71);
        }
        mFeeStatusMap.putAll(FeeStatus.getMap());
        // Counts come back as strings keyed by agreement TID and are parsed with obj2int, which
        // gives 0 when parsing fails.
        Cursor feeCursor = DBHelper.getCursorByArgs(R.string.sql_get_fee_count_map, getCustomerID());
        mFeeFXCountMap.putAll(DBHelper.getStringMap(feeCursor));

        // The first six characters of the yyyyMMddHHmmss form are the year and month, which limit
        // the change query to the current month.
        String yearMonth = DateTimeUtils.getFormatedDateTime("yyyyMMddHHmmss",
                VSfaInnerClock.getCurrentCalendar()).substring(0, 6);
        feeCursor = DBHelper.getCursorByArgs(R.string.sql_select_fee_change_map, getCustomerID(), yearMonth);
        mFeeFXChangeMap.putAll(DBHelper.getStringMap(feeCursor));

        MS174_FeeAgreementEntity.DAO ms174Dao = new MS174_FeeAgreementEntity.DAO(getContext());
        mMS174LocalList.addAll(ms174Dao.getList(getCustomerID(), twoWeekAgo));
        for (MS174_FeeAgreementEntity ms174 : mMS174LocalList) {
            // The StatuIndex entry is removed from each loaded entity's value map so that it does
            // not travel on with the entity into the adapter list and the manager.
            ms174.getValues().remove("StatuIndex");
        }
        // Local agreements go after any new ones already in the list.
        mListViewAdapterData.addAll(mMS174LocalList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Request 99 is the detail screen opened from a row. Its result is applied to the entity
        // at mLastSelectPosition, which was set when the row was clicked.
        if (requestCode == 99) {
            //对应的主表
            MS174_FeeAgreementEntity ms174 = mListViewAdapterData.get(mLastSelectPosition);
            FeeAddActivity.OperationType currentType = (FeeAddActivity.OperationType) data.getExtras().get("返回当前动作类型");

            switch (currentType) {
                // Same bookkeeping as updateFeeChange: the TID is remembered and the count raised,
                // so a stored "2" becomes "3" and a missing count becomes "1".
                case dui_huo:
                    mDuihuoFeeAgreementList.add(ms174.getTID());
                    int feeTypeCount = Utils.obj2int(mFeeFXCountMap.get(ms174.getTID()), 0);
                    mFeeFXCountMap.put(ms174.getTID(), NumberFormatUtils.getInt(feeTypeCount + 1));
                    break;
                // The returned agreement's values replace those of the displayed entity, so the
                // row shows the returned status. The returned agreement and the operation log are
                // both queued for onSave.
                case jie_an:
                    String ts73 = data.getExtras().getString("费用协议状态更改操作记录");
                    TS73_FeeOperateLogEntity ts73Entity = JsonUtils.fromJson(ts73, TS73_FeeOperateLogEntity.class);
                    mTS73_FeeOperateLogEntityList.add(ts73Entity);
                    String ms174Json = data.getExtras().getString("费用协议主表");
                    MS174_FeeAgreementEntity ms174Entity = JsonUtils.fromJson(ms174Json, MS174_FeeAgreementEntity.class);
                    mJieAnMS174_FeeAgreementEntityList.add(ms174Entity);
                    ms174.setValues(ms174Entity.getValues());
                    break;
                case update_photo:
                    // Choosing the same path again changes nothing; this return also skips the
                    // adapter refresh.
                    String photoPath = data.getExtras().getString("费用协议主表对应图片");
                    TS71_FeeAgreementPicEntity ts71Entity = mMS174IdAndTS71EntityMap.get(ms174.getTID());
                    if (ts71Entity.getPhotoURL().equals(photoPath)) {
                        return;
                    }
                    // A picture that already has a TID is stored, so a copy marked deleted is
                    // queued under the agreement TID, and the live entity's TID is cleared before
                    // receiving the new path, so onSave uploads it as new.
                    if (!TextUtils.isEmpty(ts71Entity.getTID())) {
                        mDeleteMS174TIsDKeyTS71Map.put(ms174.getTID(), copy2DeleteTS71PicEntity(ts71Entity));
                        ts71Entity.setTID("");
                    }
                    ts71Entity.setPhotoURL(photoPath);
                    break;
            }
            mAdapter.refresh();
        } else {
            PhotoPanelArgs args = PhotoPanelActivity.getPhotoPanelArgs(data);
            if (args.PhotoList == null || args.PhotoList.isEmpty()) {
                return;
            }
            String mPath = VSfaConfig.getImageSDFolderPath();
            // Only the last photo's path is kept, and the add button asks for a single photo. The
            // image folder prefix is removed so that the path is stored relative to it and later
            // resolved by VSfaConfig.getImageSDFile.
            for (PhotoPanelEntity photoTakedEntity : args.PhotoList) {
                mTakedPhotoUrl = photoTakedEntity
                        .getOriginalPath().replace(mPath, "");
            }
            if (requestCode == TAKE_NEW_FEE_PHOTO_REQUEST_CODE) {
                addNewFee();
            }

        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Session work is restored first so that new agreements lead the list, and local data is
        // appended only for local customers. Non-local customers get their rows from
        // onPageSelected or a swipe refresh.
        View view = inflater.inflate(R.layout.work_fee_argeement, container, false);
        restoreFromLastHistory();
        if (CustomerDetailOpenHelper.isLocalCustomer(getCustomerID())) {
            initLocalInfo();
        }
        ListView listView = view.findViewById(R.id.listView);
        mAdapter = new InnerAdapter(getContext(), mListViewAdapterData);
        listView.setAdapter(mAdapter);
        view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel takes one photo without a watermark, using the configured size and
                // quality, and saves it under the folder of the user's photo path.
                PhotoPanelArgs args = new PhotoPanelArgs();
                args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args.PhotoQuantity = VSfaConfig.getImageQuantity();
                args.MaxPhotoTakeCount = 1;
                args.StartMode = 1;
                args.mIsNeedAddWaterMark = false;
                args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                PhotoPanelActivity.openPhotoPanel(FeeAgreementFragment.this, TAKE_NEW_FEE_PHOTO_REQUEST_CODE, args);
            }
        });
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network the spinner is stopped at once; otherwise the refresh is routed
                // by customer type, and its callbacks stop the spinner.
                if (!NetUtils.checkNetworkIsAvailable(getActivity())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(true);
                refreshFeeAgreementInfo();
            }
        });
        // convertView starts downloads for missing pictures. When the image service broadcasts,
        // the rows are redrawn so that downloaded files replace the placeholder. onDestroy removes
        // this receiver.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null) {
                    mAdapter.refresh();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // For non-local customers the server data is fetched automatically once per fragment
        // instance. isHadDownloaded is set only when the reply carries agreements, so an empty
        // reply is fetched again on the next selection, while a swipe refresh ignores the flag.
        if (!NetUtils.checkNetworkIsAvailable(getContext())) {
            return;
        }
        if (!CustomerDetailOpenHelper.isLocalCustomer(getCustomerID())) {
            if (isHadDownloaded) {
                return;
            }
            refreshFeeAgreementInfoOnline();
        }
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        // Leaving the page is the point at which session work is handed to the manager.
        onSave();
    }

    @Override
    public void onSave() {
        // Collects the pictures to upload and the validation errors, then passes all session state
        // to the manager; this method writes nothing itself.
        List<String> errorList = new ArrayList<>();
        List<TS71_FeeAgreementPicEntity> picUpLoadList = new ArrayList<>();
        for (Map.Entry<String, TS71_FeeAgreementPicEntity> entry : mMS174IdAndTS71EntityMap.entrySet()) {
            final TS71_FeeAgreementPicEntity ts71 = entry.getValue();
            // Pictures with a TID are already stored and are skipped. New ones are uploaded, and
            // any new one without a photo path adds the error message only once, however many are
            // blank.
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(ts71.getTID())) {
                continue;
            }
            picUpLoadList.add(ts71);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(ts71.getPhotoURL())) {
                if (errorList.size() == 0) {
                    errorList.add("费用协议照片不能为空");
                }
            }
        }
        // Deletion copies of replaced pictures go into the same upload list.
        for (Map.Entry entry : mDeleteMS174TIsDKeyTS71Map.entrySet()) {
            picUpLoadList.add((TS71_FeeAgreementPicEntity) entry.getValue());
        }

        // Each call goes through getFeeAgreementManager and so reaches the one cached manager; the
        // fragment's own collections are passed.
        getFeeAgreementManager().setNewAddFeeAgrementEntity(mNewMS174List);
        getFeeAgreementManager().setmNewMS174IdAndTS68EntityMap(mNewMS174IdAndTS68EntityMap);
        getFeeAgreementManager().setFeeAgrementEntity(mListViewAdapterData);
        getFeeAgreementManager().setFeeAgrementOperationLogEntity(mTS73_FeeOperateLogEntityList);
        getFeeAgreementManager().setFeeAgrementPICEntity(picUpLoadList);
        getFeeAgreementManager().setFeeAgrementDuiHuoEntity(mDuihuoFeeAgreementList);
        getFeeAgreementManager().setFeeAgreementEntityList_JieAn(mJieAnMS174_FeeAgreementEntityList);
        getFeeAgreementManager().setErrorList(errorList);
    }

    private void refreshFeeAgreementInfo() {
        // Non-local customers download from the server; local customers run the sync download task
        // and then reread the local tables.
        if (!CustomerDetailOpenHelper.isLocalCustomer(getCustomerID())) {
            refreshFeeAgreementInfoOnline();
        } else {
            refreshFeeAgreementInfoLocal();
        }
    }

    /**
     * 下载同步数据后刷新列表
     */
    private void refreshFeeAgreementInfoLocal() {
        try {
            // The Handler is built without a Looper argument, so it is bound to the calling
            // thread, the UI thread for a swipe refresh. Progress callbacks post through it before
            // touching views.
            Handler mHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 102:
                            if (null == mSwipeRefreshLayout) {
                                return false;
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                            // Only status "2" counts as success and rebuilds the list from the
                            // synced tables; status "3" shows the failure toast.
                            if (!"2".equals(TextUtils.valueOfNoNull(msg.obj))) {
                                ToastEx.makeTextAndShowLong("更新失败");
                            } else {
                                updateAfterRefresh();
                                ToastEx.makeTextAndShowLong("更新完毕");
                            }
                            break;
                    }
                    return false;
                }
            });

            SyncTaskManager.createDownloadDataTask(getActivity(), RandomUtils.getRrandomUUID(), "CustomerVisit",
                    SyncTaskProcessModes.ASync, new IProgressListener() {
                        @Override
                        public void notifyProcess(String ID, int offset, int limit) {
                        }

                        @Override
                        public void notifyProcess(String ID, int offset, int limit, SyncTaskInfo taskInfo) {
                            // Status "1" is ignored; only "2" and "3" end the refresh, sent as
                            // message 102 with the status as its object.
                            if (taskInfo == null) return;
                            if ("1".equals(taskInfo.getStatus())) {
                                return;
                            }
                            if ("2".equals(taskInfo.getStatus()) || "3".equals(taskInfo.getStatus())) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 102;
                                msg.obj = taskInfo.getStatus();
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
        } catch (Exception ex) {
            // If starting the task throws, the spinner is stopped here, because no progress
            // callback will stop it.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            ToastEx.makeTextAndShowLong("更新失败!");
        }
    }

    /**
     * 刷新费用协议数据
     */
    @SuppressWarnings("unchecked")
    private void refreshFeeAgreementInfoOnline() {
        // Calls JML.FeeAgreement.Download with the customer ID and without a progress dialog.
        new AsyncGetInterface<>(getContext(),
                "JML.FeeAgreement.Download",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SearchFeeAgreementChild>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(SearchFeeAgreementChild result) {
                        // The spinner stops before the result is checked, so it also stops for a
                        // null or failed result.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if(result == null){
                            return ;
                        }
                        if (result.isResultHadError()) {
                            MessageUtils.showOkMessageBox(getActivity(), "信息", result.Message);
                            return;
                        }
                        try {
                            // When MS174 is missing or the text "null", nothing is stored, the
                            // flag stays false and no message is shown.
                            if (result.Data.MS174 != null && !"null".equals(result.Data.MS174)) {
                                isHadDownloaded = true;
                                parseJsonObject(result);
                                updateAfterRefresh();
                                ToastEx.makeTextAndShowLong("更新完毕");
                            }
                        } catch (Exception ex) {
                            LogEx.e("搜索费用接口异常", ex);
                            ToastEx.makeTextAndShowLong("数据解析出错:" + ex.getMessage());
                        }
                    }

                    // Saves the six table payloads, each a JSON array string, through their DAOs
                    // in order. A failure stops the remaining saves and is reported by the
                    // caller's catch, while saves already done remain.
                    private void parseJsonObject(SearchFeeAgreementChild result) throws Exception {
                        MS174_FeeAgreementEntity.DAO daoMS174 = new MS174_FeeAgreementEntity.DAO(getContext());
                        daoMS174.save(JsonUtils.fromJSONArray(result.Data.MS174, MS174_FeeAgreementEntity.class));
                        TS68_FeeAgreementDtlEntity.Dao daoTS68 = new TS68_FeeAgreementDtlEntity.Dao(getContext());
                        daoTS68.save(JsonUtils.fromJSONArray(result.Data.TS68, TS68_FeeAgreementDtlEntity.class));
                        TS69_FeePaymentDtlEntity.Dao daoTS69 = new TS69_FeePaymentDtlEntity.Dao(getContext());
                        daoTS69.save(JsonUtils.fromJSONArray(result.Data.TS69, TS69_FeePaymentDtlEntity.class));
                        TS70_FeeExChangeDtlEntity.Dao daoTS70 = new TS70_FeeExChangeDtlEntity.Dao(getContext());
                        daoTS70.save(JsonUtils.fromJSONArray(result.Data.TS70, TS70_FeeExChangeDtlEntity.class));
                        TS71_FeeAgreementPicEntity.Dao daoTS71 = new TS71_FeeAgreementPicEntity.Dao(getContext());
                        daoTS71.save(JsonUtils.fromJSONArray(result.Data.TS71, TS71_FeeAgreementPicEntity.class));
                        TS74_FeeExChangeRecordEntity.Dao daoTS74 = new TS74_FeeExChangeRecordEntity.Dao(getContext());
                        daoTS74.save(JsonUtils.fromJSONArray(result.Data.TS74, TS74_FeeExChangeRecordEntity.class));

                    }
                }, SearchFeeAgreementChild.class)
                .setIsShowDialog(false)
                .addRequestParams("CustomerID", getCustomerID())
                .execute();
    }

    private void restoreFromLastHistory() {
        // Reads back, through the manager's getters, the collections that onSave passes to its
        // setters, and rebuilds the derived maps and the start of the list.
        FeeAgreementManager mgr = getFeeAgreementManager();
        mNewMS174List.addAll(mgr.getNewAddFeeAgreementEntityList());
        mNewMS174IdAndTS68EntityMap.putAll(mgr.getNewAddFeeAgreementEntityTs68Map());
        // Same grouping as in initLocalInfo, so that each new agreement's detail joins its TID's
        // list.
        for (Map.Entry entry : mNewMS174IdAndTS68EntityMap.entrySet()) {
            String key = (String) entry.getKey();
            List<TS68_FeeAgreementDtlEntity> temp = mMS174IdAndTS68EntityListMap.get(key);
            if (temp == null) {
                temp = new ArrayList<>();
            }
            temp.add((TS68_FeeAgreementDtlEntity) entry.getValue());
            if (!mMS174IdAndTS68EntityListMap.containsKey(key)) {
                mMS174IdAndTS68EntityListMap.put(key, temp);
            }
        }
        mListViewAdapterData.addAll(mNewMS174List);
        List<TS73_FeeOperateLogEntity> operLog = mgr.getFeeAgreementOperationLogEntityList();
        if (operLog != null && operLog.size() > 0) {
            mTS73_FeeOperateLogEntityList.addAll(operLog);
        }
        List<TS71_FeeAgreementPicEntity> ts71List = mgr.getFeeAgreementPicEntityList();
        if (ts71List != null && ts71List.size() > 0) {
            // Only pictures without a TID, the new unsaved ones, are restored. Stored pictures
            // come back through initLocalInfo, and the deletion copies passed in onSave carry
            // TIDs, so they are skipped.
            for (TS71_FeeAgreementPicEntity ts71 : ts71List) {
                if (TextUtils.isEmpty(ts71.getTID())) {
                    mMS174IdAndTS71EntityMap.put(ts71.getFeeAgreementID(), ts71);
                }
            }
        }
        List<MS174_FeeAgreementEntity> ms174EntityList = mgr.getFeeAgreementEntityList_JieAn();
        if (ms174EntityList != null && ms174EntityList.size() > 0) {
            mJieAnMS174_FeeAgreementEntityList.addAll(ms174EntityList);
        }
    }

    /**
     * @param position ListView 索引
     */
    private void showPhoto(int position) {
        // Records the position for onActivityResult and opens the agreement's picture full size;
        // an agreement without a picture entity does nothing.
        mLastSelectPosition = position;
        MS174_FeeAgreementEntity ms174 = mListViewAdapterData.get(position);
        if (mMS174IdAndTS71EntityMap.get(ms174.getTID()) == null) {
            return;
        }
        List<String> urlList = new ArrayList<>();
        urlList.add(mMS174IdAndTS71EntityMap.get(ms174.getTID()).getPhotoURL());
        ShowBigPicActivity.showImage(getContext(), urlList,
                0, new ShowBigPicActivity.OnImagePathGetListener<String>() {
                    @Override
                    public String getImagePath(String item) {
                        return item;
                    }
                });
    }

    /**
     * Rebuilds the list after adding, with new agreements before local ones; unlike
     * updateAfterRefresh it rereads nothing from the database.
     */
    private void updateAfterAddRefresh() {
        mListViewAdapterData.clear();
        mListViewAdapterData.addAll(mNewMS174List);
        mListViewAdapterData.addAll(mMS174LocalList);
        mAdapter.refresh();
    }

    /**
     * 刷新之后更新界面数据
     */
    private void updateAfterRefresh() {
        // Clears the derived collections, puts the session agreements back first and regroups
        // their fee-item details, then reloads everything local through initLocalInfo.
        // mMS174IdAndTS71EntityMap is not cleared, so unsaved pictures survive while reloaded rows
        // overwrite entries by agreement TID.
        mMS174IdAndTS68EntityListMap.clear();
        mFeeStatusMap.clear();
        mFeeFXCountMap.clear();
        mFeeFXChangeMap.clear();
        mMS174LocalList.clear();
        mListViewAdapterData.clear();

        mListViewAdapterData.addAll(mNewMS174List);

        for (Map.Entry entry : mNewMS174IdAndTS68EntityMap.entrySet()) {
            String key = (String) entry.getKey();
            List<TS68_FeeAgreementDtlEntity> temp = mMS174IdAndTS68EntityListMap.get(key);
            if (temp == null) {
                temp = new ArrayList<>();
            }
            temp.add((TS68_FeeAgreementDtlEntity) entry.getValue());
            if (!mMS174IdAndTS68EntityListMap.containsKey(key)) {
                mMS174IdAndTS68EntityListMap.put(key, temp);
            }
        }
        initLocalInfo();
        mAdapter.refresh();
    }

    /**
     * Response envelope of the download; its Data field holds the per-table payload.
     */
    static class SearchFeeAgreementChild extends AsyncBaseEntity<SearchFeeAgreementPale> {

    }

    /**
     * Payload of the download: one JSON array string per table, parsed with
     * JsonUtils.fromJSONArray in parseJsonObject.
     */
    static class SearchFeeAgreementPale {
        String MS174;
        String TS68;
        String TS69;
        String TS70;
        String TS71;
        String TS74;
    }

    /**
     * Draws one row per agreement from the fragment's maps; changes to those maps appear only
     * after refresh().
     */
    private class InnerAdapter extends BaseAdapterEx3<MS174_FeeAgreementEntity> {
        static final String PATTERN_YMD4 = "yyyy/MM/dd";

        public InnerAdapter(Context context, List<MS174_FeeAgreementEntity> mListViewAdapterData) {
            super(context, R.layout.work_fee_argeement_list_item, mListViewAdapterData);
        }

        /**
         * 比较进度
         *
         * @param ms174 费用协议主表对象
         * @return 已执行月数/总月数
         */
        private String compareProgess(MS174_FeeAgreementEntity ms174) {
            Calendar nowC;
            int nowYear = 0;
            int nowMonth = 0;
            Calendar startDateC = null;
            Calendar endDateC = null;
            int startYear = 0;
            int startMonth = 0;
            int endYear = 0;
            int endMonth = 0;
            int totalMonths = 0;
            int doneMonths = 0;
            try {
                // 当前时间
                nowC = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS",
                        VSfaInnerClock.getCurrentDateTime4DB());
                startDateC = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", ms174.getStartDate());
                endDateC = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", ms174.getEndDate());
                nowYear = nowC.get(Calendar.YEAR);
                nowMonth = nowC.get(Calendar.MONTH);
                startYear = startDateC.get(Calendar.YEAR);
                startMonth = startDateC.get(Calendar.MONTH);
                endYear = endDateC.get(Calendar.YEAR);
                endMonth = endDateC.get(Calendar.MONTH);
                // For example, a start in month 10 of year Y and an end in month 1 of Y+1 give 12
                // - 10 + 1 + 1 + 0 = 4, covering months 10, 11, 0 and 1.
                if (endYear > startYear) {
                    totalMonths = 12 - startMonth + endMonth + 1 + (endYear - startYear - 1) * 12;
                } else {
                    totalMonths = endMonth - startMonth + 1;
                }
                if (nowC.before(startDateC)) {
                    doneMonths = 0;
                } else {
                    if (nowC.before(endDateC)) {
                        // With the same range and the current date in month 0 of Y+1, the count is
                        // 12 - 10 + 1 + 0 + 0 = 3, shown as 3/4. Within the start year, start
                        // month 3 and current month 5 give 3.
                        if (nowYear == startYear) {
                            doneMonths = nowMonth - startMonth + 1;
                        } else {
                            doneMonths = 12 - startMonth + 1 + nowMonth + (nowYear - startYear - 1) * 12;
                        }
                    } else {
                        if (endYear == startYear) {
                            doneMonths = endMonth - startMonth + 1;
                        } else {
                            doneMonths = 12 - startMonth + endMonth + 1 + (endYear - startYear - 1) * 12;
                        }
                    }
                }
            } catch (Exception ex) {
                // An unparsable or missing date shows 0/0.
                doneMonths = 0;
                totalMonths = 0;
            }
            return doneMonths + "/" + totalMonths;
        }

        @Override
        public void convertView(ViewHolder viewHolder, final MS174_FeeAgreementEntity item) {
            ImageView imgFeePic = viewHolder.getImageView(R.id.imgFeePic);

            // No picture entity or an empty or "null" path shows the no-picture image. A path
            // whose file is missing shows a placeholder and starts a download, and the receiver
            // redraws the row when the download is broadcast.
            TS71_FeeAgreementPicEntity ts71PicEntity = mMS174IdAndTS71EntityMap.get(item.getTID());
            if (ts71PicEntity != null) {
                if ("null".equals(ts71PicEntity.getPhotoURL()) || TextUtils.isEmpty(ts71PicEntity.getPhotoURL())) {
                    imgFeePic.setImageResource(R.drawable.ic_no_pic_selector);
                } else {
                    File file = VSfaConfig.getImageSDFile(ts71PicEntity.getPhotoURL());
                    if (file.exists()) {
                        ImageUtils.setImageViewBitmap(imgFeePic, VSfaConfig.getImageSDFile(ts71PicEntity.getPhotoURL()).getAbsolutePath());
                    } else {
                        imgFeePic.setImageResource(R.drawable.ic_default_photo_selector);
                        SyncServiceDwonCustomerImage.startDownloadImage(mContext, ts71PicEntity.getPhotoURL());
                    }
                }
            } else {
                imgFeePic.setImageResource(R.drawable.ic_no_pic_selector);
            }
            imgFeePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up from the item when it is clicked, not from the
                    // recycled row.
                    if (getOriginaItems() != null) {
                        showPhoto(getOriginaItems().indexOf(item));
                    }
                }
            });

            TextView txvFeeNumber = viewHolder.getTextView(R.id.txvFeeNumber);
            txvFeeNumber.setText(item.getFeeNumber());
            Button btnFeeChange = viewHolder.getButton(R.id.btnFeeChange);
            TextView txvHadChangefeed = viewHolder.getTextView(R.id.txvHadChangeed);
            // Status "05": an entry in mFeeFXChangeMap hides the button and shows the done label.
            // An exchange in this session disables the button; otherwise it is shown and enabled.
            if ("05".equals(item.getFeeStatus())) {
                if (mFeeFXChangeMap.containsKey(item.getTID())) {
                    txvHadChangefeed.setVisibility(View.VISIBLE);
                    btnFeeChange.setVisibility(View.GONE);
                } else {
                    if (mDuihuoFeeAgreementList.contains(item.getTID())) {
                        txvHadChangefeed.setVisibility(View.GONE);
                        btnFeeChange.setEnabled(false);
                    } else {
                        txvHadChangefeed.setVisibility(View.GONE);
                        btnFeeChange.setVisibility(View.VISIBLE);
                        btnFeeChange.setEnabled(true);
                    }

                }
            } else if ("07".equals(item.getFeeStatus())) {
                btnFeeChange.setEnabled(false);
                if (mFeeFXChangeMap.containsKey(item.getTID())) {
                    txvHadChangefeed.setVisibility(View.VISIBLE);
                    btnFeeChange.setVisibility(View.GONE);
                } else {
                    if (mDuihuoFeeAgreementList.contains(item.getTID())) {
                        txvHadChangefeed.setVisibility(View.GONE);
                        btnFeeChange.setVisibility(View.VISIBLE);
                    } else {
                        btnFeeChange.setVisibility(View.VISIBLE);
                        txvHadChangefeed.setVisibility(View.GONE);
                    }
                }
            } else {
                // Any other status hides both the button and the done label.
                btnFeeChange.setEnabled(false);
                btnFeeChange.setVisibility(View.GONE);
                txvHadChangefeed.setVisibility(View.GONE);
            }
            btnFeeChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so that a second tap before the redraw cannot count the
                    // exchange twice; after the redraw the button stays disabled through
                    // mDuihuoFeeAgreementList.
                    v.setEnabled(false);
                    updateFeeChange(item.getTID());
                }
            });

            Calendar calendarStart;
            Calendar calenderEnd;
            // An unparsable start or end date leaves the date text empty instead of failing the
            // row.
            try {
                calendarStart = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getStartDate());
                calenderEnd = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getEndDate());
                String startStr = DateTimeUtils.getFormatedDateTime(PATTERN_YMD4, calendarStart);
                String endStr = DateTimeUtils.getFormatedDateTime(PATTERN_YMD4, calenderEnd);
                TextView txvFeeDate = viewHolder.getTextView(R.id.txvFeeDate);
                txvFeeDate.setText(String.format("%s-%s", startStr, endStr));
            } catch (Exception ignore) {
                viewHolder.getTextView(R.id.txvFeeDate).setText("");
            }

            TextView txvFeeObject = viewHolder.getTextView(R.id.txvFeeObject);
            String feeTypeName;
            StringBuilder feeTypeNames = new StringBuilder();
            List<TS68_FeeAgreementDtlEntity> ts68EntityList = mMS174IdAndTS68EntityListMap.get(item.getTID());
            // Joins the item names and cuts at the last separator; for example, items A and B
            // build "A、B、", which is shown as "A、B".
            if (ts68EntityList != null && ts68EntityList.size() > 0) {
                for (TS68_FeeAgreementDtlEntity ts68Entity : ts68EntityList) {
                    feeTypeName = ts68Entity.getFeeItemName();
                    feeTypeNames.append(feeTypeName).append("、");
                }
                int lastSeparate = feeTypeNames.toString().lastIndexOf("、");
                viewHolder.getTextView(R.id.txvFeeObject).setText(feeTypeNames.toString().substring(0, lastSeparate));
            } else {
                txvFeeObject.setText("");
            }
            TextView textView = viewHolder.getTextView(R.id.txvFeeState);
            textView.setText(mFeeStatusMap.get(item.getFeeStatus()));
            // Converted with valueOfNoNull before the switch, since switching on a null String
            // throws. Statuses "01" and "02" share one colour.
            String currentStatus = TextUtils.valueOfNoNull(item.getFeeStatus());
            switch (currentStatus) {
                case "01":
                case "02":
                    viewHolder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_02));
                    break;
                case "03":
                    viewHolder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_03));
                    break;
                case "04":
                    viewHolder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_04));
                    break;
                case "05":
                    viewHolder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_05));
                    break;
                default:
                    viewHolder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_other));
                    break;
            }
            viewHolder.getTextView(R.id.txvFeeProgress).setText(compareProgess(item));
            // The exchange count shows 0 when the agreement has no count entry.
            viewHolder.getTextView(R.id.txvFeeCount)
                    .setText(String.valueOf(
                            Utils.obj2int(mFeeFXCountMap.get(item.getTID()), 0)));
            TextView txvTargetSocre = viewHolder.getTextView(R.id.txv_FeeScore);
            // Target score rounded to one decimal place.
            txvTargetSocre.setText(NumberFormatUtils.getRoundPoint(item.getTargetSocre(), 1));
            viewHolder.getView(R.id.layout_Detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取当前位置
                    mLastSelectPosition = mListViewAdapterData.indexOf(item);
                    // Opens the detail screen with the agreement as JSON, its picture path when it
                    // has one, and a flag when it was already exchanged; the result returns under
                    // request code 99.
                    Intent intent = new Intent(FeeAgreementFragment.this.getContext(), FeeAddActivity.class);
                    intent.putExtra("费用协议主表", JsonUtils.toJson(item));
                    TS71_FeeAgreementPicEntity ts71PicEntity = mMS174IdAndTS71EntityMap.get(item.getTID());
                    if (ts71PicEntity != null) {
                        intent.putExtra("费用协议主表对应图片", ts71PicEntity.getPhotoURL());
                    }
                    if (mFeeFXChangeMap.containsKey(item.getTID()) ||
                            mDuihuoFeeAgreementList.contains(item.getTID())) {
                        intent.putExtra("当前协议是否已经兑货过", true);
                    }
                    startActivityForResult(intent, 99);
                }
            });
        }

        /**
         * 更新兑货信息
         */
        private void updateFeeChange(String tid) {
            // Same bookkeeping as the dui_huo result: the TID is remembered and the count raised
            // by one, and then the rows are redrawn.
            mDuihuoFeeAgreementList.add(tid);
            int feeTypeCount = Utils.obj2int(mFeeFXCountMap.get(tid), 0);
            mFeeFXCountMap.put(tid, NumberFormatUtils.getInt(feeTypeCount + 1));
            refresh();
        }
    }
}
