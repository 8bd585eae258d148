/*
 * Gives work-state managers a default save directory. The one-argument constructor and any blank
 * dirName use visit_temp_saved_data, and cleanVisitTempSavedData clears that directory through the
 * parent's cleanup with the application context.
 */
package net.fentalio.vsfa.v104v.work;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager_NeedSaveData;

public abstract class WorkBaseStateManager<TNeedSaveData extends INeedSaveData> extends WorkBaseStateManager_NeedSaveData<TNeedSaveData>  {
    private static final String dirName = "visit_temp_saved_data";
    public WorkBaseStateManager(String fileName)
    {
        super(dirName, fileName);
    }
    public WorkBaseStateManager(String dirName, String fileName)
    {
        // A dirName that is empty or only whitespace falls back to the default, so (" ", "a")
        // saves under visit_temp_saved_data.
        super(TextUtils.isEmptyOrOnlyWhiteSpace(dirName)? WorkBaseStateManager.dirName : dirName, fileName);
    }
    public static final void cleanVisitTempSavedData() {
        // Only the default directory is cleared; managers built with another dirName are not
        // affected.
        WorkBaseStateManager_NeedSaveData.cleanWorkTempSavedData(VSfaApplication.getInstance(), dirName);
    }
}
