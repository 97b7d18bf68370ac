package com.calviza.utils;

/**
 * State shared by the app's screens.
 */
public class Utils {
	// the chosen sign's row id, one-based, set by MainActivity
	public static int item;
	// the points balance from the last GetAmount answer
	public static float jifen;
}
