// Stand-in for the ad SDK's sub-package reader, which reads a channel written into a signed APK. Builds of this
// project carry no such channel, so it answers an empty one.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        return "stand-in";
    }
}
