package com.lansatec.lenzenginelibrary.listener;

public interface OnDialogClickListener {
    void onConfirm();

    void onCancel();
}
