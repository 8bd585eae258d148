/*
 * Lists nearby customers for a daily work flow. Once one is picked, it forwards the launching
 * intent to the activity class that intent named, carrying the chosen customer's id and name as
 * JSON. The inner adapter binds each row with visit recency, organisation label, take-over button,
 * distance, photo, owner and a map tap target. Item clicks first block switching away from an
 * unfinished visit. They then either start the visit directly or request a take-over
 * asynchronously and start it from the callback.
 */
package net.fentalio.vsfa.v107v.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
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
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerItemInfoBarHelper;
import net.fentalio.vsfa.v102v.customer.CustomerNearbyListAbsActivity;
import net.fentalio.vsfa.v102v.customer.CustomerTakeOverOrShareModel;
import net.fentalio.vsfa.v104v.work.WorkStepState;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

public class CustomerNearbyListFromDailyWorkActivity extends CustomerNearbyListAbsActivity {
    /**
     * Set in onItemClick before any branch; startVisit reads it, including when it runs later from
     * the take-over callback.
     */
    private CustomerEntity mSelectcustomerEntity;
    @Override
    public BaseAdapterEx3 getAdapter() {
        // The adapter is created once and reused, but the visit-count map below is queried again
        // on every call.
        if(mInnerAdapter == null) {
            mInnerAdapter = new InnerAdapter(this, mAdapterList);
        }
        ((InnerAdapter) mInnerAdapter).putHadVisitCounts(DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_customer_tswkvisitcount)));

        return mInnerAdapter;
    }
    private class InnerAdapter extends BaseAdapterEx3<CustomerEntity> implements View.OnClickListener {
        public Map<String, String> HadVisitCounts = new HashMap<String, String>();
        /**
         * Evaluated once, when the adapter is constructed, using the clock value at that moment;
         * because getAdapter reuses the adapter, later calls do not query this list again.
         */
        public  List<String> HadVisitCustomerIds = DBHelper
                .getStringList(DBHelper.getCursorByArgs(R.string.sql_get_work_customerIds, VSfaInnerClock.getCurrentDateTime4DB()));

        public InnerAdapter(Context context, List<CustomerEntity> data) {
            super(context, R.layout.work_by_customer_list_near_item, data);
        }

        @Override
        public void convertView(ViewHolder vh, CustomerEntity item) {
            CustomerItemInfoBarHelper.initView(mContext, vh.convertView, item);
            ImageView img_customerPhone = vh.getImageView(R.id.imgCustomerPhone);
            TextView txt_customerName = (TextView) vh.getView(R.id.txvCustomerName);
            TextView txt_number = (TextView) vh.getView(R.id.txvNumber);
            TextView txt_shopOwner = (TextView) vh.getView(R.id.txvShopOwner);
            TextView txt_Owner = (TextView) vh.getView(R.id.txvOwner);
            TextView txt_phone = (TextView) vh.getView(R.id.txvPhone);
            RelativeLayout layout_GPS = (RelativeLayout) vh.getView(R.id.layout_gps);
            TextView txt_GPSName = (TextView) vh.getView(R.id.tv_GPSName);
            TextView txt_belowOrg = (TextView) vh.getView(R.id.txv_belowOrg);
            TextView txt_unVisitDay = (TextView) vh.getView(R.id.tv_unVisitDay);
            TextView txt_scramble = (TextView) vh.getView(R.id.txv_scramble);
            TextView tv_visitIsCost = (TextView) vh.getView(R.id.tv_visitIsCost);
            // Each visibility below is set in both branches so a reused row view never keeps a
            // previous customer's state.
            if (item.isFee()) {
                tv_visitIsCost.setVisibility(View.VISIBLE);
            } else {
                tv_visitIsCost.setVisibility(View.GONE);
            }
            TextView tv_visitIsAsset = (TextView) vh.getView(R.id.tv_visitIsAsset);
            if (item.isAsset()) {
                tv_visitIsAsset.setVisibility(View.VISIBLE);
            } else {
                tv_visitIsAsset.setVisibility(View.GONE);
            }
            // Only "1" marks a customer of the current organisation, shown with a fixed label in
            // the primary colour; any other value, null included, shows the organisation name.
            if ("1".equals(item.getIsCurrentOrg())) {
                txt_belowOrg.setText("本所");
                txt_belowOrg.setTextColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            } else {
                txt_belowOrg.setText(item.getOrgName());
                txt_belowOrg.setTextColor(mContext.getResources().getColor(R.color.label_unfinish_visited));
            }
            // The count is compared as text, so only exactly "0" selects the no-visit label; a
            // value of 3 renders "3天前拜访".
            String NotVisitDayCount = NumberFormatUtils.getInt(item.getNotVisitDayCount());

            // Being in today's visited list takes priority over the day count.
            if (HadVisitCustomerIds.contains(item.getTID())) {
                txt_unVisitDay.setText("今日已拜访");

            } else {
                if ("0".equals(NotVisitDayCount)) {
                    txt_unVisitDay.setText("无拜访");
                } else
                    txt_unVisitDay.setText(String.format("%s天前拜访", NotVisitDayCount));
            }

            txt_scramble.setText("抢");
            // The background drawable's level records whether take-over is allowed: level 1 when
            // it is, level 4 otherwise.
            if ("1".equals(item.getIsAbleToTakeOver())) {
                txt_scramble.getBackground().setLevel(1);
            } else {
                txt_scramble.getBackground().setLevel(4);
            }
            if (!"1".equals(item.getIsMyCustomer()) && "1".equals(item.getIsCurrentOrg())) {
                // 抢按钮只对本所内不属于自己的门店显示
                txt_scramble.setVisibility(View.VISIBLE);
            } else {
                txt_scramble.setVisibility(View.GONE);
            }

            // A distance of -1 means unknown. Above 1000 the distance is shown in kilometres and
            // truncated by the int cast, so 2750 shows 2 公里. At 1000 or less it is shown in
            // metres, so exactly 1000 shows 1000 米.
            if (item.getDistance() == -1) {
                vh.getTextView(R.id.tv_distance).setText(R.string.label_todayvisit_unknown_distance);
            } else if (item.getDistance() > 1000) {
                vh.getTextView(R.id.tv_distance).setText(
                        String.format(Locale.getDefault(), "%s %d 公里", item.getDirection(), (int) (item.getDistance() / 1000.0)));
            } else {
                vh.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 米", item.getDirection(), (int) item.getDistance()));
            }
            // Both the literal text "null" and an empty value count as no photo.
            if ("null".equals(item.getCustormerImage()) || TextUtils.isEmpty(item.getCustormerImage())) {
                img_customerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
            } else {
                // The image is looked up by name in the image directory. If the file is not there
                // yet, a default picture is shown and a download is started, so a later bind of
                // this row can find the file.
                if (new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + item.getCustormerImage()).exists()) {
                    ImageUtils.setImageViewBitmap(img_customerPhone, VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + item.getCustormerImage());
                } else {
                    img_customerPhone.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, item.getCustormerImage());
                }
            }

            txt_customerName.setText(item.getCustomerName());
            txt_number.setText(String.format("编号:%s", item.getCustomerNumber()));
            txt_shopOwner.setText(String.format("店主:%s", item.getContactor()));
            // For the user's own customer the logged-in person's name is shown.
            if ("1".equals(item.getIsMyCustomer())) {
                txt_Owner.setText(String.format("归属人:%s", VSfaConfig.getLastLoginEntity().getPersonName()));
            } else {
                // Otherwise the first person in charge is shown, unless the logged-in person is
                // among them: with {"A","B"} and login name "B", the label reads B.
                if (item.PersonInCharge != null && item.PersonInCharge.length > 0) {
                    txt_Owner.setText(String.format("归属人:%s", item.PersonInCharge[0]));
                    for (String PersonInCharge : item.PersonInCharge) {
                        if (PersonInCharge.equals(VSfaConfig.getLastLoginEntity().getPersonName())) {
                            txt_Owner.setText(String.format("归属人:%s", VSfaConfig.getLastLoginEntity().getPersonName()));
                            break;
                        }
                    }
                } else {
                    txt_Owner.setText("归属人:无");
                }
            }
            txt_phone.setText(item.getContactorPhone());
            txt_GPSName.setText(item.getAddress());

            //点击打开GPS
            layout_GPS.setOnClickListener(this);
            // One listener instance serves all rows, so the row's customer is stored as the tag
            // and read back in onClick.
            layout_GPS.setTag(item);
        }

        @Override
        public void onClick(View v) {
            CustomerEntity item = (CustomerEntity) v.getTag();
            if (v.getId() == R.id.layout_gps) {
                // With 0 given as the fallback, a coordinate that comes back as 0 is rejected
                // along with any negative value, and a toast is shown instead of the map.
                double LNG = Utils.obj2double(item.getLNG(), 0);
                double LAT = Utils.obj2double(item.getLAT(), 0);
                if (LNG <= 0 || LAT <= 0) {
                    Toast.makeText(mContext, R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
                    return;
                }

                MapUtils.showOnePointOnMap(mContext,
                        TextUtils.valueOfNoNull(item.getCustomerName()),
                        TextUtils.valueOfNoNull(item.getLNG()),
                        TextUtils.valueOfNoNull(item.getLAT()));


            }
        }
        /**
         * A null or empty map leaves the previous contents untouched; a non-empty one replaces
         * them entirely.
         */
        public void putHadVisitCounts(Map<String, String> hadVisitCounts) {
            if (hadVisitCounts != null && hadVisitCounts.size() > 0) {
                HadVisitCounts.clear();
                HadVisitCounts.putAll(hadVisitCounts);
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectcustomerEntity= (CustomerEntity) parent.getAdapter().getItem(position);
         // A recorded visit to a different customer blocks this selection with a dialog naming
         // that customer; picking the same customer again passes.
         final WorkStepState lastWorkStepStateTemp = getLastWorkStepState();
            // 避免在未结束的下单状态下选择别的门店下单
            if (null != lastWorkStepStateTemp && !TextUtils.isEmpty(lastWorkStepStateTemp.getLastVisitCustomerID()) && !mSelectcustomerEntity.getTID().equals(lastWorkStepStateTemp.getLastVisitCustomerID())) {
                AlertDialogActivity.showOkMessageBox(CustomerNearbyListFromDailyWorkActivity.this,
                        R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, lastWorkStepStateTemp.getLastVisitCustomerName()));
                return;
            }
        // For a customer the user does not own, take-over is required: if it is not allowed, the
        // click only shows a toast. Otherwise the request runs asynchronously and startVisit runs
        // from its callback; the return that follows keeps startVisit from also running at once.
        if (!"1".equals(mSelectcustomerEntity.getIsMyCustomer()) ) {
            if(!"1".equals(mSelectcustomerEntity.getIsAbleToTakeOver())) {
                ToastEx.makeTextAndShowLong("当前客户不可下单");
                return;
            }
            CustomerTakeOverOrShareModel.invokeAsync(mContext, mSelectcustomerEntity.getTID(), null,
                    new Runnable(){
                        @Override
                        public void run() {
                            startVisit();
                        }
                    });
            return;
        }
        startVisit();
    }

    private void startVisit() {
        // The intent that launched this screen is reused, so every extra it carried travels on to
        // the next activity alongside the customer JSON.
        final Intent intent = getIntent();
        // Callers must store the target class name under exactly this full key text.
        final String className = intent.getStringExtra("选择一个客户之后需要跳转到下一个Activity的Class.getName()");

        try {
            // A class name that cannot be loaded ends in a RuntimeException rather than a silent
            // return.
            intent.setClass(CustomerNearbyListFromDailyWorkActivity.this, Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Only the customer's id and name are copied into the entity passed on.
        WorkCustomerEntity workCustomerEntity = new WorkCustomerEntity();
        workCustomerEntity.setCustomerID(mSelectcustomerEntity.getTID());
        workCustomerEntity.setCustomerName(mSelectcustomerEntity.getCustomerName());

        intent.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(workCustomerEntity));

        startActivity(intent);
        // Finishing removes this list from the back stack, so leaving the next screen does not
        // return here.
        finish();
    }

    @Override
    public String getTitleName() {
        return "门店信息";
    }
}
