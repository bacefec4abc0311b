/*
 * Calls account-server endpoints by building form fields, posting them on a new worker thread and
 * delivering the parsed reply on the activity's main thread. Each public method only chooses a
 * path, the fields, whether to show a loading tip and the reply type. post does the threading,
 * parse turns the text into a bean, and toForm encodes the fields. The server base address is read
 * from configuration on every call, so configuration must be loaded first.
 */
package com.pritatix.sdk.channel.pritatix.model;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号服务器接口：在工作线程中POST表单，在主线程中回调NewBaseBean。
 * 网络异常时回调status为-1的应答，应答无法解析时回调null。
 */
public class CommonHttpService {
    /**
     * The anonymous TypeToken subclass keeps the full generic type, so data can be built as
     * MtCodeBean instead of a plain map.
     */
    private static final Type MT_CODE_TYPE = new TypeToken<NewBaseBean<MtCodeBean>>() {
    }.getType();
    private static final Type USER_TYPE = new TypeToken<NewBaseBean<UserBean>>() {
    }.getType();

    /**
     * 发送短信验证码，status 70023 时data带图形验证码
     */
    public static void sendPhoneMtCode(Activity activity, Map params, boolean showLoading, Callable<NewBaseBean<MtCodeBean>> callable) {
        post(activity, "/sms/sendMtCode", params, showLoading, MT_CODE_TYPE, callable);
    }

    public static void sendPhoneCode(Activity activity, Map params, boolean showLoading, Callable<NewBaseBean> callable) {
        post(activity, "/sms/sendCode", params, showLoading, MT_CODE_TYPE, callable);
    }

    /**
     * 获取图形验证码
     */
    public static void getCaptcha(Activity activity, Callable<NewBaseBean<MtCodeBean>> callable) {
        // Sends no fields and shows no loading tip.
        post(activity, "/sms/captcha", params(), false, MT_CODE_TYPE, callable);
    }

    public static void phoneCodeLogin(Activity activity, String phone, String code, Callable<NewBaseBean<UserBean>> callable) {
        post(activity, "/user/phoneLogin", params("phone", phone, "code", code), true, USER_TYPE, callable);
    }

    public static void accountLogin(Activity activity, String username, String password, Callable<NewBaseBean<UserBean>> callable) {
        post(activity, "/user/login", params("username", username, "password", password), true, USER_TYPE, callable);
    }

    public static void guestRegister(Activity activity, Callable<NewBaseBean<UserBean>> callable) {
        post(activity, "/user/guest", params("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME)), true, USER_TYPE, callable);
    }

    public static void autoLogin(Activity activity, String username, String sid, Callable<NewBaseBean<UserBean>> callable) {
        // Runs silently, with no loading tip, unlike the other login calls.
        post(activity, "/user/autoLogin", params("username", username, "sid", sid), false, USER_TYPE, callable);
    }

    /**
     * data为 {"isBind": 是否绑定手机, "phone": 绑定的手机号}
     */
    public static void getPhoneBindStatus(Activity activity, String username, Callable<NewBaseBean> callable) {
        post(activity, "/user/phoneBindStatus", params("username", username), true, NewBaseBean.class, callable);
    }

    public static void bindIdCard(Activity activity, String username, String idCard, String realName, String phone, String code, boolean reBind, Callable<NewBaseBean> callable) {
        post(activity, "/user/bindIdCard", params("username", username, "idCard", idCard, "realName", realName, "phone", phone,
                "code", code, "reBind", String.valueOf(reBind)), true, NewBaseBean.class, callable);
    }

    public static void guestBindAccount(Activity activity, String phone, String sid, String game, String code, Callable<NewBaseBean> callable) {
        post(activity, "/user/guestBindAccount", params("phone", phone, "sid", sid, "game", game, "code", code), true, NewBaseBean.class, callable);
    }

    public static void guestBindIdcard(Activity activity, String phone, String sid, String code, String idCard, String realName, Callable<NewBaseBean> callable) {
        post(activity, "/user/guestBindIdcard", params("phone", phone, "sid", sid, "code", code, "idCard", idCard, "realName", realName), true, NewBaseBean.class, callable);
    }

    /**
     * Whenever the worker finishes, its result, including null, is passed to the callable on the
     * UI thread.
     */
    private static <T> void post(final Activity activity, final String path, final Map params, final boolean showLoading, final Type type, final Callable<T> callable) {
        if (showLoading) {
            // The tip is shown on the calling thread before work starts and dismissed on the UI
            // thread just before the callable runs.
            ProgressUtil.showTip(activity, ResUtil.getString(activity, "lt_loading_msg"));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request and the parsing both run off the main thread; the URL is the
                // configured account address plus the path, e.g. base + /user/login.
                final T bean = parse(HttpUtilsNew.postNew(SdkConfigManager.getInstanse().getAccountUrl() + path, toForm(params)), type);
                // Switching back is needed because the callables shown here show toasts and manage
                // dialogs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showLoading) {
                            ProgressUtil.dismiss();
                        }
                        callable.call(bean);
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String result, Type type) {
        // The network-busy marker becomes a reply with status -1 whose message is that marker
        // text, so callers see an ordinary failure.
        if (HttpUtilsNew.NETWORK_BUSY.equals(result)) {
            return (T) new NewBaseBean(-1, result);
        }
        try {
            return JsonUtil.getInstance().fromJson(result, type);
        } catch (Exception e) {
            // Any parse failure yields null, which callers must handle like a missing reply.
            return null;
        }
    }

    /**
     * Arguments are key, value pairs: ("phone", "p", "code", "c") gives {phone=p, code=c}; an odd
     * count reads past the end and throws.
     */
    private static Map params(String... keyValues) {
        Map params = new HashMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static String toForm(Map<?, ?> params) {
        StringBuilder form = new StringBuilder();
        try {
            // HashMap iteration order is unspecified, so the fields may appear in any order in the
            // body.
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Only values are URL-encoded as UTF-8; keys are written as they are. For example,
                // the value "a b" becomes username=a+b.
                form.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            // The checked encoding exception is wrapped in an unchecked one, so toForm needs no
            // throws clause.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
