/*
 * Loads the pick lists for a new-account form and sends the filled form to the server.
 * initModelAsync must run before isMustInputRemark. It fills the dealer list from the local
 * customer table, three key/value lists from SCM04_LesseeKey, and the set of person-type keys that
 * need a remark. The form's values collect in one AccountAddSavedData, created on first use.
 * save2server wraps it in a SaveRequest, stamps it with the logged-in person's ID and sends it as
 * the Account.AccountEntry.Apply action.
 */
package net.fentalio.vsfa.v122v.account.add;

import android.os.Bundle;

import java.text.ParseException;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class AccountAddModel implements IBaseModel
{
    private static final String TAG = AccountAddModel.class.getSimpleName();

    /**
     * All five lists stay null until initModelAsync has run, and the getters return them as they
     * are.
     */
    private List<CustomerEntity> mDealerList;
    private List<KeyValueEntity> mDutyList;
    private List<KeyValueEntity> mPersonBelongList;
    private List<KeyValueEntity> mRecruitTypeList;
    /**
     * Holds the keys of person types that need a remark, as returned by the query at the end of
     * initModelAsync.
     */
    private List<String> mRecruitTypeRequiredKeyList;

    //region model数据及初始化
    protected List<CustomerEntity> getDealerList()
    {
        return mDealerList;
    }

    protected List<KeyValueEntity> getDutyList()
    {
        return mDutyList;
    }

    protected List<KeyValueEntity> getPersonBelongList()
    {
        return mPersonBelongList;
    }

    public List<KeyValueEntity> getRecruitTypeList()
    {
        return mRecruitTypeList;
    }

    private AccountAddSavedData mRequestData;
    /**
     * Created on the first call and reused after that, so every caller edits the same object and
     * save2server sends whatever has been set on it.
     */
    public AccountAddSavedData getRequestData()
    {
        if(mRequestData == null)
        {
            mRequestData = new AccountAddSavedData();
        }
        return mRequestData;
    }

    @Override
    public void initModelAsync(Bundle bundle) throws Exception
    {
        //Model 数据初始化
        mDealerList = new CustomerEntity.CustomerDao(VSfaApplication.getInstance()).getList(true);

        //岗位
        mDutyList = SCM04_LesseeKey.getKeyValueEntityList("C220");

        //人员归属
        mPersonBelongList = SCM04_LesseeKey.getKeyValueEntityList("C241");

        //人员类型
        mRecruitTypeList = SCM04_LesseeKey.getKeyValueEntityList("C289");

        //当前语言中人员类型必填项目
        final String sql = "SELECT LK.[Key]\n" +
                "FROM SCM04_LesseeKey AS LK\n" +
                "WHERE LK.IsDelete = 0\n" +
                "  AND LK.IsEnabled = 1\n" +
                "  AND (LK.ShowType IS NULL OR LK.ShowType = 1)\n" +
                "  AND LK.LanguageKey = ?1\n" +
                "  AND LK.CodeCategory = ?2\n" +
                "  AND CAST(LK.[Order] AS INTEGER) = (\n" +
                "    SELECT MAX(CAST(LK.[Order] AS INTEGER))\n" +
                "    FROM SCM04_LesseeKey AS LK\n" +
                "    WHERE LK.IsDelete = 0\n" +
                "      AND LK.IsEnabled = 1\n" +
                "      AND (LK.ShowType IS NULL OR LK.ShowType = 1)\n" +
                "      AND LK.LanguageKey = ?1\n" +
                "      AND LK.CodeCategory = ?2\n" +
                ");";
        // The query keeps only rows whose Order, read as an integer, equals the highest Order
        // among rows of the current language and category C289 that are not deleted, are enabled
        // and have ShowType null or 1. For Orders 1, 2, 3, 3 it returns the two keys with Order 3,
        // so every tie counts as required.
        mRecruitTypeRequiredKeyList = DBHelper.getStringList(DBHelper.getCursorByArgs(sql, new String[]{ VSfaConfig.getLanguageCode(), "C289" }));
    }

    //判断人员类型是否为必填项目
    public boolean isMustInputRemark(KeyValueEntity selectItem)
    {
        // A null selection is never required; otherwise the key is looked up in the list.
        // initModelAsync must have run first, because the list is null before that.
        return selectItem != null && mRecruitTypeRequiredKeyList.contains(selectItem.getKey());
    }

    /**
     * Neither hook touches the bundle, so the lists and the form data live only in this instance.
     */
    @Override public void onRestoreInstanceStateAsync(Bundle savedInstanceState)
    {

    }
    @Override public void onSaveInstanceState(Bundle outState)
    {

    }
    //endregion

    //API接口返回对象
    public static class ApiResponse extends AsyncBaseEntity<ApiResponse>
    {
    }

    //region 保存
    public static class SaveResponse extends AsyncBaseEntity<SaveResponse>
    {
    }

    public void save2server(BaseActivity activity, AsyncGetInterface4.OnRequestErrorListener onError, AsyncGetInterface4.OnRequestSuccessListener<SaveResponse> onSuccess)
    {
        // Building the parameters can throw, for example the ParseException declared by
        // save2server_getParams. Such failures are logged and passed to onError instead of
        // escaping, so the caller handles local and server failures the same way.
        try
        {
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<SaveResponse>()
                    .setActionName("Account.AccountEntry.Apply")
                    .setRequestParams(save2server_getParams())
                    .setOnError(onError)
                    .setOnSuccess(onSuccess)
                    .requestAsyncWithDialog(activity, SaveResponse.class);
        }
        catch (Exception e)
        {
            LogEx.w(TAG, "save2server.onRequestError=", e);
            if (onError != null)
                onError.onRequestError(e);
        }
    }

    public static class SaveRequest extends AsyncGetInterface.RequestBaseParams
    {
        public AccountAddSavedData Parameters;
    }

    protected AsyncGetInterface.RequestBaseParams save2server_getParams() throws ParseException
    {
        SaveRequest RequestParams = new SaveRequest();
        RequestParams.Parameters = getRequestData();
        // Set on every call from the last login, so any ApplyPersonID already on the form data is
        // replaced.
        RequestParams.Parameters.ApplyPersonID = VSfaConfig.getLastLoginEntity().getPersonID();

        return RequestParams;
    }

    //endregion
}
