package net.fentalio.vsfa.v104v.work;

import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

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

    private WorkCustomerEntity mCustomerEntity;

    /** 正在拜访的客户：取参数里传来的客户JSON，没有时取宿主拜访界面的客户；读一次后缓存 */
    public WorkCustomerEntity getCustomerEntity() {
        if (mCustomerEntity == null) {
            if (getArguments() != null && getArguments().containsKey("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)")) {
                mCustomerEntity = JsonUtils.fromJson(getArguments().getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class);
            } else if (getActivity() instanceof WorkStepManagerActivity && ((WorkStepManagerActivity) getActivity()).getCustomerEntity() != null) {
                CustomerEntity customer = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(((WorkStepManagerActivity) getActivity()).getCustomerEntity().CustomerID);
                mCustomerEntity = customer == null ? null : WorkCustomerEntity.changeCustomer2WorkCustomerEntity(customer);
            }
        }
        return mCustomerEntity;
    }
}
