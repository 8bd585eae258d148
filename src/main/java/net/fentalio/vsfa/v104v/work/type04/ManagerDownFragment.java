/*
 * Lists organizations downloaded locally, filters them by name, and offers update, delete or
 * immediate visit for a tapped row. The list is read from the entity Dao when the view is created
 * and reread each time the page is selected. Live progress arrives through DownLoadBroadCast,
 * which adds unseen organizations and records each ID's latest status in mOrgDownStatuMap. Each
 * row shows the stored status and then lets the map's status override it. Adding or deleting a row
 * sets the host activity's change flag, and immediate visit finishes the activity with result code
 * 99 and the chosen TID.
 */
package net.fentalio.vsfa.v104v.work.type04;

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
import net.fentalio.vsfa.v104v.work.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;

public class ManagerDownFragment extends VSfaBaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Shared with the adapter. onPageSelected clears and refills this same instance instead of
     * replacing it, so the adapter keeps seeing the current data.
     */
    private List<ManagerDownOrganizationEntity> mOrganizationList;
    private ManagerDownOrganizationEntity.Dao mOrganizationDao;
    private InnerAdapter mInnerAdapter;
    private DownLoadBroadCast mDownLoadBroadCast;
    private AlertDialog.Builder dialogBuilder;
    /**
     * TID of the current work template, parsed from the fragment arguments. When it is empty,
     * getVisitingCustomerState returns null and no row is blocked by a visit in progress.
     */
    private String mMS137_WorkTemplateEntity_Tid;
    public static final String EXTRA_KEY_OF_INTENT_RESULT_LIJIBAIFANG = "立即拜访选中节点的key";
    /**
     * Maps an organization TID to the last status string broadcast for it ("0" to "3"). It
     * survives list reloads and takes precedence over the entity's stored status when a row is
     * drawn.
     */
    private Map<String,String> mOrgDownStatuMap = new HashMap<>();

    /**
     * One builder is reused across clicks. Each click sets a new title and new items before
     * showing it.
     */
    private AlertDialog.Builder getDialogBuild() {
        if(dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(getContext());
        }
        return dialogBuilder;
    }
    public WorkStepVisitingCustomerState getVisitingCustomerState()
    {
        if(TextUtils.isEmpty(mMS137_WorkTemplateEntity_Tid))
            return null;
        return new WorkStepVisitingCustomerState(mMS137_WorkTemplateEntity_Tid);
    }
    private void initView(View view)
    {
        ListView listView = (ListView)view.findViewById(R.id.listview);
        listView.setAdapter(mInnerAdapter = new InnerAdapter(getContext(), mOrganizationList));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press opens the same menu. Returning true consumes the press, so no
                // ordinary click follows it.
                onItemClick(adapterView,view,i,l);
                return true;
            }
        });
        //为编辑输入框设置监听，值改变的监听,实现过滤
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
                // Whitespace is trimmed first, so input of only spaces restores the full list
                // through performFiltering.
                String inputStr = s.toString().trim();
                mInnerAdapter.filter(inputStr);
            }
        });
        ((EditText) view.findViewById(R.id.edtSearch)).setHint("请输入组织架构名称");
        view.findViewById(R.id.imgBtnOne).setVisibility(View.GONE);
        view.findViewById(R.id.imgBtnTwo).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.manager_down_fragment, container, false);
        // Requires arguments that carry the work template JSON under this key, and the template's
        // TID is kept for the visiting check.
        mMS137_WorkTemplateEntity_Tid = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class).getTID();
        // Paired with the unregister in onDestroy, and it must happen before any progress
        // broadcast can update the list.
        LocalBroadcastUtils.registerReceiver(mDownLoadBroadCast = new DownLoadBroadCast(), new IntentFilter("manager_down_organization_filter"));
        mOrganizationDao = new ManagerDownOrganizationEntity.Dao(getActivity());
        // Loaded before initView because the adapter is built around this list instance.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        InnerAdapter adapter = (InnerAdapter) adapterView.getAdapter();
        final ManagerDownOrganizationEntity clickEntity = adapter.getItem(i);

        String currnetDownStatu  = mOrgDownStatuMap.get(clickEntity.getTID());
        // A row whose latest broadcast status is "1" is still downloading, so the menu is refused.
        // A missing status or any other status lets the menu open.
        if(!TextUtils.isEmpty(currnetDownStatu)&&currnetDownStatu.equals("1"))
        {
            ToastEx.makeTextAndShowShort("当前正在更新");
            return;
        }
        AlertDialog.Builder builder = getDialogBuild();
        builder.setTitle(clickEntity.getOrgName());
        builder.setItems(new String[]{"更新", "删除","立即拜访"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                WorkStepVisitingCustomerState lastVisiting = getVisitingCustomerState();
                // Applies to all three actions. If the template's visit in progress belongs to
                // this organization's TID, nothing is done.
                if(lastVisiting!=null && !TextUtils.isEmpty(lastVisiting.getOrgId()) && lastVisiting.getOrgId().equals(clickEntity.getTID()))
                {
                    MessageUtils.showOkMessageBox(getActivity(), "提示", "该组织架构中存在拜访中的客户，请完成拜访后再进行操作");
                    return;
                }
                if(i==0)//0是更新
                {
                    ManagerDownOraganzationThreadService.startDownloadOraganization(getContext(),clickEntity.getTID());
                }
                else if(i==1){//删除
                    // Deletion is keyed by the entity's ID and ParentID, not its TID. The row is
                    // removed and redrawn at once, without waiting for the service.
                    ManagerDownOraganzationThreadService.deleteOrg(clickEntity.getID().toString(),clickEntity.getParentID());
                    ((ManagerDownByOrganizationActivity)getActivity()).setIsHaveAddDownNewOrDeleteOrganzation(true);
                    mOrganizationList.remove(clickEntity);
                    mInnerAdapter.refresh();
                }else if(i==2)
                {
                    Intent intent = getActivity().getIntent();
                    intent.putExtra(EXTRA_KEY_OF_INTENT_RESULT_LIJIBAIFANG,clickEntity.getTID());
                    // Result code 99 with the TID under EXTRA_KEY_OF_INTENT_RESULT_LIJIBAIFANG
                    // tells the caller to start a visit. This differs from the RESULT_OK the
                    // activity returns on back.
                    getActivity().setResult(99,intent);
                    getActivity().finish();
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onPageSelected() {

        // The list is null until onCreateView has run, so a page selection before then is ignored.
        if(mOrganizationList == null)
            return;
        mOrganizationList.clear();
        mOrganizationList.addAll(mOrganizationDao.getDownOrganization());
        mInnerAdapter.refresh();
    }

    public class InnerAdapter extends BaseAdapterEx2<ManagerDownOrganizationEntity> {

        public InnerAdapter(Context context, List<ManagerDownOrganizationEntity> data) {
            super(context, R.layout.manager_down_item, data);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup, ManagerDownOrganizationEntity k2Victory)
        {
            TextView txvOrgName = (TextView) convertView.findViewById(R.id.txvOrgName);
            txvOrgName.setText(k2Victory.getOrgName());

            final TextView txvLoad  = (TextView) convertView.findViewById(R.id.txvLoadStatus);
            TextView btnDownAgain = (TextView) convertView.findViewById(R.id.btnDownAgain);
            btnDownAgain.setVisibility(View.GONE);
            btnDownAgain.setTag(k2Victory);
            TextView txvDownLoadTime = (TextView) convertView.findViewById(R.id.txvDownLoadTime);

            String downLoadTime = k2Victory.getDownTime();
            txvDownLoadTime.setText(downLoadTime);
            //先设置当前文本的状态
            btnDownAgain.setVisibility(View.GONE);
            String downStatu = TextUtils.valueOfNoNull(k2Victory.getStatus());
            // Shows the status stored on the entity. "0" (not started) and "3" (failed) show the
            // retry button, "1" and "2" hide it, and any other value only logs a warning.
            switch (downStatu)
            {
                case "0":txvLoad.setText("未开始");btnDownAgain.setVisibility(View.VISIBLE);break;
                case "1":txvLoad.setText("下载中");btnDownAgain.setVisibility(View.GONE);break;
                case "2":txvLoad.setText("已下载");btnDownAgain.setVisibility(View.GONE);break;
                case "3":txvLoad.setText("下载失败");btnDownAgain.setVisibility(View.VISIBLE);break;
                default:LogEx.w("下载组织其他未知状态");break;
            }
            //再去Map中获取当前的下载状态
            downStatu  = TextUtils.valueOfNoNull(mOrgDownStatuMap.get(k2Victory.getTID()));
            switch (downStatu)
            {
                case "0":txvLoad.setText("未开始");btnDownAgain.setVisibility(View.VISIBLE);break;
                case "1":txvLoad.setText("下载中");btnDownAgain.setVisibility(View.GONE);break;
                case "2":txvLoad.setText("已下载");btnDownAgain.setVisibility(View.GONE);break;
                case "3":txvLoad.setText("下载失败");btnDownAgain.setVisibility(View.VISIBLE);break;
            }
            // The row's entity is read from the button tag, so a recycled row view restarts the
            // download of the entity it currently shows.
            btnDownAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ManagerDownOrganizationEntity clickEntity = (ManagerDownOrganizationEntity) view.getTag();
                    ManagerDownOraganzationThreadService.startDownloadOraganization(mContext,clickEntity.getTID());
                }
            });
            return convertView;
        }

        @Override
        protected List<ManagerDownOrganizationEntity> performFiltering(List<ManagerDownOrganizationEntity> list, CharSequence constraint, Object... params) {
            // An empty constraint returns the input list unchanged. Otherwise only names
            // containing the text are kept, case-sensitively, so "North" matches "North Branch"
            // but "north" does not.
            if(TextUtils.isEmpty(constraint)) {
                return list;
            }else{
                List<ManagerDownOrganizationEntity> filterList= new ArrayList<>();
                for (ManagerDownOrganizationEntity entity  : list ) {
                    if(entity.getOrgName().contains(constraint))
                    {
                        filterList.add(entity);
                    }
                }
                return filterList;
            }
        }
    }

    public class DownLoadBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent)
        {

            // These extra keys must match the ones used by the sender of
            // "manager_down_organization_filter" broadcasts.
            String downLoadOrgID  = intent.getStringExtra("接受到下载的组织IDkey");
            String parentID = intent.getStringExtra("接受到下载的组织ID的父key");
            String orgName = intent.getStringExtra("接受到下载的组织名称key");
            String downLoadStatu = intent.getStringExtra("当前下载组织的状态key");
            if(TextUtils.isEmpty(downLoadOrgID))
                return;
            // An existing row is found by getTID. A new row stores the incoming ID as its TID.
            boolean isHave  = false;
            // Linear scan of the whole list for each broadcast.
            for (ManagerDownOrganizationEntity item: mOrganizationList) {
                if(downLoadOrgID.equals(item.getTID()))
                {
                    isHave = true;
                    break;
                }
            }
            // Only the first broadcast for an unseen ID creates a row. Its name is set only when
            // non-empty, and its download time is the current inner-clock date.
            if(!isHave)//这里表示新增了一个下载
            {
                ManagerDownOrganizationEntity entity  = new ManagerDownOrganizationEntity();
                entity.setTID(downLoadOrgID);
                entity.setStatus(downLoadStatu);
                entity.setParentID(parentID);
                if(!TextUtils.isEmpty(orgName)) {
                    entity.setOrgName(orgName);
                }
                entity.setDownTime(VSfaInnerClock.getCurrentYMD3());
                mOrganizationList.add(entity);
                ((ManagerDownByOrganizationActivity)getActivity()).setIsHaveAddDownNewOrDeleteOrganzation(true);
            }
            // The status is recorded for new and existing rows alike, and the refresh redraws them
            // with the map status overriding the stored one.
            mOrgDownStatuMap.put(downLoadOrgID,downLoadStatu);
            mInnerAdapter.refresh();
        }

    }


}
