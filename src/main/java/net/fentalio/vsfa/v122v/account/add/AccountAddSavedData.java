package net.fentalio.vsfa.v122v.account.add;

import java.util.ArrayList;
import java.util.List;

/**
 * Form state sent as SaveRequest.Parameters. ApplyPersonID is filled at save time, not by the
 * form.
 */
public class AccountAddSavedData
{
    /**
     * 姓名
     */
    public String PersonName;

    /**
     * 昵称
     */
    public String NickName;

    /**
     * 客户ID
     */
    public String DealerID;

    /**
     * 岗位
     */
    public String Duty;

    //region xxxKey
    //C241：人员归属
    public String BelongKey;

    //C289：人员类型
    public String RecruitTypeKey;
    //endregion


    /**
     * 手机号码
     */
    public String Phone;

    //region 证件
    /**
     * 证件id
     */
    public String IDCard;

    /**
     * 银行卡号
     */
    public String BankCardNO;

    //endregion

    //备注
    public String ApplyRemark;

    /**
     * Starts empty so photos can be added without a null check.
     */
    public List<String> PhotoUrls = new ArrayList<>();

    //申请人ID
    public String ApplyPersonID;

    //角色ID
    public String RoleID;
}
