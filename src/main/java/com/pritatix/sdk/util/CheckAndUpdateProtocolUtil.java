/*
 * Decides the overseas flag and asks again for privacy-policy consent by comparing the remote
 * config's protocolVersion with the version stored under protocol_version in SharedPreferences.
 * The stored value is written the first time a version is seen, and after that only when the
 * player agrees in the dialog.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

/**
 * 海外版本判断与隐私协议版本更新
 */
public class CheckAndUpdateProtocolUtil {
    private static final String PROTOCOL_VERSION = "protocol_version";
    private static final CheckAndUpdateProtocolUtil INSTANCE = new CheckAndUpdateProtocolUtil();

    public static CheckAndUpdateProtocolUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 远程配置的oversea为"1"时支持海外版本
     */
    public void checkCountryVersion(Activity activity, Callable<Boolean> callable) {
        // A missing config value becomes the string "null" through String.valueOf, so it counts as
        // not overseas; the callable runs synchronously.
        callable.call("1".equals(String.valueOf(SdkConfigManager.getInstanse().getConfig("oversea"))));
    }

    /**
     * 远程配置的协议版本比已同意的版本新时，重新请玩家同意隐私协议
     */
    public void checkVersion(final Activity activity) {
        final String version = String.valueOf(SdkConfigManager.getInstanse().getConfig("protocolVersion"));
        String agreed = (String) SharedPreferencesUtil.get(activity, PROTOCOL_VERSION, "");
        // A missing or non-digit remote version, e.g. "null" or "2.1", ends the check without a
        // prompt.
        if (!PreCheck.isNum(version)) {
            return;
        }
        if (!PreCheck.isNum(agreed)) {
            // 首次取得协议版本：玩家刚同意的即是当前版本
            SharedPreferencesUtil.put(activity, PROTOCOL_VERSION, version);
            return;
        }
        // Example: remote "3" against stored "2" shows the dialog, while an equal or lower version
        // returns here. If the player refuses, "2" stays stored and the next check asks again.
        if (Integer.parseInt(version) <= Integer.parseInt(agreed)) {
            return;
        }
        String game = SdkConfigManager.getInstanse().getGame();
        // A numeric game id not starting with 2, e.g. "1005", selects "jys"; "2005", a non-numeric
        // id or null selects "lt".
        PrivacyPolicyIndexDialog dialog = new PrivacyPolicyIndexDialog(activity, PreCheck.isNum(game) && !game.startsWith("2") ? "jys" : "lt");
        dialog.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                SharedPreferencesUtil.put(activity, PROTOCOL_VERSION, version);
            }
        });
        dialog.show();
    }
}
