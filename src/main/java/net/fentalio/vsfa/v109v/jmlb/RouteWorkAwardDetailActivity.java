package net.fentalio.vsfa.v109v.jmlb;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v109v.jmlb.adapter.RouteWorkAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.RouteWorkAwardDetailResponse;

/**
 * 积分工作奖励明细(v1): 一条积分收支记录(extra RecordId)的各次拜访得分; 点自评分打开评分明细页。
 */
public class RouteWorkAwardDetailActivity extends VSfaBaseActivity {
    public static final String EXTRA_KEY_STR_RECORD_ID = "RecordId";

    private final List<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> mWorkScores = new ArrayList<>();
    private BaseAdapterEx3<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jmlcoin_work_award_detail);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_work_award_detail_title);
        getListView(R.id.jmlcoin_work_detail_listview).setAdapter(mAdapter = newAdapter(mWorkScores));
        invokeWebApi(getIntent().getStringExtra(EXTRA_KEY_STR_RECORD_ID));
    }

    protected BaseAdapterEx3<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> newAdapter(List<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> workScores) {
        return new RouteWorkAdapter(this, workScores);
    }

    private void invokeWebApi(String recordId) {
        new AsyncGetInterface<RouteWorkAwardDetailResponse>(this, "JML.Coin.QueryRecordWorkDetail", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<RouteWorkAwardDetailResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(RouteWorkAwardDetailResponse result) throws Exception {
                if (result == null) {
                    ToastEx.makeTextAndShowLong("没有获取到相关信息.请稍后重试");
                    return;
                }
                if (result.isResultHadError()) {
                    MessageUtils.showOkMessageBox(RouteWorkAwardDetailActivity.this, "信息", result.Message);
                    return;
                }
                mWorkScores.clear();
                if (result.Data != null && result.Data.getWorkScores() != null) {
                    mWorkScores.addAll(result.Data.getWorkScores());
                }
                mAdapter.refresh();
            }
        }, RouteWorkAwardDetailResponse.class)
                .addRequestParams("RecordId", recordId)
                .execute();
    }
}
