/*
 * Describes one configured step of a visit workflow and forwards its save, check and clear calls
 * to a state manager. The manager is looked up through the IStateManagerMapper by
 * StateManagerClassType, and each call gets the step's Context, plus the Args bundle for save and
 * check. When StateManagerClassType is unset, all three calls do nothing and return null where
 * they return a value. The display title comes from Title text first, then TitleResId, and an
 * exception is thrown when neither is set.
 */
package net.fentalio.vsfa.v001v.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;

public class WorkStep {
    /** 拜访工作步骤的ID */
    public String ID;
    /** 拜访工作步骤的Title, 优先于{@link #TitleResId} */
    public String Title;
    /** 拜访工作步骤的TitleResId, 仅当{@link #Title}为空才有效*/
    public int TitleResId = -1;
    /** 拜访工作步骤是否为必做环节 */
    public boolean Required = false;
    /** 工作步骤的具体WorkFragment */
    public Class<?> ClassType;

    /** 工作步骤的附加参数, 保存和检查时传给状态管理者 */
    public final Bundle Args = new Bundle();
    /** 工作步骤的RadioButton */
    public RadioButton TabButton;

    private final IStateManagerMapper mStateManagerMapper;
    private final Context mContext;

    //为了给fragment获取StateManager用
    public Class<? extends IStateManager> StateManagerClassType;


    /**
     * Returns null when no manager class is bound; otherwise the mapper decides which instance
     * matches StateManagerClassType.
     */
    public IStateManager getStateManager() {
        if(StateManagerClassType == null)
        {
            return null;
        }
        return mStateManagerMapper.getStateManager(StateManagerClassType);
    }

    /**
     * The Context is taken from the mapper, so the mapper must not be null here.
     */
    public WorkStep(IStateManagerMapper stateManagerMapper) {
        mStateManagerMapper = stateManagerMapper;
        mContext = mStateManagerMapper.getContext();
    }
    public WorkStep(Context context, IStateManagerMapper stateManagerMapper) {
        mContext = context;
        mStateManagerMapper = stateManagerMapper;
    }

    /** 会调用 {@link #getStateManager()} 获取相应的状态管理者, 然后调用 {@link IStateManager#save(Context, Bundle)} 方法进行保存 */
    public Boolean save() throws Exception {
        // Yields null rather than false when no manager is bound, so callers must tell "nothing to
        // save" apart from a failed save.
        return getStateManager() != null ? getStateManager().save(mContext, Args) : null;
    }

    /** 会调用 {@link #getStateManager()} 获取相应的状态管理者, 然后调用 {@link IStateManager#check(Context, Bundle)} 方法进行检查 */
    public List<String> check() {
        if(getStateManager() == null){ return null; }
        List<String> result = getStateManager().check(mContext, Args);
        // An empty list is turned into null, so a null result is the single "nothing to report"
        // signal for both the no-manager and the no-problem case.
        return result == null || result.isEmpty() ? null : result;
    }


    /** 会调用 {@link #getStateManager()} 获取相应的状态管理者, 然后调用 {@link IStateManager#clear(Context)} 方法进行清空*/
    public void clear() {
        if(getStateManager() != null) {
            getStateManager().clear(mContext);
        }
    }

    public String getTitleDisplayString() {
        // A Title of only whitespace, such as "  ", counts as unset and falls through to
        // TitleResId.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(Title)) {
            return Title;
        }
        // -1 is the sentinel for "no resource id".
        if (TitleResId != -1) {
            return mContext.getString(TitleResId);
        }
        throw new RuntimeException("WorkStep配置有误! Title或TitleResId 属性必须设置其一!现在两者都为空!ID="+ ID + " ClassType=" + ClassType.getName());
    }
}
