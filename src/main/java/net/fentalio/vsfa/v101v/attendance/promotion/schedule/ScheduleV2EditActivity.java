/*
 * Edit screen: reuses the add screen but replaces its model with a ScheduleV2EditModel that is
 * loaded, via the ID argument, before being passed to the parent.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import net.fentalio.framework.utils.BundleHelper;

public class ScheduleV2EditActivity extends ScheduleV2AddActivity {
    public static final String EXTRA_KEY_STR_ID = "ID";

    @Override
    public void setDataModel(ScheduleV2AddModel dataModel){
        try {
            ScheduleV2EditModel scheduleV2EditModel = new ScheduleV2EditModel(dataModel);
            // A load failure is rethrown as RuntimeException, so the screen never starts with an
            // unloaded edit model.
            scheduleV2EditModel.initModelAsync(BundleHelper.getArgs(mContext));
            super.setDataModel(scheduleV2EditModel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
