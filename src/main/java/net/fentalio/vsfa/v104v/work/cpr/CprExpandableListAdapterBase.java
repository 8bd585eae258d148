package net.fentalio.vsfa.v104v.work.cpr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;

/**
 * 采集的对象/指标列表的基类：即拜访模板的 CPR 采集列表基类，今日拜访（关怀分组）与拜访模板的采集步骤共用
 */
public abstract class CprExpandableListAdapterBase extends net.fentalio.vsfa.v104v.work.step.cpr.CprExpandableListAdapterBase {

    public CprExpandableListAdapterBase(Context context, ExpandableListView parentView, RS27_CPRObjectGroup_CPRGroupEntity cprGroupEntity,
                                        List<CprSimpleObjectEntity> object1List,
                                        Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object1AndObject2ListMap,
                                        List<KpiItemEntity> kpiList, Bundle savedInstanceState, Handler handler) {
        super(context, parentView, cprGroupEntity, object1List, object1AndObject2ListMap, kpiList, savedInstanceState, handler);
    }
}
