package com.lansatec.lenzenginelibrary.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lansatec.lenzenginelibrary.R;

/**
 * 标题、内容、取消和确定两个按钮的对话框(链式设置)
 */
public class NormalDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private String mTitle;
    private String mContent;
    private OnConfirmListener mOnConfirmListener;
    private OnCancelListener mOnCancelListener;
    private int mMargin;
    private boolean mOutCancel = true;

    public static NormalDialog newInstance() {
        return new NormalDialog();
    }

    public NormalDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public NormalDialog setContent(String content) {
        mContent = content;
        return this;
    }

    public NormalDialog setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
        return this;
    }

    public NormalDialog setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    /**
     * 对话框左右与屏幕的距离(px)
     */
    public NormalDialog setMargin(int margin) {
        mMargin = margin;
        return this;
    }

    public NormalDialog setOutCancel(boolean outCancel) {
        mOutCancel = outCancel;
        return this;
    }

    public NormalDialog show(FragmentManager manager) {
        show(manager, "NormalDialog");
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_normal, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.tv_content)).setText(mContent);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnCancelListener != null) mOnCancelListener.onCancel();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnConfirmListener != null) mOnConfirmListener.onConfirm();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(mOutCancel);
            Window window = dialog.getWindow();
            if (window != null) {
                int width = getResources().getDisplayMetrics().widthPixels - 2 * mMargin;
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
