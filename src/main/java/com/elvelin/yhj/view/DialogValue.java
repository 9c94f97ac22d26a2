/*
 * Builder that collects the title, message, text mode and buttons; each show variant creates a new
 * CustomDialog, copies the settings into it and shows it through the stored FragmentManager. The
 * three public show methods differ only in whether the dialog is cancelable and which of the
 * cancel or key listeners they pass.
 */
package com.elvelin.yhj.view;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 组装并显示 CustomDialog：标题、内容和一排按钮，每个按钮点击时把对话框交给它的 DialogListener
 */
public class DialogValue {

    private FragmentManager fragmentManager;

    private String title;

    private String message;

    private List<String> buttonNames = new ArrayList<String>();

    private List<DialogListener> buttonListeners = new ArrayList<DialogListener>();

    /**
     * 为 true 时内容用小字号左对齐显示（多行的订单信息）
     */
    public boolean showSmallText = false;

    public DialogValue(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * 按钮按添加的顺序从左到右排列
     */
    public void addButton(String name, DialogListener listener) {
        buttonNames.add(name);
        buttonListeners.add(listener);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 显示对话框，返回键和点外部可以关闭
     */
    public CustomDialog show() {
        return show(true, null, null);
    }

    /**
     * 显示对话框，被返回键或点外部关闭时回调 onCancelListener
     */
    public CustomDialog show(DialogInterface.OnCancelListener onCancelListener) {
        return show(true, onCancelListener, null);
    }

    /**
     * 显示不能被返回键和点外部关闭的对话框，按键交给 onKeyListener 处理
     */
    public CustomDialog showNotbeClosed(DialogInterface.OnKeyListener onKeyListener) {
        return show(false, null, onKeyListener);
    }

    private CustomDialog show(boolean cancelable, DialogInterface.OnCancelListener onCancelListener,
                              DialogInterface.OnKeyListener onKeyListener) {
        // A fresh fragment per call, so calling show twice puts up two dialogs under the same tag.
        CustomDialog dialog = new CustomDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.showSmallText = showSmallText;
        // The lists are handed over by reference, not copied; buttons added later go into this
        // dialog's lists too and appear if its view is rebuilt.
        dialog.buttonNames = buttonNames;
        dialog.buttonListeners = buttonListeners;
        dialog.onCancelListener = onCancelListener;
        dialog.onKeyListener = onKeyListener;
        // false stops both the back key and outside touches from closing the dialog, which
        // showNotbeClosed relies on.
        dialog.setCancelable(cancelable);
        dialog.show(fragmentManager, CustomDialog.class.getSimpleName());
        return dialog;
    }
}
