/*
 * Single callback that delivers a status code and a point value.
 */
package com.calviza.lib.offer;

public interface AdOfferPointListener {
	public void onResponse(int status,int point);
}
