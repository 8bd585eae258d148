package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线: a thin line between the rows of a list, or a thick gap between groups.
 */
public class RecyclerViewItemDecorationHelper {
    private RecyclerViewItemDecorationHelper() {
    }

    /** A 1dp light line between rows. */
    public static RecyclerView.ItemDecoration getItemsSeparatorLine(Context context) {
        return new SeparatorLine(Math.max(1, dp(context, 1)), 0xFFE5E5E5);
    }

    /** A 8dp grey gap between groups. */
    public static RecyclerView.ItemDecoration getGroupsSeparatorLine(Context context) {
        return new SeparatorLine(dp(context, 8), 0xFFF2F2F2);
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static class SeparatorLine extends RecyclerView.ItemDecoration {
        private final int mHeight;
        private final Paint mPaint = new Paint();

        SeparatorLine(int height, int color) {
            mHeight = height;
            mPaint.setColor(color);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.set(0, 0, 0, position == state.getItemCount() - 1 ? 0 : mHeight);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount() - 1; i++) {
                View child = parent.getChildAt(i);
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
