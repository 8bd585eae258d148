package net.fentalio.vsfa.v104v.work.cpr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 客户资料表单中单选、多选项横向排开时的滚动容器
 */
public class HorizonScrollView extends HorizontalScrollView {

    public HorizonScrollView(Context context) {
        super(context);
    }

    public HorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
