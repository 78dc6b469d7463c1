/*
 * Sends HTTP requests and returns the response body decoded as UTF-8. GET, form POST and multipart
 * upload all share one path: open() builds the connection from an encoded URL with 10-second
 * timeouts, post() writes the body, and read() reads the reply and disconnects. Any failure,
 * including an error status that makes getInputStream throw, reaches the caller as an exception.
 */
package com.galmedex.child.childvoice.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的 HTTP 请求工具：GET、表单 POST、上传头像（multipart）。返回回复正文（UTF-8），出错时抛出异常，由调用处捕获。
 */
public class HttpUtil {
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	public String getRequest(String url) throws Exception {
		HttpURLConnection conn = open(url);
		return read(conn);
	}

	public String postRequest(String url, Map<String, String> form) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// Puts '&' only between pairs, so {a=1, b=x y} becomes "a=1&b=x+y".
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder writes spaces as '+' and everything outside letters, digits and a few
			// marks as %XX, and a null value is sent as an empty one.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", sb.toString().getBytes("UTF-8"));
	}

	public String postRequestImage(String url, Map<String, String> form, byte[] jpeg) throws Exception {
		// The boundary must not occur inside the parts; adding the current time in milliseconds
		// makes a clash with the image bytes unlikely.
		String boundary = "----childvoice" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : form.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"userhead.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		body.write(jpeg);
		// The closing boundary gets two trailing dashes; the CRLF before it ends the image part,
		// so the JPEG bytes reach the server exactly as given.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private String post(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return read(conn);
	}

	private HttpURLConnection open(String url) throws Exception {
		// The URL is encoded first, so callers can pass addresses that contain spaces or Chinese
		// characters.
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private String read(HttpURLConnection conn) throws Exception {
		try {
			// The whole body is read before decoding, so a multi-byte character split across read
			// chunks still decodes correctly.
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 读完并关闭输入流。 */
	public static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	/**
	 * 只编码 URL 中不合法的字符（非 ASCII 按 UTF-8、空格等），保留 ?&=/: 等保留字符和已有的 %XX。
	 */
	public static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// An existing escape such as "%2F" is copied as is rather than encoded a second time.
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append(c);
			} else if (c > 32 && c < 127 && "\"<>\\^`{|}%".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// A surrogate pair is taken as one code point so its four UTF-8 bytes are encoded
				// together; for example "中" becomes "%E4%B8%AD" and a space becomes "%20".
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// Masking with 0xF gives a correct hex digit even when the byte is negative;
					// toUpperCase makes the output use capital letters.
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
