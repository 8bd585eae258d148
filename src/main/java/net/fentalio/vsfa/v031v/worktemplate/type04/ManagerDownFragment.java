/*
 * Lists the organizations that have been downloaded for offline use, loaded from a Dao, with a
 * search box that filters by name. Tapping or long-pressing an entry opens a dialog to update it,
 * delete it, or end the activity with it as the organization to visit now. Progress arrives
 * through a local broadcast: each status is stored in a map that overrides the stored status in
 * the row, and organizations not yet listed are added. The list is reloaded from the Dao each time
 * the page is selected.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

/**
 * 组织下载管理的Fragment
 */
public class ManagerDownFragment extends VSfaBaseFragment implements AdapterView.OnItemClickListener {
    private List<ManagerDownOrganizationEntity> mOrganizationList;
    private InnerAdapter mInnerAdapter;
    private ManagerDownOrganizationEntity.Dao mOrganizationDao;
    /**
     * One builder is reused on every click; its title and items are set again each time.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Template TID, used to look up the visiting-customer state before any dialog action.
     */
    private String mMS137_WorkTemplateEntity_Tid;
    private DownLoadBroadCast mDownLoadBroadCast;
    /**
     * The organization TID is put under this key when the activity finishes with result code 99.
     */
    public static final String EXTRA_KEY_OF_INTENT_RESULT_LIJIBAIFANG = "立即拜访选中节点的key";
    /**
     * Maps an organization TID to the latest status from broadcasts; in rows it wins over the
     * entity's own status, and "1" blocks the click dialog.
     */
    private Map<String, String> mOrgDownStatuMap = new HashMap<>();

    private AlertDialog.Builder getDialogBuild() {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(getContext());
        }
        return dialogBuilder;
    }

    private void initView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(mInnerAdapter = new InnerAdapter(getContext(), mOrganizationList));
        listView.setOnItemClickListener(this);
        // Returning true consumes the long press, so a plain click does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //一劳永逸的直接调用下单击事件，省得在写个显示长按菜单，然后去调用单击事件
                ManagerDownFragment.this.onItemClick(parent, view, position, id);
                return true;
            }
        });
        EditText edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces shows the full list.
                String value = s.toString().trim();
                mInnerAdapter.filter(value);
            }
        });
        edtSearch.setHint("请输入组织架构名称");
        view.findViewById(R.id.imgBtnOne).setVisibility(View.GONE);
        view.findViewById(R.id.imgBtnTwo).setVisibility(View.GONE);
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_down_fragment, container, false);
        // The arguments must carry the template JSON; only its TID is kept.
        String jsonOfTheEntityCorrespondingToCurrentWorkTemplateEntity = getArguments().getString("当前工作模版Entity对应的JSON");
        MS137_WorkTemplateEntity mMS137_WorkTemplateEntity = JsonUtils.fromJson(jsonOfTheEntityCorrespondingToCurrentWorkTemplateEntity, MS137_WorkTemplateEntity.class);
        mMS137_WorkTemplateEntity_Tid = mMS137_WorkTemplateEntity.getTID();
        mDownLoadBroadCast = new DownLoadBroadCast();
        // Registered here and unregistered in onDestroy.
        LocalBroadcastUtils.registerReceiver(mDownLoadBroadCast, new IntentFilter("manager_down_organization_filter"));
        mOrganizationDao = new ManagerDownOrganizationEntity.Dao(getActivity());
        // This list object is the adapter's data source; later code changes it in place and calls
        // refresh instead of swapping it out.
        mOrganizationList = mOrganizationDao.getDownOrganization();
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastUtils.unregisterReceiver(mDownLoadBroadCast);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InnerAdapter adapter = (InnerAdapter) parent.getAdapter();
        final ManagerDownOrganizationEntity clickEntity = adapter.getItem(position);
        // Only the broadcast status is checked here; a status of "1" that comes only from the
        // stored entity still opens the dialog.
        String downStatuValue = mOrgDownStatuMap.get(clickEntity.getTID());
        if (!TextUtils.isEmpty(downStatuValue) && downStatuValue.equals("1")) {
            ToastEx.makeTextAndShowShort("当前正在更新");
            return;
        }
        final AlertDialog.Builder dialogBuilder = getDialogBuild();
        dialogBuilder.setTitle(clickEntity.getOrgName());
        dialogBuilder.setItems(new String[]{"更新", "删除", "立即拜访"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The state is checked when an item is chosen; if its org id equals this
                // organization's TID, all three actions are blocked.
                WorkStepVisitingCustomerState mWorkStepVisitingCustomerState = new WorkStepVisitingCustomerState(mMS137_WorkTemplateEntity_Tid);
                if (!TextUtils.isEmpty(mWorkStepVisitingCustomerState.getOrgId())) {
                    if (mWorkStepVisitingCustomerState.getOrgId().equals(clickEntity.getTID())) {
                        MessageUtils.showOkMessageBox(getActivity(), "提示", "该组织架构中存在拜访中的客户，请完成拜访后再进行操作");
                        return;
                    }
                }
                switch (which) {
                    case 0:
                        //执行下载组织
                        ManagerDownOraganzationThreadService.startDownloadOraganization(getContext(), clickEntity.getTID());
                        break;
                    case 1: {
                        // The entity is removed locally rather than reloaded from the Dao, and the
                        // activity is flagged so its back press returns RESULT_OK.
                        ManagerDownOraganzationThreadService.deleteOrg(clickEntity.getID().toString(), clickEntity.getParentID());
                        ((ManagerDownByOrganizationActivity) getActivity()).setIsHaveAddDownNewOrDeleteOrganzation(true);
                        mOrganizationList.remove(clickEntity);
                        mInnerAdapter.refresh();
                    }
                    break;
                    case 2:
                        // The launching intent is reused, so the caller gets its original extras
                        // plus this TID; finishing directly skips onBackPressed and its RESULT_OK.
                        Intent intent = getActivity().getIntent();
                        intent.putExtra(EXTRA_KEY_OF_INTENT_RESULT_LIJIBAIFANG, clickEntity.getTID());
                        getActivity().setResult(99, intent);
                        getActivity().finish();
                        break;
                }
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();

    }


    public class InnerAdapter extends BaseAdapterEx2<ManagerDownOrganizationEntity> {

        public InnerAdapter(Context context, List<ManagerDownOrganizationEntity> dataSource) {
            super(context, R.layout.manager_down_item, dataSource);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent, ManagerDownOrganizationEntity dataItem) {
            TextView txvOrgName = (TextView) convertView.findViewById(R.id.txvOrgName);
            txvOrgName.setText(dataItem.getOrgName());
            TextView txvLoadStatus = (TextView) convertView.findViewById(R.id.txvLoadStatus);
            TextView btnDownAgain = (TextView) convertView.findViewById(R.id.btnDownAgain);
            btnDownAgain.setVisibility(View.GONE);
            // The tag lets the click listener read the row's current entity from the view instead
            // of a captured position.
            btnDownAgain.setTag(dataItem);
            TextView txvDownLoadTme = (TextView) convertView.findViewById(R.id.txvDownLoadTime);
            txvDownLoadTme.setText(dataItem.getDownTime());
            btnDownAgain.setVisibility(View.GONE);
            switch (TextUtils.valueOfNoNull(dataItem.getStatus())) {
                case "0":
                    txvLoadStatus.setText("未开始");
                    //未开启
                    btnDownAgain.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    txvLoadStatus.setText("下载中");
                    //下载中
                    btnDownAgain.setVisibility(View.GONE);
                    break;
                case "2":
                    txvLoadStatus.setText("已下载");
                    //已经下载
                    btnDownAgain.setVisibility(View.GONE);
                    break;
                case "3":
                    txvLoadStatus.setText("下载失败");
                    //下载失败
                    btnDownAgain.setVisibility(View.VISIBLE);
                    break;
                default:
                    LogEx.w("下载组织其他未知状态");
                    break;
            }
            // A map value outside 0 to 3 leaves the first switch's text and visibility as they
            // are.
            switch (TextUtils.valueOfNoNull(mOrgDownStatuMap.get(dataItem.getTID()))) {
                case "0":
                    txvLoadStatus.setText("未开始");
                    //未开启
                    btnDownAgain.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    txvLoadStatus.setText("下载中");
                    //下载中
                    btnDownAgain.setVisibility(View.GONE);
                    break;
                case "2":
                    txvLoadStatus.setText("已下载");
                    //已经下载
                    btnDownAgain.setVisibility(View.GONE);
                    break;
                case "3":
                    txvLoadStatus.setText("下载失败");
                    //下载失败
                    btnDownAgain.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The button is visible only for status "0" or "3", so only those rows can start a new
            // download from here.
            btnDownAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将下载更新异步线程绑定
                    ManagerDownOrganizationEntity withTagClickEntity = (ManagerDownOrganizationEntity) v.getTag();
                    ManagerDownOraganzationThreadService.startDownloadOraganization(mContext, withTagClickEntity.getTID());
                }
            });
            return convertView;
        }

        @Override
        protected List<ManagerDownOrganizationEntity> performFiltering(List<ManagerDownOrganizationEntity> original, CharSequence filter, Object... params) {
            // An empty filter returns the original list itself, not a copy.
            if (TextUtils.isEmpty(filter)) {
                return original;
            }
            List<ManagerDownOrganizationEntity> filteredList = new ArrayList<>();
            for (ManagerDownOrganizationEntity temp : original) {
                // Plain substring match on the organization name, so it is case-sensitive.
                if (temp.getOrgName().contains(filter)) {
                    filteredList.add(temp);
                }
            }
            return filteredList;
        }
    }

    @Override
    public void onPageSelected() {
        // The null check covers a call that comes before onCreateViewEx has loaded the list.
        if (mOrganizationList != null) {
            mOrganizationList.clear();
            mOrganizationList.addAll(mOrganizationDao.getDownOrganization());
            mInnerAdapter.refresh();
        }
    }

    public class DownLoadBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String downloadOrgId = intent.getStringExtra("接受到下载的组织IDkey");
            String parentOrgId = intent.getStringExtra("接受到下载的组织ID的父key");
            String orgName = intent.getStringExtra("接受到下载的组织名称key");
            String currentStatus = intent.getStringExtra("当前下载组织的状态key");
            // A broadcast without an organization TID is ignored.
            if (TextUtils.isEmpty(downloadOrgId)) {
                return;
            }
            boolean isExitInDown = false;
            // Linear search by TID; for a new organization an entity is built from the broadcast's
            // status, parent, name if present, and the current date, and the activity is flagged.
            for (ManagerDownOrganizationEntity temp : mOrganizationList) {
                if (downloadOrgId.equals(temp.getTID())) {
                    isExitInDown = true;
                    break;
                }
            }
            if (!isExitInDown) {
                ManagerDownOrganizationEntity managerDownOrganizationEntity = new ManagerDownOrganizationEntity();
                managerDownOrganizationEntity.setTID(downloadOrgId);
                managerDownOrganizationEntity.setStatus(currentStatus);
                managerDownOrganizationEntity.setParentID(parentOrgId);
                if (!TextUtils.isEmpty(orgName)) {
                    managerDownOrganizationEntity.setOrgName(orgName);
                }
                managerDownOrganizationEntity.setDownTime(VSfaInnerClock.getCurrentYMD3());
                mOrganizationList.add(managerDownOrganizationEntity);
                ((ManagerDownByOrganizationActivity) getActivity()).setIsHaveAddDownNewOrDeleteOrganzation(true);
            }
            // The status is recorded for both new and existing entries, so it overrides the stored
            // status when the rows are drawn.
            mOrgDownStatuMap.put(downloadOrgId, currentStatus);
            mInnerAdapter.refresh();
        }
    }
}
