package net.fentalio.vsfa.v109v.jmlb.v1;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.vsfa.v109v.jmlb.RouteWorkAwardDetailActivity;
import net.fentalio.vsfa.v109v.jmlb.adapter.JMLCoinDailyRecordDetailAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.RouteWorkAwardDetailResponse;

/**
 * 积分收支记录明细: 与积分工作奖励明细同一页面, 行由本页的适配器绑定。
 */
public class JMLCoinDailyRecordDetailActivity extends RouteWorkAwardDetailActivity {
    @Override
    protected BaseAdapterEx3<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> newAdapter(List<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> workScores) {
        return new JMLCoinDailyRecordDetailAdapter(this, workScores);
    }
}
