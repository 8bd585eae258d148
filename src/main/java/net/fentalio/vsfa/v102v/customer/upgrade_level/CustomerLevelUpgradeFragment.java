/*
 * Builds the customer level upgrade step of a visit. The user picks one upgrade condition from the
 * levels ahead of the customer's current one and takes proof photos. A notice is shown instead
 * when an application is already pending or no condition is available. onCreateViewEx builds the
 * view once, loading the level map before any views are added. The selection and the photos live
 * in one save-data object that the state manager owns and that is fetched lazily, so every adapter
 * and callback reads and writes the same instance, which the manager later validates and persists.
 */
package net.fentalio.vsfa.v102v.customer.upgrade_level;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.WorkBaseFragment;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**客户升级*/
public class CustomerLevelUpgradeFragment extends WorkBaseFragment<CustomerLevelUpgradeManager> {
    /**
     * Maps level key to display name, in the order the levels are tried. initData fills it before
     * initView reads it.
     */
    private Map<String, String> mCustomerLevels;
    private PhotoPanelAdapter mPhotoPanelAdapter;
    /**
     * Holds one adapter per level grid that has conditions. They are refreshed together so that
     * only one button across all grids shows as checked. If it is still empty after
     * initView_LevelList, no condition can be offered.
     */
    private final List<BaseAdapterEx3> mSelectButtonAdapterList = new ArrayList<>();

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.activity_customer_level_upgrade, container, false);

        initData();
        initView();

        return mainView;
    }

    /**
     * Creates and stores the save data on first use, so a restored state keeps earlier selections
     * and photos while a fresh one starts empty.
     */
    private CustomerLevelUpgradeManagerNeedSaveData getNeedSaveData(){
        CustomerLevelUpgradeManagerNeedSaveData s = getStateManager().getNeedSaveData();
        if(s == null){
            s = new CustomerLevelUpgradeManagerNeedSaveData();
            getStateManager().setNeedSaveData(s);
        }
        return s;
    }

    private void initData() {
        mCustomerLevels = CustomerEntity.CustomerDao.getCustomerLevels();
    }

    private void initView() {
        LinearLayout root = (LinearLayout) getView(android.R.id.list);//后续程序可能会根据不同的状态，动态添加子view，所以这里要使用LinearLayout
        //首先检查此客户是否已经存在一条待审核的客户升级记录，如果有，那么直接提示“已有升级记录不可操作”。
        int count = Utils.obj2int(DBHelper.getStringByArgs("select count(tid) from MS288_CusLevelUpRecord where IsDelete=0 and AuditStatus='01' and CustomerID=?1;",
                new String[]{getCustomerID()}),0);
        // Pending means AuditStatus '01', the same status the manager writes when saving. Once an
        // application is saved for this customer, later opens show only the notice until that
        // record's status changes or it is deleted.
        if(count>0){
            root.addView(getLayoutInflater().inflate(R.layout.activity_customer_level_upgrade_had_one, root, false));
        }else {
            initView_LevelList(root);
            //检查是否有选择按钮
            if (mSelectButtonAdapterList.isEmpty()) {//没有可用的升级选项则报错，并不再绘制后续控件
                root.addView(getLayoutInflater().inflate(R.layout.activity_customer_level_upgrade_empty_mode, root, false));
                return;
            }

            initView_PhotoList(root);
        }
    }

    private void initView_LevelList(LinearLayout root) {
        String currentCustomerLevelKey = TextUtils.valueOfNoNull(getCustomerLevelKey());
        // The loop stops at the customer's current level, even one with no conditions, so only
        // levels ahead of it in map order are offered. Levels without conditions are skipped. If
        // the current key is not in the map, every level with conditions is shown.
        for (Map.Entry<String, String> customerLevelEntry : mCustomerLevels.entrySet()) {
            if(currentCustomerLevelKey.equals(customerLevelEntry.getKey())){
                break;
            }
            // Conditions are queried per level inside the loop, so a level whose conditions are
            // all disabled or deleted gets no section at all.
            List<KeyValueEntity> list = CM21_CusLevelUpEntity.DAO.getList(customerLevelEntry.getKey());
            if(list.isEmpty()){
                continue;
            }
            View listView = getLayoutInflater().inflate(R.layout.activity_customer_level_upgrade_select_item, root, false);
            root.addView(listView);
            TextView txvName = (TextView) listView.findViewById(R.id.txvName);
            txvName.setText(customerLevelEntry.getValue());
            // The adapter keeps the level key so that a click can record which level the chosen
            // condition belongs to.
            InnerAdapterForSelectButton adapter = new InnerAdapterForSelectButton(getActivity(), customerLevelEntry.getKey(), list);
            ((GridView) listView.findViewById(R.id.gridView1)).setAdapter(adapter);
            mSelectButtonAdapterList.add(adapter);
        }
    }

    private void initView_PhotoList(LinearLayout root) {
        // The adapter is given the save data's own photo list, so adding to or removing from that
        // list and then calling refresh updates the grid.
        mPhotoPanelAdapter = new PhotoPanelAdapter(getActivity(), getNeedSaveData().mTakedPhotoList);
        mPhotoPanelAdapter.setIsNeedShowAddButton(true);
        //照片数量达到上限时隐藏添加按钮
        mPhotoPanelAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mPhotoPanelAdapter.setIsNeedShowAddButton(getNeedSaveData().mTakedPhotoList.size() < VSfaConfig.getImageMaxTakeCount());
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        View listView = getLayoutInflater().inflate(R.layout.activity_customer_level_upgrade_pic_item, root, false);
        root.addView(listView);
        GridView gridView1 = (GridView) listView.findViewById(R.id.gridView1);
        gridView1.setAdapter(mPhotoPanelAdapter);
        gridView1.setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, PhotoPanelEntity item) {
                // An item with no original path is the add tile, not a photo.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())) {
                    initView_PhotoList_onTakePhotoClick();
                } else {
                    initView_PhotoList_showViewOrDeleteDialog(item, position);
                }
            }
        });
    }

    private void initView_PhotoList_onTakePhotoClick() {
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        // Only the remaining allowance is passed: a limit of 5 with 2 photos already taken lets
        // the camera take 3 more.
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - getNeedSaveData().mTakedPhotoList.size();
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoList = null;
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        // Stamps the customer name, number, address and distance onto the photos as watermarks.
        photoPanelArgs.addWaterMark("03", getCustomerName());
        photoPanelArgs.addWaterMark("04", getCustomerNumber());
        photoPanelArgs.addWaterMark("05", getAddress());
        photoPanelArgs.addWaterMark("DISTANCE", getDistance());
        PhotoPanelActivity.openPhotoPanel(mFragment, photoPanelArgs, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A cancelled or empty result leaves the list unchanged. Otherwise new photos are
                // appended after the existing ones before the grid is redrawn.
                if (resultCode != Activity.RESULT_OK || data == null)
                    return;
                PhotoPanelArgs result = PhotoPanelActivity.getPhotoPanelArgs(data);
                if (result.PhotoList != null && !result.PhotoList.isEmpty()) {
                    getNeedSaveData().mTakedPhotoList.addAll(result.PhotoList);
                    mPhotoPanelAdapter.refresh();
                }
            }
        });
    }

    private void initView_PhotoList_showViewOrDeleteDialog(final PhotoPanelEntity item, final int position) {
        // The dialog needs a live activity, so the click is ignored when the fragment is detached.
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                        Arrays.asList("查看大图", "删除")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Index 0 opens the full-size viewer at this position over the whole photo
                        // list. Index 1 removes the photo object itself, not by position, and then
                        // redraws the grid.
                        if (i == 0) {
                            ShowBigPicActivity.showImage(getActivity(), getNeedSaveData().mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                @Override
                                public String getImagePath(PhotoPanelEntity item) {
                                    return item.getOriginalPath();
                                }
                            });
                        } else if (i == 1) {
                            getNeedSaveData().mTakedPhotoList.remove(item);
                            mPhotoPanelAdapter.refresh();
                        }
                    }
                }).show();
    }

    private void refreshAllSelectButtonAdapter() {
        for (BaseAdapterEx3 selectButtonAdapter : mSelectButtonAdapterList) {
            selectButtonAdapter.refresh();
        }
    }

    /**
     * Stores the level, button key and label together, or clears all three with nulls. It then
     * redraws every level's grid so that a button checked in another level becomes unchecked.
     */
    private void setSelected(final String customerLevelKey, final String buttonKey, final String buttonValue) {
        getNeedSaveData().mSelectedCustomerLevelKey = customerLevelKey;
        getNeedSaveData().mSelectedButtonKey = buttonKey;
        getNeedSaveData().mSelectedButtonValue = buttonValue;
        refreshAllSelectButtonAdapter();
    }

    private boolean isSelected(final String buttonKey) {
        // A null key compares as an empty string. Nothing counts as selected while the stored key
        // is null, because equals on a non-null string returns false for null.
        return TextUtils.valueOfNoNull(buttonKey).equals(getNeedSaveData().mSelectedButtonKey);
    }

    @Override
    public void onSave() {
        ((CustomerLevelUpgradeManager) getStateManager()).setNeedSaveData(getNeedSaveData());
    }

    /**
     * Renders one level's conditions as checkable buttons, each labelled with its entry's value.
     */
    private class InnerAdapterForSelectButton extends BaseAdapterEx3<KeyValueEntity> {
        private final String mCustomerLevelKey;

        public InnerAdapterForSelectButton(Context context, String customerLevelKey, List<KeyValueEntity> data) {
            super(context, R.layout.activity_customer_level_upgrade_select_btn, data);
            mCustomerLevelKey = customerLevelKey;
        }

        @Override
        public void convertView(ViewHolder holder, final KeyValueEntity item) {
            holder.getCheckedTextView(android.R.id.text1).setText(item.getValue());
            holder.getCheckedTextView(android.R.id.text1).setChecked(isSelected(item.getKey()));
            holder.getCheckedTextView(android.R.id.text1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the selected button deselects it. Clicking any other button selects
                    // it and replaces whatever was selected in any level.
                    if (isSelected(item.getKey())) {
                        setSelected(null, null, null);
                    } else {
                        setSelected(mCustomerLevelKey, item.getKey(),item.getValue());
                    }
                }
            });
        }
    }
}
