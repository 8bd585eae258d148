/*
 * Wraps a barcode scanner service behind static calls. enableScan registers one app-wide receiver
 * for the service's success, ready and stopped broadcasts, then sends the service an intent to
 * start scanning. disableScan and stopScanService unregister that receiver and turn the service
 * off. BluetoothScannerConfig decides on every call whether the Bluetooth or the built-in service
 * action is used. Buttons set up by initScanButton sit in a weak set so the receiver can switch
 * their icons between connecting, connected and error. onBarCodeScannedAndChooseOnlyOne resolves a
 * scanned code to one product, and showAndVibrateAndSpeakTip gives toast, speech and vibration
 * feedback.
 */
package net.fentalio.vsfa.v006v.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fentalio.framework.Callable1;
import net.fentalio.framework.Callable2;
import net.fentalio.framework.Runnable2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v009v.float_helper.TTSHelper;

public class ScanHelper {
    public static final String INTENT_EXTRA_KEY_NAME_SCAN_RESULT = "android.intent.extra.scan_result";//扫描结果
    public static final String INTENT_EXTRA_KEY_NAME_SCAN_RAW_RESULT = "android.intent.extra.scan_raw_result";//未过滤的扫描结果
    public static final String INTENT_EXTRA_KEY_NAME_ENABLE_SCAN = "android.intent.extra.enable_scan";//是否启用扫描
    public static final String INTENT_EXTRA_KEY_NAME_ENABLE_BEEP = "android.intent.extra.enable_beep";
    public static final String INTENT_ACTION_FOR_SCAN_SUCCESS = "android.intent.action.ON_SCAN_SUCCESS";//扫描成功
    public static final String INTENT_ACTION_FOR_SCAN_READY = "android.intent.action.ON_SCAN_READY";//准备好了
    public static final String INTENT_ACTION_FOR_SCAN_SERVICE = "android.intent.action.QR_SCANER";
    public static final String INTENT_ACTION_FOR_SCAN_SERVICE_BY_BLUETOOTH = "android.intent.action.QR_SCANER_BY_BLUETOOTH";
    private static final String TAG = "ScanHelper";
    /**
     * Serves only as the shared lock object for enableScan, disableScan and stopScanService, so
     * replacing or clearing mIntentReceiver never interleaves between threads.
     */
    private static final Integer HANDLER_WHAT_ID = 66779;
    
    /**
     * Buttons whose icons follow the Bluetooth connection state; weak keys let a destroyed
     * screen's button drop out without explicit removal, and the map values are never used.
     */
    private static final WeakHashMap<ImageView, Object> sLastbtnScanCodeWeakList = new WeakHashMap<>();


    //<editor-fold desc="扫码和监听并显示扫码状态">
    public static final String INTENT_ACTION_FOR_SCAN_STOPED =  "android.intent.action.ON_SCAN_STOPED";
    /**
     * A null button is ignored. In Bluetooth mode the caller's click listener is not used: a tap
     * starts a connection through enableScan unless the service already runs, and a long press
     * opens the scanner settings. Otherwise the button shows the plain scan icon and keeps the
     * caller's listener.
     */
    public static void initScanButton(final Context context, ImageView btnScanCode, final OnBarCodeScannedListener onBarCodeScannedListener, View.OnClickListener btnScanCodeOnClickListener) {
        if(btnScanCode == null){
            return;
        }
        if (BluetoothScannerConfig.isEnableBluetoothScanner()) {
            // Tracking the button here is what lets the three show methods update its icon later.
            if(!sLastbtnScanCodeWeakList.containsKey(btnScanCode)){
                sLastbtnScanCodeWeakList.put(btnScanCode,null);
            }
            btnScanCode.setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                @Override
                public void onClickEx(View v) {
                    if(BluetoothScannerScanService.isServiceRunning(context)){
                        ToastEx.show("扫描枪·已连接");
                    }else {
                        ToastEx.show("连接扫描枪中");
                        // enableScan both registers the receiver and sends the start intent, and
                        // it switches the tracked buttons to the connecting icon until a ready
                        // broadcast arrives.
                        enableScan(context, onBarCodeScannedListener);
                    }
                }
            });
            btnScanCode.setOnLongClickListener(v -> {
                context.startActivity(new Intent(context, BluetoothScannerConfigActivity.class));
                return true;
            });
        } else {
            btnScanCode.setImageResource(R.drawable.ic_scan);
            btnScanCode.setOnClickListener(btnScanCodeOnClickListener);
        }
    }

    /**
     * Sets the connecting drawable on every tracked button and starts it when it is
     * frame-animated, so the icon keeps animating until a ready or stopped broadcast replaces it.
     */
    public static void showBluetoothButtonConnecting(){
        for(ImageView imageView:sLastbtnScanCodeWeakList.keySet()){
            if(imageView == null){ return; }
            imageView.setImageResource(R.drawable.ic_bluetooth_connecting);
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof  AnimationDrawable){
                AnimationDrawable anim  = (AnimationDrawable)drawable;
                anim.start();
            }
        }
    }
    /**
     * Stops a running connecting animation before swapping the image; reached from enableScan when
     * the service already runs and from the ready broadcast.
     */
    private static void showBluetoothButtonConnectOk(){
        for(ImageView imageView:sLastbtnScanCodeWeakList.keySet()){
            if(imageView == null){ return; }
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof  AnimationDrawable){
                AnimationDrawable anim  = (AnimationDrawable)drawable;
                if(anim.isRunning()) {
                    anim.stop();
                }
            }
            imageView.setImageResource(R.drawable.ic_bluetooth_ok);
        }
    }
    /**
     * Same steps as the connected case but with the error icon; triggered by the stopped
     * broadcast.
     */
    private static void showBluetoothButtonConnectError(){
        for(ImageView imageView:sLastbtnScanCodeWeakList.keySet()){
            if(imageView == null){ return; }
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof  AnimationDrawable){
                AnimationDrawable anim  = (AnimationDrawable)drawable;
                if(anim.isRunning()) {
                    anim.stop();
                }
            }
            imageView.setImageResource(R.drawable.ic_bluetooth_error);
        }
    }

    /**
     * Sends no stop intent when no receiver is registered, so a call before enableScan or a second
     * call in a row only passes the null check.
     */
    public static void disableScan(Context context) {
        if(context == null ){ return; }
        try {
            synchronized (HANDLER_WHAT_ID) {
                if (mIntentReceiver == null) {
                    return;
                }
                try {
                    // Unregistering a receiver that is no longer registered throws
                    // IllegalArgumentException, which is ignored.
                    context.getApplicationContext().unregisterReceiver(mIntentReceiver);
                } catch (IllegalArgumentException ignored) {
                }
                // Clearing the field makes a later disableScan return early and tells enableScan
                // there is nothing to unregister.
                mIntentReceiver = null;
            }
            String scanServiceAction = getIntentActionForScanService();
            // In Bluetooth mode the stop request is skipped when the service is not running, since
            // startService would otherwise create the service just to deliver the disable flag.
            if(scanServiceAction.equals(INTENT_ACTION_FOR_SCAN_SERVICE_BY_BLUETOOTH) && !BluetoothScannerScanService.isServiceRunning(context)){
                LogEx.d(TAG,"disableScan","检测到服务已经不运行了,忽略本次调用");
                return;
            }
            Intent stopScanIntent = new Intent();
            stopScanIntent.setAction(scanServiceAction);
            stopScanIntent.putExtra(INTENT_EXTRA_KEY_NAME_ENABLE_SCAN, false);
            // Restricting the intent to this app's package makes it resolve only to the app's own
            // service.
            stopScanIntent.setPackage(context.getPackageName());
            context.startService(stopScanIntent);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception ex){
            LogEx.e(TAG, "disableScan", ex);
        }
    }

    private static BroadcastReceiver mIntentReceiver = null;//为了保证接收者只有一个的简单办法是不能重复注册

    /**
     * Evaluated on each call, so changing the Bluetooth setting between enableScan and disableScan
     * sends the stop request to the other service action.
     */
    private static String getIntentActionForScanService(){
        return BluetoothScannerConfig.isEnableBluetoothScanner()?
                INTENT_ACTION_FOR_SCAN_SERVICE_BY_BLUETOOTH:
                INTENT_ACTION_FOR_SCAN_SERVICE;
    }
    /**
     * Replaces any earlier receiver with one bound to the new listener, so only the most recent
     * caller receives scan results. A listener that is neither an OnBarCodeScannedWeakListener nor
     * a class whose superclass differs from Object makes the receiver constructor throw, and that
     * exception is only logged here.
     */
    public static void enableScan(Context context, OnBarCodeScannedListener onBarCodeScannedListener) {
        if(context == null ){ return; }
        try {
            synchronized (HANDLER_WHAT_ID) {
                if (mIntentReceiver != null) {
                    try {
                        context.getApplicationContext().unregisterReceiver(mIntentReceiver);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                // One receiver object is registered under three filters; a single
                // unregisterReceiver call removes all of them, which is why one field is enough to
                // track it.
                mIntentReceiver = new ScanResultBroadcastReceiver(onBarCodeScannedListener);
                IntentFilter filterScanResult = new IntentFilter(INTENT_ACTION_FOR_SCAN_SUCCESS);
                // Registration uses the application context so the receiver outlives the calling
                // screen, and each unregister call uses the application context to match.
                registerScanReceiver(context.getApplicationContext(), mIntentReceiver, filterScanResult);
                filterScanResult = new IntentFilter(INTENT_ACTION_FOR_SCAN_READY);
                registerScanReceiver(context.getApplicationContext(), mIntentReceiver, filterScanResult);
                filterScanResult = new IntentFilter(INTENT_ACTION_FOR_SCAN_STOPED);
                registerScanReceiver(context.getApplicationContext(), mIntentReceiver, filterScanResult);
            }
            // The icon starts as connected when the service is already up; otherwise it animates
            // as connecting until the service broadcasts ready.
            if(BluetoothScannerScanService.isServiceRunning(context)){
                showBluetoothButtonConnectOk();
            }else {
                showBluetoothButtonConnecting();
            }
            Intent startScanIntent = new Intent();
            startScanIntent.setAction(getIntentActionForScanService());
            startScanIntent.putExtra(INTENT_EXTRA_KEY_NAME_ENABLE_SCAN, true);
            startScanIntent.putExtra(INTENT_EXTRA_KEY_NAME_ENABLE_BEEP, true);
            startScanIntent.setPackage(context.getPackageName());
            context.startService(startScanIntent);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception ex){
            LogEx.e(TAG, "enableScan", ex);
        }
    }

    /**
     * From Android 13 (TIRAMISU) the not-exported flag stops other apps from delivering these
     * actions to the receiver; older versions use the plain overload.
     */
    private static void registerScanReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts the service with no extras and registers no receiver, unlike enableScan; a null
     * context ends in a logged exception.
     */
    public static void startScanService(Context context) {
        try {
            Intent startScanIntent = new Intent();
            startScanIntent.setAction(getIntentActionForScanService());
            startScanIntent.setPackage(context.getPackageName());
            context.startService(startScanIntent);
        } catch (Exception ex){
            LogEx.e(TAG, "startScanService", ex);
        }
    }

    /**
     * Unlike disableScan, this stops the service outright instead of sending it a disable flag,
     * and it does so even when no receiver was registered.
     */
    public static void stopScanService(Context context) {
        try {
            synchronized (HANDLER_WHAT_ID) {
                if (mIntentReceiver != null) {
                    try {
                        context.getApplicationContext().unregisterReceiver(mIntentReceiver);
                    } catch (IllegalArgumentException ignored) {
                    }
                    mIntentReceiver = null;
                }
            }
            Intent stopScanIntent = new Intent();
            stopScanIntent.setAction(getIntentActionForScanService());
            stopScanIntent.setPackage(context.getPackageName());
            context.stopService(stopScanIntent);
        } catch (Exception ex){
            LogEx.e(TAG, "stopScanService", ex);
        }
    }

    /**
     * Holds the context weakly and drops scans once it has been collected, so a receiver that
     * outlives its screen does not keep that screen alive; subclasses get the live context in the
     * two-argument method.
     */
    public abstract static class OnBarCodeScannedWeakListener<T extends Context> implements OnBarCodeScannedListener{
        private final WeakReference<T> mContext;

        public OnBarCodeScannedWeakListener(T context) {
            mContext = new WeakReference<T>(context);
        }

        @Override
        public void onBarCodeScanned(String barCode) {
            if(mContext.get() == null){ return; }
            onBarCodeScanned(mContext.get(),barCode);
        }

        public abstract void onBarCodeScanned(T context, String barCode);
    }

    /**
     * Keeps the listener through a weak reference; only an OnBarCodeScannedWeakListener is also
     * held strongly by mListenerRetainer, because it references its context weakly and can be kept
     * without pinning a screen.
     */
    private static class ScanResultBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<OnBarCodeScannedListener> mListener;
        private final OnBarCodeScannedListener mListenerRetainer;

        public ScanResultBroadcastReceiver(OnBarCodeScannedListener listener) {
            mListener = new WeakReference<>(listener);
            if(!(listener instanceof OnBarCodeScannedWeakListener)){
                mListenerRetainer = null;
                // A listener whose class extends Object directly, such as an anonymous class
                // implementing the interface, would be reachable only through the weak reference,
                // so it is rejected with a RuntimeException.
                if(listener.getClass().getSuperclass().equals(Object.class)) {
                    throw new RuntimeException("调用方法有误,不能直接使用接口形式的匿名回调,需要使用OnBarCodeScannedWeakListener代替.");
                }
            }else {
                mListenerRetainer = listener;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any action other than the three registered ones reaches the default branch, and
                // its exception is caught and only logged below.
                switch (TextUtils.valueOfNoNull(intent.getAction())) {
                    case INTENT_ACTION_FOR_SCAN_SUCCESS: {
                        String barCode = TextUtils.valueOfNoNull(intent.getStringExtra(INTENT_EXTRA_KEY_NAME_SCAN_RESULT));
                        // If a plain listener has already been collected and no retainer exists,
                        // the scanned code is dropped silently.
                        if (mListener.get() != null) {
                            mListener.get().onBarCodeScanned(barCode);
                        } else if (mListenerRetainer != null) {
                            mListenerRetainer.onBarCodeScanned(barCode);
                        }
                        break;
                    }
                    case INTENT_ACTION_FOR_SCAN_READY: {
                        showBluetoothButtonConnectOk();
                        break;
                    }
                    case INTENT_ACTION_FOR_SCAN_STOPED: {
                        showBluetoothButtonConnectError();
                        break;
                    }
                    default:
                        throw new IllegalStateException("Unexpected value: " + TextUtils.valueOfNoNull(intent.getAction()));
                }
            }catch (Exception ex){
                LogEx.e(TAG,"ScanResultBroadcastReceiver",ex);
            }
        }
    }

    /**
     * Speech and vibration each have their own try, so a failing TTS engine or vibrator still
     * leaves the toast and the other feedback. Speech stays on unless the ScanTipWithTTS setting
     * is false, and vibration lasts 500 ms.
     */
    public static void showAndVibrateAndSpeakTip(Context context, String tip) {
        ToastEx.showLong(tip);
        try {
            if (CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("ScanTipWithTTS", true)) {
                TTSHelper.speak(context, tip);
            }
        } catch (Exception ex) {
            LogEx.e(TAG, "TTSHelper", ex);
        }
        try {
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }catch (Exception ex){
            LogEx.e(TAG, "vibrate", ex);
        }
    }

    /**
     * Same as the full overload with useFirstAsDefaultIfNoMessage set to true.
     */
    public static <ProductInfoType> void onBarCodeScannedAndChooseOnlyOne(final Context context, String barCode, String controlName,
                                                                 Callable2<String, String, ProductInfoType> getProductInfoByProductTidAndBarCodeDel,
                                                                 Callable1<ProductInfoType, CharSequence> getProductNameCallable1,
                                                                 Runnable2<KeyValueEntity/*<key:ProductTid,Value:ProductSkuTid>*/, ProductInfoType>  onProductInfoSelectedCallable) {
        onBarCodeScannedAndChooseOnlyOne(context, barCode, controlName, true, getProductInfoByProductTidAndBarCodeDel, getProductNameCallable1, onProductInfoSelectedCallable);
    }


    /**
     * Looks up every product/SKU pair for the barcode and keeps those the lookup callback returns
     * info for. One kept match goes straight to onProductInfoSelectedCallable. Matches sharing one
     * SKU id are resolved to the first or last without asking. Differing SKU ids open a selection
     * dialog. A null context or a blank code does nothing.
     */
    public static <ProductInfoType> void onBarCodeScannedAndChooseOnlyOne(final Context context, String barCode, String controlName, boolean useFirstAsDefaultIfNoMessage,
                                                                 Callable2<String, String, ProductInfoType> getProductInfoByProductTidAndBarCodeDel,
                                                                 Callable1<ProductInfoType, CharSequence> getProductNameCallable1,
                                                                 Runnable2<KeyValueEntity/*<key:ProductTid,Value:ProductSkuTid>*/, ProductInfoType> onProductInfoSelectedCallable) {
        try {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(barCode)) {
                return;
            }

            List<KeyValueEntity> matchedProductTidAndSku = ProductSKUEntity.Dao.getMatchedProductTidAndSkuListByBarCode(barCode);

            if (matchedProductTidAndSku.isEmpty()) {
                showAndVibrateAndSpeakTip(context, "没有找到该条码");
                return;
            }


            //region 检查产品信息
            Map<KeyValueEntity/*<key:ProductTid,Value:ProductSkuTid>*/, ProductInfoType> productInfoMap = new LinkedHashMap<>();
            String firstProductTidInProductInfoMap = null;
            // Stays true while every kept entry has the same SKU id, each entity's value, as
            // compared below.
            boolean allProductTidIsEqualInProductInfoMap = true;
            for (KeyValueEntity keyValueEntity : matchedProductTidAndSku) {
                String productTidTemp = keyValueEntity.getKey();
                String skuTidTemp = keyValueEntity.getValue();
                // A null lookup callback keeps nothing, so the method ends in the controlName tip.
                if (getProductInfoByProductTidAndBarCodeDel != null) {
                    // The callback receives the SKU id first and the product id second; entries it
                    // returns null for are dropped.
                    ProductInfoType productInfo = getProductInfoByProductTidAndBarCodeDel.call(skuTidTemp, productTidTemp);
                    if(productInfo == null){ continue; }
                    if (firstProductTidInProductInfoMap == null) {
                        firstProductTidInProductInfoMap = skuTidTemp;
                    } else if (!android.text.TextUtils.equals(firstProductTidInProductInfoMap, skuTidTemp)) {
                        allProductTidIsEqualInProductInfoMap = false;
                    }
                    productInfoMap.put(keyValueEntity, productInfo);
                }
            }
            // Every match was rejected by the lookup; controlName becomes the spoken tip, and a
            // blank one ends silently.
            if(productInfoMap.isEmpty()){
                if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(controlName)) {
                    showAndVibrateAndSpeakTip(context, controlName);
                }
                return;
            }
            //endregion

            //region 检查多个相同产品信息
            if(productInfoMap.size() == 1){
                //region 处理只有一个的情况
                Map.Entry<KeyValueEntity/*<key:ProductTid,Value:ProductSkuTid>*/, ProductInfoType> value = productInfoMap.entrySet().iterator().next();
                onProductInfoSelectedCallable.run(value.getKey(),value.getValue());
                return;
                //endregion
            }else if (allProductTidIsEqualInProductInfoMap) {
                // With the flag false the loop walks to the last entry instead; with three kept
                // entries sharing one SKU id, the third is chosen.
                if(useFirstAsDefaultIfNoMessage) {
                    Map.Entry<KeyValueEntity/*<key:ProductTid,Value:ProductSkuTid>*/, ProductInfoType> value = productInfoMap.entrySet().iterator().next();
                    onProductInfoSelectedCallable.run(value.getKey(),value.getValue());
                }else {
                    Map.Entry<KeyValueEntity/*<key:ProductTid,Value:ProductSkuTid>*/, ProductInfoType> last = null;
                    for (Iterator<Map.Entry<KeyValueEntity, ProductInfoType>> it = productInfoMap.entrySet().iterator(); it.hasNext(); ) {
                        last = it.next();
                    }
                    if(last != null) {
                        onProductInfoSelectedCallable.run(last.getKey(),last.getValue());
                    }
                }
                return;
            }
            //endregion

            showAndVibrateAndSpeakTip(context, "条码重复请选择具体产品");
            //region 弹出对话框
            MessageUtils.showSelectDialog(context, "条码重复请选择具体产品",
                    new ArrayList<>(productInfoMap.keySet()),
                    item -> getProductNameCallable1.call(productInfoMap.get(item)),
                    item -> onProductInfoSelectedCallable.run(item, productInfoMap.get(item)));
            //endregion
        } catch (Exception ex) {
            // Any exception, including one thrown by the callbacks or the dialog, is only logged.
            LogEx.e(TAG,"onBarCodeScannedAndGetProductInfo",ex);
        }
    }
    //</editor-fold>


    public interface OnBarCodeScannedListener {
        void onBarCodeScanned(String barCode);
    }

}
