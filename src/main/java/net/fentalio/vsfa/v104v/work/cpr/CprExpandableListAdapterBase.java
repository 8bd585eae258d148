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
import net.fentalio.vsfa.v104v.work.cpr.entity.CprGroupEntity;

/**
 * 今日拜访关怀采集的对象/指标列表的基类：与拜访模板的 CPR 采集列表相同，分组为关怀分组
 */
public abstract class CprExpandableListAdapterBase extends net.fentalio.vsfa.v104v.work.step.cpr.CprExpandableListAdapterBase {

    public CprExpandableListAdapterBase(Context context, ExpandableListView parentView, CprGroupEntity cprGroupEntity,
                                        List<CprSimpleObjectEntity> object1List,
                                        Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object1AndObject2ListMap,
                                        List<KpiItemEntity> kpiList, Bundle savedInstanceState, Handler handler) {
        super(context, parentView, cprGroupEntity, object1List, object1AndObject2ListMap, kpiList, savedInstanceState, handler);
    }
}
