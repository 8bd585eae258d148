/*
 * Binds CustomerEntity rows into the customer_item layout: fee, asset and water badges, a photo,
 * the name, a visit status, four configurable text fields, and the location and action bars. The
 * visit status starts from the entity's own code. It can be raised using the last-worked customer
 * ID and the list of already-worked IDs passed to the constructor. getExtraData collects the
 * distinct type, level and channel names from the unfiltered items.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerListWithStatusAdapter extends CustomerListBaseAdapter
{
    private final CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();
    /**
     * A null list from the caller becomes an empty one, so the contains check in status binding
     * never meets null.
     */
    private final List<String> mHadWorkCustomerIdList;
    /**
     * May be null; then no row matches it, and only the worked-ID list can change a status.
     */
    private final String mLastWorkCustomerId;

    public CustomerListWithStatusAdapter(Context context, List<CustomerEntity> originalData, List<String> hadWorkCustomerIdList, String lastWorkCustomerId)
    {
        super(context, R.layout.customer_item, originalData);
        this.mHadWorkCustomerIdList = hadWorkCustomerIdList == null ? new ArrayList<String>() : hadWorkCustomerIdList;
        this.mLastWorkCustomerId = lastWorkCustomerId;
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder viewHolder, CustomerEntity data)
    {
        viewHolder.getView(R.id.tv_visitIsCost).setVisibility(data.isFee() ? View.VISIBLE:View.GONE);//"有费用"提示
        viewHolder.getView(R.id.tv_visitIsAsset).setVisibility(data.isAsset() ? View.VISIBLE:View.GONE);//"有资产"提示
        viewHolder.getView(R.id.txvLabelWater).setVisibility(data.isJMLYPShuiZhiFa() ? View.VISIBLE:View.GONE);//"有水指法"提示

        //门店图片
        convertView_setCustomerImage(viewHolder.getImageView(R.id.imgCustomerPhone), data);
        //基本信息
        viewHolder.getTextView(R.id.txvCustomerName).setText(data.getCustomerName());
        convertView_initStatus(data, viewHolder.getTextView(R.id.txvStatus));

        //以下4条信息根据配置表决定显示哪个字段
        viewHolder.getTextView(R.id.txvNumber).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(0, data.getTID()));
        viewHolder.getTextView(R.id.txvOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(1, data.getTID()));
        viewHolder.getTextView(R.id.txvShopOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(2, data.getTID()));
        viewHolder.getTextView(R.id.txvPhone).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(3, data.getTID()));

        CustomerListItemLocationBar.convertView(mContext, viewHolder, data);

        CustomerListItemActionOrInfoBar.convertView(mContext, viewHolder, data);
    }

    /**
     * Writes the computed status back into the entity, so the change remains after this bind. A
     * row already coded 1 is left alone. Otherwise the last-worked ID wins over the worked list.
     * Example: code 0 with a TID equal to mLastWorkCustomerId becomes "1" and shows as visiting;
     * with a TID only in the worked list it becomes "3" and shows as visited.
     */
    private void convertView_initStatus(CustomerEntity data, TextView viewById)
    {
        if(data.getVisitStatusCode() != 1)//没有正在工作的,才进行计算
        {
            if(data.getTID().equals(mLastWorkCustomerId)) {//正在拜访流程里,最后一个拜访的客户
                data.setVisitStatusCodeString(String.valueOf(1));
            }else if(mHadWorkCustomerIdList.contains(data.getTID())){//已拜访
                data.setVisitStatusCodeString(String.valueOf(3));
            }
        }

        switch (data.getVisitStatusCode())
        {
            case 3:
                mCustomerListItemStatus.initView_Status(viewById, "hadVisit");
                break;
            case 1:
                mCustomerListItemStatus.initView_Status(viewById, "visiting");
                break;
            // Any other code, 0 for example, has its label worked out by CustomerListItemStatus
            // from the entity's unvisited count.
            default://自行计算
                mCustomerListItemStatus.initView_StatusByUnVisitCount(viewById, data);
                break;
        }
    }

    /**
     * An empty name, or the literal text "null", shows the placeholder. When the file is absent
     * from storage, the placeholder is shown and a download is started, so the photo appears only
     * on a later bind once the file exists.
     */
    protected void convertView_setCustomerImage(ImageView imgCustomerPhone, CustomerEntity data) {
        if ("null".equals(data.getCustormerImage())||TextUtils.isEmpty(data.getCustormerImage())) {
            imgCustomerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
        } else {
            if (VSfaConfig.getImageSDFile(data.getCustormerImage()).exists()) {
                ImageUtils.setImageViewBitmap(imgCustomerPhone,
                        VSfaConfig.getImageSDFile(data.getCustormerImage()).getAbsolutePath());
            }else
            {
                imgCustomerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, data.getCustormerImage());
            }
        }
    }

    /**
     * Returns an array of three lists in the order type names, level names, channel names. Each
     * list is de-duplicated in the order names are first seen and skips blank names. Any exception
     * is logged, and whatever the lists held at that point is returned.
     */
    @Override
    public Object getExtraData() {
        List<String> typeNameList = new LinkedList<>();
        List<String> levelNameList = new LinkedList<>();
        List<String> channelNameList = new LinkedList<>();
        try {
            if (getOriginaItems() != null && getOriginaItems().size() > 0) {
                for (CustomerEntity item : getOriginaItems())
                {
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getTypeName()) && !typeNameList.contains(item.getTypeName()))
                    {
                        typeNameList.add(item.getTypeName());
                    }
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getLevelName()) && !levelNameList.contains(item.getLevelName()))
                    {
                        levelNameList.add(item.getLevelName());
                    }
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getCustomerChannelName()) && !channelNameList.contains(item.getCustomerChannelName()))
                    {
                        channelNameList.add(item.getCustomerChannelName());
                    }
                }
            }
        } catch (Exception e) {
            LogEx.e("getExtraData",  e);
        }
        return new Object[] {typeNameList, levelNameList, channelNameList};
    }
}
