/*
 * Holds the title and optional icon of one pop-up action menu entry. The constructors load them
 * from resource ids, take them directly, or leave the icon null.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 表示弹出的Action菜单
 */
public class MenuActionItem
{
    public Drawable mDrawable;

    public CharSequence mTitle;

    public MenuActionItem(Context context, int titleResource, int drawableResources)
    {
        super();
        mTitle = context.getResources().getText(titleResource);
        mDrawable = context.getResources().getDrawable(drawableResources);
    }

    public MenuActionItem(Context context, CharSequence title, int drawableResources)
    {
        super();
        mTitle = title;
        mDrawable = context.getResources().getDrawable(drawableResources);
    }

    public MenuActionItem(Context context, CharSequence title)
    {
        super();
        mTitle = title;
        // This is a title-only entry, so the icon is null and anything drawing it has to allow for
        // that.
        mDrawable = null;
    }

    public MenuActionItem(Drawable drawable, CharSequence title)
    {
        super();
        mDrawable = drawable;
        mTitle = title;
    }
}
