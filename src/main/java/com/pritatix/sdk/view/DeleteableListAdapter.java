/*
 * ArrayAdapter of strings whose rows delete their item on a long press, either at once or after a
 * confirm dialog. A deletion removes the item from the adapter first and then tells the optional
 * listener.
 */
package com.pritatix.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 长按可删除条目的列表适配器
 */
public class DeleteableListAdapter extends ArrayAdapter<String> {

    public interface OnDeleteListener {
        void delete(String item);
    }

    private OnDeleteListener mDeleteListener;
    /**
     * False by default, so a long press deletes without asking.
     */
    private boolean mNeedConfirm;

    public DeleteableListAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.mDeleteListener = listener;
    }

    /**
     * 删除之前是否弹窗确认
     */
    public void setNeedConfirm(boolean needConfirm) {
        this.mNeedConfirm = needConfirm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final String item = getItem(position);
        // Set on every getView call, since a recycled view would otherwise keep the listener, and
        // the item, of the row it showed before.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mNeedConfirm) {
                    delete(item);
                    // Returning true consumes the long press, so no ordinary click follows.
                    return true;
                }
                // The cancel button has no listener and just closes the dialog, leaving the list
                // unchanged.
                new AlertDialog.Builder(getContext()).setMessage("确定删除 " + item + " 吗？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(item);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                return true;
            }
        });
        return view;
    }

    private void delete(String item) {
        // ArrayAdapter.remove drops the first entry equal to item, which with duplicate strings
        // may be an earlier row, and refreshes the list before the listener runs.
        remove(item);
        if (mDeleteListener != null) {
            mDeleteListener.delete(item);
        }
    }
}
