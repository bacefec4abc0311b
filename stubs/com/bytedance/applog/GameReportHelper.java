// Stand-in for the ad-report SDK's game events: records them through the AppLog stand-in.
package com.bytedance.applog;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("method", method);
        params.put("success", success);
        AppLog.onEventV3("register", new JSONObject(params));
    }

    public static void onEventPurchase(String orderNo, String productName, String productId, int quantity,
                                       String payType, String currency, boolean success, int amount) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderNo", orderNo);
        params.put("productName", productName);
        params.put("productId", productId);
        params.put("quantity", quantity);
        params.put("payType", payType);
        params.put("currency", currency);
        params.put("success", success);
        params.put("amount", amount);
        AppLog.onEventV3("purchase", new JSONObject(params));
    }
}
