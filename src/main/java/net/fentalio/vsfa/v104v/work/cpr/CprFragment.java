/*
 * Runs one CPR collection group inside a work flow. initData loads the KPI items and the
 * collection objects, seeds a nested value Bundle and picks a list mode. That Bundle comes from
 * saved instance state, or else from the last collection, with the shared history the state
 * manager keeps for this RS28 TID laid over it. initView and initListView then use the results, so
 * initData has to run first. While the user edits, the adapter posts photo requests through
 * mHandler into handleMessage, which opens the photo panel; onActivityResult hands the photos back
 * to the adapter. In MODE_02 the radio group records whether the group can be collected at all.
 * onSave checks that choice, then save walks the adapter's values per object and KPI item and
 * hands the error list and the record lists to the state manager under the RS28 TID.
 */
package net.fentalio.vsfa.v104v.work.cpr;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprCollectMode;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprObjectRS;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprExpandableListAdapter2;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiListViewAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.WorkManagerActivity;
import net.fentalio.vsfa.v104v.work.cpr.entity.CprGroupEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.CprKpiItemEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.LastCprCollectEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.MS52_CPRCollectEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.TS17_CPRCollectPhotoEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.TS96_WorkCPRCollectScoreEntity;

/**
 * Implements the callbacks it registers on itself: the Handler callback for adapter messages, the
 * text watcher for the search box, clicks for the add, previous and next buttons, the radio group
 * for the collect choice, and a one-off scroll listener that decides whether the search bar shows.
 */
public class CprFragment extends WorkBaseFragment<CprManager> implements Handler.Callback,
        TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener {
    /**
     * The constant's value is the argument key under which the manager screen passes the group
     * entity as JSON; getCprGroupEntity reads it.
     */
    public static final String ARGUMENTS_EXTRA_KEY_JSON = "接收“管理者界面”传递过来的参数对象的JSON数据";
    /**
     * Null until the first getCprGroupEntity call, which parses it once and caches it for every
     * later call.
     */
    private CprGroupEntity mCprGroupEntity;
    private ExpandableListView mListView;
    /**
     * Created in initListView, so handleMessage, onActivityResult, onCheckedChanged, cancelCollect
     * and save all assume the view has been built before they dereference it.
     */
    private net.fentalio.vsfa.v104v.work.step.cpr.CprExpandableListAdapterBase mCprExpandableListAdapter;
    /**
     * Built in initData from the flat object rows; a non-empty map is what selects Mode2. Rows
     * with the same parent land in one list only if CprSimpleObjectEntity equality treats the
     * separately built parent instances as equal.
     */
    private Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> mObject1AndObject2ListMap;
    private View searchLinearLayout;
    private Button btnAdd;
    private EditText edtSearchText;
    /**
     * Visit record id of the last collection, taken from the last entry initData iterates or
     * restored from saved state; save copies it into CprNeedSaveData.
     */
    private String LastVisitRecordID;

    /**
     * initData chooses the value: Mode2 when any object row has a second-level id, Mode0 for
     * exactly one object of type "00", and Mode1 otherwise. It decides which adapter class is
     * built and how validation and save read the values.
     */
    public enum ListMode {
        Mode0/* 整体对象,没有子项 */,
        Mode1/* 一级对象 */,
        Mode2/* 二级对象 */
    }

    /**
     * Created with this fragment as its callback and handed to every adapter, so adapter messages
     * run handleMessage on the looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler(this);
    private final String sdcardImagePath = VSfaConfig.getImageSDFolderPath();
    private ListMode mListMode;
    private List<KpiItemEntity> mKpiList;
    private List<CprObjectsEntity> mObjectAllList;
    private List<CprSimpleObjectEntity> mObject1List;
    /**
     * Objects the user picked in the add dialog or that were restored from state. The list is
     * cleared and refilled but never reassigned; in every mode except MODE_01 it bounds what is
     * validated and saved.
     */
    private final List<CprSimpleObjectEntity> mLastCheckedObject1ListEntitys = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // Message codes posted by the adapter: a deleted photo refreshes the list, the top-right
            // button opens the photo panel for an item, and the photo grid opens it starting from an
            // image view whose tag is the item.
            case KpiListViewAdapter.MSG_WHAT_DELETE_INDEX_PHOTO:
                mCprExpandableListAdapter.refresh();
                break;
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON:
                // The adapter must post the KpiItemEntity itself as msg.obj; the cast fails
                // otherwise.
                KpiItemEntity showItemEntity = (KpiItemEntity) msg.obj;
                PhotoPanelArgs showArgs = new PhotoPanelArgs();
                // The item id travels through the photo panel and comes back in onActivityResult
                // as returnArgs.ID, which is how the new photos find their item again.
                showArgs.ID = showItemEntity.getItemID();
                showArgs.Name = showItemEntity.getItemName();
                //执行拍照后显示的信息
                showArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                showArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                showArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                //水印信息
                showArgs.addWaterMark("03", getCustomerName());
                showArgs.addWaterMark("04", getCustomerNumber());
                showArgs.addWaterMark("05", CustomerEntity.CustomerDao.getLocalOrRemoteCustomerAddressByTid(getCustomerID()));
                showArgs.addWaterMark("DISTANCE",getDistance());

                //被执行拍照者需要的信息
                showArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                showArgs.PhotoList = showItemEntity.getHadTakedPhotos();
                // Request code 0 is not checked on return; onActivityResult treats any RESULT_OK
                // as a photo panel result.
                PhotoPanelActivity.openPhotoPanel(this, 0, showArgs);

                break;
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW:
                // Here msg.obj is the tapped ImageView, and its tag must hold the KpiItemEntity.
                final ImageView ivSelected = ((ImageView) msg.obj);
                KpiItemEntity tackPhotoItemEntity = (KpiItemEntity) ivSelected.getTag();
                PhotoPanelArgs panelArgs = new PhotoPanelArgs();
                panelArgs.ID = tackPhotoItemEntity.getItemID();

                //执行拍照后显示的信息
                panelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                panelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                panelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                // This path sets StartMode to 1, while the top-right button path leaves the
                // default.
                panelArgs.StartMode = 1;

                //水印信息
                panelArgs.addWaterMark("03", getCustomerName());
                panelArgs.addWaterMark("04", getCustomerNumber());
                panelArgs.addWaterMark("05", CustomerEntity.CustomerDao.getLocalOrRemoteCustomerAddressByTid(getCustomerID()));
                panelArgs.addWaterMark("DISTANCE",getDistance());

                //被执行拍照者需要的信息
                panelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                List<PhotoPanelEntity> photoList = tackPhotoItemEntity.getHadTakedPhotos();
                // Drops the last entry of the item's photo list before passing it on, so the list
                // must hold at least one entry or remove throws IndexOutOfBoundsException.
                photoList.remove(photoList.size() - 1);
                panelArgs.PhotoList = photoList;
                PhotoPanelActivity.openPhotoPanel(this, 0, panelArgs);

                break;
        }
        return false;
    }

    /**
     * 从“管理者界面”获取参数，构造参数对象
     *
     * @return 参数对象
     */
    public final CprGroupEntity getCprGroupEntity() {
        if (mCprGroupEntity == null) {
            mCprGroupEntity = CprGroupEntity.fromJson(getArguments().getString(ARGUMENTS_EXTRA_KEY_JSON));
        }
        return mCprGroupEntity;
    }

    /**
     * CPR采集 采集项目数据项
     */
    private List<TS17_CPRCollectPhotoEntity> getCprCollectPhotoList(KpiItemEntity itemEntity, Bundle kpiItemValueMap, String getTID) {
        List<TS17_CPRCollectPhotoEntity> entityList = new ArrayList<>();
        if (itemEntity.getHadTakedPhotosFromBundle(kpiItemValueMap).size() == 0) {
            return entityList;
        }
        for (PhotoPanelEntity e : itemEntity.getHadTakedPhotosFromBundle(kpiItemValueMap)) {
            if(net.fentalio.framework.utils.TextUtils.isEmpty(e.getOriginalPath())){
                continue;
            }
            TS17_CPRCollectPhotoEntity item = new TS17_CPRCollectPhotoEntity();
            item.setTID(RandomUtils.getRrandomUUID());
            item.setIsDelete("0");
            item.setRecordID(getTID);
            item.setPhotoDateTime(e.getPhotoDate());
            // Stores the save form of the path from getOriginalPath4save; restoreFromShareHistory
            // turns it back into an absolute file through VSfaConfig.getImageSDFile.
            item.setItemImageUrl(e.getOriginalPath4save());
            item.setPhotoTypeKey(itemEntity.getPhotoTypeKey());
            entityList.add(item);
        }
        return entityList;
    }

    /**
     * CPR采集 采集项目数据
     */
    private MS52_CPRCollectEntity getCprCollectEntity(KpiItemEntity kpiItemEntity, Bundle kpiItemValueWithObjectMap) {
        MS52_CPRCollectEntity entity = new MS52_CPRCollectEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setCustomerID(getCustomerID());
        entity.setVisitRecordID(getVisitRecordID());
        entity.setCollectDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setCollectAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setCollectPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setRS24ID(kpiItemEntity.getValue("RS24_TID"));
        entity.setRS27ID(getCprGroupEntity().getRS27_TID());
        entity.setRS28ID(getCprGroupEntity().getRS28_TID());
        entity.setCPRItemName(kpiItemEntity.getItemName());
        entity.setItemValue(TextUtils.join(",", kpiItemEntity.getHadInputOrChoiceValuesFromBundle(kpiItemValueWithObjectMap)));
        // TextUtils.join writes a null element as the text "null", so a lone null value arrives
        // here as "null" and is turned back into a real null.
        if("null".equalsIgnoreCase(entity.getItemValue())){
            entity.setItemValue(null);
        }
        return entity;
    }

    /**
     * Makes the last-collection copy for review items. It gets a new TID and the current date,
     * login account and person, and copies visit, RS24, RS26, name and value from the MS52 record;
     * the caller sets the object fields.
     */
    public LastCprCollectEntity copyCprCollectEntity(MS52_CPRCollectEntity cprCollectEntity) {

        LastCprCollectEntity entity = new LastCprCollectEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setVisitRecordID(cprCollectEntity.getVisitRecordID());
        entity.setCustomerID(getCustomerID());
        entity.setRS28ID(getCprGroupEntity().getRS28_TID());
        entity.setRS27ID(getCprGroupEntity().getRS27_TID());
        entity.setRS26ID(cprCollectEntity.getRS26ID());
        entity.setRS24ID(cprCollectEntity.getRS24ID());
        entity.setCPRItemName(cprCollectEntity.getCPRItemName());
        entity.setItemValue(cprCollectEntity.getItemValue());
        entity.setCollectAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setCollectDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setCollectPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setIsDelete("0");
        return entity;
    }

    /**
     * Score row linked to its MS52 record through CPRCollectID. The QC score is left null and only
     * the self score, formatted by NumberUtils.getPrice, is filled.
     */
    private TS96_WorkCPRCollectScoreEntity getCprCollectScoreEntity(double selfScore, String TID) {
        TS96_WorkCPRCollectScoreEntity item = new TS96_WorkCPRCollectScoreEntity();
        item.setTID(RandomUtils.getRrandomUUID());
        item.setCPRCollectID(TID);
        item.setQCScore(null);
        item.setSelfScore(NumberUtils.getPrice(selfScore));
        item.setIsDelete("0");
        return item;
    }

    /**
     * Returns labels for required items that have no value. Mode0 lists item names, Mode1 lists
     * object names, and Mode2 lists "parent:child". For example, parent "A" with children "x" and
     * "y", where only "y" misses a required item, gives ["A:y"].
     */
    private List<String> getRequiredAndNoValueList(Bundle kpiItemValueMap) {
        List<String> finalList = new ArrayList<>();
        switch (mListMode) {
            case Mode0: {
                // Mode0 reads the only object; save reaches here only when mObjectAllList is
                // non-empty, which gives mObject1List at least one entry.
                Bundle mObject1ItemsMap = kpiItemValueMap.getBundle(mObject1List.get(0).MS51_TID);
                for (KpiItemEntity item : mKpiList) {
                    if (item.isRequiredAndNoValue(mObject1ItemsMap)) {
                        finalList.add(item.getItemName());
                    }
                }
                break;
            }
            case Mode1: {
                List<CprSimpleObjectEntity> mObject1List;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        mObject1List = this.mObject1List;
                        break;
                    default:
                        // Outside MODE_01 only the objects the user picked are checked, so objects
                        // never added produce no errors.
                        mObject1List = mLastCheckedObject1ListEntitys;
                        break;
                }
                for (CprSimpleObjectEntity item_1 : mObject1List) {
                    Bundle mObject1ItemsMap = kpiItemValueMap.getBundle(item_1.MS51_TID);
                    for (KpiItemEntity item_2 : mKpiList) {
                        if (item_2.isRequiredAndNoValue(mObject1ItemsMap)) {
                            finalList.add(item_1.Name);
                            // Breaks after the first missing item so each object is reported once,
                            // however many of its items are missing.
                            break;
                        }
                    }
                }
                break;
            }
            case Mode2: {
                List<CprSimpleObjectEntity> mObject1List;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        mObject1List = this.mObject1List;
                        break;
                    default:
                        mObject1List = mLastCheckedObject1ListEntitys;
                        break;
                }
                for (CprSimpleObjectEntity item_1 : mObject1List) {
                    List<CprSimpleObjectEntity> item_2List = mObject1AndObject2ListMap.get(item_1);
                    for (CprSimpleObjectEntity item_2 : item_2List) {
                        // Values are looked up by the child's MS51_TID, because in Mode2 each
                        // child row owns its own values.
                        Bundle mObject1ItemsMap = kpiItemValueMap.getBundle(item_2.MS51_TID);
                        for (KpiItemEntity item_3 : mKpiList) {
                            if (item_3.isRequiredAndNoValue(mObject1ItemsMap)) {
                                finalList.add(item_1.Name + ":" + item_2.Name);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        return finalList;
    }

    /**
     * Sets mCprCollectMode, mKpiList, the object lists and mListMode, and returns the Bundle the
     * adapter uses as its initial state; onCreateViewEx calls it before building any view.
     */
    private Bundle initData(Bundle savedInstanceState) {

        mCprCollectMode = getCprGroupEntity().getModeKey();

        switch (mCprCollectMode) {
            case MODE_02_对象可选_必填:
                // Only MODE_02 restores the radio choice stored for this customer and RS28 TID;
                // checkRadioId otherwise stays -1.
                checkRadioId  = getStateManager().getCprModelKeyStatu(getCustomerID(), getCprGroupEntity().getRS28_TID());
                break;
        }

        List<KpiItemEntity> list = new CprKpiItemEntity.DAO(getActivity())
                .getEntityList(getCprGroupEntity().getCPRGroupID());
        mKpiList = list;
        List<LastCprCollectEntity> mLastCollectList = new LastCprCollectEntity.LastCprCollectEntityDao(getActivity()).getLastCustomerCollect(getCustomerID(), getCprGroupEntity().getRS28_TID(), getCprGroupEntity().getRS27_TID());

        // A saved state wins; the last collection and the shared history are used only when the
        // fragment is created fresh.
        Bundle finalKpiItemValueMap = savedInstanceState;
        if (savedInstanceState == null) {
            if (!mLastCollectList.isEmpty()) {
                finalKpiItemValueMap = new Bundle();
                Bundle mObjectItemsMap = new Bundle();
                for (LastCprCollectEntity kpiValueEntity : mLastCollectList) {
                    // Set before the empty-value check, so it ends as the visit id of the last
                    // entry, even when that entry is skipped.
                    LastVisitRecordID = kpiValueEntity.getVisitRecordID();
                    String kpiStringValue = kpiValueEntity.getItemValue();
                    if (net.fentalio.framework.utils.TextUtils.isEmpty(kpiStringValue)) {
                        continue;
                    }
                    ArrayList<String> kpiList = new ArrayList<>();
                    // Control types 3 and 11 hold several values, split on "\r," or ","; for
                    // example "a,b\r,c" gives ["a","b","c"]. Every other type keeps its value
                    // whole, commas included.
                    if(kpiValueEntity.getControlType()==3){
                        Collections.addAll(kpiList, kpiStringValue.split("\r,|,"));
                    }else if (kpiValueEntity.getControlType()==11){
                        Collections.addAll(kpiList, kpiStringValue.split("\r,|,"));
                    }else{
                        kpiList.add(kpiValueEntity.getItemValue());
                    }

                    // Nests values as object MS51_TID, then item MS50_TID, then a value list; a
                    // later entry for the same object and item overwrites an earlier one.
                    if (mObjectItemsMap.getBundle(kpiValueEntity.getMS51_TID()) == null) {
                        Bundle mDataItemsMap = new Bundle();
                        mDataItemsMap.putStringArrayList(kpiValueEntity.getMS50_TID(), kpiList);
                        mObjectItemsMap.putBundle(kpiValueEntity.getMS51_TID(), mDataItemsMap);
                    } else {
                        mObjectItemsMap.getBundle(kpiValueEntity.getMS51_TID()).putStringArrayList(kpiValueEntity.getMS50_TID(), kpiList);
                    }
                }

                // The object bundles are wrapped under the group's RS27 TID.
                finalKpiItemValueMap.putBundle(getCprGroupEntity().getRS27_TID(), mObjectItemsMap);
                LogEx.w("CPR", "如果初始化并且有上次采集则需要初始化上次采集值", "mLastCollectList.size=", mLastCollectList.size(), "bundle1.size=", mObjectItemsMap.size());
            }
            // Runs whether or not a last collection was found. When history exists it puts its own
            // bundle under the same RS27 key, replacing what was built above.
            finalKpiItemValueMap = restoreFromShareHistory(finalKpiItemValueMap);
        } else {
            // Matches the key written in onSaveInstanceState.
            LastVisitRecordID = savedInstanceState.getString("LastVisitRecordID");
        }

        // Each row describes one first-level object and, optionally, one second-level object
        // beneath it.
        mObjectAllList = new CprObjectsEntity.DAO(getActivity()).getCprObjectEntityList(getCprGroupEntity().getCPRObjectGroupID());
        mObject1List = new ArrayList<>();
        mObject1AndObject2ListMap = new HashMap<>();
        for (CprObjectsEntity objectsEntity : mObjectAllList) {
            CprSimpleObjectEntity object1 = new CprSimpleObjectEntity();
            object1.MS51_TID = objectsEntity.getMS51_TID();
            object1.ID = objectsEntity.getObject1ID();
            object1.Name = objectsEntity.getObject1Name();
            object1.Type = objectsEntity.getObject1TypeKey();

            //选择子项的时候获取到上一级的RS26_TID
            object1.RS26_TID = objectsEntity.getValue("RS26_TID");
            // contains depends on entity equality, so repeated parents are kept once, in order of
            // first appearance.
            if (!mObject1List.contains(object1)) {
                mObject1List.add(object1);
            }

            //存在二级分类
            if (!net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(objectsEntity.getObject2ID())) {
                // The child list is created when a parent meets its first child; later rows for
                // the same parent append to it.
                ArrayList<CprSimpleObjectEntity> object2List = mObject1AndObject2ListMap.get(object1);
                if (object2List == null) {
                    mObject1AndObject2ListMap.put(object1, object2List = new ArrayList<>());
                }
                CprSimpleObjectEntity object2 = new CprSimpleObjectEntity();
                // The child takes the row's MS51_TID, which is the key validation and save use to
                // find its values. A parent in mObject1List keeps the MS51_TID of the first row
                // that added it.
                object2.MS51_TID = objectsEntity.getMS51_TID();
                object2.ID = objectsEntity.getObject2ID();
                object2.Name = objectsEntity.getObject2Name();
                object2.Type = objectsEntity.getObject2TypeKey();

                //选择子项的时候获取到上一级的RS26_TID
                object2.RS26_TID = objectsEntity.getValue("RS26_TID");
                object2List.add(object2);
            }
        }

        // For example, rows (P1,c1) and (P1,c2) give Mode2; a single row of type "00" with no
        // child gives Mode0; two parents without children give Mode1.
        if (mObject1AndObject2ListMap.size() > 0) {
            mListMode = ListMode.Mode2;
        } else if (mObject1List.size() == 1 && "00".equals(mObject1List.get(0).Type)) {
            mListMode = ListMode.Mode0;
        } else {
            mListMode = ListMode.Mode1;
        }

        return finalKpiItemValueMap;
    }

    /**
     * Creates the adapter that fits mListMode. Outside MODE_01 the object list starts as null, so
     * nothing is shown until objects are picked or restored from state.
     */
    private void initListView(Bundle savedInstanceState) {
        switch (mListMode) {
            case Mode0:
                mListView.setGroupIndicator(null);
                mListView.setDividerHeight((int) getResources().getDimension(R.dimen.items_separator_line_height));
                // Mode0 shows its object right away in MODE_01 and MODE_03. In MODE_02 it passes
                // null until "can collect" is checked and onCheckedChanged supplies the list.
                mListView.setAdapter(mCprExpandableListAdapter = new CprExpandableListAdapter0(getActivity(),
                        mListView,
                        getCprGroupEntity(),
                        (mCprCollectMode == CprCollectMode.MODE_01_对象整体
                                || mCprCollectMode == CprCollectMode.MODE_03_对象可选) ? mObject1List : null,
                        null,
                        mKpiList,
                        savedInstanceState,
                        mHandler));
                break;
            case Mode1: {

                List<CprSimpleObjectEntity> object1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        object1List = mObject1List;
                        break;
                }

                // A non-empty picked list from saved state replaces the starting object list in
                // any collect mode and refills mLastCheckedObject1ListEntitys.
                if (null != savedInstanceState) {
                    ArrayList<CprSimpleObjectEntity> arrayList = savedInstanceState.getParcelableArrayList("mLastCheckedObject1ListEntitys");
                    if (arrayList != null && arrayList.size() > 0) {
                        mLastCheckedObject1ListEntitys.clear();
                        mLastCheckedObject1ListEntitys.addAll(arrayList);
                        object1List = arrayList;
                    }
                }
                mListView.setAdapter(mCprExpandableListAdapter = new CprExpandableListAdapter1(getActivity(),
                        mListView,
                        getCprGroupEntity(),
                        object1List,
                        null,
                        mKpiList,
                        savedInstanceState,
                        mHandler));
                break;
            }

            case Mode2: {

                List<CprSimpleObjectEntity> object1List = null;
                Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object1AndObject2ListMap = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        object1List = this.mObject1List;
                        object1AndObject2ListMap = this.mObject1AndObject2ListMap;
                        break;
                }

                if (null != savedInstanceState) {
                    ArrayList<CprSimpleObjectEntity> arrayList = savedInstanceState.getParcelableArrayList("mLastCheckedObject1ListEntitys");
                    if (arrayList != null && arrayList.size() > 0) {
                        mLastCheckedObject1ListEntitys.clear();
                        mLastCheckedObject1ListEntitys.addAll(arrayList);
                        object1List = arrayList;
                        // The child map is passed only together with a parent list, so the adapter
                        // never gets children without parents.
                        object1AndObject2ListMap = this.mObject1AndObject2ListMap;
                    }
                }
                mListView.setAdapter(mCprExpandableListAdapter = new CprExpandableListAdapter2(getActivity(),
                        mListView,
                        getCprGroupEntity(),
                        object1List,
                        object1AndObject2ListMap,
                        mKpiList,
                        savedInstanceState,
                        mHandler));
                break;
            }
        }
    }

    /**
     * Reads mCprCollectMode and mListMode, so it must run after initData.
     */
    private void initView(View rootView, Bundle savedInstanceState) {
        mListView = (ExpandableListView) rootView.findViewById(R.id.listView);

        /**监听滚动条*/
        mListView.setOnScrollListener(this);
        // Needed so that onPrepareOptionsMenu is called, which is where the search bar is toggled.
        setHasOptionsMenu(true);
        rootView.findViewById(R.id.btnNextItem).setOnClickListener(this);
        rootView.findViewById(R.id.btnPreItem).setOnClickListener(this);
        edtSearchText = (EditText) rootView.findViewById(R.id.edtSearchText);
        edtSearchText.addTextChangedListener(this);
        searchLinearLayout = rootView.findViewById(R.id.searchLinearLayout);

        btnAdd = ((Button) rootView.findViewById(R.id.btnAdd));
        btnAdd.setOnClickListener(this);

        mRadioGroupIsCollect = ((RadioGroup) rootView.findViewById(R.id.radioGroupIsCollect));
        mRadioGroupIsCollect.setOnCheckedChangeListener(this);
        View radioGroupIsCollectLine = rootView.findViewById(R.id.radioGroupIsCollectLine);


        //根据采集模式设置控件是否显示
        switch (mCprCollectMode) {
            // MODE_02 shows the collect choice and hides the add button; checking "can collect"
            // later reveals it.
            case MODE_02_对象可选_必填:
                mRadioGroupIsCollect.setVisibility(View.VISIBLE);
                radioGroupIsCollectLine.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                break;
            // MODE_03 shows the add button only when there are objects to pick, that is in Mode1
            // or Mode2.
            case MODE_03_对象可选:
                mRadioGroupIsCollect.setVisibility(View.GONE);
                radioGroupIsCollectLine.setVisibility(View.GONE);
                switch (mListMode) {
                    case Mode1:
                    case Mode2:
                        btnAdd.setVisibility(View.VISIBLE);
                        break;
                    default:
                        btnAdd.setVisibility(View.GONE);
                        break;
                }
                break;

            default:
                mRadioGroupIsCollect.setVisibility(View.GONE);
                radioGroupIsCollectLine.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            PhotoPanelArgs returnArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
            mCprExpandableListAdapter.onTakePhotoSuccessed(returnArgs.ID, returnArgs.PhotoList);
        } else {
            mCprExpandableListAdapter.refresh();
        }
    }

    /**
     * -1 means no stored choice; otherwise it holds the id of the radio button read back in
     * initData.
     */
    private int checkRadioId = -1;
    /**
     * Placeholder value until initData replaces it with the group's mode key.
     */
    private CprCollectMode mCprCollectMode = CprCollectMode.MODE_01_对象整体;
    private RadioGroup mRadioGroupIsCollect;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.canCollect) {
            getStateManager().setCprModelKeyStatu(getCustomerID(), getCprGroupEntity().getRS28_TID(), R.id.canCollect);
            mRadioGroupIsCollect.setTag(true);
            // Mode0 has no pick step, so "can collect" shows its single object at once; the other
            // modes reveal the add button instead.
            if (mListMode == ListMode.Mode0) {
                mCprExpandableListAdapter.setObject1List(mObject1List);
                mCprExpandableListAdapter.refresh();

            } else {
                btnAdd.setVisibility(View.VISIBLE);
            }
        } else if (checkedId == R.id.unCanCollect) {
            if (mRadioGroupIsCollect.getTag() == null) {
                getStateManager().setCprModelKeyStatu(getCustomerID(), getCprGroupEntity().getRS28_TID(), R.id.unCanCollect);
                mRadioGroupIsCollect.setTag(true);
            } else {
                mRadioGroupIsCollect.setTag(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                String value = getString(R.string.info_ThisOperationWillLostWhenPageCollectAllData);
                builder.setMessage(value);
                builder.setNegativeButton(R.string.answer_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is removed during the revert because check() would
                        // otherwise call this method again for "can collect" and store that choice
                        // a second time.
                        mRadioGroupIsCollect.setOnCheckedChangeListener(null);
                        mRadioGroupIsCollect.check(R.id.canCollect);
                        mRadioGroupIsCollect.setOnCheckedChangeListener(CprFragment.this);
                    }
                });
                builder.setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only on confirmation is the choice stored and every collected value
                        // discarded.
                        getStateManager().setCprModelKeyStatu(getCustomerID(), getCprGroupEntity().getRS28_TID(), R.id.unCanCollect);
                        cancelCollect();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * 清空视图
     */
    private void cancelCollect() {
        btnAdd.setVisibility(View.GONE);
        mCprExpandableListAdapter.setObject1List(null);
        mCprExpandableListAdapter.getKpiItemValueWithObjectMap().clear();
        mLastCheckedObject1ListEntitys.clear();

        //执行重置操作
        getStateManager().setHistoryAdapterList(getCustomerID(), getCprGroupEntity().getRS28_TID(), null);
        getStateManager().setNeedSaveData(getCprGroupEntity().getRS28_TID(), null);
        getStateManager().setErrorList(getCprGroupEntity().getRS28_TID(), null);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAdd) {
            switch (mListMode) {
                case Mode1:
                case Mode2:
                    // Mode0 has no case here, so the add button does nothing in that mode.
                    MessageUtils.showMultiChoiceListDialog(getActivity(),
                            getString(R.string.label_add),
                            mObject1List,
                            mLastCheckedObject1ListEntitys,
                            new MessageUtils.OnItemEqualsListener<CprSimpleObjectEntity>() {
                                @Override
                                public boolean equals(CprSimpleObjectEntity item1, CprSimpleObjectEntity item2) {
                                    // Objects are matched by ID alone, so a picked object stays
                                    // preselected even if its other fields differ.
                                    return TextUtils.equals(item1.ID, item2.ID);
                                }
                            },
                            new MessageUtils.OnMultiItemsSelectedListener<CprSimpleObjectEntity>() {
                                @Override
                                public void OnMultiItemsSelected(List<CprSimpleObjectEntity> newItems) {
                                    onReceiveCheckedObject1List(newItems);
                                }
                            }
                    );
                    break;
            }
        } else if (id == R.id.btnPreItem) {
            quicklyLocate(edtSearchText.getText().toString(), 1);
        } else if (id == R.id.btnNextItem) {
            quicklyLocate(edtSearchText.getText().toString(), 0);
        }
    }

    /**
     * 创建视图，并根据记录的选择状态检查是否有重绘的内容
     */
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle savedBundle = initData(savedInstanceState);
        View rootView = inflater.inflate(R.layout.work_cpr, container, false);
        initView(rootView, savedBundle);
        initListView(savedBundle);
        RadioButton canCollect = (RadioButton) rootView.findViewById(R.id.canCollect);
        RadioButton unCanCollect = (RadioButton) rootView.findViewById(R.id.unCanCollect);
        // checkRadioId is set only in MODE_02. The add button is shown before the choice is
        // applied, whichever choice was stored.
        if (checkRadioId != -1) {
            btnAdd.setVisibility(View.VISIBLE);
            if (checkRadioId == R.id.canCollect) {
                canCollect.setChecked(true);
                // Re-applies the objects stored earlier by onReceiveCheckedObject1List for this
                // customer and RS28 TID, then redraws.
                List<CprSimpleObjectEntity> simpleObjectEntityList = getStateManager().getHistoryAdapterList(getCustomerID(), getCprGroupEntity().getRS28_TID());
                if (simpleObjectEntityList != null) {
                    //重绘内容
                    onReceiveCheckedObject1List(simpleObjectEntityList);
                }
            } else if (checkRadioId == R.id.unCanCollect) {
                unCanCollect.setChecked(true);
            }
        }
        return rootView;
    }

    @Override
    public void onPageSelected() {
        if (mCprExpandableListAdapter != null) {
            mCprExpandableListAdapter.onUserVisibleHintChanged(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (searchLinearLayout != null) {
            if (searchLinearLayout.getVisibility() == View.VISIBLE) {
                searchLinearLayout.setVisibility(View.GONE);
            } else {
                searchLinearLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Replaces the picked objects, stores them for this customer and RS28 TID so onCreateViewEx
     * can restore them, and pushes them to the adapter. Mode2 also passes the full child map, from
     * which the adapter takes each parent's children.
     */
    public void onReceiveCheckedObject1List(List<CprSimpleObjectEntity> newItems) {
        mLastCheckedObject1ListEntitys.clear();
        mLastCheckedObject1ListEntitys.addAll(newItems);

        //记录已选择的对象
        getStateManager().setHistoryAdapterList(getCustomerID(), getCprGroupEntity().getRS28_TID(), newItems);

        switch (mListMode) {
            case Mode0:
                mCprExpandableListAdapter.setObject1List(newItems);
                break;
            case Mode1:
                mCprExpandableListAdapter.setObject1List(newItems);
                break;
            case Mode2:
                mCprExpandableListAdapter.setObject1List(newItems);
                mCprExpandableListAdapter.setObject1AndObject2ListMap(mObject1AndObject2ListMap);
                break;
        }
        mCprExpandableListAdapter.refresh();
    }

    @Override
    public void onSave() {
        if (mCprExpandableListAdapter != null) {
            mCprExpandableListAdapter.onUserVisibleHintChanged(false);
        }

        //判断当前的状态
        RadioGroup showRadioGroup = mRadioGroupIsCollect;
        if (mCprCollectMode == CprCollectMode.MODE_02_对象可选_必填) {
            int index = showRadioGroup.getCheckedRadioButtonId();
            if (index != -1) {
                if (index == R.id.canCollect) {
                    if (mListMode != ListMode.Mode0 && mLastCheckedObject1ListEntitys.isEmpty()) {
                        getStateManager().setErrorList(getCprGroupEntity().getRS28_TID(), Collections.singletonList(getString(R.string.info_HaveNotAddAnyObjectCollection)));
                    } else {
                        save();
                    }
                } else if (index == R.id.unCanCollect) {
                    //清空到未开始
                    getStateManager().setErrorList(getCprGroupEntity().getRS28_TID(), null);
                }
            } else {
                getStateManager().setErrorList(getCprGroupEntity().getRS28_TID(), Collections.singletonList(getString(R.string.info_HasYetChooseWhetherOrNotCollected)));
            }
        } else {
            save();
        }

        //获取到点击了第几个fragment  修改进度条数据
        int proCurrent = getArguments().getInt("每一个fragmnt当前位置");
        WorkManagerActivity workManagerActivity = ((WorkManagerActivity) getActivity());
        workManagerActivity.changeNotice(proCurrent);
    }

    /**
     * 开始整理数据
     */
    private void save() {
        if (mObjectAllList == null || mObjectAllList.size() == 0) {
            getStateManager().setErrorList(getCprGroupEntity().getRS28_TID(), null);
            getStateManager().setNeedSaveData(getCprGroupEntity().getRS28_TID(), null);
        } else {
            Bundle kpiItemValueWithObjectMap = mCprExpandableListAdapter.getKpiItemValueWithObjectMap();
            List<String> finalList = getRequiredAndNoValueList(kpiItemValueWithObjectMap);

            getStateManager().setErrorList(getCprGroupEntity().getRS28_TID(), finalList);

            List<MS52_CPRCollectEntity> lstDatas = new ArrayList<>();
            List<LastCprCollectEntity> lstReviewDatas = new ArrayList<>();
            List<TS17_CPRCollectPhotoEntity> lstPhotos = new ArrayList<>();
            List<TS96_WorkCPRCollectScoreEntity> lstScoreDatas = new ArrayList<>();

            switch (mListMode) {
                case Mode0: {
                    // Mode0 has exactly one object, and its MS51_TID selects the values.
                    CprSimpleObjectEntity object1Entity = mObject1List.get(0);
                    Bundle mObjectItemsMap = kpiItemValueWithObjectMap.getBundle(object1Entity.MS51_TID);
                    for (KpiItemEntity itemEntity : mKpiList) {
                        if (itemEntity.getHadInputOrChoiceValuesFromBundle(mObjectItemsMap).size() > 0 ||
                                itemEntity.getHadTakedPhotosFromBundle(mObjectItemsMap).size() > 0) {
                            MS52_CPRCollectEntity dataEntity = getCprCollectEntity(itemEntity, mObjectItemsMap);
                            // RS26 comes from the object that owns the values; in Mode2 that is
                            // the child, not the parent.
                            dataEntity.setRS26ID(object1Entity.RS26_TID);
                            dataEntity.setObject1ID(object1Entity.ID);
                            dataEntity.setObject1Name(object1Entity.Name);//子项目名称
                            dataEntity.setObject1Type(object1Entity.Type);
                            lstDatas.add(dataEntity);

                            lstScoreDatas.add(getCprCollectScoreEntity(itemEntity.getItemSelfScore(), dataEntity.getTID()));


                            /**判断是否复查**/
                            if (itemEntity.isReview()) {
                                //如果是复查则需要把原来的值也存入最近一次采集中
                                LastCprCollectEntity lastCprCollectEntity = copyCprCollectEntity(dataEntity);
                                lastCprCollectEntity.setObject1ID(object1Entity.ID);
                                lastCprCollectEntity.setObject1Name(object1Entity.Name);//子项目名称
                                lastCprCollectEntity.setObject1Type(object1Entity.Type);
                                lstReviewDatas.add(lastCprCollectEntity);
                            }

                            List<TS17_CPRCollectPhotoEntity> photoItem = getCprCollectPhotoList(itemEntity, mObjectItemsMap, dataEntity.getTID());

                            // getCprCollectPhotoList already sets RecordID to this TID; any
                            // mismatch is logged and re-linked.
                            for (TS17_CPRCollectPhotoEntity i : photoItem) {
                                if (!i.getRecordID().equals(dataEntity.getTID())) {
                                    LogEx.e(getClass().getSimpleName(), "Mode0", "【理论上不会】出现TS17表关联不到MS52表的情况", dataEntity.getTID());
                                    i.setRecordID(dataEntity.getTID());
                                }
                            }
                            lstPhotos.addAll(photoItem);
                        }
                    }
                    break;
                }
                case Mode1: {
                    List<CprSimpleObjectEntity> mObject1List;
                    switch (mCprCollectMode) {
                        case MODE_01_对象整体:
                            mObject1List = this.mObject1List;
                            break;
                        default:
                            mObject1List = mLastCheckedObject1ListEntitys;
                            break;
                    }
                    for (CprSimpleObjectEntity object1Entity : mObject1List) {
                        Bundle mObjectItemsMap = kpiItemValueWithObjectMap.getBundle(object1Entity.MS51_TID);
                        for (KpiItemEntity itemEntity : mKpiList) {
                            if (itemEntity.getHadInputOrChoiceValuesFromBundle(mObjectItemsMap).size() > 0 ||
                                    itemEntity.getHadTakedPhotosFromBundle(mObjectItemsMap).size() > 0) {
                                MS52_CPRCollectEntity dataEntity = getCprCollectEntity(itemEntity, mObjectItemsMap);
                                dataEntity.setRS26ID(object1Entity.RS26_TID);
                                dataEntity.setObject1ID(object1Entity.ID);
                                dataEntity.setObject1Name(object1Entity.Name);//子项目名称
                                dataEntity.setObject1Type(object1Entity.Type);
                                lstDatas.add(dataEntity);
                                lstScoreDatas.add(getCprCollectScoreEntity(itemEntity.getItemSelfScore(), dataEntity.getTID()));

                                /**判断是否复查**/
                                if (itemEntity.isReview()) {
                                    //如果是复查则需要把原来的值也存入最近一次采集中
                                    LastCprCollectEntity lastCprCollectEntity = copyCprCollectEntity(dataEntity);
                                    lastCprCollectEntity.setObject1ID(object1Entity.ID);
                                    lastCprCollectEntity.setObject1Name(object1Entity.Name);//子项目名称
                                    lastCprCollectEntity.setObject1Type(object1Entity.Type);
                                    lstReviewDatas.add(lastCprCollectEntity);
                                }

                                List<TS17_CPRCollectPhotoEntity> photoItem = getCprCollectPhotoList(itemEntity, mObjectItemsMap, dataEntity.getTID());

                                for (TS17_CPRCollectPhotoEntity i : photoItem) {
                                    if (!i.getRecordID().equals(dataEntity.getTID())) {
                                        LogEx.e(getClass().getSimpleName(), "Mode1", "【理论上不会】出现TS17表关联不到MS52表的情况", dataEntity.getTID());
                                        i.setRecordID(dataEntity.getTID());
                                    }
                                }
                                lstPhotos.addAll(photoItem);

                            }
                        }
                    }
                    break;
                }
                case Mode2: {
                    List<CprSimpleObjectEntity> object1List;
                    switch (mCprCollectMode) {
                        case MODE_01_对象整体:
                            object1List = this.mObject1List;
                            break;
                        default:
                            object1List = mLastCheckedObject1ListEntitys;
                            break;
                    }
                    for (CprSimpleObjectEntity parentItem : object1List) {
                        for (CprSimpleObjectEntity object2Entity : mObject1AndObject2ListMap.get(parentItem)) {
                            Bundle mObjectItemsMap = kpiItemValueWithObjectMap.getBundle(object2Entity.MS51_TID);
                            for (KpiItemEntity itemEntity : mKpiList) {
                                if (itemEntity.getHadInputOrChoiceValuesFromBundle(mObjectItemsMap).size() > 0 ||
                                        itemEntity.getHadTakedPhotosFromBundle(mObjectItemsMap).size() > 0) {
                                    MS52_CPRCollectEntity dataEntity = getCprCollectEntity(itemEntity, mObjectItemsMap);
                                    // The record carries both levels: parent id, name and type as
                                    // Object1 and the child as Object2.
                                    dataEntity.setRS26ID(object2Entity.RS26_TID);
                                    dataEntity.setObject1ID(parentItem.ID);
                                    dataEntity.setObject1Name(parentItem.Name);//子项目名称
                                    dataEntity.setObject1Type(parentItem.Type);
                                    dataEntity.setObject2ID(object2Entity.ID);
                                    dataEntity.setObject2Name(object2Entity.Name);
                                    dataEntity.setObject2Type(object2Entity.Type);
                                    lstDatas.add(dataEntity);

                                    lstScoreDatas.add(getCprCollectScoreEntity(itemEntity.getItemSelfScore(), dataEntity.getTID()));


                                    /**判断是否复查**/
                                    if (itemEntity.isReview()) {
                                        LastCprCollectEntity lastCprCollectEntity = copyCprCollectEntity(dataEntity);
                                        lastCprCollectEntity.setObject1ID(parentItem.ID);
                                        lastCprCollectEntity.setObject1Name(parentItem.Name);//子项目名称
                                        lastCprCollectEntity.setObject1Type(parentItem.Type);

                                        lastCprCollectEntity.setObject2ID(object2Entity.ID);
                                        lastCprCollectEntity.setObject2Name(object2Entity.Name);
                                        lastCprCollectEntity.setObject2Type(object2Entity.Type);
                                        lstReviewDatas.add(lastCprCollectEntity);
                                    }

                                    List<TS17_CPRCollectPhotoEntity> photoItem = getCprCollectPhotoList(itemEntity, mObjectItemsMap, dataEntity.getTID());

                                    for (TS17_CPRCollectPhotoEntity i : photoItem) {
                                        if (!i.getRecordID().equals(dataEntity.getTID())) {
                                            LogEx.e(getClass().getSimpleName(), "Mode2", "【理论上不会】出现TS17表关联不到MS52表的情况", dataEntity.getTID());
                                            i.setRecordID(dataEntity.getTID());
                                        }
                                    }
                                    lstPhotos.addAll(photoItem);
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // A last cross-check that every photo points at one of the MS52 records built above;
            // it only logs.
            List<String> keyList = new ArrayList<>();
            for (MS52_CPRCollectEntity kpiCollectEntity : lstDatas) {
                keyList.add(kpiCollectEntity.getTID());
            }

            for (TS17_CPRCollectPhotoEntity photoEntity : lstPhotos) {
                if (!keyList.contains(photoEntity.getRecordID())) {
                    LogEx.e(getClass().getSimpleName(), "【理论上不会】出现TS17表关联不到MS52表的情况", "CprCollectPhotoEntity.TID:", photoEntity.getTID());
                }
            }

            // Pending data is stored even when errors were recorded above; the two are kept under
            // the same RS28 TID as separate entries.
            final CprNeedSaveData data = new CprNeedSaveData();
            data.lstDatas = lstDatas;
            data.lstReviewDatas = lstReviewDatas;
            data.lstPhotos = lstPhotos;
            data.lstScoreDatas = lstScoreDatas;
            data.LastVisitRecordID = LastVisitRecordID;

            getStateManager().setNeedSaveData(getCprGroupEntity().getRS28_TID(), data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mLastCheckedObject1ListEntitys.size() > 0) {
            outState.putParcelableArrayList("mLastCheckedObject1ListEntitys",
                    (ArrayList<? extends Parcelable>) mLastCheckedObject1ListEntitys);
        }
        if (mCprExpandableListAdapter != null) {
            mCprExpandableListAdapter.onSaveInstanceState(outState);
        }
        outState.putString("LastVisitRecordID", LastVisitRecordID);
        super.onSaveInstanceState(outState);
    }

    /**
     * Group index of the last search hit; -1 makes the next search start from the beginning.
     */
    private int mLastMatchItemPosition = -1;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Resets the hit so that every edit searches forward from the start.
        mLastMatchItemPosition = -1;
        quicklyLocate(s.toString(), 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 目的是只有当滑动屏幕后才显示查询框
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (visibleItemCount == 0) {
            return;
        }
        // 当屏幕当前显示了所有数据时隐藏查询框，
        if (CprCollectMode.MODE_02_对象可选_必填 != mCprCollectMode) {
            if (totalItemCount > visibleItemCount) {
                searchLinearLayout.setVisibility(View.VISIBLE);
            } else {
                searchLinearLayout.setVisibility(View.GONE);
            }
            mListView.setOnScrollListener(null);    //取消监听事件
        }
    }

    /**
     * The adapter returns a group index, -1 for no match, or -2, on which nothing is shown. The
     * toast shows the index plus one, so a hit at index 4 reads "5".
     */
    private void quicklyLocate(String searchText, int direction) {
        if (mCprExpandableListAdapter == null) {
            return;
        }
        int matchItemIndex = mCprExpandableListAdapter.quicklyLocate(searchText, mLastMatchItemPosition, direction);
        if (matchItemIndex != -2) {
            if (matchItemIndex != -1) {
                mListView.expandGroup(matchItemIndex);
                mListView.smoothScrollToPosition(matchItemIndex);
                mLastMatchItemPosition = matchItemIndex;
                ToastEx.show(getString(R.string.info_FindItem, (matchItemIndex + 1) + ""));
            } else {
                ToastEx.show(getString(R.string.info_UnableFindMatch, searchText));
            }
        }

    }

    /**
     * 历史恢复数据
     */
    private Bundle restoreFromShareHistory(Bundle finalKpiItemValueMap) {
        List<MS52_CPRCollectEntity> listCprCollectEntity = getStateManager().getCprCollectEntity(getCprGroupEntity().getRS28_TID());
        if (listCprCollectEntity == null || listCprCollectEntity.isEmpty()) {
            return finalKpiItemValueMap;
        }

        List<CprObjectRS> listCprObjectRS = new CprObjectRS.CprObjectRSDao(getActivity()).getCPRObjectRS();

        List<CprObjectRS> listCprRs24 = new CprObjectRS.CprObjectRSDao(getActivity()).getCPRRS24();
        Map<String, String> mapCprObjectData = new HashMap<>();
        for (CprObjectRS r : listCprObjectRS) {
            mapCprObjectData.put(r.getTID(), r.getCPRObjectID());
        }
        Map<String, String> mapCrpCollect = new HashMap<>();
        for (CprObjectRS r : listCprRs24) {
            mapCrpCollect.put(r.getTID(), r.getCPRItemID());
        }

        // 构造CrpCollectPhoto数据
        List<TS17_CPRCollectPhotoEntity> listCprCollectEntityPhoto = getStateManager().getCprCollectEntityPhoto(getCprGroupEntity().getRS28_TID());

        //构造KpiItem关联的照片 TS17_CPRCollectPhoto
        Map<String, List<PhotoPanelEntity>> cprCollectPhotoMap = new HashMap<>();
        if (listCprCollectEntityPhoto != null) {
            //循环拼装KPICollect和对应的照片关系
            LogEx.w("CPR", "构造图片历史恢复数据", "listCprCollectPhotos.size=", listCprCollectEntityPhoto.size());
            for (TS17_CPRCollectPhotoEntity collectPhoto : listCprCollectEntityPhoto) {
                String itemImageUrl = collectPhoto.getItemImageUrl();
                String photoDateTime = collectPhoto.getPhotoDateTime();
                String recordID = collectPhoto.getRecordID();
                PhotoPanelEntity panelEntity = new PhotoPanelEntity();
                // The stored path is turned into an absolute file path so the photo panel can open
                // it.
                panelEntity.setOriginalPath(VSfaConfig.getImageSDFile(itemImageUrl).getAbsolutePath());
                panelEntity.setPhotoDate(photoDateTime);
                // Photos are grouped by RecordID, which is the TID of the MS52 record they belong
                // to.
                if (cprCollectPhotoMap.containsKey(recordID)) {
                    cprCollectPhotoMap.get(recordID).add(panelEntity);
                } else {
                    List<PhotoPanelEntity> list = new ArrayList<>();
                    list.add(panelEntity);
                    cprCollectPhotoMap.put(recordID, list);
                }
            }
        }
        LogEx.w("CPR", "构造图片历史恢复数据", "cprCollectPhotoMap.size=", cprCollectPhotoMap.size());

        Bundle outBundle = finalKpiItemValueMap;
        if (outBundle == null) {
            outBundle = new Bundle();
        }

        Bundle mObjectItemsMap = new Bundle();
        for (MS52_CPRCollectEntity kpiCollectEntity : listCprCollectEntity) {
            String collectValue = kpiCollectEntity.getItemValue();
            // Records with a null value are skipped, and their photos are not restored either.
            if (collectValue == null) {
                continue;
            }
            ArrayList<String> kpiList = new ArrayList<>();

            String collectString = kpiCollectEntity.getItemValue();
            // Here the split depends on whether a comma is present, not on control type: "a,b"
            // gives ["a","b"] and "a" gives ["a"].
            if (collectString.contains(",")) {
                String[] collectArray = collectValue.split("\r,|,");
                for (int i = 0; i < collectArray.length; i++) {
                    kpiList.add(collectArray[i]);
                }
            } else {
                kpiList.add(collectString);
            }

            String objectKey = mapCprObjectData.get(kpiCollectEntity.getRS26ID());
            String crpCollectKey = mapCrpCollect.get(kpiCollectEntity.getRS24ID());

            List<PhotoPanelEntity> photoList = cprCollectPhotoMap.get(kpiCollectEntity.getTID());

            if (mObjectItemsMap.getBundle(objectKey) == null) {
                Bundle mDataItemsMap = new Bundle();
                mDataItemsMap.putStringArrayList(crpCollectKey, kpiList);
                // Photos go under the item key plus "PHOTO" next to the values; photoList is null
                // when the record has no photos.
                mDataItemsMap.putParcelableArrayList(crpCollectKey + "PHOTO", (ArrayList<? extends Parcelable>) photoList);
                mObjectItemsMap.putBundle(objectKey, mDataItemsMap);
            } else {
                mObjectItemsMap.getBundle(objectKey).putStringArrayList(crpCollectKey, kpiList);
                mObjectItemsMap.getBundle(objectKey).putParcelableArrayList(crpCollectKey + "PHOTO", (ArrayList<? extends Parcelable>) photoList);
            }
        }
        //赋值
        outBundle.putBundle(getCprGroupEntity().getRS27_TID(), mObjectItemsMap);
        return outBundle;
    }
}
