/*
 * Records which customer is being visited under each work template. Each template ID has its own
 * BaseState, holding the customer as JSON and a selected org ID. The nested
 * VisitingWorkTemplateIdState keeps one shared map from template ID to customer ID.
 * setVisitingInfo updates both together, storing when the customer is non-null and clearing when
 * it is null. The static lookups either scan the shared map for a customer ID or open one
 * template's state directly.
 */
package net.fentalio.vsfa.v031v.worktemplate;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 正在拜访的客户信息
 */
public class WorkStepVisitingCustomerState extends BaseState {
    public static final String WORK_TYPE_BASE_NAME = "LastWorkTemplateVisitingCustomer";

    public WorkStepVisitingCustomerState(String workTemplateID) {
        super(VSfaApplication.getInstance(), new String[]{"workTemplate", workTemplateID}, WORK_TYPE_BASE_NAME);
    }

    /**
     * Returns the entity for the first map entry whose customer ID matches, in HashMap iteration
     * order. If two templates visit the same customer, either one may be picked. customerID must
     * not be null, since equals is called on it.
     */
    public static CustomerEntity getVisitingCustomerEntityById(String customerID) {
        Map<String, String> map = new VisitingWorkTemplateIdState().getVisitingWorkTemplateIdAndCustomerIdMap();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (customerID.equals(value)) {
                    return new WorkStepVisitingCustomerState(key).getCustomerEntity();
                }
            }
        }
        return null;
    }

    public static CustomerEntity getVisitingCustomerEntityByMs137Id(String ms137Id) {
        WorkCustomerEntity workCustomerEntity = getVisitingWorkCustomerEntityByMs137Id(ms137Id);
        if (workCustomerEntity == null)
            return null;
        CustomerEntity customerEntity = workCustomerEntity.changeWorkCustomer2CustomerEntity();
        if (customerEntity == null)
            return null;
        customerEntity.setVisitStatusCodeString(String.valueOf(1));
        return customerEntity;
    }

    /**
     * The ms137Id is used as the template ID to open the state. Blank input returns null without
     * touching storage. Visit status "1" is set only on the returned object and is not written
     * back.
     */
    public static WorkCustomerEntity getVisitingWorkCustomerEntityByMs137Id(String ms137Id) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(ms137Id))
            return null;
        WorkCustomerEntity workCustomerEntity = new WorkStepVisitingCustomerState((ms137Id)).getWorkCustomerEntity();
        if (workCustomerEntity == null)
            return null;
        workCustomerEntity.setVisitStatusCodeString(String.valueOf(1));
        return workCustomerEntity;
    }

    public static void setVisitingInfo(String workTemplateID, WorkCustomerEntity workCustomerEntity) {
        if (workCustomerEntity != null) {
            WorkStepVisitingCustomerState visitingCustomerState = new WorkStepVisitingCustomerState(workTemplateID);
            visitingCustomerState.setCustomer(workCustomerEntity);
            // The shared map stores only the customer ID. The full entity lives in the
            // per-template state written on the line above.
            new VisitingWorkTemplateIdState().setVisitingWorkTemplateIdAndCustomerId(workTemplateID, workCustomerEntity.getCustomerID());
        } else {
            WorkStepVisitingCustomerState visitingCustomerState = new WorkStepVisitingCustomerState(workTemplateID);
            // A null customer wipes the whole per-template state, including the selected org ID,
            // before dropping the map entry.
            visitingCustomerState.clear();
            new VisitingWorkTemplateIdState().removeVisitingWorkTemplateId(workTemplateID);
        }
    }

    public CustomerEntity getCustomerEntity() {
        WorkCustomerEntity visitingCustomer = getWorkCustomerEntity();
        if (visitingCustomer == null) return null;
        return visitingCustomer.changeWorkCustomer2CustomerEntity();
    }

    public String getOrgId()
    {
        return getString("selectOrgId", "");
    }

    public void setOrgId(String visitingCustomerOrgId) {
        putString("selectOrgId", visitingCustomerOrgId).commit();
    }

    public WorkCustomerEntity getWorkCustomerEntity() {
        return JsonUtils.fromJson(getString("visitingCustomer", ""), WorkCustomerEntity.class);
    }

    public void setCustomer(WorkCustomerEntity visitingCustomer) {
        String visitingCustomerStr = JsonUtils.toJson(visitingCustomer);
        putString("visitingCustomer", visitingCustomerStr).commit();
    }

    /**
     * key : 工作模板ID
     * value : 当前客户ID
     */
    static class VisitingWorkTemplateIdState extends BaseState {
        private static final String KEY_MAP = "VisitingWorkTemplateIdMap";

        public VisitingWorkTemplateIdState() {
            super(BaseApplication.getInstance(), WORK_TYPE_BASE_NAME);
        }

        public Map<String, String> getVisitingWorkTemplateIdAndCustomerIdMap() {
            return getObjectFromJson(KEY_MAP, new TypeToken<HashMap<String, String>>() {
            }.getType());
        }

        /**
         * Does nothing when no map is stored or the ID is absent. When the last entry is removed,
         * the key is removed too instead of being stored as an empty map, so later reads find no
         * map, just as before anything was set.
         */
        public void removeVisitingWorkTemplateId(String workTemplateID) {
            Map<String, String> map = getVisitingWorkTemplateIdAndCustomerIdMap();
            if (map == null) return;
            if (!map.containsKey(workTemplateID)) return;
            map.remove(workTemplateID);
            if (map.isEmpty())
                remove(KEY_MAP);
            else
                putObjectAsJson(KEY_MAP, map);
            // One commit covers whichever of remove or putObjectAsJson ran above.
            commit();
        }

        public void setVisitingWorkTemplateIdAndCustomerId(String workTemplateID, String customerId) {
            Map<String, String> map = getVisitingWorkTemplateIdAndCustomerIdMap();
            if (map == null) map = new HashMap<>();
            // Read-modify-write of the whole map. An existing entry for the template is replaced
            // with the new customer ID.
            map.put(workTemplateID, customerId);
            putObjectAsJson(KEY_MAP, map).commit();
        }
    }
}
