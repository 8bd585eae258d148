/*
 * Shows one customer's fee agreements, both plain and special ones, as a list on a work page, and
 * opens the screens that add or view them. A sync through FeeManager (online or local) runs on the
 * first page selection when the network is up, on pull-to-refresh, and after a RESULT_OK return;
 * its callback then makes InnerAdapter re-read the local tables, and onResume does that re-read on
 * its own. InnerAdapter fills lookup maps keyed by agreement TID before it loads the VD rows, so
 * convertView binds most fields from memory. Picture downloads started while binding end in a
 * broadcast that redraws the list.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v113v.fee.FeeDocViewActivity;
import net.fentalio.vsfa.v113v.fee.FeeManager;
import net.fentalio.vsfa.v113v.fee.FeeStatusJML;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v113v.fee.jmlyp.special.FeeSpecialAddActivity;
import net.fentalio.vsfa.v113v.fee.jmlyp.special.FeeSpecialViewActivity;
import net.fentalio.vsfa.v113v.fee.jmlyp.special.MS361_Duty_ConfigEntity;

/**
 * Work-page fragment that holds the list, the add button and the refresh state. isHadDownloaded
 * makes sure the automatic sync on page selection happens only once per fragment instance.
 */
public class FeeFragment extends WorkBaseFragment {

    /**
     * Set in initView_ListView. It stays null until then, which is why the receiver and
     * updateAfterRefresh check it first.
     */
    private InnerAdapter mAdapter;

    /**
     * Cache for the parsed template, filled on the first call to the getter below.
     */
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;

    /**
     * Parses the template JSON from the fragment arguments on the first call and returns the
     * cached object after that. The arguments must hold that key; the add button and the adapter
     * both need the work type key from the result.
     */
    public final MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null) {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"),
                    MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    /**
     * Connects the list to the empty view and to a new adapter for this customer and work type,
     * then sets up pull-to-refresh.
     */
    private void initView_ListView() {
        getListView(android.R.id.list)
                .setEmptyView(getView(R.id.swlouyout_empty));
        getListView(android.R.id.list)
                .setAdapter(mAdapter = new InnerAdapter(this, getMS137_WorkTemplateEntity().getWorkTypeKey(), getCustomerID()));

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // With no network the spinner is stopped at once and nothing is fetched. Otherwise
        // refreshFeeAgreementInfo passes mSwipeRefreshLayout to FeeManager, so the spinner's end
        // is left to that call.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getContext() != null && !NetUtils.checkNetworkIsAvailable(getContext())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                refreshFeeAgreementInfo();
            }
        });
        // Passes the list together with the refresh layout to
        // WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout, which is called for the case
        // of a ListView nested in a SwipeRefreshLayout.
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(getListView(android.R.id.list), mSwipeRefreshLayout);

    }


    /**
     * Add screens and the special-fee view screen are started for a result. Only RESULT_OK starts
     * a new sync; any other result leaves the list as it is until onResume re-reads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refreshFeeAgreementInfo();
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.work_fee, container, false);

        initView_ListView();
        view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The type choice is offered only when the current duty may add special fees;
                // without that permission the plain add screen opens directly.
                if (MS361_Duty_ConfigEntity.DAO.isCurrentDutyEnableAddSpecialFee()) {
                    MessageUtils.showSelectDialog(requireContext(), "请选择类型", Arrays.asList(new KeyValueEntity("普通", "普通协议"), new KeyValueEntity("专属", "专属协议")), entity -> {
                        // A null choice means the dialog closed without a pick, so no screen is
                        // opened.
                        if (entity == null) {
                            return;
                        }
                        // Only the key "普通" leads to the plain add screen; any other key leads to
                        // the special add screen. Both are given the same customer ID, customer
                        // name and contact phone.
                        if ("普通".equals(entity.getKey())) {

                            FeeAddActivity.startActivityForResult(mFragment, getMS137_WorkTemplateEntity().getWorkTypeKey(), getCustomerID(), getCustomerName(), getContactorPhoneOrTel());

                        } else {
                            FeeSpecialAddActivity.startActivityForResult(mFragment, getMS137_WorkTemplateEntity().getWorkTypeKey(), getCustomerID(), getCustomerName(), getContactorPhoneOrTel());
                        }
                    });
                } else {
                    FeeAddActivity.startActivityForResult(mFragment, getMS137_WorkTemplateEntity().getWorkTypeKey(), getCustomerID(), getCustomerName(), getContactorPhoneOrTel());
                }

            }
        });
        // When SyncServiceDwonCustomerImage broadcasts, only refresh is called, so the rows are
        // bound again from the current maps. Any picture file that has been written by then is
        // loaded, and the lookup maps are not rebuilt.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null) {
                    mAdapter.refresh();
                }
            }
        });
        return view;
    }

    /**
     * The receiver registered in onCreateViewEx is removed here, before the superclass tears down
     * the fragment.
     */
    @Override
    public void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    //region 解决切换选项卡的重复下载数据问题
    private boolean isHadDownloaded = false;

    @Override
    public void onSave() {

    }

    /**
     * Syncs automatically only while nothing has been downloaded yet, a context exists and the
     * network is up. Selecting the tab again after a sync has completed does nothing more.
     */
    @Override
    public void onPageSelected() {
        super.onPageSelected();
        if (!isHadDownloaded && getContext() != null) {
            if (NetUtils.checkNetworkIsAvailable(getContext())) {
                refreshFeeAgreementInfo();
            }
        }
    }

    /**
     * Each resume re-reads the local tables without a network call. This picks up changes made by
     * screens that were started without a result, such as the plain view screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAfterRefresh();
    }
    //endregion
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * When isBelowCurrentUser is false for this customer, FeeManager fetches the customer's
     * agreements online. When it is true, FeeManager.refreshFeeAgreementInfoLocal runs, and that
     * call is not given the customer ID. Both callbacks mark the download as done and re-read the
     * list.
     */
    private void refreshFeeAgreementInfo() {
        if (!CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())) {
            FeeManager.refreshFeeAgreementInfoOnline(getActivity(), mSwipeRefreshLayout, getCustomerID(), new Runnable() {
                @Override
                public void run() {
                    isHadDownloaded = true;
                    updateAfterRefresh();
                }
            });
        } else {
            FeeManager.refreshFeeAgreementInfoLocal(getActivity(), mSwipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    isHadDownloaded = true;
                    updateAfterRefresh();
                }
            });

        }

    }

    /**
     * Null-safe forward to the adapter, because onResume can run before mAdapter has been set.
     */
    private void updateAfterRefresh() {
        if (mAdapter != null) {
            mAdapter.updateAfterRefresh();
        }
    }

    /**
     * Row type for the list. Its getters read columns by name from the queries in DAO, so every
     * column used here must be in both branches of those selects.
     */
    public static class VD extends BaseEntity {
        /**
         * Reads the FeeNumber column; getValueNoNull is used for every column read here except
         * SpecialType.
         */
        public CharSequence getFeeNumber() {
            return getValueNoNull("FeeNumber");
        }

        /**
         * @return 格式如yyyy-MM-dd HH:mm:ss SSS
         */
        public String getStartDate() {
            return getValueNoNull("StartDate");
        }

        /**
         * Uses the same format as getStartDate. convertView and compareProgess both parse it with
         * that pattern.
         */
        public String getEndDate() {
            return getValueNoNull("EndDate");
        }

        /**
         * An empty or blank signature makes the detail click show a toast instead of opening a
         * view screen.
         */
        public CharSequence getCusBossSignature() {
            return (getValueNoNull("CusBossSignature"));
        }

        /**
         * Holds a status code. convertView maps it to a label through FeeStatusJML and picks a
         * colour from it.
         */
        public String getFeeStatus() {
            return getValueNoNull("FeeStatus");
        }

        /**
         * Returns fixed placeholder text, not a value read from the row.
         */
        public Object getCustomerName() {
            return "暂不支持显示客户名称";
        }

        /**
         * Runs one query against the local database every time a row is bound. It looks up the
         * payment detail of this agreement and takes the customer name when a non-deleted MS07
         * customer matches DealerID, else the stored DealerName. The result is wrapped in a
         * coloured font tag for the list.
         */
        public CharSequence convertView_JMLMP_getDealerInfo() {
            String value = TextUtils.valueOfNoNull(DBHelper.getStringByArgs("select CASE\n" +
                    "           WHEN M.CustomerName IS NOT NULL\n" +
                    "               THEN M.CustomerName\n" +
                    "           ELSE T.DealerName\n" +
                    "           END AS DealerName\n" +
                    "from TS69_FeePaymentDtl T\n" +
                    "         LEFT JOIN MS07_Customer M\n" +
                    "                   ON M.IsDelete = 0\n" +
                    "                       AND M.TID = T.DealerID\n" +
                    "where T.IsDelete = 0\n" +
                    "  AND T.FeeAgreementID = ?1\n" +
                    ";", new String[]{getTID()}));
            return Html.fromHtml(String.format("<font color=\"#323232\">%1$s</font>", value));
        }

        /**
         * Always returns an empty string, so the fee-object field of each row is blank.
         */
        public CharSequence getFeeObjecs() {
            return "";
        }


        /**
         * Always returns null. It is passed to NumberFormatUtils.getRoundPoint for the score
         * field.
         */
        public Object getTargetSocre() {
            return null;
        }

        public String getTID() {
            return getValueNoNull("TID");
        }

        /**
         * Plain agreements select '' as SpecialType, so they are never special. Rows from
         * MS355_SpecialFee are special when their SpecialType is not blank.
         */
        public boolean isSpecialFee() {
            return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getValue("SpecialType"));
        }


        /**
         * Queries that build VD rows through the application-wide context.
         */
        public static class DAO extends BaseEntityDao<VD> {
            public DAO() {
                super(VSfaApplication.getInstance());
            }

            /** Every customer's agreements, newest signed first (the fee list of all customers). */
            public List<VD> getList4jmlypAll() {
                // Every row gets '' as SpecialType, so isSpecialFee is false for all of them.
                // Agreements of FeeType '04' are left out, and there is no date cut-off.
                return getListByArgs("select TID, FeeNumber, CustomerID, FeeStatus, '' AS SpecialType, StartDate, EndDate, CusBossSignature\n" +
                        "from MS174_FeeAgreement\n" +
                        "where IsDelete = 0\n" +
                        "  and (FeeType is null OR FeeType <> '04')\n" +
                        "order by SingDate desc;", new String[0]);
            }


            /**
             * Reads the cut-off offset in days from the lessee configuration, with -14 as the
             * fallback, and delegates to the two-argument query.
             */
            public List<VD> getList4jmlyp(String customerId) {
                int invalidFeeDisplayTimeRange = CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("InvalidFeeDisplayTimeRange", -14);
                return getList4jmlyp(customerId, invalidFeeDisplayTimeRange);
            }

            /**
             * The cut-off is the inner clock moved by invalidFeeDisplayTimeRange days. A negative
             * value such as -14 puts it two weeks in the past. Only its first 10 characters, the
             * yyyy-MM-dd part, are compared with SingDate. A row with a status from
             * getValidFeeStatusKeyList4ShowOnly is always kept. Other rows are kept only when
             * signed on or after the cut-off day.
             */
            public List<VD> getList4jmlyp(String customerId, int invalidFeeDisplayTimeRange) {
                Calendar calendar = VSfaInnerClock.getCurrentCalendar();
                calendar.add(Calendar.DAY_OF_MONTH, invalidFeeDisplayTimeRange);
                String format = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
                // The first branch lists plain agreements. The second gives one row per special
                // fee, grouped by its TID, with the earliest sign and start dates, the latest end
                // date and the largest signature of its linked agreements. StatusIndex is 0 for
                // the listed statuses and 1 otherwise, and sorting it in descending order places
                // the other statuses first, each group newest-signed first. The status keys are
                // joined with "','" into the %1$s slots, so a list of 05 and 07 becomes in
                // ('05','07').
                return getListByArgs(String.format("select TID\n" +
                                "     , FeeNumber\n" +
                                "     , CustomerID\n" +
                                "     , FeeStatus\n" +
                                "     , SpecialType\n" +
                                "     , StartDate\n" +
                                "     , EndDate\n" +
                                "     , CusBossSignature\n" +
                                "from (\n" +
                                "         SELECT TID\n" +
                                "              , FeeNumber\n" +
                                "              , CustomerID\n" +
                                "              , FeeStatus\n" +
                                "              , '' AS                                             SpecialType\n" +
                                "              , SingDate\n" +
                                "              , StartDate\n" +
                                "              , EndDate\n" +
                                "              , CusBossSignature\n" +
                                "              , CASE WHEN FeeStatus in ('%1$s') THEN 0 ELSE 1 END StatusIndex\n" +
                                "         FROM MS174_FeeAgreement AS MS174\n" +
                                "         WHERE IsDelete = 0\n" +
                                "           and CustomerID = ?1\n" +
                                "           and (FeeType is null OR FeeType <> '04')\n" +
                                "           and (FeeStatus in ('%1$s')\n" +
                                "             or (FeeStatus not in ('%1$s') and date(substr(SingDate, 1, 10)) >= date(substr(?2, 1, 10))))\n" +
                                "         union all\n" +
                                "         select SF.TID\n" +
                                "              , SF.FeeNumber\n" +
                                "              , SF.CustomerID\n" +
                                "              , SF.FeeStatus\n" +
                                "              , SF.SpecialType\n" +
                                "              , MIN(FA.SingDate)  AS                                 SingDate\n" +
                                "              , MIN(FA.StartDate) AS                                 StartDate\n" +
                                "              , MAX(FA.EndDate)   AS                                 EndDate\n" +
                                "              , MAX(FA.CusBossSignature)   AS                        CusBossSignature\n" +
                                "              , CASE WHEN SF.FeeStatus in ('%1$s') THEN 0 ELSE 1 END StatusIndex\n" +
                                "         from MS355_SpecialFee SF\n" +
                                "                  INNER JOIN RS154_SpecialFee_Fee RS\n" +
                                "                             ON RS.IsDelete = 0\n" +
                                "                                 AND RS.SpecialFeeID = SF.TID\n" +
                                "                  INNER JOIN MS174_FeeAgreement FA\n" +
                                "                             ON FA.IsDelete = 0\n" +
                                "                                 AND FA.TID = RS.FeeAgreementID\n" +
                                "         where SF.IsDelete = 0\n" +
                                "           and SF.CustomerID = ?1\n" +
                                "           and (SF.FeeStatus in ('%1$s')\n" +
                                "             or (SF.FeeStatus not in ('%1$s') and date(substr(SingDate, 1, 10)) >= date(substr(?2, 1, 10))))\n" +
                                "         GROUP BY SF.TID\n" +
                                "     )\n" +
                                "ORDER BY StatusIndex desc,\n" +
                                "         SingDate DESC;",
                        android.text.TextUtils.join("','", MS174_FeeAgreementEntity.DAO.getValidFeeStatusKeyList4ShowOnly())), new String[]{customerId, format});
            }
        }

    }

    /**
     * Adapter that keeps several maps keyed by agreement TID next to the VD rows.
     * updateAfterRefresh rebuilds all of them together, so each bound row reads data from the same
     * load.
     */
    public static class InnerAdapter extends BaseAdapterEx3<VD> {
        protected final String mCustomerID;

        /**
         * Maps a status code to its display label.
         */
        protected final Map<String, String> mFeeStatusMap = new HashMap<>();

        /**
         * Maps a TID to a count string from sql_get_fee_count_map. A missing key is shown as 0.
         */
        protected final Map<String, String> mFeeFXCountMap = new HashMap<>();

        /**
         * Only the presence of a TID is used here. It marks agreements that match
         * sql_select_fee_change_map for the current yyyyMM month.
         */
        protected final Map<String, String> mFeeFXChangeMap = new HashMap<>();

        /**
         * Holds one picture per agreement. When several pictures share an agreement ID, the last
         * one returned wins.
         */
        protected final Map<String, TS71_FeeAgreementPicEntity> mMS174IdAndTS71EntityMap = new HashMap<>();

        /**
         * Groups the detail rows of each agreement under its ID, in the order the query returns
         * them.
         */
        protected final Map<String, List<TS68_FeeAgreementDtlEntity>> mMS174IdAndTS68EntityListMap = new HashMap<>();

        /**
         * The fragment that created the adapter. Starting the special view screen through it sends
         * the result back to the fragment's onActivityResult.
         */
        private final AvoidOnActivityResultStarter mStarter;
        private final String mWorkTypeKey;

        public InnerAdapter(AvoidOnActivityResultStarter starter, String workTypeKey, String customerID) {
            // Passes a null initial list; the rows arrive through setOriginalItems in
            // initLocalInfo.
            super(starter.getContext(), R.layout.work_fee_argeement_list_item2_jmlyp, null);
            mStarter = starter;
            mWorkTypeKey = workTypeKey;
            mCustomerID = customerID;
        }

        protected String getCustomerID() {
            return mCustomerID;
        }

        /**
         * Reads the agreements and their pictures, counts and details again (after a download,
         * or back from a view screen) and shows them.
         */
        public void updateAfterRefresh() {
            mFeeStatusMap.clear();
            mFeeFXCountMap.clear();
            mFeeFXChangeMap.clear();
            mMS174IdAndTS71EntityMap.clear();
            mMS174IdAndTS68EntityListMap.clear();
            initLocalInfo();
            refresh();
        }

        /**
         * Fills every map before setOriginalItems, so convertView never finds the rows loaded
         * while the maps are still empty.
         */
        protected void initLocalInfo() {
            mFeeStatusMap.putAll(FeeStatusJML.getMap());

            //region mMS174IdAndTS68EntityListMap赋值
            for (TS68_FeeAgreementDtlEntity entity : new TS68_FeeAgreementDtlEntity.DAO(mContext).getTS68DetailListByCustomerId(getCustomerID())) {
                // The list is created the first time an agreement ID appears and stored only then.
                // Later details for the same ID are added to the list that is already in the map.
                List<TS68_FeeAgreementDtlEntity> list = mMS174IdAndTS68EntityListMap.get(entity.getFeeAgreementID());
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(entity);
                if (!mMS174IdAndTS68EntityListMap.containsKey(entity.getFeeAgreementID())) {
                    mMS174IdAndTS68EntityListMap.put(entity.getFeeAgreementID(), list);
                }
            }
            //endregion

            //region  mMS174IdAndTS71EntityMap赋值
            for (TS71_FeeAgreementPicEntity entity : new TS71_FeeAgreementPicEntity.Dao(mContext).getList(getCustomerID())) {
                mMS174IdAndTS71EntityMap.put(entity.getFeeAgreementID(), entity);
            }
            //endregion

            //region mFeeFXCountMap赋值
            mFeeFXCountMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_fee_count_map, new String[]{getCustomerID()})));
            //endregion

            //region mFeeFXChangeMap赋值
            String currentMonth = DateTimeUtils.getFormatedDateTime("yyyyMMddHHmmss", VSfaInnerClock.getCurrentCalendar()).substring(0, 6);
            mFeeFXChangeMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_select_fee_change_map, new String[]{getCustomerID(), currentMonth})));
            //endregion

            setOriginalItems(new VD.DAO().getList4jmlyp(getCustomerID()));
        }


        @Override
        public void convertView(final ViewHolder holder, final VD vd) {
            holder.getView(R.id.txvFeeFlag).setVisibility( vd.isSpecialFee() ? View.VISIBLE : View.GONE);
            final ImageView imageView = holder.getImageView(R.id.imgFeePic);
            TS71_FeeAgreementPicEntity entity = mMS174IdAndTS71EntityMap.get(vd.getTID());
            // A missing picture row, an empty URL, or the literal text "null" all show the
            // no-picture icon. A URL whose file is already on disk is loaded from that file.
            // Otherwise a placeholder is shown and a download starts, and its broadcast later
            // triggers refresh so this binding runs again.
            if (entity != null) {
                if ("null".equals(entity.getPhotoURL()) || TextUtils.isEmpty(entity.getPhotoURL())) {
                    imageView.setImageResource(R.drawable.ic_no_pic_selector);
                } else {
                    if (VSfaConfig.getImageSDFile(entity.getPhotoURL()).exists()) {
                        ImageUtils.setImageViewBitmap(imageView, VSfaConfig.getImageSDFile(entity.getPhotoURL()).getAbsolutePath());
                    } else {
                        imageView.setImageResource(R.drawable.ic_default_photo_selector);
                        SyncServiceDwonCustomerImage.startDownloadImage(mContext, entity.getPhotoURL());
                    }
                }
            } else {
                imageView.setImageResource(R.drawable.ic_no_pic_selector);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeeDocViewActivity.startActivity(mContext, vd.getTID());
                }
            });


            // Status codes "05" and "07" show the changed marker when the TID is in the change
            // map; all other statuses always hide it. Both branches set the visibility, so a
            // recycled row never keeps a stale marker.
            holder.getTextView(R.id.txvFeeNumber).setText(vd.getFeeNumber());
            TextView txvHadChanged = holder.getTextView(R.id.txvHadChangeed);
            if ("05".equals(vd.getFeeStatus())) {
                if (mFeeFXChangeMap.containsKey(vd.getTID())) {
                    txvHadChanged.setVisibility(View.VISIBLE);
                } else {
                    txvHadChanged.setVisibility(View.GONE);
                }

            } else if ("07".equals(vd.getFeeStatus())) {
                if (mFeeFXChangeMap.containsKey(vd.getTID())) {
                    txvHadChanged.setVisibility(View.VISIBLE);
                } else {
                    txvHadChanged.setVisibility(View.GONE);
                }

            } else {
                txvHadChanged.setVisibility(View.GONE);
            }

            // Shows the start and end dates as yyyy/MM/dd joined by a dash. If either date cannot
            // be parsed, the field is cleared so a recycled row does not keep the old text.
            try {
                Calendar signCal = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", vd.getStartDate());
                Calendar endCal = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", vd.getEndDate());
                String start = DateTimeUtils.getFormatedDateTime("yyyy/MM/dd", signCal);
                String end = DateTimeUtils.getFormatedDateTime("yyyy/MM/dd", endCal);
                holder.getTextView(R.id.txvFeeDate).setText(String.format("%s-%s", start, end));
            } catch (Exception e) {
                holder.getTextView(R.id.txvFeeDate).setText("");
            }
            holder.getTextView(R.id.txvDealerName).setText(vd.convertView_JMLMP_getDealerInfo());
            holder.getTextView(R.id.txvFeeObject).setText(vd.getFeeObjecs());

            holder.getTextView(R.id.txvStatus).setText(mFeeStatusMap.get(vd.getFeeStatus()));
            // valueOfNoNull keeps the switch from throwing on a null status. Codes 01 and 02 share
            // one colour, 03 to 05 each have their own, and every other code, including empty,
            // uses the fallback colour.
            switch (TextUtils.valueOfNoNull(vd.getFeeStatus())) {
                case "01":
                    holder.getTextView(R.id.txvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_02));
                    break;
                case "02":
                    holder.getTextView(R.id.txvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_02));
                    break;
                case "03":
                    holder.getTextView(R.id.txvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_03));
                    break;
                case "04":
                    holder.getTextView(R.id.txvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_04));
                    break;
                case "05":
                    holder.getTextView(R.id.txvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_05));
                    break;
                default:
                    holder.getTextView(R.id.txvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_other));
                    break;
            }
            holder.getTextView(R.id.txvFeeProgress).setText(compareProgess(vd));
            // obj2int turns a missing or non-numeric count into 0.
            holder.getTextView(R.id.txvFeeCount).setText(String.valueOf(Utils.obj2int(mFeeFXCountMap.get(vd.getTID()), 0)));
            holder.getTextView(R.id.txv_FeeScore).setText(NumberFormatUtils.getRoundPoint(vd.getTargetSocre(), 1));
            holder.getView(R.id.layout_Detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank boss signature shows a toast and opens nothing. Special fees open
                    // through the starter, so a RESULT_OK makes the fragment sync again. Plain
                    // ones open without a result, and the onResume re-read covers them.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(vd.getCusBossSignature())) {
                        ToastEx.showLong("暂不支持查看旧版本费用协议详情");
                    } else {
                        if (vd.isSpecialFee()) {
                            FeeSpecialViewActivity.startActivityForResult(mStarter, vd.getTID());
                        } else {
                            FeeViewActivity.startActivity(mContext, mWorkTypeKey, vd.getTID());
                        }
                    }
                }
            });
            holder.getView(R.id.layoutDoc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeeDocViewActivity.startActivity(mContext, vd.getTID());
                }
            });
        }


        /**
         * Returns "elapsed/total" in whole calendar months, with the start and end months both
         * counted. For example, a start in month index 10 of one year and an end in month index 1
         * of the next gives total (11-10+1)+(1+1)+0 = 4. If today falls in month index 0 of that
         * later year, elapsed is (2)+(1)+0 = 3, so the result is "3/4".
         */
        private String compareProgess(VD entity) {
            int elapsed = 0, total = 0;
            try {

                Calendar currentCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", VSfaInnerClock.getCurrentDateTime4DB());//当前日期
                Calendar startCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", entity.getStartDate());//开始日期
                Calendar endCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", entity.getEndDate());//结束日期

                int currentYear = currentCalendar.get(Calendar.YEAR);//当前的年份
                int currentMonth = currentCalendar.get(Calendar.MONTH);//当前的月份
                int startYear = startCalendar.get(Calendar.YEAR);//协议开始的年份
                int startMonth = startCalendar.get(Calendar.MONTH);//协议开始的月份
                int endYear = endCalendar.get(Calendar.YEAR);//协议结束的年份
                int endMonth = endCalendar.get(Calendar.MONTH);//协议结束的月份

                //  共有几个月
                if (endYear > startYear) {

                    total = (11 - startMonth + 1) + (endMonth + 1) + ((endYear - startYear - 1) * 12);
                } else {
                    total = endMonth - startMonth + 1;
                }

                // 协议开始计算执行的月份
                //当前时间大于开始时间  当前时间小于结束时间

                if (currentCalendar.before(startCalendar)) {
                    elapsed = 0;
                } else if (currentCalendar.before(endCalendar)) {
                    if (currentYear == startYear) {
                        elapsed = currentMonth - startMonth + 1;
                    } else {

                        elapsed = (11 - startMonth + 1) + (currentMonth + 1) + ((currentYear - startYear - 1) * 12);
                    }
                } else {

                    if (endYear == startYear) {
                        elapsed = endMonth - startMonth + 1;
                    } else {

                        elapsed = (11 - startMonth + 1) + (endMonth + 1) + (endYear - startYear - 1) * 12;
                    }
                }
            } catch (Exception e) {
                // 日期解析失败时显示 0/0
            }

            // Joins the two counts with a slash.
            return elapsed + "/" + total;
        }


    }
}
