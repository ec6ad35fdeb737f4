/*
 * 替身,不是真正的服务器:SSO 门户 (getParams.do) 和合作方开放接口 (appsso/token, appsso/auth) 的小型可用实现,
 * 供测试使用。监听 127.0.0.1;代码经 JVM 的 http.proxyHost/http.proxyPort 指向这里,按路径匹配。
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoStub {
    public static final String PORTAL_APP_ID = "ybg-portal";

    private final HttpServer server;
    /** appId + " " + token -> 签发时间 */
    private final Map<String, Long> issued = new ConcurrentHashMap<>();

    public SsoStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobileapi/open/appsso/token", ex -> {
            String appId = form(String.valueOf(ex.getRequestURI().getRawQuery())).get("appId");
            answer(ex, appId == null || appId.isEmpty() ? null : issue(appId));
        });
        server.createContext("/mobileapi/open/appsso/auth", ex -> {
            Map<String, String> p = form(body(ex));
            answer(ex, verify(p.get("appId"), p.get("userId"), p.get("token"), p.get("signature")) ? p.get("userId") : null);
        });
        server.createContext("/mobileapi/public/ssoYbg3/getParams.do", ex -> {
            String userName = form(body(ex)).get("userName");
            Map<String, Object> data = null;
            if (!userName.isEmpty()) {
                data = issue(PORTAL_APP_ID);
                data.put("appId", PORTAL_APP_ID);
                data.put("userId", userName);
                data.put("signature", sha1(PORTAL_APP_ID + userName + data.get("token") + data.remove("timestamp")));
            }
            answer(ex, data);
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 为 appId 签发新 token,返回 {token, timestamp} */
    public Map<String, Object> issue(String appId) {
        String token = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();
        issued.put(appId + " " + token, timestamp);
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("timestamp", timestamp);
        return data;
    }

    /** token 是签发给该 appId 的,且签名为 sha1(appId + userId + token + timestamp) */
    public boolean verify(String appId, String userId, String token, String signature) {
        Long timestamp = issued.get(appId + " " + token);
        return timestamp != null && sha1(appId + userId + token + timestamp).equals(signature);
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** data 为 null 时 code 为 "1" */
    private static void answer(HttpExchange ex, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", data == null ? "1" : "0");
        body.put("data", data);
        byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
