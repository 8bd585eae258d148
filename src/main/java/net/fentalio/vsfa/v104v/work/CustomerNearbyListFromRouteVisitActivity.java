/*
 * Lists nearby stores for a route visit and starts the visit workflow for the tapped store. A tap
 * first checks the last work step state for an unfinished visit at another store. For the user's
 * own store it starts the visit directly. For a store that can be taken over, it runs the takeover
 * call asynchronously and starts the visit in its callback. Starting a visit saves the chosen
 * store into the visiting and downloaded-customer states, opens the work step manager with the
 * incoming extras plus the store, and closes this list. The inner adapter renders each store row
 * and opens the map for a row's coordinates.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitedDownLoadCustomerState;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerItemInfoBarHelper;
import net.fentalio.vsfa.v102v.customer.CustomerNearbyListAbsActivity;
import net.fentalio.vsfa.v102v.customer.CustomerTakeOverOrShareModel;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

/**
 * 门店信息[路线拜访进入]
 */
public class CustomerNearbyListFromRouteVisitActivity extends CustomerNearbyListAbsActivity {
    /**
     * Store tapped most recently; onItemClick sets it and startVisit reads it, possibly later from
     * the takeover callback.
     */
    private CustomerEntity mSelectcustomerEntity;


    /**
     * The adapter is created only once over the shared list, but the visit count map is reloaded
     * from the database on every call; putHadVisitCounts keeps the old map when the query returns
     * nothing.
     */
    @Override
    public BaseAdapterEx3 getAdapter() {
        if (mInnerAdapter == null) {
            mInnerAdapter = new InnerAdapter(this, mAdapterList);
        }
        ((InnerAdapter) mInnerAdapter).putHadVisitCounts(DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_customer_tswkvisitcount)));
        return mInnerAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectcustomerEntity = (CustomerEntity) parent.getAdapter().getItem(position);
        WorkStepState workingWorkStepState = getLastWorkStepState();
        // The tap is blocked only when an earlier visit is recorded and belongs to a different
        // store; tapping that same store again, or having no recorded visit, continues.
        if (workingWorkStepState != null && !TextUtils.isEmpty(workingWorkStepState.getLastVisitCustomerID()) && !mSelectcustomerEntity.getTID().equals(workingWorkStepState.getLastVisitCustomerID())) {
            AlertDialogActivity.showOkMessageBox(this, R.string.info_ExistUnFinishedVisitTitle,
                    getString(R.string.info_ExistUnFinishedWorkMsg, workingWorkStepState.getLastVisitCustomerName()));
            return;
        }

        // A store not flagged "1" as the user's own also needs the takeover flag "1"; any other
        // value, including null, ends the tap with a toast.
        if (!"1".equals(mSelectcustomerEntity.getIsMyCustomer())) {
            if (!"1".equals(mSelectcustomerEntity.getIsAbleToTakeOver())) {
                ToastEx.makeTextAndShowLong("不满足抢店条件不能拜访");
                return;
            }
            //非我的客户，进行抢占后再拜访
            CustomerTakeOverOrShareModel.invokeAsync(mContext, mSelectcustomerEntity.getTID(), RouteSelectedManager.getTodaySelectedRouteId(mMS137_WorkTemplateEntity.getTID()), new Runnable() {
                @Override
                public void run() {
                    startVisit();
                }
            });
        } else {
            startVisit();
        }
    }

    private void startVisit() {
        Intent i = new Intent(this, WorkStepManagerActivity.class);
        // Carries over every extra this activity was opened with, so the work step manager gets
        // the same context, then adds the chosen store.
        i.putExtras(getIntent().getExtras());
        // The store is first converted to a work customer entity, then serialized to JSON.
        i.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(WorkCustomerEntity.changeCustomer2WorkCustomerEntity(mSelectcustomerEntity)));
        i.putExtra("通过搜索下载客户的中的工作客户组id", mSelectcustomerEntity.getWorkCustomerGroupID());

        // The visiting state is updated only when one exists, while the downloaded-visited record
        // below is written on every start.
        WorkStepVisitingCustomerState visitingCustomerState = getVisitingCustomerState();
        if (visitingCustomerState != null) {
            visitingCustomerState.setCustomer(JsonUtils.toJson(mSelectcustomerEntity));
        }

        new WorkStepVisitedDownLoadCustomerState().setHadVisitedDownCustomer(mSelectcustomerEntity.getTID(), JsonUtils.toJson(mSelectcustomerEntity));
        startActivity(i);
        // Finishing takes this list off the back stack, so leaving the work steps does not return
        // to it.
        finish();
    }

    @Override
    public String getTitleName() {
        return "门店信息";
    }

    /**
     * Row adapter that also serves as the click listener for each row's GPS area, which carries
     * its store in the view tag.
     */
    private class InnerAdapter extends BaseAdapterEx3<CustomerEntity> implements View.OnClickListener
    {
        /**
         * IDs of stores visited today, loaded once in the constructor with the current date-time
         * as the query argument; visits made later show only after a new adapter is built.
         */
        public List<String> HadVisitCustomerIds = new ArrayList<String>();
        /**
         * Visit counts, replaced through putHadVisitCounts.
         */
        public Map<String, String> HadVisitCounts = new HashMap<String, String>();
        public InnerAdapter(Context context, List<CustomerEntity> dataList) {
            super(context, R.layout.work_by_customer_list_near_item, dataList);
            HadVisitCustomerIds = DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_work_customerIds, new String[]{VSfaInnerClock.getCurrentDateTime4DB()}));
        }

        @Override
        public void convertView(ViewHolder holder, final CustomerEntity entity) {
            CustomerItemInfoBarHelper.initView(mContext, holder.convertView, entity);
            final ImageView imgCustomerPhoto = holder.getImageView(R.id.imgCustomerPhone);
            final TextView cutomerNameView = (TextView) holder.getView(R.id.txvCustomerName);
            final TextView customereNumView = (TextView) holder.getView(R.id.txvNumber);
            final TextView customereVisitView = (TextView) holder.getView(R.id.txvShopOwner);
            final TextView customereOwnerView = (TextView) holder.getView(R.id.txvOwner);
            final TextView customereExecuteView = (TextView) holder.getView(R.id.txvPhone);
            RelativeLayout gpsLayout = (RelativeLayout) holder.getView(R.id.layout_gps);
            TextView customereAddressView = (TextView) holder.getView(R.id.tv_GPSName);
            TextView belowToOrgView = (TextView) holder.getView(R.id.txv_belowOrg);
            TextView unVisitDayView = (TextView) holder.getView(R.id.tv_unVisitDay);
            TextView scrambleView = (TextView) holder.getView(R.id.txv_scramble);
            TextView visitIsCostView = (TextView)holder.getView(R.id.tv_visitIsCost);
            // Both branches set visibility, so each bind shows the fee and asset badges from this
            // store alone.
            if(entity.isFee()) {
                visitIsCostView.setVisibility(View.VISIBLE);
            } else {
                visitIsCostView.setVisibility(View.GONE);
            }
            TextView visitIsAssetView = (TextView)holder.getView(R.id.tv_visitIsAsset);
            if(entity.isAsset()) {
                visitIsAssetView.setVisibility(View.VISIBLE);
            } else {
                visitIsAssetView.setVisibility(View.GONE);
            }
            // "1" marks a store of the user's own organization, shown with a fixed label in the
            // primary color; any other store shows its org name in another color.
            if ("1".equals(entity.getIsCurrentOrg())) {
                belowToOrgView.setText("本所");
                belowToOrgView.setTextColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            } else {
                belowToOrgView.setText(entity.getOrgName());
                belowToOrgView.setTextColor(mContext.getResources().getColor(R.color.label_unfinish_visited));
            }

            // Visited today takes precedence over the day count. Otherwise a count of "0" reads as
            // never visited, and any other count, e.g. "5", gives "5天前拜访".
            final String notVisitDay = NumberFormatUtils.getInt(entity.getNotVisitDayCount());
            if (HadVisitCustomerIds.contains(entity.getTID())) {
                unVisitDayView.setText("今日已拜访");
            } else if ("0".equals(notVisitDay)) {
                unVisitDayView.setText("无拜访");
            } else {
                unVisitDayView.setText(String.format("%s天前拜访", notVisitDay));
            }
            scrambleView.setText("抢");
            //1-允许抢占
            if ("1".equals(entity.getIsAbleToTakeOver())) {
                scrambleView.setVisibility(View.VISIBLE);
                scrambleView.getBackground().setLevel(1);
                scrambleView.setTextColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            } else {
                scrambleView.getBackground().setLevel(4);
                scrambleView.setVisibility(View.GONE);
            }

            // Distance -1 means unknown. Above 1000 it shows whole kilometers, truncated, so 2999
            // gives 2 公里. At 1000 and below it shows whole meters, so exactly 1000 gives 1000 米.
            // The direction text is placed before both.
            if (entity.getDistance() == -1) {
                holder.getTextView(R.id.tv_distance).setText(R.string.label_todayvisit_unknown_distance);
            } else if (entity.getDistance() > 1000) {
                holder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 公里", entity.getDirection(), (int) (entity.getDistance() / 1000)));
            } else {
                holder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 米", entity.getDirection(), (int) entity.getDistance()));
            }
            // A literal "null" string counts as no image. A named image found in the image folder
            // is loaded; otherwise a placeholder is shown and a download starts, so the photo
            // appears on a later bind once the file exists.
            if (!"null".equals(entity.getCustormerImage()) && !TextUtils.isEmpty(entity.getCustormerImage())) {
                if (new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + entity.getCustormerImage()).exists()) {
                    ImageUtils.setImageViewBitmap(imgCustomerPhoto, VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + entity.getCustormerImage());
                } else {
                    imgCustomerPhoto.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, entity.getCustormerImage());
                }
            } else {
                imgCustomerPhoto.setImageResource(R.drawable.ic_no_photo_customer_selector);
            }

            cutomerNameView.setText(entity.getCustomerName());
            customereNumView.setText(String.format("编号:%s", entity.getCustomerNumber()));
            customereVisitView.setText(String.format("店主:%s", entity.getContactor()));

            // The owner is the logged-in person for the user's own stores. Otherwise it is the
            // first person in charge, replaced by the logged-in person's name when that name
            // appears anywhere in the array. With no array or an empty one, it shows none.
            if ("1".equals(entity.getIsMyCustomer())) {
                customereOwnerView.setText(String.format("归属人:%s", VSfaConfig.getLastLoginEntity().getPersonName()));
            } else if (entity.PersonInCharge != null && entity.PersonInCharge.length > 0) {
                customereOwnerView.setText(String.format("归属人:%s", entity.PersonInCharge[0]));
                for (String aPersonInCharge : entity.PersonInCharge) {
                    if (aPersonInCharge.equals(VSfaConfig.getLastLoginEntity().getPersonName())) {
                        customereOwnerView.setText(String.format("归属人:%s", VSfaConfig.getLastLoginEntity().getPersonName()));
                        break;
                    }
                }
            } else {
                customereOwnerView.setText("归属人:无");
            }
            customereExecuteView.setText(entity.getContactorPhone());
            customereAddressView.setText(entity.getAddress());

            // The tag passes this row's store to the shared onClick.
            gpsLayout.setOnClickListener(this);
            gpsLayout.setTag(entity);
        }

        @Override
        public void onClick(View v) {
            CustomerEntity entity = (CustomerEntity) v.getTag();
            if (v.getId() == R.id.layout_gps) {
                // Coordinates that can't be parsed default to 0, so they are rejected below along
                // with any value of 0 or less.
                double longitude = Utils.obj2double(entity.getLNG(), 0);
                double latitude = Utils.obj2double(entity.getLAT(), 0);
                if (longitude <= 0 || latitude <= 0) {
                    Toast.makeText(mContext, R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
                    return;
                }
                // A null name or null coordinates are passed on as text through valueOfNoNull.
                MapUtils.showOnePointOnMap(mContext, TextUtils.valueOfNoNull(entity.getCustomerName()), TextUtils.valueOfNoNull(entity.getLNG()), TextUtils.valueOfNoNull(entity.getLAT()));
            }
        }

        /**
         * Null or empty input leaves the current counts unchanged; otherwise the map's contents
         * are replaced, not merged.
         */
        public void putHadVisitCounts(Map<String, String> HadVisitCounts) {
            if (HadVisitCounts == null || HadVisitCounts.size() <= 0) return;
            this.HadVisitCounts.clear();
            this.HadVisitCounts.putAll(HadVisitCounts);
        }
    }
}
