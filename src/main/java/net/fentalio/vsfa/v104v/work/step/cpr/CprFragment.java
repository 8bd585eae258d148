/*
 * Runs one CPR collection page for a customer. It reads the work step config and the
 * object-group/KPI-group entity from the fragment arguments, loads the KPI items and objects, and
 * picks one of three layouts for an expandable list whose adapter holds the entered values and
 * photos. Prefill comes from the customer's last collect records, replaced by data already shared
 * in CprManager when there is some; saved instance state skips both. Photo requests go out through
 * Handler messages from the adapter and come back through onActivityResult into the adapter. When
 * the page is left, onSave checks the MODE_02 collect choice, and save() turns the adapter's value
 * bundle into collect, score, review, photo and code-count records, which it stores in CprManager
 * under the group's TID.
 */
package net.fentalio.vsfa.v104v.work.step.cpr;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprCollectMode;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprObjectRS;
import net.fentalio.vsfa.v104v.work.cpr.CprExpandableListAdapter0;
import net.fentalio.vsfa.v104v.work.cpr.CprExpandableListAdapter1;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprExpandableListAdapter2;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiListViewAdapter;
import net.fentalio.vsfa.v104v.work.step.cpr.CprExpandableListAdapterBase;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprObject1SelectDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgsWithTypeList;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelWithTypeListActivity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v104v.work.entity.MS262_CodeCountEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprKpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

/**
 * Serves as the Handler callback for its adapter, the search box watcher, the click listener for
 * the search and add buttons, the collect-choice radio listener and the receiver of checked object
 * lists.
 */
public class CprFragment extends WorkBaseFragment implements Handler.Callback, TextWatcher, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CprObject1SelectDialog.OnReceiverCheckedObjectListener
{
    /**
     * Argument key that getRS27_CPRObjectGroup_CPRGroupEntity reads the object-group/KPI-group
     * JSON from; callers must store the JSON under this exact string.
     */
    public static final String ARGUMENTS_EXTRA_KEY_STR_RS27_ENTITY_JSON = "接收“管理者界面”传递过来的参数对象的JSON数据";

    /**
     * Passed to every adapter, so adapter messages arrive in handleMessage; it is bound to the
     * looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler(this);
    private MS139_WorkStepEntity mMS139_WorkStepEntity;
    private CprExpandableListAdapterBase mCprExpandableListAdapter;
    private RS27_CPRObjectGroup_CPRGroupEntity mRS27_CPRObjectGroup_CPRGroupEntity;
    /**
     * KPI items for this template and CPR group; every object on the page is checked and saved
     * against this same list.
     */
    private List<KpiItemEntity> mKpiList;
    /**
     * All rows for the object group; save() clears the manager and stores nothing when this is
     * empty.
     */
    private List<CprObjectsEntity> mObjectAllList;
    /**
     * Distinct first-level objects in row order, deduplicated with List.contains, so it relies on
     * CprSimpleObjectEntity equality.
     */
    private List<CprSimpleObjectEntity> mObject1List;
    /**
     * Second-level objects per first-level object; lookups depend on CprSimpleObjectEntity's
     * equals and hashCode, and a first-level object with no second-level rows has no entry.
     */
    private Map<CprSimpleObjectEntity,ArrayList<CprSimpleObjectEntity>> mObject1AndObject2ListMap;
    /**
     * Chosen in initData: Mode2 when any second-level object exists, Mode0 for a single object of
     * type "00", otherwise Mode1; initView, initListView, save and the click and radio handlers
     * all branch on it.
     */
    private ListMode mListMode;
    private MS137_WorkTemplateEntity ms137_WorkTemplateEntity;
    private RadioGroup mRadioGroupIsCollect;
    private Button btnAdd;
    private CprManager mCprManager;
    /**
     * Visit record of the last collect, found in initData, carried through instance state and
     * handed over with the review records in save().
     */
    private String LastVisitRecordID;
    /**
     * First-level objects the user has added; outside MODE_01, save() and the required-value check
     * walk this list instead of mObject1List. It is final, so it is cleared and refilled rather
     * than replaced.
     */
    private final List<CprSimpleObjectEntity> mLastCheckedObject1ListEntitys = new ArrayList<>();
    /**
     * Mode0 is a single object, Mode1 first-level objects only, Mode2 first and second level; each
     * builds its own adapter class.
     */
    public enum ListMode {
        Mode0,
        Mode1,
        Mode2,
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateViewEx(inflater, container, savedInstanceState);

        // Must be parsed first, because getStateManager builds CprManager from this template's TID
        // and initData calls it.
        ms137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);

        // initData must run before initView and initListView, which read the mCprCollectMode and
        // mListMode it sets; the bundle it returns is either the saved state or the prefilled
        // values, and may be null.
        savedInstanceState = initData(savedInstanceState);

        final View rootView = inflater.inflate(R.layout.work_cpr, container, false);
        initView(rootView,savedInstanceState);
        // The adapter is created here, so the restore below can hand objects to it through
        // onReceiveCheckedObject1List.
        initListView(savedInstanceState);

        RadioButton btnCanCollect = (RadioButton)rootView.findViewById(R.id.canCollect);
        RadioButton btnUnCanCollect = (RadioButton)rootView.findViewById(R.id.unCanCollect);

        // Only MODE_02 loads a stored choice; -1 means none was stored, and both radios stay
        // unchecked.
        if(checkRadioId != -1) {
            btnAdd.setVisibility(View.VISIBLE);
            switch (checkRadioId) {
                case R.id.canCollect:
                    // setChecked on a button inside the RadioGroup fires onCheckedChanged,
                    // registered in initView, so the choice is stored again and in Mode0 the
                    // object list is set.
                    btnCanCollect.setChecked(true);
                    // Restores the objects added earlier, which onReceiveCheckedObject1List stored
                    // in the manager per customer and group TID; a null history leaves the list
                    // empty.
                    final List<CprSimpleObjectEntity> object1ListEntities = getStateManager().getHistoryAdapterList(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
                    if(object1ListEntities != null) {
                        onReceiveCheckedObject1List(object1ListEntities);
                    }
                    break;
                case R.id.unCanCollect:
                    // This fires onCheckedChanged while the group tag is still null, so the choice
                    // is stored without the confirmation dialog.
                    btnUnCanCollect.setChecked(true);
                    break;
            }
        }

        return rootView;
    }
    /**
     * Parses the step entity from the arguments on first use and caches it; its config supplies
     * the collect mode and the search-bar flag.
     */
    private MS139_WorkStepEntity getMS139_WorkStepEntity() {
        if (mMS139_WorkStepEntity == null) {
            mMS139_WorkStepEntity = JsonUtils.fromJson(getArguments().getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class);
        }
        return mMS139_WorkStepEntity;
    }
    /**
     * Loads the KPI items, prefill values and objects, and sets mCprCollectMode and mListMode. A
     * null input means a fresh start, with values taken from the last collect and then from shared
     * data; a non-null input is saved state, and only LastVisitRecordID is read from it. Returns
     * the bundle the adapter is built from.
     */
    private Bundle initData(Bundle kpiItemWithValueBundle)
    {
        mCprCollectMode = getMS139_WorkStepEntity().getConfig().getModeKey();

        switch (mCprCollectMode){
            case MODE_02_对象可选_必填:
                // Only MODE_02 reads the stored collect choice; the other modes leave checkRadioId
                // at -1.
                checkRadioId = getStateManager().getCprModelKeyStatu(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
                break;
            case MODE_01_对象整体:
            case MODE_03_对象可选:
                break;
        }

        //获取 kpi项目
        mKpiList = new CprKpiItemEntity.DAO(getActivity()).getEntityList(ms137_WorkTemplateEntity.getTID(), getRS27_CPRObjectGroup_CPRGroupEntity().getCPRGroupID());

        //获取上一条原始陈列项目
        final List<MS76_CPRCollectLastEntity> lastCustomerCollectEntityList = new MS76_CPRCollectLastEntity.DAO(getActivity()).getLastCustomerCollect(getCustomerID(), "理论上这里应该传WorkTemplateId + WorkStepID,才能和RS27形成唯一",
                getRS27_CPRObjectGroup_CPRGroupEntity().getTID()
        );
        // Prefill is built only without saved state, so a recreated fragment keeps the values it
        // had instead of reloading them.
        if (kpiItemWithValueBundle == null) {
            // With no last-collect rows the bundle stays null unless shared data fills it below.
            if (!lastCustomerCollectEntityList.isEmpty()) {
                kpiItemWithValueBundle = new Bundle();
                final Bundle object1WithKpiItemValueBundle = new Bundle();
                for (MS76_CPRCollectLastEntity lastCustomerCollectEntity : lastCustomerCollectEntityList) {
                    // Overwritten for each row, so the visit record id of the last row is the one
                    // kept.
                    LastVisitRecordID = lastCustomerCollectEntity.getVisitRecordID();
                    String values = lastCustomerCollectEntity.getItemValue();
                    // Rows with an empty value add nothing, not even an empty list, so the item
                    // shows no prefill.
                    if(net.fentalio.framework.utils.TextUtils.isEmpty(values)){continue;}
                    ArrayList<String> valueList = new ArrayList<>();
                    // Control types 3 and 11 hold several values in one string; for example "a,b"
                    // and "a\r,b" both split to [a, b]. Every other type keeps the whole string as
                    // one value.
                    switch (lastCustomerCollectEntity.getControlType()){
                        case 3:
                        case 11:
                            Collections.addAll(valueList,values.split("\r,|,"));
                            break;
                        default:
                            valueList.add(lastCustomerCollectEntity.getItemValue());
                            break;
                    }
                    // Values are grouped per object by MS51_TID and then per KPI item by MS50_TID.
                    if (object1WithKpiItemValueBundle.getBundle(lastCustomerCollectEntity.getMS51_TID()) == null) {
                        final Bundle kpiItemValueBundle = new Bundle();
                        kpiItemValueBundle.putStringArrayList(lastCustomerCollectEntity.getMS50_TID(), valueList);
                        object1WithKpiItemValueBundle.putBundle(lastCustomerCollectEntity.getMS51_TID(), kpiItemValueBundle);
                    } else {
                        final Bundle kpiItemValueBundle = object1WithKpiItemValueBundle.getBundle(lastCustomerCollectEntity.getMS51_TID());
                        kpiItemValueBundle.putStringArrayList(lastCustomerCollectEntity.getMS50_TID(), valueList);//putStringArrayList 【同环境 后者覆盖前者  】
                    }
                }
                // The whole map is wrapped under the group's TID, giving {RS27 TID: {MS51_TID:
                // {MS50_TID: values}}}.
                kpiItemWithValueBundle.putBundle(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), object1WithKpiItemValueBundle);
            }

            // Shared data for the same group TID, when present, replaces the last-collect map
            // built above.
            kpiItemWithValueBundle = restoreFromShareHistory(kpiItemWithValueBundle);
        } else {
            LastVisitRecordID = kpiItemWithValueBundle.getString("LastVisitRecordID");
        }

        //重建 管理者界面 CPRGroup 包括对象与对象分组的关联信息（即 RS27）
        mObjectAllList = new CprObjectsEntity.DAO(getActivity())
                .getCprObjectEntityList(getRS27_CPRObjectGroup_CPRGroupEntity().getCPRObjectGroupID());

        //解析数据结构
        mObject1List = new ArrayList<>();
        mObject1AndObject2ListMap = new HashMap<>();
        // Each row yields a first-level object and, when Object2ID is not blank, a second-level
        // object under it. For example rows (A,x), (A,y) and (B, blank) with equal A objects give
        // mObject1List [A, B] and the map {A: [x, y]}.
        for (CprObjectsEntity cprObjectsEntity : mObjectAllList) {
            CprSimpleObjectEntity cprSimpleObjectEntity = new CprSimpleObjectEntity();
            cprSimpleObjectEntity.MS51_TID = cprObjectsEntity.getMS51_TID();
            cprSimpleObjectEntity.ID = cprObjectsEntity.getObject1ID();
            cprSimpleObjectEntity.Name = cprObjectsEntity.getObject1Name();
            cprSimpleObjectEntity.Type = cprObjectsEntity.getObject1TypeKey();
            cprSimpleObjectEntity.RS26_TID = cprObjectsEntity.getValue("RS26_TID");
            if (!mObject1List.contains(cprSimpleObjectEntity)) {
                mObject1List.add(cprSimpleObjectEntity);
            }
            if (!net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(cprObjectsEntity.getObject2ID())) {
                ArrayList<CprSimpleObjectEntity> object2List = mObject1AndObject2ListMap.get(cprSimpleObjectEntity);
                if (object2List == null) {
                    mObject1AndObject2ListMap.put(cprSimpleObjectEntity, object2List = new ArrayList<>());
                }
                CprSimpleObjectEntity object2Entity = new CprSimpleObjectEntity();
                object2Entity.MS51_TID = cprObjectsEntity.getMS51_TID();
                object2Entity.ID = cprObjectsEntity.getObject2ID();
                object2Entity.Name = cprObjectsEntity.getObject2Name();
                object2Entity.Type = cprObjectsEntity.getObject2TypeKey();
                object2Entity.RS26_TID = cprObjectsEntity.getValue("RS26_TID");
                object2List.add(object2Entity);
            }
        }
        // Any second-level object forces Mode2; the "00" type test is reached only when there are
        // none.
        if (mObject1AndObject2ListMap.size() > 0) {
            mListMode = ListMode.Mode2;
        } else {
            if(mObject1List.size() == 1 && "00".equals(mObject1List.get(0).Type)){
                mListMode = ListMode.Mode0;
            }else {
                mListMode = ListMode.Mode1;
            }
        }
        return kpiItemWithValueBundle;
    }

    /**
     * Rebuilds the value and photo bundle from collect and photo records already held in
     * CprManager for this group. Returns allBundle unchanged when there are none; otherwise it
     * creates allBundle if null and stores a fresh per-object map under the group TID.
     */
    private Bundle restoreFromShareHistory(Bundle allBundle){

        //获取 采集、图片的数据，转换为bundle再加载
        List<MS141_WorkCPRCollectEntity> workCPRCollectEntityList = getStateManager().getCprCollectEntity(getRS27_CPRObjectGroup_CPRGroupEntity().getTID());

        final String bundleId = getRS27_CPRObjectGroup_CPRGroupEntity().getTID();

        if(workCPRCollectEntityList == null || workCPRCollectEntityList.isEmpty()) return allBundle;

        //取对象、KPI
        List<CprObjectRS> objList = new CprObjectRS.CprObjectRSDao(getActivity()).getCPRObjectRS();
        // Lookup tables that turn stored RS26 and RS24 ids into the object and item ids used as
        // bundle keys.
        List<CprObjectRS> itemList = new CprObjectRS.CprObjectRSDao(getActivity()).getCPRRS24();
        Map<String,String> objMap = new HashMap<>();
        for (CprObjectRS object : objList) {
            objMap.put(object.getTID() , object.getCPRObjectID());
        }
        Map<String,String> itemMap = new HashMap<>();
        for (CprObjectRS item : itemList) {
            itemMap.put(item.getTID() , item.getCPRItemID());
        }
        //重建 图片关联列表
        List<TS52_WorkCPRCollectPhotoEntity> photoList =  getStateManager().getCprCollectEntityPhoto(bundleId);
        // Photos are grouped by the collect record they belong to, so each collect record finds
        // its list by its own TID.
        Map<String, List<PhotoPanelEntity>> photoMap = new HashMap<>();
        if(photoList != null) {
            for (TS52_WorkCPRCollectPhotoEntity photoEntity : photoList) {
                String path = photoEntity.getCPRItemImageUrl();
                String time = photoEntity.getPhotoDateTime();
                String workCPRCollectID = photoEntity.getWorkCPRCollectID();

                PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();

                // Stored paths are relative; they are turned back into absolute file paths, the
                // inverse of what getCprCollectPhotoList does.
                String url = VSfaConfig.getImageSDFile(path).getAbsolutePath();
                photoPanelEntity.setOriginalPath(url);
                photoPanelEntity.setPhotoDate(time);
                if (photoMap.containsKey(workCPRCollectID)) {
                    photoMap.get(workCPRCollectID).add(photoPanelEntity);
                } else {
                    List<PhotoPanelEntity> photoPanelEntities = new ArrayList<>();
                    photoPanelEntities.add(photoPanelEntity);
                    photoMap.put(workCPRCollectID, photoPanelEntities);
                }
            }
        }

        if(allBundle == null) allBundle = new Bundle();
        Bundle kpiItemWithValueBundle = new Bundle();
        //合并共享数据
        for (MS141_WorkCPRCollectEntity workCPRCollectEntity : workCPRCollectEntityList) {
            // Records with a null value are skipped, so their photos are not restored either.
            String selectId = workCPRCollectEntity.getItemValue();
            if (selectId == null) continue;
            ArrayList<String> selectIds = new ArrayList<>();
            String selectedData = workCPRCollectEntity.getItemValue();
            //多个
            if (selectedData.contains(",")) {
                String ids[] = selectId.split("\r,|,");
                for (int i = 0; i < ids.length; i++) {
                    selectIds.add(ids[i]);
                } }else{
                selectIds.add(selectedData);
            }

            // An id absent from the lookup tables gives a null key.
            String object = objMap.get(workCPRCollectEntity.getRS26ID());
            String key = itemMap.get(workCPRCollectEntity.getRS24ID());

            // Null when the record had no photos; the null list is then stored under the "PHOTO"
            // key.
            List<PhotoPanelEntity> photoPanelEntities = photoMap.get(workCPRCollectEntity.getTID());
            // Per object, the item id holds the values and the item id plus "PHOTO" holds the
            // photos; a later record for the same object and item overwrites an earlier one.
            if (kpiItemWithValueBundle.getBundle(object) == null) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(key, selectIds);
                bundle.putParcelableArrayList(key + "PHOTO", (ArrayList<? extends Parcelable>) photoPanelEntities);
                kpiItemWithValueBundle.putBundle(object, bundle);
            } else {
                Bundle bundle = kpiItemWithValueBundle.getBundle(object);
                bundle.putStringArrayList(key, selectIds);
                bundle.putParcelableArrayList(key + "PHOTO", (ArrayList<? extends Parcelable>) photoPanelEntities);
            } }

        // Replaces any entry already under this group TID, including the last-collect map passed
        // in.
        allBundle.putBundle(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), kpiItemWithValueBundle);

        return allBundle;
    }

    /**
     * Builds the adapter for mListMode from kpiItemValueWithObjectMap, which holds either prefill
     * values or saved state, and registers the image-sync receiver. In MODE_02 no object is shown
     * until the collect choice is made.
     */
    private void initListView(Bundle kpiItemValueWithObjectMap) {
        mListView.setGroupIndicator(null);
        switch (mListMode) {
            case Mode0:
                mListView.setDividerHeight((int) getResources().getDimension(R.dimen.items_separator_line_height));
                // Objects are shown at once only in MODE_01 and MODE_03; MODE_02 passes null until
                // canCollect sets the list.
                mListView.setAdapter(
                        mCprExpandableListAdapter = new CprExpandableListAdapter0(
                                getActivity(),
                                mListView,
                                getRS27_CPRObjectGroup_CPRGroupEntity(),
                                mCprCollectMode == CprCollectMode.MODE_01_对象整体 || mCprCollectMode == CprCollectMode.MODE_03_对象可选
                                        ? mObject1List : null,
                                null,
                                mKpiList,
                                kpiItemValueWithObjectMap,
                                mHandler
                        )
                );
                break;
            case Mode1:
                // Only MODE_01 lists every object from the start; other modes start empty until
                // the user adds objects.
                List<CprSimpleObjectEntity> tempObject1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        tempObject1List = mObject1List;
                        break;
                }
                // Saved state carries the objects the user had added; they are copied back into
                // mLastCheckedObject1ListEntitys and shown, overriding the mode default.
                if (kpiItemValueWithObjectMap != null) {
                    ArrayList<CprSimpleObjectEntity> savedObject1ListEntitys = kpiItemValueWithObjectMap.getParcelableArrayList("mLastCheckedObject1ListEntitys");
                    if(savedObject1ListEntitys != null && savedObject1ListEntitys.size() > 0){
                        mLastCheckedObject1ListEntitys.clear();
                        mLastCheckedObject1ListEntitys.addAll(savedObject1ListEntitys);
                        tempObject1List = savedObject1ListEntitys;
                    }
                }
                mListView.setAdapter(
                        mCprExpandableListAdapter = new CprExpandableListAdapter1(
                                getActivity(),
                                mListView,
                                getRS27_CPRObjectGroup_CPRGroupEntity(),
                                tempObject1List,
                                null,
                                mKpiList,
                                kpiItemValueWithObjectMap,
                                mHandler
                        )
                );
                break;
            case Mode2:
                // Same as Mode1, but the second-level map goes along with whichever first-level
                // list is used.
                Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> tempObject2ListMap = null;
                tempObject1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        tempObject1List = mObject1List;
                        tempObject2ListMap = mObject1AndObject2ListMap;
                        break;
                }
                if (kpiItemValueWithObjectMap != null) {
                    ArrayList<CprSimpleObjectEntity> savedObject1ListEntitys = kpiItemValueWithObjectMap.getParcelableArrayList("mLastCheckedObject1ListEntitys");
                    if(savedObject1ListEntitys != null && savedObject1ListEntitys.size() > 0){
                        mLastCheckedObject1ListEntitys.clear();
                        mLastCheckedObject1ListEntitys.addAll(savedObject1ListEntitys);
                        tempObject1List = savedObject1ListEntitys;
                        tempObject2ListMap = mObject1AndObject2ListMap;
                    }
                }
                mListView.setAdapter(
                        mCprExpandableListAdapter = new CprExpandableListAdapter2(
                                getActivity(),
                                mListView,
                                getRS27_CPRObjectGroup_CPRGroupEntity(),
                                tempObject1List,
                                tempObject2ListMap,
                                mKpiList,
                                kpiItemValueWithObjectMap,
                                mHandler
                        )
                );
                break;
        }

        // Downloaded customer images trigger a redraw so the rows pick them up; onDestroy
        // unregisters this receiver.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mCprExpandableListAdapter != null) {
                    mCprExpandableListAdapter.refresh();
                }
            }
        });


    }

    private ExpandableListView mListView;
    private View searchLinearLayout;
    private EditText edtSearchText;

    /**
     * Binds the list, search and add controls and sets their visibility by collect mode; it reads
     * mCprCollectMode and mListMode, so it must run after initData.
     */
    private void initView(View rootView, Bundle kpiItemValueWithObjectMap) {
        mListView = (ExpandableListView) rootView.findViewById(R.id.listView);
        setHasOptionsMenu(true);

        rootView.findViewById(R.id.btnNextItem).setOnClickListener(this);
        rootView.findViewById(R.id.btnPreItem).setOnClickListener(this);
        edtSearchText = (EditText) rootView.findViewById(R.id.edtSearchText);
        edtSearchText.addTextChangedListener(this);
        //noinspection ConstantConditions
        searchLinearLayout = rootView.findViewById(R.id.searchLinearLayout);
        //noinspection ConstantConditions
        searchLinearLayout.setVisibility(getMS139_WorkStepEntity().getConfig().isShowQuickSearchBar() ? View.VISIBLE : View.GONE);

        btnAdd = (Button) rootView.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        mRadioGroupIsCollect = (RadioGroup) rootView.findViewById(R.id.radioGroupIsCollect);
        mRadioGroupIsCollect.setOnCheckedChangeListener(this);
        View radioGroupIsCollectLine = rootView.findViewById(R.id.radioGroupIsCollectLine);
        // MODE_02 shows the collect choice and keeps the add button hidden until canCollect is
        // picked; MODE_03 shows the add button only in Mode1 and Mode2; every other mode hides the
        // radio group, its line and the add button.
        switch (mCprCollectMode){
            case MODE_02_对象可选_必填:
                mRadioGroupIsCollect.setVisibility(View.VISIBLE);
                radioGroupIsCollectLine.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                break;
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
        }
    }

    /**
     * Request codes for the door photo, for a KPI item's photos opened from the corner button, and
     * for photos opened from the grid.
     */
    private static final int REQUEST_CODE_TAKE_DOOR_PHOTO = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO_1    = 2;
    private static final int REQUEST_CODE_TAKE_PHOTO_2    = 3;
    /**
     * Absolute image directory with a trailing slash, computed once per instance and removed from
     * photo paths in getCprCollectPhotoList; for example a directory "/img" and a photo
     * "/img/a.jpg" store "a.jpg".
     */
    private final String sdcardImagePath = VSfaConfig.getImageSDFile("").getAbsolutePath()+"/";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK only redraws the list and delivers no photos.
        if(resultCode != Activity.RESULT_OK) {
            mCprExpandableListAdapter.refresh();
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO_1: {
                PhotoPanelArgs argsOut = PhotoPanelActivity.getPhotoPanelArgs(data);
                // The panel returns the item ID it was opened with, and the adapter attaches the
                // photos to that item.
                mCprExpandableListAdapter.onTakePhotoSuccessed(argsOut.ID, argsOut.PhotoList);
                break;
            }
            case REQUEST_CODE_TAKE_PHOTO_2:
                // The result format follows the tenant setting, which must match the way
                // handleMessage opened the panel.
                if (CM01_LesseeCM.isEnableAllInOneTakePhotoMode()) {
                    onActivityResult_WhenOnAllInOneTakeMode(data);
                } else {
                    PhotoPanelArgs argsOut = PhotoPanelActivity.getPhotoPanelArgs(data);
                    mCprExpandableListAdapter.onTakePhotoSuccessed(argsOut.ID, argsOut.PhotoList);
                }
                break;
            case REQUEST_CODE_TAKE_DOOR_PHOTO: {
                PhotoPanelArgs argsOut = PhotoPanelActivity.getPhotoPanelArgs(data);
                // Only the first photo becomes the door photo; the panel was opened with
                // MaxPhotoTakeCount 1.
                PhotoPanelEntity takedCameraPhotoPanelEntity = argsOut.PhotoList.get(0);
                TS05_BLLPicEntity takedDoorPhotoEntity = new TS05_BLLPicEntity();
                takedDoorPhotoEntity.setTID(RandomUtils.getRrandomUUID());
                takedDoorPhotoEntity.setIsDelete("0");
                takedDoorPhotoEntity.setPhotocURL(takedCameraPhotoPanelEntity.getOriginalPath());
                takedDoorPhotoEntity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                // The door photo goes to the host activity instead of the adapter; the cast
                // expects the host to be a WorkStepManagerActivity.
                takedDoorPhotoEntity.setPhotoType("04");
                ((WorkStepManagerActivity)getActivity()).setTakedDoorPhotoEntity(takedDoorPhotoEntity);
                mCprExpandableListAdapter.refresh();
                break;
            }
        }
    }
    /**
     * Hands each photo type's list to the adapter by its ID; any exception is logged with the
     * intent, and the remaining types are skipped.
     */
    private void onActivityResult_WhenOnAllInOneTakeMode(Intent data) {
        try {
            PhotoPanelArgsWithTypeList argsListOut = PhotoPanelWithTypeListActivity.getPhotoPanelArgsWithTypeList(data);
            for (PhotoPanelArgs item : argsListOut.getTypeItemList()) {
                mCprExpandableListAdapter.onTakePhotoSuccessed(item.ID, item.PhotoList);
            }
        }catch (Exception e){
            LogEx.e(getClass().getSimpleName(), "onActivityResult_WhenOnAllInOneTakeMode",data);
        }
    }
    /**
     * Builds one panel argument set per capture KPI item of control type 4 for the all-in-one
     * panel's type list; the tapped item is passed separately as the selected type.
     */
    private List<PhotoPanelArgs> getPhotoPanelArgsList() {
        final List<PhotoPanelArgs> photoPanelArgsList = new ArrayList<>();
        for (KpiItemEntity kpiItemEntity : mKpiList) {
            if (kpiItemEntity.isCapture()) {
                if (kpiItemEntity.getControlType() == 19) continue;
                if (kpiItemEntity.getControlType() != 4) continue;

                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = kpiItemEntity.getItemID();
                photoPanelArgs.Name = kpiItemEntity.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                List<PhotoPanelEntity> photoPanelEntities = kpiItemEntity.getHadTakedPhotos();
                // A trailing entry with a blank path is dropped before the list goes to the panel;
                // a last entry with a path stays.
                if(photoPanelEntities.size() != 0) {
                    //去掉 拍照 按钮
                    PhotoPanelEntity take = photoPanelEntities.get(photoPanelEntities.size() - 1);
                    if (net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(take.getOriginalPath())) {
                        photoPanelEntities.remove(take);
                    }
                }
                photoPanelArgs.PhotoList = photoPanelEntities;
                photoPanelArgs.StartMode = 1;
                photoPanelArgs.addWaterMark("03", getCustomerName());
                photoPanelArgs.addWaterMark("04", getCustomerNumber());
                photoPanelArgs.addWaterMark("05", getAddress());
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                photoPanelArgsList.add(photoPanelArgs);
            }
        }
        return photoPanelArgsList;
    }

    /**
     * A deleted photo redraws the list. The top-right button opens the photo panel for the KPI
     * item in msg.obj. The photo grid opens it from an image view whose tag holds the KPI item.
     * Returning false leaves the message unconsumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case KpiListViewAdapter.MSG_WHAT_DELETE_INDEX_PHOTO:
                mCprExpandableListAdapter.refresh();
                break;
            // Opens the panel with every photo the item holds and no StartMode set; the result
            // returns on REQUEST_CODE_TAKE_PHOTO_1.
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON: {
                KpiItemEntity kpiItemEntity = (KpiItemEntity) msg.obj;
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = kpiItemEntity.getItemID();
                photoPanelArgs.Name = kpiItemEntity.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                photoPanelArgs.addWaterMark("03", getCustomerName());
                photoPanelArgs.addWaterMark("04", getCustomerNumber());
                photoPanelArgs.addWaterMark("05", getAddress());
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                photoPanelArgs.PhotoList = kpiItemEntity.getHadTakedPhotos();
                //noinspection deprecation
                PhotoPanelActivity.openPhotoPanel(this, REQUEST_CODE_TAKE_PHOTO_1, photoPanelArgs);
                break;
            }
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW: {
                // The grid sends its ImageView, and the KPI item rides in the view's tag.
                ImageView imageView = (ImageView) msg.obj;
                KpiItemEntity kpiItemEntity = (KpiItemEntity) imageView.getTag();
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = kpiItemEntity.getItemID();
                photoPanelArgs.Name = kpiItemEntity.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();


                // Control type 19 takes a single shot and passes no photo list; every other type
                // passes its photos without the last entry.
                if (19 == kpiItemEntity.getControlType()) {
                    photoPanelArgs.MaxPhotoTakeCount = 1;
                } else {
                    //去掉 拍照 按钮
                    List<PhotoPanelEntity> photoPanelEntities = kpiItemEntity.getHadTakedPhotos();
                    // Expects at least one entry; the last one is removed here whatever its path.
                    photoPanelEntities.remove(photoPanelEntities.size() - 1);
                    photoPanelArgs.PhotoList = photoPanelEntities;
                }

                photoPanelArgs.StartMode = 1;
                photoPanelArgs.addWaterMark("03", getCustomerName());
                photoPanelArgs.addWaterMark("04", getCustomerNumber());
                photoPanelArgs.addWaterMark("05", getAddress());
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();

                if (19 == kpiItemEntity.getControlType()) {
                    photoPanelArgs.DefaultStartFrontCamera = CM01_LesseeCM.isTakeDoorPhotoDefaultStartFrontCamera();
                    PhotoPanelActivity.openPhotoPanel(this, REQUEST_CODE_TAKE_DOOR_PHOTO, photoPanelArgs);
                } else {
                    // In all-in-one mode the tapped item is the selected type and every capture
                    // item of control type 4 is offered; both branches return on
                    // REQUEST_CODE_TAKE_PHOTO_2.
                    if (CM01_LesseeCM.isEnableAllInOneTakePhotoMode()) {
                        PhotoPanelArgsWithTypeList photoPanelArgsList = new PhotoPanelArgsWithTypeList();
                        photoPanelArgsList.setSelectedType(photoPanelArgs);
                        photoPanelArgsList.setTypeItemList(getPhotoPanelArgsList());
                        PhotoPanelWithTypeListActivity.openPhotoPanel(this, REQUEST_CODE_TAKE_PHOTO_2, photoPanelArgsList);
                    } else {
                        PhotoPanelActivity.openPhotoPanel(this, REQUEST_CODE_TAKE_PHOTO_2, photoPanelArgs);
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Added objects are saved only when there are some; initListView reads them back under
        // this key.
        if(mLastCheckedObject1ListEntitys.size() > 0){
            outState.putParcelableArrayList("mLastCheckedObject1ListEntitys",(ArrayList<? extends Parcelable>) mLastCheckedObject1ListEntitys);
        }
        if(mCprExpandableListAdapter != null){
            // The adapter writes its own state into the same bundle.
            mCprExpandableListAdapter.onSaveInstanceState(outState);
        }
        // Read back by initData, which skips the prefill path whenever saved state exists.
        outState.putString("LastVisitRecordID", LastVisitRecordID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageSelected() {
        // Tells the adapter the page is visible; onSave sends false when the page is left.
        if(mCprExpandableListAdapter != null){
            mCprExpandableListAdapter.onUserVisibleHintChanged(true);
        }
    }

    @Override
    public void onPageUnSelected() {
        // Leaving the page saves and validates it.
        onSave();
    }

    /**
     * In MODE_02, having no choice records an error, and canCollect with no objects added records
     * an error unless the list is in Mode0. unCanCollect clears the errors without saving any
     * data. Every other mode always saves. The step id lets a step-screen host refresh its notice
     * for this page.
     */
    @Override
    public void onSave() {
        // Hidden before validation, matching the visible call in onPageSelected.
        if(mCprExpandableListAdapter != null){
            mCprExpandableListAdapter.onUserVisibleHintChanged(false);
        }
        if (mCprCollectMode == CprCollectMode.MODE_02_对象可选_必填) {
            final int checkRadioButtonId = mRadioGroupIsCollect.getCheckedRadioButtonId();
            if(checkRadioButtonId != -1) {
                switch (checkRadioButtonId) {
                    case R.id.canCollect:
                        // Mode0 already has its single object, so it needs no added objects to
                        // save.
                        if(mListMode == ListMode.Mode0 || !mLastCheckedObject1ListEntitys.isEmpty()) {
                            save();
                        }else {
                            getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), Arrays.asList("尚未添加任何对象进行采集"));
                        }
                        break;
                    case R.id.unCanCollect:
                        // Choosing not to collect clears the errors but leaves stored data as it
                        // is; cancelCollect drops the data once the dialog is confirmed.
                        getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
                        break;
                }
            } else {
                getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), Arrays.asList("尚未选择是否采集"));
            }
        } else {
            save();
        }
        if (getActivity() instanceof WorkStepManagerActivity)
            ((WorkStepManagerActivity) getActivity()).changeNotice(getWorkStepId());
    }

    /**
     * Converts the adapter's value bundle into records and stores them, together with the
     * missing-value errors, in CprManager under the group TID. A KPI item gets a collect record
     * only when it has a value or a photo; each such record gets a score record, a review copy
     * when isReview is set, and photo records linked by its TID.
     */
    private void save() {
        // With no objects the manager's clear() is called and nothing is validated or built.
        if (mObjectAllList == null || mObjectAllList.size() == 0) {
            getStateManager().clear();
            return;
        }
        // The bundle is keyed by an object's MS51_TID, each entry holding that object's item
        // values and photos.
        Bundle kpiItemValueWithObjectMap = mCprExpandableListAdapter.getKpiItemValueWithObjectMap();

        List<String> errorList = getRequiredAndNoValueList(kpiItemValueWithObjectMap);
        // Errors are set before the records are built, so a page with missing required values is
        // still saved.
        getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), errorList);

        List<MS141_WorkCPRCollectEntity> cprCollectEntityList = new ArrayList<>();
        List<MS143_WorkCPRCollectScoreEntity> cprCollectScoreEntityList = new ArrayList<>();
        List<MS76_CPRCollectLastEntity> clastCollectEntityList = new ArrayList<>();
        List<TS52_WorkCPRCollectPhotoEntity> cprCollectPhotoEntityList = new ArrayList<>();
        List<String> maliItemList = null;
        switch (mListMode) {
            case Mode0:
                // Mode0 holds exactly one object, so index 0 is the only entry.
                CprSimpleObjectEntity object1Entity = mObject1List.get(0);
                Bundle savedKpiItemWithValueBundle = kpiItemValueWithObjectMap.getBundle(object1Entity.MS51_TID);
                MS141_WorkCPRCollectEntity kpiEntity;
                for (KpiItemEntity kpiItemEntity : mKpiList) {
                    // Reset for each item so save_add2MaLiList gets null for items that produced
                    // no record.
                    kpiEntity = null;
                    if (kpiItemEntity.getHadInputOrChoiceValuesFromBundle(savedKpiItemWithValueBundle).size() > 0 || kpiItemEntity.getHadTakedPhotosFromBundle(savedKpiItemWithValueBundle).size() > 0) {
                        kpiEntity = getCprCollectEntity(kpiItemEntity, savedKpiItemWithValueBundle);
                        kpiEntity.setRS26ID(object1Entity.RS26_TID);
                        kpiEntity.setObject1ID(object1Entity.ID);
                        kpiEntity.setObject1Name(object1Entity.Name);
                        kpiEntity.setObject1Type(object1Entity.Type);
                        cprCollectEntityList.add(kpiEntity);
                        cprCollectScoreEntityList.add(getCprCollectScoreEntity(kpiItemEntity.getItemSelfScore(), kpiEntity.getTID()));
                        if (kpiItemEntity.isReview()) {
                            final MS76_CPRCollectLastEntity copyCollectLast = copyCprCollectEntity(kpiEntity);
                            copyCollectLast.setObject1ID(object1Entity.ID);
                            copyCollectLast.setObject1Name(object1Entity.Name);
                            copyCollectLast.setObject1Type(object1Entity.Type);
                            clastCollectEntityList.add(copyCollectLast);
                        }
                        final List<TS52_WorkCPRCollectPhotoEntity> cprCollectPhotoList = getCprCollectPhotoList(kpiItemEntity, savedKpiItemWithValueBundle, kpiEntity.getTID());
                        for (TS52_WorkCPRCollectPhotoEntity tempEntity : cprCollectPhotoList) {
                            // getCprCollectPhotoList already links each photo to this TID; any
                            // mismatch is logged and relinked.
                            if(!tempEntity.getWorkCPRCollectID().equals(kpiEntity.getTID())){
                                LogEx.e(getClass().getSimpleName(), "Mode0", "【理论上不会】出现TS17表关联不到MS52表的情况", kpiEntity.getTID());
                                tempEntity.setWorkCPRCollectID(kpiEntity.getTID());
                            }
                        }
                        cprCollectPhotoEntityList.addAll(cprCollectPhotoList);
                    }
                    // Code values of control types 20 and 21 are gathered across all items for the
                    // code-count record.
                    maliItemList = save_add2MaLiList(maliItemList, kpiEntity, kpiItemEntity);
                }
                break;
            case Mode1:
                // MODE_01 saves every object; other modes save only the objects the user added.
                List<CprSimpleObjectEntity> tempObject1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        tempObject1List = mObject1List;
                        break;
                    default:
                        tempObject1List = mLastCheckedObject1ListEntitys;
                        break;
                }
                for (CprSimpleObjectEntity object1Entity1 : tempObject1List) {
                    savedKpiItemWithValueBundle = kpiItemValueWithObjectMap.getBundle(object1Entity1.MS51_TID);

                    for (KpiItemEntity kpiItemEntity : mKpiList) {
                        kpiEntity = null;
                        if (kpiItemEntity.getHadInputOrChoiceValuesFromBundle(savedKpiItemWithValueBundle).size() > 0 || kpiItemEntity.getHadTakedPhotosFromBundle(savedKpiItemWithValueBundle).size() > 0) {
                            kpiEntity = getCprCollectEntity(kpiItemEntity, savedKpiItemWithValueBundle);
                            kpiEntity.setRS26ID(object1Entity1.RS26_TID);
                            kpiEntity.setObject1ID(object1Entity1.ID);
                            kpiEntity.setObject1Name(object1Entity1.Name);
                            kpiEntity.setObject1Type(object1Entity1.Type);
                            cprCollectEntityList.add(kpiEntity);
                            cprCollectScoreEntityList.add(getCprCollectScoreEntity(kpiItemEntity.getItemSelfScore(), kpiEntity.getTID()));
                            if (kpiItemEntity.isReview()) {
                                final MS76_CPRCollectLastEntity copyCollectLast = copyCprCollectEntity(kpiEntity);
                                copyCollectLast.setObject1ID(object1Entity1.ID);
                                copyCollectLast.setObject1Name(object1Entity1.Name);
                                copyCollectLast.setObject1Type(object1Entity1.Type);
                                clastCollectEntityList.add(copyCollectLast);
                            }
                            final List<TS52_WorkCPRCollectPhotoEntity> cprCollectPhotoList = getCprCollectPhotoList(kpiItemEntity, savedKpiItemWithValueBundle, kpiEntity.getTID());
                            for (TS52_WorkCPRCollectPhotoEntity tempEntity : cprCollectPhotoList) {
                                if(!tempEntity.getWorkCPRCollectID().equals(kpiEntity.getTID())){
                                    LogEx.e(getClass().getSimpleName(), "Mode1", "【理论上不会】出现TS17表关联不到MS52表的情况", kpiEntity.getTID());
                                    tempEntity.setWorkCPRCollectID(kpiEntity.getTID());
                                }
                            }
                            cprCollectPhotoEntityList.addAll(cprCollectPhotoList);
                        }
                        maliItemList = save_add2MaLiList(maliItemList, kpiEntity, kpiItemEntity);
                    }
                }
                break;
            case Mode2:
                tempObject1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        tempObject1List = mObject1List;
                        break;
                    default:
                        tempObject1List = mLastCheckedObject1ListEntitys;
                        break;
                }
                for (CprSimpleObjectEntity object1Entity2 : tempObject1List) {
                    // A first-level object with no second-level objects produces no records here.
                    final ArrayList<CprSimpleObjectEntity> object2ListCurrentObject1 = mObject1AndObject2ListMap.get(object1Entity2);
                    if (object2ListCurrentObject1 == null) {
                        continue;
                    }
                    for (CprSimpleObjectEntity object2Entity : object2ListCurrentObject1) {
                        // Values are kept per second-level object, so its MS51_TID is the key;
                        // RS26ID also comes from it, while the Object1 fields come from the
                        // parent.
                        savedKpiItemWithValueBundle = kpiItemValueWithObjectMap.getBundle(object2Entity.MS51_TID);

                        for (KpiItemEntity kpiItemEntity : mKpiList) {
                            kpiEntity = null;
                            if (kpiItemEntity.getHadInputOrChoiceValuesFromBundle(savedKpiItemWithValueBundle).size() > 0 || kpiItemEntity.getHadTakedPhotosFromBundle(savedKpiItemWithValueBundle).size() > 0) {
                                kpiEntity = getCprCollectEntity(kpiItemEntity, savedKpiItemWithValueBundle);
                                kpiEntity.setRS26ID(object2Entity.RS26_TID);
                                kpiEntity.setObject1ID(object1Entity2.ID);
                                kpiEntity.setObject1Name(object1Entity2.Name);
                                kpiEntity.setObject1Type(object1Entity2.Type);
                                kpiEntity.setObject2ID(object2Entity.ID);
                                kpiEntity.setObject2Name(object2Entity.Name);
                                kpiEntity.setObject2Type(object2Entity.Type);
                                cprCollectEntityList.add(kpiEntity);
                                cprCollectScoreEntityList.add(getCprCollectScoreEntity(kpiItemEntity.getItemSelfScore(), kpiEntity.getTID()));
                                if (kpiItemEntity.isReview()) {
                                    final MS76_CPRCollectLastEntity copyCollectLast = copyCprCollectEntity(kpiEntity);
                                    copyCollectLast.setObject1ID(object1Entity2.ID);
                                    copyCollectLast.setObject1Name(object1Entity2.Name);
                                    copyCollectLast.setObject1Type(object1Entity2.Type);
                                    copyCollectLast.setObject2ID(object2Entity.ID);
                                    copyCollectLast.setObject2Name(object2Entity.Name);
                                    copyCollectLast.setObject2Type(object2Entity.Type);
                                    clastCollectEntityList.add(copyCollectLast);
                                }
                                final List<TS52_WorkCPRCollectPhotoEntity> cprCollectPhotoList = getCprCollectPhotoList(kpiItemEntity, savedKpiItemWithValueBundle, kpiEntity.getTID());
                                for (TS52_WorkCPRCollectPhotoEntity tempEntity : cprCollectPhotoList) {
                                    if(!tempEntity.getWorkCPRCollectID().equals(kpiEntity.getTID())){
                                        LogEx.e(getClass().getSimpleName(), "Mode2", "【理论上不会】出现TS17表关联不到MS52表的情况", kpiEntity.getTID());
                                        tempEntity.setWorkCPRCollectID(kpiEntity.getTID());
                                    }
                                }
                                cprCollectPhotoEntityList.addAll(cprCollectPhotoList);
                            }
                            maliItemList = save_add2MaLiList(maliItemList, kpiEntity, kpiItemEntity);
                        }
                    }
                }
                break;
        }
        // Cross-check only: it logs photos whose collect id matches no record and changes nothing.
        List<String> allCprCollectIDList = new ArrayList<>();
        for (MS141_WorkCPRCollectEntity entity : cprCollectEntityList){
            allCprCollectIDList.add(entity.getTID());
        }
        for (TS52_WorkCPRCollectPhotoEntity entity : cprCollectPhotoEntityList){
            if(!allCprCollectIDList.contains(entity.getWorkCPRCollectID())){
                LogEx.e(getClass().getSimpleName(), "【理论上不会】出现TS17表关联不到MS52表的情况","TS52_WorkCPRCollectPhotoEntity.TID:", entity.getTID());
            }
        }
        getStateManager().setDataList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), cprCollectEntityList);
        // Null when no item of control type 20 or 21 exists.
        MS262_CodeCountEntity maLiCountEntity = save_getMali(maliItemList);
        getStateManager().setMaLi(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), maLiCountEntity);
        getStateManager().setScoreDataList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), cprCollectScoreEntityList);
        getStateManager().setPhotoDataList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), cprCollectPhotoEntityList);
        // Review copies are stored with the last visit record id found in initData or restored
        // from state.
        getStateManager().setReviewDataList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), clastCollectEntityList, LastVisitRecordID);
    }

    /**
     * Creates the list at the first item of control type 20 or 21 even without a value, so a
     * code-count record is built whenever such an item exists. Adds the record's value when it is
     * not blank; other types pass the list through unchanged.
     */
    private List<String> save_add2MaLiList(List<String> maliItemList, MS141_WorkCPRCollectEntity kpiEntity, KpiItemEntity kpiItemEntity) {
        switch (kpiItemEntity.getControlType()) {
            case 20:
            case 21:
                if(maliItemList == null){
                    maliItemList = new ArrayList<>();
                }
                if(kpiEntity != null && !net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(kpiEntity.getItemValue())) {
                    maliItemList.add(kpiEntity.getItemValue());
                    break;
                }
        }
        return maliItemList;
    }

    /**
     * Splits each gathered value on commas and builds a new code-count record. For example values
     * "A,B" and "C" give CodeInfo "A,B,C" and CodeCount "3", and an empty list gives "" and "0".
     * Returns null when no such item was seen.
     */
    private MS262_CodeCountEntity save_getMali(List<String> maliItemList) {
        if(maliItemList == null){
            return null;
        }
        List<String> maliList = new ArrayList<>();
        for (String item : maliItemList){
            maliList.addAll(Arrays.asList(item.split(",")));
        }

        // The host activity also receives the flattened code list for this step.
        if (getActivity() != null && getActivity() instanceof WorkStepManagerActivity) {
            ((WorkStepManagerActivity)getActivity()).setCurrentMaLiItemList(getWorkStepId(), maliList);
        }
        MS262_CodeCountEntity codeCountEntity = new MS262_CodeCountEntity();
        codeCountEntity.setTID(RandomUtils.getRrandomUUID());
        codeCountEntity.setIsDelete("0");
        codeCountEntity.setCustomerID(getCustomerID());
        codeCountEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        codeCountEntity.setWorkDate(VSfaInnerClock.getCurrentDateTime4DB());
        codeCountEntity.setWorkRecordID(getVisitRecordID());
        codeCountEntity.setCodeInfo(TextUtils.join(",", maliList));
        codeCountEntity.setCodeCount(String.valueOf(maliList.size()));
        codeCountEntity.setExpandCodeCount(null);
        return codeCountEntity;
    }

    /**
     * Lists what is missing: in Mode0 each required item's name, in Mode1 each object's name once
     * at its first missing item, in Mode2 "object1:object2" once per second-level object. For
     * example objects A and B in Mode1, each missing two items, give [A, B].
     */
    private List<String> getRequiredAndNoValueList(Bundle kpiItemValueWithObjectMap) {
        List<String> requiredAndNoValueList = new ArrayList<>();
        switch (mListMode) {
            case Mode0:
                Bundle savedKpiItemWithValueBundle = kpiItemValueWithObjectMap.getBundle(mObject1List.get(0).MS51_TID);
                for (KpiItemEntity kpiItemEntity : mKpiList) {
                    if (kpiItemEntity.isRequiredAndNoValue(savedKpiItemWithValueBundle)) {
                        requiredAndNoValueList.add(kpiItemEntity.getItemName());
                    }
                }
                break;
            case Mode1:
                List<CprSimpleObjectEntity> tempObject1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        tempObject1List = mObject1List;
                        break;
                    default:
                        tempObject1List = mLastCheckedObject1ListEntitys;
                        break;
                }
                for (CprSimpleObjectEntity object1Entity1 : tempObject1List) {
                    savedKpiItemWithValueBundle = kpiItemValueWithObjectMap.getBundle(object1Entity1.MS51_TID);
                    for (KpiItemEntity kpiItemEntity : mKpiList) {
                        if (kpiItemEntity.isRequiredAndNoValue(savedKpiItemWithValueBundle)) {
                            requiredAndNoValueList.add(object1Entity1.Name);
                            break;
                        }
                    }
                }
                break;
            case Mode2:
                tempObject1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        tempObject1List = mObject1List;
                        break;
                    default:
                        tempObject1List = mLastCheckedObject1ListEntitys;
                        break;
                }
                for (CprSimpleObjectEntity object1Entity2 : tempObject1List) {
                    final ArrayList<CprSimpleObjectEntity> object2ListCurrentObject1 = mObject1AndObject2ListMap.get(object1Entity2);
                    if (object2ListCurrentObject1 == null) {
                        continue;
                    }
                    for (CprSimpleObjectEntity object2Entity : object2ListCurrentObject1) {
                        savedKpiItemWithValueBundle = kpiItemValueWithObjectMap.getBundle(object2Entity.MS51_TID);
                        for (KpiItemEntity kpiItemEntity : mKpiList) {
                            if (kpiItemEntity.isRequiredAndNoValue(savedKpiItemWithValueBundle)) {
                                requiredAndNoValueList.add(object1Entity2.Name + ":" + object2Entity.Name);
                                break;
                            }
                        }
                    }
                }
                break;
        }
        return requiredAndNoValueList;
    }

    /**
     * Builds a collect record with a new TID for the current visit, linking the item through
     * RS24_TID and the group through its TID; the values are joined with commas. The caller fills
     * the object fields.
     */
    private MS141_WorkCPRCollectEntity getCprCollectEntity(KpiItemEntity kpiItemEntity, Bundle savedKpiItemWithValueBundle) {
        MS141_WorkCPRCollectEntity cprCollectEntity = new MS141_WorkCPRCollectEntity();
        cprCollectEntity.setTID(RandomUtils.getRrandomUUID());
        cprCollectEntity.setIsDelete("0");
        cprCollectEntity.setWorkRecordID(getVisitRecordID());
        cprCollectEntity.setRS24ID(kpiItemEntity.getValue("RS24_TID"));
        cprCollectEntity.setRS27ID(getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        cprCollectEntity.setCPRItemName(kpiItemEntity.getItemName());
        cprCollectEntity.setItemValue(TextUtils.join(",", kpiItemEntity.getHadInputOrChoiceValuesFromBundle(savedKpiItemWithValueBundle)));
        // A value whose text is "null", in any case, is stored as null.
        if("null".equalsIgnoreCase(cprCollectEntity.getItemValue())){
            cprCollectEntity.setItemValue(null);
        }

        return cprCollectEntity;
    }

    /**
     * Builds the review copy of a collect record with a new TID, the logged-in account and person
     * and the current time; the caller fills the object fields.
     */
    public MS76_CPRCollectLastEntity copyCprCollectEntity(MS141_WorkCPRCollectEntity source) {
        MS76_CPRCollectLastEntity entity = new MS76_CPRCollectLastEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setVisitRecordID(source.getWorkRecordID());
        entity.setCustomerID(getCustomerID());
        entity.setRS27ID(getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        entity.setRS26ID(source.getRS26ID());
        entity.setRS24ID(source.getRS24ID());
        entity.setCPRItemName(source.getCPRItemName());
        entity.setItemValue(source.getItemValue());
        entity.setCollectAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setCollectDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setCollectPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setIsDelete("0");

        return entity;

    }

    /**
     * Makes one photo record per photo with a non-empty path, linked to the given collect record.
     * Sequence counts only the kept photos from 1: photos with paths (p1, empty, p2) get 1 and 2.
     */
    private List<TS52_WorkCPRCollectPhotoEntity> getCprCollectPhotoList(KpiItemEntity kpiItemEntity, Bundle savedKpiItemWithValueBundle, String cprCollectEntityID) {
        List<TS52_WorkCPRCollectPhotoEntity> cprCollectPhotoEntityList = new ArrayList<>();
        if (kpiItemEntity.getHadTakedPhotosFromBundle(savedKpiItemWithValueBundle).size() != 0) {
            int serialNumber = 1;
            for (PhotoPanelEntity photoPanelEntity : kpiItemEntity.getHadTakedPhotosFromBundle(savedKpiItemWithValueBundle)) {
                if (net.fentalio.framework.utils.TextUtils.isEmpty(photoPanelEntity.getOriginalPath())) continue;

                TS52_WorkCPRCollectPhotoEntity cprCollectPhotoEntity = new TS52_WorkCPRCollectPhotoEntity();
                cprCollectPhotoEntity.setTID(RandomUtils.getRrandomUUID());
                cprCollectPhotoEntity.setWorkCPRCollectID(cprCollectEntityID);
                cprCollectPhotoEntity.setPhotoDateTime(photoPanelEntity.getPhotoDate());
                // replace removes every occurrence of the image directory, leaving a path relative
                // to it.
                cprCollectPhotoEntity.setCPRItemImageUrl(photoPanelEntity.getOriginalPath().replace(sdcardImagePath,""));
                cprCollectPhotoEntity.setPhotoTypeKey(kpiItemEntity.getPhotoTypeKey());
                cprCollectPhotoEntity.setSequence(NumberFormatUtils.getInt(serialNumber++));
                cprCollectPhotoEntity.setIsDelete("0");

                cprCollectPhotoEntityList.add(cprCollectPhotoEntity);
            }
        }
        return cprCollectPhotoEntityList;
    }

    /**
     * The score is formatted through NumberFormatUtils.getPrice and linked to the collect record
     * by its TID.
     */
    private MS143_WorkCPRCollectScoreEntity getCprCollectScoreEntity(double itemSelfScore, String cprCollectEntityID) {
        MS143_WorkCPRCollectScoreEntity cprCollectScoreEntity = new MS143_WorkCPRCollectScoreEntity();
        cprCollectScoreEntity.setTID(RandomUtils.getRrandomUUID());
        cprCollectScoreEntity.setWorkCPRCollectID(cprCollectEntityID);
        cprCollectScoreEntity.setSelfScore(NumberFormatUtils.getPrice(itemSelfScore));
        cprCollectScoreEntity.setIsDelete("0");
        return cprCollectScoreEntity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Searches backward (direction 1) from the last match.
            case R.id.btnPreItem:
                quicklyLocate(edtSearchText.getText().toString(), 1);
                break;
            // Searches forward (direction 0) from the last match.
            case R.id.btnNextItem:
                quicklyLocate(edtSearchText.getText().toString(), 0);
                break;
            case R.id.btnAdd:
                // Objects can be added only in Mode1 and Mode2; the dialog offers every
                // first-level object with the added ones checked, compared by ID.
                switch (mListMode) {
                    case Mode1:
                    case Mode2:
                        MessageUtils.showMultiChoiceListDialog(getActivity(), getString(R.string.label_add), mObject1List, mLastCheckedObject1ListEntitys,
                                new MessageUtils.OnItemEqualsListener<CprSimpleObjectEntity>() {
                                    @Override
                                    public boolean equals(CprSimpleObjectEntity item1, CprSimpleObjectEntity item2) {
                                        return TextUtils.equals(item1.ID, item2.ID);
                                    }
                                },
                                new MessageUtils.OnMultiItemsSelectedListener<CprSimpleObjectEntity>(){
                                    @Override
                                    public void OnMultiItemsSelected(List<CprSimpleObjectEntity> selectedItems) {
                                        // The whole selection replaces the added list.
                                        onReceiveCheckedObject1List(selectedItems);
                                    }
                                }
                        );
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in initListView.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing restarts the search from the top instead of after the previous match.
        mLastMatchItemPosition = -1;
        quicklyLocate(s.toString(), 0);
    }

    /**
     * Group position of the last match, -1 when there is none; the adapter searches from it in the
     * given direction.
     */
    private int mLastMatchItemPosition = -1;
    private void quicklyLocate(String searchText, int direction) {
        if (mCprExpandableListAdapter == null) {
            return;
        }
        int position = mCprExpandableListAdapter.quicklyLocate(searchText, mLastMatchItemPosition, direction);
        // -2 does nothing and -1 shows a not-found toast; any other value is a group position that
        // is expanded, scrolled to and shown 1-based, so position 4 is shown as 5.
        switch (position) {
            case -2:
                break;
            case -1:
                ToastEx.show("无法找到能匹配“" + searchText + "”的项");
                break;
            default:
                mListView.expandGroup(position);
                mListView.smoothScrollToPosition(position);
                mLastMatchItemPosition = position;
                ToastEx.show("找到第" + (position + 1) + "项");
                break;
        }
    }
    /**
     * Set from the step config in initData; MODE_01 holds until then.
     */
    private CprCollectMode mCprCollectMode = CprCollectMode.MODE_01_对象整体;

    /**
     * Collect choice stored for MODE_02 as a radio id, -1 when none; read only in onCreateViewEx.
     */
    private int checkRadioId = -1;
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        switch (checkedId) {
            case R.id.canCollect:
                // Stored per customer and group so onCreateViewEx can restore the choice.
                getStateManager().setCprModelKeyStatu(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(),
                        checkedId);

                // The tag marks that a choice was already made in this view, which makes a later
                // switch to unCanCollect ask first.
                mRadioGroupIsCollect.setTag(true);

                // Mode0 has one fixed object, shown at once; the other modes let the user add
                // objects.
                switch (mListMode) {
                    case Mode0:
                        mCprExpandableListAdapter.setObject1List(mObject1List);
                        mCprExpandableListAdapter.refresh();
                        break;
                    default:
                        btnAdd.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case R.id.unCanCollect: {

                // No earlier choice in this view, including a choice restored in onCreateViewEx:
                // unCanCollect is stored without asking.
                if (mRadioGroupIsCollect.getTag() == null) {

                    getStateManager().setCprModelKeyStatu(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(),
                            checkedId);

                    mRadioGroupIsCollect.setTag(true);

                } else {
                    mRadioGroupIsCollect.setTag(true);
                    // Switching after a choice was made asks first, and the dialog cannot be
                    // dismissed without an answer.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setMessage("此操作会丢失当页面采集的所有数据，是否继续？");
                    builder.setNegativeButton(R.string.label_No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // The listener is detached while reverting so canCollect is not stored
                            // and handled a second time.
                            mRadioGroupIsCollect.setOnCheckedChangeListener(null);
                            mRadioGroupIsCollect.check(R.id.canCollect);
                            mRadioGroupIsCollect.setOnCheckedChangeListener(CprFragment.this);
                        }
                    });
                    builder.setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {

                            // Only on confirmation is the choice stored and the collected data
                            // dropped.
                            getStateManager().setCprModelKeyStatu(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(),
                                    R.id.unCanCollect);
                            cancelCollect();
                        }
                    });
                    builder.show();
                }

                break;
            }
        }
    }
    /**
     * Runs only after unCanCollect is confirmed. The manager's history entry is nulled too, so
     * onCreateViewEx restores no objects afterwards.
     */
    private void cancelCollect() {
        btnAdd.setVisibility(View.GONE);
        mCprExpandableListAdapter.setObject1List(null);
        mCprExpandableListAdapter.getKpiItemValueWithObjectMap().clear();
        mLastCheckedObject1ListEntitys.clear();
        getStateManager().setHistoryAdapterList(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
        getStateManager().setDataList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
        getStateManager().setPhotoDataList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
        getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
    }

    @Override
    public void onReceiveCheckedObject1List(List<CprSimpleObjectEntity> checkedObject1ListEntitys) {
        // Replaces the added objects and stores them per customer and group, so onCreateViewEx can
        // bring them back when canCollect is restored.
        mLastCheckedObject1ListEntitys.clear();
        mLastCheckedObject1ListEntitys.addAll(checkedObject1ListEntitys);
        getStateManager().setHistoryAdapterList(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), checkedObject1ListEntitys);
        switch (mListMode) {
            case Mode0:
                mCprExpandableListAdapter.setObject1List(checkedObject1ListEntitys);
                break;
            case Mode1:
                mCprExpandableListAdapter.setObject1List(checkedObject1ListEntitys);
                break;
            // Mode2 also passes the second-level map, because the adapter may have been built with
            // a null map.
            case Mode2:
                mCprExpandableListAdapter.setObject1List(checkedObject1ListEntitys);
                mCprExpandableListAdapter.setObject1AndObject2ListMap(mObject1AndObject2ListMap);
                break;
        }
        // Redraws once, after the adapter has the new lists.
        mCprExpandableListAdapter.refresh();
    }

    @Override
    public CprManager getStateManager() {
        // Created on first use from the template TID, so ms137_WorkTemplateEntity must already be
        // parsed, as onCreateViewEx does first.
        if (mCprManager == null) {
            mCprManager = new CprManager(ms137_WorkTemplateEntity.getTID());
        }
        return mCprManager;
    }

    public final RS27_CPRObjectGroup_CPRGroupEntity getRS27_CPRObjectGroup_CPRGroupEntity() {
        // Parsed once from the argument under ARGUMENTS_EXTRA_KEY_STR_RS27_ENTITY_JSON; its TID
        // keys everything this page stores in the manager.
        if (mRS27_CPRObjectGroup_CPRGroupEntity == null) {
            final Bundle bundle = getArguments();
            mRS27_CPRObjectGroup_CPRGroupEntity = JsonUtils.fromJson(bundle.getString(ARGUMENTS_EXTRA_KEY_STR_RS27_ENTITY_JSON), RS27_CPRObjectGroup_CPRGroupEntity.class);
        }
        return mRS27_CPRObjectGroup_CPRGroupEntity;
    }
}
