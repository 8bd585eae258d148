package net.fentalio.vsfa.v113v.fee.smry.audit02;

import net.fentalio.vsfa.v113v.fee.FeeStatusSMRY;
import net.fentalio.vsfa.v113v.fee.smry.audit01.FeeAudit01ViewActivity;

/**
 * An agreement at the second audit level: it can be decided while the first level has passed
 * it (03); a pass gives 04, a refusal 05.
 */
public class FeeAudit02ViewActivity extends FeeAudit01ViewActivity {
    @Override
    protected boolean isNeedAudit() {
        return getMS174_FeeAgreementEntity().getFeeStatus().equals(FeeStatusSMRY.FeeStatus_03_一级审核通过);
    }

    @Override
    protected String getFeeAuditStatusKey(boolean isPass) {
        return isPass ? FeeStatusSMRY.FeeStatus_04_二级审核通过 : FeeStatusSMRY.FeeStatus_05_二级审核不通过;
    }
}
