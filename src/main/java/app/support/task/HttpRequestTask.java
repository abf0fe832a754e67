/*
 * Performs one GET and reports the outcome to the handler through the message's what: 200 with the
 * UTF-8 body as obj, 404, or 100 for any other status and for any exception. The handler decides
 * which thread handles the result.
 */
package app.support.task;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求：200 时消息带回内容，404 为找不到，其它为失败(100)
 */
public class HttpRequestTask implements Runnable {

	private Handler handler;

	private String url;

	public HttpRequestTask(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds, and the resulting exception
			// turns into a 100 message.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				in.close();
				// The whole body is buffered before decoding, so a multibyte character split
				// across two 4096-byte reads still decodes intact.
				handler.obtainMessage(200, out.toString("UTF-8")).sendToTarget();
			} else {
				// Only 404 keeps its own code; e.g. a 500 or 403 reply arrives as 100.
				handler.sendEmptyMessage(code == 404 ? 404 : 100);
			}
			conn.disconnect();
		} catch (Exception e) {
			handler.sendEmptyMessage(100);
		}
	}
}
