package net.fentalio.vsfa.v109v.jmlb.widget;

import android.animation.ValueAnimator;
import android.widget.TextView;

import net.fentalio.framework.utils.NumberFormatUtils;

/**
 * 数字滚动动画: 文字从 0 增长到目标值(两位小数)
 */
public class NumAnim {

    public static void startAnim(final TextView textView, double value, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) value);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(NumberFormatUtils.getPrice(animation.getAnimatedValue()));
            }
        });
        final String finalText = NumberFormatUtils.getPrice(value);
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                textView.setText(finalText);
            }
        });
        animator.start();
    }
}
