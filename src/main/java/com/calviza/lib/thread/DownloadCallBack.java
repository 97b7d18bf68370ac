/*
 * Receives a DownloadThread's progress after every chunk and then its outcome, both on that
 * thread.
 */
package com.calviza.lib.thread;

public abstract class DownloadCallBack {
	/**
	 * @param result "ok:" and the downloaded file's path, or a failure text
	 */
	public abstract void callback(String result);

	public abstract void processed(int max, int proc);
}
