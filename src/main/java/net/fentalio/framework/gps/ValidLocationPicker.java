/*
 * Shows a progress dialog while a BaiduLocation runs. It waits for a fix that meets an optional
 * accuracy limit and an optional maximum distance from a base point, and reports the outcome at
 * most once to a ValidLocationReceivedListener. Configure it with the setters and
 * setLocationPickerListener before show(). Locating starts whenever the window gains focus, after
 * a GPS check that may open the settings screen. A Handler tick on message 0 runs once a second,
 * counting down the timeout and rebuilding the text. Success, timeout and cancel all close the
 * locator, remove pending ticks and null the listener.
 */
package net.fentalio.framework.gps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

public class ValidLocationPicker extends ProgressDialog implements LocationReceivedListener, Handler.Callback
        ,DialogInterface.OnClickListener{
    /**
     * Created on first use by getLocation and closed through closeSilently when the dialog
     * finishes.
     */
    private BaiduLocation mBaiduLocation;
    private final Handler mHandler = new Handler(this);
    private LocationEx mCurrentLocation;
    private ValidLocationReceivedListener _LocationPickerListener;

    /**
     * Seconds left before timeout, reset from _TimeOutInSeconds each time beginLocate runs.
     */
    private int TimerTickerCount;

    private String mColectingGpsWaitInfoString;
    private final StringBuilder strMsg = new StringBuilder();
    private int TickerCharCounter = 0;
    private int _TimeOutInSeconds;
    private boolean _IsEnableCancel;
    private float _ValidAccuracy;
    /**
     * Best accuracy seen so far. The initial value, compared as (float) Integer.MAX_VALUE, means
     * no fix has arrived yet.
     */
    private float lastMinAccuracy = Integer.MAX_VALUE;
    private boolean _isNeedAddress = false;
    private boolean _isDetailMode = true;

    private LocationEx _BaseLocation;
    private float _ValidDistance;
    private boolean _isForceNeedGps = false;
    /**
     * Set after the first GPS prompt so that later focus gains start locating instead of prompting
     * again, unless GPS is forced.
     */
    private boolean isNoNeed2CheckGps = false;
    private boolean isNeedCheckDistance = false;
    /**
     * Set to the distance of each fix that passes the accuracy check, so it holds the most recent
     * such distance rather than a minimum.
     */
    private float lastMinDistance = Integer.MAX_VALUE;
    public ValidLocationPicker(Context context) {
        super(context);
        // The dialog cannot be cancelled by default; leaving it goes only through onBackPressed
        // and the confirmation box.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void beginLocate()
    {
        // Options must be applied to the locator before beginGetLocation starts it.
        getLocation().setIsNeedAddress(_isNeedAddress);
        getLocation().setEnableErrorToast(_isDetailMode);
        getLocation().beginGetLocation(-1, this);
        TimerTickerCount = _TimeOutInSeconds;
        // Removing before sending keeps a single tick chain when beginLocate runs again on a later
        // focus gain.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void cancel()
    {
        // Stops the locator and the ticks before notifying, so no success can follow the failure
        // callback. mCurrentLocation may be null, or the best fix that failed the limits.
        BaiduLocation.closeSilently(mBaiduLocation);
        mHandler.removeMessages(0);
        if(_LocationPickerListener != null)
        {
            ToastEx.makeTextAndShowShort(R.string.info_ColectingGPS_Cancelled);
            _LocationPickerListener.onLocateFaild(mCurrentLocation);
            // Clearing the listener makes later fixes and timeouts return without a second
            // callback.
            _LocationPickerListener = null;
        }
        super.cancel();
    }

    private void checkIfOpenGPS() {
        // 检查GPS是否已经打开
        if(LocationUtils.checkIfOpenGPS(getContext()))
        {
            beginLocate();
        }else{
            ToastEx.show(R.string.info_NeedOpenGPS);
            //已提示过打开GPS，则直接开始定位
            if(isNoNeed2CheckGps)
            {
                beginLocate();
            }else{
                //避免反复重新提示
                if (!_isForceNeedGps) {
                    isNoNeed2CheckGps = true;
                }
                //无法打开设置界面时直接开始定位
                if (!LocationUtils.openGpsSetting(getContext())) {
                    beginLocate();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        try{
        // Catches the IllegalArgumentException that the window manager raises when the dialog's
        // window is no longer attached.
        super.dismiss();
        }catch(IllegalArgumentException e){
            LogEx.w(getClass().getSimpleName(), e);
        }
    }

    private BaiduLocation getLocation(){
        if(mBaiduLocation == null){
            mBaiduLocation = new BaiduLocation(getContext());
        }
        return mBaiduLocation;
    }

    private String getTickerChar()
    {
        // The counter cycles 0,1,2,3. After returning "···" it holds 4, which is reset to 0 on the
        // next call. Each step swaps one full-width space for a dot so the text keeps roughly the
        // same width.
        if(TickerCharCounter > 3)
            TickerCharCounter = 0;
        switch(TickerCharCounter++){
            case 0:
                return "  　　　";
            case 1:
                return "  ·　　";
            case 2:
                return "  ··　";
            default:
                return  "  ···";
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        //若有超时时间并且已经超时
        if (_TimeOutInSeconds > 0 && TimerTickerCount <= 0) {
            BaiduLocation.closeSilently(mBaiduLocation);
            if (_isDetailMode) {
                // A changed lastMinAccuracy means fixes did arrive but failed the limits. The
                // distance mode picks which of the two messages to show.
                if (lastMinAccuracy != (float) Integer.MAX_VALUE) {
                    if (isNeedCheckDistance) {
                        ToastEx.makeTextAndShowLong(R.string.info_CollecttedNoValidGps);
                    } else {
                        ToastEx.makeTextAndShowLong(R.string.info_CollecttedNoValidAccuracyGps);
                    }
                } else
                    ToastEx.makeTextAndShowLong(R.string.info_CollecttedNoGps);
            }
            if (_LocationPickerListener != null) {
                _LocationPickerListener.onLocateFaild(mCurrentLocation);
                _LocationPickerListener = null;
            }
            this.dismiss();
            return true;
        } else {
            TimerTickerCount--;
            // The next tick is queued before the text is built, keeping the one-second chain
            // going.
            mHandler.sendEmptyMessageDelayed(0, 1000);
            strMsg.delete(0, strMsg.length());
            if (_TimeOutInSeconds > 0 && _isDetailMode)
                strMsg.append(TimerTickerCount).append("　").append(mColectingGpsWaitInfoString)
                        .append(getTickerChar());
            else
                strMsg.append(mColectingGpsWaitInfoString).append(getTickerChar());
            if (_isDetailMode) {
                // The limit and the best accuracy appear only after a fix has arrived, and only
                // when an accuracy limit is set.
                if (_ValidAccuracy > 0 && lastMinAccuracy != (float) Integer.MAX_VALUE) {
                    strMsg.append(TextUtils.getString(R.string.label_AccuracyDefault, (int) _ValidAccuracy));
                    strMsg.append(TextUtils.getString(R.string.label_AccuracyCurrent, (int) lastMinAccuracy));
                }

                if (isNeedCheckDistance && lastMinDistance != (float) Integer.MAX_VALUE) {
                    strMsg.append(TextUtils.getString(R.string.label_DistanceDefault, (int) _ValidDistance));
                    strMsg.append(TextUtils.getString(R.string.label_DistanceCurrent, (int) lastMinDistance));
                }
            }
            setMessage(strMsg.toString());
            return true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // With cancel disabled, the back key does nothing. show() forces cancel on when there is
        // no timeout, so an untimed dialog can always be left.
        if(!_IsEnableCancel)
        {
            return;
        }else{
            // Passes this dialog as the click listener; choosing Yes reaches onClick and then
            // cancel().
            MessageUtils.showQuestionMessageBox(getContext(), R.string.info_IsSure2CancelLocate,R.string.label_No, null, R.string.label_Yes, this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {//仅用于响应用户确认，是否取消
        if (which == DialogInterface.BUTTON_POSITIVE) {
            cancel();
        }
    }

    @Override
    public void onReceivedValidLocation(Object source, LocationEx location)
    {
        //只处理精度不差于已有最佳精度的定位
        if (location.getAccuracy() > lastMinAccuracy)
            return;
        lastMinAccuracy = location.getAccuracy();
        mCurrentLocation = location;
        //如果有限制，那么判断精度
        if (_ValidAccuracy > 1 && location.getAccuracy() > _ValidAccuracy)
            return;
        //需要判断是否有效距离
        if (isNeedCheckDistance) {
            // Distance in meters from the base point set in setValidDistance.
            lastMinDistance = _BaseLocation.distanceTo(location);
            if (lastMinDistance > _ValidDistance) {
                return;
            }
        }
        // After an outcome the listener is null, so late fixes are ignored.
        if (_LocationPickerListener == null)
            return;
        BaiduLocation.closeSilently(mBaiduLocation);
        mHandler.removeMessages(0);
        if (_isDetailMode)
            ToastEx.makeTextAndShowShort(R.string.info_GPSSuccess);
        // An exception from the listener is logged so the dialog still clears its listener and
        // dismisses.
        try {
            _LocationPickerListener.onLocateSuccess(mCurrentLocation);
        } catch (Exception e) {
            LogEx.e("ValidLocationPicker", "Listener.onLocateSuccess 执行异常", e);
        }
        _LocationPickerListener = null;
        this.dismiss();
    }

    @Override
    protected void onStop() {
        // Stops the ticks and the locator whenever the dialog stops, including after dismiss.
        mHandler.removeMessages(0);
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, including after the settings screen or the cancel question
        // closes. Each time, locating restarts and the countdown resets.
        if (hasFocus)
            checkIfOpenGPS();// 在显示的过程中，必须实时检测GPS是否已开启
        super.onWindowFocusChanged(hasFocus);
    }

    //设置 是否为详细模式
    public void setIsDetailMode(boolean _isDetailMode) {
        this._isDetailMode = _isDetailMode;
    }

    //设置 是否允许取消
    public void setIsEnableCancel(boolean isEnableCancel) {
        this._IsEnableCancel = isEnableCancel;
    }

    //设置 是否一定需要开启 GPS
    public void setIsForceNeedGps(boolean isForceNeedGps) {
        this._isForceNeedGps = isForceNeedGps;
    }

    //设置 是否需要给定位信息关联出一个地址
    public void setIsNeedAddress(boolean isNeedAddress) {
        this._isNeedAddress = isNeedAddress;
    }

    //设置 监听器
    public void setLocationPickerListener(ValidLocationReceivedListener LocationReceivedListener) {
        // The field is assigned before the check, so passing null clears any listener and then
        // throws.
        this._LocationPickerListener = LocationReceivedListener;
        if (LocationReceivedListener == null)
            throw new NullPointerException("setLocationPickerListener 不能设置为 null");
    }

    //设置 超时时间
    public void setTimeOutInSeconds(int timeOutInSeconds) {
        this._TimeOutInSeconds = timeOutInSeconds;
    }

    //设置 在指定范围内有效的范围（为 <= 1 则表示不限制）
    public void setValidAccuracy(float gpsAccuracy) {
        this._ValidAccuracy = gpsAccuracy;
    }

    //设置 在指定距离内有效的范围（为 < 1 则表示不限制）
    public void setValidDistance(LocationEx baseGPS, float validDistance) {
        this._BaseLocation = baseGPS;
        this._ValidDistance = validDistance;

        if (_BaseLocation == null || _ValidDistance < 1) {//如果底片为空，或有效距离小于1那么不需要检查距离
            isNeedCheckDistance = false;
            return;
        }

        // Converts with a -1 fallback so an invalid value fails the check below.
        double latitude = Utils.obj2double(baseGPS.getLatitude(), -1);
        double longitude = Utils.obj2double(baseGPS.getLongitude(), -1);

        // Any latitude or longitude that is zero or negative turns the distance check off, so base
        // points in the southern or western hemisphere are never checked.
        if (latitude <= 0 || longitude <= 0) {//如果底片的经纬度为空，则都不需要检查
            isNeedCheckDistance = false;
            return;
        }

        isNeedCheckDistance = true;
    }

    @Override
    public void show()
    {
        // The listener is cleared after every outcome, so showing the dialog again requires
        // setting it again first.
        if(_LocationPickerListener == null)
            throw new NullPointerException("必须调用 setLocationPickerListener！");

        // With no timeout, cancel is always enabled so the dialog cannot block forever.
        this._IsEnableCancel = this._TimeOutInSeconds < 1 ? true : this._IsEnableCancel;

        if(_isDetailMode)
        {
            mColectingGpsWaitInfoString =  getContext().getString(R.string.info_ColectingGPS_PleaseWait);
        }else
        {
            mColectingGpsWaitInfoString = getContext().getString(R.string.info_ColectingGPS_PleaseWaitSimple);
        }

        if(_IsEnableCancel)
        {
            if(_isDetailMode) {
                ToastEx.makeTextAndShowShort(R.string.info_EnableCancelLocate);
            }
        }
        super.show();
    }
}
