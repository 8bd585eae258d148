/*
 * Keeps one fee agreement's data in static fields, shared across the process with
 * FeeAudit01ViewActivity, which reads them through the static getters. requestAsync fetches an
 * agreement's details. Before post-execute it turns each string map in the response into an entity
 * by way of ContentValues and replaces the snapshot fields. invokeAuditWebApi sends a pass or
 * reject status and, on success, finishes the calling activity with RESULT_OK. The IBaseModel
 * lifecycle methods have empty bodies, so the snapshot is neither saved nor restored through them.
 */
package net.fentalio.vsfa.v113v.fee.smry.audit01;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v113v.fee.smry.TS110_FeeAgreementPromotionEntity;

public class FeeAudit01ViewModel implements IBaseModel {
	/**
	 * These fields hold only one agreement at a time, and each requestAsync response overwrites
	 * the one before it.
	 */
	private static List<TS110_FeeAgreementPromotionEntity> sTS110_FeeAgreementPromotionEntityList;
	private static List<TS68_FeeAgreementDtlEntity> sTS68_FeeAgreementDtlEntityList;
	private static List<TS71_FeeAgreementPicEntity> sTS71_FeeAgreementPicEntityList;
	private static MS174_FeeAgreementEntity sMS174_FeeAgreementEntity;

	/**
	 * Only the first promotion entry is exposed. The result is null when the list was never set or
	 * is empty. The list can be empty when a response had a header but no DisplayItems, because
	 * the list is created before that check throws.
	 */
	public static TS110_FeeAgreementPromotionEntity getTS110_FeeAgreementPromotionEntity() {
		if(sTS110_FeeAgreementPromotionEntityList!=null&&!sTS110_FeeAgreementPromotionEntityList.isEmpty()) {
			return sTS110_FeeAgreementPromotionEntityList.get(0);
		}
		return null;
	}

	public static List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
		return sTS68_FeeAgreementDtlEntityList;
	}


	public static List<TS71_FeeAgreementPicEntity> getTS71_FeeAgreementPicEntityList() {
		return sTS71_FeeAgreementPicEntityList;
	}
	public static MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
		return sMS174_FeeAgreementEntity;
	}

	@Override
	public void initModelAsync(Bundle extras) throws Exception {

    }

	@Override
	public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

	@Override
	public void onSaveInstanceState(Bundle outState) {

    }

	/**
	 * The request runs with a dialog. On error, the exception message appears in an OK message box
	 * with an empty title. On success, a save-success toast appears, the result is set to
	 * RESULT_OK and the calling activity finishes.
	 */
	public static void invokeAuditWebApi(final BaseActivity context, String FeeID,String status){
		new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
				.setActionName("FeeAgreement.Approval.FeeAgreement")
				.addRequestParams("AgreementID",FeeID)
				.addRequestParams("AgreementStatus",status)
				.setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
					@Override
					public void onRequestError(Exception ex) {
						MessageUtils.showOkMessageBox(context,"",ex.getMessage());

					}
				})
				.setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
					@Override
					public void onRequestSuccess(ApiResponse response) {
						ToastEx.show(R.string.info_save_success);
						context.setResult(Activity.RESULT_OK);
						context.finish();
					}
				})
				.requestAsyncWithDialog(context, ApiResponse.class);
	}

	/**
	 * @param activity 发起请求的Activity
	 * @param AgreementID 协议ID
	 * @param onRequestErrorListener 请求错误监听器
	 * @param onRequestSuccessListener 请求成功并解析完成的监听器
	 *
	 */
	public static void requestAsync(final BaseActivity activity,final String AgreementID, AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener, AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener){
		// An exception thrown while building or starting the request goes to the error listener,
		// or is dropped when that listener is null.
		try {
			new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
					.setActionName("FeeAgreement.GetFeeAgreement.FeeAgreementDetails")
					.addRequestParams("AgreementID", AgreementID)
					.setOnError(onRequestErrorListener)
					.setOnSuccess(onRequestSuccessListener)
					.setOnSuccessBeforePostExecute(new AsyncGetInterface4.OnRequestSuccessBeforePostExecuteListener<ApiResponse>() {
						@Override
						public void onRequestSuccessBeforePostExecute(ApiResponse response) throws Exception {
							// A missing header stops processing before any static field is
							// changed.
							if(response.Data.FeeAgreementInfo == null)
								throw new Exception("response.Data.FeeAgreementInfo == null");
							sMS174_FeeAgreementEntity = new MS174_FeeAgreementEntity();
							sMS174_FeeAgreementEntity.setValues(getContentValues(response.Data.FeeAgreementInfo));
							// The TID is set after setValues, so the requested AgreementID
							// overrides any TID key in the header map.
							sMS174_FeeAgreementEntity.setTID(AgreementID);
							sMS174_FeeAgreementEntity.setCustomerName(response.Data.CustomerName);
							sTS110_FeeAgreementPromotionEntityList = new ArrayList<>();
							// When this throws, the header and a fresh empty promotion list have
							// already replaced the earlier ones, while the picture and detail
							// lists still hold their earlier values.
							if(response.Data.DisplayItems == null
									|| response.Data.DisplayItems.length <= 0)
								throw new Exception("response.Data.DisplayItems(TS110_FeeAgreementPromotion) == null");
							for (Map<String, String> DisplayItem : response.Data.DisplayItems) {
								TS110_FeeAgreementPromotionEntity promotionEntity = new TS110_FeeAgreementPromotionEntity();
								promotionEntity.setValues(getContentValues(DisplayItem));
								sTS110_FeeAgreementPromotionEntityList.add(promotionEntity);
							}
							// Pictures and detail rows are optional. When they are missing, the
							// lists are empty rather than null.
							sTS71_FeeAgreementPicEntityList = new ArrayList<>();
							if(response.Data.FeeAgreementPic != null
									&& response.Data.FeeAgreementPic.length > 0) {
								for (Map<String, String> feeAgreementPic : response.Data.FeeAgreementPic) {
									TS71_FeeAgreementPicEntity ts71_feeAgreementPicEntity = new TS71_FeeAgreementPicEntity();
									ts71_feeAgreementPicEntity.setValues(getContentValues(feeAgreementPic));
									sTS71_FeeAgreementPicEntityList.add(ts71_feeAgreementPicEntity);
								}
							}

							sTS68_FeeAgreementDtlEntityList = new ArrayList<>();
							if(response.Data.FeeAgreementItems !=null
									&& response.Data.FeeAgreementItems.length>0){
								for(Map<String, String> kv : response.Data.FeeAgreementItems){
									TS68_FeeAgreementDtlEntity ts68Entity = new TS68_FeeAgreementDtlEntity();
									ts68Entity.setValues(getContentValues(kv));
									sTS68_FeeAgreementDtlEntityList.add(ts68Entity);
								}
							}


						}
					})
					.requestAsyncWithDialog(activity,ApiResponse.class);
		} catch (Exception ex) {
			if(onRequestErrorListener != null)
				onRequestErrorListener.onRequestError(ex);
		}
	}

	/**
	 * Copies every entry as a string under its own key. A null value is stored as a null entry.
	 */
	private static ContentValues getContentValues(Map<String, String> map) {
		ContentValues contentValues = new ContentValues();
		for(Map.Entry<String, String> entry:map.entrySet()){
			contentValues.put(entry.getKey(),entry.getValue());
		}
		return contentValues;
	}

	/**
	 * Fixes the generic data type so the builder parses the response body into ApiResponseData.
	 */
	public static class ApiResponse extends  AsyncBaseEntity<ApiResponseData>{

	}

	/**
	 * The response parser fills these fields, and no code here assigns them. Each map is one
	 * record of field name to string value, and getContentValues copies it into an entity.
	 */
	public class ApiResponseData{
		/** 费用单 表头信息 */
		Map<String, String> FeeAgreementInfo;
		/** 陈列信息 */
		Map<String, String>[] DisplayItems;
		/**
		 * Picture records. They are optional, and an empty or missing array leaves the picture
		 * list empty.
		 */
		Map<String, String>[] FeeAgreementPic;
		/**
		 * Detail rows. They are optional too, and restoreData_FeeItemList later turns them into
		 * selected fee items.
		 */
		Map<String, String>[] FeeAgreementItems;
		String CustomerName;
	}
}
