/*
 * Keeps the current official-channel user in one shared instance and routes every login reply
 * through onLoginResult. On success it stores the user, moves the username to the front of a saved
 * history, closes all SDK dialogs, tells the game and then the callback service, and opens an
 * ID-card flow when a re-auth tip is present. init must run first, because later requests and
 * results use the activity, game callback and callback service it stores. Logout clears the user
 * before notifying anyone. Login-step and guest-step events go to the plugin manager as small JSON
 * objects.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.custom.toast.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.BindIdCardPresenter;
import com.pritatix.sdk.channel.pritatix.presenter.GuestBindIdCardPresenter;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 官方渠道的用户管理：登录结果、登出与历史账号
 */
public class PritatixUserManager {
    /**
     * Shared-preferences file and key under which the username history is stored as a JSON array.
     */
    private static final String HISTORY_FILE = "lt_user_history";
    private static final String HISTORY_KEY = "usernames";
    private static final PritatixUserManager INSTANCE = new PritatixUserManager();

    private Activity mActivity;
    private IPritaTixCallback mProxy;
    private CallBackService mCallBackService;
    /**
     * Null until a successful login, and null again after userLogout.
     */
    private UserBean mUser;

    public static PritatixUserManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, IPritaTixCallback proxy, CallBackService callBackService) {
        this.mActivity = activity;
        this.mProxy = proxy;
        this.mCallBackService = callBackService;
    }

    /**
     * 当前登录的用户，未登录时为null
     */
    public UserBean getUser() {
        return mUser;
    }

    public void showLoginIndexDialog(Activity activity) {
        // Pushes the login entry panel onto the dialog stack, which onLoginResult clears after a
        // successful login.
        DialogStack.getInstance().push(new LoginIndexDialog(activity), activity);
    }

    /**
     * 游客登录
     */
    public void fastRegister(final Callable<UserBean> callable) {
        CommonHttpService.guestRegister(mActivity, new Callable<NewBaseBean<UserBean>>() {
            @Override
            public void call(NewBaseBean<UserBean> bean) {
                // onLoginResult runs first, so the user is stored and the game notified before the
                // optional callable gets the data. The callable fires only for status 0.
                onLoginResult(mActivity, bean);
                if (bean != null && bean.getStatus() == 0 && callable != null) {
                    callable.call(bean.getData());
                }
            }
        });
    }

    /**
     * 以原账号重新登录，刷新服务器上的用户信息
     */
    public void autoLogin(UserBean userBean) {
        // The request uses the activity given to init, not one from the caller, and its reply is
        // handled like any other login.
        CommonHttpService.autoLogin(mActivity, userBean.getUsername(), userBean.getSid(), new Callable<NewBaseBean<UserBean>>() {
            @Override
            public void call(NewBaseBean<UserBean> bean) {
                onLoginResult(mActivity, bean);
            }
        });
    }

    /**
     * 各种登录方式的应答：成功时记住账号并通知游戏和插件，否则提示服务器的消息
     */
    public void onLoginResult(Activity activity, NewBaseBean<UserBean> bean) {
        // A missing reply, or a success without data, shows a generic format message; other
        // failures show the server's own message.
        if (bean == null || (bean.getStatus() == 0 && bean.getData() == null)) {
            ToastUtils.show(ResUtil.getString(activity, ResId.string.lt_data_format_msg));
            return;
        }
        if (bean.getStatus() != 0) {
            ToastUtils.show(bean.getMessage());
            return;
        }
        mUser = bean.getData();
        List<String> history = getUsernameHistoryList(activity);
        // Removing and then inserting at index 0 keeps one entry per name, newest first; e.g. [b,
        // a] becomes [a, b] after logging in as a.
        history.remove(mUser.getUsername());
        history.add(0, mUser.getUsername());
        saveHistory(activity, history);
        // Closes every SDK panel, including the one that started the login.
        DialogStack.getInstance().clear();
        if (mProxy != null) {
            // The game receives the whole user serialized as JSON, not just the ID.
            mProxy.loginCallBack(JsonUtil.getInstance().toJson(mUser));
        }
        // New accounts are reported as registrations and existing ones as logins, never both.
        if (mUser.isNewUser()) {
            mCallBackService.registerCallBack(mUser.getUserId(), mProxy);
        } else {
            mCallBackService.loginCallBack(mUser.getUserId(), mProxy);
        }
        // A non-empty tip opens either the guest or the regular ID-card flow, depending on the
        // guest flag.
        if (!TextUtils.isEmpty(mUser.getReAuthTip())) {
            (mUser.isGuest() ? new GuestBindIdCardPresenter(activity, mUser) : new BindIdCardPresenter(activity, mUser)).show();
        }
    }

    public void userLogout(Activity activity) {
        // Nothing is reported when nobody is logged in.
        if (mUser == null) {
            return;
        }
        String userId = mUser.getUserId();
        // The user is cleared before the callbacks run, so any code they call sees the logged-out
        // state.
        mUser = null;
        if (mProxy != null) {
            mProxy.loginOutCallBack(userId);
        }
        // The callback service is told even when the game callback is null.
        mCallBackService.logoutCallBack(userId, mProxy);
    }

    /**
     * 登录过的账号，最近的在前
     */
    public List<String> getUsernameHistoryList(Context context) {
        // The empty-array default means a fresh install yields an empty list. The text is parsed
        // as an ArrayList, which callers then modify and save.
        String json = (String) SharedPreferencesUtil.get(context, HISTORY_FILE, HISTORY_KEY, "[]");
        return JsonUtil.getInstance().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void deleteUsername(Context context, String username) {
        List<String> history = getUsernameHistoryList(context);
        // Removes one occurrence. An unknown name leaves the list unchanged, but the list is still
        // written back.
        history.remove(username);
        saveHistory(context, history);
    }

    private void saveHistory(Context context, List<String> history) {
        SharedPreferencesUtil.put(context, HISTORY_FILE, HISTORY_KEY, JsonUtil.getInstance().toJson(history));
    }

    /**
     * 上报登录面板的操作步骤
     */
    public void ssLoginReport(Context context, String step, String msg) {
        report("login_step", step, msg);
    }

    /**
     * 上报游客升级与认证的操作步骤
     */
    public void ssGuestReport(Context context, String step, String msg) {
        report("guest_step", step, msg);
    }

    private void report(String event, String step, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("step", step);
        params.put("msg", msg);
        // Sends the event to the plugin named ShushuLog with a payload such as
        // {"step":"s1","msg":"ok"}.
        PlugManager.getInstance().eventReport("ShushuLog", event, JsonUtil.getInstance().toJson(params));
    }
}
