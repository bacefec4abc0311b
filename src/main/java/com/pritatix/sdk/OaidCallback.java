package com.pritatix.sdk;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Map;

final class OaidCallback implements Callable<Object> {
    OaidCallback() {
    }

    @Override
    public void call(Object obj) {
        if (obj instanceof Map) {
            Map map = (Map) obj;
            String valueOf = String.valueOf(map.get("oaid"));
            int intValue = ((Integer) map.get("oaidCode")).intValue();
            SdkConfigManager.getInstanse().setMoaid(valueOf);
            SdkConfigManager.getInstanse().setOaidCode(intValue);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + valueOf);
        }
    }
}
