/*
 * Callbacks a host implements to hear when the offer wall opens or closes.
 */
package com.calviza.lib.offer;

public interface AdOfferListener {
	/**
	 * 推广墙打开时触发此方法
	 */
	public void onOpen();
	/**
	 * 推广墙关闭时触发此方法
	 */
	public void onClose();
}
