/*
 * Receives the result of the OAID lookup and, only when it is a Map, copies its "oaid" and
 * "oaidCode" entries into the shared config manager; any other result is ignored.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Map;

final class OaidCallback implements Callable<Object> {
    @Override
    public void call(Object obj) {
        if (obj instanceof Map) {
            Map map = (Map) obj;
            // String.valueOf turns a missing "oaid" entry into the text "null" rather than null.
            String oaid = String.valueOf(map.get("oaid"));
            int oaidCode = (Integer) map.get("oaidCode");
            SdkConfigManager.getInstanse().setOaid(oaid);
            SdkConfigManager.getInstanse().setOaidCode(oaidCode);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
        }
    }
}
