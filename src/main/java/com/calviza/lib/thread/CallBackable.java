/*
 * One-method callback through which HttpThread hands over its answer, on its own thread.
 */
package com.calviza.lib.thread;

public interface CallBackable {
	/**
	 * @param result the server's answer, or "f:" and the reason when the request failed
	 */
	public void callback(String result);
}
