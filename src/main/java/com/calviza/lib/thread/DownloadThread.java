/*
 * Runs one download on its own thread. On HTTP 200 it streams the body into Util.rootDir, calling
 * processed after every chunk and then callback with "ok:" and the path. Any other status, or an
 * exception, reports "下载失败:" followed by the code or message. Setting isRunning to false from
 * another thread ends the loop, deletes the partial file and reports nothing.
 */
package com.calviza.lib.thread;

import com.calviza.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into Util.rootDir, reporting progress, until done or isRunning goes false.
 */
public class DownloadThread extends Thread {
	public volatile boolean isRunning = true;
	private DownloadCallBack callBack;
	private String url;

	public DownloadThread(DownloadCallBack callBack, String url) {
		this.callBack = callBack;
		this.url = url;
	}

	@Override
	public void run() {
		File file = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				callBack.callback("下载失败:" + conn.getResponseCode());
				return;
			}
			// getContentLength gives -1 when the server sends no length, so processed can receive
			// a max of -1.
			int max = conn.getContentLength();
			File dir = new File(Util.rootDir);
			dir.mkdirs();
			// The name is the last segment of the connection's final url path. Two urls ending in
			// /game.apk therefore both write rootDir plus "game.apk".
			file = new File(dir, new File(conn.getURL().getPath()).getName());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count, proc = 0;
			// isRunning is checked before each read, so a stop takes effect once the current chunk
			// of at most 8192 bytes has been written.
			while (isRunning && (count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				proc += count;
				callBack.processed(max, proc);
			}
			out.close();
			in.close();
			conn.disconnect();
			if (isRunning) {
				callBack.callback("ok:" + file.getPath());
			} else {
				file.delete();
			}
		} catch (Exception e) {
			if (file != null) {
				file.delete();
			}
			callBack.callback("下载失败:" + e.getMessage());
		}
	}
}
