/*
 * Read-only review variant of the proof screen. After the base setup, it hides the right button,
 * removes work-type selection and disables remark editing. It then fills the screen from the
 * record returned by the subclass's getDetailEntity. showLastInfo loads that record's pictures by
 * TID into gridViewlistPic and attaches the shared grid adapter with this activity as click
 * listener. It also sizes the grid and formats the time, date, location and work-type text.
 * Tapping a picture opens a full-size viewer over the whole picture list.
 */
package net.fentalio.vsfa.v108v.proof;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v108v.proof.entity.MS135_ClockOutRecordEntity;
import net.fentalio.vsfa.v108v.proof.entity.TS51_ClockOutPicEntity;

public abstract class BaseWorkReViewActivity extends BaseWorkProoforReviewActivity
        implements View.OnClickListener,AdapterView.OnItemClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        // 右侧按钮隐藏
        btnRight.setVisibility(View.GONE);
        // Same condition under which the base made the row clickable; removing the listener and
        // the arrow drawable turns it into plain display.
        if(CM01_LesseeCM.isEnableSelectWorkTypeInProof() && getWorkProofMenuEntity().getIsShowWorkType()){
            ((View) (getView(R.id.layoutType))).setOnClickListener(null);
            getTextView(R.id.txvType).setCompoundDrawables(null, null, null, null);
        }
        // The remark is shown but cannot be focused or edited.
        edtMark.setHint(null);
        edtMark.setEnabled(false);
        edtMark.setFocusable(false);
        // getDetailEntity is called inside onCreate, so subclasses must be able to supply the
        // record at this point.
        showLastInfo(getDetailEntity());
    }

    protected abstract MS135_ClockOutRecordEntity getDetailEntity();

    /**列表打卡后的GridView的Item点击事件，可以打开并浏览图片*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (gridViewlistPic == null || gridViewlistPic.isEmpty()) {
            return;
        }
        if (position > gridViewlistPic.size() || gridViewlistPic.get(position) == null) {
            return;
        }
        // The viewer receives the whole list plus the start position and reads each image path
        // from the photo URL.
        ShowBigPicActivity.showImage(this, gridViewlistPic, position, new ShowBigPicActivity.OnImagePathGetListener<TS51_ClockOutPicEntity>() {
            @Override
            public String getImagePath(TS51_ClockOutPicEntity item) {
                return item.getPhotoURL();
            }
        });
    }

    protected void showLastInfo(MS135_ClockOutRecordEntity dbEntity) {
        // A null record is logged and every field keeps its layout defaults.
        if(dbEntity == null){
            LogEx.e(BaseWorkReViewActivity.this.getClass().getSimpleName(), "用来显示考勤数据的实体对象为NULL，理论上不应该会出现");
            return;
        }
        String currentDate = dbEntity.getClockOutTime();
        String itemID = dbEntity.getTID();
        String strjwd = dbEntity.getLAT();
        String strbdjd = dbEntity.getLNG();
        String location = dbEntity.getLocation();
        String remark = dbEntity.getRemark();

        // Replaces the list created by the base field initializer; the cast requires the DAO to
        // return an ArrayList.
        gridViewlistPic = (ArrayList<TS51_ClockOutPicEntity>) new TS51_ClockOutPicEntity.ClockOutPicDao(this).getClockOutPhotosByID(itemID);
        BaseWorkProoforReviewActivity.GridViewAdapter myAdapter = new BaseWorkProoforReviewActivity.GridViewAdapter(this, gridViewlistPic);
        gridView.setAdapter(myAdapter);
        gridView.setOnItemClickListener(this);

        gridView.setLongClickable(false);
        gridView.setOnLongClickListener(null);
        // Grid height is set from the picture count and screen width through the proof activity
        // helper.
        BaseWorkProofActivity.setGridViewHeight(this, gridView, gridViewlistPic.size(), mDisplayMetrics.widthPixels);

        // Time keeps its first five characters (HH:mm out of HH:mm:ss); the date keeps its first
        // ten characters, the yyyy-MM-dd part.
        txvHourMins.setText(currentDate == null?"":currentDate.substring(0, 5));
        txvYearMonths.setText(dbEntity.getClockOutDate() == null ? ""
                : dbEntity.getClockOutDate().substring(0, 10));

        // Text address wins. If both coordinates parse to 0 (unparsable values default to 0), "no
        // location" text is shown. Otherwise raw coordinates are shown: LNG 121.5 and LAT 31.2
        // give "(121.5,31.2)".
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(location)) {
            txvShowLocation.setText(location);
        } else if (Utils.obj2double(strjwd,0)==0 && Utils.obj2double(strbdjd, 0)==0) {
            txvShowLocation.setText("无定位信息");
        }else{
            txvShowLocation.setText(String.format("无详细地址(%s,%s)",strbdjd,strjwd));
        }
        // Shows the name for the record's stored type key from group C275.
        if(CM01_LesseeCM.isEnableSelectWorkTypeInProof() && getWorkProofMenuEntity().getIsShowWorkType())
            getTextView(R.id.txvType).setText(SCM04_LesseeKey.getKeyValues("C275").get(dbEntity.getWorkTypeKey()));

        edtMark.setText(remark);
    }
}
