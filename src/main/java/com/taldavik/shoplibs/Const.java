/*
 * Holds two static endpoint addresses: the multi-shop base and an SMS API.
 */
package com.taldavik.shoplibs;

public class Const {
	public static String multiShopURL = "http://vendor-host.example/multi_shop/";
	public static String smsURL = "https://www.textmagic.com/app/api";
}
