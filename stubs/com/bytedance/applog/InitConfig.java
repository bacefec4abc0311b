// Stand-in for the ad-report SDK's init config: keeps the values it is given.
package com.bytedance.applog;

public class InitConfig {
    public final String appId;
    public final String channel;
    public String appName;
    public boolean enablePlay;
    public boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
