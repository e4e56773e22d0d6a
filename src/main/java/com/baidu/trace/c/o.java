/*
 * Holds a device id and an IMEI string and converts them to and from JSON with keys deviceid, imei
 * and ver; b() builds a pipe-separated form with the IMEI reversed. a(String) returns null unless
 * the JSON is non-empty, has all three keys, a non-empty deviceid and a non-null imei. JSON errors
 * are passed to m.access$6900.
 */
package com.baidu.trace.c;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 *
 */
class o {

    private o() {
    }

    o(byte ignored) {
        this();
    }

    private int c = 2;

    /**
     * 设备ID
     */
    public String a;

    public String b;

    public final String b() {

        String imei = TextUtils.isEmpty(b) ? "0" : b;

        // For example, a "dev" and b "123" give "dev|321"; an empty or null b is replaced by "0",
        // giving "dev|0".
        String reverseImei = new StringBuffer(imei).reverse().toString();

        return a + "|" + reverseImei;
    }

    public final String a() {
        String json = null;

        try {
            json = new JSONObject().put("deviceid", a).put("imei", b)
                            .put("ver", c).toString();
        } catch (JSONException e) {
            m.access$6900(e);
        }

        return json;
    }

    public static o a(String json) {

        o deviceInfo = null;

        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(json);

                String deviceId = jsonObject.getString("deviceid");
                String imei = jsonObject.getString("imei");
                int version = jsonObject.getInt("ver");

                if (!TextUtils.isEmpty(deviceId) && imei != null) {
                    deviceInfo = new o();

                    deviceInfo.a = deviceId;
                    deviceInfo.b = imei;
                    deviceInfo.c = version;
                }

            } catch (JSONException e) {
                m.access$6900(e);
            }

        }

        return deviceInfo;
    }

}
