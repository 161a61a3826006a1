/*
 * Collects fixed values used across the app: intent and broadcast action strings, preference and
 * extra keys, result codes, items-per-page counts, resource id arrays, and screen resolution types
 * with their pixel sizes. Most scalar fields are final. The caching flags and every array are not,
 * so any code in the process can change them and every later reader sees the change.
 */
package com.sec.android.app.gamehub.constant;

import com.sec.android.app.gamehub.R;

public class Constant {

	public final static String APP_TAG = "GameHub";

	// /////////////////////////////////////
	// SAMSUNGAPPS_MCC
	// /////////////////////////////////////
	public final static String SAMSUNGAPPS_MCC = "SAMSUNGAPPS_MCC";
	public final static String DEFAULT_MCC = "234";
	public final static String REQ_SA_MCC = "com.sec.android.app.samsungapps.req.mcc";
	public final static String RES_SA_MCC = "com.sec.android.app.samsungapps.res.mcc";

	// /////////////////////////////////////
	// Quality
	// /////////////////////////////////////
	public final static String DOWNLOAD_HIGH_QUALITY = "17";

	// /////////////////////////////////////
	// Samsung Apps API
	// /////////////////////////////////////	
	public final static String SAMSUNG_APPS_API_BASE_URL = "http://hub.samsungapps.com/product/getCategoryProductList.as";
	
	/**
	 * These category ids are zero-padded ten-character strings; they must be handled as text,
	 * because parsing them as numbers would drop the leading zeros.
	 */
	public final static String SAMSUNG_APPS_TEST = "0000001457";
	public final static String SAMSUNG_APPS_ALL_GAMES = "0000000328";
	public final static String SAMSUNG_APPS_GAMELOFT_ID = "0000002273";
	public final static String SAMSUNG_APPS_EA_ID = "0000002274";
	public final static String SAMSUNG_APPS_GLU_ID = "0000002275";
	public final static String SAMSUNG_APPS_COMTUS_ID = "0000002654";
	public final static String SAMSUNG_APPS_GMO_ID = "0000002655";
	public final static String SAMSUNG_APPS_RALNEVAN_ID = "0000002413";	
	public final static String SAMSUNG_APPS_REQUEST_MAIN_PAGE = "samsungapps://MainPage/";
	public final static String SAMSUNG_APPS_REQUEST_DETAIL_PAGE = "samsungapps://ProductDetail/";
	public final static String SAMSUNG_APPS_REQUEST_CATEGORY_PAGE = "samsungapps://CategoryList/";
	
	public final static String RALNEVAN_APP = "com.ralnevan.gamehub";
	public final static String RALNEVAN_PACKGE_NAME = "com.ralnevan.ww.a";
	public final static String GAMELOFT_PACKGE_NAME = "com.gameloft.android.GAND.Gloft";
	/**
	 * These three end with a dot, so an exact comparison with a full package name can never match
	 * them; they only work as prefixes, as in a startsWith test.
	 */
	public final static String EA_PACKGE_NAME = "com.ea.android.";
	public final static String GLU_PACKGE_NAME = "com.glu.android.";
	public final static String COMTUS_PACKGE_NAME = "com.com2us.";
	public final static String GMO_PACKGE_NAME = "com.ggee.vividruntime.gs";
	
	public final static String GOOGLE_MARKET_NGMOCO = "market://search?q=pub:Ralnevan";
	/**
	 * REQUEST_UNINSTALL is a request code, while the RESULT_ values are result codes. RESULT_OK
	 * here is 1, unlike Activity.RESULT_OK, which is -1, so the two must not be mixed.
	 */
	public final static int REQUEST_UNINSTALL = 4;
	public final static int RESULT_OK = 1;
	public final static int RESULT_PASS = 2;
	public final static int RESULT_BACK = 3;
	public final static int RESULT_UNINSTALL = 5;
	
	// ///////////////////////////////////////////////////////////////////////////
	// Content Provider 와 broadcast 및 송수신 메시지 관련
	// ///////////////////////////////////////////////////////////////////////////

	public final static String CONTENT_PROVIDER_SERVICE = "com.sec.android.app.gamehub.contentprovider.ContentProviderService";
	/**
	 * Sender and receiver must use these action strings exactly, since broadcast matching compares
	 * them as whole strings.
	 */
	public final static String CONTENT_PROVIDER_DISCONNECTED = "com.sec.android.app.gamehub.contentprovider.DISCONNECTED";
	public final static String CONTENT_PROVIDER_READY = "com.sec.android.app.gamehub.contentprovider.READY";
	public final static String CONTENT_PROVIDER_RESPONSE = "com.sec.android.app.gamehub.contentprovider.RESPONSE";
	public final static String CONTENT_PROVIDER_RESPONSE_WIDGET_IMAGE_UPDATE = "com.sec.android.app.gamehub.contentprovider.RESPONSE_WIDGET_IMAGE_UPDATED";
	public final static String CONTENT_PROVIDER_RESPONSE_IMAGE_UPDATE = "com.sec.android.app.gamehub.contentprovider.RESPONSE_IMAGE_UPDATED";
	public final static String RESPONSE = "response";
	public final static String ERROR_CODE = "errorCode";
	public final static String ERROR_MESSAGE = "errorMessage";

	public final static int SOCIAL_GAMES = 0; // social games 가져올때   
	public final static int PREMIUM_GAMES = 1; // premium games 가져올때
	public final static String PUBLISHER_RALNEVAN = "ralnevan";
	public final static String PUBLISHER_PREMIUM= "premiumGames";
	public final static String KEY_LAST_UPDATE = "com.sec.android.app.gamehub.KEY_LAST_UPDATE_TIME";
	public final static int SKIPDAYS = 90;
	
	// Widget 명령어
	public static final String UPDATE_WIDGET = "com.sec.android.app.gamehub.widget.update";
	public static final String ACTION_DATE_FORMAT_CHANGED = "com.sec.android.app.gamehub.widget.date_format_changed";
	public static final String KEY_WIDGET_ID = "widget_id";
	public static final String WIDGET_MODE = "widget_mode";
	
	// ///////////////////////////////////////////////////////////////////////////
	// GameHub 환경에 따라 달라지는 상수들
	// ///////////////////////////////////////////////////////////////////////////
	// Mobage의 Social Games이미지 caching여부
	public static boolean IS_CACHING_IMAGE = false;
	public static boolean IS_CACHING_IMAGE_PG = false;
	public static boolean HAS_CACHING_IMAGE = false;
	public static boolean HAS_CACHING_IMAGE_PG = false;
	
	
	// //////////////////////////////////////////////////////////////////////////
	// 각 layout에 필요한 아이템들의 갯수만큼 layout이 설정되는 상수값들
	// //////////////////////////////////////////////////////////////////////////
	// GameHub 한페이지에 보여지는 설치된 게임들이 랜드스케이프인 경우와 포트레이트인 경우 필요한 갯수가 다름.
	public final static int INSTALLED_GAMES_PER_LANDPAGE = 6;
	public final static int INSTALLED_GAMES_PER_PORTPAGE = 4;

	// GameHub 한페이지에 보여지는 설치된 Social Games의 갯수
	public final static int SOCIAL_GAMES_PER_LANDPAGE = 3;
	public final static int SOCIAL_GAMES_PER_PORTPAGE = 2;

	// GameHub Tabletset 에 최초 보여질 설치된 Social Games의 갯수
	public final static int SOCIAL_GAMES_PER_PORTPAGE_TBL = 5;
	
	// Res ID
	public static int[] premium_game_layout = {
	    R.id.premium_1,
	    R.id.premium_2,
	    R.id.premium_3,
	    R.id.premium_4,
	    R.id.premium_5
	};
	
	/**
	 * Five view ids, the same count as premium_game_layout, so the two arrays line up index for
	 * index.
	 */
	public static int[] premium_game_comingsoon_layout = {
	    R.id.premium_comingsoon_1,
	    R.id.premium_comingsoon_2,
	    R.id.premium_comingsoon_3,
	    R.id.premium_comingsoon_4,
	    R.id.premium_comingsoon_5
	};
	
	
	
	// ralnevan default icon
	// Res ID
	public static int[] social_game_default = {
	    R.drawable.ngmoco_default_1,
	    R.drawable.ngmoco_default_2,
	    R.drawable.ngmoco_default_3,
	    R.drawable.ngmoco_default_4,
	    R.drawable.ngmoco_default_5
	};
	
	// /////////////////////////////////////
	// premium publisher names
	// /////////////////////////////////////
	public static String[] premium_sp_list =
	{
			"Gameloft", "EA", "Glu", "Com2us", "G-Gee"
	};
	
	// Res ID
	public static int[] premium_sp_image =
	{
			R.drawable.icon_gameloft, R.drawable.icon_ea, R.drawable.icon_glue, R.drawable.icon_comtus, R.drawable.icon_gmo
	};

	// Samsung Apps Category ID
	public static String[] premium_sp_category_id =
	{
			Constant.SAMSUNG_APPS_GAMELOFT_ID, Constant.SAMSUNG_APPS_EA_ID, Constant.SAMSUNG_APPS_GLU_ID, Constant.SAMSUNG_APPS_COMTUS_ID, Constant.SAMSUNG_APPS_GMO_ID
	};
	
	/**
	 * Five package names; social_game_default also holds five entries, so the two arrays can be
	 * indexed together and must keep the same order.
	 */
	public static String[] social_default_games =
	{
		"com.ralnevan.ww.a429.Kingdoms_Android", "com.ralnevan.ww.a465.zombiefarm_android", "com.ralnevan.ww.a467.TapSlashNinja_Sandbox", "com.ralnevan.ww.a435.pocketfrogs_android", "com.ralnevan.ww.a445.CritterRanch"
	};
	
	/**
	 * Has the same length as widget_featured_title, four ids each; keep both in step if one index
	 * is used for both.
	 */
	public static int[] widget_featured_image = {
		R.id.widget_featured_thumbnail_1,
		R.id.widget_featured_thumbnail_2,
		R.id.widget_featured_thumbnail_3,
		R.id.widget_featured_thumbnail_4
	};
	
	public static int[] widget_featured_title = {
		R.id.widget_featured_title_1,
		R.id.widget_featured_title_2,
		R.id.widget_featured_title_3,
		R.id.widget_featured_title_4
	};
	
	/**
	 * Compared with GameHub.resolutionType, as in PopularGameView, where any other value falls
	 * back to the 280-pixel default.
	 */
	public final static int HD720 = 0;
	public final static int WSVGA = 1;
	public final static int WXGA = 2;
	
	// HD
	public final static int HD720_WIDTH_PORTRAIT = 720;
	/**
	 * Landscape is not just portrait swapped: HD720 is 720x1184 in portrait but 1196x720 in
	 * landscape.
	 */
	public final static int HD720_HEIGHT_PORTRAIT = 1184;
	public final static int HD720_WIDTH_LANDSCAPE = 1196;
	public final static int HD720_HEIGHT_LANDSCAPE = 720;
	
	// WSVGA
	public final static int WSVGA_WIDTH_PORTRAIT = 600;
	/**
	 * WSVGA follows the same pattern: 600x976 in portrait against 1024x552 in landscape.
	 */
	public final static int WSVGA_HEIGHT_PORTRAIT = 976;
	public final static int WSVGA_WIDTH_LANDSCAPE = 1024;
	public final static int WSVGA_HEIGHT_LANDSCAPE = 552;
	
	// WXGA
	public final static int WXGA_WIDTH_PORTRAIT = 800;
	/**
	 * WXGA is 800x1232 in portrait against 1280x752 in landscape, so each orientation needs its
	 * own pair of values.
	 */
	public final static int WXGA_HEIGHT_PORTRAIT = 1232;
	public final static int WXGA_WIDTH_LANDSCAPE = 1280;
	public final static int WXGA_HEIGHT_LANDSCAPE = 752;
	

}
