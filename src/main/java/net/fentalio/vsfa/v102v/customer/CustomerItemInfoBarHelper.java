/*
 * Fills a customer list item's info bar and wires its actions. Max score and max code count come
 * from the customer entity, with the customer dimension record filling in any that are blank. The
 * level key is turned into display text, and a tag cloud is built from fee and custom tags. Click
 * handlers open visit history, customer detail, tag editing and the QR page, or show a notice in
 * place of level upgrade. Every handler captures the customer id at bind time. The tag editor
 * saves its selection and then reruns the same tag refresh used during setup.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v031v.worktemplate.type05.InterfaceDownCustomer4WorkType05;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.AutoFlowAdapter;
import net.fentalio.vsfa.v003v.component.AutoFlowLayout;
import net.fentalio.vsfa.v003v.component.ColorUtils;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v031v.worktemplate.type05.TS99_CustomerCustomTagEntity;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;

public class CustomerItemInfoBarHelper {
    public static void initView(final Context mContext, View convertView, CustomerEntity entity) {
        final String customerId = entity.getTID();
        final String customerLevelKey = entity.getCustomerLevelKey();
        String maxScore = entity.getMaxScore();
        String maxCodeCount = entity.getMaxCodeCount();
        // The dimension record is read only when at least one value is blank. Each blank value is
        // filled on its own, so a value already on the entity is kept.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(maxScore) || TextUtils.isEmptyOrOnlyWhiteSpace(maxCodeCount))
        {
            MS170_CustomerDimEntity dim = new MS170_CustomerDimEntity.DAO().getItem(customerId);
            if(dim != null)
            {
                if(TextUtils.isEmptyOrOnlyWhiteSpace(maxScore))
                {
                    maxScore = dim.getMaxScore();
                }
                if(TextUtils.isEmptyOrOnlyWhiteSpace(maxCodeCount))
                {
                    maxCodeCount = dim.getMaxCodeCount();
                }
            }
        }

        final AutoFlowLayout autoFlowLayout = (AutoFlowLayout) convertView.findViewById(R.id.layout_tags);
        initView_RefreshTags(mContext, customerId, autoFlowLayout);
        ((TextView) convertView.findViewById(R.id.txv_maxScore)).setText(TextUtils.isEmptyOrOnlyWhiteSpace(maxScore) ? "无" : NumberFormatUtils.getRoundPoint(maxScore, 1));
        ((TextView) convertView.findViewById(R.id.txvMaxMaLi)).setText(TextUtils.isEmptyOrOnlyWhiteSpace(maxCodeCount) ? "无" : NumberFormatUtils.getInt(maxCodeCount));
        // A blank level text is shown as "无", the same fallback used for the two max values above.
        String customerLevelText = CustomerEntity.CustomerDao.getCustomerLevels().get(customerLevelKey);
        ((TextView) convertView.findViewById(R.id.txvCustomerLevel)).setText(TextUtils.isEmptyOrOnlyWhiteSpace(customerLevelText)?"无":customerLevelText);
        convertView.findViewById(R.id.layout_history_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The customer id is appended after "&" rather than "?", so the returned URL is
                // expected to already carry a query string.
                String src = ServerConfig.getWebServiceUrl(mContext, "/H5/Module/Visit/History.html");
                intent.putExtra("url",src+"&customerId="+customerId);
                mContext.startActivity(intent);
            }
        });
        convertView.findViewById(R.id.layout_CustomerDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDetailOpenHelper.start(mContext, customerId);
            }
        });
        convertView.findViewById(R.id.layout_addtag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers every key of lessee group "C259", with the customer's saved custom tags
                // pre-checked. Items are matched by key only, so a saved tag whose label differs
                // still counts as checked.
                MessageUtils.showMultiChoiceListDialog(mContext, "请勾选",
                        SCM04_LesseeKey.getKeyValueEntityList("C259"), TS99_CustomerCustomTagEntity.DAO.getKeyValueEntityList(customerId), new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity item0, KeyValueEntity item1) {
                        return item0.getKey().equals(item1.getKey());
                    }
                }, new MessageUtils.OnMultiItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnMultiItemsSelected(List<KeyValueEntity> keyValueList) {
                        try {
                            // Persists and uploads the selection, then redraws the tag cloud. If
                            // any exception is thrown, an error box is shown and the tags are not
                            // refreshed.
                            new TS99_CustomerCustomTagEntity.DAO().saveSelectedListAndUpload(customerId,keyValueList);
                            ToastEx.show("保存成功.");
                            initView_RefreshTags(mContext, customerId, autoFlowLayout);
                        } catch (Exception e) {
                            MessageUtils.showErrorMessageBox(mContext,"保存出现未知异常",e.getMessage(),false);
                        }
                    }
                });
            }
        });
        convertView.findViewById(R.id.layoutQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The extras use Chinese string keys, which the web activity must read with
                // exactly the same strings. All three flags are false, so the page opens windowed,
                // in portrait, with its title bar shown.
                intent.putExtra("url",QRCode.getURL4Customer(customerId));
                intent.putExtra("title","");
                intent.putExtra("是否启用全屏",false);
                intent.putExtra("是否隐藏标题栏",false);
                intent.putExtra("是否使用横屏显示",false);
                mContext.startActivity(intent);
            }
        });

        convertView.findViewById(R.id.layoutUpgradeLevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The upgrade entry no longer performs an upgrade; it only tells the user the function
            // has moved into the visit steps.
            MessageUtils.showOkMessageBox(mContext, "友情提示",
                    "网点升级功能已迁移至线路或铺货的拜访步骤中，请知悉。");
            }
        });
    }

    /**
     * Fee agreement short info is tried first. If it is empty, the two download interfaces are
     * tried in order, and the first source that returns any tags wins. Custom tags are then always
     * appended.
     */
    private static void initView_RefreshTags(final Context mContext, final String customerId, final AutoFlowLayout autoFlowLayout)
    {
        List<KeyValueEntity> tagList = MS174_FeeAgreementEntity.DAO.getShortInfo(customerId);
        // The later calls use addAll on the list returned by getShortInfo, so that list must be
        // mutable.
        if(tagList.isEmpty())
        {
            tagList.addAll(InterfaceDownCustomer.getInstance().getFeeTagList(customerId));
        }
        if(tagList.isEmpty())
        {
            tagList.addAll(InterfaceDownCustomer4WorkType05.getInstance().getFeeTagList(customerId));
        }
        // Custom tags are added whichever fee source supplied tags, so they always come after the
        // fee tags.
        tagList.addAll(TS99_CustomerCustomTagEntity.DAO.getKeyValueEntityList(customerId));

        autoFlowLayout.setAdapter(new AutoFlowAdapter<KeyValueEntity>(tagList) {
            @Override
            public View getView(int position) {
                TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.work_by_customer_list_item_tags_type1, autoFlowLayout, false);
                KeyValueEntity keyValueEntity = getItem(position);
                // Numbers preceded by a space are cut to one decimal, so "Fee 12.345" becomes "Fee
                // 12.3". Integers, and numbers with no space before them, are left unchanged.
                textView.setText(keyValueEntity.getValue().replaceAll("( \\d+\\.\\d)\\d*", "$1"));
                // Tags with a non-blank key not starting with "#" keep the layout's default look.
                // Blank or "#" keys get a background from ColorUtils.getTextColor, with #c7ede5
                // passed as its default, and white text.
                if(!(TextUtils.isEmptyOrOnlyWhiteSpace(keyValueEntity.getKey()) || keyValueEntity.getKey().startsWith("#")))
                {
                    return textView;
                }
                textView.setBackgroundColor(ColorUtils.getTextColor(keyValueEntity.getKey(), Color.parseColor("#c7ede5")));
                textView.setTextColor(Color.WHITE);
                return textView;
            }
        });
    }
}
