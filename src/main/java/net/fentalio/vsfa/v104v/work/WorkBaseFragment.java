package net.fentalio.vsfa.v104v.work;

import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 拜访各环节 Fragment 的基类（拜访环节的宿主按这个类型管理各环节）；其余功能在 v001v 的 WorkBaseFragment 里
 */
public abstract class WorkBaseFragment<T extends IStateManager> extends net.fentalio.vsfa.v001v.common.WorkBaseFragment<T> {

    /**
     * 按返回键时调用：返回 true 表示本页没有要先收起的内容，宿主可以提示退出拜访；
     * 有搜索结果等要先收起的环节重写此方法并返回 false
     */
    public boolean onBack() {
        return true;
    }

    private CustomerEntity mCustomerEntity;

    /** 正在拜访的客户（本地没有时取下载的客户），按客户ID读一次后缓存 */
    public CustomerEntity getCustomerEntity() {
        if (mCustomerEntity == null) {
            mCustomerEntity = new CustomerEntity.CustomerDao(getActivity()).getCustomerDetail(getCustomerID());
        }
        return mCustomerEntity;
    }
}
