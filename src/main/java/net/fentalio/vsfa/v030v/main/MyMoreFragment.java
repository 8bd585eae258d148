/*
 * Shows the "more" page: header buttons for settings, logout and exit, and a list of menu rows.
 * The rows are rebuilt by getMenuItemList each time the page is selected or another activity
 * returns. Each row view is tagged with its name string resource ID. onItemClick reads that tag
 * back to choose the action. Both exit and local data clearing first check for unuploaded tasks
 * and offer the sync task manager instead. The fragment itself is the dialog listener for the
 * clearing warning. Returning from any started activity re-resolves the current role and refreshes
 * every MenuFirstBaseFragment.
 */
package net.fentalio.vsfa.v030v.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.DebugInfo;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS04_RoleEntity;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v009v.float_helper.SpeechHelper;
import net.fentalio.vsfa.v010v.login.SplashScreenActivity;
import net.fentalio.vsfa.v020v.sync.SyncTaskManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;

public class MyMoreFragment extends VSfaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener
{
    /**
     * Stays null until the view is created, so the refresh paths check it first.
     */
    private MoreAdapter mMoreAdapter;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.more, container, false);
        ((TextView)view.findViewById(R.id.txvTitle)).setText(R.string.title_much_more);
        view.findViewById(R.id.ibtnSetting).setOnClickListener(this);
        view.findViewById(R.id.btnExit).setOnClickListener(this);
        view.findViewById(R.id.btnLogout).setOnClickListener(this);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // Starts with no rows; they appear only after onPageSelected or onActivityResult fills the
        // adapter.
        mMoreAdapter = new MoreAdapter(getActivity(), R.layout.more_item, new ArrayList<>());
        listView.setAdapter(mMoreAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ibtnSetting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.btnLogout:
                WebApiLogout.logoutByUser(getActivity());
                break;
            case R.id.btnExit:
                // Shared by both confirmation paths. It stops speech and push, then finishes the
                // whole app.
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogEx.i("MyMoreFragment", "退出应用");
                        SpeechHelper.shutdown();
                        VSfaPushManager.close(getContext());
                        VSfaApplication.finishWholeApp(requireActivity());
                    }
                };
                // With unuploaded tasks the dialog also offers the task list; otherwise it asks a
                // plain yes or no.
                if(VSfaConfig.hasUnUploadedTask())
                {
                    showDialogInfo(R.string.info_goExit, exitListener);
                } else {
                    MessageUtils.showQuestionMessageBox(getActivity(), R.string.info_sure2exit, R.string.label_cancel, null, R.string.label_sure, exitListener);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tag is the NameResId that MoreAdapter.getView sets, so it identifies the row's menu
        // item no matter where it sits in the list.
        int itemNameId = (Integer)view.getTag();
        switch (itemNameId)
        {
            case R.string.label_asny_data:
                Intent intent = new Intent();
                intent.setClass(requireContext(), SyncTaskManagerActivity.class);
                // On return from the task manager, onActivityResult rebuilds the list, which
                // updates the failed-sync count.
                startActivityForResult(intent, 0);
                break;
            case R.string.label_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.string.label_finish_work:
                startActivity(new Intent(getActivity(), FinishDailyWorkActivity.class));
                break;
            case R.string.title_product_favorite:
                startActivity(new Intent(getActivity(), ProductFavoriteActivity.class));
                break;
            case R.string.label_debug_setting:
                DebugInfo.onDebugSettingClick(getContext());
                break;
            case R.string.label_reshow_splash:
                SplashScreenActivity.forceStart(getContext());
                break;
            case R.string.label_down_delivery:
                DownDeliveryDialog dialog = new DownDeliveryDialog(getActivity(), null);
                dialog.show();
                break;
            case R.string.label_clean_location_data:
                // When data is still waiting to upload, the warning's buttons are handled by
                // onClick(DialogInterface, int) below, since this fragment is passed as their
                // listener.
                if(VSfaConfig.hasUnUploadedTask()){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.title_Warming)
                            .setMessage(R.string.info_ThereIsUnuploadedDataCanNotCleanData)
                            .setNegativeButton(R.string.label_continue, this)
                            .setNeutralButton(R.string.label_cancel, this)
                            .setPositiveButton(R.string.label_UploadData, this).create().show();
                } else {
                    cleanDataDialog();
                }
                break;
            case R.string.label_pay_setting:
                Intent payintent = new Intent();
                payintent.setClass(requireContext(), Setting4PayActivity.class);
                // Request code 1 is not checked anywhere; onActivityResult does the same refresh
                // for every request code.
                startActivityForResult(payintent, 1);
                break;
            case R.string.label_service_phone:
                // Dials the help number from the string resources.
                Utils.makeDial(getString(R.string.company_helptel));
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // The buttons map as: positive opens the task manager to upload, neutral cancels, negative
        // continues to the clearing confirmation.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                startActivity(new Intent(getActivity(), SyncTaskManagerActivity.class));
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                cleanDataDialog();
                break;
        }
    }

    private void cleanDataDialog(){
        // A second confirmation; only its "continue" button resets all local data and restarts the
        // app, passing a label for the reason.
        MessageUtils.showMessageBox(getActivity(), R.drawable.ic_more_warning, R.string.label_CleanData, R.string.info_CleanData, R.string.label_cancel, null, R.string.label_continue_clear, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { Cleaner.resetAllAndRestartWholeApp(requireActivity(), "更多-清除本地数据");} });
    }

    /**
     * Fills rows from the shared more_item layout and tags each row with its name resource ID for
     * click dispatch.
     */
    static class MoreAdapter extends BaseAdapterEx2<MenuItem>
    {
        public MoreAdapter(Context context, int resource, List<MenuItem> objects)
        {
            super(context, resource, objects);
        }

        private String getFailSyncCount(){
            // Runs a database scalar query on every call; a null result becomes a non-null string.
            return TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_get_failed_count_sync));
        }

        @SuppressLint({ "InflateParams", "ViewTag" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent, MenuItem menuItem)
        {
            ImageView imgIC1 = (ImageView) convertView.findViewById(R.id.imgIC1);
            TextView txvMessages = (TextView) convertView.findViewById(R.id.txvMessages);
            TextView tvSyncFailedCount = (TextView)convertView.findViewById(R.id.tvSyncFailedCount);
            TextView txvPhone = (TextView) convertView.findViewById(R.id.txvPhone);
            ImageView imgIC2 = (ImageView) convertView.findViewById(R.id.imgIC2);
            imgIC1.setBackgroundResource(menuItem.ImageResId);
            txvMessages.setText(menuItem.NameResId);
            // The query runs for every row drawn, not just the sync row.
            String failSyncCount = getFailSyncCount();
            // Only the sync row shows the badge, and only when the count parses above zero. For
            // example, "3" shows 3, while "0" or text that does not parse (defaulting to 0) hides
            // it.
            if(menuItem.NameResId == R.string.label_asny_data && net.fentalio.framework.utils.Utils.obj2int(failSyncCount, 0) > 0){
                tvSyncFailedCount.setVisibility(View.VISIBLE);
                tvSyncFailedCount.setText(failSyncCount);
            }else {
                tvSyncFailedCount.setVisibility(View.GONE);
            }

            // The service phone row shows the number in place of the trailing arrow icon.
            if(menuItem.NameResId == R.string.label_service_phone){
                txvPhone.setVisibility(View.VISIBLE);
                imgIC2.setVisibility(View.GONE);
            }
            else {
                txvPhone.setVisibility(View.GONE);
                imgIC2.setVisibility(View.VISIBLE);
            }
            // Must be set on every bind, because recycled row views would otherwise keep another
            // item's tag and trigger the wrong action.
            convertView.setTag(menuItem.NameResId);

            return convertView;
        }
    }

    /**
     * Builds a fresh list of six fixed rows, in display order. Up to two conditional rows are
     * added, so the list holds six to eight items.
     */
    public  List<MenuItem> getMenuItemList() {
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        MenuItem menuItem;

        // 手动同步
        menuItem = new MenuItem();
        menuItem.ImageResId = R.drawable.ic_more_async;
        menuItem.NameResId = R.string.label_asny_data;
        menuItems.add(menuItem);

        // 重新显示启动图
        menuItem = new MenuItem();
        menuItem.ImageResId = R.drawable.ic_learn;
        menuItem.NameResId = R.string.label_reshow_splash;
        menuItems.add(menuItem);

        // 产品关注（仅车销模式）
        if(VSfaConfig.isTheCheXiaoMode()){
            menuItem = new MenuItem();
            menuItem.ImageResId = R.drawable.ic_review_product;
            menuItem.NameResId = R.string.title_product_favorite;
            menuItems.add(menuItem);
        }
        // 条码配送-下达配送
        if(MenuPermissionConfig.isCurrentRoleWasCheXiaoYuan() || CM01_LesseeCM.isDisableCheXiaoLimit())
        {
            menuItem = new MenuItem();
            menuItem.ImageResId = R.drawable.ic_message_down;
            menuItem.NameResId = R.string.label_down_delivery;
            menuItems.add(menuItem);
        }
        // 清除本地数据
        menuItem = new MenuItem();
        menuItem.ImageResId = R.drawable.ic_more_clean;
        menuItem.NameResId = R.string.label_clean_location_data;
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.ImageResId = R.drawable.ic_pay;
        menuItem.NameResId = R.string.label_pay_setting;
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.ImageResId = R.drawable.ic_work_customer_phone;
        menuItem.NameResId = R.string.label_service_phone;
        menuItems.add(menuItem);

        // 关于我们
        menuItem = new MenuItem();
        menuItem.ImageResId = R.drawable.ic_more_about_us;
        menuItem.NameResId = R.string.label_about_us;
        menuItems.add(menuItem);

        return menuItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code and result code, including cancellation.
        super.onActivityResult(requestCode, resultCode, data);
        if (mMoreAdapter != null) {
            mMoreAdapter.setOriginalItems(getMenuItemList());
            mMoreAdapter.refresh();
        }

        // 重新设置当前角色
        MS04_RoleEntity newRole = null;
        for (MS04_RoleEntity role : VSfaConfig.getSystemRole()){
            if (role.getTID().equals(VSfaConfig.getCurrentRoleID())){
                newRole = role;
                break;
            }
        }
        VSfaConfig.setCurrentRole(newRole);
        // 仅刷新MenuFirstBaseFragment
        if (getFragmentManager() != null) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof MenuFirstBaseFragment) {
                    ((MenuFirstBaseFragment) fragment).refresh();
                }
            }
        }
    }

    @Override
    public void onPageSelected() {
        // The rows are rebuilt each time the page is shown, because the conditional items and the
        // failed-sync count can change in the meantime.
        if (mMoreAdapter != null) {
            mMoreAdapter.setOriginalItems(getMenuItemList());
            mMoreAdapter.refresh();
        }
    }

    /**
     * 有未上传数据时的退出确认
     * 进入上传管理 或 确定退出？
     * @param yesResId  确定按钮名称
     * @param yesListener  确定按钮监听
     */
    public void showDialogInfo(int yesResId, DialogInterface.OnClickListener yesListener) {
        // The first button opens the task manager with request code 0, so onActivityResult
        // refreshes the page on return. The caller supplies the confirm button's label and its
        // action.
        MessageUtils.showQuestionMessageBox(getActivity(), R.string.info_ThereIsUnuploadedDataSureExit, R.string.info_seeTast, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getActivity(), SyncTaskManagerActivity.class);
                startActivityForResult(intent, 0);
            }
        }, yesResId, yesListener);
    }

}
