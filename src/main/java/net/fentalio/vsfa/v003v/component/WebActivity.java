package net.fentalio.vsfa.v003v.component;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v002v.entity.MenuConfig4Group;

/**
 * H5页面容器: shows the page of the "url" extra in a WebLayout with the default JavaScript bridge.
 * Extras: "title", "是否启用全屏" (full screen), "是否隐藏标题栏" (no title bar), "是否使用横屏显示"
 * (landscape), "是否启用内置缩放控件" (zoom controls) and "是否启用H5容器模式" (the page runs the whole
 * screen: no title bar, back goes through the page).
 * Without a url it is a menu group: it lists the role's menus whose group parent is the group with
 * this title, and opens the one tapped.
 */
public class WebActivity extends VSfaBaseActivity {
    public static final String EXTRA_KEY_STR_URL = "url";
    public static final String EXTRA_KEY_STR_TITLE = "title";
    public static final String EXTRA_KEY_BOOL_FULL_SCREEN = "是否启用全屏";
    public static final String EXTRA_KEY_BOOL_NO_TITLE = "是否隐藏标题栏";
    public static final String EXTRA_KEY_BOOL_LANDSCAPE = "是否使用横屏显示";
    public static final String EXTRA_KEY_BOOL_ZOOM_CONTROLS = "是否启用内置缩放控件";
    public static final String EXTRA_KEY_BOOL_H5_CONTAINER_MODE = "是否启用H5容器模式";

    protected WebLayout mWebLayout;

    protected Bundle getArgs() {
        return BundleHelper.getArgs(this);
    }

    protected String getUrl() {
        return getArgs().getString(EXTRA_KEY_STR_URL);
    }

    protected boolean isH5ContainerMode() {
        return getArgs().getBoolean(EXTRA_KEY_BOOL_H5_CONTAINER_MODE, false);
    }

    protected boolean isMenuGroupMode() {
        return TextUtils.isEmptyOrOnlyWhiteSpace(getUrl()) && getClass() == WebActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArgs().getBoolean(EXTRA_KEY_BOOL_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (getArgs().getBoolean(EXTRA_KEY_BOOL_FULL_SCREEN, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        initViewTitleBar();
        if (isMenuGroupMode()) {
            initMenuGroupView();
        } else {
            initWebView();
        }
    }

    protected void initViewTitleBar() {
        boolean noTitle = getArgs().getBoolean(EXTRA_KEY_BOOL_NO_TITLE, false) || isH5ContainerMode();
        getView(R.id.layoutTitleBar).setVisibility(noTitle ? View.GONE : View.VISIBLE);
        CharSequence title = getArgs().getString(EXTRA_KEY_STR_TITLE);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(title)) title = MenuItem.getMenuNameFromArgs(this, "");
        getTextView(R.id.txvTitle).setText(title);
        getView(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        getView(R.id.btnRight).setVisibility(isMenuGroupMode() ? View.GONE : View.VISIBLE);
        getView(R.id.btnRight).setOnClickListener(v -> {
            if (mWebLayout != null) mWebLayout.reload();
        });
    }

    protected void initWebView() {
        mWebLayout = (WebLayout) getView(R.id.webLayout);
        mWebLayout.getWebView().getSettings().setBuiltInZoomControls(getArgs().getBoolean(EXTRA_KEY_BOOL_ZOOM_CONTROLS, false));
        mWebLayout.getWebView().getSettings().setDisplayZoomControls(false);
        new WebLayoutConfig(this, mWebLayout)
                .setLaunchUrl(getUrl())
                .init();
    }

    /** The menus of the role that belong to this group (MenuGroup entries whose parent key is the group's key). */
    protected void initMenuGroupView() {
        getView(R.id.webLayout).setVisibility(View.GONE);
        ListView listView = (ListView) getView(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        String groupName = String.valueOf(getTextView(R.id.txvTitle).getText());
        String groupKey = null;
        List<MenuConfig> menus = MenuPermissionConfig.getAllMenusForCurrentRole();
        for (MenuConfig menuConfig : menus) {
            String json = getMenuGroupJson(menuConfig);
            if (json == null || !groupName.equals(menuConfig.getMenuName())) continue;
            MenuConfig4Group group = JsonUtils.fromJson(json, MenuConfig4Group.class);
            if (group != null && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(group.key)) {
                groupKey = group.key;
                break;
            }
        }
        final List<MenuItem> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (groupKey != null) {
            for (MenuConfig menuConfig : menus) {
                String json = getMenuGroupJson(menuConfig);
                if (json == null) continue;
                MenuItem item = MenuConfig4Group.getMenuGroupItem(this, menuConfig, json, groupKey);
                if (item == null) continue;
                items.add(item);
                names.add(String.valueOf(item.Name));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            MenuItem item = items.get(position);
            if (item.ClassType == null) return;
            Intent intent = new Intent(this, item.ClassType);
            if (item.Args != null && item.Args.size() > 0) intent.putExtras(item.Args);
            intent.putExtra(MenuItem.EXTRA_KEY_STR_MENU_NAME, item.Name);
            startActivity(intent);
        });
    }

    private static String getMenuGroupJson(MenuConfig menuConfig) {
        String menuUrl = TextUtils.valueOfNoNull(menuConfig.getMenuUrl());
        if (!menuUrl.startsWith("MenuGroup;")) return null;
        return TextUtils.fastSplit(';', menuUrl)[1];
    }

    @Override
    public void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNow(requestCode, resultCode, data);
        if (mWebLayout != null) {
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebLayout != null && mWebLayout.getWebView().canGoBack()) {
            mWebLayout.getWebView().goBack();
            return;
        }
        super.onBackPressed();
    }
}
