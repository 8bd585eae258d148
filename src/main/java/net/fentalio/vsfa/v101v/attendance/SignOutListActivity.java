/*
 * Lists sign-out records by reusing the sign-in list screen. The inherited onCreate calls the
 * overridden getAttendanceList and initTitle, so only the data source, the title and the tap
 * target change.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v101v.attendance.entity.SignInEntity;

public class SignOutListActivity  extends SignInListActivity{
    @Override
    protected List<SignInEntity> getAttendanceList() {
        return new SignInEntity.Dao(this).getLastSignOutDataList();
    }
    @Override
    protected void initTitle(){
        findViewById(R.id.btnLeft).setOnClickListener(this);
        // INVISIBLE keeps the button's space in the title bar, so the title stays where it sits on
        // the sign-in list while no new sign-out can be started from here.
        findViewById(R.id.btnRight).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_siginOutList);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SignInEntity signedIn = (SignInEntity) parent.getAdapter().getItem(position);
        // A tap opens the sign-out review with its right button hidden.
        Intent intent = new Intent(this, SignOutReViewActivity.class);
        intent.putExtra("TID", signedIn.getTID());
        intent.putExtra("isShowOrHideRightButton",false);
        startActivity(intent);

    }
}
