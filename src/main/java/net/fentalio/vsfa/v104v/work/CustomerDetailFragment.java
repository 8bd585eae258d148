/*
 * Shows one customer's details: onCreateViewEx loads the customer by getCustomerID and splits its
 * category's field configuration into list rows plus a flag that enables the photo grid.
 * CustomerDetailAdapter drives the list; ShowDetailImgsAdapter drives the grid and is given
 * mGridViewlistPic, which refreshPicGridViewAdapter refills from the photo DAO. The edit button
 * appears only for roles with customer edit permission and opens the edit screen for a result, and
 * a RESULT_OK reloads both views. A receiver registered with the view reloads the photos on each
 * image-download broadcast and is unregistered in onDestroy.
 */
package net.fentalio.vsfa.v104v.work;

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

import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;
import net.fentalio.vsfa.v102v.customer.CustomerDetailAdapter;
import net.fentalio.vsfa.v102v.customer.CustomerDynamicAddActivityOpenHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.TS25_CustomerPicEntity;

public class CustomerDetailFragment extends WorkBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private ShowDetailImgsAdapter gridViewAdapter;
    /**
     * Photo URLs for the grid, refilled in place by refreshPicGridViewAdapter; the same list
     * object is handed to the grid adapter.
     */
    private final List<String> mGridViewlistPic = new ArrayList<>();
    /**
     * Configuration rows shown in the detail list, in the order the config DAO returns them,
     * without the customer-image entry.
     */
    private final List<CM11_BasiceDataConfigEntity> lvShowConfigList = new ArrayList<>();
    /**
     * Set true only when the category configuration contains the customer-image picture field;
     * nothing resets it.
     */
    private boolean isShowImg;

    private CustomerDetailAdapter showDetailAdapter;
    /**
     * Set in onCreateViewEx before refreshPicGridViewAdapter first runs, because the grid height
     * is computed from its width.
     */
    public static DisplayMetrics mDisplayMetrics;

    private TS25_CustomerPicEntity.CustomerPicEntityDao picDao;
    private CustomerEntity.CustomerDao dao;
    /**
     * Loaded once when the view is created; null if the customer is not found, which leaves the
     * list empty and the grid hidden.
     */
    private CustomerEntity entity = null;
    private Button btnEditor;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK result reloads the customer from the
        // DAO.
        if(resultCode == Activity.RESULT_OK){
            // The DAO is only created in onCreateViewEx, so a result arriving before the view
            // exists is ignored.
            if(dao == null){
                return;
            }
            CustomerEntity customerDetail = dao.getCustomerDetail(getCustomerID());
            if(customerDetail != null){
                showDetailAdapter.setEntity(customerDetail);
                showDetailAdapter.refresh();
                refreshPicGridViewAdapter();
                gridViewAdapter.refresh();//显示图片时refreshPicGridViewAdapter()中已经调用过refresh()
            }
        }
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEditor) {
            // Editing needs a loaded customer that also passes isBelowCurrentUser; otherwise a
            // long toast refuses the edit.
            if (null != entity && CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())) {
                CustomerDynamicAddActivityOpenHelper.startForResultFromVisit(this,1,getCustomerID());
            } else {
                net.fentalio.framework.utils.ToastEx.makeTextAndShowLong("无法对不属于自己的终端进行编辑");
            }
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_work_customer_info, container, false);
        mDisplayMetrics = getResources().getDisplayMetrics();
        dao = new CustomerEntity.CustomerDao(getActivity());
        entity = dao.getCustomerDetail(getCustomerID());
        if (entity != null) {
            CM11_BasiceDataConfigEntity.DAO configDao = new CM11_BasiceDataConfigEntity.DAO(getActivity());
            List<CM11_BasiceDataConfigEntity> list = configDao.getBaseDataConfigByCustormerCategoryKey(entity.getCustormerCategoryKey());
            for (CM11_BasiceDataConfigEntity info : list) {
                // The image field is not a list row: it only switches the photo grid on, and every
                // other entry becomes a row.
                if ("CustormerImage".equals(info.getFieldName()) && "pic".equals(info.getCtlTypeKey())) {
                    isShowImg = true;
                } else {
                    lvShowConfigList.add(info);
                }
            }
        }
        picDao = new TS25_CustomerPicEntity.CustomerPicEntityDao(getActivity());
        gridView = (GridView) view.findViewById(R.id.gridView1);
        gridViewAdapter = new ShowDetailImgsAdapter(getActivity(), mGridViewlistPic);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(this);
        showDetailAdapter = new CustomerDetailAdapter(getActivity(), lvShowConfigList, entity);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        lv.setAdapter(showDetailAdapter);
        btnEditor = (Button) view.findViewById(R.id.btnEditor);
        btnEditor.setOnClickListener(this);
        btnEditor.setVisibility(MenuPermissionConfig.isCurrentRoleHadCustomerEditPermission() ? View.VISIBLE :View.GONE);
        refreshPicGridViewAdapter();
        gridView.setAdapter(gridViewAdapter);
        // Paired with the unregisterReceiver call in onDestroy.
        SyncServiceDwonCustomerImage.registerReceiver(this,new SyncDownImageCast());
        return view;
    }
    @Override
    public void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid items are photo URL strings, mapped to a local file that the system's default
        // viewer opens.
        String imgUrl = (String)parent.getAdapter().getItem(position);
        ImageUtils.showImageBySystemDefaultApp(getActivity(),VSfaConfig.getImageSDFile(imgUrl).getAbsolutePath());
    }

    /**
     * Reloads the photos on any broadcast it receives, without reading the intent.
     */
    private class SyncDownImageCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
    /**
     * Called when a downloaded-images broadcast arrives. It reloads the photo URLs and updates the
     * grid's visibility and height, so a grid hidden for having no photos shows the new ones.
     */
    public void refresh(){
        refreshPicGridViewAdapter();
        // Hands the refilled list to the adapter again before redrawing.
        gridViewAdapter.setOriginalItems(mGridViewlistPic);
        gridViewAdapter.refresh();
    }
    public void refreshPicGridViewAdapter() {
        // Cleared first so the grid mirrors the DAO's current photos rather than appending
        // duplicates.
        mGridViewlistPic.clear();
        if(entity != null){
            List<TS25_CustomerPicEntity> photoURLList = picDao.getCustomerPhotosByID(entity.getTID());
            for (TS25_CustomerPicEntity info: photoURLList) {
                mGridViewlistPic.add(info.getPhotoURL());
            }
        }
        // The grid shows only when there are photos and the category enables the image field;
        // otherwise it collapses with GONE.
        if (mGridViewlistPic.size() != 0 && isShowImg) {
            gridView.setVisibility(View.VISIBLE);
            int height;
            // Each row is one third of the screen width tall, using integer division; with
            // widthPixels 1080, more than three photos give 720 plus dip2px(10), and one to three
            // give 360 plus dip2px(10). Seven photos still get the two-row height.
            if (mGridViewlistPic.size() > 3) {
                height = mDisplayMetrics.widthPixels / 3 * 2 + Utils.dip2px(getActivity(),10);
            } else {
                height = mDisplayMetrics.widthPixels / 3 + Utils.dip2px(getActivity(),10);
            }
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            gridViewAdapter.refresh();
        } else {
            gridView.setVisibility(View.GONE);
        }
    }
}
