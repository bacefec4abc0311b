/*
 * Checks and requests runtime permissions by request code. requestPermission first checks every
 * permission mapped to the code; if all are held it calls the grant callback at once. Otherwise it
 * adds a PermissionFragment carrying the code, message, retry count and both callbacks, and that
 * fragment asks the system in onCreate and handles the answer. On denial, the caller's callback
 * decides whether the fragment shows the message and calls requestPermission again with one retry
 * fewer. showPrivacyPermissionTip is a separate dialog shown before a request, whose answer goes
 * to a callable.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pritatix.sdk.callback.Callable;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时权限：说明弹窗与申请。申请结果由附加在游戏Activity上的无界面Fragment接收，游戏无需转发。
 */
@SuppressWarnings("deprecation")
public class PermissionUtil {
    /**
     * 请求码对应的权限：4 读取手机状态，256 存储
     */
    private static final Map<Integer, String[]> PERMISSIONS = new HashMap<>();

    static {
        // Each code maps to an array, so one request can cover several permissions;
        // requestPermission needs a code present here, since it iterates the looked-up array.
        PERMISSIONS.put(4, new String[]{"android.permission.READ_PHONE_STATE"});
        PERMISSIONS.put(256, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public interface PermissionDenied {
        /**
         * @return true 表示已处理；false 时按剩余次数说明原因并重新申请
         */
        boolean onPermissionDenied(int requestCode);
    }

    /**
     * 申请前的说明弹窗：同意时回调 {"AGREE": permissions}，拒绝时 "AGREE" 为空数组
     */
    public static void showPrivacyPermissionTip(Activity activity, String msg, final String[] permissions, final Callable<Map<String, String[]>> callable) {
        // Not cancelable, so the callable fires only through one of the two buttons; callers tell
        // agreement by whether the "AGREE" array is empty.
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_agree_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callable.call(agreeResult(permissions));
                    }
                })
                .setNegativeButton(ResUtil.getString(activity, "lt_refuse_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callable.call(agreeResult(new String[0]));
                    }
                }).show();
    }

    private static Map<String, String[]> agreeResult(String[] permissions) {
        Map<String, String[]> result = new HashMap<>();
        result.put("AGREE", permissions);
        return result;
    }

    /**
     * 申请requestCode对应的权限
     *
     * @param msg        拒绝后重新申请前的说明
     * @param retryTimes 拒绝后最多重新申请的次数
     */
    public static void requestPermission(Activity activity, int requestCode, String msg, int retryTimes, PermissionGrant grant, PermissionDenied denied) {
        // requestCode must be a key of PERMISSIONS, because the loop below iterates the returned
        // array.
        String[] permissions = PERMISSIONS.get(requestCode);
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission must be held; one missing permission sends the whole array to the
            // system request.
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mRequestCode = requestCode;
        fragment.mMsg = msg;
        fragment.mRetryTimes = retryTimes;
        fragment.mGrant = grant;
        fragment.mDenied = denied;
        // commitAllowingStateLoss lets this run even after the activity saved its state; the tag
        // includes the code, e.g. lt_permission_4.
        activity.getFragmentManager().beginTransaction().add(fragment, "lt_permission_" + requestCode).commitAllowingStateLoss();
    }

    /**
     * 发起申请并接收结果的无界面Fragment
     */
    public static class PermissionFragment extends Fragment {
        /**
         * Set by requestPermission before the fragment is added; they are plain fields and not
         * saved in arguments, so an instance the system recreates has them null.
         */
        String[] mPermissions;
        int mRequestCode;
        String mMsg;
        int mRetryTimes;
        PermissionGrant mGrant;
        PermissionDenied mDenied;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // 系统重建的实例没有回调，直接移除
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions, mRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, as when the request is interrupted, counts as denied rather
            // than granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Kept before removal because the retry button is clicked after the fragment has left
            // the activity, when getActivity() no longer returns it.
            final Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) {
                mGrant.onPermissionGranted(requestCode);
            } else if (!mDenied.onPermissionDenied(requestCode) && mRetryTimes > 0) {
                new AlertDialog.Builder(activity).setMessage(mMsg).setCancelable(false)
                        .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts over with the same code and callbacks, so a permission
                                // granted in the meantime goes straight to onPermissionGranted.
                                requestPermission(activity, mRequestCode, mMsg, mRetryTimes - 1, mGrant, mDenied);
                            }
                        }).show();
            }
        }
    }
}
