/*
 * Base screen for signing and reviewing. onCreate inflates the attendance_sign_in layout and binds
 * its views to protected fields, which subclasses fill after calling super.onCreate. The left
 * button routes to onBackPressed and the right button to onButtonRightClick. mPhotoList is shared
 * with subclasses, and changeAdapterData keeps an empty add-photo entry at its end while fewer
 * than two entries are present.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

/**
 * 外勤考勤基类，<br />
 * 它定义的是考勤的基本界面，至于具体的界面组件中的数据还要在子类中进行设置。
 */
public abstract class BaseSignOrReviewActivity extends VSfaBaseActivity implements View.OnClickListener {

    /**
     * 到店//到岗签到定义的标题
     */
    protected TextView txvTitle;

    /**
     * 签到/签退按钮定义的按钮
     */
    protected Button btnRight;
    /**
     * 显示是否已签到图片定义的图片
     */
    protected ImageView imgSigned;

    /**
     * 显示年份月份定义的标签
     */
    protected TextView txvYearMonths;

    /**
     * 显示时刻定义的标签
     */
    protected TextView txvHourMins;

    protected TextView tvPhtotTitle;
    protected View vPhtotLine;
    protected GridView gvPhoto;
    protected TextView txvShowLocation;
    protected View relative_location;
    protected EditText edtMark;//备注

    /**
     * Starts empty; besides real photos it may end with one entity without a URL, which the grid
     * shows as the add-photo cell.
     */
    protected List<SignInPhotoEntity> mPhotoList = new ArrayList<>();

    /**
     * 在mPhotoList的末尾添加一个空的SignInPhotoEntity对象，以达到包含一个"开启拍照界面按钮"(会显示在GridView的最后面)
     * 的效果<br/>
     * 它的使用场景是在mPhotoList开启编辑行为后(添加图片或长按删除图片)
     */
    protected void changeAdapterData() {
        // Skips when the last entry already has no URL or the list holds two entries. For example,
        // [] gets the placeholder, [photo] becomes [photo, placeholder], and [photo, photo] is
        // left alone.
        if (mPhotoList.size() != 0
                && (TextUtils.isEmpty(mPhotoList.get(mPhotoList.size() - 1).getPhotocURL())
                || mPhotoList.size() >= 2)) {
            return;
        }
        mPhotoList.add(mPhotoList.size(), new SignInPhotoEntity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                onButtonRightClick();
                break;
            default:
                break;
        }
    }

    /**
     * 当签到/签退按钮被按下时会自动调用的方法
     */
    protected abstract void onButtonRightClick();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which look up views of this layout.
        setContentView(R.layout.attendance_sign_in);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        txvTitle = (TextView) findViewById(R.id.txvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        imgSigned = (ImageView) findViewById(R.id.imgSigned);

        txvYearMonths = (TextView) findViewById(R.id.txvYearMonths);
        txvHourMins = (TextView) findViewById(R.id.txvHourMins);

        tvPhtotTitle = (TextView) findViewById(R.id.tvPhtotTitle);
        vPhtotLine = findViewById(R.id.vPhtotLine);
        gvPhoto = (GridView) findViewById(R.id.gridView1);

        txvShowLocation = (TextView) findViewById(R.id.txvShowLocation);//定位

        relative_location = findViewById(R.id.relative_location);
        // This lessee setting hides the whole location row.
        if(CM01_LesseeCM.getGPSIsHidden()){
            relative_location.setVisibility(View.GONE);
        }

        edtMark = (EditText) findViewById(R.id.edtMark);//备注
    }
}
