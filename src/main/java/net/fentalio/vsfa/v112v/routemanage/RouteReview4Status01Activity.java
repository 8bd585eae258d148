package net.fentalio.vsfa.v112v.routemanage;

/**
 * 待审核(状态 01)的路线申请: 申请人仍可修改客户和名称后重新提交(与路线申请同一流程, 带 RouteID、RouteChangeID)。
 * 审核人的界面 review.RouteReview4Status01ForAdultActivity 由此派生。
 */
public class RouteReview4Status01Activity extends RouteApplyActivity {

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getString(net.fentalio.vsfa.R.string.label_text_RouteDetail);
    }
}
