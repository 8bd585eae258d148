/*
 * Read-only detail view of an existing schedule, built on the add screen's layout logic.
 * setDataModel wraps the supplied model in a ScheduleV2DetailModel, loads the schedule by the ID
 * from the launch arguments, and then hands the wrapper to the parent. Once the model is ready,
 * the view tree is passed through the read-only helper, approval fields are filled in, and an Edit
 * button appears when the status and date allow it. If the edit screen returns RESULT_OK, this
 * screen passes that result back and closes.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.TraversalViewAndSetToReadOnlyHelper;

public class ScheduleV2DetailActivity extends ScheduleV2AddActivity {
    /**
     * The same key as ScheduleV2EditActivity's, so forwarding this screen's extras lets the edit
     * model find the schedule.
     */
    public static final String EXTRA_KEY_STR_ID = "ID";

    @Override
    public int getLayoutResId() {
        return R.layout.schedule_detail;
    }

    public ScheduleV2DetailModel getDetailDataModel(){
        return mScheduleV2DetailModel;
    }

    /**
     * Set in setDataModel; null until then, so getDetailDataModel must not be called earlier.
     */
    private ScheduleV2DetailModel mScheduleV2DetailModel;

    @Override
    public void setDataModel(ScheduleV2AddModel dataModel){
        try {
            // Loading runs inside setDataModel with the activity's arguments; any failure becomes
            // a RuntimeException, so the screen does not continue with a half-built model.
            mScheduleV2DetailModel = new ScheduleV2DetailModel(dataModel);
            mScheduleV2DetailModel.initModelAsync(BundleHelper.getArgs(mContext));
            super.setDataModel(mScheduleV2DetailModel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void initViewTitleBar() {
        super.initViewTitleBar();
        getTextView(R.id.btnRight).setText(R.string.label_edit);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScheduleV2EditActivity.class);
                // Copies all of this screen's extras, including ID, to the edit screen.
                intent.putExtras(getIntent());
                mContext.startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK propagates; a cancelled edit leaves the detail screen open.
        if (resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Just finishes, skipping whatever the parent's back handling does.
        finish();
    }

    @Override
    public void onModelReady() {
        // Runs before super.onModelReady, and again in the post below, so views filled or added
        // during the parent's setup are also covered.
        traversalView((ViewGroup) getWindow().getDecorView());
        super.onModelReady();

        // Edit is offered only when the model's isCanEdit rule passes.
        getTextView(R.id.btnRight).setVisibility(getDetailDataModel().isCanEdit() ? View.VISIBLE : View.GONE);

        getTextView(R.id.txvApprovalStatus).setText(getDetailDataModel().getApprovalStatusName());
        // Substring test on the status string: "0" and "3" hide the approval-info row, while "1"
        // and "2" show it.
        if("0,3".contains(getDetailDataModel().getApprovalStatus())){
            ((View)getView(R.id.txvApprovalInfo).getParent()).setVisibility(View.GONE);
        }else {
            getTextView(R.id.txvApprovalInfo).setText(getDetailDataModel().getApprovalInfo());
        }
        // A remark that is empty or only whitespace hides both the remark row and its separator
        // line.
        if(getDetailDataModel().isHadRemark()){
            getTextView(R.id.txvApprovalRemark).setText(getDetailDataModel().getApprovalRemark());
        } else {
            getView(R.id.line_remark).setVisibility(View.GONE);
            ((View)getView(R.id.txvApprovalRemark).getParent()).setVisibility(View.GONE);
        }
        // Delay 0 still defers the pass until after the current message, so it sees views posted
        // during setup.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                traversalView((ViewGroup) getWindow().getDecorView());
            }
        }, 0);
    }

    /**
     * Collects the view IDs to leave alone, namely the week-date views plus the back, edit and
     * approve/reject buttons, and passes them as exceptions to
     * TraversalViewAndSetToReadOnlyHelper. For each view, the callback hides ImageViews tagged
     * "Mark".
     */
    public static void traversalView(ViewGroup group) {
        List<Integer> exceptResIds = new ArrayList<Integer>();
        exceptResIds.addAll(Arrays.asList(ScheduleV2AddActivity.WeekDateViewIds));
        exceptResIds.addAll(Arrays.asList( R.id.btnLeft, R.id.btnRight
                ,R.id.btnPass, R.id.btnNoPass//审批按钮
        ));
        TraversalViewAndSetToReadOnlyHelper.invoke(group, exceptResIds, new Runnable1<View>() {
            @Override
            public void run(View view) {
                if(view instanceof ImageView && "Mark".equals(view.getTag())){//隐藏标记图标
                    view.setVisibility(View.GONE);
                }
            }
        });
    }
}
