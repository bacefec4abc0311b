/*
 * Framed SDK panel. The constructor builds a shared frame with title, back, help and logo views
 * found by resource name, and setContentView(String, boolean) places a named layout inside it.
 * setContentView must run before findSubView. An optional listener must be set before the first
 * show, because it receives the content view only in onCreate. The default back button pops the
 * dialog stack instead of dismissing the dialog directly.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

/**
 * SDK面板：带返回、帮助按钮和标识的框架，内容按布局名加载
 */
public class CommonScaleDialog extends Dialog {

	/**
	 * Lets a subclass or caller adjust the content view once it exists; framePadding is the
	 * frame's left padding.
	 */
	public interface IOnCreateSubViewListener {
		void setSubViewAction(View rootView, int framePadding);
	}

	protected Activity					mActivity;
	private View						mFrame;
	private TextView					mTitle;
	private View						mBack;
	private View						mHelp;
	private ImageView					mLogo;
	private ViewGroup					mContent;
	private View						mSubView;
	private IOnCreateSubViewListener	mSubViewListener;

	public CommonScaleDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		// Must come before setContentView, because Android rejects window features once content is
		// added; the frame supplies its own title view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the system back key and outside taps do not close the panel; closing
		// goes through the dialog stack.
		setCancelable(false);
		mFrame = LayoutInflater.from(activity).inflate(ResUtil.getResId(activity, "layout", "lt_common_panel"), null);
		mTitle = (TextView) findInFrame("lt_title");
		mBack = findInFrame("lt_back");
		mHelp = findInFrame("lt_help");
		mLogo = (ImageView) findInFrame("lt_logo");
		mContent = (ViewGroup) findInFrame("lt_content");
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogStack.getInstance().pop(mActivity);
			}
		});
		mHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.show(ResUtil.getString(mActivity, "lt_help_msg"));
			}
		});
		setContentView(mFrame);
	}

	private View findInFrame(String id) {
		return mFrame.findViewById(ResUtil.getResId(mActivity, "id", id));
	}

	/**
	 * 加载面板内容
	 *
	 * @param layoutName 布局名
	 * @param scroll     内容是否可滚动
	 */
	public void setContentView(String layoutName, boolean scroll) {
		mSubView = LayoutInflater.from(mActivity).inflate(ResUtil.getResId(mActivity, "layout", layoutName), null);
		// Earlier content is removed, so calling this again replaces the layout instead of
		// stacking it.
		mContent.removeAllViews();
		if (scroll) {
			ScrollView scrollView = new ScrollView(mActivity);
			scrollView.addView(mSubView);
			mContent.addView(scrollView);
		} else {
			mContent.addView(mSubView);
		}
	}

	/**
	 * 按id名查找面板内容中的视图
	 */
	public View findSubView(String id) {
		// Searches only the content layout; mSubView stays null until setContentView(String,
		// boolean) has run.
		return mSubView.findViewById(ResUtil.getResId(mActivity, "id", id));
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes to the frame's own title view, because the window title is turned off.
		mTitle.setText(title);
	}

	public void setBackVisible(int visibility) {
		mBack.setVisibility(visibility);
	}

	public void setBackVisible(int visibility, View.OnClickListener listener) {
		mBack.setVisibility(visibility);
		// Replaces the default handler that pops the dialog stack.
		mBack.setOnClickListener(listener);
	}

	public void setHelpVisible(int visibility) {
		mHelp.setVisibility(visibility);
	}

	/**
	 * @param name   图片名
	 * @param mipmap true 时在mipmap中查找，否则在drawable中
	 */
	public void setLogo(String name, boolean mipmap) {
		// The name is looked up in mipmap or in drawable, and the logo is then made visible.
		mLogo.setImageResource(ResUtil.getResId(mActivity, mipmap ? "mipmap" : "drawable", name));
		mLogo.setVisibility(View.VISIBLE);
	}

	public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
		mSubViewListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once at creation, and only if both the listener and the content exist by then.
		if (mSubViewListener != null && mSubView != null) {
			mSubViewListener.setSubViewAction(mSubView, mFrame.getPaddingLeft());
		}
	}
}
