/*
 * Hosts the Unity player and passes activity events to the Unity side: creation, resume and the
 * back key each send a text to the "Receive" method of the "MessageHandler" object through
 * CallUnityFunc. During creation it also computes a Base64 hash of the app's signing certificate
 * and keeps it in KeyHashStr for GetKeyHash. It then starts the SDK with a callback whose handlers
 * are all empty, so only the init result is logged.
 */
package com.brarora.wow;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends UnityPlayerActivity {
    public String KeyHashStr;

    /**
     * Every handler is empty, so pay, login, logout and quit results sent by the SDK are dropped
     * here.
     */
    private IPritaTixCallback pritaTixCallback = new IPritaTixCallback() {
        @Override
        public void payCallBack(String s) {
        }
        @Override
        public void loginCallBack(String s) {
        }
        @Override
        public void loginOutCallBack(String s) {
        }
        @Override
        public void quitCallBack(String s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("gradle", "This is activity!!!");
        CallUnityFunc("Test CallUnityFunc");
        // KeyHashStr stays null if printKeyHashTest caught an exception, because that method then
        // returns its initial null.
        KeyHashStr = printKeyHashTest(this);
        Log.i("wow", KeyHashStr);

        PritatixSDK.initSDK(this, pritaTixCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean obj) {
                Log.i("wow", obj.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        // Unity is told about the resume before super.onResume runs.
        CallUnityFunc("OnResume@");
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling never runs and the
        // Unity side decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallUnityFunc("KeyCodeBack@");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String GetKeyHash() {
        return this.KeyHashStr;
    }

    public void CallUnityFunc(String text) {
        UnityPlayer.UnitySendMessage("MessageHandler", "Receive", text);
        Log.i("wow", "MessageHandlerReceiveCallUnity: " + text);
    }

    /**
     * Looks up the package with GET_SIGNATURES, digests each signature's bytes and Base64-encodes
     * the digest; every failure is logged and swallowed, so callers must handle a null result.
     */
    public String printKeyHashTest(Activity context) {
        String key = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Log.i("Package Name=", context.getApplicationContext().getPackageName());

            // Returns the hash of the last signature processed
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which line-wraps and adds a trailing newline, so the
                // returned text ends with a newline.
                key = new String(Base64.encode(md.digest(), 0));
                Log.i("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }
}
