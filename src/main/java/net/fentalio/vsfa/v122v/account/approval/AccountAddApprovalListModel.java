package net.fentalio.vsfa.v122v.account.approval;

import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v122v.account.AccountAddRecordListSearchOptions;
import net.fentalio.vsfa.v122v.account.add.AccountAddListModel;

/**
 * The requests that the current user reviews: the same paged query as the applicant's list,
 * asked for by the auditor instead of the applicant.
 */
public class AccountAddApprovalListModel extends AccountAddListModel {
    @Override
    protected AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse> getApiBuilder(AccountAddRecordListSearchOptions searchOptions) {
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("Account.AccountEntry.PagedQuery")
                .addRequestParams("PageIndex", searchOptions.getPageIndex())
                .addRequestParams("PageSize", searchOptions.getPageSize())
                .addRequestParams("AuditPersonID", VSfaConfig.getLastLoginEntity().getPersonID())
                .addRequestParams("Status", searchOptions.getStatus())
                .addRequestParams("BeginTime", searchOptions.getBeginTime())
                .addRequestParams("EndTime", searchOptions.getEndTime())
                .addRequestParams("PersonName", searchOptions.getPersonName());
    }
}
