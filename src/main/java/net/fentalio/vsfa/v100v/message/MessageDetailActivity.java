/*
 * Shows one message, chosen by the TID extra, and lets the user reply to it. onCreate loads the
 * message rows and fills the title, type, sender and date. It marks the message read for the
 * logged-in account, queues a recipient upload, and renders the HTML body in the WebLayout's
 * WebView. It then fills the reply and attachment lists, whose data-set observers hide each list
 * and its divider when the list is empty. commitReply saves a reply locally, appends it to
 * replyList, queues its upload and refreshes the reply adapter, so it depends on the fields that
 * onCreate sets.
 */
package net.fentalio.vsfa.v100v.message;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v020v.sync.SyncService;

public class MessageDetailActivity extends VSfaBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Set in onCreate from a scalar query on this message, then overwritten with the relative path
     * of each attachment tapped in onItemClick.
     */
    String url;

    ListView lv_reply;
    ListView lv_appendix;
    /**
     * commitReply appends to this list, and the reply observer checks it for emptiness to decide
     * whether the reply list is shown.
     */
    List<MessageReplyEntity> replyList;
    List<MessageAppendixEntity> appendixList;
    MyAdapter adapter;
    MyAdapter2 adapter2;
    EditText ed_replyText;
    String text;
    MessageReplyEntity newReply;
    /**
     * Key of the displayed message, taken from the launching intent; every query here uses it, and
     * it becomes the MessageID of new replies.
     */
    String TID;

    /**
     * Builds a reply from the edit box, stores it, queues its upload and updates the on-screen
     * list; it runs only from the btnUpdateReceipt click, which is wired at the end of onCreate.
     */
    private void commitReply() {
        text = ed_replyText.getText().toString().trim();
        // The text is already trimmed, so input made only of whitespace is rejected with a toast
        // and nothing is saved.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(text)) {
            ToastEx.makeTextAndShowLong("回复内容不能为空!");
            return;
        }
        newReply = new MessageReplyEntity();
        newReply.setMessageID(TID);
        // One UUID serves both as the reply's TID and as the key of the upload task and upload
        // service call below.
        String id = RandomUtils.getRrandomUUID();//生成主键
        newReply.setTID(id);
        newReply.setReplyText(text);
        newReply.setIsDelete("0");
        newReply.setReplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        MessageReplyEntity.Dao dao = new MessageReplyEntity.Dao(getApplicationContext());
        // The row is stored locally before the upload is queued; the Dao also stamps the replier's
        // person ID, account ID and name from the login entity.
        dao.savaInReply(newReply);
        replyList.add(newReply);
        // Once there are more than three replies, the list is pinned to 24 * 3 = 72 dp, converted
        // to pixels, so it scrolls instead of growing; onCreate applies the same rule.
        if (replyList.size() > 3) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) lv_reply
                            .getLayoutParams();
            layoutParams.height = Utils.dip2px(this, 24 * 3F);
            lv_reply.setLayoutParams(layoutParams);
        }

        //上传操作
        SyncTaskManager.createUploadData(id, "TS15_MessageReply", newReply.getTID());
        SyncService.startUploadDataService(this, "Message", id);

        // Clearing the box prevents a double tap from resubmitting the same text; refresh redraws
        // the list and lets the observer show it after the first reply.
        ed_replyText.setText("");
        adapter.refresh();
        ToastEx.show(R.string.info_commit_success);
    }

    /**
     * Stays null until initWebView runs, which is why the result and back handlers check it first.
     */
    private WebLayout mWebLayout;

    private void initWebView() {
        mWebLayout = findViewById(R.id.webLayout);
        new WebLayoutConfig(this, mWebLayout).init();
    }

    /**
     * Passes activity results on to the web layout once it exists.
     */
    @Override
    public void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        if (mWebLayout != null) {
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first steps through the web layout's history, and the activity closes only when goBack
     * returns false or there is no layout.
     */
    @Override
    public void onBackPressed() {
        if (mWebLayout == null || !mWebLayout.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Shared handler for the title bar's back button and the reply submit button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnUpdateReceipt:
                commitReply();
                break;
        }
    }

    /**
     * The first row supplies the title, the message type key used to skip push messages, and the
     * IsReply flag that controls the reply area.
     */
    List<MS40_MessageEntity> messageDetailList;

    /**
     * The order matters: the web layout must exist before the body is loaded, and replyList and
     * adapter must exist before any reply is committed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        initWebView();

        Intent intent = getIntent();
        // Both extras are the ones MessageListActivity.onItemClick puts on the intent.
        String typeKey = intent.getExtras().getString("typeKey");
        TID = intent.getExtras().getString("TID");
        messageDetailList = new MS40_MessageEntity.Dao(this).getMessageDetailByID(TID);
        if (!messageDetailList.isEmpty()) {

            TextView tv_title = (TextView) findViewById(R.id.txvTitle);
            tv_title.setText(TextUtils.valueOfNoNull(messageDetailList.get(0).getTitle()));
        }
        TextView tv_messageType = (TextView) findViewById(R.id.txvMessageType);
        // The type label comes from typeKey through a static lookup, independent of whether any
        // message rows were found.
        tv_messageType.setText(MS40_MessageEntity.Dao.getMessageTypeName(typeKey));

        MS40_MessageEntity.Dao msdao = new MS40_MessageEntity.Dao(getApplicationContext());
        // A second query supplies the sender, the end date shown as the send time, and the HTML
        // body; if it returns nothing, those fields and the body are left unset.
        List<MS40_MessageEntity> ms40_messageEntityList = msdao.getMessageDetail(TID);
        if (!ms40_messageEntityList.isEmpty()) {
            TextView tv_sentor = (TextView) findViewById(R.id.txvMessageSentor);
            tv_sentor.setText(ms40_messageEntityList.get(0).getSendPersonName());

            TextView tv_sendTime = (TextView) findViewById(R.id.txvSendTime);

            Calendar calendar;
            try {
                // The stored value includes milliseconds; if it cannot be parsed, the send time is
                // left blank instead of aborting onCreate.
                calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", ms40_messageEntityList.get(0).getEndDate());

                tv_sendTime.setText(DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", calendar));
            } catch (ParseException e) {
                tv_sendTime.setText(null);
                e.printStackTrace();
            }

            url = (String) DBHelper.getScalar(R.string.getUrl, new Object[]{TID});

            //检测当前接收人是否存在,update
            String id = (String) DBHelper.getScalar(R.string.sql_get_recipient_message_is_reand_id, new Object[]{TID});
            // Marks the message as read for the logged-in account, whether or not a recipient ID
            // was found.
            DBHelper.execSQL(R.string.updateStaueOfRead, new Object[]{TID, VSfaApplication.getInstance().getLoginEntity().getAccountID()});

            //上传操作
            if (!TextUtils.isEmpty(id) && messageDetailList.size() > 0 && !VSfaPushManager.PUSH_MESSAGE_TYPE_KEY.equals(messageDetailList.get(0).getMessageTypeKey())) {
                SyncTaskManager.createUploadData(id, "RS22_Message_Recipient", id);
                SyncService.startUploadDataService(this, "Message", id);
            }
            // The body is loaded as an HTML string with no base URL, declaring the encoding as
            // utf8.
            mWebLayout.getWebView().loadDataWithBaseURL(null, ms40_messageEntityList.get(0).getContentText(), "text/html", "utf8", null);
        }
        //回复列表
        lv_reply = (ListView) findViewById(R.id.lv_reply);

        MessageReplyEntity.Dao dao = new MessageReplyEntity.Dao(this);
        replyList = dao.getReplyList(TID);
        // The reply list is capped at 72 dp when it has more than three entries, the same rule
        // commitReply applies.
        if (!replyList.isEmpty() && replyList.size() > 3) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) lv_reply
                            .getLayoutParams();
            layoutParams.height = Utils.dip2px(this, 24 * 3F);
            lv_reply.setLayoutParams(layoutParams);
        }
        adapter = new MyAdapter(this, R.layout.messagedetail_reply_item, replyList);
        // Shows or hides the reply list and its divider from replyList's emptiness; an
        // invalidation is handled the same way as a change.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (replyList.isEmpty()) {
                    lv_reply.setVisibility(View.GONE);
                    getView(R.id.line_reply).setVisibility(View.GONE);
                } else {
                    lv_reply.setVisibility(View.VISIBLE);
                    getView(R.id.line_reply).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        // The refresh comes after the observer is registered, so the initial empty check can run
        // on the loaded replies.
        adapter.refresh();
        lv_reply.setAdapter(adapter);

        //附件列表
        lv_appendix = (ListView) findViewById(R.id.lv_appendix);
        MessageAppendixEntity.Dao dao2 = new MessageAppendixEntity.Dao(getApplicationContext());
        // Attachments of this message are loaded with the attachment Dao's getReplyList, keyed by
        // TID.
        appendixList = dao2.getReplyList(TID);
        // With more than two attachments, the list is pinned to 24 * 2 = 48 dp so it scrolls.
        if (!appendixList.isEmpty() && appendixList.size() > 2) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) lv_appendix
                            .getLayoutParams();
            layoutParams.height = Utils.dip2px(this, 24 * 2F);
            lv_appendix.setLayoutParams(layoutParams);
        }
        adapter2 = new MyAdapter2(this, R.layout.messagedetail_appendex_item, appendixList);
        // Mirrors the reply observer for the attachment list and its divider.
        adapter2.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (appendixList.isEmpty()) {
                    lv_appendix.setVisibility(View.GONE);
                    getView(R.id.line_appendix).setVisibility(View.GONE);
                } else {
                    lv_appendix.setVisibility(View.VISIBLE);
                    getView(R.id.line_appendix).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        adapter2.refresh();
        lv_appendix.setAdapter(adapter2);
        lv_appendix.setOnItemClickListener(this);

        // The reply area is hidden when there is no detail row or its IsReply is null or "0"; any
        // other value keeps it visible.
        if (messageDetailList.isEmpty() || messageDetailList.get(0).getIsReply() == null || messageDetailList.get(0).getIsReply().equals("0")) {
            LinearLayout replyLayout = (LinearLayout) findViewById(R.id.linerar_reply);
            replyLayout.setVisibility(View.GONE);
        }
        // Assigned only after the lists are built; the submit listener is attached after it, so
        // commitReply never sees a null box.
        ed_replyText = (EditText) findViewById(R.id.edtBack);

        findViewById(R.id.btnUpdateReceipt).setOnClickListener(this);
    }

    /**
     * Opens an attachment by joining the image server host and the attachment's relative URL, then
     * firing ACTION_VIEW. An empty host logs a warning, shows a missing-parameter toast and stops.
     * Any exception, such as a bad position or no app able to open the address, shows a
     * file-not-found toast.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
        try {
            String mWebUrlHead = CM01_LesseeCM.getImageServerHost();
            if (TextUtils.isEmpty(mWebUrlHead)) {
                LogEx.w("downLogo", "VSfaConfig.getWebUrlHead()获得的数据为空；缺少CM01表C303的配置数据导致无法下载图片!");
                ToastEx.makeTextAndShowLong(getString(R.string.label_LeakOfParamError));
                return;
            }
            url = appendixList.get(position).getAppendixUrl();
            Uri path = Uri.parse(mWebUrlHead + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, path);
            startActivity(intent);
        } catch (Exception e) {
            ToastEx.makeTextAndShowLong(getString(R.string.info_FileNotFound));
        }
    }

    /**
     * Reply rows are shown unfiltered as "name:text", and a null reply text is shown as an empty
     * string.
     */
    public static class MyAdapter extends BaseAdapterEx<MessageReplyEntity> {

        public MyAdapter(Context context, int resource, List<MessageReplyEntity> list) {
            super(context, resource, list);
        }

        @Override
        protected List<MessageReplyEntity> performFiltering(List<MessageReplyEntity> toBeFiltered, CharSequence newText, Object... params) {
            //这里不需要过滤,直接return null
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MessageReplyEntity item) {
            // Stores the entity as the row's tag so it can be read back from the view.
            convertView.setTag(item);
            TextView name = (TextView) convertView.findViewById(R.id.tv_reply_name);
            name.setText(item.getReplyPersonName() + ":" + TextUtils.valueOfNoNull(item.getReplyText()));
            return convertView;
        }
    }

    /**
     * Attachment rows show the file name and a readable file size.
     */
    public static class MyAdapter2 extends BaseAdapterEx<MessageAppendixEntity> {

        public MyAdapter2(Context context, int resource, List<MessageAppendixEntity> list) {
            super(context, resource, list);
        }

        @Override
        protected List<MessageAppendixEntity> performFiltering(List<MessageAppendixEntity> toBeFiltered, CharSequence newText, Object... params) {
            //这里不需要过滤,直接return null
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MessageAppendixEntity item) {
            convertView.setTag(item);
            TextView name = (TextView) convertView.findViewById(R.id.tv_doxName);
            name.setText(item.getAppendixName());
            TextView sizeTv = (TextView) convertView.findViewById(R.id.tv_doxSize);
            // The stored size is converted with a fallback of 0, so a missing or non-numeric size
            // displays as zero bytes; for example, 2048 is shown as about 2 kilobytes.
            sizeTv.setText(Formatter.formatFileSize(mContext, Utils.obj2int(item.getAppendixSize(), 0)));
            return convertView;
        }
    }
}
