package net.fentalio.framework.utils;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

/**
 * View helpers.
 */
public class ViewUtils {
    /**
     * Runs the callable once the view has a size, and again after each layout until it returns
     * true.
     */
    public static void runOnSizeReady(final View view, final Callable<Boolean> callable) {
        if (view.getWidth() > 0 && view.getHeight() > 0 && callQuietly(callable)) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0 && callQuietly(callable)) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private static boolean callQuietly(Callable<Boolean> callable) {
        try {
            Boolean result = callable.call();
            return result != null && result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param offset -1 for the view before it in its parent, 1 for the one after...
     * @return that view, or null
     */
    public static View getSiblingView(View view, int offset) {
        ViewParent parent = view.getParent();
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(view) + offset;
        return index < 0 || index >= group.getChildCount() ? null : group.getChildAt(index);
    }

    /**
     * The outermost view that holds this one.
     */
    public static View getRootParentView(View view) {
        View root = view;
        while (root.getParent() instanceof View) {
            root = (View) root.getParent();
        }
        return root;
    }

    /**
     * Shows the text but lets nobody edit it.
     */
    public static void makeEditTextReadOnly(TextView editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        if (editText instanceof EditText) {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
    }

    public static void setMarginRight(View view, int marginRight) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = marginRight;
            view.setLayoutParams(layoutParams);
        }
    }
}
