/*
 * Shared base screen for entering and reviewing a work proof. onCreate inflates the layout and
 * binds the title, location, date, time, remark and photo grid views. It stores the display
 * metrics in a static field, then sets up the work-type row from the rule entity decoded from the
 * intent JSON. Subclasses fill gridViewlistPic and attach GridViewAdapter. Each cell is a
 * fixed-size tile: an add icon when the entry has no photo URL, the local file when it exists, or
 * a placeholder while a background download starts. The rule entity is parsed from the intent
 * again on every getWorkProofMenuEntity call.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v108v.proof.entity.CM14_ClockOutRuleEntity;
import net.fentalio.vsfa.v108v.proof.entity.TS51_ClockOutPicEntity;

public class BaseWorkProoforReviewActivity extends VSfaBaseActivity {

    /**
     * Intent extra key for the detail screen title; WorkProofAllListActivity puts the rule name
     * here.
     */
    public static final String INTENT_EXTRA_KEY_DETAIL_TITLE = "TITLE";
    protected TextView txvYearMonths;
    protected TextView txvHourMins;
    protected TextView txvShowLocation;
    protected EditText edtMark;
    protected Button btnRight;
    protected TextView txvTitle;

    /** 保存图片信息 */
    protected ArrayList<TS51_ClockOutPicEntity> gridViewlistPic = new ArrayList<TS51_ClockOutPicEntity>();

    /** GridView */
    protected GridView gridView;

    /** 图片显示尺寸 */
    protected static DisplayMetrics mDisplayMetrics;

    /**
     * Parses the JSON string extra on every call, so each call returns a new entity; callers
     * dereference the result, so the extra must be present.
     */
    protected CM14_ClockOutRuleEntity getWorkProofMenuEntity(){
        return JsonUtils.fromJson(getIntent().getStringExtra("举证菜单模板Entity对应的JSON"), CM14_ClockOutRuleEntity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proof_review_base_work);

        txvTitle =(TextView)findViewById(R.id.txvTitle);
        btnRight = (Button)findViewById(R.id.btnRight);
        txvShowLocation = ((TextView) this.findViewById(R.id.txvShowLocation));
        // Clearing the hint and clickability makes the location field display-only on this screen.
        txvShowLocation.setHint(null);
        txvShowLocation.setClickable(false);
        txvYearMonths = ((TextView) this.findViewById(R.id.txvYearMonths));
        txvHourMins = ((TextView) this.findViewById(R.id.txvHourMins));
        mDisplayMetrics = this.getResources().getDisplayMetrics();
        gridView = (GridView) this.findViewById(R.id.gridView);
        // Runs before edtMark is bound, so the work-type setup must not touch edtMark.
        onCreate_WorkType();
        edtMark = (EditText) this.findViewById(R.id.edtMark);
    }

    /**
     * Selected work type: preset from the rule's bound key, then replaced by the dialog choice;
     * stays null when the rule binds no type and nothing is picked.
     */
    protected KeyValueEntity mSelectedType;
    private void onCreate_WorkType(){
        String bindingValue = getWorkProofMenuEntity().getBindingWorkType();
        // A bound key is paired with its display text from key group C275, so txvType shows the
        // name rather than the key.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(bindingValue)){
            mSelectedType = new KeyValueEntity(bindingValue, SCM04_LesseeKey.getKeyValues("C275").get(bindingValue));
            getTextView(R.id.txvType).setText(mSelectedType.getValue());
        }

        // The row is made visible and clickable only when both the lessee flag and the rule's show
        // flag are true; otherwise layoutType keeps the visibility from the layout.
        if(CM01_LesseeCM.isEnableSelectWorkTypeInProof() && getWorkProofMenuEntity().getIsShowWorkType()){
            getView(R.id.layoutType).setVisibility(View.VISIBLE);
            getView(R.id.layoutType).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key list is reloaded on each tap; when it is empty, a toast is shown and
                    // no dialog opens.
                    List<KeyValueEntity> typeList = SCM04_LesseeKey.getKeyValueEntityList("C275");
                    if(typeList.isEmpty()){
                        ToastEx.makeTextAndShowLong("需要去后台配置SCM04.C275的值");
                        return;
                    }

                    MessageUtils.showSingleChoiceListDialog(getContext(), "请选择", typeList, mSelectedType, new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                        @Override
                        public CharSequence onItemDisplay(KeyValueEntity item) {
                            return item.getValue();
                        }
                    }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                        @Override
                        public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                            // Items are matched by key, so a preset mSelectedType built from the
                            // binding still matches its list entry even though it is a different
                            // object.
                            return item1.getKey().equals(item2.getKey());
                        }
                    }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                        @Override
                        public void OnSingleItemsSelected(KeyValueEntity which) {
                            mSelectedType = which;
                            // The callback may pass null, which clears the shown type.
                            getTextView(R.id.txvType).setText(mSelectedType == null ? null : mSelectedType.getValue());
                        }
                    });
                }
            });
        }

    }

    /**
     * Static adapter shared by the entry and review subclasses.
     */
    public static class GridViewAdapter extends BaseAdapterEx2<TS51_ClockOutPicEntity> {
        private final Context mContext;
        public static final int widgetWidth = 90;
        public static final int widgetHeight = 90;
        public GridViewAdapter(Context context, List<TS51_ClockOutPicEntity> data) {
            super(context, R.layout.item_view_only_image2, data);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, TS51_ClockOutPicEntity item) {
            // Each cell is forced to 90x90 dp converted to pixels, overriding the size in the item
            // layout.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ScreenUtils.dip2px(widgetWidth), ScreenUtils.dip2px(widgetHeight));
            convertView.setLayoutParams(lp);

            // The item is tagged onto the cell so click handlers can get the entity back from the
            // view.
            convertView.setTag(item);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

            File imageFile = VSfaConfig.getImageSDFile(item.getPhotoURL());

            // An entry with an empty photo URL is treated as the "add image" slot.
            if(TextUtils.isEmpty(item.getPhotoURL())){
                imageView.setImageResource(R.drawable.ic_add_image);
            }
            else if (imageFile.exists()) {
                // If decoding the existing file fails, the placeholder is shown instead.
                if (!ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath())) {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                }
            }
            else {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                // A missing file triggers a download, but the cell is not refreshed here; the
                // image appears only when getView runs again after the file exists.
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, item.getPhotoURL());
            }

            return convertView;
        }
    }


}
