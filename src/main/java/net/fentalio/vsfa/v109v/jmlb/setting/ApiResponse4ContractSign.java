package net.fentalio.vsfa.v109v.jmlb.setting;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

/**
 * 电子合同签署(Contract.ContractManage.ContractSign / ContractReSign, Contract.IdentityManage.PersonValid)的返回:
 * Data.PageUrl 为签署页面地址
 */
public class ApiResponse4ContractSign extends AsyncBaseEntity<ApiResponse4ContractSign.ContractSignData> {

    public static class ContractSignData {
        public String PageUrl;
    }
}
