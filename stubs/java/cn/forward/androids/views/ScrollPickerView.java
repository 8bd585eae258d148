// Stand-in for the scroll-picker library (not served): a vertical picker view that draws the selected item with
// its neighbours; a vertical fling or drag moves the selection by one and reports it to the listener.
package cn.forward.androids.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrollPickerView<T> extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mFlingOnGestureDetector;
    private List<T> mData = new ArrayList<>();
    private int mSelectedPosition = -1;
    private OnSelectedListener mListener;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        mFlingOnGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) < Math.abs(velocityX)) return false;
                moveBy(velocityY < 0 ? 1 : -1);
                return true;
            }
        });
    }

    private void moveBy(int step) {
        if (mData.isEmpty()) return;
        int target = Math.max(0, Math.min(mData.size() - 1, mSelectedPosition + step));
        if (target != mSelectedPosition) setSelectedPosition(target);
    }

    public GestureDetector getFlingOnGestureDetector() {
        return mFlingOnGestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mFlingOnGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setData(List<? extends T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        if (mSelectedPosition >= mData.size()) mSelectedPosition = mData.size() - 1;
        if (mSelectedPosition < 0 && !mData.isEmpty()) mSelectedPosition = 0;
        invalidate();
    }

    public List<T> getData() {
        return mData;
    }

    public T getSelectedItem() {
        return mSelectedPosition >= 0 && mSelectedPosition < mData.size() ? mData.get(mSelectedPosition) : null;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (position < 0 || position >= mData.size()) return;
        mSelectedPosition = position;
        invalidate();
        if (mListener != null) mListener.onSelected(this, position);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    protected abstract CharSequence getItemText(T item);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty() || mSelectedPosition < 0) return;
        float lineHeight = mPaint.getTextSize() * 2;
        float centerY = getHeight() / 2f;
        for (int offset = -1; offset <= 1; offset++) {
            int index = mSelectedPosition + offset;
            if (index < 0 || index >= mData.size()) continue;
            mPaint.setColor(offset == 0 ? Color.WHITE : Color.GRAY);
            CharSequence text = getItemText(mData.get(index));
            canvas.drawText(String.valueOf(text), getWidth() / 2f, centerY + offset * lineHeight, mPaint);
        }
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
