/*
 * Keeps SDK panels in a stack so only the top one is visible. push hides the current top before
 * showing the new one, pop dismisses the top and reshows the one below, and clear dismisses all.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.Stack;

/**
 * SDK面板栈：同一时间只显示栈顶的面板
 */
public class DialogStack {
    private static final DialogStack INSTANCE = new DialogStack();

    private final Stack<Dialog> mStack = new Stack<>();

    public static DialogStack getInstance() {
        return INSTANCE;
    }

    /**
     * 隐藏当前面板并显示新面板
     */
    public void push(Dialog dialog, Activity activity) {
        // A finishing activity gets no new panel, and the dialog is not added to the stack.
        if (activity.isFinishing()) {
            return;
        }
        if (!mStack.isEmpty()) {
            mStack.peek().hide();
        }
        mStack.push(dialog);
        dialog.show();
    }

    /**
     * 关闭当前面板并重新显示上一个
     */
    public void pop(Activity activity) {
        if (!mStack.isEmpty()) {
            mStack.pop().dismiss();
        }
        // Reshowing is skipped while the activity finishes, but that panel stays on the stack.
        if (!mStack.isEmpty() && !activity.isFinishing()) {
            mStack.peek().show();
        }
    }

    public void clear() {
        while (!mStack.isEmpty()) {
            mStack.pop().dismiss();
        }
    }
}
