/*
 * Shows one saved application read-only from a YouJiangPaiFaDetailModel. initDefaultView wires the
 * back button, the title, a hidden right button and an item list adapter with no items.
 * onModelReady then fills the header fields, the item counts and both photo grids, and shows the
 * audit block and an execute button only when Status is "02". The execute button opens
 * YouJiangPaiFaExecuteListActivity, and an OK result from it closes this screen with OK as well. A
 * final pass over the whole window sets the views read-only.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.TraversalViewAndSetToReadOnlyHelper;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class YouJiangPaiFaDetailActivity extends VSfaBaseActivity3<YouJiangPaiFaDetailModel> {

    /**
     * Created in initDefaultView with no items and given the item list in onModelReady, so rows
     * appear only once the model is filled.
     */
    private BaseAdapterEx3<KeyValueEntity> mJGItemAdapter;

    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment(int photoTakerGridViewId) {
        return (PhotoTakerGridViewFragment) getSupportFragmentManager().findFragmentById(photoTakerGridViewId);
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                onBackPressed();
            }
        });

        // The title is the R.string.title_youjiangpaifa text followed by a fixed detail suffix.
        getTextView(R.id.txvTitle).setText(String.format("%s详情", getString(R.string.title_youjiangpaifa)));

        // Hidden here; onModelReady decides from Status whether it becomes the execute button.
        getTextView(R.id.btnRight).setVisibility(View.GONE);

        initDefaultView_Items();
    }

    private void initDefaultView_Items() {

        getListView(android.R.id.list).setAdapter(mJGItemAdapter = new BaseAdapterEx3<KeyValueEntity>(this, R.layout.youjiangpaifa_add_jg_item, null) {
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder helper, final KeyValueEntity item) {
                helper.getTextView(R.id.txvName).setText(item.getValue());

                // Shows "-" while no model exists; otherwise shows the count stored in the model
                // for this item's key.
                helper.getEditText(R.id.edtCount).setText(getDataModel() == null ? "-" : NumberUtils.getInt(getDataModel().getJGCountByKey(item.getKey())));
                ViewUtils.makeEditTextReadOnly(helper.getEditText(R.id.edtCount));
            }
        });
    }

    @Override
    public void onModelReady() {
        if(getDataModel() == null){
            return;
        }
        // Only Status "02" gets the execute button; the same test further down decides whether the
        // audit block is shown.
        if("02".equals(getDataModel().getDetail().Status))
        {
            getTextView(R.id.btnRight).setText("执行");
            getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
            getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                @Override
                public void onClickEx(View v) {
                    if(getDataModel() == null)
                    {
                        return;
                    }
                    Intent intent = new Intent(mContext, YouJiangPaiFaExecuteListActivity.class);
                    // The execute list receives the end date, the record's TID under "ID" and the
                    // whole detail serialized to JSON.
                    intent.putExtra("EndDate",getDataModel().getDetail().EndDate);
                    intent.putExtra("ID",getDataModel().getMS348Tid());
                    intent.putExtra("DetailJson", JsonUtils.toJson(getDataModel().getDetail()));
                    startActivityForResult(intent, new AvoidOnActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // Any other result leaves this screen open; OK is passed on to this
                            // screen's caller before closing.
                            if (resultCode == Activity.RESULT_OK) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    });
                }
            });
        }else{
            getTextView(R.id.btnRight).setVisibility(View.GONE);
        }

        getView(R.id.layoutDetail).setVisibility(View.VISIBLE);

        getTextView(R.id.txvCustomerName).setText(getDataModel().getDetail().CustomerName);
        getTextView(R.id.txvDealerName).setText(getDataModel().getDetail().DealerName);
        getTextView(R.id.txvStartDate).setText(getDataModel().getDetail().StartDate);
        getTextView(R.id.txvEndDate).setText(getDataModel().getDetail().EndDate);
        getTextView(R.id.txvCustomerAddress).setText(getDataModel().getDetail().AreaRangeName);

        // AreaAmount is a String, so setText shows it as text rather than treating a number as a
        // resource id.
        getTextView(R.id.edtAmount).setText(getDataModel().getDetail().AreaAmount);

        mJGItemAdapter.setOriginalItems(requireDataModel().getJGCountItemList());
        mJGItemAdapter.refresh();
        // The first grid shows the BingXiang pictures and the second the HaiBao pictures, both in
        // read-only mode.
        PhotoTakerGridViewFragment photoTakerGridViewFragment = getPhotoTakerGridViewFragment(R.id.btnTakePhoto1);
        photoTakerGridViewFragment.setTakedPhotoList(getDataModel().getBingXiangPictureList());
        photoTakerGridViewFragment.setReadOnlyMode(true);
        PhotoTakerGridViewFragment photoTakerGridViewFragment2 = getPhotoTakerGridViewFragment(R.id.btnTakePhoto2);
        photoTakerGridViewFragment2.setTakedPhotoList(getDataModel().getHaiBaoPictureList());
        photoTakerGridViewFragment2.setReadOnlyMode(true);

        if("02".equals(getDataModel().getDetail().Status))
        {
            // The audit line is the auditor, the audit time and Qualified joined by spaces; the
            // regex removes a four-digit year with its dash and the seconds-plus-milliseconds
            // tail, so "yyyy-MM-dd HH:mm:ss SSS" shows as "MM-dd HH:mm".
            getTextView(R.id.txvFeeStatus)
                    .setText(String.format("%s %s %s",
                            TextUtils.valueOfNoNull(getDataModel().getDetail().AuditPersonName),
                            TextUtils.valueOfNoNull(getDataModel().getDetail().AuditDateTime).replaceAll("\\d{4}-|:\\d\\d \\d{3}", ""),
                            getDataModel().getDetail().Qualified));
            getTextView(R.id.txvFeeOptRemark).setText(TextUtils.valueOfNoNull(getDataModel().getDetail().Remark));
        }
        else
        {
            ((View) getTextView(R.id.txvFeeStatus).getParent()).setVisibility(View.GONE);
            ((View) getTextView(R.id.txvFeeOptRemark).getParent()).setVisibility(View.GONE);
            getView(R.id.line_remark).setVisibility(View.GONE);
        }

        // The applicant line uses the same year and seconds trimming as the audit time.
        getTextView(R.id.txvMakeInfo).setText(String.format("%s %s",
                getDataModel().getDetail().ApplyPersonName,
                TextUtils.valueOfNoNull(getDataModel().getDetail().ApplyDateTime).replaceAll("\\d{4}-|:\\d\\d \\d{3}", "")));

        // Runs last so it covers every view filled above.
        traversalViewAndSetToReadOnly();
    }

    private void traversalViewAndSetToReadOnly(){
        // Passes the decor view and a list of the back, right, pass and no-pass button ids; the
        // callback strips the background of each EditText it receives and right-aligns its text.
        TraversalViewAndSetToReadOnlyHelper.invoke((ViewGroup)getWindow().getDecorView()
                , Arrays.asList(R.id.btnLeft, R.id.btnRight, R.id.btnPass, R.id.btnNoPass)
                , (view)-> {
                    if(view instanceof EditText){
                        EditText editText = (EditText)view;
                        editText.setBackgroundResource(0);
                        editText.setGravity(Gravity.RIGHT);
                    }
                }
        );
    }

    @Override
    public int getLayoutResId() {
        return R.layout.youjiangpaifa_detail;
    }
}
