package net.fentalio.vsfa.v105v.dailywork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.WorkBaseFragment;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiListViewAdapter;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkObjectGroupAndKpiGroupEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkSimpleObjectEntity;

/**
 * 日常工作的一个采集组页：列出采集组的对象（没有对象时整组一项；一级对象；一级对象下再分二级对象），
 * 每个对象填指标组（MS56）里的指标并拍照。离开页面或暂存时把已填的值交给 CprManager
 */
public class CprFragment extends WorkBaseFragment<CprManager> implements Handler.Callback {
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private final Handler mHandler = new Handler(this);
    private DailyWorkObjectGroupAndKpiGroupEntity mGroupEntity;
    private List<KpiItemEntity> mKpiList;
    private final List<DailyWorkSimpleObjectEntity> mObject1List = new ArrayList<>();
    private final Map<DailyWorkSimpleObjectEntity, ArrayList<DailyWorkSimpleObjectEntity>> mObject1AndObject2ListMap = new HashMap<>();
    private CprExpandableListAdapterBase mAdapter;
    private ExpandableListView mListView;
    private int mLocatedPosition = -1;

    private DailyWorkObjectGroupAndKpiGroupEntity getGroupEntity() {
        if (mGroupEntity == null) {
            mGroupEntity = DailyWorkObjectGroupAndKpiGroupEntity.fromJson(getArguments().getString(CprManager.ARGUMENTS_EXTRA_KEY_GROUP_JSON));
        }
        return mGroupEntity;
    }

    private void initData() {
        mObject1List.clear();
        mObject1AndObject2ListMap.clear();
        mKpiList = new CprManager.KpiItemDAO(getActivity()).getEntityList(getGroupEntity().getKpiItemGroupID_MS56());
        Map<String, DailyWorkSimpleObjectEntity> idAndObject1Map = new HashMap<>();
        List<Map<String, String>> rows = DBHelper.getRowListByArgs(DBHelper.getCursorByArgs(R.string.sql_get_dailywork_object_list, getGroupEntity().getObjectGroupID_MS68()));
        List<Map<String, String>> children = new ArrayList<>();
        for (Map<String, String> row : rows) {
            DailyWorkSimpleObjectEntity entity = new DailyWorkSimpleObjectEntity();
            entity.MS69_TID = row.get("MS69_TID");
            entity.Name = row.get("Name");
            if (TextUtils.isEmptyOrOnlyWhiteSpace(row.get("ParentID"))) {
                mObject1List.add(entity);
                idAndObject1Map.put(entity.MS69_TID, entity);
            } else {
                children.add(row);
            }
        }
        for (Map<String, String> row : children) {
            DailyWorkSimpleObjectEntity parent = idAndObject1Map.get(row.get("ParentID"));
            if (parent == null) continue;
            ArrayList<DailyWorkSimpleObjectEntity> list = mObject1AndObject2ListMap.get(parent);
            if (list == null) mObject1AndObject2ListMap.put(parent, list = new ArrayList<>());
            DailyWorkSimpleObjectEntity entity = new DailyWorkSimpleObjectEntity();
            entity.MS69_TID = row.get("MS69_TID");
            entity.Name = row.get("Name");
            list.add(entity);
        }
        // 没有配置对象时，整个采集组当作一个对象来采集
        if (mObject1List.isEmpty()) {
            DailyWorkSimpleObjectEntity entity = new DailyWorkSimpleObjectEntity();
            entity.MS69_TID = getGroupEntity().getRS33_TID();
            entity.Name = getGroupEntity().getGroupName();
            mObject1List.add(entity);
        }
    }

    /** 把暂存的采集值还原成列表适配器读取的状态 */
    private Bundle restoreFromStateManager() {
        List<CprManager.CollectRow> rows = getStateManager().getCollectRows(getGroupEntity().getRS33_TID());
        if (rows.isEmpty()) return null;
        Bundle objectBundles = new Bundle();
        for (CprManager.CollectRow row : rows) {
            Bundle kpiBundle = new Bundle();
            for (CprManager.ItemValue item : row.Items) {
                if (!item.Values.isEmpty()) kpiBundle.putStringArrayList(item.ItemID, new ArrayList<>(item.Values));
                if (!item.Photos.isEmpty()) {
                    ArrayList<PhotoPanelEntity> photos = new ArrayList<>();
                    for (String path : item.Photos) photos.add(new PhotoPanelEntity(path));
                    kpiBundle.putParcelableArrayList(item.ItemID + "PHOTO", photos);
                }
            }
            objectBundles.putBundle(row.ObjectKey, kpiBundle);
        }
        Bundle result = new Bundle();
        result.putBundle(getGroupEntity().getRS33_TID(), objectBundles);
        return result;
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        if (savedInstanceState == null) savedInstanceState = restoreFromStateManager();
        View view = inflater.inflate(R.layout.dailywork_cpr, container, false);
        mListView = view.findViewById(R.id.listView);
        mListView.setGroupIndicator(null);
        boolean hadObject2 = !mObject1AndObject2ListMap.isEmpty();
        if (hadObject2) {
            mAdapter = new CprExpandableListAdapter2(getActivity(), mListView, getGroupEntity(), mObject1List, mObject1AndObject2ListMap, mKpiList, savedInstanceState, mHandler);
        } else if (mObject1List.size() == 1) {
            mAdapter = new CprExpandableListAdapter0(getActivity(), mListView, getGroupEntity(), mObject1List, null, mKpiList, savedInstanceState, mHandler);
        } else {
            mAdapter = new CprExpandableListAdapter1(getActivity(), mListView, getGroupEntity(), mObject1List, null, mKpiList, savedInstanceState, mHandler);
        }
        mListView.setAdapter(mAdapter);
        if (mAdapter instanceof CprExpandableListAdapter0) mListView.expandGroup(0);

        final EditText edtSearchText = view.findViewById(R.id.edtSearchText);
        view.findViewById(R.id.btnNextItem).setOnClickListener(v -> quicklyLocate(edtSearchText.getText().toString(), 0));
        view.findViewById(R.id.btnPreItem).setOnClickListener(v -> quicklyLocate(edtSearchText.getText().toString(), 1));
        view.findViewById(R.id.searchLinearLayout).setVisibility(mObject1List.size() > 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    private void quicklyLocate(String keyword, int direction) {
        int position = mAdapter.quicklyLocate(keyword, mLocatedPosition, direction);
        if (position < 0) {
            if (position == -1) ToastEx.show(R.string.info_daily_work_object_not_found);
            return;
        }
        mLocatedPosition = position;
        mListView.setSelectedGroup(position);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        if (mAdapter != null) mAdapter.onUserVisibleHintChanged(true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON:
                openPhotoPanel((KpiItemEntity) msg.obj, false);
                break;
            case KpiListViewAdapter.MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW:
                openPhotoPanel((KpiItemEntity) ((View) msg.obj).getTag(), true);
                break;
            case KpiListViewAdapter.MSG_WHAT_DELETE_INDEX_PHOTO:
                mAdapter.refresh();
                break;
        }
        return false;
    }

    private void openPhotoPanel(KpiItemEntity kpiItemEntity, boolean fromGridView) {
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.ID = kpiItemEntity.getItemID();
        photoPanelArgs.Name = kpiItemEntity.getItemName();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        List<PhotoPanelEntity> photos = kpiItemEntity.getHadTakedPhotos();
        // 照片格子的最后一格是“拍照”按钮，不是照片
        if (fromGridView && photos != null && !photos.isEmpty() && TextUtils.isEmptyOrOnlyWhiteSpace(photos.get(photos.size() - 1).getOriginalPath())) {
            photos.remove(photos.size() - 1);
            photoPanelArgs.StartMode = 1;
        }
        photoPanelArgs.PhotoList = photos;
        PhotoPanelActivity.openPhotoPanel(this, REQUEST_CODE_TAKE_PHOTO, photoPanelArgs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_CODE_TAKE_PHOTO) {
            if (mAdapter != null) mAdapter.refresh();
            return;
        }
        PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
        mAdapter.onTakePhotoSuccessed(photoPanelArgs.ID, photoPanelArgs.PhotoList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) mAdapter.onSaveInstanceState(outState);
    }

    /** 一个对象键对应的一级、二级对象 */
    private String[] getObject1And2ID(String objectKey) {
        if (objectKey.equals(getGroupEntity().getRS33_TID())) return new String[]{"", ""};
        for (DailyWorkSimpleObjectEntity object1 : mObject1List) {
            if (objectKey.equals(object1.MS69_TID)) return new String[]{objectKey, ""};
        }
        for (Map.Entry<DailyWorkSimpleObjectEntity, ArrayList<DailyWorkSimpleObjectEntity>> entry : mObject1AndObject2ListMap.entrySet()) {
            for (DailyWorkSimpleObjectEntity object2 : entry.getValue()) {
                if (objectKey.equals(object2.MS69_TID)) return new String[]{entry.getKey().MS69_TID, objectKey};
            }
        }
        return new String[]{objectKey, ""};
    }

    @Override
    public void onSave() {
        if (mAdapter == null) return;
        // 让列表先把当前展开对象的输入存入状态
        mAdapter.onSaveInstanceState(new Bundle());
        Bundle allObjects = mAdapter.getKpiItemValueWithObjectMap();
        List<CprManager.CollectRow> rows = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (String objectKey : allObjects.keySet()) {
            Bundle kpiBundle = allObjects.getBundle(objectKey);
            if (kpiBundle == null || kpiBundle.isEmpty()) continue;
            CprManager.CollectRow row = new CprManager.CollectRow();
            String[] objectIds = getObject1And2ID(objectKey);
            row.ObjectKey = objectKey;
            row.Obj1ID = objectIds[0];
            row.Obj2ID = objectIds[1];
            for (KpiItemEntity kpi : mKpiList) {
                CprManager.ItemValue item = new CprManager.ItemValue();
                item.ItemID = kpi.getItemID();
                item.ItemName = kpi.getItemName();
                List<String> values = kpiBundle.getStringArrayList(kpi.getItemID());
                if (values != null) item.Values.addAll(values);
                List<PhotoPanelEntity> photos = kpiBundle.getParcelableArrayList(kpi.getItemID() + "PHOTO");
                if (photos != null) {
                    for (PhotoPanelEntity photo : photos) {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(photo.getOriginalPath())) item.Photos.add(photo.getOriginalPath());
                    }
                }
                if (item.Values.isEmpty() && item.Photos.isEmpty()) {
                    if ("1".equals(kpi.getIsRequired())) errors.add(getObjectName(objectKey) + ":" + kpi.getItemName());
                    continue;
                }
                row.Items.add(item);
            }
            if (!row.Items.isEmpty()) rows.add(row);
        }
        //必填的采集组至少要采集一个对象
        if (rows.isEmpty() && "02".equals(getGroupEntity().getModeKey())) {
            errors.add(getString(R.string.info_daily_work_group_need_collect));
        }
        getStateManager().setCollectRows(getGroupEntity().getRS33_TID(), rows);
        getStateManager().setErrorList(getGroupEntity().getRS33_TID(), errors);
    }

    private String getObjectName(String objectKey) {
        for (DailyWorkSimpleObjectEntity object1 : mObject1List) {
            if (objectKey.equals(object1.MS69_TID)) return object1.Name;
        }
        for (ArrayList<DailyWorkSimpleObjectEntity> list : mObject1AndObject2ListMap.values()) {
            for (DailyWorkSimpleObjectEntity object2 : list) {
                if (objectKey.equals(object2.MS69_TID)) return object2.Name;
            }
        }
        return "";
    }
}
