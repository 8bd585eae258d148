/*
 * Activity for exercising WebView features, whose public methods named test… are collected by
 * reflection so a list can show them and invoke them when clicked.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;

/**
 * WebView测试组件:测试WebView支持的各种功能
 */
public class WebViewTester extends BaseActivity
{
    private List<Method> getListItems()
    {
        List<Method> methodList = new ArrayList<>();
        // getMethods returns only public methods, inherited ones included, in no guaranteed order.
        // So the private testJSBridge_getHtml is left out, while any inherited public method
        // starting with "test" would be listed.
        for (Method method : getClass().getMethods())
        {
            if (method.getName().startsWith("test")) methodList.add(method);
        }
        return methodList;
    }


    public static void open(Context context)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void testOpenHttpsUrl()
    {//HTTPS协议测试
    }

    public void testOpenHttpUrl()
    {//HTTP协议测试
    }

    private String testJSBridge_getHtml()
    {
        return null;
    }

    public void testFullScreen()
    {//全屏测试
    }

    public void testZoomControls()
    {//ZoomControls测试
    }

    public void testJSBridge()
    {//JSBridge测试
    }

    public void testDefaultTitle()
    {
    }

    public void testLandscape()
    {
    }

    public void testLandscapeFullScreenNoTitle()
    {
    }

    public void testLandscapeNoTitle()
    {
    }

    public void testNoTitle()
    {
    }

    public void testCheckLoginSessionIsTimeOut()
    {
    }
}
