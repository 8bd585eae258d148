/*
 * Shows one pay-detail record as a header of summary fields and a list of KPI items for the
 * record's pay type. The record is looked up by the TID passed in the launching Intent. onCreate
 * loads the record, the item definitions and the record's photos, and groups the photos by item ID
 * into photoMap, which the inner adapter reads to show a photo count on each row. Tapping a row
 * opens PayPhotoListActivity for that item. The right button opens PaySubmitActivity with request
 * code 0, and an OK result makes onActivityResult reload the record and refresh the header. The
 * TID field ties all these paths together.
 */
package net.fentalio.vsfa.v106v.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v106v.pay.entity.CM10_PayStatusNodeDef_Entity;
import net.fentalio.vsfa.v106v.pay.entity.PayKpiEntity;
import net.fentalio.vsfa.v106v.pay.entity.TS28_PayDetail_Entity;
import net.fentalio.vsfa.v106v.pay.entity.TS29_PayDetailPhoto_Entity;

/**
 * 费用详细信息
 */
public class PayDetailActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tv_costName;
    private TextView tv_customerName;
    private TextView tv_cost;
    private TextView tv_costType;
    private TextView tv_startAndEndTime;//费用发生时间
    private ListView lv_costManagement;

    /**
     * The record being shown. InnerAdapter.getView reads it for each row's value, so it must be
     * set before the adapter is created at the end of onCreate.
     */
    private TS28_PayDetail_Entity costManagementEntity;

    /**
     * Record key read from the Intent extra "CostManageMent_TID". It is passed on to the submit
     * and photo screens and used for every DAO lookup here.
     */
    private String TID;
    /**
     * Photos grouped by item ID. It stays null when the record has no photos, and the adapter
     * checks for that before reading it.
     */
    private HashMap<String, List<TS29_PayDetailPhoto_Entity>> photoMap;

    private TextView tv_status;
    private TextView tv_paynumbertrue;
    private LinearLayout linearLayoutPayCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_management_detail);
        // The left button is handled in onClick, which returns RESULT_OK and finishes.
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_title_costmanagementdetail);
        // The right button starts hidden and is shown further down only when the record's last pay
        // status is "1".
        TextView txvRight = (TextView) findViewById(R.id.btnRight);
        txvRight.setVisibility(View.GONE);

        // Both domain branches set the same two label texts; any other domain keeps the texts from
        // the layout.
        if (VSfaConfig.isXiDuoDuoDomain()) {
            ((TextView) findViewById(R.id.stxvCostName)).setText("费用名称:");
            ((TextView) findViewById(R.id.stxvCost)).setText("费用金额:");
        } else if(VSfaConfig.isBaiXiangDomain()){
            ((TextView) findViewById(R.id.stxvCostName)).setText("费用名称:");
            ((TextView) findViewById(R.id.stxvCost)).setText("费用金额:");
        }


        Intent intent = getIntent();
        TID = intent.getStringExtra("CostManageMent_TID");
        // With no TID only the title bar is set up: nothing is loaded and the list gets no
        // adapter.
        if(TID == null){
            return;
        }
        costManagementEntity = (new TS28_PayDetail_Entity.Dao(this)).getCostManagementInfoByTID(TID);
        if(costManagementEntity == null){return;}

        List<KpiItemEntity> itemList = new PayKpiEntity.DAO(this).getEntityList(costManagementEntity.getPayTypeKey());

        // This return comes before any header field is filled, so a pay type with no KPI items
        // leaves the whole screen empty.
        if(itemList == null || itemList.isEmpty()){return;}


        // Status "1" makes the submit button visible and wires it to onClick, which opens
        // PaySubmitActivity.
        if(costManagementEntity.getLastPayStatus().equals("1")){
            txvRight.setVisibility(View.VISIBLE);
            txvRight.setText(R.string.label_cost_submit);
            findViewById(R.id.btnRight).setOnClickListener(this);
        }

        tv_customerName = (TextView) findViewById(R.id.tv_customerName);
        tv_customerName.setText(costManagementEntity.getCustomerName());

        tv_costName = (TextView) findViewById(R.id.tv_costName);
        tv_costName.setText(costManagementEntity.getPayName());


        linearLayoutPayCount = (LinearLayout) findViewById(R.id.linearLayoutPayCount);
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_cost.setText(NumberFormatUtils.getPrice(costManagementEntity.getPayNum()));

        tv_costType = (TextView) findViewById(R.id.tv_costType);
        tv_costType.setText(costManagementEntity.getPayTypeValue());

        tv_startAndEndTime = (TextView) findViewById(R.id.tv_startAndEndTime);
        // getTime returns a "start~end" date range, or an empty string when either time is missing
        // or cannot be parsed.
        tv_startAndEndTime.setText(getTime(costManagementEntity.getStartTime(), costManagementEntity.getEndTime()));

        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_status.setText(getStatusName(costManagementEntity.getLastPayStatus()));

        TextView tv_payType = (TextView)findViewById(R.id.tv_payType);
        String cashTypeKey = costManagementEntity.getCashTypeKey();
        // The cash type key is turned into display text through the SCM03_SystemKey value table
        // for group "C063".
        tv_payType.setText(SCM03_SystemKey.getKeyValues("C063").get(cashTypeKey));

        // Which rows are visible depends on the domain. The first domain hides both the pay count
        // and pay type rows; the second shows pay count and hides pay type; every other domain
        // decides by cash type key.
        if(VSfaConfig.isXiDuoDuoDomain()){
            linearLayoutPayCount.setVisibility(View.GONE);
            findViewById(R.id.linearPayType).setVisibility(View.GONE);
        } else if(VSfaConfig.isBaiXiangDomain()){
            linearLayoutPayCount.setVisibility(View.VISIBLE);
            findViewById(R.id.linearPayType).setVisibility(View.GONE);
        } else{
            // For cash type "02" the product name and quantity rows replace the pay count row. The
            // product name is looked up by the record's product ID.
            if("02".equals(costManagementEntity.getCashTypeKey())){
                ((TextView) findViewById(R.id.txvProduct))
                        .setText(new ProductEntity.ProductEntityDao(PayDetailActivity.this).getProductDetail(costManagementEntity.getProductID()).getProductName());
                ((TextView) findViewById(R.id.txvProductCount)).setText(costManagementEntity.getProductNum());
                findViewById(R.id.layoutProduct).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutProductCount).setVisibility(View.VISIBLE);
                linearLayoutPayCount.setVisibility(View.GONE);
            }else{
                findViewById(R.id.layoutProduct).setVisibility(View.GONE);
                findViewById(R.id.layoutProductCount).setVisibility(View.GONE);
                linearLayoutPayCount.setVisibility(View.VISIBLE);
            }
        }

        // The actual-amount row is made visible only when the record has that value; otherwise it
        // keeps the visibility set in the layout.
        if(costManagementEntity.getPayNumByTrue() != null){
            findViewById(R.id.tv_linea_paybytrue).setVisibility(View.VISIBLE);
            tv_paynumbertrue = (TextView)findViewById(R.id.tv_paynumbertrue);
            tv_paynumbertrue.setText(costManagementEntity.getPayNumByTrue());
        }

        if (costManagementEntity == null){
            return;
        }

        // All photos of this record are fetched once here, so the list rows don't need a query
        // each.
        List<TS29_PayDetailPhoto_Entity> list = new TS29_PayDetailPhoto_Entity.Dao(this).getPhotoListByPayDetailID(TID);
        if (list != null && !list.isEmpty()) {
            // 按指标项分组照片
            photoMap = new HashMap<>();
            // Photos with item IDs A, A, B give a map of A to a two-photo list and B to a
            // one-photo list. Putting the same list back on each pass leaves the map unchanged.
            for (TS29_PayDetailPhoto_Entity entity : list) {
                List<TS29_PayDetailPhoto_Entity> innerlist = photoMap.get(entity.getItemID());
                if (innerlist == null) {
                    innerlist = new ArrayList<>();
                }
                innerlist.add(entity);
                photoMap.put(entity.getItemID(), innerlist);
            }
        }


        // The adapter is built last, after both costManagementEntity and photoMap are ready,
        // because getView reads both.
        lv_costManagement = (ListView) findViewById(R.id.lv_costmanagement);
        InnerAdapter adapter = new InnerAdapter(this, R.layout.cost_management_detail_item, itemList);
        lv_costManagement.setAdapter(adapter);
        lv_costManagement.setOnItemClickListener(this);
    }

    /**
     * Finds the status node whose current node matches the given status and returns its name, or
     * an empty string when there is no such node.
     */
    private String getStatusName(String lastPayStatus) {
        CM10_PayStatusNodeDef_Entity.Dao dao = new CM10_PayStatusNodeDef_Entity.Dao(this);
        CM10_PayStatusNodeDef_Entity entity = dao.getNodeByNowNode(lastPayStatus);
        if (entity != null){
            return entity.getCurrentNodeName();
        }
        return "";
    }

    /**
     * Parses both times with the "yyyy-MM-dd HH:mm:ss SSS" pattern and joins their "yyyy年MM月dd日"
     * forms with "~". A null input or a ParseException gives an empty string, and the exception is
     * logged under the tag "CostManagementList".
     */
    private String getTime(String startTime, String endTime) {
        if(startTime == null || endTime == null){
            return "";
        }

        try {
            Calendar startTimeCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", startTime);
            Calendar endTimeCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", endTime);
            return DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", startTimeCalendar) + "~" + DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", endTimeCalendar);
        } catch (ParseException e) {
            LogEx.e("CostManagementList", e);
            return "";
        }
    }

    /**
     * Only an OK result for request code 0, sent by the submit screen the right button opens, is
     * handled. The record is re-read by TID and the header fields are refreshed. The reload goes
     * into a local variable, so list rows keep values from the record loaded in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        Intent intent = getIntent();
                        TID = intent.getStringExtra("CostManageMent_TID");
                        TS28_PayDetail_Entity costManagementEntity = (new TS28_PayDetail_Entity.Dao(this)).getCostManagementInfoByTID(TID);
                        TextView txvRight = (TextView) findViewById(R.id.btnRight);
                        // The button is hidden first so that it stays visible only if the re-read
                        // status is still "1".
                        txvRight.setVisibility(View.GONE);
                        if (costManagementEntity.getLastPayStatus().equals("1")) {
                            txvRight.setVisibility(View.VISIBLE);
                            txvRight.setText(R.string.label_cost_submit);
                            findViewById(R.id.btnRight).setOnClickListener(this);
                        }

                        tv_cost.setText(NumberFormatUtils.getPrice(costManagementEntity.getPayNum()));

                        tv_customerName.setText(costManagementEntity.getCustomerName());

                        tv_costName.setText(costManagementEntity.getPayName());

                        tv_costType.setText(costManagementEntity.getPayTypeValue());

                        tv_startAndEndTime.setText(getTime(costManagementEntity.getStartTime(), costManagementEntity.getEndTime()));

                        break;
                }
                break;
        }
    }

    /**
     * Left returns RESULT_OK with an Intent naming PayListActivity and then closes this screen.
     * Right opens PaySubmitActivity with the TID under "CostManagementDetailActivity_TID", using
     * request code 0 to match onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                Intent it = new Intent(PayDetailActivity.this, PayListActivity.class);
                PayDetailActivity.this.setResult(RESULT_OK, it);
                finish();
                break;
            case R.id.btnRight:
                Intent intent = new Intent(this, PaySubmitActivity.class);
                intent.putExtra("CostManagementDetailActivity_TID", TID);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KpiItemEntity entity = (KpiItemEntity)parent.getAdapter().getItem(position);
        // Photos for this record and item are queried again from the DAO rather than read from
        // photoMap. Tapping an item that has no photos does nothing.
        List<TS29_PayDetailPhoto_Entity> list = new TS29_PayDetailPhoto_Entity.Dao(this).getPhotoNumber(TID, entity.getItemID());
        if (list == null || list.isEmpty()) {
            return;
        }

        Intent intent = new Intent(this, PayPhotoListActivity.class);
        // These two extra keys are the ones PayPhotoListActivity reads to load the same photos.
        intent.putExtra("CostManagementDetailActivity_itemID", entity.getItemID());
        intent.putExtra("CostManagementDetailActivity_payDetailID", TID);
        startActivity(intent);
    }

    /**
     * One row per KPI item of the record's pay type. Each row shows the item name, the record's
     * value for that item and, when photos exist, their count.
     */
    class InnerAdapter extends BaseAdapterEx<KpiItemEntity> {
        public InnerAdapter(Context context, int layout, List<KpiItemEntity> list) {
            super(context, layout, list);
        }

        @Override
        protected List<KpiItemEntity> performFiltering(List<KpiItemEntity> originalList, CharSequence constraint, Object... params) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, KpiItemEntity entity) {
            ((TextView) convertView.findViewById(R.id.tv_itemName)).setText(String.format("%s:", entity.getItemName()));
            TextView txvPhotoCount = ((TextView) convertView.findViewById(R.id.txvPhotoCount));
            // The photo count and camera icon are set invisible for every row before the checks
            // below, so they appear only for items that have photos.
            txvPhotoCount.setVisibility(View.INVISIBLE);
            ImageView btnTakePhoto = ((ImageView) convertView.findViewById(R.id.btnTakePhoto));
            btnTakePhoto.setVisibility(View.INVISIBLE);
            // The row value is read from the record by the column name stored under the item's
            // "PayDetailColumn" key.
            if(costManagementEntity != null) {
                ((TextView) convertView.findViewById(R.id.tv_itemValue)).setText(costManagementEntity.getValue(entity.getValue("PayDetailColumn")));
                if(photoMap != null && !photoMap.isEmpty()){
                    List<TS29_PayDetailPhoto_Entity> list = photoMap.get(entity.getItemID());
                    if (list != null && !list.isEmpty()) {
                        btnTakePhoto.setVisibility(View.VISIBLE);
                        txvPhotoCount.setVisibility(View.VISIBLE);
                        txvPhotoCount.setText(String.valueOf(list.size()));
                    }
                }
            }
            return convertView;
        }
    }
}
