/*
 * Shows the visited customer's configured fields and pictures inside a work step, and lets users
 * with edit permission edit a customer that belongs to them. onCreateViewEx first takes the
 * customer from the local database when it is under the current user. Otherwise it takes it from
 * downloaded customers, then from the customer recorded by the visiting step. It builds the field
 * list from that customer's category configuration. Pictures come from the local picture table by
 * the customer's TID. They are reloaded on the image download broadcast and after a successful
 * edit.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.WorkBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;

public class CustomerDetailFragment extends WorkBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Static and set in onCreateViewEx. refreshPicGridViewAdapter reads its width to size the
     * grid, so that method must run after it is set.
     */
    public static DisplayMetrics mDisplayMetrics;
    private ShowDetailImgsAdapter gridViewAdapter;
    private GridView gridView;
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    private TS25_CustomerPicEntity.CustomerPicEntityDao picDao;
    private final List<String> mGridViewlistPic = new ArrayList<>();
    private CustomerEntity.CustomerDao dao;
    private CustomerEntity entity = null;
    /**
     * Set when the category configuration has a picture field. Without one the grid stays hidden
     * even when pictures exist.
     */
    private boolean isShowImg;
    /**
     * True only for a customer under the current user, which is loaded from the local database.
     * Edits are refused for any other customer.
     */
    private boolean isHaveCustomer;
    private final List<CM11_BasiceDataConfigEntity> lvShowConfigList=new ArrayList<>();

    private CustomerDetailAdapter showDetailAdapter;

    /**
     * Parsed once from the fragment arguments and cached, so later calls return the same object.
     */
    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity()
    {
        if (mMS137_WorkTemplateEntity == null)
        {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the customer from the local database, whatever the request code,
        // and refreshes both the field list and the pictures.
        if(resultCode == Activity.RESULT_OK)
        {
            if(dao == null) return;
            CustomerEntity temp = dao.getCustomerDetail(getCustomerID());
            if(temp != null)
            {
                showDetailAdapter.setEntity(temp);
                showDetailAdapter.refresh();

                refreshPicGridViewAdapter();
                gridViewAdapter.refresh();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.btnEditor)
        {
            if(!isHaveCustomer){
                ToastEx.makeTextAndShowLong("无法对不属于自己的终端进行编辑");
                return;
            }
            // Request code 1. The OK result comes back through onActivityResult, which reloads the
            // edited customer.
            CustomerDynamicAddActivityOpenHelper.startForResultFromVisit(this, 1, getCustomerID());
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.new_work_customer_info,container, false);
        mDisplayMetrics = getResources().getDisplayMetrics();
        dao = new CustomerEntity.CustomerDao(getActivity());
        // The lookup order matters. The user's own customers come from local data first, then from
        // the downloaded cache, then from the customer reported in this work template's visiting
        // step.
        if(CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())){
            isHaveCustomer = true;
            entity = dao.getCustomerDetail(getCustomerID());
        }else {
            entity = InterfaceDownCustomer.getFromDownCustomerEntity(getCustomerID());
            if(entity == null)
            {
                //当前客户可能是拜访步骤里面上报的客户
                entity = WorkStepVisitingCustomerState.getVisitingCustomerEntityByMs137Id(getMS137_WorkTemplateEntity().getTID());
            }
        }
        // With no customer, the field list stays empty and isShowImg stays false, so the grid is
        // hidden.
        if(entity != null){
            for(CM11_BasiceDataConfigEntity config:new CM11_BasiceDataConfigEntity.DAO(getActivity()).getBaseDataConfigByCustormerCategoryKey(entity.getCustormerCategoryKey())){
                if("CustormerImage".equals(config.getFieldName())&& "pic".equals(config.getCtlTypeKey())){
                    isShowImg = true;
                    continue;
                }
                lvShowConfigList.add(config);
            }
        }
        picDao = new TS25_CustomerPicEntity.CustomerPicEntityDao(getActivity());

        gridView = (GridView) view.findViewById(R.id.gridView1);
        gridViewAdapter=new ShowDetailImgsAdapter(getActivity(), mGridViewlistPic);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(this);
        showDetailAdapter = new CustomerDetailAdapter(getActivity(), lvShowConfigList,entity);
        ListView lvCustomerDetailInfo = (ListView) view.findViewById(R.id.lv);
        lvCustomerDetailInfo.setAdapter(showDetailAdapter);

        Button btnEditor = (Button) view.findViewById(R.id.btnEditor);
        btnEditor.setOnClickListener(this);
        // The button appears only for roles with edit permission. Ownership is checked again on
        // click.
        btnEditor.setVisibility(MenuPermissionConfig.isCurrentRoleHadCustomerEditPermission() ? View.VISIBLE : View.GONE);
        refreshPicGridViewAdapter();
        gridView.setAdapter(gridViewAdapter);

        // Each image download broadcast reloads the pictures through refresh. The receiver is
        // released in onDestroy.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                CustomerDetailFragment.this.refresh();
            }
        });

        return view;
    }

    @Override
    public void onDestroy()
    {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ShowBigPicActivity.showImage(getActivity(), mGridViewlistPic,position);
    }

    @Override
    public void onSave() {
        //CustomerDetailFragment中 不需要实现onSave中不能做任何影响
    }

    //重新获取客户图片并刷新
    public void refresh()
    {
        refreshPicGridViewAdapter();
        // The reloaded list is passed to the adapter again before it is refreshed.
        gridViewAdapter.setOriginalItems(mGridViewlistPic);
        gridViewAdapter.refresh();
    }
    public void refreshPicGridViewAdapter() {
        // Cleared first so that repeated calls replace the pictures rather than append to them.
        mGridViewlistPic.clear();
        if(entity != null){
            for (TS25_CustomerPicEntity po : picDao.getCustomerPhotosByID(entity.getTID()))
                mGridViewlistPic.add(po.getPhotoURL());
        }
        if(mGridViewlistPic.size() == 0 || !isShowImg)
        {
            gridView.setVisibility(View.GONE);
        }
        else
        {
            gridView.setVisibility(View.VISIBLE);
            // More than three pictures get two rows, otherwise one. Integer division drops the
            // remainder, so a 1000px-wide screen gives 666px or 333px, plus 10dp.
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (mGridViewlistPic.size() > 3 ? mDisplayMetrics.widthPixels / 3 * 2 : mDisplayMetrics.widthPixels / 3) +
                            Utils.dip2px(getActivity(), 10.0F)));
            gridViewAdapter.refresh();
        }
    }
}
