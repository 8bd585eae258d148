/*
 * Fetches the bank card list from the server action Person.BankCardManage.BankCardList and keeps
 * the last list as JSON in a persisted InnerState, so later callers can be answered from that
 * copy. getOnline always asks the server and rewrites the copy. getCacheOrOnline answers from the
 * copy when it holds non-blank JSON and otherwise falls through to getOnline. The two query
 * helpers build on getCacheOrOnline and reduce the list to a yes/no answer or to the cards of one
 * identity card, passing null when no list could be obtained.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class BankCardManagerWebApi {
    private static final String TAG = "BankCardManagerWebApi";
    /**
     * Created on the first getInstance call and reused after that, so every caller shares one
     * mCache.
     */
    private static BankCardManagerWebApi INSTANCE;

    public static BankCardManagerWebApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BankCardManagerWebApi();
        }
        return INSTANCE;
    }

    private final InnerState mCache= new InnerState();

    BankCardManagerWebApi() {
    }

    /**
     * On the cache path, the success listener is called synchronously, before this method returns,
     * with a response whose Data is always set. Only the getOnline path can deliver a null Data.
     */
    public void getCacheOrOnline(Context context, AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener,
                                 AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener) {
        String json = mCache.getDataJson();
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(json)) {
            ApiResponse response = new ApiResponse();
            response.Data = new ApiResponseData();
            response.Data.BankCardList = JsonUtils.fromJson(json, new TypeToken<ArrayList<BankCard>>() {
            }.getType());
            onRequestSuccessListener.onRequestSuccess(response);
        } else {
            getOnline(context, onRequestErrorListener, onRequestSuccessListener);
        }
    }

    public void getOnline(Context context, AsyncGetInterface4.OnRequestErrorListener onRequestErrorListener,
                          final AsyncGetInterface4.OnRequestSuccessListener<ApiResponse> onRequestSuccessListener) {
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("Person.BankCardManage.BankCardList")
                .setOnError(onRequestErrorListener)
                .setOnSuccessBeforePostExecute(new AsyncGetInterface4.OnRequestSuccessBeforePostExecuteListener<ApiResponse>() {
                    @Override
                    public void onRequestSuccessBeforePostExecute(ApiResponse response) {
                        // Runs before the success listener, so the cache is updated by the time
                        // callers see the response. Null Data removes the stored JSON. An empty
                        // list is stored as "[]", which is non-blank, so later getCacheOrOnline
                        // calls answer "no cards" from the cache without asking the server.
                        mCache.setDataJson(response.Data == null ? null : JsonUtils.toJson(response.Data.getBankCardList()));
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                    @Override
                    public void onRequestSuccess(ApiResponse response) {
                        onRequestSuccessListener.onRequestSuccess(response);
                    }
                })
                .requestAsyncWithDialog(context, ApiResponse.class);
    }

    /**
     * Passes null when the request fails or Data is missing, true when at least one card exists,
     * and false for an empty list.
     */
    public void isHadBankCardFromCacheOrOnline(Context context, final Runnable1<Boolean> onCheckComplete) {
         getCacheOrOnline(context, new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception exception) {
                            onCheckComplete.run(null);
                    }
                }, new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                    @Override
                    public void onRequestSuccess(ApiResponse response) {
                            if(response.Data==null){
                                onCheckComplete.run(null);
                            }else {
                                onCheckComplete.run(response.Data.getBankCardList().size()>0);
                            }
                    }
                });
    }

    /**
     * Passes null on failure or missing Data, and otherwise the BankCardID to BankCardNO pairs
     * whose IDCardID equals IDCardTid. When nothing matches, it passes an empty list.
     * android.text.TextUtils.equals treats two nulls as equal, so a null IDCardTid matches cards
     * with a null IDCardID.
     */
    public void getListByIdCardTidFromCacheOrOnline(Context context, final String IDCardTid,final Runnable1<List<KeyValueEntity>> onSuccess) {
         getCacheOrOnline(context, new AsyncGetInterface4.OnRequestErrorListener() {
                     @Override
                     public void onRequestError(Exception exception) {
                            onSuccess.run(null);
                     }
                 }, new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                     @Override
                     public void onRequestSuccess(ApiResponse response) {
                            if(response.Data==null){
                                onSuccess.run(null);
                            }else {
                                List<KeyValueEntity> lst =new ArrayList<>();
                                for(BankCard o:response.Data.getBankCardList()){
                                    if(android.text.TextUtils.equals(IDCardTid,o.IDCardID)){
                                        lst.add(new KeyValueEntity(o.BankCardID,o.BankCardNO));
                                    }
                                }
                                onSuccess.run(lst);
                            }
                     }
                 });
    }

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }

    public static class ApiResponseData {
        public List<BankCard> BankCardList;

        /**
         * Creates the list on first access, so callers can iterate the result without a null
         * check.
         */
        public List<BankCard> getBankCardList() {
            if (BankCardList == null) {
                BankCardList = new ArrayList<>();
            }
            return BankCardList;
        }
    }
    public static class BankCard {
        public String BankCardID;
        public String BankName;
        public String BankCardNO;
        public String IDCardID;
        public String IDCardName;
    }

    /**
     * Persisted store under the name "BankCardManagerWebApi" that holds a single key, "JSON".
     * getDataJson gives null when that key is absent.
     */
    private static class InnerState extends BaseState {
        public InnerState() {
            super("BankCardManagerWebApi");
        }

        public String getDataJson() {
            return getString("JSON", null);
        }

        public void setDataJson(String json) {
            // Blank or null input deletes the key instead of storing an empty value, so
            // getCacheOrOnline then goes online. commit runs in both branches, so a removal is
            // saved too.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                remove("JSON");
            } else {
                putString("JSON", json);
            }
            commit();
        }

    }
}
