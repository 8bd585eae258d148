/*
 * Bridges pages in a WebView to native features: the page calls the annotated methods, and results
 * go back as "javascript:" URLs loaded into the same WebView. Android runs JavascriptInterface
 * calls on a background thread, so methods that touch the WebView or the host Activity go through
 * runOnUiThread. Location and barcode results arrive later and reach the page through its global
 * onReceivedValidLocation and onScanned functions. The database and clock helpers are built once,
 * cached in fields and reused, while the print helper is built anew on each call. Navigation
 * methods start WebActivity or a named class and copy the current activity's arguments into the
 * new Intent.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zbar.lib.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.printer.PrintUtils;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v007v.print.HtmlPrintTemplate;
import net.fentalio.vsfa.v030v.main.MyWorkFragment;
import net.fentalio.vsfa.v030v.main.WebApiLogout;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Exposed to a WebView page as a JavaScript object. It also acts as its own location listener, so
 * beginGetLocation and onReceivedValidLocation work as a pair.
 */
@SuppressWarnings("unused")
public class WebJavascriptBridge implements LocationReceivedListener
{
    private static final String TAG = WebJavascriptBridge.class.getSimpleName();
    protected final WebView mWebView;
    protected final WebLayout mWebLayout;
    protected final Context mContext;
    protected final AvoidOnActivityResultStarter mActivityResultStarter;
    /**
     * Holds the last URL requested through loadUrl, which uses it to drop a repeated request. Only
     * loadUrl sets it, so links the page follows itself and executeJavascript calls leave it
     * unchanged.
     */
    protected String mLastLoadedUrl;
    /**
     * Declared as Object because it holds an anonymous class instance. It is built on first
     * request and then returned unchanged.
     */
    protected Object mInnerClock;
    /**
     * Declared as Object because it holds an anonymous class instance. It is built on the first
     * getDBHelper call and shared by all later calls.
     */
    protected Object mDBHelper;
    /**
     * Created on the first beginGetLocation and reused by later calls. stopGetLocation closes it
     * but does not clear the field.
     */
    protected BaiduLocation mBaiduLocation;
    /**
     * Holds the most recent valid fix passed to onReceivedValidLocation.
     */
    protected LocationEx mLastLocation;

    /**
     * Percent-encodes the UTF-8 bytes of str with URLEncoder, for example "a/b" becomes "a%2Fb".
     * executeJavascriptMethod relies on this to embed string arguments in a JavaScript literal.
     */
    public static String encodeURIComponent(String str)
    {
        try
        {
            return URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this wrap only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls getContext on activityResultStarter at once, so the argument must not be null. The
     * WebView is the one owned by webLayout, and all script injection targets it.
     */
    public WebJavascriptBridge(AvoidOnActivityResultStarter activityResultStarter, WebLayout webLayout)
    {
        this.mContext = activityResultStarter.getContext();
        this.mActivityResultStarter = activityResultStarter;
        this.mWebLayout = webLayout;
        mWebView = webLayout.getWebView();
    }


    @JavascriptInterface
    public void beginGetLocation()
    {
        LogEx.i(TAG, "beginGetLocation", "beginGetLocation");
        // When GPS is off the user gets a toast and the settings screen, but the method does not
        // return, so the location request below still goes out.
        if (!LocationUtils.checkIfOpenGPS(getContext()))
        {
            ToastEx.show(R.string.info_NeedOpenGPS);
            LocationUtils.openGpsSetting(getContext());
        }

        // Configured once at creation with GPS and address lookup enabled. Error toasts are shown
        // only when the VSfaConfig GPS-detail flag is on.
        if (mBaiduLocation == null)
        {
            mBaiduLocation = new BaiduLocation(getContext());
            mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
            mBaiduLocation.setEnableGps(true);
            mBaiduLocation.setIsNeedAddress(true);
        }

        // A freshly built GPSConfigEntity supplies the base precision. Fixes come back through
        // onReceivedValidLocation because this object is passed as the listener.
        GPSConfigEntity entity = new GPSConfigEntity();
        mBaiduLocation.beginGetLocation(entity.getBasePrecision(), this);
    }

    /**
     * Finishes the host only when the starter is an Activity. Any other host just gets a log
     * entry.
     */
    @JavascriptInterface
    public void close()
    {
        runOnUiThread(() -> {
            if (WebJavascriptBridge.this.mActivityResultStarter instanceof Activity)
            {
                ((Activity) WebJavascriptBridge.this.mActivityResultStarter).finish();
            } else
            {
                LogEx.i(TAG, "close已忽略因为容器不支持Close", mActivityResultStarter);
            }
        });
    }

    /**
     * Fire-and-forget: the script runs as a "javascript:" URL on the UI thread, and no return
     * value reaches the caller.
     */
    public void executeJavascript(String javascript)
    {
        final String command = "javascript:" + javascript;
        runOnUiThread(() -> mWebView.loadUrl(command));
    }

    /**
     * Builds a call to a global page function. String arguments are URL-encoded and wrapped in
     * decodeURIComponent('...'), so quotes or line breaks in them cannot end the literal; numbers
     * are written as they are. Example: ("f", "x", 3) yields "f(decodeURIComponent('x'),3)". A
     * null argument throws before any script runs.
     */
    public void executeJavascriptMethod(String method, Object... args)
    {
        if (args != null && args.length != 0)
        {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args)
            {
                if (arg == null)
                {
                    throw new RuntimeException("不支持Null参数");
                }
                // Each argument gets a leading comma, and the first comma is removed when the call
                // is built.
                sb.append(",");
                if (arg instanceof String)
                {
                    sb.append("decodeURIComponent('");
                    sb.append(encodeURIComponent(TextUtils.valueOfNoNull(arg).replace("\\", "\\\\")));
                    sb.append("')");
                } else if (arg instanceof Number)
                {
                    sb.append(TextUtils.valueOfNoNull(arg));
                }
            }
            // delete(0, 1) strips the leading comma, so ",5" becomes "5" and the call reads
            // "m(5)".
            executeJavascript(String.format("%s(%s)", method, sb.delete(0, 1)));
        } else
        {
            // Both a null and an empty varargs array produce a call with no arguments, such as
            // "m()".
            executeJavascript(String.format("%s()", method));
        }
    }

    /**
     * Read from the login entity held by the application singleton, so it reflects the current
     * login.
     */
    @JavascriptInterface
    public String getApiUrl()
    {
        return VSfaApplication.getInstance().getLoginEntity().getApiUrl();
    }

    @JavascriptInterface
    public String getCM01_LesseeCM_Value(String key)
    {
        LogEx.i(TAG, "getCM01_LesseeCM_Value", "key", key);
        return CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer(key);
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Each query method opens a cursor with DBHelper.getCursorByArgs using the given SQL and bind
     * arguments, converts it and returns the result as a JSON string. getStringByArgs is the
     * exception and returns DBHelper's string directly.
     */
    @JavascriptInterface
    public Object getDBHelper()
    {
        if (mDBHelper == null)
        {
            mDBHelper = new Object()
            {
                @JavascriptInterface
                public String getIdAndRowMapAsJsonByArgs(String sql, String[] args)
                {
                    return JsonUtils.toJson(DBHelper.getIdAndRowMapByArgs(DBHelper.getCursorByArgs(sql, args)));
                }

                @JavascriptInterface
                public String getListAsJsonByArgs(String sql, String[] args)
                {
                    return JsonUtils.toJson(DBHelper.getStringList(DBHelper.getCursorByArgs(sql, args)));
                }

                @JavascriptInterface
                public String getMapAsJsonByArgs(String sql, String[] args)
                {
                    return JsonUtils.toJson(DBHelper.getStringMap(DBHelper.getCursorByArgs(sql, args)));
                }

                @JavascriptInterface
                public String getRowListAsJsonByArgs(String sql, String[] args)
                {
                    return JsonUtils.toJson(DBHelper.getRowListByArgs(DBHelper.getCursorByArgs(sql, args)));
                }

                @JavascriptInterface
                public String getStringByArgs(String sql, String[] args)
                {
                    return DBHelper.getStringByArgs(sql, args);
                }
            };
        }
        return mDBHelper;
    }

    @JavascriptInterface
    public String getImageServerHost()
    {
        return CM01_LesseeCM.getImageServerHost();
    }

    /**
     * Gives the page the app's inner clock rather than the device clock. The millisecond value is
     * returned as text, not as a long.
     */
    @JavascriptInterface
    public Object getInnerClock()
    {
        if (mInnerClock == null)
        {
            mInnerClock = new Object()
            {
                @JavascriptInterface
                public String getCurrentDateTime4DB()
                {
                    return VSfaInnerClock.getCurrentDateTime4DB();
                }

                @JavascriptInterface
                public String getCurrentTimeMillis()
                {
                    return String.valueOf(InnerClock.getCurrentTimeMillis());
                }
            };
        }
        return mInnerClock;
    }

    @JavascriptInterface
    public String getLastUserName()
    {
        return VSfaConfig.getLastUserName();
    }

    /**
     * Returns the key values of one SCM04_LesseeKey category, serialized to JSON.
     */
    @JavascriptInterface
    public String getLesseeKeyAsMapJsonByCodeCategory(String keyCodeCategory)
    {
        return JsonUtils.toJson(SCM04_LesseeKey.getKeyValues(keyCodeCategory));
    }

    /**
     * Serializes the whole login entity to JSON.
     */
    @JavascriptInterface
    public String getLoginEntity()
    {
        return JsonUtils.toJson(VSfaApplication.getInstance().getLoginEntity());
    }

    /**
     * Unlike the database and clock helpers, a new object is built on every call and is not
     * cached.
     */
    @JavascriptInterface
    public Object getPrintUtils()
    {
        return new Object()
        {
            @JavascriptInterface
            public int getPrintCount(String webLayoutIds)
            {
                return PrintUtils.getPrintCount(webLayoutIds);
            }

            @JavascriptInterface
            public String padLeft(String origString, int length)
            {
                return PrintUtils.padLeft(origString, length);
            }

            @JavascriptInterface
            public String padRight(String origString, int length)
            {
                return PrintUtils.padRight(origString, length);
            }
        };
    }

    /**
     * Passes null as ServerConfig's second argument.
     */
    @JavascriptInterface
    public String getWebServiceUrl(String method)
    {
        return ServerConfig.getWebServiceUrl(method, null);
    }

    /**
     * Blank URLs are ignored. A URL equal to the last one requested is also dropped: "a","a" loads
     * once, but "a","b","a" loads three times. The field is updated before the load is posted, so
     * a quick repeat is caught even before the first load begins.
     */
    @JavascriptInterface
    public void loadUrl(final String url)
    {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(url))
        {
            LogEx.w(TAG, "loadUrl", "url居然为空=", url);
            return;
        } else if (url.equals(mLastLoadedUrl))
        {
            LogEx.w(TAG, "loadUrl", "检测到和上次打开的网址一模一样已经忽略=", url);
            return;
        }
        mLastLoadedUrl = url;
        runOnUiThread(() -> mWebView.loadUrl(url));
    }

    @JavascriptInterface
    public void logout()
    {
        runOnUiThread(() -> {
            LogEx.i(TAG, "logout", "logout");
            WebApiLogout.logoutByUser(getContext());
        });
    }

    /**
     * Goes back in WebView history first. With no history it passes the back press to an Activity
     * host, and any other host only logs it.
     */
    @JavascriptInterface
    public void onBackPressed()
    {
        runOnUiThread(() -> {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            } else if (WebJavascriptBridge.this.mActivityResultStarter instanceof Activity)
            {
                ((Activity) WebJavascriptBridge.this.mActivityResultStarter).onBackPressed();
            } else
            {
                LogEx.i(TAG, "onBackPressed已忽略因为容器不支持", mActivityResultStarter);
            }
        });
    }

    /**
     * May be called off the main thread, but executeJavascriptMethod posts the script to the UI
     * thread. The replaceAll turns every "m that follows a quote into a bare quote, so a key like
     * "mLatitude" reaches the page as "Latitude". The page receives the JSON as a string and has
     * to parse it.
     */
    @Override
    public void onReceivedValidLocation(Object locationCallbackCookies, LocationEx locationEx)
    {
        mLastLocation = locationEx;
        LogEx.i(TAG, "onReceivedValidLocation", "LocationEx", JsonUtils.toJson(locationEx));
        executeJavascriptMethod("onReceivedValidLocation", JsonUtils.toJson(locationEx).replaceAll("\"m", "\""));
    }

    /**
     * When the context is an Activity, its arguments are copied first, so "url" overrides any
     * argument of the same name.
     */
    @JavascriptInterface
    public void open(String url)
    {
        LogEx.i(TAG, "open1", "url", url);
        Intent intent = new Intent(getContext(), WebActivity.class);
        if (getContext() instanceof Activity)
        {
            intent.putExtras(BundleHelper.getArgs(((Activity) getContext())));
        }
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    /**
     * Same as the one-argument open, plus full-screen and landscape flags stored under the extra
     * keys used here.
     */
    @JavascriptInterface
    public void open(String url, boolean isFullScreen, boolean isLandscape)
    {
        LogEx.i(TAG, "open2", "url", url, "isFullScreen", isFullScreen, "isLandscape", isLandscape);
        Intent intent = new Intent(getContext(), WebActivity.class);
        if (getContext() instanceof Activity)
        {
            intent.putExtras(BundleHelper.getArgs(((Activity) getContext())));
        }
        intent.putExtra("url", url);
        intent.putExtra("是否启用全屏", isFullScreen);
        intent.putExtra("是否使用横屏显示", isLandscape);
        getContext().startActivity(intent);
    }

    /**
     * Same again, plus the hide-title-bar flag.
     */
    @JavascriptInterface
    public void open(String url, boolean isFullScreen, boolean isLandscape, boolean noTitle)
    {
        LogEx.i(TAG, "open3", "url", url, "isFullScreen", isFullScreen, "isLandscape", isLandscape, "noTitle", noTitle);
        Intent intent = new Intent(getContext(), WebActivity.class);
        if (getContext() instanceof Activity)
        {
            intent.putExtras(BundleHelper.getArgs(((Activity) getContext())));
        }
        intent.putExtra("url", url);
        intent.putExtra("是否启用全屏", isFullScreen);
        intent.putExtra("是否使用横屏显示", isLandscape);
        intent.putExtra("是否隐藏标题栏", noTitle);
        getContext().startActivity(intent);
    }

    @JavascriptInterface
    public void openMenu(String menuKey)
    {
        VSfaPushManager.OpenMenu(menuKey);
    }

    @JavascriptInterface
    public void openPage(String className)
    {
        openPage(className, null);
    }

    /**
     * Loads the target by fully qualified class name. Values in argsJson become typed extras for
     * String, Double, Integer and Boolean, and anything else is stored as text. Example:
     * {"id":5,"ok":true,"l":[1]} gives int 5, boolean true and the string "[1]". A missing class
     * gets its own toast, and any other failure, such as malformed JSON, shows a toast with the
     * exception message.
     */
    @JavascriptInterface
    public void openPage(String className, String argsJson)
    {
        try
        {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(className))
            {
                ToastEx.show("需要指定要打开的目标页面className");
                LogEx.w(TAG, "openPage", "需要指定要打开的目标页面className", "className=", className, "argsJson=", argsJson);
                return;
            }
            Class<?> clazz = Class.forName(className);

            Intent intent = new Intent(getContext(), clazz);
            if (getContext() instanceof Activity)
            {
                intent.putExtras(BundleHelper.getArgs(((Activity) getContext())));
            }
            // NEW_TASK lets the start work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(argsJson))
            {
                JSONObject properties = new JSONObject(argsJson);
                JSONArray keys = properties.names();
                if (keys != null && keys.length() > 0)
                {
                    for (int i = 0; i < keys.length(); i++)
                    {
                        String key = keys.getString(i);
                        Object value = properties.get(key);
                        if (value instanceof String)
                        {
                            intent.putExtra(key, (String) value);
                        } else if (value instanceof Double)
                        {
                            intent.putExtra(key, (Double) value);
                        } else if (value instanceof Integer)
                        {
                            intent.putExtra(key, (Integer) value);
                        } else if (value instanceof Boolean)
                        {
                            intent.putExtra(key, (Boolean) value);
                        } else
                        {
                            intent.putExtra(key, TextUtils.valueOfNoNull(value));
                        }
                    }
                }
            }
            getContext().startActivity(intent);
        } catch (ClassNotFoundException ex)
        {
            ToastEx.show("目标页面不存在");
            LogEx.w(TAG, "openPage目标页面不存在", "className=", className, "argsJson=", argsJson, ex);
        } catch (Exception ex)
        {
            ToastEx.show("打开目标页面异常" + ex.getMessage());
            LogEx.e(TAG, "openPage出现未知异常", "className=", className, "argsJson=", argsJson, ex);
        }
    }

    @JavascriptInterface
    public void printWithHtmlTemplate(String htmlTemplate)
    {
        LogEx.i(TAG, "printWithHtmlTemplate", "htmlTemplate", htmlTemplate);
        // Printing is started on the UI thread with the page's HTML wrapped as a print template.
        runOnUiThread(() -> PrintHelper.Print(getContext(), new HtmlPrintTemplate(htmlTemplate)));
    }

    @JavascriptInterface
    public void reload()
    {
        runOnUiThread(mWebView::reload);
    }

    /**
     * Does nothing unless the layout requests auto resize. Otherwise the WebView height is set to
     * the given dip value converted to pixels.
     */
    @JavascriptInterface
    public void resize(float minHeightDip)
    {
        if (mWebLayout.isNeedAutoResize())
        {
            runOnUiThread(() -> ViewUtils.setHeight(mWebView, ScreenUtils.dip2px(minHeightDip)));
        }
    }

    /**
     * Compares the current thread with the main looper's thread. On the main thread the runnable
     * runs at once; on any other thread it is queued on the WebView and runs later.
     */
    public void runOnUiThread(Runnable runnable)
    {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            mWebView.post(runnable);
        } else
        {
            runnable.run();
        }
    }

    @JavascriptInterface
    public void setBuiltInZoomControls(boolean value)
    {
        mWebView.getSettings().setBuiltInZoomControls(value);
    }

    /**
     * MapUtils takes longitude before latitude, so the two are passed in the reverse of this
     * method's parameter order.
     */
    @JavascriptInterface
    public void shareOnePoint(String title, String latitude, String longitude)
    {
        MapUtils.shareOnePoint(mContext, TextUtils.valueOfNoNull(title),
                TextUtils.valueOfNoNull(longitude), TextUtils.valueOfNoNull(latitude));
    }

    @JavascriptInterface
    public void showCustomerDetail(final String customerID)
    {
        LogEx.i(TAG, "showCustomerDetail", "customerId", customerID);
        CustomerDetailOpenHelper.start(getContext(), customerID);
    }

    /**
     * As in shareOnePoint, longitude is passed before latitude.
     */
    @JavascriptInterface
    public void showOnePointOnMap(String title, String latitude, String longitude)
    {
        MapUtils.showOnePointOnMap(mContext, TextUtils.valueOfNoNull(title),
                TextUtils.valueOfNoNull(longitude), TextUtils.valueOfNoNull(latitude));
    }

    /**
     * The scanner result comes back through the starter's callback and is sent to the page's
     * onScanned function. On cancel, or when no data comes back, the page gets no call.
     */
    @JavascriptInterface
    public void startScan()
    {
        if (mActivityResultStarter == null)
        {
            LogEx.w(TAG, "startScan", "失败", "mActivityResultStarter==null");
            return;
        }
        LogEx.i(TAG, "startScan", "startScan");
        mActivityResultStarter.startActivityForResult(new Intent(getContext(), CaptureActivity.class),
                (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null)
                    {
                        // QrScanHelper.onResult is called twice, once for the log and once for the
                        // value sent to the page.
                        LogEx.i(TAG, "onActivityResult", "INTENT_BAR_CODE_NUM", QrScanHelper.onResult(0, resultCode, data));
                        executeJavascriptMethod("onScanned", TextUtils.valueOfNoNull(QrScanHelper.onResult(0, resultCode, data)));
                    }
                });
    }

    /**
     * Looks up the template, builds a throwaway MenuItem and lets MyWorkFragment fill in the
     * target class and extra arguments from a fresh WorkStepState. If no class is set, nothing
     * starts and no message is shown; any exception ends in a long toast.
     */
    @JavascriptInterface
    public void startVisitByWorkTemplateId(String workTemplateId)
    {
        try
        {
            MS137_WorkTemplateEntity workTemplate = new MS137_WorkTemplateEntity.DAO(mContext).getByMs137Id(workTemplateId);
            if (workTemplate == null)
            {
                ToastEx.makeTextAndShowShort("没有找到此工作模版!");
                return;
            }
            MenuItem menuItemTemp = new MenuItem();
            menuItemTemp.Name = workTemplate.getWorkTemplateName();
            menuItemTemp.ImageResUrl = workTemplate.getIconURL();
            menuItemTemp.MenuKey4Push = workTemplate.getTID();
            menuItemTemp.Args = new Bundle();
            menuItemTemp.Args.putString("当前工作模版Entity对应的JSON", JsonUtils.toJson(workTemplate));

            MyWorkFragment.getWorkTemplateMenuItem_initClassTypeAndExtraArgs(workTemplate, new WorkStepState(workTemplate.getTID()), menuItemTemp);
            if (menuItemTemp.ClassType != null)
            {
                Intent intent = new Intent(mContext, menuItemTemp.ClassType);
                // The template's arguments are copied only when the bundle is not empty. The menu
                // name is always added as an extra.
                if (menuItemTemp.Args != null && menuItemTemp.Args.size() > 0)
                {
                    intent.putExtras(menuItemTemp.Args);
                }
                intent.putExtra(MenuItem.EXTRA_KEY_STR_MENU_NAME, menuItemTemp.Name);
                mContext.startActivity(intent);
            }
        } catch (Exception ex)
        {
            LogEx.e(TAG, "startVisitByWorkTemplate", ex);
            ToastEx.makeTextAndShowLong("startVisit出现未知异常" + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void stopGetLocation()
    {
        LogEx.i(TAG, "stopGetLocation", "stopGetLocation");
        // Closes the location client. The field keeps its reference, so a later beginGetLocation
        // reuses the same instance.
        BaiduLocation.closeSilently(mBaiduLocation);
    }

}
