/*
 * Holds the HTTP addresses the app works with as named static strings. Account pages and API
 * endpoints sit on separate hosts, and two further entries point at public pages. Because the
 * values are compile-time constants, changing one needs a rebuild.
 */
package vn.welvinor.sgift.Sgame.constant;

public class HttpConstants {
	/**
	 * These first two are pages on the account host, not API calls.
	 */
	public final static String URL_FORGOTPASSWORD = "https://account.example/forgotpass";
	public final static String URL_REGISTER = "https://account.example/register";
	public final static String URL_CONNECT = "https://api.example/connect";
	public final static String URL_EXCHANGE_GIFTCODE = "https://api.example/giftcode/exchange";
	public final static String URL_LOGIN = "https://api.example/login";
	public final static String URL_GAME_INSTALL = "https://api.example/game/install";
	public final static String URL_GAME_DETAIL = "https://api.example/game/detail";
	public final static String URL_GIFTCODE_DETAIL = "https://api.example/giftcode/detail";
	public final static String URL_LIST_GAME = "https://api.example/game";
	public final static String URL_HISTORY_EXCHANGE = "https://api.example/user/history_exchange";
	public final static String URL_HISTORY_SPOINT = "https://api.example/user/history_sgpoint";
	public final static String URL_USER_INFO = "https://api.example/user/info";
	/**
	 * The giftcode lists have two separate paths, by_game and of_game.
	 */
	public final static String URL_LIST_GIFTCODE = "https://api.example/giftcode/by_game";
	public final static String URL_LIST_GIFTCODE_BY_GAME = "https://api.example/giftcode/of_game";
	public final static String URL_USER_GUIDE = "https://api.example/popup";
	public final static String URL_CHECK_VERSION = "https://api.example/version";
	/**
	 * The last two are public pages outside the service.
	 */
	public final static String URL_FACEBOOK_LIKE = "https://www.facebook.com/ExamplePage";
	public final static String URL_VOTE = "https://play.google.com/store";
}
