/*
 * Lists the execution records of one item and launches the add screen in one of three modes. Each
 * launch copies this screen's own extras forward and sets the mode, and the request code equals
 * the mode. When the add screen returns RESULT_OK, modes 1 and 2 trigger a fresh pull-to-refresh,
 * while mode 3 ends this screen with RESULT_OK as well. The list is loaded in a single refresh
 * through the model, and load-more at once reports that there is no further data.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.billy.android.swipe.consumer.SlidingConsumer;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v003v.component.RecyclerListView;

public class YouJiangPaiFaExecuteListActivity extends VSfaBaseActivity3<YouJiangPaiFaExecuteListModel> {

    /**
     * Request code of the mode 3 launch. An OK result for it closes this list too, unlike codes 1
     * and 2, which just reload.
     */
    private static final int REQUEST_CODE_FINISH_PAI_FA = 3;
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    protected BaseAdapterEx3<YouJiangPaiFaExecuteListModel.ResponseListItem> mAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.youjiangpaifa_exe_list;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(String.format("%s执行列表", MenuItem.getMenuNameFromArgs(this, R.string.title_youjiangpaifa)));
        getTextView(R.id.btnTakePhoto1).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                Intent intent = new Intent(mContext, YouJiangPaiFaExecuteAddActivity.class);
                // Forwarding the whole launch intent passes on the record id and detail JSON that
                // the add model reads; only the mode is added here.
                intent.putExtras(getIntent());
                intent.putExtra(YouJiangPaiFaExecuteAddModel.EXTRA_KEY_INT_MODE, 1);
                startActivityForResult(intent, 1);
            }
        });
        getTextView(R.id.btnTakePhoto2).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                Intent intent = new Intent(mContext, YouJiangPaiFaExecuteAddActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra(YouJiangPaiFaExecuteAddModel.EXTRA_KEY_INT_MODE, 2);
                startActivityForResult(intent, 2);
            }
        });
        getTextView(R.id.btnConfirm).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                Intent intent = new Intent(mContext, YouJiangPaiFaExecuteAddActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra(YouJiangPaiFaExecuteAddModel.EXTRA_KEY_INT_MODE, 3);
                startActivityForResult(intent, REQUEST_CODE_FINISH_PAI_FA);
            }
        });
        initDefaultView_ListView();
    }

    private void initDefaultView_ListView() {
        ((RecyclerListView) getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((RecyclerListView) getView(android.R.id.list)).setAdapter(mAdapter = new BaseAdapterEx3<YouJiangPaiFaExecuteListModel.ResponseListItem>(mContext, R.layout.youjiangpaifa_exe_list_item, null) {
            @Override
            public void convertView(ViewHolder vh, YouJiangPaiFaExecuteListModel.ResponseListItem item) {
                vh.getTextView(R.id.txvType).setText(item.getPhotoTypeName());
                // The tag background drawable switches level by type: 3 when PhotoType is the
                // string "02", and 1 for anything else, including null.
                vh.getTextView(R.id.txvType).getBackground().setLevel("02".equals(item.PhotoType) ? 3 : 1);
                vh.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(item.ExecuteBatch));
                // The count goes through NumberFormatUtils.getInt before the unit suffix is
                // appended.
                vh.getTextView(R.id.txvCount).setText(String.format("%s 张", NumberFormatUtils.getInt(item.ExecCount)));
            }
        });
        ((RecyclerListView) getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final YouJiangPaiFaExecuteListModel.ResponseListItem item = mAdapter.getItem(position);
            }
        });
        (mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false)).setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
            @Override
            public void onLoadMore(SmartSwipeRefresh ssr) {
                // All rows come from one refresh request, so load-more ends at once and marks that
                // there is nothing more.
                ssr.finished(true);
                ssr.setNoMoreData(true);
            }

            @Override
            public void onRefresh(final SmartSwipeRefresh ssr) {
                // A refresh that fires before the model exists is dropped.
                if (getDataModel() == null || ssr == null) return;
                getDataModel().requestWithNewOptionsAsync(mContext,
                        new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception ex) {
                                ssr.finished(false);
                                ToastEx.showLong(ex.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<YouJiangPaiFaExecuteListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(YouJiangPaiFaExecuteListModel.ApiResponse data) {
                                ssr.finished(true);
                                ssr.setNoMoreData(data.Data != null && data.Data.getResponseListItemList() != null);
                                // After each successful request the adapter is given the model's
                                // current item list and then redrawn.
                                mAdapter.setOriginalItems(getDataModel().getItemList());
                                mAdapter.refresh();
                            }
                        });
            }
        }).getSwipeConsumer().as(SlidingConsumer.class).setDrawerExpandable(true);
        
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        // Cancel and the back-confirm result (RESULT_FIRST_USER) both stop here, so leaving the
        // add screen without saving changes nothing on this screen.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CODE_FINISH_PAI_FA) {
            setResult(RESULT_OK);
            finish();
        } else {
            if (mSmartSwipeRefresh != null) {
                mSmartSwipeRefresh.startRefresh();
            }
        }
    }

    @Override
    public void onModelReady() {
        // The first refresh starts as soon as the model is ready. Both photo buttons are disabled
        // when the model is missing or says execution is not allowed today, while the confirm
        // button stays enabled in either case.
        mSmartSwipeRefresh.startRefresh();
        if (getDataModel() == null || !getDataModel().isTodayCanExe()) {
            getView(R.id.btnTakePhoto1).setEnabled(false);
            getView(R.id.btnTakePhoto2).setEnabled(false);
        }
    }
}
