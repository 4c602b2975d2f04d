package com.sysaria.android.util;

/**
 * In-app billing settings.
 */
public class IapConfig {
	/*
	 * Billing public keys per language version
	 */
	public static final String IAB_KEY_KR = "YOUR_IAB_PUBLIC_KEY_KR";
	public static final String IAB_KEY_EN = "YOUR_IAB_PUBLIC_KEY_EN";
	public static final String IAB_KEY_ZHT = "YOUR_IAB_PUBLIC_KEY_ZHT";

	/*
	 * Dialog texts, empty by default
	 */

	public static String buttonText_Canncel = "";
	/**
	 * These are mutable and shared process-wide; assign them before a dialog is built, or it shows
	 * blank text.
	 */
	public static String buttonText_OK = "";
	public static String retry = "";
	public static String message = "";
	public static String title = "";
	public static String messagePhone = "";
	public static String messageStorage = "";

}
