/*
 * Shows the first login panel, where the user types a phone number to get a login code, or
 * switches to account login or guest registration. The constructor defers view setup to a sub-view
 * callback, where initView finds the widgets, fills in a saved number and hides the guest button
 * by config; initAction then wires the buttons. The next-step button checks the number, and
 * doNextStep sends a signed code request whose status picks the next dialog or message. An option
 * icon toggles a popup of saved usernames that fills the number field. Nine icon taps show a toast
 * of the configured monitor plugins.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.presenter.PhoneCodeLoginPresenter;
import com.pritatix.sdk.channel.pritatix.view.VerifySmsDialog;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录首页面板
 */
public class LoginIndexDialog extends CommonLongPanelDialog {

	@SuppressWarnings("unused")
	private Activity	mContext;
	/**
	 * Created on the first option-icon tap and set back to null in dismiss, so the next open
	 * rebuilds it from the current username history.
	 */
	private PopupWindow	mPopupWindow;
	private View		usernameItem;
	private ImageView	usernameIcon;
	private EditText	mPhoneNumEdit;
	private Button		nextStep;
	private Button		accountLogin;
	private Button		guestLogin;
	/**
	 * Counts taps on the phone icon toward the plugin toast; it is reset after the toast and in
	 * hide.
	 */
	private int			mClickCount;

	/**
	 * Set only by the next-step handler; doNextStep and its callback read it, so calling
	 * doNextStep before a tap sends a null phone.
	 */
	private String		mPhoneNum;

	public LoginIndexDialog(Activity context) {
		super(context);
		mContext = context;
		setContentView("lt_login_index_panel", false);
		setBackVisible(View.VISIBLE);
		setHelpVisible(View.VISIBLE);
		// Widgets are looked up only when this callback runs, and initView must run before
		// initAction because initAction sets listeners on the buttons it finds.
		setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {

			@Override
			public void setSubViewAction(View rootView, int framePadding) {
				setLogo("lt_login_diy_logo", false);
				initView(rootView);
				initAction();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initView(View rootView) {
		usernameItem = rootView.findViewById(ResUtil.getResId(mContext, "id", "item_phone_num"));
		usernameIcon = (ImageView) usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));

		mPhoneNumEdit = (EditText) usernameItem.findViewById(ResUtil.getResId(mContext, "id", "et_content"));
		ImageView option = (ImageView) usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_option"));
		mPhoneNumEdit.setHint("请输入您的手机号码");
		mPhoneNumEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		try {
			// The saved number is read with an empty default, so with nothing stored the field
			// stays blank; if the read throws, the error is logged and the field stays blank.
			String phoneNum = (String) SharedPreferencesUtil.get(mContext, "TAP_CLOUND_PHONE_SET", "");
			if (!"".equals(phoneNum)) {
				mPhoneNumEdit.setText(phoneNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("自动填充手机号失败： %s", e.getCause()));
		}
		usernameIcon.setImageResource(ResUtil.getMipmapId(mContext, "lt_ic_phone_black"));
		option.setVisibility(View.VISIBLE);
		option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUserPop();
			}
		});

		nextStep = (Button) rootView.findViewById(ResUtil.getResId(mContext, "id", "lt_next_step"));
		accountLogin = (Button) rootView.findViewById(ResUtil.getResId(mContext, "id", "account_login"));
		guestLogin = (Button) rootView.findViewById(ResUtil.getResId(mContext, "id", "guest_login"));
		usernameIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mClickCount++;
					// The toast shows on the ninth tap, because the count is incremented before
					// the check and reset to zero once it runs; an exception before that reset
					// leaves the count where it is.
					if (mClickCount >= 8) {
						StringBuffer buffer = new StringBuffer();
						String[] gamePlugs = PropertiesUtil.getPropertiesValues("plugs", ",");
						if (gamePlugs != null) {
							for (String code : gamePlugs) {
								// Only plugin codes also listed in SdkConstant.MONITOR_PLUGS are
								// shown, each as code_value followed by a separator.
								if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(code)) {
									buffer.append(code + "_" + PropertiesUtil.getPropertiesValue(code) + "，");
								}
							}
							String msg = buffer.toString();
							if (TextUtils.isEmpty(msg)) {
								Toast.makeText(mContext, "未集成任何媒体插件", Toast.LENGTH_SHORT).show();
							} else {
								// The substring drops the trailing separator, so "a_1，b_2，" is
								// shown as "a_1，b_2".
								Toast.makeText(mContext, msg.substring(0, msg.length() - 1), Toast.LENGTH_LONG)
										.show();
							}
						}
						mClickCount = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		Map<String, Object> pritatixConfig = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
		// With no channel config the method returns early and the guest button stays visible.
		if(pritatixConfig==null) return;
		// The guest button is shown only when the guestLogin value converts to the string "1"; a
		// missing key becomes "null" and hides it.
		if(!"1".equalsIgnoreCase(String.valueOf(pritatixConfig.get("guestLogin")))){
			guestLogin.setVisibility(View.GONE);
		}
	}

	private void initAction() {
		accountLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PritatixUserManager.getInstance().ssLoginReport(mContext, "2", "");
				DialogStack.getInstance().push(new LoginDialog(mContext), mContext);
			}
		}));
		nextStep.setOnClickListener(new ClickProxy(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code "1" is reported on every tap, and code "4" only after the number passes
				// PreCheck.isPhoneNum.
				PritatixUserManager.getInstance().ssLoginReport(mContext, "1", "");
				mPhoneNum = mPhoneNumEdit.getText().toString().trim();
				if (!PreCheck.isPhoneNum(mPhoneNum)) {
					ToastUtils.show("请输入正确的手机号码");
					return;
				} else {
					PritatixUserManager.getInstance().ssLoginReport(mContext, "4", "");
					doNextStep();

				}

			}
		}));
		guestLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PritatixUserManager.getInstance().ssLoginReport(mContext, "3", "");
				// This dialog is popped before fastRegister runs.
				DialogStack.getInstance().pop(mContext);
				PritatixSDK.getInstance().fastRegister(null);
			}
		}));

	}

	/**
	 * Builds the request parameters, including a timestamp and a sign made from the phone, the
	 * request type and that timestamp. CommonHttpService.sendPhoneMtCode sends them and reports
	 * the response to the callback below.
	 */
	public void doNextStep() {
		// The timestamp is the current time in milliseconds since the epoch.
		String timestamp = String.valueOf((new Date().getTime()));
		String tmp = mPhoneNum + "LOGIN_MT" + timestamp + "%pritatix";
		// The sign is the lowercase MD5 hex of phone, type and timestamp joined with a fixed
		// suffix, so it changes with every millisecond timestamp.
		String sign = MD5Util.getMD5(tmp).toLowerCase();
		Map params = new HashMap<>();
		params.put("phone", mPhoneNum);
		params.put("type", "LOGIN_MT");
		params.put("timestamp", timestamp);
		params.put("sign", sign);
		CommonHttpService.sendPhoneMtCode(mContext, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
			@SuppressWarnings("deprecation")
			@Override
			public void call(NewBaseBean<MtCodeBean> newBaseData) {
				// A null response shows the data-format message and opens nothing.
				if (newBaseData == null) {
					ToastUtils.show(ResUtil.getString(mContext, ResId.string.lt_data_format_msg));
				} else {
					int status = newBaseData.getStatus();
					// Status 0 opens the code-entry presenter. Status 70023 pushes VerifySmsDialog
					// with the returned data. Status 10004 shows the server message in a dialog
					// that cannot be cancelled, whose button opens account login. Any other status
					// shows the message as a toast.
					if (status == 0) {
						new PhoneCodeLoginPresenter(mContext, mPhoneNum).show();
					} else if (70023 == status) {
						MtCodeBean data = newBaseData.getData();
						VerifySmsDialog dialog = new VerifySmsDialog(mContext, data, mPhoneNum, false);
						DialogStack.getInstance().push(dialog, mContext);
					} else if (status == 10004) {
						final CustomAlertDialog builder = new CustomAlertDialog(mContext);
						builder.setTitle("温馨提示");
						builder.setCancelable(false);
						builder.setMessage(newBaseData.getMessage());
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.dismiss();
								DialogStack.getInstance().push(new LoginDialog(mContext), mContext);
							}
						});
						builder.create().show();
					} else {
						ToastUtils.show(newBaseData.getMessage());
					}
				}

			}

		});
	}

	@SuppressWarnings("deprecation")
	private synchronized void showUserPop() {
		// The first call creates and shows the popup. Later calls hide it if it is showing and
		// show it again if it is not.
		if (mPopupWindow == null) {
			createUserPop();
		} else if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow.setFocusable(false);
		} else {
			// The x offset of the icon width lines the popup up under the text field instead of
			// the icon.
			mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
		}
	}

	private void createUserPop() {
		// The history list is read once, so entries saved later appear only after the popup is
		// rebuilt.
		final List<String> list = PritatixUserManager.getInstance().getUsernameHistoryList(mContext);
		int resLayout = ResUtil.getResId(mContext, "layout", "lt_pop_user");
		int itemLayout = ResUtil.getResId(mContext, "layout", "lt_pop_user_item");
		int tvUsernameId = ResUtil.getResId(mContext, "id",
				com.pritatix.sdk.channel.pritatix.constant.ResId.id.lt_tv_username);
		int lvUserId = ResUtil.getResId(mContext, "id",
				com.pritatix.sdk.channel.pritatix.constant.ResId.id.lt_lv_user);
		View view = LayoutInflater.from(mContext).inflate(resLayout, null);
		ListView listViewUser = (ListView) view.findViewById(lvUserId);

		// 长按弹窗删除确定
		DeleteableListAdapter adapter = new DeleteableListAdapter(mContext, itemLayout, tvUsernameId, list);
		// 设置删除监听
		adapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {

			@Override
			public void delete(String item) {
				PritatixUserManager.getInstance().deleteUsername(mContext, item);
			}
		});
		// 需要删除之前确认
		adapter.setNeedConfirm(true);
		listViewUser.setAdapter(adapter);
		listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The number field is filled from the same list the adapter shows, by position.
				String username = list.get(position);
				mPhoneNumEdit.setText(username);
				mPopupWindow.dismiss();
			}
		});
		// The height fits three rows, each the field height minus 3dp. For example, a 150px row at
		// density 3 gives (150 − 9) × 3 = 423px.
		int realHeight = ((usernameItem.getHeight() - PhoneUtil.dp2px(mContext, 3.0F)) * 3);
		// The width is the row width minus the icon width, matching the drop-down offset. The last
		// argument makes the popup focusable.
		mPopupWindow = new PopupWindow(view, usernameItem.getWidth() - usernameIcon.getWidth(), realHeight, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 显示popwindow
		mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the field makes the next option tap create a fresh popup rather than reuse one
		// tied to the dismissed dialog.
		mPopupWindow = null;
	}

	@Override
	public void hide() {
		super.hide();
		// Hiding the panel resets the tap count, so hidden taps do not carry over to the next time
		// it is shown.
		mClickCount = 0;
	}

}
