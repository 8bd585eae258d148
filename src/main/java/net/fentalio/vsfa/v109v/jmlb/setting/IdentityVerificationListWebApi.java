/*
 * Fetches the identity verification list from the server, keeps the raw Records JSON in a
 * persisted store, and turns that JSON into TS115 entities. A single shared instance, created on
 * first use, holds two caches. The first is the persisted JSON, which getCacheOrOnline returns
 * instead of making a request when it is non-blank. The second is an in-memory list of pending or
 * approved identities, built by getValidIdCardListFromCacheOrOnline. Each successful getOnline
 * rewrites the persisted JSON and clears the in-memory list before the caller's success listener
 * runs, so both caches follow the latest server answer.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;

public class IdentityVerificationListWebApi {
    private static IdentityVerificationListWebApi INSTANCE;
    private static final String TAG = "IdentityVerificationWebApi";
    /**
     * Holds the last server Records JSON; a blank value removes the key instead of being stored.
     */
    private final InnerState mCache = new InnerState();
    /**
     * Memo of key/value pairs (TID, ID card name) for records in status 01 or 02. Null means it
     * must be rebuilt, and getOnline sets it back to null after each successful fetch.
     */
    private List<KeyValueEntity> mCachedValidIdCardList;

    IdentityVerificationListWebApi() {
    }

    public static IdentityVerificationListWebApi getInstance() {
        if(INSTANCE == null){
            INSTANCE = new IdentityVerificationListWebApi();
        }
        return INSTANCE;
    }

    /**
     * When cached JSON exists it is handed to the success listener directly, with no request; the
     * error listener is used only if a request is made.
     */
    public void getCacheOrOnline(Context context, AsyncGetInterface4.OnRequestErrorListener errorListener,
                                 final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener){
        String cache = mCache.getDataJson();
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(cache)){
            ApiResponse response = new ApiResponse();
            response.Data = new ApiResponseData();
            response.Data.Records = cache;
            onRequestSuccessListener.onRequestSuccess(response);
        }else {
            getOnline(context, errorListener, onRequestSuccessListener);
        }
    }
    public void getOnline(Context context, AsyncGetInterface4.OnRequestErrorListener errorListener,
                          final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener){

        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                        .setActionName("Contract.IdentityManage.IdentityList")
                        .setOnError(errorListener)
                        .setOnSuccessBeforePostExecute(new AsyncGetInterface4.OnRequestSuccessBeforePostExecuteListener<ApiResponse>() {
                            @Override
                            public void onRequestSuccessBeforePostExecute(ApiResponse result) {
                                mCache.setDataJson(result.Data == null ? null : result.Data.Records);
                                mCachedValidIdCardList = null;
                            }
                        })
                        .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                                          @Override
                                          public void onRequestSuccess(ApiResponse result) {
                                              onRequestSuccessListener.onRequestSuccess(result);
                                          }
                                      }).requestAsyncWithDialog(context, ApiResponse.class);
    }

    public void getValidIdCardListFromCacheOrOnline(Context context, final Runnable1<List<KeyValueEntity>> onSuccess) {
        if (mCachedValidIdCardList != null) {
            onSuccess.run(mCachedValidIdCardList);
        } else {
            // An error reports null to onSuccess and caches nothing, so the next call tries again.
            getCacheOrOnline(context, new AsyncGetInterface4.OnRequestErrorListener() {
                @Override
                public void onRequestError(Exception ex) {
                    onSuccess.run(null);
                }
            }, new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                @Override
                public void onRequestSuccess(ApiResponse result) {
                    // A new list is cached even when Data is null, so an empty result is
                    // remembered until the next getOnline.
                    mCachedValidIdCardList = new ArrayList<>();
                    if(result.Data == null){
                        onSuccess.run(mCachedValidIdCardList);
                        return;
                    }
                    List<TS115_IdentityVerificationEntity> identityVerificationEntityList = result.Data.getEntityList();
                    for (TS115_IdentityVerificationEntity entity : identityVerificationEntityList) {
                        // Only pending (01) and approved (02) records are kept; rejected and
                        // unknown ones are skipped.
                        switch (TextUtils.valueOfNoNull(entity.getStatusKey())) {
                            case "01"://待审核
                            case "02": //审核通过
                                mCachedValidIdCardList.add(new KeyValueEntity(entity.getTID(), entity.getIDCardName()));
                                break;
                            default:
                                break;
                        }
                    }
                    onSuccess.run(mCachedValidIdCardList);
                }
            });
        }
    }

    public static class ApiResponseData {
        String Records;
        /**
         * Parses a JSON array of flat string objects. Each object becomes one entity, with every
         * key/value pair passed to setValue, so an array of two objects gives two entities. Blank
         * input, or a parse that yields null or an empty list, returns an empty list and never
         * null.
         */
        public static List<TS115_IdentityVerificationEntity> getEntityList(String json){
            if(TextUtils.isEmptyOrOnlyWhiteSpace(json)){
                return new ArrayList<>();
            }
            ArrayList<HashMap<String, String>> resultList = JsonUtils.fromJson(json, new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType());
            if (resultList == null || resultList.isEmpty()) {
                return new ArrayList<>();
            } else {
                List<TS115_IdentityVerificationEntity> entityList = new ArrayList<>(resultList.size());
                for (HashMap<String, String> map : resultList) {
                    TS115_IdentityVerificationEntity entity = new TS115_IdentityVerificationEntity();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        entity.setValue(entry.getKey(), entry.getValue());
                    }
                    entityList.add(entity);
                }
                return entityList;
            }
        }
        public List<TS115_IdentityVerificationEntity> getEntityList(){
            return getEntityList(Records);
        }
    }

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }

    /**
     * Store named by TAG; JSON is the only key it uses.
     */
    private static class InnerState extends BaseState {
        public InnerState() {
            super(TAG);
        }

        public String getDataJson() {
            return getString("JSON", null);
        }

        /**
         * A blank value removes the key, so getDataJson then returns null and getCacheOrOnline
         * goes online. The change is committed in both cases.
         */
        public void setDataJson(String value) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(value)) {
                remove("JSON");
            } else {
                putString("JSON", value);
            }
            commit();
        }
    }
}
