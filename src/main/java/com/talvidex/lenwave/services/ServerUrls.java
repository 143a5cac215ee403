package com.talvidex.lenwave.services;

public class ServerUrls {

	/**
	 * When the system property lenwave.server is set (e.g. "http://127.0.0.1:8080/"), it replaces
	 * the scheme and host of every root; the path part stays. Unset, the root is returned as is.
	 */
	public static String root(String url) {
		String server = System.getProperty("lenwave.server");
		return server == null ? url : server.replaceAll("/+$", "") + url.replaceFirst("^[a-z]+://[^/]*", "");
	}

	public static String getApiUrl() {
		String ret = root("http://api.fitness-app.example/");

		return ret;
	}

	public static String getMallUrl() {
		String ret = root("https://mshop.fitness-app.example/");

		return ret;
	}

	public static String getBuyUrl() {
		String ret = root("http://buy.fitness-app.example/");

		return ret;
	}

	public static String getAppUrl() {
		String ret = root("http://app.fitness-app.example/");

		return ret;
	}

	public static String getWalletUrl() {
		String ret = root("http://walletapi.wallet-partner.example/");

		return ret;
	}

}
