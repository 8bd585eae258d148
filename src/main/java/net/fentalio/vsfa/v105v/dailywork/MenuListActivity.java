/*
 * Shows each MS55 daily-work category of the current account as a grid cell and opens the matching
 * screen when a cell is tapped. getMenuItems reads the categories through the DAO and builds
 * MenuItems: a target class from the enter type, a rotating icon, an info text, and a Bundle
 * holding the entity as JSON. onItemClick reads that JSON back and checks it against
 * LastDailyWorkState before starting the next activity for a result. onActivityResult then
 * rebuilds the items so the info texts reflect the new saved state.
 */
package net.fentalio.vsfa.v105v.dailywork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v105v.dailywork.entity.MS55_DailyWorkCategoryEntity;

public class MenuListActivity extends VSfaBaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    GridViewAdapter mAdapter;
    /**
     * Saved state shared with the work screens; its category ID and customer ID decide both the
     * info text and where a tap leads.
     */
    public LastDailyWorkState mState = new LastDailyWorkState();

    /**
     * Icons are given out in this order and repeat, so they are not tied to any particular
     * category.
     */
    private static int[] sRandomIconResIds = new int[] {
            R.drawable.ic_review_order,
            R.drawable.ic_arrived_sign_in,
            R.drawable.ic_attendance,
            R.drawable.ic_customer,
            R.drawable.ic_depart_sign_in,
            R.drawable.ic_official_absence,
            R.drawable.ic_personal_absence,
            R.drawable.ic_review_finance,
            R.drawable.ic_review_product,
            R.drawable.ic_review_visit,
            R.drawable.ic_sign_in,
            R.drawable.ic_sign_out,
            R.drawable.ic_stock,
            R.drawable.ic_today_visit
    };
    /**
     * Per-instance cursor into sRandomIconResIds; -1 means the next call returns the first icon.
     */
    private int sCurrentIconIndex = -1;

    /**
     * Returns null, not an empty list, when the account has no categories; callers check for both
     * cases.
     */
    public List<MenuItem> getMenuItems() {
        List<MenuItem> oMenuItems = null;
        MS55_DailyWorkCategoryEntity.DAO dao = new MS55_DailyWorkCategoryEntity.DAO(this);
        List<MS55_DailyWorkCategoryEntity> entityList = dao.getEntityList(getAccountID());
        if (entityList.size() == 0) {
            return null;
        }
        oMenuItems = new ArrayList<>(entityList.size());
        Bundle args = null;
        for (MS55_DailyWorkCategoryEntity entity : entityList) {
            MenuItem item = new MenuItem();
            item.NameResId = -1;
            item.Name = entity.getName();
            item.ImageResId = getRandomIconResId();
            args = new Bundle();
            // Enter type "1" or "2" goes to CustomerSelectActivity with WorkManagerActivity as the
            // next screen and the type as the list mode. Any other value opens WorkManagerActivity
            // directly.
            if ("1".equals(entity.getEnterType())) {
                item.ClassType = CustomerSelectActivity.class;
                args.putString("\u9009\u62e9\u4e00\u4e2a\u5ba2\u6237\u4e4b\u540e\u9700\u8981\u8df3\u8f6c\u5230\u4e0b\u4e00\u4e2aActivity\u7684Class.getName()", WorkManagerActivity.class.getName());
                args.putInt("\u8c03\u7528\u6b64\u7c7b\u8981\u6c42\u663e\u793a\u5217\u8868\u7684\u7c7b\u578bKEY", 1);
            } else if ("2".equals(entity.getEnterType())) {
                item.ClassType = CustomerSelectActivity.class;
                args.putString("\u9009\u62e9\u4e00\u4e2a\u5ba2\u6237\u4e4b\u540e\u9700\u8981\u8df3\u8f6c\u5230\u4e0b\u4e00\u4e2aActivity\u7684Class.getName()", WorkManagerActivity.class.getName());
                args.putInt("\u8c03\u7528\u6b64\u7c7b\u8981\u6c42\u663e\u793a\u5217\u8868\u7684\u7c7b\u578bKEY", 2);
            }else {
                item.ClassType = WorkManagerActivity.class;
            }
            // The stored in-progress category gets a red HTML notice first. Failing that, a
            // positive customer count is shown. Otherwise the info is empty.
            if(!TextUtils.isEmpty(mState.getMS55WorkCategoryID()) && entity.getID().equals(mState.getMS55WorkCategoryID())){
                item.Info = Html.fromHtml("<font color='#ff0000'>工作未结束</font>");
            } else if(Utils.obj2int(entity.getSelectCustomerCount(), 0) > 0){
                item.Info = entity.getSelectCustomerCount();
            } else {
                item.Info = "";
            }

            // The whole entity travels as JSON in the Bundle so that onItemClick can rebuild it
            // and compare IDs.
            args.putString("\u63a5\u6536\u201c\u7ba1\u7406\u8005\u754c\u9762\u201d\u4f20\u9012\u8fc7\u6765\u7684 DailyWorkCategoryEntity \u7684JSON\u6570\u636e", entity.toJson());
            item.Args = args;
            oMenuItems.add(item);
        }
        return oMenuItems;
    }

    /**
     * Wraps to 0 after the last icon. With 14 icons and 16 categories, the 15th and 16th
     * categories get the first two icons again.
     */
    private int getRandomIconResId() {
        sCurrentIconIndex++;
        if (sCurrentIconIndex >= sRandomIconResIds.length) {
            sCurrentIconIndex = 0;
        }
        return sRandomIconResIds[sCurrentIconIndex];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grid is rebuilt whatever the result code is, because the called screen may have
        // changed the saved category or customer.
        refreshAdapter();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int viewID = v.getId();
        if (viewID == R.id.btnLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here makes every new instance hand out icons starting from the first one.
        sCurrentIconIndex = -1;
        setContentView(R.layout.menu_second);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_DailyWork);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        List<MenuItem> oMenuItems = getMenuItems();
        if (oMenuItems == null || oMenuItems.size() == 0) {
            return;
        }
        // An odd count gets a blank MenuItem, so the grid always holds an even number of cells.
        if (oMenuItems.size() % 2 != 0) {
            oMenuItems.add(new MenuItem());
        }

        GridView oGridView = (GridView) findViewById(R.id.gridView1);
        oGridView.setAdapter(mAdapter = new GridViewAdapter(this, R.layout.work_grid_view_item, oMenuItems));
        oGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
        // Cells with no ClassType do nothing when tapped.
        if (item != null && item.ClassType != null) {
            String s = item.Args.getString("\u63a5\u6536\u201c\u7ba1\u7406\u8005\u754c\u9762\u201d\u4f20\u9012\u8fc7\u6765\u7684 DailyWorkCategoryEntity \u7684JSON\u6570\u636e");
            MS55_DailyWorkCategoryEntity DailyWork = MS55_DailyWorkCategoryEntity.fromJson(s);
            // When another category is still stored as unfinished, a message naming it is shown
            // and nothing is opened. Tapping the same category, or any category when none is
            // stored, goes on.
            if (!TextUtils.isEmpty(mState.getMS55WorkCategoryID()) && !DailyWork.getID().equals(mState.getMS55WorkCategoryID())) {
                AlertDialogActivity.showOkMessageBox(this,  Integer.valueOf(R.string.info_ExistUnFinishedVisitTitle),  getString(R.string.info_ExistUnFinishedDailyWorkMsg, mState.getMS55WorkCategoryName()));
                return;
            }
            Intent intent;
            // With a saved customer, the customer selection step is skipped and
            // WorkManagerActivity opens directly, still receiving the item's Args.
            if(TextUtils.isEmpty(mState.getWorkSelectCustomerId())) {
                intent = new Intent(getApplicationContext(), item.ClassType);
            }
            else {
                intent = new Intent(getApplicationContext(), WorkManagerActivity.class);
            }
            // Items with an empty Bundle add no extras, but the menu name below is always passed.
            if (item.Args != null && item.Args.size() > 0) {
                intent.putExtras(item.Args);
            }
            intent.putExtra(MenuItem.EXTRA_KEY_STR_MENU_NAME, item.Name);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Rebuilds the items and pads them as onCreate does, then replaces the adapter's items. With
     * no categories, the grid keeps its current contents.
     */
    private void refreshAdapter() {
        List<MenuItem> oMenuItems = getMenuItems();
        if (oMenuItems == null || oMenuItems.size() == 0) {
            return;
        }
        if (oMenuItems.size() % 2 != 0) {
            oMenuItems.add(new MenuItem());
        }
        mAdapter.setOriginalItems(oMenuItems);
        mAdapter.refresh();
    }

    private class GridViewAdapter extends BaseAdapterEx2<MenuItem> {
        public GridViewAdapter(Context context, int layoutResId, List<MenuItem> originalItems) {
            super(context, layoutResId, originalItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MenuItem entity) {
            ImageView oImageView = (ImageView) convertView.findViewById(R.id.imgModuleImage);
            TextView oTextViewName = (TextView) convertView.findViewById(R.id.txvModuleName);
            TextView oTextViewInfo = (TextView) convertView.findViewById(R.id.txvModuleInfo);
            // The info is set first and then cleared again below for empty cells.
            oTextViewInfo.setText(entity.Info);
            // An item with no Name and NameResId -1 is drawn as an empty cell with no image and no
            // text.
            if (entity.Name == null && entity.NameResId == -1) {
                oImageView.setImageDrawable(null);
                oTextViewName.setText("");
                oTextViewInfo.setText("");
            } else {
                // An ImageResId of -1 falls back to the launcher icon.
                oImageView.setImageResource(entity.ImageResId != -1
                        ? entity.ImageResId
                        : R.mipmap.ic_launcher);

                // A literal Name wins over NameResId. Categories always set Name and NameResId -1.
                if (entity.Name != null) {
                    oTextViewName.setText(entity.Name);
                } else {
                    oTextViewName.setText(entity.NameResId);
                }
            }
            return convertView;
        }
    }
}
