/*
 * Lets the user plan a week of promotion visits: for each of the seven days of the selected week
 * it lists customers and, under each customer, one toggle per promotion flight. List groups come
 * from the model's day map, with keys 1 to 7 and Monday first. Child rows are bound from the
 * model's flight lists and selection maps, and every toggle change writes back to the model,
 * rebinds the list and refreshes that day's header mark. The seven header views show day-of-month
 * numbers and jump the list to their day on tap. Headers and list get data only in onModelReady,
 * and saving proceeds only once all seven days have a selection.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseExpandableListAdapterEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v101v.attendance.promotion.MS208_PromotionFlightEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class ScheduleV2AddActivity extends VSfaBaseActivity3<ScheduleV2AddModel>
{

    /**
     * Header day views in Monday-to-Sunday order; index i holds actual day i+1, so every lookup
     * from a 1-based day subtracts one.
     */
    protected static final Integer[] WeekDateViewIds = new Integer[]
            {
                    R.id.txvMonDay,
                    R.id.txvTuesday,
                    R.id.txvWednesday,
                    R.id.txvThursday,
                    R.id.txvFriday,
                    R.id.txvSaturday,
                    R.id.txvSunday,
            };

    /**
     * Mark views in the same Monday-to-Sunday order as WeekDateViewIds; a mark stays visible while
     * its day has no selection.
     */
    protected static final Integer[] WeekDateMarkViewIds = new Integer[]
            {
                    R.id.txvMondayMark,
                    R.id.txvTuesdayMark,
                    R.id.txvWednesdayMark,
                    R.id.txvThursdayMark,
                    R.id.txvFridayMark,
                    R.id.txvSaturdayMark,
                    R.id.txvSundayMark,
            };


    @Override
    public int getLayoutResId()
    {
        return R.layout.schedule_add;
    }

    protected ExpandableListView mDateListView;

    /**
     * Groups are 1-based days of the week and children are the customers listed for that day.
     */
    private BaseExpandableListAdapterEx<Integer, CustomerEntity> mDateListAdapter;

    @Override
    public void initDefaultView()
    {
        initViewTitleBar();
        initViewWeekDate();
        initViewDateList();
    }

    protected void initViewDateList()
    {
        mDateListView = (ExpandableListView) getView(R.id.exlvlistview);
        // Dropping the indicator and swallowing group clicks keeps every group open once
        // onModelReady expands them.
        mDateListView.setGroupIndicator(null);
        mDateListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                return true;//禁止折叠
            }
        });
        mDateListAdapter = new BaseExpandableListAdapterEx<Integer, CustomerEntity>(mContext, R.layout.new_work_sell_item_group, R.layout.schedule_child_item)
        {
            @Override
            public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, final CustomerEntity item)
            {
                // Day of week (1 = Monday) this row belongs to, captured so the listener below
                // writes to the same day.
                final Integer ActualDayOfWeekIndex = getGroup(groupPosition);
                String customerId = item.getTID();
                String customerName = item.getCustomerName();
                convertView.findViewById(R.id.viewTopLine).setVisibility((childPosition == 0 ? View.GONE : View.VISIBLE));
                ((TextView) convertView.findViewById(R.id.txvStoreName)).setText(customerName);
                final ViewGroup c = (ViewGroup) convertView.findViewById(R.id.layout);
                boolean isHadSelected = false;
                List<MS208_PromotionFlightEntity> flightEntities = getDataModel().getPromotionFlightEntities(customerId);

                // Row views are recycled, so the flight container only grows: missing toggles are
                // inflated here, and surplus ones left from a customer with more flights are
                // hidden below rather than removed; a reused row with 3 toggles bound to a
                // customer with 2 flights hides the third.
                if (c.getChildCount() < flightEntities.size())
                {
                    for (int iChildIndex = 0, child_item_countNeedAdd = flightEntities.size() - c.getChildCount(); iChildIndex < child_item_countNeedAdd; iChildIndex++)
                    {
                        c.addView(LayoutInflater.from(mContext).inflate(R.layout.schedule_child_item2, c, false));
                    }
                }
                for (int iChildIndex = 0; iChildIndex < c.getChildCount(); iChildIndex++)
                {
                    CompoundButton item_child = (CompoundButton) c.getChildAt(iChildIndex);
                    if (iChildIndex >= flightEntities.size())
                    {
                        item_child.setVisibility(View.GONE);
                    } else
                    {
                        item_child.setVisibility(View.VISIBLE);
                        final MS208_PromotionFlightEntity flightEntity = flightEntities.get(iChildIndex);
                        item_child.setText(flightEntity.getFlightDesc());
                        // The old listener must be cleared before setChecked, otherwise restoring
                        // the state of a recycled toggle would fire the previous row's listener
                        // and change the model.
                        item_child.setOnCheckedChangeListener(null);
                        // A toggle is on only when this flight is the one stored for this day and
                        // customer, so at most one flight per customer per day shows checked.
                        item_child.setChecked(isCurrentCustomerCheckedTheFlight(ActualDayOfWeekIndex, customerId, flightEntity.getTID()));
                        item_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                // Record the change, then rebind all rows so a flight replaced by
                                // this one for the same customer and day shows unchecked, and
                                // update this day's header mark.
                                ScheduleV2AddActivity.this.getDataModel().setCurrentCustomerIsCheckTheFlight(ActualDayOfWeekIndex, item, flightEntity, isChecked);
                                refresh();
                                ScheduleV2AddActivity.this.refreshWeekDateMarkState(ActualDayOfWeekIndex);
                            }
                        });
                        if (!isHadSelected && item_child.isChecked()) isHadSelected = true;
                    }
                }
                // The corner badge marks customers with any checked flight on this day.
                convertView.findViewById(R.id.imgCorner).setVisibility(isHadSelected ? View.VISIBLE : View.GONE);
            }

            @Override
            public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, Integer item)
            {
                TextView tvtitle = (TextView) convertView.findViewById(R.id.tv_sell_title);
                // Group titles show the calendar date of that weekday within the selected week.
                String lineTitle = DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", ScheduleV2AddActivity.this.getDataModel().getSelectedWeekDayByActualDayOfWeek(item));
                tvtitle.setText(lineTitle);
                convertView.findViewById(R.id.iv_groupshow).setVisibility(View.GONE);
            }
        };
        mDateListView.setAdapter(mDateListAdapter);
    }

    protected void initViewTitleBar()
    {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(mContext, R.string.title_work_schedule));
        getTextView(R.id.btnRight).setText(R.string.label_save);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ScheduleV2AddActivity.this.onSaveClick();
            }
        });
    }

    protected void initViewWeekDate()
    {
        for (int i = 0; i < WeekDateViewIds.length; i++)
        {
            TextView txvDat = getTextView(WeekDateViewIds[i]);
            // The tag is the 0-based position in WeekDateViewIds; the click handler turns it back
            // into a 1-based day.
            txvDat.setTag(i);
            txvDat.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int iDayOfWeek = (Integer)v.getTag() + 1;
                    scrollListToTheDateByActualDayOfWeek(iDayOfWeek);
                }
            });
        }
    }

    protected boolean isCurrentCustomerCheckedTheFlight(Integer ActualDayOfWeekIndex,String customerId,String flightId)
    {
        String day = ScheduleV2AddActivity.this.getDataModel().getSelectedWeekDayStringByActualDayOfWeek(ActualDayOfWeekIndex);
        // The stored flight sits under the date string joined with the customer ID; with no entry
        // the lookup gives null, the comparison is false and the toggle shows unchecked.
        return flightId.equals(getDataModel().getDateCustomerIdAndFlightIdMap().get(day + customerId));
    }

    @Override
    public void onBackPressed()
    {
        // Any entry in the day map means unsaved selections, so the user is asked before leaving;
        // answering no only closes the dialog.
        if (getDataModel().getDateAndCustomerIdListMap().size() > 0)
        {
            MessageUtils.showQuestionMessageBox(mContext
                    , R.string.label_sure_back
                    , R.string.answer_no
                    , null
                    , R.string.answer_yes
                    , new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ScheduleV2AddActivity.this.finish();
                        }
                    });
            return;
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onModelReady()
    {
        // The same customer list is shown under all seven groups, and each group is expanded so
        // all rows are visible without tapping.
        mDateListAdapter.setOriginalItems(getDataModel().getDateListMap());
        for (int i = 0; i < mDateListAdapter.getGroupCount(); i++)
            mDateListView.expandGroup(i);
        // Header numbers and marks are filled only now, since they read the selected week from the
        // model.
        refreshWeekDateViewByMonday();
    }

    protected void onSaveClick()
    {
        // Skips the save flow when the activity is already closing, such as after a successful
        // save.
        if (isFinishing())
            return;

        if (checkIsHadError())
            return;
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.label_save)
                .setCancelable(true)
                .setMessage("确认保存？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Errors are reported inside the model; only success is handled here,
                        // returning RESULT_OK to the caller and closing.
                        getDataModel().save2server(mContext, new AsyncGetInterface4.OnRequestSuccessListener<ScheduleV2AddModel.SaveResponse>()
                        {
                            @Override
                            public void onRequestSuccess(ScheduleV2AddModel.SaveResponse data)
                            {
                                ToastEx.makeTextAndShowLong("保存成功!");
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }).create().show();
    }

    protected void refreshWeekDateMarkState(Integer ActualDayOfWeekIndex)
    {
        // Day 1 maps to index 0; the mark is hidden once the day has any customer selected and
        // shown otherwise.
        View markView = getView(WeekDateMarkViewIds[ActualDayOfWeekIndex-1]);
        markView.setVisibility(getDataModel().isTheDateHadSelectedValue(ActualDayOfWeekIndex)?View.GONE:View.VISIBLE);
    }

    protected void refreshWeekDateViewByMonday()
    {
        // Walks days 1 to 7, writing each day's day-of-month number into its header and syncing
        // its mark.
        for (int iDayOfWeek = 1; iDayOfWeek <= 7; iDayOfWeek ++ )
        {
            TextView dateView = getTextView(WeekDateViewIds[iDayOfWeek-1]);
            dateView.setText(String.valueOf(getDataModel().getSelectedWeekDayByActualDayOfWeek(iDayOfWeek).get(Calendar.DAY_OF_MONTH)));
            refreshWeekDateMarkState(iDayOfWeek);
        }

        // Rebinds the list so group titles pick up the selected week's dates.
        mDateListAdapter.refresh();
    }

    protected void scrollListToTheDateByActualDayOfWeek(int ActualDayOfWeek)
    {
        // Group position is the day minus one, which matches the model filling its day map with
        // keys 1 to 7 in order.
        mDateListView.setSelectedGroup(ActualDayOfWeek - 1);
    }

    protected boolean checkIsHadError()
    {
        // The model drops a date key when its last customer is unchecked, so exactly seven keys
        // means every day of the selected week has at least one customer.
        if (getDataModel().getDateAndCustomerIdListMap().size() != 7)
        {
            ToastEx.showLong("请排完7天再保存");
            return true;
        }

        return false;
    }
}
