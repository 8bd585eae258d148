/*
 * Abstract base for fragments that show one work step. It reads customer and step values from the
 * argument Bundle under fixed keys, and it supplies state managers of type T, taken from the
 * subclass's generic argument. Managers are looked up first in a per-fragment cache of soft
 * references, then from the hosting activity acting as IStateManagerMapper, and last by reflective
 * instantiation. Subclasses implement onSave, which runs when the page is unselected while the
 * fragment is added, and when instance state is saved.
 */
package net.fentalio.vsfa.v001v.common;

import android.os.Bundle;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ReflectUtils;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public abstract class WorkSuperBaseFragment<T extends IStateManager> extends VSfaBaseFragment {
    /**
     * Whoever builds this fragment's arguments must store values under these exact strings for the
     * getters below to find them.
     */
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_ID = "拜访的客户ID";
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_NUMBER = "拜访的客户编码";
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_NAME = "拜访的客户名称";
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_LEVEL_KEY = "拜访的客户CustomerLevelKey";

    /**产品的客户组ID, 通过 Bundle 传递而来 */
    public static final String ARGUMENTS_EXTRA_KEY_STR_CUSTOMER_GROUP_ID_02_PRODUCT_DOWNLOADED = "产品客户组id";
    /**产品价格的客户组ID, 通过 Bundle 传递而来 */
    public static final String ARGUMENTS_EXTRA_KEY_STR_CUSTOMER_GROUP_ID_03_PRODUCT_PRICE_DOWNLOADED = "产品价格客户组id";

    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_PAYMENTTYPE = "拜访的客户支付类型";
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_ADDRESS = "拜访的客户地址";
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_DISTANCE = "拜访时与客户的距离差";
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_PHONE_OR_TEL = "拜访的客户PhoneOrTel";
    /**
     * The visit record ID, step title and step ID keys are mandatory: their getters throw when the
     * key is absent.
     */
    public static final String ARGUMENTS_EXTRA_KEY_STR_VISIT_RECORD_ID = "通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY";

    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_STEP_TITLE = "记录当前Fragment所属的WorkStep的Title显示名称";
    public static final String ARGUMENTS_EXTRA_KEY_STR_WORK_STEP_ID = "记录当前Fragment所属的WorkStep的ID";

    @Deprecated
    public static final String ARGUMENTS_EXTRA_KEY_INT_FRAGMENT_LOCATION = "每一个fragmnt当前位置";

    public String getVisitRecordID() {
        return getNonNullArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_VISIT_RECORD_ID);
    }

    public String getCustomerID() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_ID);
    }

    public String getCustomerNumber() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_NUMBER);
    }

    public String getCustomerName() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_NAME);
    }

    public String getCustomerLevelKey() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_LEVEL_KEY);
    }

    public String getCustomerPaymentType() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_PAYMENTTYPE);
    }

    public String getAddress() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_ADDRESS);
    }

    public String getDistance() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_DISTANCE);
    }

    /**根据客户ID和传递而来的产品客户组ID得到最终使用的产品客户组ID*/
    public String getProductCustomerGroupdIdFinal() {
        // Either input may be null, because both come from optional argument keys; the DAO decides
        // the final ID from the customer ID and the downloaded group ID.
        return CustomerEntity.CustomerDao.getProductCustomerGroupdIdFinal(getCustomerID(), getProductCustomerGroupIdDownloaded());
    }

    public String getProductPriceCustomerGroupdIdFinal() {
        return CustomerEntity.CustomerDao.getProductPriceCustomerGroupdIdFinal(getCustomerID(), getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_CUSTOMER_GROUP_ID_03_PRODUCT_PRICE_DOWNLOADED));
    }


    /**产品的客户组ID, 通过 Bundle 传递而来 */
    public String getProductCustomerGroupIdDownloaded() {
        return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_CUSTOMER_GROUP_ID_02_PRODUCT_DOWNLOADED);
    }

    /**参数中没有此KEY时返回Null*/
    private String getNullableArgStringByKey(String key) {
        if (getArguments() == null || !getArguments().containsKey(key)) {
            return null;
        }
        return getArguments().getString(key);
    }

    /**
     * Only a missing key throws; a key present with a null value still returns null.
     */
    private String getNonNullArgStringByKey(String key) {
        if (getArguments() == null || !getArguments().containsKey(key)) {
            throw new RuntimeException("所有拜访步骤都必须配置此值!结果现在却没拿到,需要立即核查相关代码!"+key);
        }
        return getArguments().getString(key);
    }

    public String getWorkStepTitle() {return getNonNullArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_STEP_TITLE);}
    public String getContactorPhoneOrTel() {return getNullableArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_CUSTOMER_PHONE_OR_TEL);}

    public String getWorkStepId() {
        return getNonNullArgStringByKey(ARGUMENTS_EXTRA_KEY_STR_WORK_STEP_ID);
    }

    //-------------------------------------------------------------------
    //下面的是状态管理实例化方法

    private final Class<T> tClass = ReflectUtils.getActualParameterizedType(this, IStateManager.class);

    /**
     * Created lazily on first lookup. Soft references let the collector drop managers under memory
     * pressure, and the next lookup fetches them again from the activity.
     */
    private Map<Class<?>, SoftReference<?>> mStateManagerCache;

    /**优先从缓存中获取, 否则从Activity获取, Activity返回null时自己实例化*/
    public <X extends IStateManager> X getStateManager(Class<X> tClass) {
        if(tClass == null)throw new NullPointerException("tClass 不能为Null");
        try {
            if(mStateManagerCache == null)
            {
                mStateManagerCache = new HashMap<>();
            }
            SoftReference<?> softReference = mStateManagerCache.get(tClass);
            // A cleared reference falls through to the activity lookup, just like a missing entry.
            if(softReference != null && softReference.get() != null)
            {
                return (X) softReference.get();
            }
            else
            {
                // On a cache miss, the host activity must implement IStateManagerMapper; this
                // RuntimeException is caught below and rethrown wrapped.
                if(getActivity() == null || !(getActivity() instanceof IStateManagerMapper)) {
                    throw new RuntimeException("getActivity() == null || !(getActivity() instanceof IStateManagerMapper)");
                }
                IStateManager result = ((IStateManagerMapper)getActivity()).getStateManager(tClass);
                if(result == null){
                    // Needs an accessible no-argument constructor. The instance is then held only
                    // by this fragment's cache, not by the activity.
                    result = tClass.newInstance();
                    LogEx.w("页面生命周期监测", "id=", Integer.toHexString(hashCode()), getClass().getSimpleName(), "getStateManager", "tClass=", tClass, "getActivity().居然返回null,改为自己实例化", "result=",result);
                }else {
                    LogEx.d("页面生命周期监测", "id=", Integer.toHexString(hashCode()), getClass().getSimpleName(), "getStateManager", "tClass=", tClass, "result=",result);
                }
                // Cached under the requested class, so later calls with the same class skip the
                // activity.
                mStateManagerCache.put(tClass, new SoftReference<IStateManager>(result));
                return (X) result;
            }
        }catch (Exception e){
            LogEx.w("页面生命周期监测", "id=", Integer.toHexString(hashCode()), getClass().getSimpleName(), "getStateManager", "tClass=", tClass, e);
            throw new RuntimeException(e);
        }
    }

    public T getStateManager() {
        if(tClass == null)throw new RuntimeException("子类没有绑定 IStateManager 状态管理者的泛型");
        return getStateManager(tClass);
    }


    @Override
    protected void onPageUnSelected() {
        super.onPageUnSelected();
        hideSoftKeyboard();
        // onSave is skipped while the fragment is not added, because getStateManager needs
        // getActivity() to reach the mapper.
        if(this.isAdded()){
            onSave();
            LogEx.d("页面生命周期监测", "id=", Integer.toHexString(hashCode()), getClass().getSimpleName(), "onPageUnSelected.isAdded=true", "invoked onSave");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves to the state manager before the framework writes the fragment's own instance
        // state.
        onSave();
        LogEx.d("页面生命周期监测", "id=", Integer.toHexString(hashCode()), getClass().getSimpleName(), "onSaveInstanceState", "invoked onSave");
        super.onSaveInstanceState(outState);
    }

    /**
     * It can run more than once for the same data, for example when the page is unselected and the
     * activity then saves state.
     */
    public abstract void onSave();
}
