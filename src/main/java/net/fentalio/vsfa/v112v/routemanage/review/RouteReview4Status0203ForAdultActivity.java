package net.fentalio.vsfa.v112v.routemanage.review;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v112v.routemanage.RouteReview4Status0203Activity;

/**
 * 审核人查看已审核(状态 02 / 03)的路线变更: 只读。
 */
public class RouteReview4Status0203ForAdultActivity extends RouteReview4Status0203Activity {

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getString(R.string.text_label_lxsh);
    }
}
