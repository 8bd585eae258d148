/*
 * Hosts a WebView that fills the layout, with a progress bar added after it so it draws on top,
 * and sets up the WebView's settings, download handling and long-press image menu when the layout
 * is built. A WebLayoutConfig, which registers itself through setWebLayoutConfig, supplies the
 * launch URL and the default JavaScript bridge. Attaching the layout to a window loads the launch
 * URL once. Detaching it removes the children and destroys the WebView. Each method that uses the
 * config checks it for null first, so the layout still works without one, but then it never loads
 * a launch URL.
 */
package net.fentalio.vsfa.v003v.component;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

public class WebLayout extends FrameLayout
{
    protected static final String TAG = "WebLayout";
    protected static final String KEY_STR_NEW_WINDOWS_SUFFIX = "#newWindows";
    protected ProgressBar mProgressBar;
    protected WebView mWebView;
    /**
     * Set to true only in loadDefaultUrlOnce, after a non-blank launch URL is passed to the
     * WebView, and never reset in this class, so attaching the layout again does not reload it.
     */
    protected boolean isHadLoadedDefaultUrl=false;
    /**
     * Runs the script through the config's default bridge, which the config creates on demand;
     * does nothing when no config has been set.
     */
    public void executeJavascript(String javascript)
    {
        if(getWebLayoutConfig()!=null) {
            getWebLayoutConfig().getDefaultWebJavascriptBridge().executeJavascript(javascript);
        }
    }
    public WebLayout(Context context) {
        this(context, null);
    }

    public WebLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one-, two- and three-argument constructors all end here, so initView runs exactly once
     * for each of them; the four-argument constructor calls super directly and so must call
     * initView itself.
     */
    public WebLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    /**
     * Stays null until a WebLayoutConfig is constructed with this layout, so every reader in this
     * class checks it for null before use.
     */
    protected WebLayoutConfig mWebLayoutConfig;
    public WebLayoutConfig getWebLayoutConfig()
    {
        return mWebLayoutConfig;
    }

    public void setWebLayoutConfig(WebLayoutConfig webLayoutConfig)
    {
        mWebLayoutConfig = webLayoutConfig;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Returns true only when a history entry was available and the WebView stepped back; false
     * tells the caller that nothing was consumed.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The WebView has to be added before the progress bar, because FrameLayout draws its children
     * in the order they were added, and the bar must be drawn over the page.
     */
    protected void initView(Context context) {
        initView_WebView(context);
        initView_Progress(context);
    }

    protected void initView_Progress(Context context) {
        // The bar is inflated without attaching it to this layout and is then added with explicit
        // params, so it spans the full width, takes its own height and sits at the top.
        mProgressBar = (ProgressBar) (LayoutInflater.from(context).inflate(R.layout.web_layout_progress, this, false));
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected void initView_WebView(Context context) {
        addView(mWebView = new WebView4NestedScrollable(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // In the layout editor's preview, only the bare WebView is added; the settings and
        // listeners below are skipped.
        if(isInEditMode()) {
            return;
        }
        // Lets scripts call window.open and use geolocation, JavaScript and DOM storage, which the
        // bridge and page features depend on.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, this lets an HTTPS page load some HTTP subresources; older
            // versions keep their own default.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        initWebView_LongPressSaveImage();
        initWebView_Download();
        LogEx.d(TAG, "UserAgentString=",mWebView.getSettings().getUserAgentString());
    }

    /**
     * Downloads are not handled inside the app: the URL goes to any activity that accepts a
     * browsable VIEW intent. If no activity can start, a short toast shows the exception message
     * and a warning is logged.
     */
    protected void initWebView_Download(){
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                LogEx.d(TAG, "onDownloadStart=",url,contentDisposition,mimetype,contentLength);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }catch (Exception e){
                ToastEx.makeTextAndShowShort("下载异常:" + e.getMessage());
                LogEx.w(TAG,e);
            }
        });
    }

    protected void initWebView_LongPressSaveImage()
    {
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            // Saves the image first, then offers a share chooser that sends the saved image's Uri
            // as EXTRA_STREAM; sharing only starts if the save returned a Uri.
            private void downloadAndShareImage(String imageUrl){
                downloadImage(imageUrl, uri -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        getContext().startActivity(Intent.createChooser(intent, "分享图片"));
                        ToastEx.makeTextAndShowShort("请选择分享方式");
                   }catch (Exception e){
                        ToastEx.makeTextAndShowShort("分享失败" + e.getMessage());
                        LogEx.w(TAG,e);
                   }
                });
            }
            // Returns without doing anything when the context is null or the URL is blank. With no
            // network it shows a toast and stops. Otherwise it shows a non-cancelable wait dialog,
            // which onPostExecute always tries to dismiss.
            private void downloadImage(String imageUrl,Runnable1<Uri> onSuccessRunnable){
                if(getContext() == null){return;}
                if(TextUtils.isEmptyOrOnlyWhiteSpace(imageUrl)){ return; }
                if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance())) {
                    LogEx.w(TAG,"检测到没有可用的网络连接 为了规避网络异常 主动停止");
                    ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
                    return;
                }
                ProgressDialog waitingDialog = new ProgressDialog(getContext());
                waitingDialog.setTitle(null);
                waitingDialog.setMessage("保存图片中");
                waitingDialog.setCancelable(false);
                waitingDialog.setOnCancelListener(null);
                waitingDialog.show();
                new ParallelAsyncTask<Void, Void, Uri>() {
                    // Filled only when the exception is not one that
                    // NetUtils.handleAllKnownException handled; in the no-network and
                    // known-exception cases it stays null and the error box gets no detail.
                    private String mLastErrorMsg;

                    @Override
                    protected Uri doInBackground(Void[] params) {
                        try {
                            if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance())) {
                                LogEx.w(TAG,"检测到没有可用的网络连接 为了规避网络异常 主动停止");
                                ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
                            }else{
                                return Utils.insertImageToDCIM(VSfaApplication.getInstance(),TextUtils.getString(R.string.app_name)
                                        ,Uri.parse(imageUrl).getLastPathSegment(),NetUtils.get(imageUrl));
                            }
                        } catch (Exception e) {
                            LogEx.w(TAG, "出现异常","URL=",imageUrl, e.getMessage());
                            // Exceptions the handler recognises are shown as a long toast of their
                            // title; any other exception produces a multi-line message for the
                            // error box.
                            if (!NetUtils.handleAllKnownException((ex, title, message) -> {
                                LogEx.d(TAG, "出现已知异常","title=",title,"msg=",message);
                                ToastEx.makeTextAndShowLong(title);
                            }, e)) {
                                mLastErrorMsg = "出现未知异常" + "\n";
                                mLastErrorMsg += e.getMessage() + "\n";
                                mLastErrorMsg += "解决方案：" + "\n";
                                mLastErrorMsg += "重试 或 截图 并 发送诊断日志给技术人员。";
                            }
                        }
                        // A null result tells onPostExecute that the save failed, whether the
                        // cause was no network or an exception.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Uri uri) {
                        try {
                            // Exceptions from dismissing the dialog are swallowed, so the result
                            // handling below still runs.
                            waitingDialog.dismiss();
                        } catch (Exception e) {
                                // ignore
                        }
                        // On success, the callback runs if one was given (none for "save only");
                        // on failure, an error box titled "image save failed" is shown.
                        if (uri != null) {
                            if(onSuccessRunnable != null) {
                                onSuccessRunnable.run(uri);
                            }
                        }else {
                            MessageUtils.showErrorMessageBox(WebLayout.this.getContext(),"图片保存失败", mLastErrorMsg, false);
                        }
                    }
                }.execute();
            }
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();

                if (hitTestResult.getExtra() != null) {
                    if(hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE||hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
                        final String imageUrl = hitTestResult.getExtra();
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(imageUrl)){return false;}
                        // The case-insensitive "http" prefix accepts both http and https URLs and
                        // rejects others such as data: URLs. At most the first ten characters are
                        // logged.
                        if(!imageUrl.toLowerCase().startsWith("http")){
                            LogEx.w(TAG,"不支持的图片路径", imageUrl.length()>10?imageUrl.substring(0,10):imageUrl);
                            ToastEx.makeTextAndShowShort("不支持保存此类图片");
                            return false;
                        }
                        MessageUtils.showDialogSafely(new AlertDialog.Builder(getContext())
                                .setItems(new String[]{"保存图片到相册", "分享图片"}, (dialog, which) -> {
                                    // Index 0 is "save to album" and index 1 is "share", matching
                                    // the order of the item array.
                                    switch (which){
                                        case 0:
                                            downloadImage(imageUrl,null);
                                            break;
                                        case 1:
                                            downloadAndShareImage(imageUrl);
                                            break;
                                    }
                                }).create());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public boolean isHadLoadedDefaultUrl() {
        return isHadLoadedDefaultUrl;
    }
    public boolean isNeedAutoResize()
    {
        // getLayoutParams must already be set, meaning the view has been added to a parent or
        // given params, before this is called.
        if(getLayoutParams().height == LayoutParams.WRAP_CONTENT){
            //wrap_content 则认为是需要自动高度的，否则按照全屏或固定高度处理
            LogEx.d(TAG,"WebLayout IS WRAP_CONTENT Enable AutoResizeMode");
            return true;
        }else{
            return false;
        }
    }
    /**
     * The WebView's default text encoding and the data's own encoding are both set to UTF-8. A
     * null base URL means relative links in the HTML have no real origin to resolve against.
     */
    public void loadData(String text) {
        getWebView().getSettings().setDefaultTextEncodingName("UTF-8");
        getWebView().loadDataWithBaseURL(null,text,"text/html","UTF-8",null);
    }

    /**
     * Runs from onAttachedToWindow, so the config and its launch URL must be set before the layout
     * is attached. A blank URL leaves the flag false, so a later call can still load a URL set
     * afterwards.
     */
    public void loadDefaultUrlOnce() {
        if(!isHadLoadedDefaultUrl &&getWebLayoutConfig()!=null) {
            String launchUrl = getWebLayoutConfig().getLaunchUrl();
            if (TextUtils.isEmptyOrOnlyWhiteSpace(launchUrl)) {
                LogEx.d(TAG, "loadDefaultUrl", "没有需要默认加载的网址", launchUrl);
            } else {
                isHadLoadedDefaultUrl=true;
                LogEx.i(TAG, "loadDefaultUrl", launchUrl);
                getWebView().loadUrl(launchUrl);
            }
        }
    }

    public void loadUrl(String url) {
        LogEx.i(TAG,"loadUrl=",url);
        getWebView().loadUrl(url);
    }
    /**
     * The host activity has to forward its results here; the config passes them on to a
     * file-chooser chrome client, if it has one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(getWebLayoutConfig()!=null) {
            getWebLayoutConfig().onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogEx.i(TAG, "onAttachedToWindow", WebLayout.this);
        loadDefaultUrlOnce();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogEx.i(TAG, "onDetachedFromWindow", WebLayout.this);
        // Stops location updates from the bridge before the WebView is torn down.
        if(getWebLayoutConfig()!=null) {
            getWebLayoutConfig().getDefaultWebJavascriptBridge().stopGetLocation();
        }
        // The WebView is removed from this layout before destroy is called, and is stopped,
        // stripped of JavaScript and paused first. After this, the instance holds a destroyed
        // WebView and does not load again if reattached. Any failure is logged, and super still
        // runs.
        try {
            removeAllViews();
            getWebView().stopLoading();
            getWebView().getSettings().setJavaScriptEnabled(false);

            getWebView().onPause();
            getWebView().removeAllViews();

            getWebView().destroy();
        } catch (Exception e) {
            LogEx.e(TAG, "onDetachedFromWindow", e);
        }
        super.onDetachedFromWindow();
    }

    public void reload()
    {
        getWebView().reload();
    }
}
