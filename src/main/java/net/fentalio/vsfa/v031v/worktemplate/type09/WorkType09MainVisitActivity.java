/*
 * Shows the work tasks read through MS257_WorkTaskEntity.DAO as a searchable list, under a title
 * taken from the MS137 work template that arrives in the intent as JSON. onCreate sets up the
 * title bar, the search bar and the list in that order. It then starts a WorkTask module download
 * whose callback reloads the list, and onResumeNow reloads it again on every resume. Typing in the
 * search box filters the adapter through an InnerSearchOptions, and a data set observer rewrites
 * the title with the current item count after each change. Tapping a row opens
 * WorkType09DetailActivity with that task's TID and status key.
 */
package net.fentalio.vsfa.v031v.worktemplate.type09;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseAdapterEx4;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;

public class WorkType09MainVisitActivity extends VSfaBaseActivity {


    /**
     * 当前工作模版Entity
     */
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Parses the template from the intent extra on the first call and caches it, so later calls
     * reuse the same object. When the extra yields null, it throws a RuntimeException, so onCreate
     * fails at initView_TitleBar rather than showing a screen without a template.
     */
    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity(){
        if(mMS137_WorkTemplateEntity ==null)
            mMS137_WorkTemplateEntity =JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if(mMS137_WorkTemplateEntity ==null)
            throw new RuntimeException("理论上此模块必须从多入口配置打开,可是现在却拿不到MS137WorkTemplate表配置");
        return mMS137_WorkTemplateEntity;
    }
    private MS257_WorkTaskEntity.DAO mMS257_WorkTaskEntityDAO;
    /**
     * Creates the DAO once, on demand, with mContext; the adapter rows, the download callback and
     * onResumeNow all share this one instance.
     */
    private MS257_WorkTaskEntity.DAO getMS257_WorkTaskEntityDAO(){
        if(mMS257_WorkTaskEntityDAO !=null) return mMS257_WorkTaskEntityDAO;
        return mMS257_WorkTaskEntityDAO =new MS257_WorkTaskEntity.DAO(mContext);
    }

    private void initView_List() {
        // The adapter starts with no items (null); rows appear only after setOriginalItems is
        // called from the download callback or from onResumeNow.
        getListView(R.id.listView).setAdapter(mAdapter = new BaseAdapterEx4<MS257_WorkTaskEntity, InnerSearchOptions>(mContext, R.layout.work_type09_item, null) {

            private CustomerListItemStatus mCustomerListItemStatus =new CustomerListItemStatus();
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, final MS257_WorkTaskEntity item) {
                // The progress counts are looked up by TID each time a row is bound, so the
                // CurrentCount/TotalCount pair shown is read from the DAO, not stored on the item.
                MS257_WorkTaskEntity.TaskStatus taskStatus=getMS257_WorkTaskEntityDAO().getTaskStatus(item.getTID());
                final TextView txvStatus=viewHolder.getTextView(R.id.txvStatus);
                // Maps the status key to a style for CustomerListItemStatus and a label with
                // progress, e.g. key 03 with counts 2 and 5 shows 执行中(2/5); keys 02, 04 and 05
                // share the hadVisit style and differ only in their label.
                switch (item.getTaskStatusKey()) {
                    case "02":
                        mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");
                        txvStatus.setText(String.format("已取消(%s/%s)",taskStatus.CurrentCount,taskStatus.TotalCount));
                        break;
                    case "04":
                        mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");
                        txvStatus.setText(String.format("已完成(%s/%s)",taskStatus.CurrentCount,taskStatus.TotalCount));
                        break;
                    case "05":
                        mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");
                        txvStatus.setText(String.format("已过期(%s/%s)",taskStatus.CurrentCount,taskStatus.TotalCount));
                        break;
                    case "03":
                        mCustomerListItemStatus.initView_Status(txvStatus, "visiting");
                        txvStatus.setText(String.format("执行中(%s/%s)",taskStatus.CurrentCount,taskStatus.TotalCount));
                        break;
                    case "01":
                        mCustomerListItemStatus.initView_Status(txvStatus, "needDelivered");
                        txvStatus.setText(String.format("待执行(%s/%s)",taskStatus.CurrentCount,taskStatus.TotalCount));
                        break;
                }

                viewHolder.getTextView(R.id.txvName).setText(item.getTaskName());
                viewHolder.getTextView(R.id.txvNumber).setText(item.getTaskNumber());
                // Start and end dates are reformatted from the DB date-time form for display; the
                // filtering below matches the stored strings, not this formatted text.
                viewHolder.getTextView(R.id.txvStartDateTime).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.getStartDate(),"yyyy年MM月dd日"));
                viewHolder.getTextView(R.id.txvEndDateTime).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.getEndDate(), "yyyy年MM月dd日"));
                viewHolder.getTextView(R.id.txvRemark).setText(item.getRemark());
                // Tapping the remark area opens a message box titled with the task name that shows
                // the remark.
                viewHolder.getView(R.id.layoutRemark).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageUtils.showOkMessageBox(mContext, item.getTaskName(), item.getRemark());
                    }
                });
            }

            @Override
            protected List<MS257_WorkTaskEntity> performFiltering(List<MS257_WorkTaskEntity> items, InnerSearchOptions inputSearchParams) {
                // A blank or whitespace-only search returns the unfiltered input list itself.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(inputSearchParams.SearchText))
                    return items;
                List<MS257_WorkTaskEntity> outputList = new ArrayList<>();
                // The else-if chain adds each item at most once even when several fields match,
                // and matching ignores case; e.g. searching "abc" when both name and remark
                // contain it adds the task once.
                for (MS257_WorkTaskEntity item : items) {//逻辑：按照任务名称、编号、备注或起止日期匹配
                    if (TextUtils.containsIgnoreCase(item.getTaskName(), inputSearchParams.SearchText)) {
                        outputList.add(item);
                    } else if (TextUtils.containsIgnoreCase(item.getTaskNumber(), inputSearchParams.SearchText)) {
                        outputList.add(item);
                    } else if (TextUtils.containsIgnoreCase(item.getRemark(), inputSearchParams.SearchText)) {
                        outputList.add(item);
                    } else if (TextUtils.containsIgnoreCase(item.getStartDate(), inputSearchParams.SearchText)) {
                        outputList.add(item);
                    } else if (TextUtils.containsIgnoreCase(item.getEndDate(), inputSearchParams.SearchText)) {
                        outputList.add(item);
                    }
                }
                return outputList;

            }
        });
        getListView(R.id.listView).setOnItemClickListener(new OnItemClickListenerEx<MS257_WorkTaskEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS257_WorkTaskEntity item) {
                // Forwards this activity's own arguments plus the task's TID and status key, so
                // the detail screen receives the same bundle this list was opened with.
                Intent intent=new Intent(mContext,WorkType09DetailActivity.class);
                intent.putExtras(BundleHelper.getArgs(mActivity));
                intent.putExtra("TID",item.getTID());
                intent.putExtra("Status",item.getTaskStatusKey());
                startActivity(intent);
            }
        });
        // After every change or invalidation, the title is rewritten as template name plus adapter
        // count, e.g. a template named X with 3 rows shows X(3).
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                getTextView(R.id.txvTitle).setText(String.format("%s(%s)",getMS137_WorkTemplateEntity().getWorkTemplateName(), mAdapter.getCount()));
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
    }

    /**
     * Carries the search text to performFiltering; a blank SearchText leaves the list unfiltered.
     */
    public static class InnerSearchOptions {
        public String SearchText;

        public InnerSearchOptions(String searchText) {
            SearchText = searchText;
        }
    }

    private void initView_SearchBar() {
        ((EditText) findViewById(R.id.edtSearch)).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // The search bar is built before the list in onCreate, so this check skips text
                // events while mAdapter is still null.
                if(mAdapter==null)return;
                // The text is trimmed before filtering, so leading or trailing spaces do not
                // change the matches.
                String searchText = s.toString().trim();
                mAdapter.filter(new InnerSearchOptions(searchText));
            }
        });
        // Only text search is offered here, so the map and filter buttons in the layout are
        // hidden.
        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);
    }


    private void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The first title has no count; the list observer adds the count once data arrives. This
        // call also makes onCreate throw when the template extra is missing.
        getTextView(R.id.txvTitle).setText(getMS137_WorkTemplateEntity().getWorkTemplateName());
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    /**
     * Assigned in initView_List and null until then, which is why the search watcher, the download
     * callback and onResumeNow check it.
     */
    private BaseAdapterEx4<MS257_WorkTaskEntity,InnerSearchOptions> mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_type09);
        initView_TitleBar();
        initView_SearchBar();
        // initView_List must run before the download starts, because the callback fills the list
        // only when mAdapter is already set.
        initView_List();

        //下载WorkTask模块数据后刷新列表
        SyncTaskManager.startDownloadModuleData(mContext, "WorkTask", new Runnable() {
            @Override
            public void run() {
                if(mAdapter!=null){
                    // Replaces the adapter's items with the tasks now stored in the local table,
                    // then redraws.
                    mAdapter.setOriginalItems(getMS257_WorkTaskEntityDAO().getList());
                    mAdapter.refresh();
                }
            }
        });
    }

    @Override
    protected void onResumeNow() {
        // Reloads on every resume, so the rows and the title count follow the local table when the
        // screen comes back, e.g. after the detail screen closes.
        if (mAdapter != null) {
            mAdapter.setOriginalItems(getMS257_WorkTaskEntityDAO().getList());
            mAdapter.refresh();
        }
    }
}
