/*
 * Base state manager for one work template. It stores state under a "workTemplate" and template
 * pair, and reads the visit context from a fragment's argument Bundle using fixed keys. check
 * reports nothing by default. The visit record id is cached from the first bundle that is read.
 */
package net.fentalio.vsfa.v001v.common;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.vsfa.VSfaApplication;

public abstract class WorkBaseStateManager extends BaseState implements IStateManager {
    public WorkBaseStateManager(String workTemplate, String stateId) {
        super(VSfaApplication.getInstance(),new String[]{"workTemplate",workTemplate},stateId);
    }
    public static void cleanWorkTempSavedData(Context context,String workTemplate){
        // Deletes the whole state directory for the template, using the same pair the constructor
        // passes.
        BaseState.clearStateDir(context,"workTemplate",workTemplate);
    }

    @Override
    public void clear(Context context) {
        clear();
    }

    @Override
    public List<String> check(Context context,Bundle args) {
        return null;
    }

    /**缓存的拜访记录ID*/
    private String mVisitRecordID;

    /**当前Fragment所属的WorkStep的ID*/
    public String getWorkStepId(Bundle bundle){
        // String.valueOf turns a missing id into the text "null" rather than null.
        return String.valueOf(bundle.getString("记录当前Fragment所属的WorkStep的ID"));
    }

    /**当前拜访的客户ID*/
    protected final String getCustomerId(Bundle bundle){
        return bundle.getString("拜访的客户ID");
    }
    /**当前拜访的客户名称*/
    protected final String getCustomerName(Bundle bundle){
        return bundle.getString("拜访的客户名称");
    }
    /**通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY*/
    protected final String getVisitRecordID(Bundle bundle) {
        // Only the first bundle is read; later bundles are ignored once an id is cached, but a
        // null id is read again.
        if(mVisitRecordID == null){
            mVisitRecordID = bundle.getString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY");
        }
        return mVisitRecordID;
    }

}
