/*
 * Reuses the DepartSignInListActivity screen for arrival sign-ins. It swaps the list source to
 * getArriList, sends the right button to ArrivedSignInActivity, opens ArrivedSignReviewActivity
 * with a tapped row's TID, and replaces the title texts. Both screens start with plain
 * startActivity, so no result comes back to refresh this list.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.vsfa.R;

public class ArrivedSignInListActivity extends DepartSignInListActivity {
    @Override
    protected List<ArrivedSignInOutEntity> getAttendanceList() {
        return (new ArrivedSignInOutEntity.Dao(this)).getArriList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                startActivity(new Intent(this,ArrivedSignInActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrivedSignInOutEntity item = (ArrivedSignInOutEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this,ArrivedSignReviewActivity.class);
        intent.putExtra("TID",item.getTID());
        startActivity(intent);
    }
    @Override
    protected void setTitle() {
        TextView txvTitle = findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_arrilist);
        btnRight.setText(R.string.label_SignIn);
    }
}
