package net.fentalio.vsfa.v105v.dailywork.review;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;

/**
 * 一次日常工作采集的详情：没有采集对象时直接列出各项指标值；有一级对象时按对象分组；
 * 有二级对象时按一级对象分组、点二级对象展开其指标值
 */
public class DailyWorkDetailActivity extends VSfaBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_dailywork_detail);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(getIntent().getStringExtra("txvTitle"));
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_dailywork_detail);
        listView.setAdapter(getAdapter(getIntent().getStringExtra("DailyWorkID")));
    }

    private ExpandableListAdapter getAdapter(String dailyWorkID) {
        DailyWorkDetailEntity.DailyWorkDetailEntityDao detailDao = new DailyWorkDetailEntity.DailyWorkDetailEntityDao(this);
        List<DailyWorkEntity> records = new DailyWorkEntity.DAO(this).getList(dailyWorkID);
        boolean hasObject1 = false;
        boolean hasObject2 = false;
        for (DailyWorkEntity record : records) {
            hasObject1 |= !TextUtils.isEmptyOrOnlyWhiteSpace(record.getObj1ID());
            hasObject2 |= !TextUtils.isEmptyOrOnlyWhiteSpace(record.getObj2ID());
        }
        if (!hasObject1) {
            List<DailyWorkDetailEntity> details = new ArrayList<>();
            for (DailyWorkEntity record : records) {
                details.addAll(detailDao.getDailyWorkInfoList(record.getMS60_TID()));
            }
            return new DailyWorkExpandableListAdapter0(details, this);
        }
        // 按一级对象分组，保持出现的顺序
        Map<String, DailyWorkEntity> groups = new LinkedHashMap<>();
        Map<String, List<DailyWorkEntity>> groupRecords = new LinkedHashMap<>();
        for (DailyWorkEntity record : records) {
            if (!groups.containsKey(record.getObj1ID())) {
                groups.put(record.getObj1ID(), record);
                groupRecords.put(record.getObj1ID(), new ArrayList<DailyWorkEntity>());
            }
            groupRecords.get(record.getObj1ID()).add(record);
        }
        List<DailyWorkEntity> groupData = new ArrayList<>(groups.values());
        if (hasObject2) {
            List<List<DailyWorkEntity>> childData = new ArrayList<>();
            for (DailyWorkEntity group : groupData) {
                childData.add(groupRecords.get(group.getObj1ID()));
            }
            return new DailyWorkExpandableListAdapter2(groupData, childData, this);
        }
        List<List<DailyWorkDetailEntity>> childData = new ArrayList<>();
        for (DailyWorkEntity group : groupData) {
            List<DailyWorkDetailEntity> details = new ArrayList<>();
            for (DailyWorkEntity record : groupRecords.get(group.getObj1ID())) {
                details.addAll(detailDao.getDailyWorkInfoList(record.getMS60_TID()));
            }
            childData.add(details);
        }
        return new DailyWorkExpandableListAdapter1(groupData, childData, this);
    }
}
