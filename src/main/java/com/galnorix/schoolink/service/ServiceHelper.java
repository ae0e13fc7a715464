/*
 * Builds absolute service addresses by adding a relative path to one of three base URLs kept in
 * public static fields; the overloads with no arguments return a base unchanged.
 */
package com.galnorix.schoolink.service;

/**
 * 
 * 所有服务都从这里获取网址等信息
 * 
 */
public class ServiceHelper {
	public static String URls = "https://api.classnotice.example/api/";
	public static String URlsh = "https://api.classnotice.example/hybrid/";

	/**
	 * Plain concatenation: the bases end in a slash, so callers pass paths without a leading one.
	 */
	public static String URL(String url) {
		String URl = URls + url;
		return URl;
	}

	public static String URL() {
		String URl = URls;
		return URl;
	}

	public static String URLh(String url) {
		String URl = URlsh + url;
		return URl;
	}

	public static String URLh() {
		String URl = URlsh;
		return URl;
	}

	/** 智能校牌服务 */
	public static String URLsb = "https://api.school-cloud.example/api/";

	public static String URLsb(String url) {
		String URl = URLsb + url;
		return URl;
	}

}
