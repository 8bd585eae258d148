/*
 * Renders one row per configured detail field of a single customer. Each row shows the field's
 * label and the customer's value for that field. The field's control type can turn the row into a
 * tappable dialler, an image, a longitude/latitude pair or an organisation name. Every row reads
 * from the one entity held in mEntity, which setEntity replaces before asking the base adapter to
 * redraw. When an image file is not yet on disk, the row shows a placeholder and asks for a
 * background download.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class CustomerDetailDownloadAdapter extends BaseAdapterEx2<CM11_BasiceDataConfigEntity> {
    /**
     * Customer whose values fill every row; it is replaced as a whole through setEntity.
     */
    private CustomerEntity mEntity;
    public CustomerDetailDownloadAdapter(Context context, int resourceLayoutId, List<CM11_BasiceDataConfigEntity> dataSource,CustomerEntity entity) {
        super(context, resourceLayoutId, dataSource);
        mEntity = entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CM11_BasiceDataConfigEntity customerDetailEntity) {
        TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
        final TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
        tvLabel.setText(String.format("%s:",customerDetailEntity.getLableText()));
        // The getValueNoNull text is set first; the pic, map and ORG branches below may hide or
        // overwrite it.
        tv_content.setText(mEntity.getValueNoNull(customerDetailEntity.getFieldName()));
        // Only the three phone-like fields get the dial icon and click handler, and only when
        // their value is not blank.
        if(("ContactorPhone".equals(customerDetailEntity.getFieldName())||"ContactorTel".equals(customerDetailEntity.getFieldName()) ||"Fax".equals(customerDetailEntity.getFieldName()))&&!TextUtils.isEmptyOrOnlyWhiteSpace(mEntity.getValue(customerDetailEntity.getFieldName()))){
            convertView.findViewById(R.id.iv_phone_img).setVisibility(View.VISIBLE);
            // Both branches set or clear the listener because convertView is recycled; without
            // clearing it, a reused row would still dial an earlier row's number.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials whatever text the row shows at click time, not the value captured at
                    // bind time.
                    Utils.makeDial(tv_content.getText().toString());
                }
            });
        }else
        {
            convertView.findViewById(R.id.iv_phone_img).setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(null);
        }
        if("pic".equals(customerDetailEntity.getCtlTypeKey())&&!TextUtils.isEmptyOrOnlyWhiteSpace(mEntity.getValue(customerDetailEntity.getFieldName()))){
            ivImg.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            final String value = mEntity.getValue(customerDetailEntity.getFieldName());
                // Backslashes in the stored value become forward slashes before it is joined under
                // the image root, so a value "a\b.jpg" resolves to "<root>/a/b.jpg".
                File file = new File(VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+value.replace("\\","/"));
                if(file.exists()){
                    // A file that exists but cannot be set as a bitmap (setImageViewBitmap returns
                    // false) also falls back to the placeholder.
                    if(!ImageUtils.setImageViewBitmap(ivImg,file.getAbsolutePath())){
                        ivImg.setImageResource(R.drawable.ic_default_photo_selector);
                    }
                }else {
                    ivImg.setImageResource(R.drawable.ic_default_photo_selector);
                    // The download uses the same normalised relative path; this call does not
                    // touch ivImg, so the placeholder stays until the row is bound again.
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext,value.replace("\\","/"));
                }
        }else
        {
            ivImg.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
        }
        // Map rows replace the text with longitude then latitude, or with an empty string if
        // either is blank, and return early so the ORG check is skipped.
        if("map".equals(customerDetailEntity.getCtlTypeKey())){
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mEntity.getLAT())||TextUtils.isEmptyOrOnlyWhiteSpace(mEntity.getLNG())){
                tv_content.setText("");
            }else
            {
                tv_content.setText(String.format("经度:%s\n纬度:%s",mEntity.getLNG(),mEntity.getLAT()));
            }
            return convertView;
        }
        if("ORG".equals(customerDetailEntity.getCtlTypeKey())){
            tv_content.setText(mEntity.getOrgName());
        }
        return convertView;
    }

    /**
     * Swaps the customer and calls refresh() so all rows rebind against the new entity.
     */
    public void setEntity(CustomerEntity entity) {
        mEntity = entity;
        refresh();
    }
}
