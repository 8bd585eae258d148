/*
 * Collects KPI item values and photos for one object group of a work step, showing them in an
 * ExpandableListView whose adapter holds the entered data as nested Bundles. initData loads the
 * KPI items and objects and seeds that Bundle from last-visit values or from collect history held
 * by getStateManager(). It also picks a ListMode, and onCreateView_ListView builds the matching
 * adapter from the result. The adapter posts photo requests to mHandler, and handleMessage opens a
 * photo panel whose result comes back through onActivityResult. When the page is left, onSave
 * validates the data and save turns the adapter's Bundle into MS141, MS143, MS76 and TS52 entity
 * lists stored under the RS27 TID. mLastCheckedObject1ListEntitys is shared state used by the add
 * dialog, restore, validation and saving.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgsWithTypeList;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelWithTypeListActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprKpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_CameraActivity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v104v.work.step.cpr.CprExpandableListAdapterBase;
import net.fentalio.vsfa.v104v.work.cpr.CprExpandableListAdapter0;
import net.fentalio.vsfa.v104v.work.cpr.CprExpandableListAdapter1;

public class CprFragment extends WorkBaseFragment<CprManager> implements RadioGroup.OnCheckedChangeListener ,Handler.Callback {

    /**
     * Argument key under which the caller stores the RS27 entity as JSON; the descriptive text
     * itself is the key, so it must match exactly what the caller puts into the fragment
     * arguments.
     */
    public static final String ARGUMENTS_EXTRA_KEY_STR_RS27_ENTITY_JSON= "接收“管理者界面”传递过来的参数对象的JSON数据";

    private MS139_WorkStepEntity mMS139_WorkStepEntity;
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    private RS27_CPRObjectGroup_CPRGroupEntity mRS27_CPRObjectGroup_CPRGroupEntity;
    private ExpandableListView mListView;
    /**
     * Chosen once in initData. Mode2 means at least one object1 has object2 children, Mode0 means
     * exactly one object1 of Type "00" and no children, and Mode1 covers every other case. The
     * mode selects the adapter class, the loops in save and getRequiredAndNoValueList, and whether
     * the add button does anything.
     */
    public enum ListMode{
        Mode0,
        Mode1,
        Mode2
    }
    private List<KpiItemEntity> mKpiList;
    /**
     * Raw object rows for this object group; save treats a null or empty list as a group with
     * nothing to collect and clears the manager.
     */
    private List<CprObjectsEntity> mObjectAllList;
    /**
     * Groups each object1 with its object2 entries. initData looks up a freshly built
     * CprSimpleObjectEntity for every row, so rows of the same object1 only share one list as far
     * as that class's equals and hashCode treat the two instances as equal.
     */
    private Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> mObject1AndObject2ListMap;
    /**
     * Distinct object1 entries in the order their rows first appear; duplicates are filtered with
     * contains, which relies on the same equality.
     */
    private List<CprSimpleObjectEntity> mObject1List;

    /**
     * Uses this fragment as its Callback, so the messages the adapters post (take photo, delete
     * photo) are handled by handleMessage on the main thread.
     */
    private final Handler mHandler = new Handler(this);
    /**
     * Only a default; initData replaces it with the mode key from the step configuration before
     * any view is set up.
     */
    private CprCollectMode mCprCollectMode = CprCollectMode.MODE_01_对象整体;

    private ListMode mListMode;
    /**“管理者界面”传递过来的参数对象的JSON数据*/
    public final RS27_CPRObjectGroup_CPRGroupEntity getRS27_CPRObjectGroup_CPRGroupEntity(){
        if(mRS27_CPRObjectGroup_CPRGroupEntity == null)
        {
            mRS27_CPRObjectGroup_CPRGroupEntity = JsonUtils.fromJson(BundleHelper. getArgs(this).getString(ARGUMENTS_EXTRA_KEY_STR_RS27_ENTITY_JSON), RS27_CPRObjectGroup_CPRGroupEntity.class);
        }
        return mRS27_CPRObjectGroup_CPRGroupEntity;
    }

    /**
     * Lazily parsed from its own argument key, in the same way as the RS27 entity; its TID selects
     * the KPI items in initData.
     */
    public final MS137_WorkTemplateEntity getMS137_WorkTemplateEntity(){
        if(mMS137_WorkTemplateEntity == null)
        {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    /**
     * Step entity parsed lazily from the arguments; its config supplies the collect mode and
     * whether the quick search bar is shown.
     */
    private MS139_WorkStepEntity getMS139_WorkStepEntity(){
        if(mMS139_WorkStepEntity == null)
        {
            mMS139_WorkStepEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class);
        }
        return mMS139_WorkStepEntity;
    }

    @Override
    public View onCreateViewEx(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = null;
        Bundle bundle = initData(savedInstanceState);
        rootView = inflater.inflate(R.layout.work_cpr, container, false);
        onCreateView_IsNeedDoIt();
        onCreateView_SearchView();
        onCreateView_ListView(bundle);//  第一次restore
        onCreateView_ButtonAdd();
        onCreateView_RestoreView();
        return rootView;
    }

    /**
     * Objects the user has chosen through the add dialog, restored from instance state or from the
     * manager's history. In MODE_02 and MODE_03 only these objects are validated and saved.
     */
    private List<CprSimpleObjectEntity> mLastCheckedObject1ListEntitys = new ArrayList<>();
    /**
     * Group position of the last search hit; -1 makes the next search start afresh and is reset
     * whenever the search text changes.
     */
    private int mLastMatchItemPosition = -1;

    /**
     * Returns the Bundle handed to the adapter. For a fresh entry it is built under the RS27 TID
     * as inner Bundles keyed by MS51_TID, each mapping MS50_TID to a string list. Afterwards the
     * object rows are flattened into mObject1List and mObject1AndObject2ListMap, and the list mode
     * is chosen.
     */
    private Bundle initData(Bundle savedInstanceState)
    {
        mCprCollectMode = getMS139_WorkStepEntity().getConfig().getModeKey();
        Bundle bundle = savedInstanceState;
        mKpiList = new CprKpiItemEntity.DAO(getActivity()).getEntityList(getMS137_WorkTemplateEntity().getTID(), getRS27_CPRObjectGroup_CPRGroupEntity().getCPRGroupID());
        List<MS76_CPRCollectLastEntity> mLastCollectList = new MS76_CPRCollectLastEntity.DAO(getActivity()).getLastCustomerCollect(getCustomerID(),"理论上这里应该传WorkTemplateId + WorkStepID,才能和RS27形成唯一", getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        // Seeding from the last visit and from history happens only when there is no saved
        // instance state; after recreation the saved Bundle already holds the adapter's own state.
        if(bundle == null)
        {
            if(!mLastCollectList.isEmpty())
            {
                bundle = new Bundle();
                final Bundle bundle1 = new Bundle();
                for(MS76_CPRCollectLastEntity collectLastEntity : mLastCollectList)
                {
                	// Overwritten on every row, so the field ends up holding the visit record ID
                	// of the last row iterated; save later copies it into CprNeedSaveData.
                	LastVisitRecordID = collectLastEntity.getVisitRecordID();
                    String value = collectLastEntity.getItemValue();
                    if (net.fentalio.framework.utils.TextUtils.isEmpty(value)) {
                        continue;
                    }
                    List<String> valueList = new ArrayList<>();
                    // Control types 3 and 11 hold several values in one string, split on either
                    // "\r," or ",". For example "a\r,b,c" becomes [a, b, c]. Every other type
                    // keeps its value whole, commas included.
                    if (collectLastEntity.getControlType() != 3 && collectLastEntity.getControlType() != 11) {
                        valueList.add(collectLastEntity.getItemValue());
                    } else {
                        Collections.addAll(valueList, value.split("\r,|,"));
                    }
                    // Several rows for the same MS51_TID share one inner Bundle; a second row with
                    // the same MS50_TID replaces the earlier value list.
                    Bundle valueBundle = bundle1.getBundle(collectLastEntity.getMS51_TID());
                    if (valueBundle == null) {
                        valueBundle = new Bundle();
                        // The cast holds because valueList is always created as an ArrayList
                        // above.
                        valueBundle.putStringArrayList(collectLastEntity.getMS50_TID(), (ArrayList<String>) valueList);
                        bundle1.putBundle(collectLastEntity.getMS51_TID(), valueBundle);
                    } else {
                        valueBundle.putStringArrayList(collectLastEntity.getMS50_TID(), (ArrayList<String>) valueList);
                    }
                }
                bundle.putBundle(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), bundle1);
                LogEx.w("CPR","如果初始化并且有上次采集则需要初始化上次采集值","mLastCollectList.size=",mLastCollectList.size(),"bundle1.size=",bundle1.size());
            }
            // Runs after the last-visit seed and writes under the same RS27 TID key. When the
            // manager has history for this group it replaces the seeded inner Bundle entirely, so
            // values from the current session win over last-visit values. With no history the
            // Bundle is returned unchanged and may still be null.
            bundle = restoreFromShareHistory(bundle);// 如果历史数据是空则bundle不会变
        }else{
        	// On recreation only the visit record ID is read here; the remaining saved entries are
        	// consumed by onCreateView_ListView and the adapter.
        	LastVisitRecordID = bundle.getString("LastVisitRecordID");
        }
        mObjectAllList = new CprObjectsEntity.DAO(getActivity()).getCprObjectEntityList(getRS27_CPRObjectGroup_CPRGroupEntity().getCPRObjectGroupID());
        mObject1List = new ArrayList<>();
        mObject1AndObject2ListMap = new HashMap<>();
        // Each row carries one object1 and optionally one object2. For example rows (A,x), (A,y)
        // and (B, blank) give mObject1List [A, B] and a map {A: [x, y]}, and B gets no map entry.
        for(CprObjectsEntity entity: mObjectAllList)
        {
            CprSimpleObjectEntity object1Entity = new CprSimpleObjectEntity();
            object1Entity.MS51_TID = entity.getMS51_TID();
            object1Entity.ID = entity.getObject1ID();
            object1Entity.Name = entity.getObject1Name();
            object1Entity.Type = entity.getObject1TypeKey();
            object1Entity.RS26_TID = entity.getValue("RS26_TID");
            if(!mObject1List.contains(object1Entity))
            {
                mObject1List.add(object1Entity);//确保Object1是不重复的
            }
            // Rows with a blank or whitespace Object2ID add nothing to the map, so an object1
            // without children never appears as a key.
            if(!net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(entity.getObject2ID()))
            {
                ArrayList<CprSimpleObjectEntity> object2ListEntity = mObject1AndObject2ListMap.get(object1Entity);
                if(object2ListEntity == null)
                {
                    object2ListEntity = new ArrayList<>();
                    mObject1AndObject2ListMap.put(object1Entity, object2ListEntity);
                }
                CprSimpleObjectEntity object2Entity = new CprSimpleObjectEntity();
                object2Entity.MS51_TID = entity.getMS51_TID();
                object2Entity.ID = entity.getObject2ID();
                object2Entity.Name = entity.getObject2Name();
                object2Entity.Type = entity.getObject2TypeKey();
                object2Entity.RS26_TID = entity.getValue("RS26_TID");
                object2ListEntity.add(object2Entity);
            }

        }

        // Example: with objects A and B and no children the map is empty, and two entries rule out
        // Mode0, giving Mode1. A single child anywhere forces Mode2, whatever the object types
        // are.
        if(mObject1AndObject2ListMap.size() > 0)
        {
            mListMode = ListMode.Mode2;
        }
        else
        {
            if(mObject1List.size() == 1 && "00".equals(mObject1List.get(0).Type))
            {
                mListMode = ListMode.Mode0;
            }
            else
            {
                mListMode = ListMode.Mode1;
            }
        }
        return bundle;
    }

    /**
     * Rebuilds the same nested Bundle layout from the MS141 entities the manager holds for this
     * RS27 TID. Their RS26 and RS24 IDs are translated to object and item IDs through two lookup
     * tables, and photos are attached under the key item ID plus "PHOTO".
     */
    private Bundle restoreFromShareHistory(Bundle savedBundle)
    {
        List<MS141_WorkCPRCollectEntity> cprCollectEntityList = getStateManager().getCprCollectEntity(getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        if(cprCollectEntityList == null || cprCollectEntityList.isEmpty())
        {
            return savedBundle;
        }
        // Both lookup tables are loaded in full from the DAO; entries not found leave a null
        // object or item key in the lookups below.
        List<CprObjectRS> cprObjectRSList = new CprObjectRS.CprObjectRSDao(getActivity()).getCPRObjectRS();
        List<CprObjectRS> cprRS24List = new CprObjectRS.CprObjectRSDao(getActivity()).getCPRRS24();
        // RS26的TID -> 对象ID
        Map<String, String> objectIdMap = new HashMap<>();
        for(CprObjectRS rs : cprObjectRSList)
        {
            objectIdMap.put(rs.getTID(), rs.getCPRObjectID());
        }
        // RS24的TID -> 指标ID
        Map<String, String> itemIdMap = new HashMap<>();
        for(CprObjectRS rs : cprRS24List)
        {
            itemIdMap.put(rs.getTID(), rs.getCPRItemID());
        }
        List<TS52_WorkCPRCollectPhotoEntity> listCprCollectPhotos = getStateManager().getCprCollectEntityPhoto(getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        // Photos are grouped by WorkCPRCollectID, which save sets to the TID of the MS141 record
        // they belong to, so the lookup at the bottom can find them by record TID.
        Map<String, ArrayList<PhotoPanelEntity>> cprCollectPhotoMap = new HashMap<>();
        if(listCprCollectPhotos != null)
        {
            LogEx.w("CPR","构造图片历史恢复数据","listCprCollectPhotos.size=",listCprCollectPhotos.size());
            for(TS52_WorkCPRCollectPhotoEntity photoEntity : listCprCollectPhotos)
            {
                String imageUrl = photoEntity.getCPRItemImageUrl();
                String photoDateTime = photoEntity.getPhotoDateTime();
                String workCPRCollectID = photoEntity.getWorkCPRCollectID();
                PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
                // The stored URL is resolved to an absolute file path on the device so the photo
                // panel can show it.
                photoPanelEntity.setOriginalPath(VSfaConfig.getImageSDFile(imageUrl).getAbsolutePath());
                photoPanelEntity.setPhotoDate(photoDateTime);
                ArrayList<PhotoPanelEntity> photoList = cprCollectPhotoMap.get(workCPRCollectID);
                if(photoList != null)
                {
                    photoList.add(photoPanelEntity);
                    continue;
                }
                photoList = new ArrayList<>();
                photoList.add(photoPanelEntity);
                cprCollectPhotoMap.put(workCPRCollectID, photoList);
            }
        }
        LogEx.w("CPR","构造图片历史恢复数据","cprCollectPhotoMap.size=",cprCollectPhotoMap.size());
        // Reuses the caller's Bundle so values seeded from the last visit under other keys are
        // kept; only the RS27 TID entry is replaced.
        Bundle bundle = savedBundle == null ? new Bundle() : savedBundle;
        Bundle bundle1 = new Bundle();
        for(MS141_WorkCPRCollectEntity cprCollectEntity : cprCollectEntityList)
        {
            String value = cprCollectEntity.getItemValue();
            // Rows whose value is null are skipped, and their photos are not restored either, even
            // if the photo map holds some.
            if(value == null)
            {
                continue;
            }
            ArrayList<String> valueList = new ArrayList<>();
            // Unlike initData, splitting here does not depend on the control type: any value
            // containing a comma becomes several entries, which mirrors how getCprCollectEntity
            // joins lists with ",".
            if(value.contains(","))
            {
                valueList.addAll(Arrays.asList(value.split("\r,|,")));
            }
            else
            {
                valueList.add(value);
            }
            String objectKey = objectIdMap.get(cprCollectEntity.getRS26ID());
            String itemKey = itemIdMap.get(cprCollectEntity.getRS24ID());
            ArrayList<PhotoPanelEntity> photoList = cprCollectPhotoMap.get(cprCollectEntity.getTID());
            Bundle valueBundle = bundle1.getBundle(objectKey);
            if(valueBundle == null)
            {
                valueBundle = new Bundle();
                valueBundle.putStringArrayList(itemKey, valueList);
                // The photo list is null when the record had no photos; the entry is still written
                // so the key exists.
                valueBundle.putParcelableArrayList(itemKey + "PHOTO", photoList);
                bundle1.putBundle(objectKey, valueBundle);
            }
            else
            {
                valueBundle.putStringArrayList(itemKey, valueList);
                valueBundle.putParcelableArrayList(itemKey + "PHOTO", photoList);
            }
        }
        bundle.putBundle(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), bundle1);
        return bundle;
    }

    /**
     * Picks the adapter class from the list mode. The collect mode decides the object1 list it
     * starts with: MODE_01 always starts with all objects, while the other modes start with none
     * until the user picks or confirms. Each adapter also receives the Bundle from initData to
     * restore values.
     */
    private void onCreateView_ListView(Bundle savedInstanceState) {
        mListView = (ExpandableListView) getView(R.id.listView);
        mListView.setGroupIndicator(null);
        switch (mListMode)
        {
            case Mode0:
                mListView.setDividerHeight((int) getResources().getDimension(R.dimen.items_separator_line_height));
                // In Mode0, MODE_01 and MODE_03 show the single object at once; MODE_02 starts
                // empty until canCollect is chosen, where onCheckedChanged passes mObject1List.
                List<CprSimpleObjectEntity> object1List = null;
                switch (mCprCollectMode)
                {
                    case MODE_01_对象整体:
                    case MODE_03_对象可选:
                        object1List = this.mObject1List;
                        break;
                    case MODE_02_对象可选_必填:
                    default:
                        break;
                }
                mListView.setAdapter(mCprExpandableListAdapter = new CprExpandableListAdapter0(getActivity(), mListView,
                        getRS27_CPRObjectGroup_CPRGroupEntity(),
                        object1List,
                        null,
                        mKpiList, savedInstanceState, mHandler));//第一次restore
                break;
            case Mode1:
                List<CprSimpleObjectEntity> mObject1List1 = null;
                switch (mCprCollectMode)
                {
                    case MODE_01_对象整体:
                        mObject1List1 = this.mObject1List;
                        break;
                    case MODE_02_对象可选_必填:
                    case MODE_03_对象可选:
                    default:
                        break;
                }
                List<CprSimpleObjectEntity> historyEntity = null;
                // The assignment inside the condition reads the checked list saved in
                // onSaveInstanceState. A non-empty saved list wins and also refills
                // mLastCheckedObject1ListEntitys; otherwise the mode-dependent default applies.
                if (savedInstanceState != null
                        && (historyEntity = savedInstanceState.getParcelableArrayList("mLastCheckedObject1ListEntitys")) != null && historyEntity.size() > 0) {
                    mLastCheckedObject1ListEntitys.clear();
                    mLastCheckedObject1ListEntitys.addAll(historyEntity);
                }else {
                    historyEntity = mObject1List1;
                }
                mListView.setAdapter(mCprExpandableListAdapter = new CprExpandableListAdapter1(getActivity(), mListView,
                        getRS27_CPRObjectGroup_CPRGroupEntity(),
                        historyEntity,
                        null,
                        mKpiList, savedInstanceState, mHandler));//第一次restore
                break;
            case Mode2:
                List<CprSimpleObjectEntity> mObject1List2 = null;
                Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object1AndObject2ListMap = null;
                switch (mCprCollectMode)
                {
                    case MODE_01_对象整体:
                        mObject1List2 = this.mObject1List;
                        object1AndObject2ListMap = this.mObject1AndObject2ListMap;
                        break;
                    case MODE_02_对象可选_必填:
                    case MODE_03_对象可选:
                    default:
                        break;
                }

                List<CprSimpleObjectEntity> historyEntity2 = null;
                if (savedInstanceState != null
                        && (historyEntity2 = savedInstanceState.getParcelableArrayList("mLastCheckedObject1ListEntitys")) != null && historyEntity2.size() > 0) {
                    mLastCheckedObject1ListEntitys.clear();
                    mLastCheckedObject1ListEntitys.addAll(historyEntity2);
                    // The map is supplied when restoring because in MODE_02 and MODE_03 it would
                    // otherwise stay null while restored objects are shown.
                    object1AndObject2ListMap = this.mObject1AndObject2ListMap;// 待恢复的时候
                } else {
                    historyEntity2 = mObject1List2;
                }
                mListView.setAdapter(mCprExpandableListAdapter = new CprExpandableListAdapter2(getActivity(), mListView,
                        getRS27_CPRObjectGroup_CPRGroupEntity(),
                        historyEntity2,
                        object1AndObject2ListMap,
                        mKpiList, savedInstanceState, mHandler));//第一次restore
                break;
        }

        // 监听图片下载完成事件
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mCprExpandableListAdapter != null) {
                    mCprExpandableListAdapter.refresh();
                }
            }
        });
    }

    private void onCreateView_RestoreView() {
        // The stored status is a radio button ID kept per customer and RS27 TID, and -1 means no
        // choice was recorded. Checking the button here goes through onCheckedChanged, because the
        // listener is already registered.
        int status = getStateManager().getCprModelKeyStatus(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        if (status != -1) {
            getView(R.id.btnAdd).setVisibility(View.VISIBLE);
            switch (status) {
                case R.id.canCollect:
                    getRadioButton(R.id.canCollect).setChecked(true);
                    // For canCollect, the object list chosen earlier is taken back from the
                    // manager and re-applied, replacing whatever list the adapter was built with.
                    List<CprSimpleObjectEntity> historyEntity = getStateManager().getHistoryAdapterList(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
                    if (historyEntity != null) {
                        onReceiveCheckedObject1List(historyEntity);
                    }
                    break;
                case R.id.unCanCollect:
                    getRadioButton(R.id.unCanCollect).setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void onCreateView_ButtonAdd()
    {
        // In Mode0 the click does nothing. In Mode1 and Mode2 it opens a multi-choice dialog over
        // all object1 entries with the current choice preselected, matching entries by ID only.
        // The confirmed selection replaces the checked list through onReceiveCheckedObject1List.
        getView(R.id.btnAdd).setOnClickListener(new OnNoRepeatClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mListMode)
                {
                    case Mode0:
                        break;
                    case Mode1:
                    case Mode2:
                        if(getActivity() == null)
                        {
                            return;
                        }
                        MessageUtils.showMultiChoiceListDialog(getActivity(),
                                getString(R.string.label_add),
                                mObject1List,
                                mLastCheckedObject1ListEntitys,
                                new MessageUtils.OnItemEqualsListener<CprSimpleObjectEntity>() {
                                    @Override
                                    public boolean equals(CprSimpleObjectEntity cprSimpleObjectEntity, CprSimpleObjectEntity entity) {
                                        return TextUtils.equals(cprSimpleObjectEntity.ID, entity.ID);
                                    }
                                },
                                new MessageUtils.OnMultiItemsSelectedListener<CprSimpleObjectEntity>() {
                                    @Override
                                    public void OnMultiItemsSelected(List<CprSimpleObjectEntity> selectedGridIndexes) {
                                         onReceiveCheckedObject1List(selectedGridIndexes);
                                    }
                                });
                        break;
                }
            }
        }));
    }

    /**
     * Only when the step configuration enables the quick search bar. Each text change resets the
     * last match and searches from the start; the next and previous buttons pass directions 0 and
     * 1 and continue from mLastMatchItemPosition.
     */
    private void onCreateView_SearchView() {
        if (!getMS139_WorkStepEntity().getConfig().isShowQuickSearchBar()) {
            return;
        }
        getView(R.id.searchLinearLayout).setVisibility(View.VISIBLE);
        setHasOptionsMenu(true);
        getEditText(R.id.edtSearchText).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                mLastMatchItemPosition = -1;
                quicklyLocate(s.toString(), 0);
            }
        });
        getView(R.id.btnNextItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quicklyLocate(getEditText(R.id.edtSearchText).getText().toString(), 0);
            }
        });
        getView(R.id.btnPreItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quicklyLocate(getEditText(R.id.edtSearchText).getText().toString(), 1);
            }
        });
    }

    /**
     * Visibility by collect mode. MODE_02 shows the collect/no-collect radio group and hides the
     * add button until canCollect is chosen. MODE_03 hides the radio group and shows the add
     * button only in Mode1 and Mode2, where objects can be picked. MODE_01 and unknown modes hide
     * both, since every object is always collected.
     */
    private void onCreateView_IsNeedDoIt() {
        getRadioGroup(R.id.radioGroupIsCollect).setOnCheckedChangeListener(this);
        switch (mCprCollectMode) {
            case MODE_01_对象整体:
            default:
                getRadioGroup(R.id.radioGroupIsCollect).setVisibility(View.GONE);
                getView(R.id.radioGroupIsCollectLine).setVisibility(View.GONE);
                getView(R.id.btnAdd).setVisibility(View.GONE);
                break;
            case MODE_02_对象可选_必填:
                getRadioGroup(R.id.radioGroupIsCollect).setVisibility(View.VISIBLE);
                getView(R.id.radioGroupIsCollectLine).setVisibility(View.VISIBLE);
                getView(R.id.btnAdd).setVisibility(View.GONE);
                break;
            case MODE_03_对象可选:
                getRadioGroup(R.id.radioGroupIsCollect).setVisibility(View.GONE);
                getView(R.id.radioGroupIsCollectLine).setVisibility(View.GONE);
                switch (mListMode)
                {
                    case Mode0:
                        getView(R.id.btnAdd).setVisibility(View.GONE);
                        break;
                    case Mode1:
                    case Mode2:
                        getView(R.id.btnAdd).setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            mCprExpandableListAdapter.refresh();
            return;
        }
        switch (requestCode)
        {
            case REQUEST_CODE_TAKE_DOOR_PHOTO: {
                PhotoPanelArgs workPhotoPanelArgs =  PhotoPanelActivity.getPhotoPanelArgs(data);
                // Only the first photo is used; the door-photo request is opened with
                // MaxPhotoTakeCount 1 in handleMessage. The photo becomes a TS05 entity of type
                // "04" that is handed to the hosting WorkStepManagerActivity rather than to the
                // adapter.
                PhotoPanelEntity bllPicEntity = workPhotoPanelArgs.PhotoList.get(0);
                TS05_BLLPicEntity photoEntity = new TS05_BLLPicEntity();
                photoEntity.setTID(RandomUtils.getRrandomUUID());
                photoEntity.setIsDelete("0");
                photoEntity.setPhotocURL(bllPicEntity.getOriginalPath());
                photoEntity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                photoEntity.setPhotoType("04");// 开门照片
                if(getActivity()!= null && getActivity() instanceof WorkStepManagerActivity )
                {
                    ((WorkStepManagerActivity) getActivity()).setTakedDoorPhotoEntity(photoEntity);
                }
                mCprExpandableListAdapter.refresh();//刷新
            }
            break;
            case REQUEST_CODE_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON: {
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                mCprExpandableListAdapter.onTakePhotoSuccessed(photoPanelArgs.ID, photoPanelArgs.PhotoList);
            }
                break;
            case REQUEST_CODE_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW: {
                // The same request code is answered by two different activities; the lessee
                // setting decides which result format to parse, so it must be the setting that was
                // in force when handleMessage launched the panel.
                if(CM01_LesseeCM.isEnableAllInOneTakePhotoMode()) {
                    onActivityResult_WhenOnAllInOneTakeMode(data);
                }else {
                    PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                    mCprExpandableListAdapter.onTakePhotoSuccessed(photoPanelArgs.ID, photoPanelArgs.PhotoList);
                }
            }
                break;
        }
    }

    /**
     * One result carries an args entry per KPI item, each forwarded to the adapter. Any exception
     * is logged with the intent and swallowed, so entries forwarded before the failure stay
     * applied.
     */
    private void onActivityResult_WhenOnAllInOneTakeMode(Intent data) {
        try {
            for (PhotoPanelArgs photoPanelArgs : PhotoPanelWithTypeListActivity.getPhotoPanelArgsWithTypeList(data).getTypeItemList()) {
                mCprExpandableListAdapter.onTakePhotoSuccessed(photoPanelArgs.ID, photoPanelArgs.PhotoList);
            }
        } catch (Exception e) {
            LogEx.e(getClass().getSimpleName(), "onActivityResult_WhenOnAllInOneTakeMode", e, data.toString());
        }
    }

    /**
     * Request codes that link each launch in handleMessage to its branch in onActivityResult; code
     * 6 for the AI OCR camera is passed separately.
     */
    private static final int REQUEST_CODE_TAKE_DOOR_PHOTO = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON = 2;
    private static final int REQUEST_CODE_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW = 3;

    @Override
    public void onPageSelected() {
        if(mCprExpandableListAdapter != null)
        {
            mCprExpandableListAdapter.onUserVisibleHintChanged(true);
        }
    }

    @Override
    public void onPageUnSelected() {
        onSave();
    }

    /**
     * Replaces the checked list and stores it with the manager under customer and RS27 TID, which
     * lets onCreateView_RestoreView re-apply it later. The list is then pushed to the adapter;
     * Mode2 also receives the full object2 map, and the adapter only shows children of the chosen
     * object1 entries.
     */
    private void onReceiveCheckedObject1List(List<CprSimpleObjectEntity> checkedObjectEntityList)
    {
        mLastCheckedObject1ListEntitys.clear();
        mLastCheckedObject1ListEntitys.addAll(checkedObjectEntityList);
        getStateManager().setHistoryAdapterList(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), checkedObjectEntityList);
        switch (mListMode)
        {
            case Mode0:
                mCprExpandableListAdapter.setObject1List(checkedObjectEntityList);
                break;
            case Mode1:
                mCprExpandableListAdapter.setObject1List(checkedObjectEntityList);
                break;
            case Mode2:
            default:
                mCprExpandableListAdapter.setObject1List(checkedObjectEntityList);
                mCprExpandableListAdapter.setObject1AndObject2ListMap(mObject1AndObject2ListMap);//mObject1AndObject2ListMap是全部可选的列表
                break;
        }
        mCprExpandableListAdapter.refresh();
    }

    @Override
    public void onSave() {
        if(mCprExpandableListAdapter != null)
        {
            mCprExpandableListAdapter.onUserVisibleHintChanged(false);
        }
        switch (mCprCollectMode)
        {
            case MODE_02_对象可选_必填:{
                int radioButtonId = getRadioGroup(R.id.radioGroupIsCollect).getCheckedRadioButtonId();
                // -1 is the value getCheckedRadioButtonId returns when no button is checked.
                if (radioButtonId == -1) {
                    getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), Collections.singletonList("尚未选择是否采集"));
                } else {
                    switch (radioButtonId) {
                        case R.id.canCollect:
                            if (mListMode != ListMode.Mode0 && mLastCheckedObject1ListEntitys.isEmpty()) {
                                getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), Collections.singletonList("尚未添加任何对象进行采集"));
                            } else {
                                save();
                            }
                            break;
                        case R.id.unCanCollect:
                            getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
                            break;
                    }
                }
            }
            break;
            case MODE_03_对象可选:
            case MODE_01_对象整体:
            default:
                save();
                break;
        }
        if(getActivity()!= null && getActivity() instanceof WorkStepManagerActivity )
        {
            WorkStepManagerActivity activity = (WorkStepManagerActivity) getActivity();
            String currentWorkStepID = BundleHelper.getArgs(this).getString("记录当前Fragment所属的WorkStep的ID");
            activity.changeNotice(currentWorkStepID);
        }
    }

    private void save()
    {
        // An object group without objects clears the manager's cached state and stores nothing.
        if(mObjectAllList == null || mObjectAllList.size() == 0)
        {
            getStateManager().clear();//表示采集模块是空的，可清理之前的缓存(对象)
            return;
        }
        // This Bundle is keyed directly by MS51_TID, without the RS27 TID level used for
        // restoring. Validation errors are stored but do not stop saving, so incomplete data is
        // still packaged below.
        Bundle bundle = mCprExpandableListAdapter.getKpiItemValueWithObjectMap();
        List<String> errorItemNameList = getRequiredAndNoValueList(bundle);
        // 设置 错误里列表。。
        getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), errorItemNameList);
        // 包装数据
        List<MS141_WorkCPRCollectEntity> lstDatas = new ArrayList<>();
        List<MS143_WorkCPRCollectScoreEntity> lstScoreDatas=new ArrayList<>();
        List<MS76_CPRCollectLastEntity> lstReviewDatas = new ArrayList<>();
        List<TS52_WorkCPRCollectPhotoEntity> lstPhotos = new ArrayList<>();
        List<String> lstMaLiKpiItem = null;
        switch (mListMode)
        {
            case Mode0:
                // Mode0 always has exactly one object1, guaranteed by the mode choice in initData,
                // so index 0 is that object.
                CprSimpleObjectEntity object1Entity = mObject1List.get(0);
                Bundle kpiAndPerValueBundle = bundle.getBundle(object1Entity.MS51_TID);
                for(KpiItemEntity kpiItemEntity: mKpiList)
                {
                    MS141_WorkCPRCollectEntity cprCollectEntity = null;
                    // A record is created only for items with at least one value or photo. Its TID
                    // links the score entity, the optional review copy and the photo entities
                    // built next.
                    if(kpiItemEntity.getHadInputOrChoiceValuesFromBundle(kpiAndPerValueBundle).size() > 0 || kpiItemEntity.getHadTakedPhotosFromBundle(kpiAndPerValueBundle).size() > 0){
                        cprCollectEntity = getCprCollectEntity( kpiItemEntity, kpiAndPerValueBundle);
                        cprCollectEntity.setRS26ID(object1Entity.RS26_TID);
                        cprCollectEntity.setObject1ID(object1Entity.ID);
                        cprCollectEntity.setObject1Name(object1Entity.Name);
                        cprCollectEntity.setObject1Type(object1Entity.Type);

                        lstDatas.add(cprCollectEntity);
                        lstScoreDatas.add(getCprCollectScoreEntity(kpiItemEntity.getItemSelfScore(),cprCollectEntity.getTID()));

                        // Items marked for review also get an MS76 copy; initData reads these rows
                        // on a later visit to prefill values.
                        if (kpiItemEntity.isReview()) {
                            MS76_CPRCollectLastEntity historyCollectEntity = save_copyCprCollectEntity(cprCollectEntity);
                            historyCollectEntity.setObject1ID(object1Entity.ID);
                            historyCollectEntity.setObject1Name(object1Entity.Name);
                            historyCollectEntity.setObject1Type(object1Entity.Type);
                            lstReviewDatas.add(historyCollectEntity);
                        }
                        List<TS52_WorkCPRCollectPhotoEntity> lst = getCprCollectPhotoList(kpiItemEntity, kpiAndPerValueBundle, cprCollectEntity.getTID());
                        // getCprCollectPhotoList already sets this TID, so the check only logs and
                        // relinks if the two ever differ.
                        for(TS52_WorkCPRCollectPhotoEntity entity : lst){
                            if(!entity.getWorkCPRCollectID().equals(cprCollectEntity.getTID())){
                                LogEx.e(getClass().getSimpleName(), "Mode0", "【理论上不会】出现TS17表关联不到MS52表的情况",cprCollectEntity.getTID());
                                entity.setWorkCPRCollectID(cprCollectEntity.getTID());
                            }
                        }
                        lstPhotos.addAll(lst);
                    }
                    // Called for every item, even when no record was created. For control types 20
                    // and 21 the list therefore becomes non-null, possibly empty, and save_getMali
                    // then pushes an empty list to the activity.
                    lstMaLiKpiItem = save_add2MaLiList(lstMaLiKpiItem, cprCollectEntity, kpiItemEntity);
                }
                break;
            case Mode1:
                List<CprSimpleObjectEntity> mLoopObject1List = null;
                switch (mCprCollectMode) {
                    case MODE_01_对象整体:
                        mLoopObject1List = mObject1List;
                        break;
                    case MODE_02_对象可选_必填:
                    case MODE_03_对象可选:
                    default:
                        // In MODE_02 and MODE_03 only the objects the user added are saved;
                        // unchosen objects are left out even if the adapter still holds values for
                        // them.
                        mLoopObject1List = mLastCheckedObject1ListEntitys;// 已选的才会保存。不是全部
                        break;
                }
                for(CprSimpleObjectEntity object1 : mLoopObject1List)
                {
                    Bundle kpiAndPerValueBundle1 = bundle.getBundle(object1.MS51_TID);
                    for(KpiItemEntity kpiItemEntity: mKpiList)
                    {
                        MS141_WorkCPRCollectEntity cprCollectEntity = null;
                        if(kpiItemEntity.getHadInputOrChoiceValuesFromBundle(kpiAndPerValueBundle1).size() > 0 || kpiItemEntity.getHadTakedPhotosFromBundle(kpiAndPerValueBundle1).size() > 0) {
                               cprCollectEntity = getCprCollectEntity(kpiItemEntity, kpiAndPerValueBundle1);
                            cprCollectEntity.setRS26ID(object1.RS26_TID);
                            cprCollectEntity.setObject1ID(object1.ID);
                            cprCollectEntity.setObject1Name(object1.Name);
                            cprCollectEntity.setObject1Type(object1.Type);

				            lstDatas.add(cprCollectEntity);
                            lstScoreDatas.add(getCprCollectScoreEntity(kpiItemEntity.getItemSelfScore(), cprCollectEntity.getTID()));

                            if(kpiItemEntity.isReview())
                            {
                                MS76_CPRCollectLastEntity historyCollectEntity = save_copyCprCollectEntity(cprCollectEntity);
                                historyCollectEntity.setObject1ID(object1.ID);
                                historyCollectEntity.setObject1Name(object1.Name);
                                historyCollectEntity.setObject1Type(object1.Type);
                                lstReviewDatas.add(historyCollectEntity);
                            }
                            List<TS52_WorkCPRCollectPhotoEntity> lst = getCprCollectPhotoList(kpiItemEntity, kpiAndPerValueBundle1, cprCollectEntity.getTID());
                            for(TS52_WorkCPRCollectPhotoEntity entity : lst){
                                if(!entity.getWorkCPRCollectID().equals(cprCollectEntity.getTID())){
                                    LogEx.e(getClass().getSimpleName(),"Mode1","【理论上不会】出现TS17表关联不到MS52表的情况",cprCollectEntity.getTID());
                                    entity.setWorkCPRCollectID(cprCollectEntity.getTID());
                                }
                            }
                            lstPhotos.addAll(lst);
                        }
                        lstMaLiKpiItem = save_add2MaLiList(lstMaLiKpiItem, cprCollectEntity, kpiItemEntity);
                    }
                }
                break;
            case Mode2:
                List<CprSimpleObjectEntity> mLoopObject1List2 = null;
                switch (mCprCollectMode)
                {
                    case MODE_01_对象整体:
                        mLoopObject1List2 = mObject1List;
                        break;
                    case MODE_02_对象可选_必填:
                    case MODE_03_对象可选:
                    default:
                        mLoopObject1List2 = mLastCheckedObject1ListEntitys;// 已选的才会保存。不是全部
                        break;

                }
                for(CprSimpleObjectEntity object1 : mLoopObject1List2)
                {
                    // Object1 entries with no children are skipped. Checked entries restored from
                    // instance state are separate instances, so they find their children only
                    // through the equality the map relies on.
                    ArrayList<CprSimpleObjectEntity> object2EntityList = mObject1AndObject2ListMap.get(object1);
                    if(object2EntityList == null)
                    {
                        continue;
                    }
                    for(CprSimpleObjectEntity object2: object2EntityList)
                    {
                        // In Mode2 values are keyed by the object2's MS51_TID, and the record's
                        // RS26ID comes from object2 while both object levels are stored on it.
                        Bundle kpiAndPerValueBundle2 = bundle.getBundle(object2.MS51_TID);
                        for(KpiItemEntity kpiItemEntity: mKpiList)
                        {
                            MS141_WorkCPRCollectEntity cprCollectEntity = null;

                            if(kpiItemEntity.getHadInputOrChoiceValuesFromBundle(kpiAndPerValueBundle2).size() > 0 || kpiItemEntity.getHadTakedPhotosFromBundle(kpiAndPerValueBundle2).size() > 0) {
				                cprCollectEntity = getCprCollectEntity(kpiItemEntity, kpiAndPerValueBundle2);
                                cprCollectEntity.setRS26ID( object2.RS26_TID);
                                cprCollectEntity.setObject1ID(object1.ID);
                                cprCollectEntity.setObject1Name(object1.Name);
                                cprCollectEntity.setObject1Type(object1.Type);
                                cprCollectEntity.setObject2ID(object2.ID);
                                cprCollectEntity.setObject2Name(object2.Name);
                                cprCollectEntity.setObject2Type(object2.Type);
                                lstDatas.add(cprCollectEntity);
                                lstScoreDatas.add(getCprCollectScoreEntity(kpiItemEntity.getItemSelfScore(), cprCollectEntity.getTID()));

                                if(kpiItemEntity.isReview())
                                {
                                    MS76_CPRCollectLastEntity historyCollectEntity = save_copyCprCollectEntity(cprCollectEntity);
                                    historyCollectEntity.setObject1ID(object1.ID);
                                    historyCollectEntity.setObject1Name(object1.Name);
                                    historyCollectEntity.setObject1Type(object1.Type);
                                    historyCollectEntity.setObject2ID(object2.ID);
                                    historyCollectEntity.setObject2Name(object2.Name);
                                    historyCollectEntity.setObject2Type(object2.Type);
                                    lstReviewDatas.add(historyCollectEntity);
                                }

                                List<TS52_WorkCPRCollectPhotoEntity> lst = getCprCollectPhotoList(kpiItemEntity, kpiAndPerValueBundle2, cprCollectEntity.getTID());
                                for(TS52_WorkCPRCollectPhotoEntity entity : lst){
                                    if(!entity.getWorkCPRCollectID().equals(cprCollectEntity.getTID())){
                                        LogEx.e(getClass().getSimpleName(),"Mode2","【理论上不会】出现TS17表关联不到MS52表的情况",cprCollectEntity.getTID());
                                        entity.setWorkCPRCollectID(cprCollectEntity.getTID());
                                    }
                                }
                                lstPhotos.addAll(lst);
                            }
                            lstMaLiKpiItem = save_add2MaLiList(lstMaLiKpiItem, cprCollectEntity, kpiItemEntity);
                        }
                    }
                }
                break;
        }

        // Final consistency pass: any photo whose parent ID is not among the saved record TIDs is
        // logged, but kept.
        List<String> listId = new ArrayList<>();
    	for(MS141_WorkCPRCollectEntity collectEntity : lstDatas){
    		listId.add(collectEntity.getTID());
    	}
		for(TS52_WorkCPRCollectPhotoEntity entity : lstPhotos){
			if(!listId.contains(entity.getWorkCPRCollectID())){
				LogEx.e(getClass().getSimpleName(),"【理论上不会】出现TS17表关联不到MS52表的情况","TS52_WorkCPRCollectPhotoEntity.TID:",entity.getTID());
			}
		}
        // 放缓存数据中
        CprNeedSaveData needSaveData = new CprNeedSaveData();
        needSaveData.lstDatas = lstDatas;
        needSaveData.lstReviewDatas = lstReviewDatas;
        needSaveData.lstPhotos = lstPhotos;
        needSaveData.lstScoreDatas=lstScoreDatas;
        needSaveData.LastVisitRecordID = LastVisitRecordID;
        save_getMali(lstMaLiKpiItem);
        getStateManager().setNeedSaveData(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), needSaveData);
    }

    /**
     * Each call creates a new UUID, so record TIDs change on every save. Values are joined with
     * ",", for example [a, b] gives "a,b" and an empty list gives "". A result equal to "null" in
     * any case is stored as null.
     */
    private MS141_WorkCPRCollectEntity getCprCollectEntity(KpiItemEntity kpiItemEntity, Bundle kpiAndPerValueBundle)
    {
        MS141_WorkCPRCollectEntity cprCollectEntity = new MS141_WorkCPRCollectEntity();
        cprCollectEntity.setTID(RandomUtils.getRrandomUUID());
        cprCollectEntity.setIsDelete("0");
        cprCollectEntity.setWorkRecordID(getVisitRecordID());
        cprCollectEntity.setWorkDate(VSfaInnerClock.getCurrentDateTime4DB());
        cprCollectEntity.setRS24ID(kpiItemEntity.getValue("RS24_TID"));
        cprCollectEntity.setRS27ID(getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        cprCollectEntity.setCPRItemID(kpiItemEntity.getItemID());
        cprCollectEntity.setCPRItemName(kpiItemEntity.getItemName());
        cprCollectEntity.setItemValue(TextUtils.join(",", kpiItemEntity.getHadInputOrChoiceValuesFromBundle(kpiAndPerValueBundle)));
        if("null".equalsIgnoreCase(cprCollectEntity.getItemValue()))
        {
            cprCollectEntity.setItemValue(null);
        }
        return cprCollectEntity;
    }

    /**
     * Photos with an empty original path are skipped, and the sequence counts only kept photos
     * starting at 1. For example paths [p1, "", p3] give sequences 1 and 2. GPS accuracy,
     * longitude, latitude and address are copied only when the photo carries GPS info.
     */
    private List<TS52_WorkCPRCollectPhotoEntity> getCprCollectPhotoList(KpiItemEntity kpiItemEntity, Bundle kpiAndPerValueBundle, String workCPRCollectID)
    {
        List<TS52_WorkCPRCollectPhotoEntity> photoEntityList = new ArrayList<>();
        if(kpiItemEntity.getHadTakedPhotosFromBundle(kpiAndPerValueBundle).size() == 0)
        {
            return photoEntityList;
        }
        int sequence = 1;
        for(PhotoPanelEntity photoPanelEntity : kpiItemEntity.getHadTakedPhotosFromBundle(kpiAndPerValueBundle))
        {
            if(net.fentalio.framework.utils.TextUtils.isEmpty(photoPanelEntity.getOriginalPath()))
            {
                continue;
            }
            TS52_WorkCPRCollectPhotoEntity photoEntity = new TS52_WorkCPRCollectPhotoEntity();
            photoEntity.setTID(RandomUtils.getRrandomUUID());
            photoEntity.setWorkCPRCollectID(workCPRCollectID);
            photoEntity.setPhotoDateTime(photoPanelEntity.getPhotoDate());
            photoEntity.setCPRItemImageUrl(photoPanelEntity.getOriginalPath4save());
            photoEntity.setPhotoTypeKey(kpiItemEntity.getPhotoTypeKey());
            photoEntity.setSequence(NumberUtils.getInt(sequence));
            photoEntity.setIsDelete("0");
            photoEntity.setWorkRecordID(getVisitRecordID());
            if(photoPanelEntity.getGpsInfo() != null)
            {
                photoEntity.setAccuracy(String.valueOf(photoPanelEntity.getGpsInfo().getAccuracy()));
                photoEntity.setLNG(String.valueOf(photoPanelEntity.getGpsInfo().getLongitude()));
                photoEntity.setLAT(String.valueOf(photoPanelEntity.getGpsInfo().getLatitude()));
                photoEntity.setLocation(photoPanelEntity.getGpsInfo().getAddress());
            }
            photoEntityList.add(photoEntity);
            sequence++;
        }
        return photoEntityList;
    }

    /**
     * The self score is formatted through NumberUtils.getPrice before storing; the link to the
     * record is its TID.
     */
    private MS143_WorkCPRCollectScoreEntity getCprCollectScoreEntity(double selfScore, String workCPRCollectID)
    {
        MS143_WorkCPRCollectScoreEntity scoreEntity = new MS143_WorkCPRCollectScoreEntity();
        scoreEntity.setTID(RandomUtils.getRrandomUUID());
        scoreEntity.setWorkCPRCollectID(workCPRCollectID);
        scoreEntity.setSelfScore(NumberUtils.getPrice(selfScore));
        scoreEntity.setIsDelete("0");
        return scoreEntity;
    }

    /**
     * Builds the messages shown as this group's errors. Mode0 lists each missing item by name.
     * Mode1 lists an object1 name once per object, and Mode2 lists "object1:object2" once per
     * child. An item that has its value still gets a message when AI_OCR_Manager reports no cached
     * auto score for this visit. In Mode1 and Mode2 the first problem ends the check for that
     * object, so each object yields at most one message.
     */
    private List<String> getRequiredAndNoValueList(Bundle bundle){
        List<String> errorsList = new ArrayList<>();
        switch (mListMode)
        {
            case Mode0:
                Bundle kpiAndPerValueBundle1 = bundle.getBundle(mObject1List.get(0).MS51_TID);
                for (KpiItemEntity kpiItemEntity : mKpiList) {
                    if (kpiItemEntity.isRequiredAndNoValue(kpiAndPerValueBundle1)) {
                        errorsList.add(kpiItemEntity.getItemName());
                    }else{
                        if(AI_OCR_Manager.isHadNoAutoScoreCachedInfoInDB(kpiItemEntity, getVisitRecordID(), 6)) {
                            errorsList.add(String.format("%s 需要点击AI识别按钮",kpiItemEntity.getItemName()));
                        }
                    }
                }
                break;
            case Mode1:
                List<CprSimpleObjectEntity> mLoopObject1List = null;
                switch (mCprCollectMode)
                {
                    case MODE_01_对象整体:
                        mLoopObject1List = mObject1List;
                        break;
                    case MODE_02_对象可选_必填:
                    case MODE_03_对象可选:
                    default:
                        mLoopObject1List = mLastCheckedObject1ListEntitys;// 已选的才会保存。不是全部
                        break;

                }
                for(CprSimpleObjectEntity object1 : mLoopObject1List)
                {
                    Bundle kpiAndPerValueBundle2 = bundle.getBundle(object1.MS51_TID);
                    for(KpiItemEntity kpiItemEntity: mKpiList)
                    {
                        if(kpiItemEntity.isRequiredAndNoValue(kpiAndPerValueBundle2))
                        {
                            errorsList.add(object1.Name);
                            break;
                        }else{
                            if(AI_OCR_Manager.isHadNoAutoScoreCachedInfoInDB(kpiItemEntity, getVisitRecordID(), 6)) {
                                errorsList.add(String.format("%s 需要点击AI识别按钮",kpiItemEntity.getItemName()));
                                break;
                            }
                        }
                    }
                }
                break;
            case Mode2:
                List<CprSimpleObjectEntity> mLoopObject1List2 = null;
                switch (mCprCollectMode)
                {
                    case MODE_01_对象整体:
                        mLoopObject1List2 = mObject1List;
                        break;
                    case MODE_02_对象可选_必填:
                    case MODE_03_对象可选:
                    default:
                        mLoopObject1List2 = mLastCheckedObject1ListEntitys;// 已选的才会保存。不是全部
                        break;

                }
                for(CprSimpleObjectEntity object1 : mLoopObject1List2)
                {
                    ArrayList<CprSimpleObjectEntity> object2EntityList = mObject1AndObject2ListMap.get(object1);
                    // Object1 entries without children have nothing to validate in Mode2.
                    if(object2EntityList == null || object2EntityList.isEmpty())
                    {
                        continue;
                    }
                    for(CprSimpleObjectEntity object2: object2EntityList)
                    {
                        Bundle kpiAndPerValueBundle2 = bundle.getBundle(object2.MS51_TID);
                        for(KpiItemEntity kpiItemEntity: mKpiList) {
                            if (kpiItemEntity.isRequiredAndNoValue(kpiAndPerValueBundle2)) {
                                errorsList.add(object1.Name + ":" + object2.Name);
                                break;
                            }else{
                                if(AI_OCR_Manager.isHadNoAutoScoreCachedInfoInDB(kpiItemEntity, getVisitRecordID(), 6)) {
                                    errorsList.add(String.format("%s 需要点击AI识别按钮",kpiItemEntity.getItemName()));
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
        }
        return errorsList;
    }

    /**
     * Only control types 20 and 21 take part. The list is created on the first such item even
     * without a value, and a MaLiUtils string from the item name and value is added only for a
     * non-blank value.
     */
    private List<String> save_add2MaLiList(List<String> lstMaLiKpiItem, MS141_WorkCPRCollectEntity cprCollectEntity, KpiItemEntity kpiItemEntity) {
        if(kpiItemEntity.getControlType() == 20 || kpiItemEntity.getControlType() == 21) {
            if(lstMaLiKpiItem == null) {
                lstMaLiKpiItem = new ArrayList<>();
            }
            if(cprCollectEntity != null && !net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(cprCollectEntity.getItemValue()))
            {
                lstMaLiKpiItem.add(MaLiUtils.getMaLiString(kpiItemEntity.getItemName(), cprCollectEntity.getItemValue()));
            }
        }
        return lstMaLiKpiItem;
        }
    /**
     * Copies the record's identifying fields and value into a new MS76 row with its own UUID,
     * stamped with the current login account, person and time; object fields are set by the
     * caller.
     */
    private MS76_CPRCollectLastEntity save_copyCprCollectEntity(MS141_WorkCPRCollectEntity cprCollectEntity)
    {
        MS76_CPRCollectLastEntity historyCollectEntity  = new MS76_CPRCollectLastEntity();
        historyCollectEntity.setTID(RandomUtils.getRrandomUUID());
        historyCollectEntity.setVisitRecordID(cprCollectEntity.getWorkRecordID());
        historyCollectEntity.setCustomerID(getCustomerID());
        historyCollectEntity.setRS27ID(getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        historyCollectEntity.setRS26ID(cprCollectEntity.getRS26ID());
        historyCollectEntity.setRS24ID(cprCollectEntity.getRS24ID());
        historyCollectEntity.setCPRItemName(cprCollectEntity.getCPRItemName());
        historyCollectEntity.setItemValue(cprCollectEntity.getItemValue());

        historyCollectEntity.setCollectAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        historyCollectEntity.setCollectDate(VSfaInnerClock.getCurrentDateTime4DB());
        historyCollectEntity.setCollectPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        historyCollectEntity.setIsDelete("0");
        return historyCollectEntity;
    }
    /**
     * A null list means no item of type 20 or 21 exists, and nothing is sent. Otherwise each entry
     * is split on commas and the flattened result is given to the hosting activity under this
     * step's ID, even when it is empty.
     */
    private void save_getMali(List<String> cprCollectMaLiItemValueList) {
        if(cprCollectMaLiItemValueList == null) {
            return;
        }
        List<String> result = new ArrayList<>();
        for(String s : cprCollectMaLiItemValueList)
        {
            result.addAll(Arrays.asList(s.split(",")));
        }
        if(getActivity() != null && getActivity() instanceof WorkStepManagerActivity)
        {
            WorkStepManagerActivity workStepManagerActivity = (WorkStepManagerActivity) getActivity();
            workStepManagerActivity.setCurrentMaLiItemList(getWorkStepId(), result);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON:{
                // For the top-right button msg.obj is the KPI item itself. Its existing photos are
                // passed in, and its own options then override the max take count from the global
                // setting set above. The AI panel is used only when AI OCR auto score is enabled
                // both globally and for the item.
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
                photoPanelArgs.addWaterMark("DISTANCE", getDistance());
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                photoPanelArgs.PhotoList = kpiItemEntity.getHadTakedPhotos();
                photoPanelArgs.DefaultStartFrontCamera = kpiItemEntity.getTakePhotoOnlyOptions().isDefaultStartFrontCamera();
                photoPanelArgs.MaxPhotoTakeCount = kpiItemEntity.getTakePhotoOnlyOptions().getImageMaxTakeCount();

                if(AI_OCR_Manager.isEnableAiOcr4AutoScore() && kpiItemEntity.getTakePhotoOnlyOptions().isEnableAI()) {
                    PhotoPanelActivity.openPhotoPanel4Ai(this, REQUEST_CODE_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON, photoPanelArgs);
                }else{
                    PhotoPanelActivity.openPhotoPanel(this, REQUEST_CODE_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON, photoPanelArgs);
                }
            }
                break;
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW: {
                View gridView = (View) msg.obj;
                // For the grid msg.obj is the view, and the KPI item is its tag. Control type 19
                // allows one photo and uses the door-photo request; other types pass the item's
                // photos without their last entry.
                KpiItemEntity kpiItemEntity  = (KpiItemEntity) gridView.getTag();
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = kpiItemEntity.getItemID();
                photoPanelArgs.Name = kpiItemEntity.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();

                if(19 == kpiItemEntity.getControlType()){
                    photoPanelArgs.MaxPhotoTakeCount = 1;
                }else{
                    List<PhotoPanelEntity> list = kpiItemEntity.getHadTakedPhotos();
                    list.remove(list.size() - 1);//去除掉最后一个
                    photoPanelArgs.PhotoList = list;
                }
                photoPanelArgs.StartMode = 1;
                photoPanelArgs.addWaterMark("03", getCustomerName());
                photoPanelArgs.addWaterMark("04", getCustomerNumber());
                photoPanelArgs.addWaterMark("05", getAddress());
                photoPanelArgs.addWaterMark("DISTANCE", getDistance());
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();

                if(19 == kpiItemEntity.getControlType()){
                    photoPanelArgs.DefaultStartFrontCamera = CM01_LesseeCM.isTakeDoorPhotoDefaultStartFrontCamera();
                    PhotoPanelActivity.openPhotoPanel(CprFragment.this, REQUEST_CODE_TAKE_DOOR_PHOTO, photoPanelArgs);
                }else{
                    // Routing order for other types: the all-in-one panel covering every capture
                    // item when the lessee enables it, then the AI OCR camera, then the AI photo
                    // panel, and otherwise the plain panel with the item's own camera options.
                    if(CM01_LesseeCM.isEnableAllInOneTakePhotoMode()) {
                        PhotoPanelArgsWithTypeList photoPanelArgsWithTypeList = new PhotoPanelArgsWithTypeList();
                        photoPanelArgsWithTypeList.setSelectedType(photoPanelArgs);
                        photoPanelArgsWithTypeList.setTypeItemList(getPhotoPanelArgsList());
                        PhotoPanelWithTypeListActivity.openPhotoPanel(CprFragment.this, REQUEST_CODE_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW, photoPanelArgsWithTypeList);
                    }else{
                        if(AI_OCR_Manager.isEnableStartAiOcrCamera4AutoScore(kpiItemEntity)) {
                                onAiOcrTakePhotoButtonClick(photoPanelArgs);
                        }else {
                            if (AI_OCR_Manager.isEnableAiOcr4AutoScore() && kpiItemEntity.getTakePhotoOnlyOptions().isEnableAI()) {
                                PhotoPanelActivity.openPhotoPanel4Ai(CprFragment.this, REQUEST_CODE_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW, photoPanelArgs);
                            } else {
                                photoPanelArgs.DefaultStartFrontCamera = kpiItemEntity.getTakePhotoOnlyOptions().isDefaultStartFrontCamera();
                                photoPanelArgs.MaxPhotoTakeCount = kpiItemEntity.getTakePhotoOnlyOptions().getImageMaxTakeCount();
                                PhotoPanelActivity.openPhotoPanel(CprFragment.this, REQUEST_CODE_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW, photoPanelArgs);
                            }
                        }
                    }
                }
            }
            break;
            // The adapter reports a deleted photo; refreshing redraws the list.
            case KpiListViewAdapter.MSG_WHAT_DELETE_INDEX_PHOTO:
                mCprExpandableListAdapter.refresh();
                break;
        }
        return false;
    }

    /**
     * Builds the per-item pages for the all-in-one panel. Only items marked for capture with
     * control type 4 produce args, and type 19 is excluded explicitly. A trailing photo entry with
     * a blank path is dropped so only real photos are passed.
     */
    private List<PhotoPanelArgs> getPhotoPanelArgsList() {
        List<PhotoPanelArgs> dataList = new ArrayList<>();
        for(KpiItemEntity entity : mCprExpandableListAdapter.mKpiList){
            if(!entity.isCapture()){
                continue;
            }
            if (entity.getControlType() == 19) {
                continue;
            }

            if(entity.getControlType() == 4) {
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = entity.getItemID();
                photoPanelArgs.Name = entity.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                List<PhotoPanelEntity> list = entity.getHadTakedPhotos();
                if(list.size() != 0){
                    PhotoPanelEntity lastPhoto = list.get(list.size() - 1);
                    if (net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(lastPhoto.getOriginalPath())) {
                        list.remove(lastPhoto);
                    }
                }
                photoPanelArgs.PhotoList = list;
                photoPanelArgs.StartMode = 1;
                photoPanelArgs.addWaterMark("03", getCustomerName());
                photoPanelArgs.addWaterMark("04", getCustomerNumber());
                photoPanelArgs.addWaterMark("05", getAddress());
                photoPanelArgs.addWaterMark("DISTANCE", getDistance());
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                photoPanelArgs.DefaultStartFrontCamera = entity.getTakePhotoOnlyOptions().isDefaultStartFrontCamera();
                photoPanelArgs.MaxPhotoTakeCount = entity.getTakePhotoOnlyOptions().getImageMaxTakeCount();
                dataList.add(photoPanelArgs);

                continue;
            }
        }
        return dataList;
    }

	/**
	 * Set from last-visit rows in initData or from saved instance state, and copied into each
	 * CprNeedSaveData package.
	 */
	private String LastVisitRecordID;
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (mLastCheckedObject1ListEntitys.size() > 0) {
            // The cast holds because the field is created as an ArrayList.
            outState.putParcelableArrayList("mLastCheckedObject1ListEntitys", (ArrayList<? extends Parcelable>) mLastCheckedObject1ListEntitys);
        }
        if(mCprExpandableListAdapter != null)
        {
            mCprExpandableListAdapter.onSaveInstanceState(outState);
        }
        outState.putString("LastVisitRecordID", LastVisitRecordID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView_ListView, so the broadcast no longer refreshes
        // an adapter after destruction.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    private CprExpandableListAdapterBase mCprExpandableListAdapter;

    /**
     * The adapter returns -2 for no change, -1 for no match, or otherwise the group position. A
     * hit expands and scrolls to that group and becomes the start point for the next search. For
     * example position 4 shows item 5, since the toast counts from 1.
     */
    private void quicklyLocate(String filter, int direction) {
        CprExpandableListAdapterBase cprExpandableListAdapter = mCprExpandableListAdapter;
        if (cprExpandableListAdapter == null) {
            return;
        }
        int position = cprExpandableListAdapter.quicklyLocate(filter, mLastMatchItemPosition, direction);
        switch (position) {
            case -2://未发生变化
                break;
            case -1://没找到
                ToastEx.show("无法找到能匹配“" + filter + "”的项");
                break;
            default:
                mListView.expandGroup(position);
                mListView.smoothScrollToPosition(position);
                mLastMatchItemPosition = position;
                ToastEx.show("找到第" + (1 + position) + "项");
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.canCollect:
                getStateManager().setCprModelKeyStatus(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), R.id.canCollect);
                getRadioGroup(R.id.radioGroupIsCollect).setTag(true);
                switch (mListMode)
                {
                    // Mode0 has its single fixed object, so choosing canCollect shows it at once;
                    // in Mode1 and Mode2 the user adds objects through the add button.
                    case Mode0:
                        mCprExpandableListAdapter.setObject1List(mObject1List);
                        mCprExpandableListAdapter.refresh();
                        break;
                    case Mode1:
                    case Mode2:
                    default:
                        getView(R.id.btnAdd).setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case R.id.unCanCollect:
                // 询问是否清楚当页面下的所有数据
                if (getRadioGroup(R.id.radioGroupIsCollect).getTag() == null) {
                    //第一次进来
                    getStateManager().setCprModelKeyStatus(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), R.id.unCanCollect);
                    getRadioGroup(R.id.radioGroupIsCollect).setTag(true);
                } else {
                    getRadioGroup(R.id.radioGroupIsCollect).setTag(true);
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setMessage("此操作会丢失当页面采集的所有数据，是否继续？")
                            .setNegativeButton(R.string.label_No, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The listener is detached while checking canCollect again, so
                                    // the revert does not run onCheckedChanged. The stored status
                                    // was not changed in this branch and needs no update.
                                    getRadioGroup(R.id.radioGroupIsCollect).setOnCheckedChangeListener(null);
                                    getRadioGroup(R.id.radioGroupIsCollect).check(R.id.canCollect);
                                    getRadioGroup(R.id.radioGroupIsCollect).setOnCheckedChangeListener(CprFragment.this);
                                }
                            })
                            .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Order matters: the status is stored first, and the adapter's
                                    // value Bundle is then cleared in place through the reference
                                    // getKpiItemValueWithObjectMap returns.
                                    getStateManager().setCprModelKeyStatus(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), R.id.unCanCollect);
                                    getView(R.id.btnAdd).setVisibility(View.GONE);
                                    mCprExpandableListAdapter.setObject1List(null);
                                    mCprExpandableListAdapter.getKpiItemValueWithObjectMap().clear();
                                    mLastCheckedObject1ListEntitys.clear();
                                    getStateManager().setHistoryAdapterList(getCustomerID(), getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
                                    // 清楚缓存数据
                                    getStateManager().setNeedSaveData(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
                                    // 更改错误信息
                                    getStateManager().setErrorList(getRS27_CPRObjectGroup_CPRGroupEntity().getTID(), null);
                                }
                            })
                            .show();
                }
                break;
            default:
                break;
        }
    }

    private void onAiOcrTakePhotoButtonClick(final PhotoPanelArgs photoPanelArgs) {
        // Starts the AI OCR camera with code 6 and the visit record ID. An OK result forwards the
        // photos to the adapter by item ID, and a final recognition result goes to the adapter
        // through onAiOcrFinalSuccess.
        AI_OCR_CameraActivity.startForResult(mFragment, 6,
                getVisitRecordID(),
                photoPanelArgs,
                getVisitRecordID(),
                "MS140_WorkRecord",
                new OnAiOcrSuccessListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) {
                            return;
                        }
                        PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                        mCprExpandableListAdapter.onTakePhotoSuccessed(photoPanelArgs.ID, photoPanelArgs.PhotoList);
                        super.onActivityResult(resultCode, data);
                    }

                    @Override
                    public void onAiOcrSuccess(AI_OCR_Result result) {
                        mCprExpandableListAdapter.onAiOcrFinalSuccess(result);
                    }
                });
    }

}
