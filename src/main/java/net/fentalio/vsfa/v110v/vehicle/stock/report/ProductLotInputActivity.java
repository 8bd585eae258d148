/*
 * Lets the user enter counts of one product per production month, in up to three units, and hands
 * the edited list back to the caller. onCreate copies the incoming lots into mProductLotList, and
 * InnerAdapter renders that same list, adding a blank row when nothing came in. Count edits and
 * deletes call refreshTotalInfo. That method sums counts per unit name across all lots and hides
 * the save button when a total exceeds a limit passed in by the caller. Saving requires every lot
 * to have a non-blank, unique month; after the user confirms, the list goes back in a copy of the
 * launching intent with RESULT_OK.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v003v.component.CounterView;

/**
 * 明细录入
 */
public class ProductLotInputActivity extends VSfaBaseActivity {

    public static final String EXTRA_KEY_LST_PRODUCT_LOT = "LotDetailList";
    public static final String EXTRA_KEY_STR_KEY = "KEY";
    public static final String EXTRA_KEY_STR_PRODUCT_SKU = "ProductSKU";
    public static final String EXTRA_KEY_STR_PRODUCT_NAME = "ProductName";
    /**
     * Used as a prefix, with the unit name appended, to read an int limit per unit (for example
     * "LastMaxCountWithUnitName" plus the unit name). A missing key reads as -1, and any value of
     * 0 or less means no limit.
     */
    public static final String EXTRA_KEY_INT_LAST_MAX_COUNT_WITH_UNIT_NAME = "LastMaxCountWithUnitName";
    /**
     * Matches the text onDateSet writes ("%s年%02d月"), so a month already picked can be parsed back
     * to seed the picker.
     */
    public static final String PATTERN_MONTH_PICKER = "yyyy年MM月";
    /**
     * The same instance is handed to InnerAdapter, so adding to or removing from this list changes
     * the rows shown. It is final so that shared reference stays valid.
     */
    private final ArrayList<ProductLotInputResult> mProductLotList = new ArrayList<>(); //每一个Item对应一个生产日期
    public ArrayList<ProductLotInputResult> getProductLotList() {
        return mProductLotList;
    }
    public CharSequence getProductName(){
        return getIntent().getStringExtra(EXTRA_KEY_STR_PRODUCT_NAME);
    }

    /**
     * Loaded once, by SKU, on first access. Its order decides which unit fills each of the three
     * row slots.
     */
    private List<ProductUnitEntity> mProductUnitList; //!!辅助单位列表
    public String getProductSKU(){ return getIntent().getStringExtra(EXTRA_KEY_STR_PRODUCT_SKU);}
    public List<ProductUnitEntity> getProductUnitList() {
        if(mProductUnitList==null){
            mProductUnitList = new ProductUnitEntity.Dao().getUnitList(getProductSKU());
        }
        return mProductUnitList;
    }

    private InnerAdapter mAdapter;//适配器

    /**
     * Builds the per-unit totals shown at the bottom, and as a side effect updates the save button
     * through refreshLastMaxCount. For example, with lot A holding 2 of the box unit and 5 of the
     * bottle unit, and lot B holding 1 box, the map becomes box=3, bottle=5 and the text "3box
     * 5bottle ". Totals are keyed by unit name, so two unit entries with the same name are merged.
     * An empty list passes null, which only re-shows the save button.
     */
    private CharSequence getTotalProductUnitCountDisplayText() {
        final List<ProductLotInputResult> productLotList = getProductLotList();
        if(productLotList.isEmpty()){
            refreshLastMaxCount(null);
            return "0";
        }else {
            Map<String,Integer> map = new LinkedHashMap<>();

            for (ProductLotInputResult DBMap:productLotList) {
                // Lots with no stored counts add nothing, so their unit loop is skipped.
                if(DBMap.isCountEmpty()){
                    continue;
                }
                for (ProductUnitEntity entity:getProductUnitList()) {
                    int count=DBMap.getCount(entity.getProductID());

                    // getCount returns 0 for units never entered, and only positive counts are
                    // added.
                    if(count<=0){
                        continue;
                    }
                    Integer countTmp=map.get(TextUtils.valueOfNoNull(entity.getUnit()));
                    if(countTmp==null){
                        countTmp=0;
                    }
                    countTmp=countTmp+count;
                    map.put(TextUtils.valueOfNoNull(entity.getUnit()),countTmp);
                }
            }
            // Runs before the text is built, so the save button is hidden or shown on every
            // recompute, not only when saving.
            refreshLastMaxCount(map);
            return getTotalProductUnitCountDisplayText2(map);
        }
    }

    /**
     * Joins each positive total as count followed by unit name and a space; the trailing space is
     * kept. Falls back to "0" when no entry is at least 1.
     */
    private String getTotalProductUnitCountDisplayText2(Map<String,Integer> productNameAndCountMap){
        String str = "0";
        if(productNameAndCountMap==null) return str;
        if(productNameAndCountMap.size()==0) return str;

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,Integer> entry:productNameAndCountMap.entrySet()) {
            String productName = entry.getKey();
            Integer count = entry.getValue();
            if(count!=null && count>=1){
                sb.append(count);
                sb.append(productName);
                sb.append(" ");
            }
        }
        str = String.valueOf(sb.length()==0?str:sb);
        return str;
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only if at least one lot holds a count; rows that have only a
        // month leave without asking. The return after show() ensures a single dialog even when
        // several lots have counts. Finishing this way sets no result, so the caller receives
        // RESULT_CANCELED.
        if(getProductLotList().size()>0){
            for (ProductLotInputResult productLotList:getProductLotList()) {
                if(productLotList.isCountEmpty()){
                    continue;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_ExitWarningMsg)
                        .setNegativeButton(R.string.answer_no, null)
                        .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView so the adapter is built over the filled list.
        // onAddClick comes after initView so mAdapter exists and refreshes. refreshTotalInfo needs
        // the views created by setContentView.
        initData();
        initView();
        if(mProductLotList.isEmpty()){
            onAddClick();
        }
        refreshTotalInfo();
    }

    private void initData() {
        // Reads the caller's lots under EXTRA_KEY_LST_PRODUCT_LOT. Null or empty input leaves the
        // list empty, and onCreate then adds one blank row.
        List<ProductLotInputResult> originalData = BundleHelper.getArgs(this).getParcelableArrayList(EXTRA_KEY_LST_PRODUCT_LOT);
        if(originalData!=null && !originalData.isEmpty()){
            mProductLotList.addAll(originalData);
        }
    }

    /**
     * 初始化界面
     */
    protected void initView() {
        setContentView(R.layout.product_lot_input);
        initView_TitleBar();

        //!!初始化列表
        initView_ListView();

        //!!"新增"按钮
        getView(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });


    }

    protected void initView_ListView() {
        ListView listView = getListView(R.id.listView);
        listView.setAdapter(mAdapter=new InnerAdapter(mContext,mProductLotList));
    }

    protected void initView_TitleBar() {
        /** 设置返回按钮监听 **/
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductLotInputActivity.this.onBackPressed();
            }
        });

        // The title is the product name from the launching intent followed by the fixed "明细录入"
        // suffix.
        getTextView(R.id.txvTitle).setText(String.format("%s - 明细录入",getProductName()));

        getTextView(R.id.btnRight).setText(R.string.label_save);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    /**
     * 响应"新增"按钮
     */
    private void onAddClick() {
        // The new lot has no month and no counts, so saving is rejected until a month is picked.
        // Totals are not recomputed here because an empty lot adds nothing to them.
        mProductLotList.add(new ProductLotInputResult());
        if(mAdapter!=null){
            mAdapter.refresh();
        }
    }

    private void onSaveClick() {
        // Ignores taps that arrive while the activity is already closing.
        if(isFinishing()){
            return;
        }
        if(onSaveClick_checkIsHadError()){
            return;
        }else {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.label_save)
                    .setCancelable(true)
                    .setMessage("确认保存？")
                    .setNegativeButton(R.string.answer_no, null)
                    .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastEx.makeTextAndShowLong("保存成功!");
                            // Copying the launching intent carries all of its extras (SKU, KEY,
                            // name, limits) back to the caller. Only the lot list is replaced,
                            // under the same key it arrived with.
                            Intent intent = new Intent(ProductLotInputActivity.this.getIntent());
                            intent.putExtra(EXTRA_KEY_LST_PRODUCT_LOT,getProductLotList());
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    //保存校验,不能有空的生产日期,不能有重复的生产日期
    private boolean onSaveClick_checkIsHadError() {
        List<CharSequence> productLotList = new ArrayList<>();
        for (ProductLotInputResult productLot:getProductLotList()) {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(productLot.getLotNumber())){
                ToastEx.makeTextAndShowLong("生产日期不能为空!");
                return true;
            }else if(productLotList.contains(productLot.getLotNumber())){
                ToastEx.makeTextAndShowLong("不能录入重复的生产日期!");
                return true;
            }else {
                productLotList.add(productLot.getLotNumber());
            }
        }
        return false;
    }

    /**
     * Shows the save button first, then hides it again if any unit's total exceeds that unit's
     * caller-supplied limit, stopping with a toast at the first such unit. For example, a limit of
     * 10 for box with a total of 12 hides the button and reports 10. Totals below 1 and limits of
     * 0 or less are not checked.
     */
    private void refreshLastMaxCount( Map<String,Integer> productNameAndCountMap){
        getView(R.id.btnRight).setVisibility(View.VISIBLE);
        if(productNameAndCountMap==null) return ;
        if(productNameAndCountMap.size()==0) return ;

        for (Map.Entry<String,Integer> entry:productNameAndCountMap.entrySet()){
            String productName = entry.getKey();
            Integer count = entry.getValue();

            if(count!=null && count>=1){
                int lastMaxCount = BundleHelper.getArgs(this).getInt(EXTRA_KEY_INT_LAST_MAX_COUNT_WITH_UNIT_NAME+productName,-1);
                if(lastMaxCount>0) {
                    if( count>lastMaxCount){
                        getView(R.id.btnRight).setVisibility(View.GONE);
                        ToastEx.show(String.format("%s的数量不能大于%d",productName,lastMaxCount));
                        break;
                    }
                }
            }
        }
    }

    //刷新总数量
    private void refreshTotalInfo() {
        // Called at creation, after each count change and after each delete.
        getTextView(R.id.txvTotalCount).setText(getTotalProductUnitCountDisplayText());
    }

    /**
     * Renders each lot as a row with a month field, a delete button and up to three unit counters.
     */
    private class InnerAdapter extends BaseAdapterEx3<ProductLotInputResult> {

        public InnerAdapter(Context context, List<ProductLotInputResult> mProductSaleList) {
            super(context, R.layout.product_lot_input_item, mProductSaleList);
        }

        @Override
        public void convertView(final ViewHolder holder,final ProductLotInputResult item) {
            holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.label_warning_infomation)
                            .setMessage(R.string.label_info_DeleteEnsure)
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes this row's lot from the adapter's items, then
                                    // redraws the rows and recomputes the totals and the
                                    // save-button state.
                                    if(getOriginaItems()!=null){
                                        getOriginaItems().remove(item);
                                        InnerAdapter.this.refresh();
                                        refreshTotalInfo();
                                    }
                                }
                            })
                            .show();
                }
            });
            holder.getTextView(R.id.edtLot).setText(item.getLotNumber());
            holder.getView(R.id.edtLot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateTimePicker(v,item);
                }
            });
            // The row layout has exactly three unit slots. Units after the third are not shown,
            // and slots without a matching unit are hidden.
            View[] unitViewArray = new View[]{
                    holder.getView(R.id.layoutProductUnit0),
                    holder.getView(R.id.layoutProductUnit1),
                    holder.getView(R.id.layoutProductUnit2),
            };

            List<ProductUnitEntity> productUnitEntityList = getProductUnitList();
            for(int index=0;index<unitViewArray.length;index++){
                View subViewLayout = unitViewArray[index];
                if(productUnitEntityList.size()>index){
                    subViewLayout.setVisibility(View.VISIBLE);
                    convertView_InitSubView(subViewLayout,item, productUnitEntityList.get(index));
                }else {
                    subViewLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Caches a ViewHolder in the sub-view's tag so rebinding a recycled row reuses the
         * looked-up views. The count is set without notifying and the listener is replaced on
         * every bind, so edits always go to the lot currently bound, not to one the recycled view
         * showed earlier.
         */
        private void convertView_InitSubView(View subView,final ProductLotInputResult productLot, final ProductUnitEntity productUnit) {
            final ViewHolder holder;
            if(subView.getTag() == null){
                subView.setTag(holder = new ViewHolder(subView, null));
            }else {
                holder = (ViewHolder) subView.getTag();
            }
            holder.getTextView(R.id.txvUnit).setText(productUnit.getUnit());
            ((CounterView)holder.getView(R.id.edtCount)).setCountNoNotify(productLot.getCount(productUnit.getProductID()));
            ((CounterView)holder.getView(R.id.edtCount)).setOnCountChangeListener(new CounterView.onCountChangeListener() {
                @Override
                public void onCountChanged(int oldCount, int currentCount) {
                    // A count of 0 removes the unit from the lot, so isCountEmpty stays accurate
                    // for the totals and the exit prompt.
                    productLot.setCount(productUnit.getProductID(),currentCount);
                    refreshTotalInfo();
                }
            });
        }

        //时间选择对话框
        private void showDateTimePicker(View v, final ProductLotInputResult item) {
            final TextView textView = (TextView) v;
            Calendar calendar= VSfaInnerClock.getCurrentCalendar();
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(textView)){
                try {
                    calendar = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER,textView.getText());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment
                    .getInstance(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int year, int monthOfYear) {
                    String text = String.format("%s年%02d月",year,monthOfYear+1);
                    textView.setText(text);
                    item.setLotNumber(text);
                    // Runs validation at once so a blank or repeated month is reported by toast
                    // right away. The result is ignored, so the chosen text stays in place.
                    onSaveClick_checkIsHadError();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), null);
        }
    }
}
