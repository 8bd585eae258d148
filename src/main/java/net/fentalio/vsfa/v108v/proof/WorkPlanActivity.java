/*
 * Drives a weekly work-plan editor: it loads the seven plan rows for one week from the plan DAO,
 * creating blank rows for days that have none, and shows them in a list with AM and PM fields for
 * work type, region and content. The list adapter binds each row's widgets to the entity, and
 * edits are written straight into that entity through per-widget listeners. havePlanContentMap
 * holds, per day key, whether both AM and PM content are filled; it drives the red day marks and
 * blocks saving. Saving fills base fields on new rows, persists all seven rows, queues one upload
 * per row and closes the screen.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v108v.proof.entity.MS136_WorkRecordScoreEntity;

public class WorkPlanActivity extends VSfaBaseActivity implements View.OnClickListener {
    /**
     * Separator placed between region path levels when an address is stored; every space is
     * stripped again before the address is displayed.
     */
    public static final String STATE_REGION_SPLIT = " ";
    /**
     * Time-slot codes passed to the adapters and watchers; any value other than the AM code is
     * handled as PM.
     */
    public static final String WORK_PLAN_TIEM_TYPE_AM = "01";
    public static final String WORK_PLAN_TIEM_TYPE_PM = "02";

    private List<KeyValueEntity> mWorkTypeList;
    /**
     * Work-type key to display-name map; filled by getWorkTypeList and used by the dropdown
     * adapter to turn a stored key back into its name.
     */
    private Map<String,String> mWorkTypeKeyVlaueMap;
    protected List<StateRegionTreeEntityV1> mStateRegionTreeEntityList;
    private MS136_WorkRecordScoreEntity.WorkProofPlanDao mWorkPlanDao;
    /**
     * Keyed by the first ten characters of each day string; true only when both AM and PM content
     * of that day are non-empty. Must hold all seven days of the current week before
     * setWeekUnfinishMark runs.
     */
    protected final Map<String, Boolean> havePlanContentMap = new HashMap<>();
    //头部元素
    private TextView txvDate;
    private TextView txvMonday;
    private TextView txvTuesday;
    private TextView txvWednesday;
    private TextView txvThursday;
    private TextView txvFriday;
    private TextView txvSaturday;
    private TextView txvSunday;
    //提示元素
    private TextView txvMondayMark;
    private TextView txvTuesdayMark;
    private TextView txvWednesdayMark;
    private TextView txvThursdayMark;
    private TextView txvFridayMark;
    private TextView txvSaturdayMark;
    private TextView txvSundayMark;

    private ListView listview;
    /**
     * Day header currently highlighted; a day click resets its colour before the new one is
     * highlighted.
     */
    private TextView mlastClickView;
    /**
     * Fixed at 1, so getWeekView always starts with the Monday header highlighted.
     */
    private final int dayOfWeek = 1;
    /**
     * Cached week rows; once built, getWorkPlanEntitys returns this same list, so the list
     * adapter, checkSave and save all work on the same entity objects.
     */
    protected List<MS136_WorkRecordScoreEntity> mWorkPlanEntitys=null;
    /**
     * Week offset passed to WorkReviewActivity.dayOfWeek; onCreate raises it to 1 before the first
     * lookup.
     */
    private int distanceWeek = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proof_work_plan);
        // Also fills mWorkTypeKeyVlaueMap as a side effect.
        mWorkTypeList = getWorkTypeList();
        //初始化数据
        mStateRegionTreeEntityList = getListStateRegionTree();
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button button = ((Button) findViewById(R.id.btnRight));
        button.setText(getString(R.string.label_save));
        button.setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_work_proof);
        txvDate = ((TextView) findViewById(R.id.txvDate));
        //本周调整的按钮
        findViewById(R.id.lastWeek).setVisibility(View.INVISIBLE);
        findViewById(R.id.nextWeek).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtCurrentWeek).setVisibility(View.INVISIBLE);
        //设置周一到周日的响应事件
        txvMonday = ((TextView) findViewById(R.id.txvMonDay));
        txvMonday.setOnClickListener(this);
        txvMondayMark = ((TextView) findViewById(R.id.txvMondayMark));
        txvTuesday = ((TextView) findViewById(R.id.txvTuesday));
        txvTuesday.setOnClickListener(this);
        txvTuesdayMark = ((TextView) findViewById(R.id.txvTuesdayMark));
        txvWednesday = ((TextView) findViewById(R.id.txvWednesday));
        txvWednesday.setOnClickListener(this);
        txvWednesdayMark = ((TextView) findViewById(R.id.txvWednesdayMark));
        txvThursday = ((TextView) findViewById(R.id.txvThursday));
        txvThursday.setOnClickListener(this);
        txvThursdayMark = ((TextView) findViewById(R.id.txvThursdayMark));
        txvFriday = ((TextView) findViewById(R.id.txvFriday));
        txvFriday.setOnClickListener(this);
        txvFridayMark = ((TextView) findViewById(R.id.txvFridayMark));
        txvSaturday = ((TextView) findViewById(R.id.txvSaturday));
        txvSaturday.setOnClickListener(this);
        txvSaturdayMark = ((TextView) findViewById(R.id.txvSaturdayMark));
        txvSunday = ((TextView) findViewById(R.id.txvSunday));
        txvSunday.setOnClickListener(this);
        txvSundayMark = ((TextView) findViewById(R.id.txvSundayMark));

        // From here on every week lookup uses offset 1, including the rows loaded by
        // getWorkPlanEntitys.
        distanceWeek++;
        listview = ((ListView) findViewById(R.id.listView));
        // Building the adapter triggers the first database load through getWorkPlanEntitys.
        listview.setAdapter(getWorkListAdapter());
        listview.setSelection(0);
        // dayOfWeek is 1, so this is the Monday header, matching list position 0 selected above.
        mlastClickView = getWeekView(dayOfWeek);
        mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));
        initTextview(WorkReviewActivity.dayOfWeek(distanceWeek));
        // Paints a red mark under every day whose AM or PM content is still empty.
        setWeekUnfinishMark();
    }

    /**
     * Subclasses can override this to supply a different adapter over the same cached rows.
     */
    protected BaseAdapterEx<MS136_WorkRecordScoreEntity> getWorkListAdapter(){
        return new WeekContentAdapter(this, getWorkPlanEntitys());
    }

    /**
     * Builds exactly seven rows, one per day of the week at distanceWeek, and records each day's
     * completeness in havePlanContentMap.
     */
    protected List<MS136_WorkRecordScoreEntity> getWorkPlanEntitys(){
        // Returns the cached list, so later offset changes do not reload the rows.
        if(mWorkPlanEntitys !=null)return mWorkPlanEntitys;
        mWorkPlanEntitys = new ArrayList<>();
        // The list must hold at least seven entries; indices 0 and 6 give the query range and 0..6
        // are read below.
        List<String> dayOfWeek = WorkReviewActivity.dayOfWeek(distanceWeek);
        //将从数据库获取的数据对象以planDate为key放于map中
        Map<String, MS136_WorkRecordScoreEntity> workPlanMap = new LinkedHashMap<>();
        // The DAO is created only here, and save depends on it, so this method must run before
        // save.
        mWorkPlanDao = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this);
        // Rows whose plan date is empty are skipped; if two rows share a day key, the later one
        // replaces the earlier one in the map.
        for (MS136_WorkRecordScoreEntity entity : mWorkPlanDao.getPlanList(dayOfWeek.get(0), dayOfWeek.get(6))) {
            if (!TextUtils.isEmpty(entity.getPlanDate()))
                workPlanMap.put(entity.getPlanDate().substring(0, 10), entity);
        }
        //遍历dayOfWeek,如果数据库中已经存在该对象则添加该对象到mWorkPlanEntitys中，不存在则创建对象添加到mWorkPlanEntitys中
        for (int i = 0; i <= 6; i++) {
            // Matching uses only the first ten characters on both sides, so any time part in a
            // stored plan date is ignored.
            String day = dayOfWeek.get(i);
            MS136_WorkRecordScoreEntity plan = workPlanMap.get(day.substring(0, 10));
            if (plan != null) {
                // Label is "周" followed by the WorkReviewActivity.intWeekNum entry at the same
                // index.
                plan.weekName = "周" + WorkReviewActivity.intWeekNum[i];
                mWorkPlanEntitys.add(plan);
                // A day counts as done only when both slots have content; for example, AM filled
                // and PM empty gives false and a red mark.
                if (!TextUtils.isEmpty(plan.getAMPlanContent()) && !TextUtils.isEmpty(plan.getPMPlanContent())) {
                    havePlanContentMap.put(day.substring(0, 10), true);
                } else {
                    havePlanContentMap.put(day.substring(0, 10), false);
                }
            } else {
                // Blank row for a day with no stored plan; it has no TID until checkSave assigns
                // base properties.
                plan = new MS136_WorkRecordScoreEntity();
                plan.weekName = "周" + WorkReviewActivity.intWeekNum[i];
                // Stores the full day string, whose first ten characters become the map key used
                // by the watcher.
                plan.setPlanDate(dayOfWeek.get(i));
                mWorkPlanEntitys.add(plan);
                havePlanContentMap.put(day.substring(0, 10), false);
            }
        }
        return mWorkPlanEntitys;
    }
    /**
     * Region tree used as the data for every address popup.
     */
    private List<StateRegionTreeEntityV1> getListStateRegionTree(){
        return new StateRegionTreeEntityV1.Dao(VSfaApplication.getInstance()).getListStateRegionEntity();
    }
    private List<KeyValueEntity> getWorkTypeList(){
        List<KeyValueEntity> list=new ArrayList<>();
        // Every entry of the key/value set becomes one dropdown item, in that map's iteration
        // order.
        mWorkTypeKeyVlaueMap = SCM04_LesseeKey.getKeyValues("C239");
        for (Map.Entry<String,String> entry : mWorkTypeKeyVlaueMap.entrySet() ){
            list.add(new KeyValueEntity(entry.getKey(),entry.getValue()));
        }
        return list;
    }

    /**
     * Ignores a null list or one with fewer than seven days and leaves the header unchanged.
     */
    private void initTextview(List<String> dayOfWeek) {
        if(dayOfWeek==null||dayOfWeek.size()<7)return;
        // Header date shows the first ten characters of Monday's day string.
        txvDate.setText(dayOfWeek.get(0).substring(0, 10));
        // Each day button shows characters 8 and 9 of its day string.
        txvMonday.setText(dayOfWeek.get(0).substring(8, 10));
        txvTuesday.setText(dayOfWeek.get(1).substring(8, 10));
        txvWednesday.setText(dayOfWeek.get(2).substring(8, 10));
        txvThursday.setText(dayOfWeek.get(3).substring(8, 10));
        txvFriday.setText(dayOfWeek.get(4).substring(8, 10));
        txvSaturday.setText(dayOfWeek.get(5).substring(8, 10));
        txvSunday.setText(dayOfWeek.get(6).substring(8, 10));
    }

    /**
     * Asks for confirmation; confirming finishes the activity without saving, and cancelling only
     * dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        net.fentalio.framework.utils.MessageUtils.showQuestionMessageBox(this
                , R.string.label_sure_back, R.string.label_cancel
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.label_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
    }

    /**
     * Day-button ids map to list positions through getListViewPosition, and the same index picks
     * the date shown in the header.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // checkSave can show a toast and refresh the marks; the save dialog appears only
                // when every day is complete.
                if(!checkSave()) return;
                saveSelectDialog();
                break;
            // These cases shift or reset distanceWeek and redraw only the header dates; the cached
            // rows and the list are left unchanged.
            case R.id.lastWeek:
                distanceWeek--;
                initTextview(WorkReviewActivity.dayOfWeek(distanceWeek));
                break;
            case R.id.nextWeek:
                distanceWeek++;
                initTextview(WorkReviewActivity.dayOfWeek(distanceWeek));
                break;
            case R.id.txtCurrentWeek:
                distanceWeek=0;
                initTextview(WorkReviewActivity.dayOfWeek(distanceWeek));
                break;
            case R.id.txvMonDay:
            case R.id.txvTuesday:
            case R.id.txvWednesday:
            case R.id.txvThursday:
            case R.id.txvFriday:
            case R.id.txvSaturday:
            case R.id.txvSunday:
                // Scrolls the list to the tapped day, for example Thursday gives position 3.
                listview.setSelection(getListViewPosition(v.getId()));
                // Restores the previous highlight to the normal text colour before highlighting
                // the tapped header.
                if(mlastClickView!=null)
                    mlastClickView.setTextColor(ContextCompat.getColor(this,R.color.primary_text));
                TextView current = (TextView)v;
                current.setTextColor(ContextCompat.getColor(this,R.color.other_button_text_color_secondary));
                mlastClickView = current;
                // Recomputes the week for the current offset and shows the tapped day's date, e.g.
                // index 3 for Thursday.
                txvDate.setText(WorkReviewActivity.dayOfWeek(distanceWeek).get(getListViewPosition(v.getId())).substring(0,10));
                break;
        }
    }
    //ok按钮的校验
    private boolean checkSave() {
        // Runs before the completeness test, so new rows get a TID and base fields even when the
        // check then fails.
        for(MS136_WorkRecordScoreEntity entity: getWorkPlanEntitys()) {
            // An empty TID marks a row that has not been given base properties yet, whether new or
            // loaded.
            if (TextUtils.isEmpty(entity.getTID())) {
                setBasePlanEntityPropertity(entity);
            }
        }
        // Any single incomplete day blocks the save; the marks are redrawn so the user can see
        // which days are missing.
        for (Map.Entry<String, Boolean> entry : havePlanContentMap.entrySet()) {
            if (!entry.getValue()) {
                setWeekUnfinishMark();
                ToastEx.makeTextAndShowLong("有未完成的计划提报，无法保存");
                return false;
            }
        }
        return true;
    }

    //提交数据
    private void save() {
        // Persists all seven rows before any upload is queued.
        mWorkPlanDao.save(getWorkPlanEntitys());
        for(MS136_WorkRecordScoreEntity entity: getWorkPlanEntitys()){
            // Each row gets its own fresh request id, so one upload task is created per row.
            String reqID = RandomUtils.getRrandomUUID();
            // The task refers to the row by its TID, which checkSave guaranteed is set.
            SyncTaskManager.createUploadData(this, reqID, "MS136_WorkRecordScore", entity.getTID());
            SyncService.startUploadDataService(this, "SubmitPlan", reqID);
        }
        // Closes the screen right after queueing; the uploads run in the sync service.
        finish();
    }

    //保存时弹出的对话框
    private void saveSelectDialog(){
        // "Yes" calls save, "No" only dismisses, so nothing is stored until the user confirms.
        net.fentalio.framework.utils.MessageUtils.showQuestionMessageBox(this
                , R.string.info_ensure_save, R.string.label_No
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                }
        );
    }
    //为实体对象的属性赋值
    private void setBasePlanEntityPropertity(MS136_WorkRecordScoreEntity entity) {
        // A null entity is ignored.
        if (entity == null)
            return;
        // New id and creation time; the account and person fields come from the last login entity.
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setPlanCreateDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        // Status "01" keeps the row editable according to isCanBeEdit.
        entity.setWorkStatus("01");
        entity.setIsDelete("0");
    }
    //传入星期几返回头部上所对应的控件
    private TextView getWeekView(int dayOfWeek) {
        // Maps 1 to Monday through 7 to Sunday.
        switch (dayOfWeek){
            case 1:
                return txvMonday;
            case 2:
                return txvTuesday;
            case 3:
                return txvWednesday;
            case 4:
                return txvThursday;
            case 5:
                return txvFriday;
            case 6:
                return txvSaturday;
            case 7:
                return txvSunday;
        }
        // Any other value falls back to Monday.
        return txvMonday;
    }
    //设置计划未完成的红点
    protected void setWeekUnfinishMark() {
        // Each of the seven lookups below unboxes a map value, so every day key of this week must
        // already be in havePlanContentMap.
        List<String> dayOfWeek = WorkReviewActivity.dayOfWeek(distanceWeek);
        // Background 0 clears the mark when the day is complete; otherwise the red round drawable
        // is shown.
        if (havePlanContentMap.get(dayOfWeek.get(0).substring(0,10)))
            txvMondayMark.setBackgroundResource(0);
        else
            txvMondayMark.setBackgroundResource(R.drawable.back_group_red_round);
        if (havePlanContentMap.get(dayOfWeek.get(1).substring(0,10)))
            txvTuesdayMark.setBackgroundResource(0);
        else
            txvTuesdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        if (havePlanContentMap.get(dayOfWeek.get(2).substring(0,10)))
            txvWednesdayMark.setBackgroundResource(0);
        else
            txvWednesdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        if (havePlanContentMap.get(dayOfWeek.get(3).substring(0,10)))
            txvThursdayMark.setBackgroundResource(0);
        else
            txvThursdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        if (havePlanContentMap.get(dayOfWeek.get(4).substring(0,10)))
            txvFridayMark.setBackgroundResource(0);
        else
            txvFridayMark.setBackgroundResource(R.drawable.back_group_red_round);
        if (havePlanContentMap.get(dayOfWeek.get(5).substring(0,10)))
            txvSaturdayMark.setBackgroundResource(0);
        else
            txvSaturdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        if (havePlanContentMap.get(dayOfWeek.get(6).substring(0,10)))
            txvSundayMark.setBackgroundResource(0);
        else
            txvSundayMark.setBackgroundResource(R.drawable.back_group_red_round);
    }
    //通过传入的星期几控件的id来决定listview将要滚动到的位置
    private int getListViewPosition(int dayOfWeek) {
        // Maps a day header id to its list index, Tuesday 1 through Sunday 6.
        switch (dayOfWeek){
            case R.id.txvTuesday:
                return 1;
            case R.id.txvWednesday:
                return 2;
            case R.id.txvThursday:
                return 3;
            case R.id.txvFriday:
                return 4;
            case R.id.txvSaturday:
                return 5;
            case R.id.txvSunday:
                return 6;
        }
        // Monday's id, and any unknown id, give position 0.
        return 0;
    }
    //工作类型适配器
    class WorkTypeProofDropDownAdapter extends BaseAdapterEx<KeyValueEntity> implements AdapterView.OnItemClickListener{
        /**
         * Row entity, field and slot currently bound; setCurrentEntityOrView replaces them when
         * the list recycles the field.
         */
        private MS136_WorkRecordScoreEntity mCurrentEntity;
        private MultiAutoCompleteTextView mCurrentView;
        private String mTimeType;

        public WorkTypeProofDropDownAdapter(Context context) {
            super(context, R.layout.work_kpi_item_spinner_dropdown_item);
        }

        /**
         * Rebinds this adapter to a row, field and slot, reloads the items and shows the row's
         * current type name.
         */
        public void setCurrentEntityOrView(MS136_WorkRecordScoreEntity currentEntity, MultiAutoCompleteTextView currentView,List<KeyValueEntity> data,String timeType){
            mCurrentEntity = currentEntity;
            mCurrentView = currentView;
            mTimeType = timeType;
            setOriginalItems(data);
            showtextView();
        }

        @Override
        protected List<KeyValueEntity> performFiltering(List<KeyValueEntity> originalItems, CharSequence keyword, Object... extra) {
            // Ignores the keyword and returns the full list, so typing in the field never narrows
            // the dropdown.
            return originalItems;
        }

        /**
         * Assumes the dropdown item layout's root view is a CheckedTextView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent, KeyValueEntity item) {
            ((CheckedTextView) convertView).setText(item.getValue());
            return convertView;
        }
        //根据时段显示对应的工作类型名称
        private void showtextView(){
            // Reads the stored AM or PM type key of the bound row according to the slot.
            String type = WORK_PLAN_TIEM_TYPE_AM.equals(mTimeType)?mCurrentEntity.getAMWorkType():mCurrentEntity.getPMWorkType();
            // The key is turned into its display name; a key missing from the map goes through
            // valueOfNoNull.
            mCurrentView.setText(TextUtils.valueOfNoNull(mWorkTypeKeyVlaueMap.get(type)));
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen item is read from the view's adapter, so the stored key always matches
            // the displayed list.
            KeyValueEntity keyValueEntity = (KeyValueEntity) parent.getAdapter().getItem(position);
            // Writes the item's key to the AM or PM type field and shows its display value in the
            // field.
            if(WORK_PLAN_TIEM_TYPE_AM.equals(mTimeType)){
                mCurrentEntity.setAMWorkType(keyValueEntity.getKey());
            }else{
                mCurrentEntity.setPMWorkType(keyValueEntity.getKey());
            }
            mCurrentView.setText(keyValueEntity.getValue());
        }
    }

    //week日期适配器
    class WeekContentAdapter extends BaseAdapterEx3<MS136_WorkRecordScoreEntity> implements View.OnClickListener {
        /**
         * Binds each week row to the proof_work_plan_list_item layout.
         */
        public WeekContentAdapter(Context context, List<MS136_WorkRecordScoreEntity> list) {
            super(context, R.layout.proof_work_plan_list_item, list);

        }

        /**
         * Rebinding reassigns each widget's listeners or tag helpers to the new item, so recycled
         * views never write into an earlier row's entity.
         */
        @Override
        public void convertView(ViewHolder holder, final MS136_WorkRecordScoreEntity item) {
            TextView txv_am_week = holder.getTextView(R.id.txvAMWeek);
            TextView txv_pm_week = holder.getTextView(R.id.txvPMWeek);
            MultiAutoCompleteTextView txv_type_am = (MultiAutoCompleteTextView) holder.getView(R.id.txvTypeAM);
            // AM and PM type fields each keep their own dropdown adapter in their tag.
            setNewWorkTypeAdapter(item,txv_type_am, WORK_PLAN_TIEM_TYPE_AM);
            MultiAutoCompleteTextView txv_type_pm = (MultiAutoCompleteTextView) holder.getView(R.id.txvTypePM);
            setNewWorkTypeAdapter(item,txv_type_pm, WORK_PLAN_TIEM_TYPE_PM);

            TextView txv_am = ((TextView) holder.getView(R.id.autoCompleteTextView_AM));
            TextView txv_pm = ((TextView) holder.getView(R.id.autoCompleteTextView_PM));
            // The AM address field uses the overload that may also fill an empty PM address.
            setWorkAddressTreeAdapter(item,txv_am,txv_pm);
            // The PM address field uses the slot-based overload with the PM code.
            setWorkAddressTreeAdapter(item,txv_pm, WORK_PLAN_TIEM_TYPE_PM);

            EditText edt_am_content = holder.getEditText(R.id.edtAMContent);
            setEditWorkContent(item,edt_am_content, WORK_PLAN_TIEM_TYPE_AM);
            EditText edt_pm_content = holder.getEditText(R.id.edtPMContent);
            setEditWorkContent(item,edt_pm_content, WORK_PLAN_TIEM_TYPE_PM);
            txv_am_week.setText(item.weekName);
            txv_pm_week.setText(item.weekName);
        }

        /**
         * Builds the region path from root to node, joined with single spaces; e.g. root "A",
         * child "B", leaf "C" gives "A B C", displayed as "ABC".
         */
        public String getParentName(StateRegionTreeEntityV1 item){
            StateRegionTreeEntityV1 parent = item.getParent();
            if(parent==null)
                return item.getName().toString();
            // Recurses up through getParent until it reaches a node without a parent.
            return getParentName(parent)+STATE_REGION_SPLIT+item.getName().toString();
        }

        /**
         * Editable when the status is "01" or empty; any other status disables the row's fields.
         */
        private boolean isCanBeEdit(MS136_WorkRecordScoreEntity item){
            // An empty status covers blank rows built in getWorkPlanEntitys.
            return "01".equals(item.getWorkStatus())||TextUtils.isEmpty(item.getWorkStatus());
        }

        /**
         * Tapping a type field opens its dropdown, or shows a toast when the work-type list is
         * empty.
         */
        @Override
        public void onClick(View v) {

            if (v instanceof MultiAutoCompleteTextView) {
                MultiAutoCompleteTextView autoCompleView = (MultiAutoCompleteTextView) v;
                if (autoCompleView.getAdapter().isEmpty()) {
                    ToastEx.makeTextAndShowLong("无工作类型");
                } else
                    autoCompleView.showDropDown();
            }
        }
        /**
         * The setCurrentEntity call has to come before setText below: setText fires
         * afterTextChanged, which must write into this row, not the row the recycled view showed
         * before.
         */
        private void setEditWorkContent(final MS136_WorkRecordScoreEntity item,final EditText edt,final String timeType){
            //每次重用画面时都会重新设置监听 建立隶属关系 让其在以后所有操作中均隶属于此条数据 且唯一
            WorkContentEditWatch worContentEditWatch = ((WorkContentEditWatch) edt.getTag());
            // The watcher is created and added only once per EditText and kept in the tag, so
            // recycling never stacks several watchers on one field.
            if(worContentEditWatch==null){
                worContentEditWatch = new WorkContentEditWatch();
                worContentEditWatch.setCurrentEntity(item,timeType);
                edt.setTag(worContentEditWatch);
                edt.addTextChangedListener(worContentEditWatch);
            }else{
                worContentEditWatch.setCurrentEntity(item,timeType);
            }
            // Loading the text also updates havePlanContentMap and the marks through the watcher.
            if(WORK_PLAN_TIEM_TYPE_AM.equals(timeType))
                edt.setText(item.getAMPlanContent());
            else
                edt.setText(item.getPMPlanContent());
            //用完后光标自动移到末尾
            edt.setSelection(edt.length());
            // Non-editable rows still show their content but cannot be changed.
            edt.setEnabled(isCanBeEdit(item));
        }

        /**
         * Same tag-based reuse as the content field: the dropdown adapter is built once per view
         * and rebound on later binds.
         */
        private void setNewWorkTypeAdapter(final MS136_WorkRecordScoreEntity item,final MultiAutoCompleteTextView view,final String timeType){
            // The tag is read as a dropdown adapter, so these views' tags must hold nothing else.
            WorkTypeProofDropDownAdapter adapter = (WorkTypeProofDropDownAdapter) view.getTag();
            // Enabled state is refreshed on every bind, because a recycled view may come from a
            // row with a different status.
            view.setEnabled(isCanBeEdit(item));
            if(adapter==null){
                // Detaches any adapter that is not tracked in the tag before installing the new
                // one.
                if (view.getAdapter()!=null) {
                    view.setAdapter(null);
                }
                adapter = new WorkTypeProofDropDownAdapter(mContext);
                adapter.setCurrentEntityOrView(item,view,mWorkTypeList,timeType);
                view.setAdapter(adapter);
                view.setOnItemClickListener(adapter);
                view.setOnClickListener(this);
                // The comma tokenizer lets MultiAutoCompleteTextView find tokens, though
                // onItemClick replaces the whole text with one value.
                view.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                // Kept in the tag so the next bind for this view takes the rebind branch.
                view.setTag(adapter);
            }else{
                adapter.setCurrentEntityOrView(item,view,mWorkTypeList,timeType);
            }
        }

        /**
         * The popup is stored on the entity, so the AM and PM fields of a row share one popup, and
         * each click reassigns the node listener to decide which field the pick fills.
         */
        private void setWorkAddressTreeAdapter(final MS136_WorkRecordScoreEntity item,final TextView txv_am,final TextView txv_pm){
            txv_am.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Created on first use and reused for later opens of this row.
                    TreePopupWindow treePopupWindow = item.getEntityTreePopupWindow();
                    if (treePopupWindow == null) {
                        treePopupWindow = new TreePopupWindow(mContext, mStateRegionTreeEntityList);
                        item.setStateRegionTreeEntityTreePopupWindow(treePopupWindow);
                    }
                    // Only leaf regions can be chosen.
                    treePopupWindow.setClickMode(BasePopupWindow4Tree.ClickMode.LeafNodeOnly);
                    treePopupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<StateRegionTreeEntityV1>() {
                        @Override
                        public void onTreeNodeClick(StateRegionTreeEntityV1 node) {
                            // Displayed text has every separator removed; the stored address keeps
                            // the space-joined path.
                            String name = getParentName(node).replaceAll(STATE_REGION_SPLIT, "");
                            txv_am.setText(name);
                            // A pick here always sets the AM address.
                            item.setAMPlanAddress(getParentName(node));
                            // If the PM address is still empty, it gets the same region so the
                            // user does not pick it twice.
                            if (TextUtils.isEmpty(item.getPMPlanAddress())) {
                                txv_pm.setText(name);
                                item.setPMPlanAddress(getParentName(node));
                            }
                        }
                    });
                    treePopupWindow.showAsDropDown(txv_am);
                }
            });
            // Only the AM field is enabled or disabled here; the PM field's state is set by the
            // other overload.
            txv_am.setEnabled(isCanBeEdit(item));
            String am_address = item.getAMPlanAddress();
            // Both addresses must be non-null here, since replaceAll is called on them directly.
            am_address = am_address.replaceAll(STATE_REGION_SPLIT,"");
            String pm_address = item.getPMPlanAddress();
            pm_address = pm_address.replaceAll(STATE_REGION_SPLIT,"");
            txv_am.setText(am_address);
            txv_pm.setText(pm_address);
        }

        /**
         * Slot-based variant: the pick fills only one field and writes AM or PM according to
         * timeType.
         */
        private void setWorkAddressTreeAdapter(final MS136_WorkRecordScoreEntity item,final TextView txv_pm,final String timeType){
            txv_pm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the row's popup with the AM field, which is why the listener is set
                    // again on each open.
                    TreePopupWindow treePopupWindow = item.getEntityTreePopupWindow();
                    if (treePopupWindow == null) {
                        treePopupWindow = new TreePopupWindow(mContext, mStateRegionTreeEntityList);
                        item.setStateRegionTreeEntityTreePopupWindow(treePopupWindow);
                    }
                    treePopupWindow.setClickMode(BasePopupWindow4Tree.ClickMode.LeafNodeOnly);
                    treePopupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<StateRegionTreeEntityV1>() {
                        @Override
                        public void onTreeNodeClick(StateRegionTreeEntityV1 node) {
                            String name = getParentName(node).replaceAll(STATE_REGION_SPLIT, "");
                            txv_pm.setText(name);
                            // The slot code, not the view, decides which address field receives
                            // the path.
                            if (WORK_PLAN_TIEM_TYPE_AM.equals(timeType)) {
                                item.setAMPlanAddress(getParentName(node));
                            } else {
                                item.setPMPlanAddress(getParentName(node));
                            }
                        }
                    });
                    treePopupWindow.showAsDropDown(txv_pm);
                }
            });
            txv_pm.setEnabled(isCanBeEdit(item));

            // The stored address for the slot must be non-null, since replaceAll is called on it
            // directly.
            String address = WORK_PLAN_TIEM_TYPE_AM.equals(timeType) ? item.getAMPlanAddress() : item.getPMPlanAddress();
            // Shown without separators, like the AM field.
            address = address.replaceAll(STATE_REGION_SPLIT, "");
            txv_pm.setText(address);

        }
    }
    /**
     * Keeps one row's AM or PM content and its completeness flag in step with an EditText; the
     * adapter re-points it on each bind through setCurrentEntity.
     */
    class WorkContentEditWatch implements android.text.TextWatcher {
        /**
         * Row and slot this watcher writes to; must be set before the first text change arrives.
         */
        private MS136_WorkRecordScoreEntity mWorkProofPlanEntity;
        private String mType;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores the whole text after every change, so the entity always holds exactly what
            // the field shows.
            if (WORK_PLAN_TIEM_TYPE_AM.equals(mType)) {
                mWorkProofPlanEntity.setAMPlanContent(s.toString());
            } else {
                mWorkProofPlanEntity.setPMPlanContent(s.toString());
            }
            // Empty text marks the day incomplete; otherwise the day counts as done only when both
            // slots are non-empty, e.g. AM "x" and PM "" still gives false.
            if (TextUtils.isEmpty(s.toString())) {
                havePlanContentMap.put(mWorkProofPlanEntity.getPlanDate().substring(0, 10), false);
            } else if (!TextUtils.isEmpty(mWorkProofPlanEntity.getAMPlanContent()) && !TextUtils.isEmpty(mWorkProofPlanEntity.getPMPlanContent())) {
                havePlanContentMap.put(mWorkProofPlanEntity.getPlanDate().substring(0, 10), true);
            } else {
                havePlanContentMap.put(mWorkProofPlanEntity.getPlanDate().substring(0, 10), false);
            }

            // Redraws all seven marks after each keystroke so the red dot follows the content.
            setWeekUnfinishMark();
        }

        /**
         * Called by the adapter before it loads text, so the setText during binding writes into
         * the correct row.
         */
        public void setCurrentEntity(MS136_WorkRecordScoreEntity item, String type) {
            mWorkProofPlanEntity = item;
            mType = type;
        }
    }
}
