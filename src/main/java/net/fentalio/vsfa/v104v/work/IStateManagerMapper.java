package net.fentalio.vsfa.v104v.work;

import net.fentalio.vsfa.v001v.common.IStateManager;

/**
 * 一个保存状态引用对应的StateManager的帮助类
 */
public interface IStateManagerMapper {
    <T extends IStateManager> T getStateManager(Class<T> classOfT);
}
