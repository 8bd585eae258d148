package net.fentalio.vsfa.v101v.attendance;

import net.fentalio.vsfa.R;

/**
 * Read-only view of a sign-out; the record list it leads to is the sign-out list.
 */
public class SignOutReViewActivity extends SignInReViewActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_attendanceSignOut;
    }

    @Override
    protected Class<?> getRecordListClass() {
        return SignOutListActivity.class;
    }
}
