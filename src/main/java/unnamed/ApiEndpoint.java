/*
 * Maps each server endpoint constant to its URL path and joins that path to a host. Instance URLs
 * use the host saved in the app's preferences. The token URL takes its host as an argument, and
 * two other fixed hosts are exposed through static getters.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

import android.content.Context;
import android.content.SharedPreferences;

import it.mimedex.iriday.MyApplication;

public enum ApiEndpoint {
	TOKEN,
	SYNC_API,
	PHOTO_DOWNLOAD_API_BASE,
	PHOTO_UPLOAD_API,
	ARTICLE_IMAGE_DOWNLOAD_API_BASE,
	ARTICLE_IMAGE_UPLOAD_API,
	DOCUMENT_DOWNLOAD_API_BASE,
	DOCUMENT_UPLOAD_API,
	ERRORS_POST,
	TIME_SYNC_API,
	PRINT_API,
	LCM_PRINT_API,
	SERVER_NOTIFICATIONS_SYNC,
	SERVER_NOTIFICATIONS_PREV_SYNC,
	ADD_RAW_MATERIAL,
	SEND_PROGRAMS_TO_MACHINE,
	MACHINE_UNAVAILABILITIES_ENDING;
	
	private static final String API_PREFIX = "/api/raccoltadati";
	private static final String FILE_UPLOAD_API = "/api/raccoltadatifileupload";
	private static final String FILE_DOWNLOAD_API = "/api/raccoltadatifiledownload";
	private static final String IRIDE_CLOUD_API_HOST = "https://api.vendorcloud.example";
	
	/**
	 * Reads the host stored under "apiUrl" in the private "authPrefs" preferences, or null when
	 * none has been saved.
	 */
	public static String getApiHostUrl() {
		SharedPreferences authPrefs = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE);
		return authPrefs.getString("apiUrl", null);
	}
	
	public static String getDebugApiHost() {
		return "http://192.168.1.34:55000";
	}
	
	public static String getIrideCloudApiHost() {
		return IRIDE_CLOUD_API_HOST;
	}
	
	/**
	 * Paths are joined straight onto their prefix, so SYNC_API yields "/api/raccoltadatisync2".
	 * Every current constant has a case here; a constant added without one logs the error and gets
	 * null.
	 */
	private String getSuffix() {
		switch (this) {
			case TOKEN:
				return "/token";
			case SYNC_API:
				return API_PREFIX+"sync2";
			case PHOTO_DOWNLOAD_API_BASE:
				return FILE_DOWNLOAD_API + "/photo";
			case PHOTO_UPLOAD_API:
				return FILE_UPLOAD_API + "/photo";
			case ARTICLE_IMAGE_DOWNLOAD_API_BASE:
				return FILE_DOWNLOAD_API + "/articleImage";
			case ARTICLE_IMAGE_UPLOAD_API:
				return FILE_UPLOAD_API + "/articleImage";
			case DOCUMENT_DOWNLOAD_API_BASE:
				return FILE_DOWNLOAD_API + "/document";
			case DOCUMENT_UPLOAD_API:
				return FILE_UPLOAD_API + "/document";
			case ERRORS_POST:
				return API_PREFIX + "apperrors";
			case TIME_SYNC_API:
				return "/api/unixtime";
			case PRINT_API:
				return "/api/DevicePrint";
			case LCM_PRINT_API:
				return "/api/DevicePrintLcmLabels";
			case SERVER_NOTIFICATIONS_SYNC:
				return "/api/appnotifsync";
			case SERVER_NOTIFICATIONS_PREV_SYNC:
				return "/api/appnotifprevsync";
			case ADD_RAW_MATERIAL:
				return "/api/appaddrawmaterial";
			case SEND_PROGRAMS_TO_MACHINE:
				return "/api/appsendprogramstomachine";
			case MACHINE_UNAVAILABILITIES_ENDING:
				return "/api/appMachineUnavailabilitiesEnding";
		}
		ErrorLogger.logError("Indirizzo non trovato");
		return null;
	}
	
	/**
	 * Uses the host it is given rather than the stored one, giving that host followed by "/token".
	 */
	public static String getTokenUrl(String apiUrl) {
		return apiUrl + TOKEN.getSuffix();
	}
	
	/**
	 * The result is the stored host followed by this constant's path.
	 */
	public String getUrl() {
		return getApiHostUrl() + this.getSuffix();
	}
}
