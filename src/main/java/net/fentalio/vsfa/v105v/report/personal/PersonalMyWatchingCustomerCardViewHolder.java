package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

/**
 * “我关注的客户”卡片：标题带本地关注的客户数，详情打开关注客户列表
 */
public class PersonalMyWatchingCustomerCardViewHolder extends SimpleCardViewHolder {
    public PersonalMyWatchingCustomerCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public String getCardTitle() {
        int count = new CustomerEntity.CustomerDao(mContext).getWatchingCustomerList().size();
        return String.format("%s(%s)", mContext.getString(R.string.text_my_watching_customer), count);
    }

    @Override
    public void toJumpDetails() {
        mContext.startActivity(new Intent(mContext, PersonalMyWatchingCustomerListActivity.class));
    }
}
