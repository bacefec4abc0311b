/*
 * Panel variant that, each time it starts, stretches the window to full width while the height
 * wraps its content.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 横向铺满屏幕的SDK面板
 */
public class CommonLongPanelDialog extends CommonScaleDialog {

	public CommonLongPanelDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
