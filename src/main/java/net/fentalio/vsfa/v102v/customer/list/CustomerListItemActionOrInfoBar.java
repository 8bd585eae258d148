/*
 * Fills in the action and info bar under one customer row in a list, using an adapter view holder.
 * The three convertView overloads convert a today-visit item or a work customer into a
 * CustomerEntity, then hand it to one routine. That routine checks a set of lessee config flags in
 * CM01_LesseeCM and calls one private helper per enabled part. Each helper makes its views visible
 * and reads local data through DAOs or DBHelper to fill text or tags. It may also attach click
 * handlers that open WebActivity pages, native screens or dialogs that write and upload data.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.AutoFlowAdapter;
import net.fentalio.vsfa.v003v.component.AutoFlowLayout;
import net.fentalio.vsfa.v003v.component.ColorUtils;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.type05.InterfaceDownCustomer4WorkType05;
import net.fentalio.vsfa.v031v.worktemplate.type05.TS99_CustomerCustomTagEntity;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitItemEntity;
import net.fentalio.vsfa.v104v.work.entity.TS98_VisitSummaryEntity;
import net.fentalio.vsfa.v105v.report.personal.RS96_CustomerFocusEntity;
import net.fentalio.vsfa.v110v.vehicle.collectarrear.CollectArrearsAndInventoryActivity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;

/**
 * 代表某些客户的列表中一个Item中下面几个操作按钮
 */
public class CustomerListItemActionOrInfoBar {
    /**
     * Log tag used when reading the next visit fails.
     */
    private static final String TAG = "CustomerListItemOtherKeyInfoBar";

    /**
     * Entry for today-visit rows: converts to a WorkCustomerEntity and goes on through the
     * WorkCustomerEntity overload to the CustomerEntity one.
     */
    public static void convertView(Context context, BaseAdapterEx3.ViewHolder holder, TodayVisitItemEntity entity) {
        convertView(context, holder, WorkCustomerEntity.changeCustomer2WorkCustomerEntity(entity));
    }
    /**
     * Converts the work customer to a CustomerEntity so every entry point shares one rendering
     * path.
     */
    public static void convertView(Context context, BaseAdapterEx3.ViewHolder holder, WorkCustomerEntity entity) {
        convertView(context, holder, entity.changeWorkCustomer2CustomerEntity());
    }
    /**
     * Each part below is driven by its own lessee flag and is independent of the others, so any
     * combination can show. Parts whose flag is off are not touched here, so their visibility is
     * whatever the holder's views already have.
     */
    public static void convertView(Context context, BaseAdapterEx3.ViewHolder holder, CustomerEntity entity) {
        // When the config turns the whole bar off, only the container is hidden and no per-part
        // setup runs.
        if(CM01_LesseeCM.isCustomerInfoBarNoNeedAll()) {
            hideAllView(holder);
            return;
        }

        // The customer TID is the key for every per-customer lookup and URL below.
        String customerID = entity.getTID();
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowNewTagsInfo())
            convertView_ShowTags(context, holder, customerID);
        if(CM01_LesseeCM.isNeedShowNextVisitAndType())
            convertView_ShowNextVisit(context, holder,customerID);
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowHistory())
            convertView_ShowHistory(context, holder,customerID);
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowVisitCount())
            convertView_ShowVisitCount(context, holder, customerID, entity.getTenDayVisitCount());
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowHistoryMaxScore())
            convertView_ShowHistoryMaxScore(context, holder, entity.getMaxScore());
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowTargetScore())
            convertView_ShowTargetScore(context, holder, customerID, entity.getTargetScore());
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowMaxMaLi())
            convertView_ShowMaxMaLi(context,holder,entity.getMaxCodeCount());
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowYuEYuHuo())
            convertView_ShowYuEYuHuo(context,holder,customerID, entity.getCustomerName());
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowAddOrRemoveWatch())
            convertView_AddOrRemoveWatch(context,holder,entity);
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowCustomerDetail())
            convertView_ShowCustomerDetail(context,holder,customerID);
        if(CM01_LesseeCM.isCustomerInfoBarNeedShowFeedback())
            convertView_Feedback(context,holder,customerID);
    }



    /**
     * Shows a watch or unwatch toggle only when the host activity's intent carries a specific
     * boolean extra set to true; otherwise the button is hidden.
     */
    private static void convertView_AddOrRemoveWatch(final Context mContext, BaseAdapterEx3.ViewHolder holder,final CustomerEntity item) {
        // The watch extra is read from the activity's intent, so a context that is not a
        // BaseActivity returns before the button is set up at all.
        if(!(mContext instanceof BaseActivity))
            return;
        final BaseActivity mActivity = (BaseActivity)mContext;

        if(mActivity.getIntent() != null && mActivity.getIntent()
                .getBooleanExtra("判断是否为给蒙牛定制的主管检核的功能", false)){
            // The current state is found by looking up a focus record for this customer with
            // delete flag "0". A non-blank TID means it is watched, and the icon and label are
            // chosen to match.
            boolean isWatchIng = !TextUtils.isEmptyOrOnlyWhiteSpace(
                    DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, item.getTID(), "0"));
            ((ImageView)holder.getView(R.id.imgWatchIt))
                    .setImageResource(isWatchIng?R.drawable.ic_action_btn_remove:R.drawable.ic_action_btn_add);
            ((TextView)holder.getView(R.id.txvWatchIt)).setText(isWatchIng?"取消关注" : "关注");
            holder.getView(R.id.btnWatchIt).setVisibility(View.VISIBLE);
            holder.getView(R.id.btnWatchIt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read again at click time, because the icon and label set at
                    // bind time are not refreshed after a toggle here.
                    final boolean isWatchIng = !TextUtils.isEmptyOrOnlyWhiteSpace(
                            DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, item.getTID(), "0"));
                    new AlertDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setMessage(String.format(isWatchIng ? "是否取消关注“%s”？" : "是否关注“%s”？", item.getCustomerName()))
                            .setNegativeButton(R.string.label_No, null)
                            .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 切换关注状态
                                    try {
                                        // Lookup is repeated inside the confirm handler so the
                                        // toggle acts on the state at the moment Yes is pressed.
                                        String tid = DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, item.getTID(),
                                                "0");
                                        // No live record: first look for one marked deleted (flag
                                        // "1") so it can be reused rather than duplicated.
                                        if (TextUtils.isEmptyOrOnlyWhiteSpace(tid)) {
                                            // 未关注：已有被删除的记录则恢复，否则新增一条
                                            tid = DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, item.getTID(),
                                                    "1");
                                            // No record at all: a new focus row is saved with a
                                            // fresh UUID TID and delete flag "0".
                                            if (TextUtils.isEmptyOrOnlyWhiteSpace(tid)) {
                                                RS96_CustomerFocusEntity remoteWatchingEntity = new RS96_CustomerFocusEntity();
                                                tid = RandomUtils.getRrandomUUID();
                                                remoteWatchingEntity.setTID(tid);
                                                remoteWatchingEntity.setIsDelete("0");
                                                remoteWatchingEntity.setCustomerID(item.getTID());
                                                new RS96_CustomerFocusEntity.DAO(mContext).save(remoteWatchingEntity);
                                            } else {
                                                // Restores the existing deleted record by setting
                                                // its flag back to "0", keeping its TID.
                                                DBHelper.execSQLByArgs(R.string.sql_update_remote_watching_customer_by_tid,
                                                        tid, "0");
                                            }
                                        } else {
                                            // Currently watched: the same record is soft-deleted
                                            // by setting its flag to "1"; the row stays so it can
                                            // be restored later.
                                            DBHelper.execSQLByArgs(R.string.sql_update_remote_watching_customer_by_tid,
                                                    tid, "1");
                                        }
                                        // In every branch tid now names the affected focus row, so
                                        // the upload covers new, restored and removed cases alike.
                                        String transactionID = RandomUtils.getRrandomUUID();
                                        // The row is registered for upload under a new transaction
                                        // ID before the sync service is started with that same ID.
                                        SyncTaskManager.createUploadData(mContext, transactionID, "RS96_CustomerFocus", tid);
                                        SyncService.startUploadDataService(mContext, "WatchingInfo", transactionID);
                                    } catch (Exception e) {
                                        // Any failure in lookup, save or upload is logged and
                                        // shown to the user as an error box containing the
                                        // exception text.
                                        LogEx.e("CustomerListFragment_Planned", "取消添加关注时发生未知异常", e);
                                        MessageUtils.showErrorMessageBox(mContext, "取消添加关注时发生未知异常", String.format("请截图联系管理员.\n%s", e.toString()), false);
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            });
        }else{
            // Without the intent extra the watch button is always hidden.
            holder.getView(R.id.btnWatchIt).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the feedback entry; tapping it opens a feedback list web page for this customer.
     */
    private static void convertView_Feedback(final Context mContext, BaseAdapterEx3.ViewHolder holder,final String customer_id){
        holder.getView(R.id.layoutFeedback).setVisibility(View.VISIBLE);
        holder.getView(R.id.layoutFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mContext, WebActivity.class);
                // The page URL comes from ServerConfig.getWebServiceUrl with a fixed path and the
                // customer ID. The three boolean extras keep full screen, the hidden title bar and
                // landscape all off.
                intent.putExtra("url",ServerConfig.getWebServiceUrl("/H5/Module/Feedback/FeedbackList/FeedbackList.html",customer_id));
                intent.putExtra("title","");
                intent.putExtra("是否启用全屏", false);
                intent.putExtra("是否隐藏标题栏", false);
                intent.putExtra("是否使用横屏显示", false);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Turns on two entries: customer detail, opened through CustomerDetailOpenHelper, and the
     * customer's QR code page.
     */
    private static void convertView_ShowCustomerDetail(final Context mContext, BaseAdapterEx3.ViewHolder holder,final String customer_id) {
        holder.getView(R.id.layoutCustomerDetail).setVisibility(View.VISIBLE);
        holder.getView(R.id.layoutCustomerDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDetailOpenHelper.start(mContext, customer_id);
            }
        });
        // The QR entry opens the URL from QRCode.getURL4Customer in WebActivity with the same
        // display extras as the other web pages.
        holder.getView(R.id.layoutQr).setVisibility(View.VISIBLE);
        holder.getView(R.id.layoutQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", QRCode.getURL4Customer(customer_id));
                intent.putExtra("title", "");
                intent.putExtra("是否启用全屏", false);
                intent.putExtra("是否隐藏标题栏", false);
                intent.putExtra("是否使用横屏显示", false);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows the visit history entry; its page path is not fixed here but taken from the lessee
     * config.
     */
    private static void convertView_ShowHistory(final Context mContext, BaseAdapterEx3.ViewHolder holder, final String customer_id){
        holder.getView(R.id.layoutHistory).setVisibility(View.VISIBLE);
        holder.getView(R.id.layoutHistory).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The path is read from config when the user taps, not when the row is bound, then
                // joined with the customer ID.
                String url= ServerConfig.getWebServiceUrl(CM01_LesseeCM.isCustomerInfoBarNeedShowHistory_getNeedJointUrl(),customer_id);

                Intent intent =new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "拜访历史");
                mContext.startActivity(intent);
            }
        });
    }
    /**
     * Read-only field: no listener of its own, only the formatted best score.
     */
    private static void convertView_ShowHistoryMaxScore(Context context, BaseAdapterEx3.ViewHolder holder, String historyMaxScore) {
        // Holders are reused between rows, so any listener left from an earlier binding is
        // cleared.
        holder.getView(R.id.layoutHistoryMaxScore).setOnClickListener(null);//清除后面点击事件的影响
        holder.getView(R.id.layoutHistoryMaxScore).setVisibility(View.VISIBLE);
        // A null or empty score shows "无"; otherwise the value is formatted by
        // NumberUtils.getPrice.
        holder.getTextView(R.id.txvHistoryMaxScore).setText(TextUtils.isEmpty(historyMaxScore) ? "无" : NumberUtils.getPrice(historyMaxScore));
    }

    /**
     * Same pattern as the best-score field: clear the reused listener, show the view, and show "无"
     * when the value is empty.
     */
    private static void convertView_ShowMaxMaLi(Context context, BaseAdapterEx3.ViewHolder holder, String maxMaLi) {
        holder.getView(R.id.layoutMaxLi).setOnClickListener(null);
        holder.getView(R.id.layoutMaxLi).setVisibility(View.VISIBLE);
        holder.getTextView(R.id.txvMaxMaLi).setText(TextUtils.isEmpty(maxMaLi) ? "无" : NumberUtils.getPrice(maxMaLi));
    }

    /**
     * Shows the target score and makes the field open a target-score web page for this customer.
     */
    private static void convertView_ShowTargetScore(final Context mContext, BaseAdapterEx3.ViewHolder holder,final String customer_id,String targetScore) {
        // Clears any listener from a reused holder before the new one is attached below.
        holder.getView(R.id.layoutTargetScore).setOnClickListener(null);
        holder.getView(R.id.layoutTargetScore).setVisibility(View.VISIBLE);
        holder.getView(R.id.layoutTargetScore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/TargetScore/v11633/#/pages/index",customer_id));
                intent.putExtra("title", "");
                intent.putExtra("是否启用全屏", false);
                intent.putExtra("是否隐藏标题栏", false);
                intent.putExtra("是否使用横屏显示", false);
                mContext.startActivity(intent);
            }
        });
        // The shown score comes from the entity passed in, not from the web page; empty shows "无".
        holder.getTextView(R.id.txvTargetScore).setText(TextUtils.isEmpty(targetScore) ? "无" : NumberUtils.getPrice(targetScore));
    }

    /**
     * Shows a visit count, taken first from a local query and otherwise from the count carried on
     * the entity.
     */
    private static void convertView_ShowVisitCount(Context context, BaseAdapterEx3.ViewHolder holder,String customerID, String recVisitCount) {


        // The query returns a map of counts keyed by customer ID, built on every call, from which
        // only this customer's entry is read.
        String tenDayVisitCount = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_customer_tswkvisitcount))
                .get(customerID);

        holder.getView(R.id.layoutVisitCount).setOnClickListener(null);
        holder.getView(R.id.layoutVisitCount).setVisibility(View.VISIBLE);
        // A missing or blank entry in the map falls back to recVisitCount, the count passed in
        // from the entity.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(tenDayVisitCount)){
            holder.getTextView(R.id.txvVisitCount).setText(NumberUtils.getInt(tenDayVisitCount));
        }else
            holder.getTextView(R.id.txvVisitCount).setText(NumberUtils.getInt(recVisitCount));


    }

    /**
     * Shows a button that opens the arrears and inventory screen for this customer.
     */
    private static void convertView_ShowYuEYuHuo(final Context mContext, BaseAdapterEx3.ViewHolder holder, final String customerID, final String customerName) {
        holder.getView(R.id.btnYuEYuHuo).setVisibility(View.VISIBLE);
        holder.getView(R.id.btnYuEYuHuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Access is checked on each tap. Only customers under the current user open the
                // screen; others get a denial toast.
                if (CustomerEntity.CustomerDao.isBelowCurrentUser(customerID)) {
                    Intent intent = new Intent(mContext, CollectArrearsAndInventoryActivity.class);
                    intent.putExtra("CustomerID", customerID);
                    intent.putExtra("CustomerName", customerName);
                    mContext.startActivity(intent);
                } else {
                    ToastEx.show(R.string.text_label_denied_customerInfo);
                }
            }
        });
    }

    /**
     * Shows the next planned visit date and task type, and shows "异常" in the date field if reading
     * them throws.
     */
    private static void convertView_ShowNextVisit(Context context, BaseAdapterEx3.ViewHolder holder, String customerID) {
        holder.getView(R.id.layoutNextVisit).setOnClickListener(null);
        holder.getView(R.id.layoutNextVisit).setVisibility(View.VISIBLE);
        try {
            // Only the first entry is used: its key holds the date text and its value the visit
            // task name.
            List<KeyValueEntity> list = TS98_VisitSummaryEntity.DAO.getNextVisitDateAndNextVisitTask(customerID);
            if(list.isEmpty()) {
                holder.getTextView(R.id.txvNextVisitDate).setText("无");
                holder.getTextView(R.id.txvNextVisitType).setText("下次拜访");
            }else {
                KeyValueEntity item = list.get(0);
                // Keys shorter than ten characters show "无". Longer keys are cut to their first
                // ten characters, so a key of 19 characters shows only characters 0 to 9.
                if(item.getKey().length()<10) {
                    holder.getTextView(R.id.txvNextVisitDate).setText("无");
                }else{
                    holder.getTextView(R.id.txvNextVisitDate).setText(item.getKey().substring(0,10));
                }
                // The task value is shown with the prefix "下次"; with no entry the label falls back
                // to "下次拜访".
                holder.getTextView(R.id.txvNextVisitType).setText(String.format("下次%s", item.getValue()));
            }
        }catch (Exception e){
            // A null key or any DAO error lands here; the warning log carries the customer ID.
            LogEx.w(TAG, "convertView_ShowNextVisit", customerID,e);
            holder.getTextView(R.id.txvNextVisitDate).setText("异常");
            holder.getTextView(R.id.txvNextVisitType).setText("下次拜访");
        }
    }

    /**
     * Builds the customer's tag chips in a flow layout and adds a button to edit the custom tags.
     * Saving re-runs this method on the same holder to redraw.
     */
    private static void convertView_ShowTags(final Context mContext,final BaseAdapterEx3.ViewHolder viewHolder,final String customerID) {
        AutoFlowLayout autoFlowLayout = (AutoFlowLayout) viewHolder.getView(R.id.layout_tags);
        List<KeyValueEntity> list = new ArrayList<>();
        // Grade tags and fee-agreement tags come first, in that order.
        list.addAll(MS170_CustomerDimEntity.DAO.getCustomerGradeIdAndNameList(customerID));
        list.addAll(MS174_FeeAgreementEntity.DAO.getShortInfo(customerID));
        // Fallback order for fee tags: if there are no grade or fee-agreement tags,
        // InterfaceDownCustomer is tried, and only if that is also empty, the type-05 source.
        if(list.isEmpty()) list.addAll(InterfaceDownCustomer.getInstance().getFeeTagList(customerID));
        if(list.isEmpty()) list.addAll(InterfaceDownCustomer4WorkType05.getInstance().getFeeTagList(customerID));
        // Custom tags are always appended last, whatever the earlier sources returned.
        list.addAll(TS99_CustomerCustomTagEntity.DAO.getKeyValueEntityList(customerID));
        // With no tags from any source the flow layout is hidden, but the add-tag button below
        // still shows.
        autoFlowLayout.setVisibility(list.isEmpty()?View.GONE:View.VISIBLE);
        autoFlowLayout.setAdapter(new AutoFlowAdapter<KeyValueEntity>(list) {
            @Override
            public View getView(int position) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.work_by_customer_list_item_tags_type1, autoFlowLayout, false);
                TextView itemView = (TextView) item;
                KeyValueEntity currentItem = getItem(position);
                // Numbers after a space are cut to one decimal place, so "Fee 12.345" shows "Fee
                // 12.3". Numbers with no leading space are left as they are.
                itemView.setText(currentItem.getValue().replaceAll("( \\d+\\.\\d)\\d*", "$1"));
                // Only tags whose key is blank or starts with "#" get a colour here; other keys
                // keep the chip's layout style.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(currentItem.getKey()) || currentItem.getKey().startsWith("#")) {
                    // The key is turned into a colour by ColorUtils, with a fixed light colour as
                    // the fallback. The text then gets a contrasting colour derived from that
                    // background.
                    int color = ColorUtils.getTextColor(currentItem.getKey(), Color.parseColor("#c7ede5"));
                    itemView.setBackgroundDrawable(ColorUtils.generateRoundDrawable(color));
                    itemView.setTextColor(ColorUtils.getReverseForegroundColor(color));
                }
                return item;
            }
        });
        // The add-tag button is shown whenever the tags part is enabled, even for a customer with
        // no tags.
        viewHolder.getView(R.id.layout_addtag).setVisibility(View.VISIBLE);
        viewHolder.getView(R.id.layout_addtag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices come from the lessee key list "C259"; the customer's current custom tags
                // are passed as the preselected items.
                final List<KeyValueEntity> choiceList = SCM04_LesseeKey.getKeyValueEntityList("C259");
                MessageUtils.showMultiChoiceListDialog(mContext, "请勾选", choiceList,
                        TS99_CustomerCustomTagEntity.DAO.getKeyValueEntityList(customerID), new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity x, KeyValueEntity y) {
                                // Two entries count as the same choice when their keys match,
                                // whatever their display values are.
                                return x.getKey().equals(y.getKey());
                            }
                        }, new MessageUtils.OnMultiItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnMultiItemsSelected(List<KeyValueEntity> selectedItems) {
                                try {
                                    // Saves the new selection for this customer and uploads it; a
                                    // failure shows the exception message and skips the redraw.
                                    new TS99_CustomerCustomTagEntity.DAO().saveSelectedListAndUpload(customerID, selectedItems);
                                    ToastEx.show("保存成功");
                                    // Redraws the chips right away with the same holder and
                                    // customer, which also re-binds the adapter and this button.
                                    convertView_ShowTags(mContext, viewHolder, customerID);
                                } catch (Exception e) {
                                    MessageUtils.showErrorMessageBox(mContext, "保存出现未知异常", e.getMessage(), false);
                                }
                            }
                        });

            }
        });
    }
    /**
     * Hides the whole bar container. It is also public, so callers can collapse the bar without
     * the config check.
     */
    public static void hideAllView(BaseAdapterEx3.ViewHolder holder){
        holder.getView(R.id.layoutOtherKeyInfoBar).setVisibility(View.GONE);
    }

}
