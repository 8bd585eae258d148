/*
 * A vertical row view for one settlement entry: it holds a chosen account key, a received-amount
 * field, a paid-amount field, a delete button and an open-payment button. Picking an account from
 * the name label looks up its pay-type record, and that record decides whether the open button is
 * shown. Pressing open then shows an image, launches a web page with amount arguments, or offers a
 * setup screen. Both amount fields call the amount-changed listener when they change. User edits
 * of the received amount also reach a separate string callback, because that field's watcher is
 * attached only while it has focus. Listeners are set through setters and read at event time, so
 * they may be wired after construction.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.CM24_PersonPayTypeEntity;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v030v.main.Setting4ReceiptQrCodeActivity;

//结算
public class MakeCollectionsJieSuanViewModel extends LinearLayout {
    /**
     * Fired after either amount changes, whether from user typing or from setShouKuan收款金额.
     */
    private OnPriceChangedListener mOnAmountChangedListener;
    /**
     * Read only when the open button handles URL type 2, to supply the query arguments for the web
     * page.
     */
    private onGetPayTypeH5ArgumentListListener mGetPayTypeH5ArgumentListListener;
    /**
     * Supplies keys already used by other rows so the picker can leave them out; when it is unset,
     * every account is offered.
     */
    private OnGetSelectedJieSuanAccountKeyListListener mOnGetSelectedJieSuanAccountKeyListListener;
    private OnDeleteActionTriggeredListener mOnDeleteActionTriggeredListener;

    /**
     * Changed only through set结算账户Key, which also refreshes the label and the pay-type record.
     */
    private String m结算账户Key;
    private TextView tv结算账户;

    /**
     * Pay-type record matched to the account key; null hides the open button, and the open handler
     * retries the lookup before it gives up.
     */
    private CM24_PersonPayTypeEntity mCM24_PersonPayTypeEntity;
    /**
     * Passed to ServerConfig.getWebServiceUrl when the type 2 web URL is built.
     */
    private String mCustomerId;

    private EditTextEx2 edt收款金额, edt付款金额;


    public MakeCollectionsJieSuanViewModel(Context context) {
        this(context, null);
    }

    public MakeCollectionsJieSuanViewModel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in initView, so the layout and listeners are in place however the
     * view is created.
     */
    public MakeCollectionsJieSuanViewModel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MakeCollectionsJieSuanViewModel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Picks the C208 key with ORDER 0 that is enabled, not deleted, and has ShowType null or 1;
     * DBHelper.getString turns the cursor result into the returned string.
     */
    public static String getDefaultJieSuanAccountKey() {
        return DBHelper.getString(DBHelper.getCursor(
                "SELECT [KEY] FROM SCM04_LesseeKey WHERE CodeCategory = 'C208' AND IsDelete = 0 AND IsEnabled = 1 AND [ORDER] = 0 AND (ShowType IS NULL OR ShowType = 1)",
                new Object[] {}));
    }

    /**
     * Builds the choices from all C208 entries minus those whose key is in
     * alreadySelectedKeyList1, and a null list filters nothing. Entries are matched by key alone
     * and nothing is preselected. For example, keys A, B and C with [B] already used leave A and
     * C.
     */
    public static void showJieSuanAccountSelectView(Context context,List<String> alreadySelectedKeyList1, final MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity> callback){
        final List<KeyValueEntity> dataList = new ArrayList<>();
        for(KeyValueEntity it:SCM04_LesseeKey.getKeyValueEntityList("C208")){
            if(alreadySelectedKeyList1 == null || !alreadySelectedKeyList1.contains(it.getKey())) {
                dataList.add(it);
            }
        }
        MessageUtils.showSingleChoiceListDialog(context,"结算账户",dataList,null,new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity key1, KeyValueEntity key2) {
                return key1.getKey().equals(key2.getKey());
            }
        },callback);
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String CustomerId) {
        this.mCustomerId = CustomerId;
    }

    public String getFuKuan付款金额() {
        return edt付款金额.getText().toString().trim();
    }

    /**
     * Writes the text first. Only when the lessee setting asks for the collection input view does
     * it show the parent row for a positive amount and hide it otherwise, so "12.5" shows the row
     * while "0" or "-5" hide it.
     */
    public void setFuKuan付款金额(String 付款金额) {
        edt付款金额.setText(付款金额);
        if(CM01_LesseeCM.isNeedShowCollectionInputView()) {
            if (Utils.obj2BigDecimal(付款金额).compareTo(BigDecimal.ZERO) > 0) {
                ((View) (edt付款金额.getParent())).setVisibility(VISIBLE);
            } else {
                ((View) (edt付款金额.getParent())).setVisibility(GONE);
            }
        }
    }

    public String getShouKuan收款金额() {
        return edt收款金额.getText().toString().trim();
    }

    public void setShouKuan收款金额(String 收款金额) {
        // The watcher is taken off while the text is set, so a value set from code never reaches
        // the user-change callback. It is attached again afterwards only if the field has focus,
        // and the amount listener is then called directly.
        edt收款金额.removeTextChangedListener(m收款金额TextChangedListener);
        edt收款金额.setText(收款金额);
        if (edt收款金额.hasFocus())
            edt收款金额.addTextChangedListener(m收款金额TextChangedListener);

        if (mOnAmountChangedListener != null)
            mOnAmountChangedListener.onAmountChanged();
    }

    public String get结算账户Key() {
        return m结算账户Key;
    }

    /**
     * Sets the key, the label and the pay-type record together so they stay in step; the open
     * button is shown only when a record exists for the key.
     */
    public void set结算账户Key(String 结算账户Key) {
        this.m结算账户Key = 结算账户Key;
        tv结算账户.setText(SCM04_LesseeKey.getKeyValues("C208").get(结算账户Key));
        mCM24_PersonPayTypeEntity = new CM24_PersonPayTypeEntity.DAO(VSfaApplication.getInstance()).getItemByC208Key(结算账户Key);
        btnOpen.setVisibility(mCM24_PersonPayTypeEntity == null ? GONE : VISIBLE);
    }

    public String get结算账户Name() {
        return tv结算账户.getText().toString().trim();
    }

    /**
     * Inflates the item layout into this view. In the layout editor it stops right after
     * inflating, so no views are looked up and no listeners are set there.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.work_make_collections_jiesuan_item, this, true);
        if (isInEditMode())
            return;

        tv结算账户 = (TextView) findViewById(R.id.txvAccountName);
        tv结算账户.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes keys used by other rows so this picker hides them; a cancelled choice
                // (null item) leaves the current account unchanged.
                showJieSuanAccountSelectView(getContext(), mOnGetSelectedJieSuanAccountKeyListListener == null ? null : mOnGetSelectedJieSuanAccountKeyListListener.onGetSelectedJieSuanAccountKeyList(), new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity item) {
                        if (item == null)
                            return;
                        set结算账户Key(item.getKey());
                    }
                });
            }
        });

        edt收款金额 = (EditTextEx2) findViewById(R.id.edtShouKuan);
        // With the watcher attached only while the field is focused, only the user's own typing
        // reaches the received-amount callbacks.
        edt收款金额.setOnFocusChangeListener(new SetAsEmptyStringWhenIsZeroOnLostFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edt收款金额.addTextChangedListener(m收款金额TextChangedListener);
                } else {
                    edt收款金额.removeTextChangedListener(m收款金额TextChangedListener);
                }
                // Runs after the watcher has been removed, so the clearing or formatting done on
                // blur fires no callback.
                super.onFocusChange(v, hasFocus);
            }
        });
        findViewById(R.id.btnShouKuanCleanAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button counts as a user change: the user callback gets null before the
                // field is emptied through the silent setter.
                if (mOnShouKuan收款金额ChangedByUserListen != null) {
                    mOnShouKuan收款金额ChangedByUserListen.run(null);
                }
                setShouKuan收款金额(null);
            }
        });


        edt付款金额 = (EditTextEx2) findViewById(R.id.edtFuKuan);
        edt付款金额.setOnFocusChangeListener(new SetAsEmptyStringWhenIsZeroOnLostFocusListener());
        // Unlike the received-amount watcher, this one stays attached, so any change reaches the
        // amount listener, including those from setFuKuan付款金额 and the clear button.
        edt付款金额.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (mOnAmountChangedListener != null)
                    mOnAmountChangedListener.onAmountChanged();
            }
        });
        findViewById(R.id.btnFuKuanCleanAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt付款金额.setText(null);
            }
        });
        // Under this setting the row starts hidden; setFuKuan付款金额 shows it once a positive amount
        // is set.
        if(CM01_LesseeCM.isNeedShowCollectionInputView())
            ((View) (edt付款金额.getParent())).setVisibility(GONE);


        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs confirmation, and only the yes answer passes this view to the
                // delete listener.
                MessageUtils.showQuestionMessageBox(getContext(), R.string.info_ensure_delete,
                        R.string.answer_no,
                        null,
                        R.string.answer_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mOnDeleteActionTriggeredListener != null)
                                    mOnDeleteActionTriggeredListener.OnDeleteActionTriggered(MakeCollectionsJieSuanViewModel.this);
                            }
                        });
            }
        });

        btnOpen = findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the lookup because the record may have been missing when the key was
                // set, or cleared after the setup screen was opened.
                if (mCM24_PersonPayTypeEntity == null)
                    mCM24_PersonPayTypeEntity = new CM24_PersonPayTypeEntity.DAO(VSfaApplication.getInstance()).getItemByC208Key(m结算账户Key);
                if(mCM24_PersonPayTypeEntity == null)
                    return;
                // A blank or zero received amount stops here with a toast, before any pay view
                // opens.
                if(initView_checkIsCanNotOpenPayView()){
                    return;
                }
                // URL type 1 shows URLText as a large image, type 2 opens it as a web page, and
                // any other value offers the setup screen.
                switch (mCM24_PersonPayTypeEntity.getURLType()) {
                    case 1:
                        ShowBigPicActivity.showImage(getContext(), mCM24_PersonPayTypeEntity.getURLText());
                        break;
                    case 2:
                        // Each argument is appended as "&key=value", with the value URI-encoded
                        // and the key left as is. For example, PayAmount 12.50 adds
                        // "&PayAmount=12.50" after the URL from ServerConfig.
                        String url = ServerConfig.getWebServiceUrl(mCM24_PersonPayTypeEntity.getURLText(), getCustomerId());
                        StringBuilder sb = new StringBuilder(url);
                        List<KeyValueEntity> payTypeH5ArgumentList = mGetPayTypeH5ArgumentListListener.getPayTypeH5ArgumentList();
                        // The received amount goes into the listener's returned list as PayAmount,
                        // after the listener's own arguments.
                        payTypeH5ArgumentList.add(new KeyValueEntity("PayAmount",getShouKuan收款金额()));
                        for (KeyValueEntity keyValueEntity : payTypeH5ArgumentList) {
                            sb.append(String.format("&%s=%s", keyValueEntity.getKey(), WebJavascriptBridge.encodeURIComponent(keyValueEntity.getValue())));
                        }
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("url", sb.toString());
                        getContext().startActivity(intent);
                        break;
                    default:
                        new AlertDialog.Builder(getContext())
                                .setCancelable(true)
                                .setTitle("未设置")
                                .setMessage("结算账户对应的二维码可到以下页面设置:\n主界面 - 更多 - 支付设置 - 收款二维码")
                                .setNegativeButton("立即设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cleared so the next open press reloads the record and
                                        // picks up what the setup screen saved.
                                        mCM24_PersonPayTypeEntity = null;
                                        getContext().startActivity(new Intent(getContext(), Setting4ReceiptQrCodeActivity.class));
                                    }
                                })
                                .setPositiveButton("取消",null)
                                .show();
                }
            }
        });
    }

    /**
     * Returns true when the pay view must not open. That happens when the received text is blank
     * or parses to zero, with 0.0 given as the default. BigDecimal.compareTo ignores scale, so "0"
     * and "0.00" both block.
     */
    private boolean initView_checkIsCanNotOpenPayView() {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getShouKuan收款金额()) ||
                Utils.obj2BigDecimal(getShouKuan收款金额(),0.0).compareTo(BigDecimal.ZERO) == 0){
            ToastEx.show("收款金额不能为空或0!");
            return true;
        }else {
            return false;
        }
    }

    public void setGetPayTypeH5ArgumentListListener(onGetPayTypeH5ArgumentListListener getPayTypeH5ArgumentListListener) {
        mGetPayTypeH5ArgumentListListener = getPayTypeH5ArgumentListListener;
    }

    public void setOnAmountChangedListener(OnPriceChangedListener onAmountChangedListener) {
        mOnAmountChangedListener = onAmountChangedListener;
    }

    public void setOnDeleteActionTriggeredListener(OnDeleteActionTriggeredListener onDeleteActionTriggeredListener) {
        mOnDeleteActionTriggeredListener = onDeleteActionTriggeredListener;
    }

    public void setOnGetSelectedJieSuanAccountKeyListListener(OnGetSelectedJieSuanAccountKeyListListener onGetSelectedJieSuanAccountKeyListListener) {
        mOnGetSelectedJieSuanAccountKeyListListener = onGetSelectedJieSuanAccountKeyListListener;
    }

    /**
     * Receives the new text when the user edits the received amount, or null when the clear button
     * is pressed.
     */
    private Runnable1<String> mOnShouKuan收款金额ChangedByUserListen;
    public void setOnShouKuan收款金额HadChangedByUser(Runnable1<String> 回调) {
        mOnShouKuan收款金额ChangedByUserListen = 回调;
    }

    private View btnDelete;
    private View btnOpen;

    /**
     * Slides the delete button in from one width to the right when shown, and out to the right
     * when hidden, over 250 ms. The visibility changes at once and the animation plays on that
     * change.
     */
    public void showDeleteActionView(boolean isShow) {
        if (isShow) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(250);
            btnDelete.setAnimation(animation);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(250);
            btnDelete.setAnimation(animation);
            btnDelete.setVisibility(View.GONE);
        }
    }

    public interface OnPriceChangedListener {
        void onAmountChanged();
    }

    public interface onGetPayTypeH5ArgumentListListener {
        List<KeyValueEntity> getPayTypeH5ArgumentList();
    }

    public interface OnDeleteActionTriggeredListener {
        void OnDeleteActionTriggered(MakeCollectionsJieSuanViewModel itemView);
    }

    public interface OnGetSelectedJieSuanAccountKeyListListener {
        List<String> onGetSelectedJieSuanAccountKeyList();
    }

    /**
     * On focus loss, blank text is left alone. Text that Utils.obj2double reads as 0, with 0 as
     * its default, is cleared, so "0.0" becomes empty. Anything else is rewritten through
     * NumberUtils.getPrice.
     */
    static class SetAsEmptyStringWhenIsZeroOnLostFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                return;
            String price = ((TextView) v).getText().toString().trim();
            if (TextUtils.isEmptyOrOnlyWhiteSpace(price))
                return;
            ((TextView) v).setText(Utils.obj2double(price, 0d) == 0d ? "" : NumberUtils.getPrice(price));
        }
    }

    /**
     * One shared instance, so the focus handler and setShouKuan收款金额 can detach and reattach the
     * same watcher. It sends the text to the user callback first, then calls the amount listener.
     */
    private final TextWatcher m收款金额TextChangedListener = new DebounceHelper.TextWatcherEx() {
        @Override
        public void afterTextChangedEx(Editable s) {
            if (mOnShouKuan收款金额ChangedByUserListen != null) {
                mOnShouKuan收款金额ChangedByUserListen.run(String.valueOf(s));
            }
            if (mOnAmountChangedListener != null)
                mOnAmountChangedListener.onAmountChanged();
        }
    };
}
