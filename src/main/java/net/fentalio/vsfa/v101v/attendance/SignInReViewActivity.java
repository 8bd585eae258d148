package net.fentalio.vsfa.v101v.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;
import net.fentalio.vsfa.v101v.attendance.entity.SignInEntity;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

/**
 * Read-only view of a sign-in (MS16_Attendance, extra "TID"): its date and time, place, remark
 * and photos. Right after signing, the right button (extra "isShowOrHideRightButton") leads to
 * the record list.
 */
public class SignInReViewActivity extends BaseSignOrReviewActivity {

    protected int getTitleResId() {
        return R.string.title_attendanceSignIn;
    }

    protected Class<?> getRecordListClass() {
        return SignInListActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txvTitle.setText(getTitleResId());
        btnRight.setText(R.string.title_historical_record);
        btnRight.setVisibility(getIntent().getBooleanExtra("isShowOrHideRightButton", false) ? View.VISIBLE : View.GONE);
        edtMark.setEnabled(false);
        imgSigned.setVisibility(View.VISIBLE);
        String tid = getIntent().getStringExtra("TID");
        showRecord(tid);
        List<String> photoUrlList = new ArrayList<>();
        for (SignInPhotoEntity photo : new SignInPhotoEntity.Dao(this).getLastSignPhoto(tid)) {
            photoUrlList.add(photo.getPhotocURL());
        }
        gvPhoto.setAdapter(new ShowDetailImgsAdapter(this, photoUrlList));
        gvPhoto.setVisibility(photoUrlList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    protected void showRecord(String tid) {
        SignInEntity entity = new SignInEntity.Dao(this).getAttandanceByTid(tid);
        if (entity != null) {
            showRecord(entity.getAttendanceDateTime(), entity.getLocation(), entity.getRemark());
        }
    }

    protected final void showRecord(String attendanceDateTime, String location, String remark) {
        try {
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", attendanceDateTime);
            txvYearMonths.setText(DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", calendar));
            txvHourMins.setText(DateTimeUtils.getFormatedDateTime("HH:mm", calendar));
        } catch (ParseException e) {
            txvYearMonths.setText(attendanceDateTime);
        }
        txvShowLocation.setText(location);
        edtMark.setText(remark);
    }

    @Override
    protected void onButtonRightClick() {
        startActivity(new Intent(this, getRecordListClass()));
        finish();
    }
}
