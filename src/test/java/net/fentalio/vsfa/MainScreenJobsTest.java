package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v050v.timinglocate.TimingLocateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's own jobs (v030v). */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class MainScreenJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    @Test
    public void theHomeFiguresComeFromTodaysPlanVisitsAndOrders() throws Exception {
        // the phone has been on for a while: the screen refreshes its figures at most every five minutes since boot
        StartPath.idle(java.time.Duration.ofMinutes(6));
        VisitStepsTest steps = new VisitStepsTest(path);
        androidx.fragment.app.FragmentActivity visit = steps.startVisit("门店拜访");   // xs01's first store, 人民广场便利店
        MainManagerActivity main = path.main;
        TextView unvisited = main.findViewById(R.id.txv_今日未拜访);
        // xs01 plans C001 and C002 today (MS19) and has visited neither yet
        path.waitUntil(() -> "2".equals(unvisited.getText().toString()));
        assertEquals("0", ((TextView) main.findViewById(R.id.txv_今日已拜访)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.txv_今日订单数)).getText().toString());
        steps.order(visit, "冰红茶", "3");                                   // 3 箱 at 45.00
        steps.step(visit, "结束拜访");
        steps.save(visit);
        path.upload(() -> !StartPath.serverRows("MS92_DeliveryOrder", "CustomerID", steps.customer).isEmpty()
                && !StartPath.serverRows("MS140_WorkRecord", "CustomerID", steps.customer).isEmpty());
        StartPath.idle(java.time.Duration.ofMinutes(6));
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);                                    // back on the main screen
        java.lang.reflect.Method resumed = android.app.Activity.class.getDeclaredMethod("onPostResume");   // its tabs resume with it
        resumed.setAccessible(true);
        resumed.invoke(main);
        TextView visited = main.findViewById(R.id.txv_今日已拜访);
        path.waitUntil(() -> "1".equals(visited.getText().toString()));
        assertEquals("2", unvisited.getText().toString());                  // 人民广场便利店 is not in today's plan
        assertEquals("1", ((TextView) main.findViewById(R.id.txv_今日订单数)).getText().toString());
        assertEquals("135.00", ((TextView) main.findViewById(R.id.txv_今日成交额)).getText().toString());
    }

    /** The rows of the 更多 tab's list, by their text. */
    private static android.widget.ListView moreList(MainManagerActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof net.fentalio.vsfa.v030v.main.MyMoreFragment)
                return StartPath.find(f.getView(), android.widget.ListView.class);
        throw new AssertionError("no 更多");
    }

    private static int rowOf(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (StartPath.texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        return -1;
    }

    /** 更多 → 常用产品 as cx02, 李车销 in the lessee's dual-server (van-sales) mode: the favourites. */
    private android.app.Activity openFavourites() {
        MainManagerActivity main = path.login("cx02");
        StartPath.openTab(main, "更多");
        android.widget.ListView more = moreList(main);
        int row = rowOf(more, "常用产品");
        org.junit.Assert.assertTrue(StartPath.texts(more).toString(), row >= 0);
        more.performItemClick(more.getAdapter().getView(row, null, more), row, 0);
        return path.open(path.next(net.fentalio.vsfa.v030v.main.ProductFavoriteActivity.class));
    }

    @Test
    public void aFavouriteProductPickedInDualServerModeIsKeptWithItsSkuAndUploaded() {
        android.app.Activity favourites = openFavourites();
        favourites.findViewById(R.id.btnAdd).performClick();
        android.app.Activity picker = path.open(path.next(net.fentalio.vsfa.v030v.main.ProductFavoriteSettingsActivity.class));
        path.waitUntil(() -> picker.findViewById(R.id.lv_product) != null);   // the screen is built after its data loads off the main thread
        android.widget.ListView products = picker.findViewById(R.id.lv_product);
        path.waitUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        Object product = products.getAdapter().getItem(0);
        String productId = ((net.fentalio.vsfa.v002v.entity.OrderProductEntity) product).getProductID();
        StartPath.tap(products.getChildAt(0).findViewById(R.id.cb_choice));   // tick the first product
        StartPath.tap(picker, R.id.btnSave);
        org.junit.Assert.assertTrue(picker.isFinishing());
        String sku = net.fentalio.framework.db.DBHelper.getStringByArgs("SELECT SKU FROM MS06_Product WHERE TID = ?1", new String[]{productId});
        assertEquals(sku, net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT SKU FROM MS221_AccountOftenProduct WHERE ProductID = ?1", new String[]{productId}));
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(favourites);
        system.callActivityOnResume(favourites);                          // back on the favourites: the product is listed
        assertEquals("收藏产品数：1", ((TextView) favourites.findViewById(R.id.txvAllData)).getText().toString());
        path.upload();
        path.waitUntil(() -> StartPath.serverRows("MS221_AccountOftenProduct", "ProductID", productId).stream().anyMatch(r -> sku.equals(r.get("SKU"))));
    }

    /** 常用产品 → 添加 with a product stored without type or brand: the brand 全部 tapped, the picker still lists the others. */
    @Test
    public void theFavouritePickerFiltersPastAProductWithoutType() {
        stubs.server.ServerState.upload("MS06_Product", java.util.Map.of("TID", "b0000000-0000-4000-8000-0000000000f1", "ProductName", "散装花生",
                "SKU", "b0000000-0000-4000-8000-0000000000f1", "IsEnabled", "1", "IsDelete", "0", "DomainID", "d0000000-0000-4000-8000-000000000001"));
        android.app.Activity favourites = openFavourites();
        favourites.findViewById(R.id.btnAdd).performClick();
        android.app.Activity picker = path.open(path.next(net.fentalio.vsfa.v030v.main.ProductFavoriteSettingsActivity.class));
        path.waitUntil(() -> picker.findViewById(R.id.lv_condition) != null);
        android.widget.ListView brands = picker.findViewById(R.id.lv_condition);
        path.waitUntil(() -> brands.getAdapter() != null && brands.getAdapter().getCount() > 0);
        StartPath.tapRow(brands, 0);   // 全部
        android.widget.ListView products = picker.findViewById(R.id.lv_product);
        path.waitUntil(() -> products.getAdapter().getCount() == 4 && rowOf(products, "康师傅红烧牛肉面") >= 0);   // the four of type 01; no type, no brand: left out
    }

    @Test
    public void theFavouritesAreNotOfferedOutsideTheDualServerMode() {
        MainManagerActivity main = path.login("cx01");
        StartPath.openTab(main, "更多");
        assertEquals(-1, rowOf(moreList(main), "常用产品"));
    }
    /** 更多 → 设置 → 字体大小 大: the size is kept, and the screen opens again in the big text. */
    @Test
    public void theTextSizePickedInTheSettingsIsKeptAndTheScreenTakesIt() {
        MainManagerActivity main = path.login("xs01");
        StartPath.openTab(main, "更多");
        main.findViewById(R.id.ibtnSetting).performClick();
        android.app.Activity settings = path.next();
        float normal = ((TextView) settings.findViewById(R.id.txvTitle)).getTextSize();
        StartPath.tap(settings, R.id.layout_setting_take_photo_mode);     // APP内置相机 off: the rows that need it hide, with their boxes
        assertEquals(false, net.fentalio.vsfa.v001v.common.VSfaConfig.getTakePhotoIsUseBuiltInCamera());
        assertEquals(false, settings.findViewById(R.id.ckb_setting_camera2_mode).isShown());
        android.view.View remind = settings.findViewById(R.id.txv_setting_time_remind);   // the sync reminder's minutes, with their label
        assertEquals(java.util.List.of("同步提醒间隔（分钟）", String.valueOf(net.fentalio.vsfa.v001v.common.VSfaConfig.getTimeRemind())), StartPath.texts((android.view.View) remind.getParent()));
        assertEquals("大", ((TextView) settings.findViewById(R.id.setting_text_size_big)).getText().toString());
        StartPath.tap(settings, R.id.setting_text_size_big);
        StartPath.idle(java.time.Duration.ZERO);
        assertEquals(net.fentalio.vsfa.v001v.common.TextSizeConfig.SIZE_BIG, net.fentalio.vsfa.v001v.common.TextSizeConfig.getCurrentTextSize());
        android.app.Activity again = path.open(settings.getIntent());
        org.junit.Assert.assertTrue(((TextView) again.findViewById(R.id.txvTitle)).getTextSize() > normal);
        assertEquals(R.id.setting_text_size_big, ((android.widget.RadioGroup) again.findViewById(R.id.setting_text_size_group)).getCheckedRadioButtonId());
    }
    /** 更多 → 设置: the AI camera, saved as on with the other SDK's setting, is turned off with its box and shows off when the settings open again. */
    @Test
    public void theAiCameraSavedAsOnIsTurnedOffWithItsBox() {
        MainManagerActivity main = path.login("xs01");
        net.fentalio.vsfa.v001v.common.VSfaConfig.setTakePhotoIsUseBaiduCamera(true);
        StartPath.openTab(main, "更多");
        main.findViewById(R.id.ibtnSetting).performClick();
        android.app.Activity settings = path.next();
        assertEquals(true, ((android.widget.CheckBox) settings.findViewById(R.id.ckb_setting_ai_camera_mode)).isChecked());
        StartPath.tap(settings, R.id.layout_setting_ai_camera_mode);
        android.app.Activity again = path.open(settings.getIntent());
        assertEquals(false, ((android.widget.CheckBox) again.findViewById(R.id.ckb_setting_ai_camera_mode)).isChecked());
    }
    /** 更多 → 设置 → 诊断 → 设置手机系统权限 → 通知栏常驻 打开: the timed-location service it starts runs in the foreground with its notification. */
    @Test
    public void theOngoingNotificationTurnedOnKeepsTheTimedLocationServiceInTheForeground() {
        MainManagerActivity main = path.login("xs01");
        StartPath.openTab(main, "更多");
        main.findViewById(R.id.ibtnSetting).performClick();
        StartPath.tap(path.next(), R.id.layout_setting_diagnosis);
        StartPath.tap(path.next(), R.id.layoutSystemPermission);
        android.widget.ListView rows = path.next().findViewById(R.id.listView);
        StartPath.tap(rows.getChildAt(rowOf(rows, "通知栏常驻") - rows.getFirstVisiblePosition()).findViewById(R.id.btnOpen));
        TimingLocateService service = path.runStartedService(TimingLocateService.class);
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(service).getLastForegroundNotification();
        org.junit.Assert.assertNotNull("not in the foreground", shown);
        assertEquals(false, org.robolectric.Shadows.shadowOf(service).isForegroundStopped());
        assertEquals(main.getString(R.string.app_name), String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
    }
    @Test
    public void aReceiptQrCodePickedFromTheGalleryIsCroppedKeptAndUploaded() throws Exception {
        MainManagerActivity main = path.login("xs01");
        StartPath.openTab(main, "更多");
        android.widget.ListView more = moreList(main);
        int row = rowOf(more, "收款设置");
        more.performItemClick(more.getAdapter().getView(row, null, more), row, 0);
        android.app.Activity pay = path.next();
        pay.findViewById(R.id.btnReceiptQrCode).performClick();
        android.app.Activity codes = path.next();
        android.widget.ListView accounts = codes.findViewById(R.id.listView);
        int wechat = rowOf(accounts, "微信");                              // C208 02
        android.view.View image = accounts.getChildAt(wechat).findViewById(R.id.image);
        assertEquals("收款码", image.getContentDescription());
        StartPath.tap(image);
        StartPath.idle(java.time.Duration.ZERO);
        android.widget.ListView ways = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        int gallery = rowOf(ways, "从相册取");
        ways.performItemClick(ways.getAdapter().getView(gallery, null, ways), gallery, gallery);
        org.robolectric.shadows.ShadowActivity screen = org.robolectric.Shadows.shadowOf(codes);
        android.content.Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.getAction());
        // the gallery hands back a picture on the phone
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/qr.jpg");
        picture.getParentFile().mkdirs();
        java.nio.file.Files.write(picture.toPath(), PhotoAndCameraJobsTest.jpeg(800, 600, java.awt.Color.DARK_GRAY));
        screen.receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        android.content.Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        // the crop app writes the square it cut where the app asked
        android.net.Uri output = crop.getParcelableExtra("output");
        byte[] square = PhotoAndCameraJobsTest.jpeg(640, 640, java.awt.Color.DARK_GRAY);
        java.io.File named = new java.io.File(codes.getIntent().getStringExtra("PickOrTakePhotoHelper.FinalFile"));   // the file the output uri names
        assertEquals(named.getName(), output.getLastPathSegment());
        java.nio.file.Files.write(named.toPath(), square);             // (the host's provider can't hand out a stream here)
        screen.receiveResult(crop, android.app.Activity.RESULT_OK, new android.content.Intent().setData(output));
        StartPath.idle(java.time.Duration.ofMillis(200));
        String kept = net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT URLText FROM CM24_PersonPayType WHERE C208Key = ?1 AND IFNULL(IsDelete, '0') = '0'", new String[]{"02"});
        org.junit.Assert.assertNotNull(kept);
        path.upload();
        path.waitUntil(() -> StartPath.serverRows("CM24_PersonPayType", "C208Key", "02").stream().anyMatch(r -> kept.equals(r.get("URLText"))));
        path.waitUntil(() -> {
            try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + path.port() + "/Photos" + (kept.startsWith("/") ? "" : "/") + kept).openStream()) {
                return java.util.Arrays.equals(square, in.readAllBytes());
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }
    @Test
    public void theProductCatalogueOpensAProductsDetailOfItsConfiguredFields() {
        path.login("xs01");
        android.app.Activity catalogue = path.openTile("产品");
        android.widget.ListView products = catalogue.findViewById(R.id.listView);
        StartPath.tap(catalogue, R.id.edtSearch);
        ((android.widget.EditText) catalogue.findViewById(R.id.edtSearch)).setText("牛肉面");   // 快速搜索
        path.waitUntil(() -> products.getAdapter().getCount() == 1);
        assertEquals("康师傅红烧牛肉面 1x12", StartPath.texts(products.getAdapter().getView(0, null, products)).get(0));
        int at = 0;
        products.performItemClick(products.getAdapter().getView(at, null, products), at, 0);
        android.app.Activity detail = path.next();
        android.widget.ListView fields = detail.findViewById(R.id.lv);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++)
            shown.add(String.join("", StartPath.texts(fields.getAdapter().getView(i, null, fields))));
        // the product's fields that CM11 (ConfigType 02) names, in their order
        assertEquals(java.util.List.of("产品名称:康师傅红烧牛肉面", "产品编号:P001", "条码:6900000000011", "单位:箱", "标准价:48.00"), shown);
    }
    /** Taps the main screen's tabs until the one of 报表 (MyInfoFragment) is the current page: its view. */
    private static android.view.View infoTab(MainManagerActivity main) {
        android.widget.RadioGroup group = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < group.getChildCount(); i++) {
            StartPath.tap(group.getChildAt(i));
            StartPath.idle(java.time.Duration.ofMillis(500));
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof net.fentalio.vsfa.v030v.main.MyInfoFragment) || f.getView() == null) continue;
                android.view.View page = f.getView();
                while (!(page.getParent() instanceof androidx.viewpager.widget.ViewPager)) page = (android.view.View) page.getParent();
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) page.getParent();
                if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return f.getView();
            }
        }
        throw new AssertionError("no 报表 tab");
    }

    /**
     * 报表 → the personal card → 我的信息 (the account under its label) → 修改密码: the old password, the new one
     * twice, 提交: the server takes it, so the same form sent again is refused (原密码错误).
     */
    @Test
    public void thePasswordIsChangedFromMyInfo() {
        StartPath.idle(java.time.Duration.ofMinutes(2));
        MainManagerActivity main = path.login("xs01");
        StartPath.tap((android.view.View) infoTab(main).findViewById(R.id.imgStatus).getParent());   // the personal card
        android.app.Activity info = path.open(path.next(net.fentalio.vsfa.v030v.main.MyDetailInfoActivity.class));
        assertEquals(java.util.List.of("账号", "xs01"), StartPath.texts((android.view.View) info.findViewById(R.id.tv_accountName).getParent()));
        assertEquals("修改密码", ((TextView) info.findViewById(R.id.btnUpdatePassword)).getText().toString());
        StartPath.tap(info, R.id.btnUpdatePassword);
        android.app.Activity change = path.open(path.next(net.fentalio.vsfa.v030v.main.ChangePasswordActivity.class));
        int[] fields = {R.id.ed_old, R.id.ed_newpw, R.id.ed_newpwagin};
        String[] typed = {StartPath.PASSWORD, "654321", "654321"};
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"原密码", "新密码", "确认密码"}[i], ((TextView) change.findViewById(fields[i])).getHint().toString());
            StartPath.type(change, fields[i], typed[i]);
        }
        assertEquals("提交", ((TextView) change.findViewById(R.id.tv_submitpw)).getText().toString());
        StartPath.tap(change, R.id.tv_submitpw);
        path.waitUntil(change::isFinishing);
        assertEquals("修改密码成功", StartPath.lastToast());
        android.app.Activity again = path.open(change.getIntent());
        for (int i = 0; i < 3; i++) StartPath.type(again, fields[i], typed[i]);
        StartPath.tap(again, R.id.tv_submitpw);
        path.waitUntil(() -> "原密码错误".equals(StartPath.lastToast()));
    }

    @Test
    public void theInfoTabShowsTheFlavoursOwnH5CardFromTheServer() throws Exception {
        // the phone has been on for a while: the tab loads its cards at most once a minute since boot
        StartPath.idle(java.time.Duration.ofMinutes(2));
        MainManagerActivity main = path.login("xs01");
        android.view.View tab = infoTab(main);
        net.fentalio.vsfa.v003v.component.WebLayout card = tab.findViewById(R.id.webLayout);
        org.junit.Assert.assertNotNull("no H5 card on the info tab", card);
        assertEquals("业务员", ((TextView) tab.findViewById(R.id.txvTitle)).getText().toString());   // the tab's title: xs01's duty (C220)
        org.junit.Assert.assertTrue(card.getWidth() + "x" + card.getHeight(), card.getWidth() > 0 && card.getHeight() > 0);   // under the personal card
        android.view.View status = tab.findViewById(R.id.imgStatus);
        assertEquals("实名认证", status.getContentDescription());
        StartPath.tap(status);
        assertEquals(net.fentalio.vsfa.v109v.jmlb.setting.IdentityVerificationListActivity.class.getName(), path.nextActivity().getComponent().getClassName());
        String url = org.robolectric.Shadows.shadowOf(card.getWebView()).getLastLoadedUrl();
        org.junit.Assert.assertTrue(url, url.startsWith("http://127.0.0.1:" + path.port() + "/H5/Module/Index/Index.aspx"));
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            assertEquals(200, page.getResponseCode());                       // the stand-in serves the card's page
        } finally {
            page.disconnect();
        }
    }
}
