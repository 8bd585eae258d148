package net.fentalio.vsfa.v031v.worktemplate.type06;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity;

/**
 * Work template 06, the delivery visit: the customers that still wait for a planned delivery
 * today, with the customer being visited first and the visited ones last; a customer is visited
 * as in the planned visit.
 */
public class CustomerListNeedDeliveryActivity extends CustomerListPlanRouteActivity {

    @Override
    public List<WorkCustomerEntity> getCustomerEntityList() {
        List<WorkCustomerEntity> entities = new ArrayList<>();
        String lastVisitCustomerID = TextUtils.valueOfNoNull(mLastVisitState.getLastVisitCustomerID());
        WorkCustomerEntity visiting = WorkCustomerEntity.DAO().getVisitingCustomer(lastVisitCustomerID);
        if (visiting != null) {
            entities.add(visiting);
        }
        List<WorkCustomerEntity> needDelivery = WorkCustomerEntity.DAO().getPlannedDeliveryCustomerListUnVisit(getMS137_WorkTemplateEntityTID(), VSfaInnerClock.getCurrentDateTime4DB());
        for (WorkCustomerEntity entity : needDelivery) {
            if (!entity.getCustomerID().equals(lastVisitCustomerID)) {
                entities.add(entity);
            }
        }
        List<WorkCustomerEntity> visitedCustomerList = WorkCustomerEntity.DAO().getVisitedCustomerList(getMS137_WorkTemplateEntityTID());
        entities.addAll(visitedCustomerList);
        getTextView(R.id.txvInfo1).setText(String.format(Locale.getDefault(), "未配送:%d", needDelivery.size()));
        getTextView(R.id.txvInfo2).setText(String.format(Locale.getDefault(), "已配送:%d", visitedCustomerList.size()));
        getTextView(R.id.txvInfo3).setText(null);
        return entities;
    }
}
