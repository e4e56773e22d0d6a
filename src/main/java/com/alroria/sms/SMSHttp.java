/*
 * Sends one SMS through a gateway as a form-encoded POST and returns the reply body, then reads
 * chosen tags out of that XML. A failure is printed, and the method returns whatever text had been
 * read so far.
 */
package com.alroria.sms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 短信网关: 以表单 POST 发送短信, 读取其 XML 回复 */
public class SMSHttp {
	public static StringBuffer SendMessage(String url, String account, String password, String mobile,
			String content, String sendTime) {
		StringBuffer result = new StringBuffer();
		HttpURLConnection conn = null;
		try {
			// Each value is URL-encoded as UTF-8 so spaces and non-ASCII text survive. A null
			// argument throws here and is caught below.
			String body = "action=send&account=" + URLEncoder.encode(account, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8") + "&mobile=" + URLEncoder.encode(mobile, "UTF-8")
					+ "&content=" + URLEncoder.encode(content, "UTF-8") + "&sendTime="
					+ URLEncoder.encode(sendTime, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			// The body must be fully written and closed before getInputStream sends the request
			// and reads the reply.
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					// Line breaks are dropped, so the reply comes back as a single line.
					result.append(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/** entity 的各字段先放标签名, 读出后换成该标签的内容 */
	public static XmlEntity readStringXmlCommon(XmlEntity entity, String xml) {
		// Each field is read as a tag name before it is overwritten, so callers set all three
		// names first.
		entity.setReturnstatus(tag(xml, entity.getReturnstatus()));
		entity.setMessage(tag(xml, entity.getMessage()));
		entity.setSuccessCounts(tag(xml, entity.getSuccessCounts()));
		return entity;
	}

	private static String tag(String xml, String name) {
		// The tag name goes into the pattern as it is. The lazy group takes the first matching
		// element's content, and DOTALL lets that content span lines.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		// A missing tag yields "", so that field reads as empty.
		return m.find() ? m.group(1).trim() : "";
	}
}
