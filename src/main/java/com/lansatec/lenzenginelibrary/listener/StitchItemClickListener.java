package com.lansatec.lenzenginelibrary.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.lenzenginelibrary.activity.stitch.StitchItemAdapter;

/**
 * 拼接行中图片的点击和删除
 */
public interface StitchItemClickListener {
    void onItemClick(int position, Object item, RecyclerView recyclerView);

    void onDelClick(int position, Object item, StitchItemAdapter adapter);
}
