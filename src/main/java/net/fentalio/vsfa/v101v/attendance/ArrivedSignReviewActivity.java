package net.fentalio.vsfa.v101v.attendance;

import net.fentalio.vsfa.R;

/**
 * Read-only view of an arrival check-in (MS45, extra "TID").
 */
public class ArrivedSignReviewActivity extends DepartSignInReviewActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_arrivedSignIn;
    }

    @Override
    protected Class<?> getRecordListClass() {
        return ArrivedSignInListActivity.class;
    }
}
