/*
 * Singleton that serves the game's community request. microCommunity parses a JSON string, then
 * either asks the entry API for a page address and opens it in MicroWebActivity, or asks the
 * red-dot API whether to show a badge and reports "1" or "0" to the caller's Callable. Both
 * endpoint fields start as encrypted defaults, may be replaced from SdkConfigManager in the
 * constructor, and are decrypted with AesUtil just before each request. The game and channel
 * identifiers are read once in the constructor and go into every query string. Responses arrive
 * through HttpUtils.asyncGet callbacks, and failures carry numbered codes.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 微社区工具类
 */
public class MicroHelper {
    /**
     * 日志标识符
     */
    private static final String TAG = "com.pritatix.sdk.micro";

    /**
     * 雷霆村API名称
     */
    private static final String MICRO_ENTRY_API = "microEntry";

    /**
     * 获取雷霆村红点API名称
     */
    private static final String MICRO_RED_API = "microRed";

    /**
     * Encrypted default address of the entry API. AesUtil.decrypt is applied to whatever this
     * field holds, so a URL supplied by SdkConfigManager must be in the same encrypted form.
     */
    private String getMicroEntryUrl = "ouI2ak/gCiAHIWm4BMza7OOwwm0aR/AU6rqA2/Q6f2TIHYjFhATjlYSrok/Cespprt7gmr/7dhnefFxg0NciLA==";
    /**
     * Encrypted default address of the red-dot API, handled the same way as getMicroEntryUrl.
     */
    private String getMicroRedUrl = "ouI2ak/gCiAHIWm4BMza7OOwwm0aR/AU6rqA2/Q6f2TYdOLuNwRhivD9Io5OgWSi7HxzTN5baaHBqmDjVp4seA==";

    /**
     * 游戏标识
     */
    private String mGame;

    /**
     * 渠道标识
     */
    private String mChannelNo;

    /**
     * 静态内部类：单例模式
     */
    private static class MicroHelperHolder {
        /**
         * Holder idiom: the JVM initialises INSTANCE once, the first time getInstance touches the
         * holder class, with no explicit locking.
         */
        private static final MicroHelper INSTANCE = new MicroHelper();
    }

    /**
     * 单例模式：返回单例
     *
     * @return 实例对象
     */
    public static MicroHelper getInstance() {
        return MicroHelperHolder.INSTANCE;
    }

    /**
     * 构造函数
     */
    public MicroHelper() {
        // A configured URL replaces the built-in default only when it is non-blank; otherwise the
        // encrypted default stays. getUrlApi is called twice per key, once to test and once to
        // assign.
        if (!PreCheck.isAnyBlankOrNull(SdkConfigManager.getInstanse().getUrlApi(MICRO_ENTRY_API))) {
            getMicroEntryUrl = SdkConfigManager.getInstanse().getUrlApi(MICRO_ENTRY_API);
        }
        if (!PreCheck.isAnyBlankOrNull(SdkConfigManager.getInstanse().getUrlApi(MICRO_RED_API))) {
            getMicroRedUrl = SdkConfigManager.getInstanse().getUrlApi(MICRO_RED_API);
        }
        // Stored once at construction; the singleton keeps these values for every later request.
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    /**
     * 暴露给游戏接口：action为1时打开微社区，否则获取微社区红点
     */
    public void microCommunity(final Activity activity, String value, Callable callable) {
        // Any exception here, such as malformed JSON or a non-string value in the map, is printed
        // and swallowed, and the callable is then not called.
        try {
            // 解析配置信息
            if (PreCheck.isAnyBlank(value)) {
                // Blank input ends the call with only a debug log; the callable does not hear
                // back.
                BaseUtil.logDebugMsg(TAG, "参数为空");
                return;
            }

            // value is expected to be a JSON object with string fields, for example
            // {"action":"1","nickname":"A","token":"t","userId":"42","config":"x"}. Any non-string
            // value fails its String cast and lands in the catch below.
            Map<?, ?> tempMap = JsonUtil.getInstance().fromJson(value, Map.class);
            String action = (String) tempMap.get("action");
            String nickName = (String) tempMap.get("nickname");
            String token = (String) tempMap.get("token");
            String userId = (String) tempMap.get("userId");
            String config = (String) tempMap.get("config");

            // Only the exact string "1" opens the community. A missing action or any other value,
            // such as "0", falls through to the red-dot query.
            if ("1".equals(action)) {
                // 打开微社区
                openMicro(activity, nickName, token, userId, config);
            } else {
                // 获取微社区红点
                getMicroRed(token, userId, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开微社区
     *
     * @param activity
     * @param nickName
     * @param token
     * @param userId
     */
    private void openMicro(final Activity activity, String nickName, String token, String userId, String config) {
        try {
            // Only nickname is URL-encoded (for example, "a b" becomes "a+b"). channelNo, game,
            // token and userId are inserted as they are. A null nickname makes URLEncoder.encode
            // throw, and the outer catch swallows that without a toast.
            String params = String.format("channelNo=%s&game=%s&nickname=%s&token=%s&userId=%s", mChannelNo, mGame, URLEncoder.encode(nickName, "UTF-8"), token, userId);
            // config is appended unencoded and only when non-empty, giving a query that ends like
            // "...&userId=42&config=x".
            if (null != config && !config.isEmpty()) {
                params = params + "&config=" + config;
            }
            // Failures after the response arrives are shown as toasts, each with its own code:
            // 1001 for a blank body, -1001 for the network-failure text, 1002 for unparsable JSON,
            // and 1003 for a success without an enter URL.
            HttpUtils.asyncGet(AesUtil.decrypt(getMicroEntryUrl), params, new Callable<String>() {
                @Override
                public void call(String result) {
                    // 解析接口返回值
                    if (PreCheck.isAnyBlank(result)) {
                        Toast.makeText(activity, "小雷村正在建设中~（1001）", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 判断请求是否异常
                    if (result.contains("您当前网络不佳，请稍后再试")) {
                        Toast.makeText(activity, "网络请求异常，请稍后再试：-1001", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    MicroReturnBean bean = null;
                    // Parse errors are caught here so they reach the null check below and produce
                    // toast 1002 instead of escaping the callback.
                    try {
                        bean = JsonUtil.getInstance().fromJson(result, MicroReturnBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null == bean) {
                        Toast.makeText(activity, "小雷村正在建设中~（1002）", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // code为wc系列编码，正常为2000：成功
                    if ((bean.getCode() == 2000)) {
                        if (bean.getData() == null || PreCheck.isAnyBlank(bean.getData().getEnterUrl())) {
                            Toast.makeText(activity, "小雷村正在建设中~（1003）", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 打开微社区
                        String entryUrl = bean.getData().getEnterUrl();
                        // MicroWebActivity receives the page address under the Bundle key "url".
                        Bundle bundle = new Bundle();
                        bundle.putString("url", entryUrl);

                        Intent intent = new Intent();
                        intent.setClass(activity, MicroWebActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } else {
                        // Any code other than 2000 shows the server message followed by the code,
                        // for example "msg：4001".
                        Toast.makeText(activity, bean.getMsg() + "：" + bean.getCode(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取微社区红点
     *
     * @param token
     * @param userId
     */
    private void getMicroRed(String token, String userId, final Callable callable) {
        try {
            // Same query as openMicro but without nickname or config, and no value is URL-encoded.
            String params = String.format("channelNo=%s&game=%s&token=%s&userId=%s", mChannelNo, mGame, token, userId);
            // Every path in this callback that reaches the callable sends a string. It sends "1"
            // only when the code is 2000, data is present and isIsShow is true, and "0" in every
            // other case. A null callable just skips the report.
            HttpUtils.asyncGet(AesUtil.decrypt(getMicroRedUrl), params, new Callable<String>() {
                @Override
                public void call(String result) {
                    // 解析接口返回值
                    if (PreCheck.isAnyBlank(result)) {
                        // 接口异常时默认不显示
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1001）");
                        return;
                    }

                    MicroReturnBean bean = null;
                    try {
                        // Parse errors are swallowed so that the null check below reports "0".
                        bean = JsonUtil.getInstance().fromJson(result, MicroReturnBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null == bean) {
                        // 接口异常时默认不显示
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1002）");
                        return;
                    }

                    // code为wc系列编码，正常为2000：成功
                    if ((bean.getCode() == 2000)) {
                        if (bean.getData() == null) {
                            // 接口异常时默认不显示
                            if (callable != null) {
                                callable.call("0");
                            }
                            BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1003）");
                            return;
                        }

                        // 设置微社区红点显示or不显示
                        if (callable != null) {
                            if (bean.getData().isIsShow()) {
                                callable.call("1");
                            } else {
                                callable.call("0");
                            }
                        }
                    } else {
                        // 请求返回异常时默认不显示
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, bean.getMsg() + "：" + bean.getCode());
                    }
                }
            });
        } catch (Exception e) {
            // An exception while decrypting the URL or starting the request lands here, and the
            // callable is then not called.
            e.printStackTrace();
        }
    }
}
