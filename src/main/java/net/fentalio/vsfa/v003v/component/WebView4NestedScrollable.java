/*
 * WebView that settles touch conflicts with a scrolling ancestor: a ViewPager, AbsListView,
 * ScrollView or HorizontalScrollView. On ACTION_DOWN it asks that ancestor not to intercept, so
 * the page receives the gesture. When the page's own scroll reaches an edge, it releases the
 * ancestor so the outer container can take over. The ancestor is found by walking up the parent
 * chain and is then cached.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

//解决ScrollView内的WebView无法滑动的问题（仅支持在SrollViewb以及ViewPage和ListView之内的滑动冲突）
public class WebView4NestedScrollable extends WebView {
    public WebView4NestedScrollable(Context context) {
        super(context);
    }

    public WebView4NestedScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView4NestedScrollable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebView4NestedScrollable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WebView4NestedScrollable(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Cached nearest scrolling ancestor. Once set, it is returned without walking the parents
     * again, even if the view is later moved under another parent.
     */
    private ViewParent mViewParent;
    public ViewParent findScrollParentViewIfNeeds(){
        return findScrollParentViewIfNeeds(this);
    }
    /**
     * Climbs parents recursively until a supported scroller is found. It returns null at the top
     * of the chain or at a parent that is not a View, and in that case nothing is cached, so the
     * next call searches again.
     */
    private ViewParent findScrollParentViewIfNeeds(View target){
        if(mViewParent != null){
            return mViewParent;
        }
        ViewParent parent = target.getParent();
        if (parent == null) {
            return null;
        }else if(parent instanceof ViewPager
                || parent instanceof AbsListView
                || parent instanceof ScrollView
                || parent instanceof HorizontalScrollView){
            mViewParent = parent;
        }else if(parent instanceof View){
            mViewParent = findScrollParentViewIfNeeds((View)parent);
        }else{
            return null;
        }
        return mViewParent;
    }

    @Override
    protected void onOverScrolled (int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        // A clamped flag means the content is already at an edge, for example at the top while the
        // finger keeps dragging down, so the ancestor may intercept again and scroll itself.
        if(clampedX || clampedY) {
            ViewParent parent = findScrollParentViewIfNeeds();
            if(parent != null){
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // The claim is made only on the down event; it lasts through the gesture until an
        // overscroll releases it.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
            ViewParent parent = findScrollParentViewIfNeeds();
            if(parent != null){
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }
}
