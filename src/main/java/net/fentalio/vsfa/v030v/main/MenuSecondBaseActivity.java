/*
 * Base activity for a second-level menu: a titled screen with a back button and a grid of
 * MenuItems that the subclass supplies through getTitleResId and getMenuItems. onCreate builds the
 * grid once and pads it to an even count, and onItemClick starts the tapped item's activity with
 * its arguments and name.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;

public abstract class MenuSecondBaseActivity extends VSfaBaseActivity
		implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	protected GridViewAdapter mGridViewAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_second);

		((TextView) findViewById(R.id.txvTitle)).setText(getTitleResId());
		findViewById(R.id.btnLeft).setOnClickListener(this);
		List<MenuItem> menuItems = getMenuItems();
		// An empty or null list returns before an adapter is made, leaving the grid without one
		// and mGridViewAdapter null.
		if (menuItems == null || menuItems.size() == 0) {
			return;
		}
		// Pads an odd count to even, e.g. 3 items become 4, so getMenuItems must return a
		// modifiable list in that case.
		if ((menuItems.size() % 2) != 0) {
			menuItems.add(new MenuItem());
		}

		GridView gridView = (GridView) this.findViewById(R.id.gridView1);
		mGridViewAdapter = new GridViewAdapter(this, R.layout.grid_view_item, menuItems);
		gridView.setAdapter(mGridViewAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		MenuItem item = (MenuItem) listView.getAdapter().getItem(position);
		// The padding cell and any item without ClassType are ignored.
		if (item == null || item.ClassType == null) {
			return;
		}
		// No NEW_TASK flag is added here, because the start goes through this activity.
		Intent intent = new Intent(getApplicationContext(), item.ClassType);
		if (item.Args != null && item.Args.size() > 0) {
			intent.putExtras(item.Args);
		}
		intent.putExtra(MenuItem.EXTRA_KEY_STR_MENU_NAME, item.Name);
		startActivity(intent);
	}

	protected abstract int getTitleResId();

	protected abstract List<MenuItem> getMenuItems();

	public static class GridViewAdapter extends BaseAdapterEx2<MenuItem> {
		public GridViewAdapter(Context context, int resource, List<MenuItem> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, MenuItem item) {
			ImageView imgModuleImage = (ImageView) convertView.findViewById(R.id.imgModuleImage);
			TextView txvModuleName = (TextView) convertView.findViewById(R.id.txvModuleName);
			TextView txvModuleInfo = (TextView) convertView.findViewById(R.id.txvModuleInfo);
			// Only a null Name counts as blank here, unlike the whitespace check in the fragment's
			// adapter, so an empty string still draws an icon.
			if (item.Name == null && item.NameResId == -1) {
				imgModuleImage.setImageDrawable(null);
				txvModuleName.setText("");
				txvModuleInfo.setText("");
			} else {
				// An ImageResId of -1 falls back to the launcher icon.
				imgModuleImage.setImageResource(item.ImageResId == -1 ? R.mipmap.ic_launcher : item.ImageResId);
				// A non-null Name takes precedence over NameResId.
				if (item.Name != null)
					txvModuleName.setText(item.Name);
				else
					txvModuleName.setText(item.NameResId);
				txvModuleInfo.setText(item.Info);
			}
			return convertView;
		}
	}
}
