/*
 * Shows one promotion attendance record read-only. The record is found by the TID passed under
 * INTENT_EXTRA_KEY_DETAIL_TID. onCreate fills in the sign date and time, location, customer,
 * flight description and remark, and loads the record's photos into a three-column grid. Tapping a
 * photo opens its local file in the system's default viewer; mPhotoList is shared between the
 * adapter and that click handler so grid positions index the same list.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

public class PromotionAttendanceReviewActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Both list activities use this key to send the record TID here.
     */
    public final static String INTENT_EXTRA_KEY_DETAIL_TID = "INTENT_EXTRA_KEY_DETAIL_TID";

    /**
     * Backs the grid adapter and is indexed by the click position in onItemClick, so the two must
     * keep the same order.
     */
    private List<SignInPhotoEntity> mPhotoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_attendance_review);
        String tid = getIntent().getStringExtra(INTENT_EXTRA_KEY_DETAIL_TID);
        MS209_PromotionAttendanceEntity item = (new MS209_PromotionAttendanceEntity.Dao(this)).find(tid);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.txvTitle)).setText("查看");

        try {
            // The stored sign time must match "yyyy-MM-dd HH:mm:ss SSS", milliseconds included. If
            // parsing fails, the stack trace is printed and both date views keep their layout
            // text.
            Calendar cldNow = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getSignTime());
            ((TextView) findViewById(R.id.tvYearMonths)).setText(DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", cldNow));
            ((TextView) findViewById(R.id.tvHourMins)).setText(DateTimeUtils.getFormatedDateTime("HH:mm", cldNow));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        GridView gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(this);
        // Only taps are handled on the grid.
        gridView.setLongClickable(false);
        SignInPhotoEntity.Dao signPhotoDao = new SignInPhotoEntity.Dao(this);
        // Photos are looked up by this record's TID and copied into mPhotoList before the adapter
        // is built.
        List<SignInPhotoEntity> signInPhotoItems = signPhotoDao.getLastSignPhoto(item.getTID());
        mPhotoList.addAll(signInPhotoItems);
        // Three columns, so each cell's height is a third of the screen width.
        PromotionAttendancePhotoAdapter photoAdapter = new PromotionAttendancePhotoAdapter(this, R.layout.item_view_only_image, mPhotoList, 3);
        gridView.setAdapter(photoAdapter);
        ((TextView) findViewById(R.id.txvShowLocation)).setText(item.getSignLocation());
        ((TextView) findViewById(R.id.txvCustomerName)).setText(item.getCustomerName());
        // 显示促销活动
        TextView txvFlightInfo = findViewById(R.id.tvFlight);
        txvFlightInfo.setText(item.getFlightDesc());
        View flightView = ((View) txvFlightInfo.getParent());
        // The whole parent row of the flight text is hidden when the description is empty or only
        // whitespace.
        flightView.setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(item.getFlightDesc()) ? View.GONE : View.VISIBLE);
        // The separator copies the flight row's visibility, so it disappears together with that
        // row.
        findViewById(R.id.items_separator_line).setVisibility(flightView.getVisibility());
        // 显示备注
        ((TextView) findViewById(R.id.edtMark)).setText(item.getRemark());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Opens the file at the local path derived from the photo URL; the download state is not
        // checked first.
        ImageUtils.showImageBySystemDefaultApp(this,
                VSfaConfig.getImageSDFile(mPhotoList.get(position).getPhotocURL()).getAbsolutePath());
    }
}
