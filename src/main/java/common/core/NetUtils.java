/*
 * Sends HTTP requests with HttpURLConnection and returns the body as a UTF-8 string, or null on a
 * non-200 status or an I/O error. get delegates to post without parameters, and post writes a form
 * body only when parameters exist. Each call opens and disconnects its own connection, with no
 * shared state.
 */
package common.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具类:返回响应内容,请求失败返回 null
 */
public class NetUtils {

    public static String get(String url) {
        return post(url, null);
    }

    /**
     * POST 请求,参数以 UTF-8 表单编码发送;params 为 null 时发 GET
     */
    public static String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Only values are URL-encoded and a null value becomes "null"; for example
                    // {a="x y", b=null} gives "a=x+y&b=null".
                    body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                // Turning on output makes HttpURLConnection send POST instead of the default GET.
                conn.setDoOutput(true);
                conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
            }
            // Any other status, including other 2xx codes, yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }
}
