/*
 * Shows the user's watched customers as a searchable list with photo, contacts, a dial action,
 * visit history and an unwatch action. onCreate calls initData before building any views. initData
 * reads the remote watch-record TIDs from the local database. If there are none, it loads the
 * watched customers straight from the DAO. Otherwise it asks the server for those customers,
 * parses and saves them, reloads the list and refreshes the adapter. mCustomerList is shared by
 * the activity, the download callback and InnerAdapter, and unwatching removes from it and then
 * reapplies the current search text.
 */
package net.fentalio.vsfa.v105v.report.personal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemLocationBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMyWatchingCustomerListActivity extends VSfaBaseActivity
{
    private final static String TAG = "PersonalMyWatchingCustomerListActivity";
    /**
     * Backing list that InnerAdapter receives directly, so clearing or removing here changes what
     * the adapter filters and shows.
     */
    private final List<CustomerEntity> mCustomerList = new ArrayList<>();
    private InnerAdapter mAdapter;
    /**
     * Created in initData and used by both load paths to read the watched customers from the local
     * database.
     */
    private CustomerEntity.CustomerDao mDAO;

    /**
     * Fills mCustomerList synchronously only when no remote watch records exist; otherwise the
     * list stays as it was until the download callback fills it.
     */
    private void initData()
    {
        mDAO = new CustomerEntity.CustomerDao(this);
        // Each row is the TID of a customer referenced by a remote watch record; their count
        // decides which load path runs.
        List<String> remouteCusTidList = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_remote_watching_customer_tid_list));
        if(remouteCusTidList.size() == 0)
        {
            mCustomerList.clear();
            mCustomerList.addAll(mDAO.getWatchingCustomerList());
        }else
        {
            initData_DownloadRemoteCustomerInfo(remouteCusTidList);
        }
    }

    /**
     * Fetches the full customer records for the given TIDs and saves them locally, then rebuilds
     * the list from the database. The callback calls mAdapter.refresh(), and mAdapter is assigned
     * in onCreate only after initData returns.
     */
    private void initData_DownloadRemoteCustomerInfo(final List<String> remouteCusTidList)
    {
        final JsonObject postData = new JsonObject();
        // The TIDs are sent as a JSON array under CustomerIDs, in the order the query returned
        // them.
        postData.add("CustomerIDs", JsonUtils.getGson().toJsonTree(remouteCusTidList));

        new AsyncGetInterface<AsyncResponseData>(this, "BaseData.Customer.GetCustomerByID", postData, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseData>()
        {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseData result) {
                try
                {
                    // A server error is logged and shown as a toast, and mCustomerList is left
                    // untouched.
                    if(result.isResultHadError())
                    {
                        LogEx.w("BaseData.Customer.GetCustomerByID", result);
                        ToastEx.makeTextAndShowLong("BaseData.Customer.GetCustomerByID" + result.Message);
                        return;
                    }
                    // Customers arrives as a string holding a JSON array, so a missing, empty or
                    // blank string is treated as no data.
                    if(result.Data == null || TextUtils.isEmptyOrOnlyWhiteSpace(result.Data.Customers))
                    {
                        LogEx.w("BaseData.Customer.GetCustomerByID", "下载到的数据为空");
                        MessageUtils.showErrorMessageBox(mContext, "下载到的数据为空", String.format("应该下载到%s条数据.", remouteCusTidList.size()), true);
                        return;
                    }
                    JSONArray remoteCusList = new JSONArray(result.Data.Customers);
                    // Nothing is saved unless every requested customer came back. For example, 3
                    // TIDs sent and 2 objects received shows "should download 3, got 2" and
                    // returns.
                    if(remoteCusList.length() != remouteCusTidList.size())
                    {
                        MessageUtils.showErrorMessageBox(mContext, "下载到的数据项数量不正确", String.format("应该下载到%s条数据.\n实际下载到%s条数据.", remouteCusTidList.size(), remoteCusList.length()), true);
                        return;
                    }
                    List<CustomerEntity> remouteCusCeList = new ArrayList<>(remoteCusList.length());
                    for (int i = 0; i < remoteCusList.length(); i++)
                    {
                        JSONObject jsonCustomer = remoteCusList.getJSONObject(i);

                        remouteCusCeList.add(initData_ParseCustomerJSON(jsonCustomer));
                    }
                    if(remouteCusCeList.size() != remouteCusTidList.size())
                    {
                        MessageUtils.showErrorMessageBox(mContext, "下载到的数据项数量不正确", String.format("应该下载到%s条数据.\n实际下载到%s条数据.", remouteCusTidList.size(), remouteCusCeList.size()), true);
                        return;
                    }
                    // Saves first and then reloads through mDAO, so the list reflects the stored
                    // rows rather than the parsed objects.
                    CustomerEntity.CustomerDao dao = new CustomerEntity.CustomerDao(mContext);
                    dao.save(remouteCusCeList);
                    mCustomerList.clear();
                    mCustomerList.addAll(mDAO.getWatchingCustomerList());
                    mAdapter.refresh();
                } catch (Exception e)
                {
                    // This also catches JSON parse failures and save failures, and shows them as
                    // an error box with the exception text.
                    LogEx.e(TAG, "接口执行完毕后的回调异常", e, JsonUtils.toJson(result));
                    MessageUtils.showErrorMessageBox(mContext, "处理下载的数据时发生异常", String.format("请截图联系管理员.\n%s", e.toString()), true);
                }
            }
        }, AsyncResponseData.class).execute();
    }

    /**
     * Copies each JSON key into ContentValues under the same name, with three exceptions. Server
     * bookkeeping fields are dropped. IsDelete and IsEnabled are forced to 0 and 1 whatever the
     * server sent. Null or empty values are omitted. setValues is only called after a non-empty
     * value is put, so an object whose keys are all skipped or forced returns an entity that never
     * received values.
     */
    private CustomerEntity initData_ParseCustomerJSON(JSONObject jsonCustomer) throws JSONException
    {
        CustomerEntity entity = new CustomerEntity();
        ContentValues values = new ContentValues();
        Iterator<String> keys = jsonCustomer.keys();
        while (keys.hasNext())
        {
            String key = TextUtils.valueOfNoNull(keys.next());
            //跳过服务端的系统字段
            if (TextUtils.isEmpty(key)
                    || "DomainID".equalsIgnoreCase(key)
                    || "LastUpdatePersonID".equalsIgnoreCase(key)
                    || "LastUpdateAccountID".equalsIgnoreCase(key)
                    || "LastUpdateDateTime".equalsIgnoreCase(key)
                    || "CreatePersonID".equalsIgnoreCase(key)
                    || "CreateAccountID".equalsIgnoreCase(key)
                    || "CreateDateTime".equalsIgnoreCase(key)
                    || "RVersion".equalsIgnoreCase(key))
            {
                continue;
            }
            //本地保存为未删除且已启用
            if ("IsDelete".equals(key))
            {
                values.put(key, "0");
                continue;
            }
            if ("IsEnabled".equals(key))
            {
                values.put(key, "1");
                continue;
            }
            // A JSON null comes back as the text "null", which the next check drops along with
            // empty strings.
            String value = TextUtils.valueOfNoNull(jsonCustomer.get(key));
            if (!"null".equals(value) && !TextUtils.isEmpty(value))
            {
                values.put(key, value);
                entity.setValues(values);
            }
        }
        return entity;
    }

    /**
     * initData runs before setContentView, so in the local path the title count below is already
     * correct. In the download path it shows the count held before the download completes, until
     * the data-set observer updates it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.my_watching_customer_list);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(String.format("%s(%s)", TextUtils.getString(R.string.text_my_watching_customer), mCustomerList.size()));
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        // The debounced watcher filters through the adapter, and the filtered result drives the
        // title through the observer registered below.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                mAdapter.filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);

        // Rebinds rows when a customer image download broadcast arrives so the new photo replaces
        // the placeholder. The null check is needed because this receiver is registered before
        // mAdapter is assigned.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (mAdapter != null)
                {
                    mAdapter.refresh();
                }
            }
        });

        mAdapter = new InnerAdapter(this, mCustomerList);
        // Keeps the title count in step with the adapter. When no filter hides rows it shows the
        // total, for example "(10)". Otherwise it shows shown/total, for example "(3/10)".
        mAdapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                int originSize = mAdapter.getOriginaItems().size();
                int filterSize = mAdapter.getCount();
                if (filterSize == originSize)
                {
                    getTextView(R.id.txvTitle).setText(String.format("%s(%s)", TextUtils.getString(R.string.text_my_watching_customer), originSize));
                }
                else
                {
                    getTextView(R.id.txvTitle).setText(String.format("%s(%s/%s)", TextUtils.getString(R.string.text_my_watching_customer), filterSize, originSize));
                }
            }

            @Override
            public void onInvalidated()
            {
                onChanged();
            }
        });
        getListView(R.id.listView).setAdapter(mAdapter);
        // Tapping a row opens the same visit-history web page as the row's history button, keyed
        // by the customer TID.
        getListView(R.id.listView).setOnItemClickListener(new OnItemClickListenerEx<CustomerEntity>()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, final CustomerEntity customerInfo)
            {
                String url = ServerConfig.getWebServiceUrl("/H5/Module/Mengniu/view.visit.comment.ng.html", customerInfo.getTID());
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "拜访历史");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters the image receiver registered in onCreate so it no longer refreshes the
        // adapter after destroy.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Response wrapper whose Data is a ResponseData.
     */
    public static class AsyncResponseData extends AsyncBaseEntity<ResponseData>
    {

    }

    public static class ResponseData
    {
        /**
         * Customer records as a JSON array text, parsed with JSONArray in the download callback.
         */
        public String Customers;
    }

    /**
     * Binds each watched customer to a list row and filters by a search keyword over the name,
     * contacts and address.
     */
    class InnerAdapter extends BaseAdapterEx3<CustomerEntity>
    {
        public InnerAdapter(Context context, List<CustomerEntity> list)
        {
            super(context, R.layout.my_watching_customer_list_item, list);
        }

        @Override
        public void convertView(ViewHolder holder, final CustomerEntity item)
        {
            ImageView imgCustomerPhone = holder.getImageView(R.id.imgCustomerPhone);
            // Photo states: no image name shows the no-photo icon; a file already on storage is
            // loaded from its path; otherwise a placeholder is shown and a download is started.
            // The download broadcast later triggers a refresh that reaches the second branch.
            if ("null".equals(item.getCustormerImage()) || TextUtils.isEmpty(item.getCustormerImage()))
            {
                imgCustomerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
            }
            else if (VSfaConfig.getImageSDFile(item.getCustormerImage()).exists())
            {
                ImageUtils.setImageViewBitmap(imgCustomerPhone, VSfaConfig.getImageSDFile(item.getCustormerImage()).getAbsolutePath());
            }
            else
            {
                imgCustomerPhone.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, item.getCustormerImage());
            }
            holder.getTextView(R.id.txvCustomerName).setText(item.getCustomerName());
            CustomerListItemLocationBar.convertView(mContext, holder, item);
            holder.getTextView(R.id.tv_distance).setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the row height the same whether or not a contact is
            // present.
            holder.getTextView(R.id.tv_contactor).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(item.getContactor()) ? View.INVISIBLE : View.VISIBLE);
            holder.getTextView(R.id.tv_contactor).setText(String.format("%s%s", getString(R.string.label_TheContact), item.getContactor()));
            holder.getTextView(R.id.tv_contactorPhone).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(item.getContactorPhoneOrTel()) ? View.INVISIBLE : View.VISIBLE);
            holder.getTextView(R.id.tv_contactorPhone).setText(String.format("%s%s", getString(R.string.label_ThePhone), TextUtils.valueOfNoNull(item.getContactorPhoneOrTel())));
            holder.getTextView(R.id.tv_contactorPhone).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MessageUtils.showMessageBox(mActivity, R.drawable.ic_work_customer_phone, R.string.label_warning_infomation, String.format("是否要拨打门店 %s \n电话 %s ?", TextUtils.valueOfNoNull(item.getCustomerName()), TextUtils.valueOfNoNull(item.getContactorPhoneOrTel())), R.string.info_cancle, null, R.string.info_sure, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            // The number is read again when the user confirms and only dialled if
                            // it is not blank.
                            String phoneOrTel = item.getContactorPhoneOrTel();
                            if (!TextUtils.isEmptyOrOnlyWhiteSpace(phoneOrTel))
                                Utils.makeDial(TextUtils.valueOfNoNull(phoneOrTel));
                        }
                    });
                }
            });
            holder.getView(R.id.txvStatus).setVisibility(View.GONE);
            holder.getView(R.id.btnVisitHistory).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String url = ServerConfig.getWebServiceUrl("/H5/Module/Mengniu/view.visit.comment.ng.html", item.getTID());
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "拜访历史");
                    mContext.startActivity(intent);
                }
            });
            holder.getView(R.id.btnCancelWatching).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Non-cancelable confirm dialog, so the user must answer Yes or No before
                    // continuing.
                    new AlertDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setMessage(String.format("是否取消关注“%s”？", item.getCustomerName()))
                            .setNegativeButton(R.string.label_No, null)
                            .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    try
                                    {
                                        // Looks up the remote watch-record TID for this customer
                                        // with the "0" argument. A blank result means no such
                                        // local record, and the unwatch stops before anything is
                                        // changed.
                                        String remoteTid = DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, item.getTID(), "0");
                                        if(TextUtils.isEmptyOrOnlyWhiteSpace(remoteTid))
                                        {
                                            MessageUtils.showErrorMessageBox(mActivity, "取消关注失败", String.format("在本地找不到“%s”的关注记录,导致取消关注失败.", item.getCustomerName()), false);
                                            return;
                                        }
                                        // Marks the record locally with "1", then queues it for
                                        // upload under a fresh UUID task id and starts the upload
                                        // service for that task. The item is removed from the list
                                        // only after these steps succeed.
                                        DBHelper.execSQLByArgs(R.string.sql_update_remote_watching_customer_by_tid, remoteTid, "1");
                                        String templateId = RandomUtils.getRrandomUUID();
                                        SyncTaskManager.createUploadData(mContext, templateId, "RS96_CustomerFocus", remoteTid);
                                        SyncService.startUploadDataService(mContext, "WatchingInfo", templateId);

                                        // Removing from the shared list and refiltering with the
                                        // current search text keeps the visible rows, and through
                                        // the observer the title count, consistent.
                                        mCustomerList.remove(item);
                                        InnerAdapter.this.filter(getEditText(R.id.edtSearch).getText());
                                    } catch (Exception e)
                                    {
                                        LogEx.e(TAG, "取消关注时发生未知异常", e);
                                        MessageUtils.showErrorMessageBox(mContext, "取消关注时发生未知异常", String.format("请截图联系管理员.\n%s", e.toString()), false);
                                    }
                                }
                            })
                            .create().show();
                }
            });
        }

        @Override
        protected List<CustomerEntity> performFiltering(final List<CustomerEntity> data, CharSequence keyword, Object... args)
        {
            // A blank keyword returns the unfiltered data itself, so the observer then sees equal
            // sizes and shows only the total.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(keyword)) return data;
            final String CUSTOMERNAME_CONTRACTOR_CONTRACTORTEL_ADDRESS_CONTACTORPHONE = keyword.toString();
            final List<CustomerEntity> filterList = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            for (CustomerEntity itemInfo : data)
            {
                // The builder is reused per item. The five fields are joined with no separator and
                // searched as a single case-sensitive substring, so a keyword can span a field
                // boundary: name "AB" followed by contact "CD" matches "BC".
                sb.delete(0, sb.length());
                sb.append(itemInfo.getCustomerName());
                sb.append(itemInfo.getContactor());
                sb.append(itemInfo.getContactorTel());
                sb.append(itemInfo.getAddress());
                sb.append(itemInfo.getContactorPhone());
                // Items failing the substring test can still match through pinyin matching on the
                // customer name alone.
                if(!sb.toString().contains(CUSTOMERNAME_CONTRACTOR_CONTRACTORTEL_ADDRESS_CONTACTORPHONE) && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(itemInfo.getCustomerName()), CUSTOMERNAME_CONTRACTOR_CONTRACTORTEL_ADDRESS_CONTACTORPHONE, 7))
                {
                    continue;
                }
                filterList.add(itemInfo);
            }
            return filterList;
        }
    }
}
