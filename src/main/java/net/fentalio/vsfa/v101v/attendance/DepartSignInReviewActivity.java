package net.fentalio.vsfa.v101v.attendance;

import net.fentalio.vsfa.R;

/**
 * Read-only view of a store check-in (MS45, extra "TID").
 */
public class DepartSignInReviewActivity extends SignInReViewActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_departSignIn;
    }

    @Override
    protected Class<?> getRecordListClass() {
        return DepartSignInListActivity.class;
    }

    @Override
    protected void showRecord(String tid) {
        ArrivedSignInOutEntity entity = new ArrivedSignInOutEntity.Dao(this).getArriAndDepartByTid(tid);
        if (entity != null) {
            showRecord(entity.getAttendanceDateTime(), entity.getLocation(), entity.getRemark());
        }
    }
}
