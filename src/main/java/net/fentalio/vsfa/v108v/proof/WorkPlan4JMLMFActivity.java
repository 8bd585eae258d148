/*
 * Weekly work-plan variant that replaces the parent's list adapter with one row per day. Each row
 * has a day label, AM and PM address fields picked from a region tree popup, and one content
 * editor bound to the AM content. Edits go straight into the row's MS136 entity. Content edits
 * also update the parent's havePlanContentMap for that day and call setWeekUnfinishMark. Rows are
 * recycled, so each EditText keeps its text watcher in its tag and retargets it to the current
 * item on every bind.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;
import net.fentalio.vsfa.v108v.proof.entity.MS136_WorkRecordScoreEntity;

public class WorkPlan4JMLMFActivity extends WorkPlanActivity {
    @Override
    protected BaseAdapterEx<MS136_WorkRecordScoreEntity> getWorkListAdapter() {
        // The adapter wraps the parent's list of plan entities directly, so edits change those
        // entities in place.
        return new WeekContentAdapter(this, getWorkPlanEntitys());
    }

    class WeekContentAdapter extends BaseAdapterEx3<MS136_WorkRecordScoreEntity> {

        public WeekContentAdapter(Context context, List<MS136_WorkRecordScoreEntity> data) {
            super(context, R.layout.proof_work_plan_list_item_jmlmf, data);
        }

        @Override
        public void convertView(ViewHolder holder, MS136_WorkRecordScoreEntity item) {
            holder.getTextView(R.id.txvAMWeek).setText(item.weekName);
            // Period "01" selects the AM address fields; any other value selects the PM fields.
            setWorkAddressTreeAdapter(item, (TextView) holder.getView(R.id.autoCompleteTextView_AM),"01");
            setWorkAddressTreeAdapter(item, (TextView) holder.getView(R.id.autoCompleteTextView_PM),"02");

            //AM
            setEditWorkContent(item, holder.getEditText(R.id.edtAMContent));
        }

        /**
         * Recurses up to the root and joins names with spaces: root "A", child "B", leaf "C" gives
         * "A B C".
         */
        public String getParentName(StateRegionTreeEntityV1 entity) {
            StateRegionTreeEntityV1 Pentity = entity.getParent();
            return Pentity == null ? entity.getName().toString() : getParentName(Pentity) + " " + entity.getName().toString();
        }

        private void setEditWorkContent(MS136_WorkRecordScoreEntity item, EditText edtContent) {
            // A recycled EditText already carries a watcher in its tag; it is reused so that
            // listeners do not pile up.
            WorkContentEditWatch currentWatch = (WorkContentEditWatch) edtContent.getTag();
            if (currentWatch == null) {
                WorkContentEditWatch watcher = new WorkContentEditWatch();
                watcher.setCurrentEntity(item);
                edtContent.setTag(watcher);
                edtContent.addTextChangedListener(watcher);
            } else {
                // Retargeting happens before setText so that the watcher writes to the newly bound
                // item, not to the row's previous item.
                currentWatch.setCurrentEntity(item);
            }
            // setText fires the watcher, which writes the same content back and refreshes this
            // day's map entry and the week mark.
            edtContent.setText(item.getAMPlanContent());
        }

        protected void setWorkAddressTreeAdapter(MS136_WorkRecordScoreEntity item, TextView textView, String period) {
            // The shown address has its spaces stripped, while the entity keeps the spaced path.
            textView.setText(("01".equals(period) ? item.getAMPlanAddress() : item.getPMPlanAddress()).replaceAll(" ", ""));
            textView.setOnClickListener(v -> {
                // One popup is cached per item and created lazily on the first click, so reopening
                // reuses it.
                TreePopupWindow instance = item.getEntityTreePopupWindow();
                if (instance == null) {
                    instance = new TreePopupWindow<StateRegionTreeEntityV1>(mContext, WorkPlan4JMLMFActivity.this.mStateRegionTreeEntityList);
                    item.setStateRegionTreeEntityTreePopupWindow(instance);
                }
                instance.setClickMode(BasePopupWindow4Tree.ClickMode.LeafNodeOnly);
                // The node listener is set again on each click, so it always writes to this row's
                // current item and textView.
                instance.setOnTreeNodeClickListener((BasePopupWindow4Tree.OnTreeNodeClickListener<StateRegionTreeEntityV1>) (node) -> {
                    // Picking leaf "C" under "A B" shows "ABC" but stores "A B C".
                    textView.setText(getParentName(node).replaceAll(" ", ""));
                    if("01".equals(period)) {
                        item.setAMPlanAddress(getParentName(node));
                    }else{
                        item.setPMPlanAddress(getParentName(node));
                    }
                });
                instance.showAsDropDown(textView);
            });
        }



    }

    /**
     * Writes typed text into whichever entity setCurrentEntity last assigned; it must be assigned
     * before any text change fires.
     */
    class WorkContentEditWatch implements TextWatcher {
        private MS136_WorkRecordScoreEntity mWorkProofPlanEntity;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mWorkProofPlanEntity.setAMPlanContent(s.toString());
            // The map key is the first ten characters of the plan date. Empty text gives false;
            // otherwise the value is true only when the text has non-whitespace, so "   " gives
            // false.
            if (TextUtils.isEmpty(s.toString())) {
                havePlanContentMap.put(mWorkProofPlanEntity.getPlanDate().substring(0, 10), false);
            } else {
                havePlanContentMap.put(mWorkProofPlanEntity.getPlanDate().substring(0, 10), TextUtils.isNotEmptyAndNotOnlyWhiteSpace(mWorkProofPlanEntity.getAMPlanContent()));
            }
            setWeekUnfinishMark();
        }

        public void setCurrentEntity(MS136_WorkRecordScoreEntity item) {
            mWorkProofPlanEntity = item;
        }


    }

}
