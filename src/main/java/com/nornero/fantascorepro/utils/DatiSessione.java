/*
 * Constant names for a preferences file and the keys for username, password, id and Facebook id.
 */
package com.nornero.fantascorepro.utils;

public class DatiSessione {
	public static final String PREFS_NAME = "FANTASCORE_PREFS";
	public static String KEY_USERNAME = "USERNAME";
	public static String KEY_PASSWORD = "PASSWORD";
	public static String KEY_ID = "ID";
	public static String KEY_FACEBOOKID = "FACEBOOKID";
}
