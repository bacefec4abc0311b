/*
 * Drives the SDK's startup flow for one activity and relays account calls to the plugin manager.
 * initSDk either continues at once or first shows a privacy dialog and a phone-state permission
 * request; every branch of that path ends in afterRequestPermission. That method loads the config,
 * checks country support for official channels, then hands the result code to onConfigSDK. On the
 * UI thread, code 1 sets up logging, IP check, area, app info and plugins, then notifies
 * observers, which are the services that initService attaches; code 2 reports failure and ends the
 * process. The activity and channel number stored by initSDk are read by every later step, so
 * initSDk must run first.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Date;
import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {
    private Activity mActivity;
    private Callable<Boolean> mCallback;
    private String mChannelNo;
    private String mGame;

    public PritatixCommon(Callable<Boolean> callable) {
        this.mCallback = callable;
    }

    public void initSDk(Activity activity) {
        this.mActivity = activity;
        this.mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        this.mGame = SdkConfigManager.getInstanse().getGame();
        // Channel numbers starting with "31" skip the privacy dialog and permission prompt
        // entirely.
        if (this.mChannelNo.startsWith("31")) {
            afterRequestPermission();
        } else {
            String policyType = "lt";
            // For example a game id of "1005" gives "jys", while "2001" or a non-numeric id keeps
            // "lt".
            if (PreCheck.isNum(this.mGame) && !this.mGame.startsWith("2")) {
                policyType = "jys";
            }
            if (SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity)) {
                afterRequestPermission();
            } else {
                PrivacyPolicyIndexDialog privacyPolicyIndexDialog = new PrivacyPolicyIndexDialog(activity, policyType);
                privacyPolicyIndexDialog.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // Acceptance is saved under this key before the permission step starts.
                        SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
                        PritatixCommon.this.dealPermission();
                    }
                });
                privacyPolicyIndexDialog.show();
            }
        }
        // This runs right after the chosen path is started, without waiting for the dialog or the
        // config.
        PhoneUtil.getNotchInfo(activity);
    }

    private void dealPermission() {
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        PermissionUtil.showPrivacyPermissionTip(this.mActivity, ResUtil.getString(this.mActivity, "lt_phone_state_permission_msg"), permissions, new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> map) {
                // Continues without asking when the tip returns no map, an empty map or an empty
                // "AGREE" array; otherwise the permission is requested.
                if (map == null || map.size() <= 0 || map.get("AGREE").length <= 0) {
                    PritatixCommon.this.afterRequestPermission();
                } else {
                    // Both grant and denial continue to afterRequestPermission, so startup never
                    // stops on the user's answer.
                    PermissionUtil.requestPermission(PritatixCommon.this.mActivity, 4, ResUtil.getString(PritatixCommon.this.mActivity, "lt_request_permission_msg"), 0, new PermissionUtil.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int i) {
                            PritatixCommon.this.afterRequestPermission();
                        }
                    }, new PermissionUtil.PermissionDenied() {
                        @Override
                        public boolean onPermissionDenied(int i) {
                            PritatixCommon.this.afterRequestPermission();
                            return true;
                        }
                    });
                }
            }
        });
    }

    private void afterRequestPermission() {
        SdkConfigManager.getInstanse().initConfig(this.mActivity, new Callable<Integer>() {
            @Override
            public void call(Integer result) {
                // Official channels first store whether overseas use is supported, so onConfigSDK
                // and later setup run with that flag already set.
                if (BaseUtil.isOfficial(PritatixCommon.this.mChannelNo)) {
                    CheckAndUpdateProtocolUtil.getInstance().checkCountryVersion(PritatixCommon.this.mActivity, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean supportOversea) {
                            SdkConfigManager.getInstanse().setSupportOversea(supportOversea);
                            PritatixCommon.this.onConfigSDK(result);
                            if (!PritatixCommon.this.mChannelNo.startsWith("31")) {
                                CheckAndUpdateProtocolUtil.getInstance().checkVersion(PritatixCommon.this.mActivity);
                            }
                        }
                    });
                    return;
                }
                PritatixCommon.this.onConfigSDK(result);
                if (!PritatixCommon.this.mChannelNo.startsWith("31")) {
                    CheckAndUpdateProtocolUtil.getInstance().checkVersion(PritatixCommon.this.mActivity);
                }
            }
        });
        // This is called right after initConfig is invoked, not inside its callback, so the
        // language is saved whether or not the config result has arrived.
        savePreConfig();
    }

    public void onConfigSDK(final int result) {
        // Dialogs and plugin setup need the UI thread, and the config result may arrive on another
        // thread.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 1 and 2 are handled; any other code does nothing, and the init callback is
                // not called from here.
                if (result == 1) {
                    PritatixCommon.this.switchEev();
                    PritatixCommon.this.checkIp();
                    PhoneUtil.getArea();
                    PritatixCommon.this.getAppInfoConfig();
                    PlugManager.getInstance().initOnActivity(PritatixCommon.this.mActivity);
                    // java.util.Observable sends nothing unless setChanged is called first; the
                    // observers are the services registered in initService.
                    PritatixCommon.this.setChanged();
                    PritatixCommon.this.notifyObservers();
                } else if (result == 2) {
                    // The failure is reported to the init callback before the blocking dialog
                    // appears.
                    if (PritatixCommon.this.mCallback != null) {
                        PritatixCommon.this.mCallback.call(false);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                    // The dialog cannot be cancelled, and its only button kills the current
                    // process.
                    new AlertDialog.Builder(PritatixCommon.this.mActivity).setTitle(ResUtil.getString(PritatixCommon.this.mActivity, "lt_package_abnormal_text")).setMessage(ResUtil.getString(PritatixCommon.this.mActivity, "lt_package_abnormal_msg")).setCancelable(false).setPositiveButton(ResUtil.getString(PritatixCommon.this.mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).show();
                }
            }
        });
    }

    private void switchEev() {
        // An already set log monitor URL is kept; only a missing one is filled in.
        if (SdkConfigManager.getInstanse().getLogmonitorUrl() == null) {
            SdkConfigManager.getInstanse().setLogmonitorUrl(AesUtil.decrypt(""));
        }
    }

    private void checkIp() {
        // String.valueOf makes a missing flag the text "null", which is not "1", so no check runs;
        // channels starting with "31" never check.
        String isNeedCheck = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("ipCheck").get("isNeedCheck"));
        if (!PreCheck.isAnyBlankOrNull(isNeedCheck) && "1".equals(isNeedCheck) && !this.mChannelNo.startsWith("31")) {
            SocketHelper.checkIp();
        }
    }

    private void getAppInfoConfig() {
        try {
            String savedDate = String.valueOf(SharedPreferencesUtil.get(this.mActivity, "violation_app_info_file", "violation_app_info_date", ""));
            // Cached app info counts as valid for one calendar day: a blank saved date or one that
            // differs from today's compact date string triggers a new fetch, and otherwise the
            // stored list is reused.
            if (PreCheck.isAnyBlank(savedDate) || !DateUtil.getDateStrCompact(new Date()).equals(savedDate)) {
                HttpUtils.asyncGet(AesUtil.decrypt(""), "", new Callable<String>() {
                    @Override
                    public void call(String result) {
                        // Blank replies and the network-error text are skipped, leaving the cache
                        // and saved date untouched so the next call tries again.
                        if (PreCheck.isAnyBlank(result) || result.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                            return;
                        }
                        Map map = null;
                        try {
                            map = JsonUtil.getInstance().fromJson(result, Map.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (map != null) {
                            String dateStrCompact = DateUtil.getDateStrCompact(new Date());
                            // The raw reply is saved together with today's date, so later calls on
                            // the same day read this copy instead of fetching.
                            SharedPreferencesUtil.put(PritatixCommon.this.mActivity, "violation_app_info_file", "violation_app_info_list", result);
                            SharedPreferencesUtil.put(PritatixCommon.this.mActivity, "violation_app_info_file", "violation_app_info_date", dateStrCompact);
                            SdkConfigManager.getInstanse().setAppInfo(map);
                        }
                    }
                });
            } else {
                // A parse failure here is caught by the outer handler and only logged.
                Map map = JsonUtil.getInstance().fromJson(String.valueOf(SharedPreferencesUtil.get(this.mActivity, "violation_app_info_file", "violation_app_info_list", "")), Map.class);
                SdkConfigManager.getInstanse().setAppInfo(map);
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
            e.printStackTrace();
        }
    }

    public void savePreConfig() {
        PreferencesUtil.savePreferences(this.mActivity, "preConfig", "language", PhoneUtil.getLanguage(this.mActivity));
    }

    @Override
    public void registerCallBack(String userId, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().register(userId);
    }

    @Override
    public void loginCallBack(String userId, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().login(userId);
    }

    @Override
    public void payCallBack(String jsonStr, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().pay(jsonStr);
    }

    @Override
    public void logoutCallBack(String userId, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().logout(userId);
    }

    @Override
    public void quitCallBack(String str, IPritaTixCallback iPritaTixCallback) {
    }

    @Override
    public void cancelCallBack(String str, IPritaTixCallback iPritaTixCallback) {
    }
}
