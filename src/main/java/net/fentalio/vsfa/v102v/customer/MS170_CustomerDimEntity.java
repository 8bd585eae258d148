/*
 * Maps rows of the MS170_CustomerDim table to an entity whose columns are read and written as
 * strings by name, and adds lookups over those rows. The nested DAO reads one customer's row, that
 * customer's grade IDs with grade names, and the customer's maximum score. It can also insert a
 * new row and queue that row for upload. SingleVisitCache is a replaceable singleton. For each
 * customer ID it loads the comma-separated CodeInfo once, then answers membership checks from
 * memory until clear() drops the whole instance.
 */
package net.fentalio.vsfa.v102v.customer;

import android.database.Cursor;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;

public class MS170_CustomerDimEntity extends BaseEntity
{
	public static final String TABLE_NAME = "MS170_CustomerDim";

	public String getCodeInfo(){
		return getValueNoNull("CodeInfo");
	}
	public void setCodeInfo( String value){
		 setValue("CodeInfo",value);
	}
	public String getCustomerID(){
		return getValueNoNull("CustomerID");
	}
	public void setCustomerID( String value){
		 setValue("CustomerID",value);
	}
	public String getIsDelete(){
		return getValueNoNull("IsDelete");
	}
	public void setIsDelete( String value){
		 setValue("IsDelete",value);
	}
	public String getLastVisitDate(){
		return getValueNoNull("LastVisitDate");
	}
	public void setLastVisitDate( String value){
		 setValue("LastVisitDate",value);
	}
	public String getMaxCodeCount(){
		return getValueNoNull("MaxCodeCount");
	}
	public void setMaxCodeCount( String value){
		 setValue("MaxCodeCount",value);
	}
	public String getMaxScore(){
		return getValueNoNull("MaxScore");
	}
	public void setMaxScore( String value){
		 setValue("MaxScore",value);
	}
	public String getPrevCodeCount(){
		return getValueNoNull("PrevCodeCount");
	}
	public void setPrevCodeCount( String value){
		 setValue("PrevCodeCount",value);
	}
	public String getPrevCodeInfo(){
		return getValueNoNull("PrevCodeInfo");
	}
	public void setPrevCodeInfo( String value){
		 setValue("PrevCodeInfo",value);
	}
	public String getTID(){
		return getValueNoNull("TID");
	}
	public void setTID( String value){
		 setValue("TID",value);
	}
	public String getTargetScore(){
		return getValueNoNull("TargetScore");
	}
	public void setTargetScore( String value){
		 setValue("TargetScore",value);
	}
	public String getTenDayVisitCount(){
		return getValueNoNull("TenDayVisitCount");
	}
	public void setTenDayVisitCount( String value){
		 setValue("TenDayVisitCount",value);
	}
	public String getTsMonthVisitCount(){
		return getValueNoNull("TsMonthVisitCount");
	}
	public void setTsMonthVisitCount( String value){
		 setValue("TsMonthVisitCount",value);
	}
	public String getTswkVisitCount(){
		return getValueNoNull("TswkVisitCount");
	}
	public void setTswkVisitCount( String value){
		 setValue("TswkVisitCount",value);
	}

	/**
	 * Every SELECT in this DAO filters on IsDelete = 0, so soft-deleted rows are never returned by
	 * it.
	 */
	public static class DAO extends BaseEntityDao<MS170_CustomerDimEntity>
	{
		public DAO() {
			super(VSfaApplication.getInstance());
		}
		public MS170_CustomerDimEntity getItem(String customerID){
			return super.getItemByArgs("SELECT * FROM " + TABLE_NAME + " WHERE IsDelete = 0 AND CustomerID = ?1", new String[]{customerID});
		}

		/**
		 * The LEFT JOIN keeps each distinct CustomerGradeID of the customer even when no enabled,
		 * non-deleted grade matches it; in that case the grade name column comes back NULL.
		 */
		public static List<KeyValueEntity> getCustomerGradeIdAndNameList(String customerID){
			final String sql = "select distinct M.CustomerGradeID, G.GradeName\n" +
					"from MS170_CustomerDim M\n" +
					"         LEFT JOIN MS358_CustomerGrade G\n" +
					"                   ON G.IsDelete = 0\n" +
					"                       AND G.IsEnabled = 1\n" +
					"                       AND G.TID = M.CustomerGradeID\n" +
					"WHERE M.IsDelete = 0\n" +
					"  AND M.CustomerID = ?1\n";
			Cursor cursor = DBHelper.getCursorByArgs(sql, new String[]{TextUtils.valueOfNoNull(customerID)});
			return DBHelper.getKeyValueEntityList( cursor );
		}

		/**
		 * Prefers the MaxScore held by the customer entity found locally or remotely. Only when
		 * that lookup returns null does it log a warning and read MaxScore from this table's
		 * non-deleted row for the customer. Both paths go through obj2BigDecimal, so the caller
		 * gets the same type either way.
		 */
		public static BigDecimal getMaxScore(String customerID){
			final CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(customerID);
			if(customerEntity == null){
				LogEx.w(TABLE_NAME, "getLocalOrRemoteCustomerEntityByTid居然找不到对应的Entity信息", "CustomerID=", customerID);
			}
			if(customerEntity != null){
				return Utils.obj2BigDecimal(customerEntity.getMaxScore());
			}else {
				return Utils.obj2BigDecimal(DBHelper.getStringByArgs(
						"SELECT MaxScore\n" +
								"FROM " + TABLE_NAME + "\n" +
								"WHERE IsDelete = 0\n" +
								"  AND CustomerID = ?1", new String[]{customerID}));
			}
		}

		//保存选择的码力栏数据
		public static void saveCustomerDim(String customerId, String codeInfo) {
			// A fresh UUID becomes the new row's key, and the same key is handed to
			// createUploadData, so the upload task points at the row just inserted. The insert SQL
			// lives in a string resource and takes the key, 0 and codeInfo in that order.
			String StrKey = RandomUtils.getRrandomUUID();
			DBHelper.execSQLByArgs(R.string.sql_insert_MS170_from_dynamic_add,new Object[]{StrKey,0,codeInfo});
			SyncTaskManager.createUploadData(customerId, TABLE_NAME, StrKey);
		}
	}
	//region SingleVisitCache单次拜访的缓存
	public static class SingleVisitCache{
		/**
		 * Held in a static field. clear() sets it to null, so the next getInstance() builds a
		 * fresh instance with an empty map, which is the only way cached CodeInfo is discarded.
		 */
		private static SingleVisitCache sInstance = null;
		public static void clear(){
			if(sInstance == null) return;
			sInstance = null;
		}
		public static synchronized SingleVisitCache getInstance() {
			if (sInstance == null) sInstance = new SingleVisitCache();
            return sInstance;
        }
		/**
		 * Maps a customer ID to the split CodeInfo entries. It is filled lazily by IsTheMaxMaLi
		 * and never refreshed, so table changes made after the first lookup are not seen until
		 * clear().
		 */
		private final Map<String, List<String>> mCustomerIdAndMaxMaLiItemsMap = new HashMap<String,List<String>>();
		//当前选中到的CodeItem是否是最大码力(指定的项目版本下不启用此功能)
		//优点:简单易用
		//缺点:耗时较长,第一次需要从数据库中取出来一串数据并解析,以后再也不需要查询数据库了
		public boolean IsTheMaxMaLi(WorkStepManagerActivity activity, String codeItem){
			// These two build flags switch the check off entirely, so in those builds it always
			// returns false.
			if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) return false;
			// A blank customer ID cannot key the cache, so the method logs an error and reports
			// false instead of querying.
			if(TextUtils.isEmptyOrOnlyWhiteSpace(activity.getCustomerID())){
				LogEx.e("MS170_CustomerDimEntity.SingleVisitCache.IsTheMaxMaLi", "理论上需要有客户ID的拜访模版才会开启指标项检测是否是最高码力的功能,但是现在监测到异常情况,居然在开启了码力检测却拿不到客户ID的情况");
				return false;
			}
			if(!mCustomerIdAndMaxMaLiItemsMap.containsKey(activity.getCustomerID())){
				// First call for this customer reads CodeInfo and splits it on commas without
				// trimming; for example "A,B,C" is cached as [A, B, C].
				final String[] maxCodeInfo = TextUtils.valueOfNoNull(DBHelper.getStringByArgs(
						"SELECT CodeInfo FROM " + TABLE_NAME + " WHERE IsDelete = 0 AND CustomerID = ?1",
						new String[]{activity.getCustomerID()})
				).split(",");
				mCustomerIdAndMaxMaLiItemsMap.put(activity.getCustomerID(), new ArrayList<String>(Arrays.asList(maxCodeInfo)));
			}
			// Exact string match against the cached entries: with [A, B, C], "B" gives true while
			// " B" or "b" gives false.
			return mCustomerIdAndMaxMaLiItemsMap.get(activity.getCustomerID()).contains(codeItem);
		}
	}
	//endregion
}
