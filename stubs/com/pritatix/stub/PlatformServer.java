// Stand-in for the platform's own servers (config, accounts and SMS, micro community, billing), which this
// project does not rebuild: one small HTTP server on 127.0.0.1 with accounts, codes and orders in memory.
// SMS codes are not sent anywhere: they are logged and kept, so a tester reads them as a phone would.
// Billing answers unpaid until a test's own call marks an order paid.
package com.pritatix.stub;

import com.google.gson.Gson;
import com.pritatix.sdk.util.AesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class PlatformServer {
    /**
     * The port that configUrl in assets/pritatix_sdk.properties names.
     */
    public static final int DEFAULT_PORT = 18600;
    /**
     * Code requests a phone may make before it must pass an image captcha.
     */
    private static final int FREE_CODE_REQUESTS = 3;
    /**
     * The code types whose panels can send an image captcha: only these are ever asked for one.
     */
    private static final Set<String> CAPTCHA_CODE_TYPES = Set.of("LOGIN_MT", "BIND_ID_CARD_DYNAMIC", "REGISTER_DYNAMIC");
    /**
     * 7-segment rectangles (x, y, width, height) of a captcha digit, segments a to g.
     */
    private static final int[][] SEGMENTS = {{0, 0, 12, 3}, {9, 0, 3, 12}, {9, 12, 3, 12}, {0, 21, 12, 3}, {0, 12, 3, 12}, {0, 0, 3, 12}, {0, 10, 12, 3}};
    private static final int[] DIGIT_SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    static class Account {
        String userId;
        String username;
        String password;
        String phone;
        String sid;
        boolean guest;
        boolean accountLoginOnly;
        String realName;
        String idCard;
    }

    private final HttpServer mServer;
    private final String mPackageName;
    private final String mBase;
    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private final Map<String, Account> mAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> mCodeRequests = new ConcurrentHashMap<>();
    private final Map<String, String> mCaptchas = new ConcurrentHashMap<>();
    private final Set<String> mPaidOrders = ConcurrentHashMap.newKeySet();
    private final Set<String> mMicroVisited = ConcurrentHashMap.newKeySet();
    private volatile boolean mPayHostDown;
    private volatile String mLastCaptcha;
    private int mNextUserId = 1000;

    /**
     * @param packageName the one package the config answers for; any other gets "package abnormal"
     */
    public static PlatformServer start(String packageName, int port) throws IOException {
        return new PlatformServer(packageName, port);
    }

    private PlatformServer(String packageName, int port) throws IOException {
        mPackageName = packageName;
        mBase = "http://127.0.0.1:" + port;
        addAccount("player01", "123456", null, false);
        addAccount("13900000000", "123456", "13900000000", false).accountLoginOnly = true;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        log("listening on " + mBase + ", serving " + packageName);
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The last SMS code sent to the phone, as the phone would receive it.
     */
    public String smsCode(String phone) {
        return mCodes.get(phone);
    }

    /**
     * The answer to the latest image captcha, as a player reads it off the image.
     */
    public String captchaAnswer() {
        return mLastCaptcha;
    }

    public void markPaid(String pritatixNo) {
        mPaidOrders.add(pritatixNo);
    }

    /**
     * While down, the main pay host answers 503 and only the backup hosts answer.
     */
    public void setPayHostDown(boolean down) {
        mPayHostDown = down;
    }

    private synchronized Account addAccount(String username, String password, String phone, boolean guest) {
        Account account = new Account();
        account.userId = String.valueOf(mNextUserId++);
        account.username = username;
        account.password = password;
        account.phone = phone;
        account.guest = guest;
        account.sid = Long.toHexString(mRandom.nextLong());
        mAccounts.put(username, account);
        return account;
    }

    private Account byPhone(String phone) {
        for (Account account : mAccounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Account bySid(String sid) {
        for (Account account : mAccounts.values()) {
            if (account.sid.equals(sid)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(body));
        log(path + " " + params);
        Object answer;
        try {
            answer = answer(path, params, body, exchange);
        } catch (RuntimeException e) {
            log("error " + e);
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(answerCodeFor(path), -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : (answer instanceof String ? (String) answer : mGson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int answerCodeFor(String path) {
        return mPayHostDown && isPayPath(path) ? 503 : 404;
    }

    private static boolean isPayPath(String path) {
        return path.startsWith("/h5/") || path.startsWith("/sdk/pay");
    }

    private Object answer(String path, Map<String, String> params, String body, HttpExchange exchange) {
        if (path.startsWith("/b1/") || path.startsWith("/b2/")) {
            return payResult(path.substring(3), params, body);
        }
        if (isPayPath(path)) {
            return mPayHostDown ? null : payResult(path, params, body);
        }
        switch (path) {
            case "/sdk/config":
                return config(params.get("packageName"));
            case "/ip":
                return result(0, "ok", Map.of("ip", exchange.getRemoteAddress().getAddress().getHostAddress()));
            case "/micro/entry":
                return microEntry(params);
            case "/micro/red":
                return microRed(params);
            case "/micro/page":
                return "<html><body><h1>微社区</h1><p>" + params.get("userId") + "</p></body></html>";
            case "/micro/image.png":
                return png("2026");
            default:
                return path.startsWith("/account/") ? account(path.substring("/account".length()), params) : null;
        }
    }

    private Map<String, Object> config(String packageName) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!mPackageName.equals(packageName)) {
            answer.put("result", 2);
            answer.put("message", "包名异常：" + packageName);
            return answer;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payUrl", mBase);
        data.put("backupPayUrl1", mBase + "/b1");
        data.put("backupPayUrl2", mBase + "/b2");
        data.put("accountUrl", mBase + "/account");
        data.put("protocolVersion", "1");
        data.put("oversea", "0");
        data.put("urlApi", Map.of("microEntry", AesUtil.encrypt(mBase + "/micro/entry"), "microRed", AesUtil.encrypt(mBase + "/micro/red")));
        data.put("plugConfig", Map.of(
                "wechath5", Map.of("payResult", "/h5/payResult", "payLoginResult", "/h5/payLoginResult"),
                "ipCheck", Map.of("isNeedCheck", "1", "checkUrl", mBase + "/ip"),
                "toutiao", Map.of("appId", "164001", "appName", "wow")));
        data.put("channelConfig", Map.of("pritatix", Map.of("guestLogin", "1")));
        answer.put("result", 1);
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> microEntry(Map<String, String> params) {
        if (isBlank(params.get("token")) || isBlank(params.get("userId"))) {
            return microResult(4001, "登录信息无效", null);
        }
        mMicroVisited.add(params.get("userId"));
        return microResult(2000, "ok", Map.of("enterUrl", mBase + "/micro/page?userId=" + params.get("userId") + "&game=" + params.get("game")));
    }

    /**
     * The red dot shows until the user has opened the community once.
     */
    private Map<String, Object> microRed(Map<String, String> params) {
        if (isBlank(params.get("token")) || isBlank(params.get("userId"))) {
            return microResult(4001, "登录信息无效", null);
        }
        return microResult(2000, "ok", Map.of("isShow", !mMicroVisited.contains(params.get("userId"))));
    }

    private static Map<String, Object> microResult(int code, String msg, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> payResult(String path, Map<String, String> params, String body) {
        String pritatixNo = params.get("pritatixNo");
        if (path.equals("/sdk/pay!getResult.action")) {
            pritatixNo = String.valueOf(mGson.fromJson(AesUtil.decrypt(body), Map.class).get("pritatixNo"));
        }
        return mPaidOrders.contains(pritatixNo) ? result(0, "支付成功", null) : result(1, "订单" + pritatixNo + "未支付", null);
    }

    private Map<String, Object> account(String path, Map<String, String> params) {
        String phone = params.get("phone");
        switch (path) {
            case "/sms/sendMtCode":
            case "/sms/sendCode":
                return sendCode(phone, params);
            case "/sms/captcha":
                return result(0, "ok", newCaptcha(false));
            case "/user/phoneLogin": {
                if (!checkCode(phone, params.get("code"))) {
                    return result(10002, "验证码错误", null);
                }
                Account account = byPhone(phone);
                return account == null ? user(addAccount(phone, null, phone, false), true) : user(account, false);
            }
            case "/user/login": {
                Account account = mAccounts.get(params.get("username"));
                if (account == null || account.password == null || !account.password.equals(params.get("password"))) {
                    return result(10003, "账号或密码错误", null);
                }
                return user(account, false);
            }
            case "/user/guest":
                return user(addAccount("guest" + mNextUserId, null, null, true), true);
            case "/user/autoLogin": {
                Account account = mAccounts.get(params.get("username"));
                if (account == null || !account.sid.equals(params.get("sid"))) {
                    return result(10005, "登录已失效，请重新登录", null);
                }
                return user(account, false);
            }
            case "/user/phoneBindStatus": {
                Account account = mAccounts.get(params.get("username"));
                if (account == null) {
                    return result(10005, "账号不存在", null);
                }
                Map<String, Object> data = new HashMap<>();
                data.put("isBind", account.phone != null);
                data.put("phone", account.phone);
                return result(0, "ok", data);
            }
            case "/user/bindIdCard":
                return bindIdCard(mAccounts.get(params.get("username")), phone, params);
            case "/user/guestBindIdcard":
            case "/user/guestBindAccount": {
                Account guest = bySid(params.get("sid"));
                if (guest == null || !guest.guest) {
                    return result(10005, "游客账号不存在", null);
                }
                if (byPhone(phone) != null) {
                    return result(10001, "该手机号已注册，请直接登录", null);
                }
                Map<String, Object> answer = path.endsWith("Idcard") ? bindIdCard(guest, phone, params) : checkCode(phone, params.get("code")) ? result(0, "升级成功", null) : result(10002, "验证码错误", null);
                if (((Number) answer.get("status")).intValue() == 0) {
                    mAccounts.remove(guest.username);
                    guest.username = phone;
                    guest.phone = phone;
                    guest.guest = false;
                    mAccounts.put(phone, guest);
                }
                return answer;
            }
            default:
                return null;
        }
    }

    private Map<String, Object> sendCode(String phone, Map<String, String> params) {
        String type = params.get("type");
        Account account = byPhone(phone);
        if ("LOGIN_MT".equals(type) && account != null && account.accountLoginOnly) {
            return result(10004, "该手机号已关联游戏账号，请使用账号密码登录", null);
        }
        if ("REGISTER_DYNAMIC".equals(type) && account != null) {
            return result(10001, "该手机号已注册，请直接登录", null);
        }
        String captchaId = params.containsKey("captchaId") ? params.get("captchaId") : params.get("_ltcaptcha_captchaId");
        String captchaCode = params.containsKey("captchaCode") ? params.get("captchaCode") : params.get("_ltcaptcha_captchaCode");
        if (captchaId != null) {
            String expected = mCaptchas.remove(captchaId);
            if (expected == null || !expected.equals(captchaCode)) {
                return result(70023, "图形验证码错误", newCaptcha(true));
            }
            mCodeRequests.remove(phone);
        } else if (CAPTCHA_CODE_TYPES.contains(type) && mCodeRequests.merge(phone, 1, Integer::sum) > FREE_CODE_REQUESTS) {
            return result(70023, "验证码发送过于频繁，请输入图形验证码", newCaptcha(true));
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, code);
        log("SMS code for " + phone + " (" + type + "): " + code);
        return result(0, "发送成功", null);
    }

    private boolean checkCode(String phone, String code) {
        return code != null && code.equals(mCodes.get(phone)) && mCodes.remove(phone) != null;
    }

    private Map<String, Object> bindIdCard(Account account, String phone, Map<String, String> params) {
        if (account == null) {
            return result(10005, "账号不存在", null);
        }
        String idCard = params.get("idCard");
        if (idCard == null || idCard.length() != 18) {
            return result(10006, "身份证号码须为18位", null);
        }
        if (!checkCode(phone, params.get("code"))) {
            return result(10002, "验证码错误", null);
        }
        account.realName = params.get("realName");
        account.idCard = idCard;
        if (account.phone == null) {
            account.phone = phone;
        }
        return result(0, "认证成功", null);
    }

    private Map<String, Object> newCaptcha(boolean limit) {
        String id = Long.toHexString(mRandom.nextLong());
        String answer = String.format("%04d", mRandom.nextInt(10000));
        mCaptchas.put(id, answer);
        mLastCaptcha = answer;
        log("captcha " + id + ": " + answer);
        Map<String, Object> data = new HashMap<>();
        data.put("captchaId", id);
        data.put("captchaImg", Base64.getEncoder().encodeToString(png(answer)));
        if (limit) {
            data.put("limit", "1");
        }
        return data;
    }

    /**
     * The digits drawn in 7-segment style, black on white.
     */
    private static byte[] png(String digits) {
        BufferedImage image = new BufferedImage(20 * digits.length() + 10, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < digits.length(); i++) {
            int mask = DIGIT_SEGMENTS[digits.charAt(i) - '0'];
            for (int s = 0; s < SEGMENTS.length; s++) {
                if ((mask & (1 << s)) != 0) {
                    g.fillRect(10 + 20 * i + SEGMENTS[s][0], 8 + SEGMENTS[s][1], SEGMENTS[s][2], SEGMENTS[s][3]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Map<String, Object> user(Account account, boolean newUser) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", account.userId);
        data.put("username", account.username);
        data.put("sid", account.sid);
        data.put("guest", account.guest);
        data.put("newUser", newUser);
        data.put("reAuthTip", account.idCard == null ? "根据国家规定，请完成实名认证" : "");
        return result(0, "登录成功", data);
    }

    private static Map<String, Object> result(int status, String message, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (isBlank(form) || !form.contains("=")) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    private static void log(String msg) {
        System.out.println("[server] " + msg);
    }
}
