/*
 * Sends one request built by a and routes the result to the tracking callbacks. run picks HTTPS
 * when a.b equals a.c and plain HTTP when a.c is 0. It builds the URL with a(), sets the method
 * and timeouts with a(HttpURLConnection), and exchanges data with b(HttpURLConnection). Any
 * failure on the way leaves a null response, which is reported with code 0 to the d, q or e
 * callback chosen by the request type. Otherwise the body goes out with the request id,
 * URL-decoded for geofence and unescaped by a.a for entity and track.
 */
package com.baidu.trace.c;

import com.baidu.trace.OnEntityListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * http请求线程
 *
 */
final class e extends Thread {

    /**
     * 请求类型
     */
    String a_4;

    /**
     * 请求id
     */
    int b;

    /**
     * 请求地址
     */
    String c;

    /**
     * 请求方法
     */
    String d_2;

    /**
     * 请求体
     */
    String e_2;

    /**
     * 请求监听器
     */
    Object f;

    /**
     * For GET the body becomes the query string after "?"; for POST it is sent in the request body
     * instead. Any other method, or a malformed URL, returns null and run sends nothing.
     */
    private URL a() {
        URL url = null;
        try {
            if ("GET".equals(d_2)) {
                url = new URL(c + "?" + e_2);
            } else if ("POST".equals(d_2)) {
                url = new URL(c);
            }
        } catch (MalformedURLException e) {
            com.baidu.trace.d.a("creates a new URL instance failed");
        }
        return url;
    }

    /**
     * Timeouts are 10 s to connect and 15 s to read. setRequestMethod throws ProtocolException, an
     * IOException, for an unsupported method, which makes this return false.
     */
    private boolean a(HttpURLConnection connection) {
        boolean result = true;

        try {
            connection.setRequestMethod(d_2);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
        } catch (IOException e) {
            result = false;
            com.baidu.trace.d.a("init HttpURLConnection  failed");
        }

        return result;
    }

    private String b(HttpURLConnection connection) {
        String response = null;
        InputStream inputStream = null;
        try {
            // HttpsURLConnection extends HttpURLConnection, so the second test keeps HTTPS
            // connections out of this plain-HTTP branch.
            if (connection instanceof HttpURLConnection && !(connection instanceof HttpsURLConnection)) {
                if ("GET".equals(d_2)) {
                    // Any status other than 200 leaves inputStream null, so response stays null
                    // and the caller takes the failure path.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 获取HTTP响应流
                        inputStream = connection.getInputStream();
                    }
                } else if ("POST".equals(d_2)) {
                    // setDoOutput must come before getOutputStream, which otherwise throws;
                    // getBytes() uses the platform default charset. An error status makes
                    // getInputStream throw, and the catch turns that into a null response.
                    connection.setDoOutput(true);

                    OutputStream outputStream = connection.getOutputStream();
                    // 发送请求参数
                    outputStream.write(e_2.getBytes());
                    // flush输出流的缓冲
                    outputStream.flush();
                    outputStream.close();

                    // 获取HTTP响应流
                    inputStream = connection.getInputStream();
                }
            } else if (connection instanceof HttpsURLConnection) {
                if ("POST".equals(d_2)) {

                    byte[] data = e_2.getBytes();
                    // Content-Length is the byte count of data, not the character count of e_2.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                    connection.setRequestMethod(d_2);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);

                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();
                    outputStream.close();

                    // 获取HTTP响应流
                    inputStream = connection.getInputStream();

                } else if ("GET".equals(d_2)) {

                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    connection.setRequestMethod(d_2);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 获取HTTP响应流
                        inputStream = connection.getInputStream();
                    }
                }
            }

            // A null stream (non-200 GET) or an exception leaves response null.
            response = inputStream != null ? a.b(inputStream) : null;

        } catch (Exception e) {
            com.baidu.trace.d.a("parse https or http response failed");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            // disconnect runs on every path, including after an exception, so the connection is
            // not used after this method.
            connection.disconnect();
        }

        return response;
    }

    @Override
    public final void run() {
        String response = null;
        try {
            // With both values at their default of 1 this branch is taken and the connection is
            // cast to HttpsURLConnection; a non-https URL makes the cast throw, which is logged as
            // an open failure and leaves response null.
            if (a.b == a.c) {
                int mode = a.b;

                URL url = a();
                if (url != null) {
                    HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                    if (a(connection)) {
                        response = b(connection);
                    }
                }

            } else if (a.c == 0) {
                // Plain HTTP path, reached only when a.c is 0 and differs from a.b.
                URL url = a();
                if (url != null) {
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    if (a(connection)) {
                        response = b(connection);
                    }
                }
            }
        } catch (Exception e) {
            com.baidu.trace.d.a("open https or http connection failed");
        }

        // Every failure arrives here as a null response and is reported with code 0 and a fixed
        // message instead of the request id; an unknown request type reports nothing.
        if (response == null) {
            if ("geofence".equals(a_4)) {
                com.baidu.trace.d.a(0, "\u8bf7\u6c42\u5931\u8d25");
            } else if ("entity".equals(a_4)) {
                com.baidu.trace.q.a(0, "\u8bf7\u6c42\u5931\u8d25", (OnEntityListener)f);
            } else if ("track".equals(a_4)) {
                com.baidu.trace.e.a(0, "\u8bf7\u6c42\u5931\u8d25");
            }

            return;
        }

        // Success passes the request id b with the body; a decoding error is reported like a
        // failed request, with code 0 and a second fixed message.
        if ("geofence".equals(a_4)) {
            try {
                com.baidu.trace.d.a(b, URLDecoder.decode(response, "UTF-8"));
            } catch (Exception e) {
                com.baidu.trace.d.a(0, "\u8bf7\u6c42\u54cd\u5e94\u89e3\u6790\u5931\u8d25");
            }
        } else if ("entity".equals(a_4)) {
            try {
                com.baidu.trace.q.a(b, a.a(response), (OnEntityListener)f);
            } catch (Exception e) {
                com.baidu.trace.q.a(0, "\u8bf7\u6c42\u54cd\u5e94\u89e3\u6790\u5931\u8d25", (OnEntityListener)f);
            }
        } else if ("track".equals(a_4)) {
            try {
                com.baidu.trace.e.a(b, a.a(response));
            } catch (Exception e) {
                com.baidu.trace.e.a(0, "\u8bf7\u6c42\u54cd\u5e94\u89e3\u6790\u5931\u8d25");
            }
        }
    }

}
