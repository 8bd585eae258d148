/*
 * Maps rows of the TS115_IdentityVerification table onto a key-value entity: each getter reads a
 * named column through getValueNoNull and each setter writes it through setValue, so the string
 * keys must match the table's column names exactly. The nested DAO runs SQL through DBHelper to
 * list, count, soft-delete and load these rows, and saves through BaseEntityDao. Rows are never
 * removed: delete sets IsDelete to '1', and each read query keeps only IsDelete = 0. The two
 * lookup queries also keep only StatusKey '01' or '02', while getList returns live rows of any
 * status.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.Utils;

/**
 * 身份证Entity对应父表信息
 */
public class TS115_IdentityVerificationEntity extends BaseEntity {
    /**
     * The same table name is written out again inside each SQL string and in save, so renaming the
     * table means changing every one of those literals.
     */
    public static final String TABLE_NAME = "TS115_IdentityVerification";
    /**联系地址*/
    public String getAddress() {
     return this.getValueNoNull("Address");
    }
    public void setAddress(String address) {
    this.setValue("Address",address);
    }
    /**终端地址*/
    public String getECAddress() {
     return this.getValueNoNull("ECAddress");
    }
    public void setECAddress(String aECAddress) {
    this.setValue("ECAddress",aECAddress);
    }
    /**终端厂家*/
    public String getECEnterprise() {
     return this.getValueNoNull("ECEnterprise");
    }
    public void setECEnterprise(String aECEnterprise) {
    this.setValue("ECEnterprise",aECEnterprise);
    }
    /**获取的数字签名*/
    public String getECSignature() {
     return this.getValueNoNull("ECSignature");
    }
    public void setECSignature(String aECSignature) {
    this.setValue("ECSignature",aECSignature);
    }
    /**终端签名实现*/
    public String getECSigned() {
     return this.getValueNoNull("ECSigned");
    }
    public void setECSigned(String aECSigned) {
    this.setValue("ECSigned",aECSigned);
    }
    public String getIDCardFM() {
     return this.getValueNoNull("IDCardFM");
    }
    public void setIDCardFM(String iDCardFM) {
    this.setValue("IDCardFM",iDCardFM);
    }
    /**姓名*/
    public String getIDCardName() {
     return this.getValueNoNull("IDCardName");
    }
    public void setIDCardName(String iDCardName) {
    this.setValue("IDCardName",iDCardName);
    }
    /**身份证号*/
    public String getIDCardNumber() {
     return this.getValueNoNull("IDCardNumber");
    }
    public void setIDCardNumber(String iDCardNumber) {
    this.setValue("IDCardNumber",iDCardNumber);
    }
    /**手持证件照*/
    public String getIDCardSC() {
     return this.getValueNoNull("IDCardSC");
    }
    public void setIDCardSC(String iDCardSC) {
    this.setValue("IDCardSC",iDCardSC);
    }
    public String getIDCardZM() {
     return this.getValueNoNull("IDCardZM");
    }
    public void setIDCardZM(String iDCardZM) {
    this.setValue("IDCardZM",iDCardZM);
    }
    /**是否删除*/
    public String getIsDelete() {
     // delete() writes '1' into this column, and every read query in the DAO keeps only rows where
     // it equals 0.
     return this.getValueNoNull("IsDelete");
    }
    public void setIsDelete(String isDelete) {
    this.setValue("IsDelete",isDelete);
    }
    /**关联的业代ID*/
    public String getPersonID() {
     return this.getValueNoNull("PersonID");
    }
    public void setPersonID(String personID) {
    this.setValue("PersonID",personID);
    }
    /**联系电话*/
    public String getPhoneNumber() {
     return this.getValueNoNull("PhoneNumber");
    }
    public void setPhoneNumber(String phoneNumber) {
    this.setValue("PhoneNumber",phoneNumber);
    }
    /**手持身份证照*/
    public String getSelfiePic() {
     return this.getValueNoNull("SelfiePic");
    }
    public void setSelfiePic(String selfiePic) {
    this.setValue("SelfiePic",selfiePic);
    }
    /**视频数据*/
    public String getSelfieVideo() {
     return this.getValueNoNull("SelfieVideo");
    }
    public void setSelfieVideo(String selfieVideo) {
    this.setValue("SelfieVideo",selfieVideo);
    }
    /**审核状态*/
    public String getStatusKey() {
     // Only '01' and '02' pass the filters in getIdCardList and isHadTheSame, so a record with any
     // other status is left out of those results but still comes back from getList.
     return this.getValueNoNull("StatusKey");
    }
    public void setStatusKey(String statusKey) {
    this.setValue("StatusKey",statusKey);
    }
    /**认证时间*/
    public String getVerifiedDateTime() {
     return this.getValueNoNull("VerifiedDateTime");
    }
    public void setVerifiedDateTime(String verifiedDateTime) {
    this.setValue("VerifiedDateTime",verifiedDateTime);
    }
    /**主键*/
    public String getTID() {
     return this.getValueNoNull("TID");
    }
    public void setTID(String tID) {
    this.setValue("TID",tID);
    }

public static class DAO extends BaseEntityDao<TS115_IdentityVerificationEntity> {
    public DAO(Context context) {
        super(context);

    }
    /**
     * Builds key-value pairs from the two selected columns, TID then IDCardName, for live records
     * whose status is '01' or '02'. The argument array is empty because the query has no
     * placeholders.
     */
    public static List<KeyValueEntity> getIdCardList(){
        return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(
                "select TID, IDCardName\n" +
                        "from TS115_IdentityVerification\n" +
                        "where IsDelete = 0\n" +
                        "  and StatusKey in ('01', '02');",
                new String[]{}));
    }

    /**
     * Hands the TID and IDCardName pairs of getIdCardList() to the callback.
     */
    public static void getIdCardList(Context context, Runnable1<List<KeyValueEntity>> onResult) {
        // The callback runs on the calling thread before this method returns, with the same list
        // the no-argument overload builds.
        onResult.run(getIdCardList());
    }

    /**
     * Marks the identity record deleted.
     */
    public static void delete(String tid) {
        // Soft delete: the row stays in the table and only drops out of the filtered queries. A
        // TID that matches nothing updates no rows and raises no error.
        DBHelper.execSQLByArgs("update TS115_IdentityVerification set IsDelete = '1' where TID = ?;", tid);
    }

    /**
     * Counts live records with status '01' or '02' whose IDCardNumber equals the argument. The
     * count comes back as a string and obj2int falls back to 0, so a result it cannot read gives
     * false. For example, a count of "2" becomes 2, and 2 > 0 gives true. Deleted records and
     * records in other statuses never count as a duplicate.
     */
    public static boolean isHadTheSame(String aIdCardNumber) {
        return Utils.obj2int(
                DBHelper.getStringByArgs(
                        "select count(TID)\n" +
                                "from TS115_IdentityVerification\n" +
                                "where IsDelete = 0\n" +
                                "  and StatusKey in ('01', '02')" +
                                "  and IDCardNumber = ?1;",
                        new String[]{aIdCardNumber}), 0) > 0;
    }

    /**
     * Returns every column of each live record, whatever its StatusKey.
     */
    public List<TS115_IdentityVerificationEntity> getList() {
return super.getListByArgs("select * \n" +
        "from TS115_IdentityVerification\n" +
        "where IsDelete = 0\n" +
        " ;"
        ,new String[]{});
    }

    /**
     * Passes the table name explicitly to BaseEntityDao.save along with the entity's column
     * values.
     */
    public void save(TS115_IdentityVerificationEntity aTS115_IdentityVerificationEntity) {
        super.save("TS115_IdentityVerification", aTS115_IdentityVerificationEntity);
    }
}
}
