/*
 * Builds and dispatches the tracking SDK's HTTP requests. Each public a overload tags the request
 * as entity, geofence or track and hands it to the private a. That method appends os, sdk_version,
 * cuid and pcn parameters from g and starts a new e thread to send it; only the entity overload
 * passes its listener on. The static ints b and c choose HTTPS or HTTP inside e. The helpers
 * b(InputStream) and a(String) read the response and unescape it.
 */
package com.baidu.trace.c;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnGeoFenceListener;
import com.baidu.trace.OnTrackListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public final class a {

    /**
     * Caches the cuid from g.c(context); it is fetched only while empty, so the first non-empty
     * result is reused by every later request.
     */
    private static String e_2 = "";

    public static int a = 0;
    /**
     * When b equals c, e.run uses HTTPS; otherwise, when c is 0, it uses HTTP. Any other
     * combination sends nothing and reports failure.
     */
    public static int b = 1;
    public static int c = 1;

    /**
     * 发送entity请求
     */
    public static void a(Context context, String requestUrl, String serviceName, int requestId,
                         String requestBody, OnEntityListener entityListener) {
        a(context, "entity", requestUrl, serviceName, requestId, requestBody, entityListener);
    }

    /**
     * 发送GeoFence请求
     */
    public static void a(Context context, String requestUrl, String serviceName, int requestId,
                         String requestBody, OnGeoFenceListener geoFenceListener) {
        a(context, "geofence", requestUrl, serviceName, requestId, requestBody, null);
    }

    /**
     * 发送track请求
     */
    public static void a(Context context, String requestUrl, String serviceName, int requestId,
                         String requestBody, OnTrackListener trackListener) {
        a(context, "track", requestUrl, serviceName, requestId, requestBody, null);
    }

    private static void a(Context context, String requestType,
                          final String requestUrl,
                          final String serviceName,
                          final int requestId,
                          String requestBody,
                          final Object listener) {

        // requestBody must not be null, or the StringBuffer constructor throws
        // NullPointerException. The extra parameters are appended as raw &key=value pairs, so
        // "a=1" becomes "a=1&os=...&sdk_version=...&cuid=...&pcn=...".
        StringBuffer requestBodyBuffer = new StringBuffer(requestBody);
        requestBodyBuffer.append("&os").append("=").append(g.b());
        requestBodyBuffer.append("&sdk_version").append("=").append(g.c());

        if (TextUtils.isEmpty(e_2)) {
            e_2 = g.c(context);
        }
        requestBodyBuffer.append("&cuid").append("=").append(e_2);
        requestBodyBuffer.append("&pcn").append("=").append(g.d(context));

        requestBody = requestBodyBuffer.toString();

        // The request runs on its own thread, so this method returns at once and results arrive
        // from that thread. serviceName lands in e.d_2, which e uses as the HTTP method, so it
        // must be "GET" or "POST" for anything to be sent.
        e httpRequestThread = new e();
        httpRequestThread.a_4 = requestType;
        httpRequestThread.b = requestId;
        httpRequestThread.c = requestUrl;
        httpRequestThread.d_2 = serviceName;
        httpRequestThread.e_2 = requestBody;
        httpRequestThread.f = listener;

        httpRequestThread.start();
    }

    /**
     * 将流转换为字符串
     */
    static String b(InputStream inputStream) {
        // Lines are joined without their separators, so "a\nb" yields "ab"; a read error keeps
        // what was read so far, and a null stream gives "".
        String result = "";

        if (inputStream == null) {
            return result;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private static final Pattern d_2 = Pattern.compile("[0-9A-Fa-f]{4}");

    /**
     * 解码unicode编码的字符串
     */
    static String a(String s) {

        if (TextUtils.isEmpty(s)) {
            return "";
        }

        StringBuilder sb = new StringBuilder("");
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char charAt = s.charAt(i);
            if (charAt == '\\' && i < len - 1) {
                char next = s.charAt(++i);
                if (next == 'u' && i <= len - 5) {
                    String str = s.substring(i + 1, i + 5);
                    // find() on a four-character string succeeds only if all four are hex digits,
                    // so parseInt cannot throw here.
                    if (d_2.matcher(str).find()) {
                        sb.append((char)Integer.parseInt(str, 16));
                        i += 4;
                    } else {
                        sb.append(charAt).append(next);
                    }
                } else {
                    sb.append(charAt).append(next);
                }
            } else {
                sb.append(charAt);
            }
        }
        return sb.toString();
    }
}
