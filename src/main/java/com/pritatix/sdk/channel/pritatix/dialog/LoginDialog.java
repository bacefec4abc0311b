/*
 * Username-and-password panel. It checks that both fields are filled, sends them to the account
 * server, and hands the reply to the user manager, which closes the dialogs on success or shows a
 * message on failure.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.view.ClickProxy;

/**
 * 账号密码登录面板
 */
public class LoginDialog extends CommonScaleDialog {

	public LoginDialog(final Activity activity) {
		super(activity);
		setContentView("lt_login_panel", false);
		setTitle("账号登录");
		setBackVisible(View.VISIBLE);
		final EditText username = (EditText) findSubView("lt_et_username");
		final EditText password = (EditText) findSubView("lt_et_password");
		findSubView("lt_login").setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed but the password is sent as typed, so its spaces count.
				String name = username.getText().toString().trim();
				String pwd = password.getText().toString();
				// If the check fails, no request is sent and the panel stays open with a prompt.
				if (PreCheck.isAnyBlank(name, pwd)) {
					ToastUtils.show("请输入账号和密码");
					return;
				}
				CommonHttpService.accountLogin(activity, name, pwd, new Callable<NewBaseBean<UserBean>>() {
					@Override
					public void call(NewBaseBean<UserBean> bean) {
						PritatixUserManager.getInstance().onLoginResult(activity, bean);
					}
				});
			}
		}));
	}
}
