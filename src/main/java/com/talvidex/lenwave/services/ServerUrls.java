package com.talvidex.lenwave.services;

public class ServerUrls {

	public static String getApiUrl() {
		String ret = "http://api.fitness-app.example/";

		return ret;
	}

	public static String getMallUrl() {
		String ret = "https://mshop.fitness-app.example/";

		return ret;
	}

	public static String getBuyUrl() {
		String ret = "http://buy.fitness-app.example/";

		return ret;
	}

	public static String getAppUrl() {
		String ret = "http://app.fitness-app.example/";

		return ret;
	}

	public static String getWalletUrl() {
		String ret = "http://walletapi.wallet-partner.example/";

		return ret;
	}

}
