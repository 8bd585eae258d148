/*
 * Shows a tree in a drop-down popup as side-by-side ListView columns inside a horizontal scroll,
 * one column per tree level. The caller's OnGetNodeInfoListener gives each node's name, children
 * and level, and the level picks the column that a list of siblings goes into. A row tap either
 * picks the node, which dismisses the popup and notifies the OnTreeNodeClickListener, or, in
 * LeafNodeOnly mode when the node has children, opens them in the next column. Columns deeper than
 * the shown level are hidden rather than removed, and are reused later by swapping their items.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.concurrent.Callable;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;

public class BasePopupWindow4Tree<T> extends BasePopupWindow4List<T> {
    /**
     * Used throughout. Levels must start at 0, and children must be exactly one level below their
     * parent, so that an appended column lands at the index equal to its level.
     */
    private final OnGetNodeInfoListener<T> mGetNodeInfoListener;
    /**
     * Holds one ListView per level; the child index is the level.
     */
    private LinearLayout mLinearLayout;
	private HorizontalScrollView mScrollView;
    /**
     * Normal means every row tap selects the node, even one with children.
     */
    private ClickMode mClickMode = ClickMode.Normal;
    private BasePopupWindow4Tree.OnTreeNodeClickListener<? super T> mOnItemClickListener;
	private boolean mListItemSingleLine = true;
    public boolean isListItemSingleLine() {
		return mListItemSingleLine;
	}

	public void setListItemSingleLine(boolean listItemSingleLine) {
		this.mListItemSingleLine = listItemSingleLine;
	}

	public BasePopupWindow4Tree(Context context, List<T> dataList, OnGetNodeInfoListener<T> getNodeInfoListener) {
        super(context);
        // These are the root-level items, kept in the inherited mItems field.
        mItems = dataList;
        mGetNodeInfoListener = getNodeInfoListener;
    }

	@Override
	protected View onCreateView(LayoutInflater inflater){
		final View layout = inflater.inflate(R.layout.popup_window_tree, null);
		mLinearLayout = (LinearLayout) layout.findViewById(R.id.container);
		mScrollView = (HorizontalScrollView) layout.findViewById(R.id.horizontalScrollView1);
		return layout;
    }

    @Override
	protected void onResume(PopupWindow popupWindow, View anchor){
        // Runs each time the popup shows. It refills the root column and hides every deeper column
        // left from an earlier expansion.
        showAsDropDown_preInit_initListView(this.getListItems());
	}

    private void resizeListView(int currentLevel){
        // For a 1080px screen, level 0 gives 1080, and level 1 gives 540 so two columns fill the
        // screen. At level 2 or deeper, if dip2px gives 144 for 48dp, each column is
        // (1080-144)/2=468, so three or more columns overflow and must scroll.
        int targetWidth = (currentLevel == 0) ? ScreenUtils.getWidthPixels(): (currentLevel == 1) ? ScreenUtils.getWidthPixels()/2:(ScreenUtils.getWidthPixels() - Utils.dip2px(mContext,48))/2;

        for(int i =0; i<mLinearLayout.getChildCount();i++){
            View item = mLinearLayout.getChildAt(i);
            // Every visible column gets the same width; columns past the current level become
            // GONE.
            if(i <= currentLevel){
                item.setLayoutParams(new LinearLayout.LayoutParams(targetWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                // Even levels are opaque white and odd levels are black at alpha 10 of 255, so
                // adjacent columns alternate.
                if(i%2==0){
                    item.setBackgroundResource(android.R.color.white);
                    item.getBackground().setAlpha(255);
                }else{
                    item.setBackgroundResource(android.R.color.black);
                    item.getBackground().setAlpha(10);
                }
                item.setVisibility(View.VISIBLE);
            }else{
                item.setVisibility(View.GONE);
            }
        }
        // Scrolls only after layout has measured the new widths, so fullScroll to the right
        // reveals the deepest column.
        ViewUtils.runOnSizeReady(mScrollView, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
                return true;
            }
        });
    }

    public void setClickMode(ClickMode value){
        mClickMode = value;
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener<? super T> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 根据节点的数据(数据源)在UI中展示这个节点为一个列表,
     * 如果这个节点包含子节点数据,
     * 则为每个子节点提供一个按钮,按钮可以展开
     * 该子节点的子节点列表
     * @param childNodes 子节点数据列表(数据源)
     */
    private void showAsDropDown_preInit_initListView(List<T> childNodes){
        // On an empty or null list, no column changes.
        if(childNodes == null || childNodes.size() == 0) {return;}

        // The first node's level is taken for the whole list, so all siblings must share one
        // level.
        int currentLevel = mGetNodeInfoListener.getNodeLevel( childNodes.get(0));
        final ListView listView = (ListView)mLinearLayout.getChildAt(currentLevel);
        // getChildAt returns null past the last child, so a column is created only the first time
        // this level is reached.
        if(listView == null){
            final ListView lv = new ListView(mContext);
            lv.setAdapter(new InnerAdapter(mContext,childNodes));
            lv.setOnItemClickListener(new OnItemClickListenerEx<T>() {
                @Override
                public void onItemClick(AdapterView<?> parent,View view, int position, long id, T item) {
                    List<T> childNodeList = mGetNodeInfoListener.getNodeChilds(item);
                    // A leaf, or any node in Normal mode, counts as a selection.
                    if(childNodeList == null || childNodeList.size() == 0 || mClickMode == ClickMode.Normal){
                        ((BasePopupWindow4Tree<T>.InnerAdapter)parent.getAdapter()).resetCurrentExpandedState();
                        // Clears the highlight and hides the columns below the tapped node before
                        // the popup closes.
                        resizeListView(mGetNodeInfoListener.getNodeLevel(item));
                        mPopupWindow.dismiss();
                        if(mOnItemClickListener == null){
                            return;
                        }
                        mOnItemClickListener.onTreeNodeClick(item);
                    }else if(mClickMode == ClickMode.LeafNodeOnly){
                        ((BasePopupWindow4Tree<T>.InnerAdapter)parent.getAdapter()).changeCurrentExpandedState(item);
                    }
                }
            });
            mLinearLayout.addView(lv);
        }else{
            // Reuses the column; the adapter's setOriginalItems override also drops its
            // expanded-row highlight.
            BaseAdapterEx innerAdapter = (BaseAdapterEx)listView.getAdapter();
            innerAdapter.setOriginalItems(childNodes);
            innerAdapter.refresh();
        }
        resizeListView(currentLevel);
    }

    public interface OnGetNodeInfoListener<T> {
        /**
            获取节点需要显示的名字
         */
        CharSequence getNodeDisplayName(T entity);

        /**
         * 获取当前节点的子节点
         */
        List<T> getNodeChilds(T entity);

        /**
         * 获取当前节点在树中的层级
         */
        int getNodeLevel(T entity);

    }

    public interface OnTreeNodeClickListener<T>
    {
           void onTreeNodeClick(T node);
    }

    /**
     * mSelectedItem is the row whose children fill the next column, compared by reference; null
     * means none is expanded.
     */
    class InnerAdapter extends BaseAdapterEx3<T> implements View.OnClickListener{
        private T mSelectedItem;
        public InnerAdapter(Context context,List<T> items) {
            super(context, R.layout.popup_window_tree_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, final T entity) {
			holder.getTextView(R.id.txvName).setSingleLine(isListItemSingleLine());
			holder.getTextView(R.id.txvName).setText(mGetNodeInfoListener.getNodeDisplayName(entity));
            final ImageView btnShowChilds = (ImageView) holder.getView(R.id.btnShowChilds);
            btnShowChilds.setTag(entity);
            List<T> childList = mGetNodeInfoListener.getNodeChilds(entity);
            if(childList == null || childList.size() == 0){
                // With no children, the divider and button are hidden, and the return skips the
                // click listener and the highlight.
                holder.getView(R.id.diliver).setVisibility(View.GONE);
                btnShowChilds.setVisibility(View.GONE);
                return;
            }else{
                holder.getView(R.id.diliver).setVisibility(View.VISIBLE);
                btnShowChilds.setVisibility(View.VISIBLE);
            }
            
            btnShowChilds.setOnClickListener(this);
            // The expanded row's button uses the next column's background (faint black under an
            // even level, white under an odd one), so it appears joined to that column.
            if(entity == mSelectedItem){
                if(mGetNodeInfoListener.getNodeLevel(entity)%2==0){
                    btnShowChilds.setBackgroundResource(android.R.color.black);
                    btnShowChilds.getBackground().setAlpha(10);
                }else{
                    btnShowChilds.setBackgroundResource(android.R.color.white);
                    btnShowChilds.getBackground().setAlpha(255);
                }
            }else{
                // setBackground exists only from API 16; older devices need setBackgroundDrawable.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    btnShowChilds.setBackgroundDrawable(null);
                } else {
                    btnShowChilds.setBackground(null);
                }
            }
        }

        public void changeCurrentExpandedState(T entity){
            // Tapping the expanded node again collapses the columns back to its own level.
            if(mSelectedItem == entity){
                resizeListView(mGetNodeInfoListener.getNodeLevel(entity));
                mSelectedItem = null;
            }else{
                // Otherwise its children fill the next column, which replaces any deeper expansion
                // because resizeListView hides the columns beyond it.
                showAsDropDown_preInit_initListView(mGetNodeInfoListener.getNodeChilds(entity));
                mSelectedItem = entity;
            }
            // Redraws the rows so the button highlight follows mSelectedItem.
            this.refresh();
        }

        public void resetCurrentExpandedState(){
            mSelectedItem = null;
            this.refresh();
        }

        @Override
        public void setOriginalItems(List<T> items) {
            mSelectedItem = null;
            super.setOriginalItems(items);
        }

        @Override
        public void onClick(View v) {
            // The tag set in convertView holds this row's node. Unlike a row tap, the button
            // expands in either click mode.
            changeCurrentExpandedState((T) v.getTag());
        }
    }

    /**
     * LeafNodeOnly lets only childless nodes be selected; tapping a node with children expands or
     * collapses it.
     */
    public enum ClickMode{
        Normal,LeafNodeOnly
    }

}
