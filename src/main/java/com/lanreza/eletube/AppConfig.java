/*
 * Holds the app's settings in one process-wide map and splits them between an in-memory HashMap
 * and the app's private SharedPreferences. init must run once before any static accessor, because
 * each accessor goes through the singleton that init creates. The constructor fills the map from
 * package info, an asset id, the asset conf.xml, the storage paths and device identifiers. init
 * then seeds the interface, definition and language defaults. getSetting and putSetting send a key
 * to preferences when it is listed in keys and to the map otherwise, and the typed getters and
 * putters only convert values around those two calls.
 */
package com.lanreza.eletube;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.net.NetworkType;
import com.lanreza.eletube.share.CountryDetector;
import com.lanreza.eletube.share.StorageUtils;
import com.lanreza.eletube.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public final class AppConfig extends HashMap {
	/**
	 * Keys listed here are read from and written to shared preferences, so they survive restarts;
	 * any other key lives only in this map for the life of the process. Matching uses equals, so
	 * spelling must be exact.
	 */
	private static final String[] keys = {"playResumeSetting", "gPathDonload", "clientid", "ane",
			"@pau", "@put", "applastver", "appminver", "guide_download_btn", "scanning_mark",
			"sdcard_mark", "rating_mark", "rating_add_task", "search_website", "install_time", "first_install",
			"keep_download", "@pad", "@ppt", "vitamio", "vitamio_forhd_setting", "nav_last_update_time", "nav_id_mark",
			"movie_like_ids", "movie_dislike_ids", "@dtc", "@dxthc", "nav_update_version",
			"navex_update_version", "guide_player", "@dxthcw", "download_mode", "guide_video_top",
			"guide_video_refresh", "guide_skin_change", "guide_nav", "guide_location", "language", "LanguageUser",
			"M3U8Plyaer", "hometab_update_time", "youtube_like_ids", "youtube_dislike_ids", "trailer_refresh_time",
			"video_index", "premiere_rate_id", "premiere_rate_score", "decrypt_so_time"};
	/**
	 * Created by the first init call and never replaced. Each static accessor dereferences it, so
	 * calling one before init throws NullPointerException.
	 */
	private static AppConfig instance;
	private static Object lock = new Object();

	public Context context;
	private SettingListener listener;

	public static void init(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
			CountryDetector.getInstance().updateCountry(context);

			// On SDK 10 both values are 1; on SDK 19 mdt=2 and mdtw=4. The interface-type keys are
			// not in keys, so they are rewritten to the map on each process start, while the two
			// persisted definition keys are only seeded.
			int mdt = (Build.VERSION.SDK_INT < 11 ? 1 : 2);
			int mdtw = (Build.VERSION.SDK_INT < 11 ? 1 : 4);

			putInt(AppConstants.PREF_INTERFACE_TYPE, mdt);
			putInt(AppConstants.PREF_INTERFACE_TYPE_WIFI, mdtw);

			// getLong returns -1 when the key is unset, so a missing or zero stored definition is
			// replaced and any positive earlier choice is kept.
			if (getLong(AppConstants.PREF_DEFINITION_WIFI) <= 0L) {
				putInt(AppConstants.PREF_DEFINITION_WIFI, mdtw);
			}

			if (getLong(AppConstants.PREF_DEFINITION) <= 0L) {
				putInt(AppConstants.PREF_DEFINITION, mdt);
			}

			// 更新語言設定
			try {
				// A non-empty user choice wins; otherwise the locale's language code, such as
				// "en", is stored. Both keys are persisted, so language is rewritten on every
				// start.
				String language = getSetting("LanguageUser");

				if (language == null || language.equals("")) {
					putSetting(AppConstants.PREF_LANGUAGE, Locale.getDefault().getLanguage());
				} else {
					putSetting(AppConstants.PREF_LANGUAGE, language);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * conf.xml entries are put before initPaths, so a path key defined in the XML is overwritten
	 * by the computed path. A failure in any stage is printed and construction goes on.
	 */
	private AppConfig(Context context) {
		this.context = context;
	
		try {
			put("appver", this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			put("appver", "1.01");
			e.printStackTrace();
		}

		// A missing or empty appid.txt falls back to a fixed id; otherwise the surrounding
		// whitespace is trimmed.
		String appId = AppUtils.readAssetFile(this.context, "appid.txt");

		if (appId == null || appId.equals("")) {
			put("appid", "com.lanreza.eletube.app.website");
		} else {
			put("appid", appId.trim());
		}

		// 載入設定 xml
		loadConfigXml();

		// 初始路徑
		initPaths();

		// osver is put first, so it stays set even if the telephony calls throw; the IMEI and IMSI
		// may be stored as null.
		try {
			put("osver", Integer.toString(Build.VERSION.SDK_INT));
			TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			put("imei", tm.getDeviceId());
			put("imsi", tm.getSubscriberId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String macAddress = "";

		try {
			// The MAC is read only when a Wi-Fi network type exists; otherwise, or on an
			// exception, an empty string is stored.
			if (((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
					ConnectivityManager.TYPE_WIFI) != null) {
				WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
				macAddress = wm.getConnectionInfo().getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		put("mac_address", macAddress);
	}

	/**
	 * A listed key yields null when it was never stored; network_type is computed live; any other
	 * key returns its map value cast to String.
	 */
	public static String getSetting(String key) {
		synchronized (lock) {
			if (key == "network_type") {
				return new NetworkType(instance.context).getNetworkType();
			} else {
				for (String k : keys) {
					if (k.equals(key)) {
						return instance.context.getSharedPreferences("Vid_Mate", Context.MODE_PRIVATE).getString(
								key, null);
					}
				}

				return (String) instance.get(key);
			}
		}
	}

	public static void setListener(SettingListener listener) {
		instance.listener = listener;
	}

	public static void putInt(String key, int value) {
		putSetting(key, String.valueOf(value));
	}

	/**
	 * The listener hears every key first, even when the value is unchanged. A persisted key is
	 * then committed synchronously and the method returns; any other key goes into the map.
	 */
	public static void putSetting(String key, String value) {
		synchronized (lock) {
			if (instance.listener != null) {
				instance.listener.onSettingChanged(key, value);
			}

			for (String k : keys) {
				if (k.equals(key)) {
					instance.context.getSharedPreferences("Vid_Mate", Context.MODE_PRIVATE).edit().putString(
							key, value).commit();
					return;
				}
			}

			instance.put(key, value);
		}
	}

	public static void putBoolean(String key, boolean value) {
		putSetting(key, value ? "yes" : "no");
	}

	/**
	 * Any active network counts here; isNetworkAvailable also requires isAvailable.
	 */
	public static boolean hasActiveNetwork() {
		final ConnectivityManager cm = (ConnectivityManager) instance.context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null);
	}

	/**
	 * Unset reads as -1; text that is not a decimal integer throws NumberFormatException.
	 */
	public static int getInt(String key) {
		String str = getSetting(key);
		return (str == null ? -1 : Integer.parseInt(str));
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) instance.context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable();
	}

	public static boolean isWifiConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) instance.context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unset reads as true; otherwise only "yes" in any case is true, matching what putBoolean
	 * writes.
	 */
	public static boolean getBoolean(String key) {
		String str = getSetting(key);
		return (str == null ? true : str.equalsIgnoreCase("yes"));
	}

	/**
	 * Works in the application's internal files directory through BaseApplication, the same
	 * directory used by openInput and deleteFile.
	 */
	public static FileOutputStream openOutput(String fileName) throws FileNotFoundException {
		return BaseApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Every directory shares one root: external storage when it is mounted, else the internal
	 * files directory. Only the download directory can come from preferences.
	 */
	private void initPaths() {
		// 取得存放資料根目錄路徑
		String rootDir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
				Environment.getExternalStorageDirectory().getAbsolutePath() : context.getFilesDir()
				.getAbsolutePath());
		String defDownloadDir = rootDir + File.separator + "Vid_Mate" + File.separator
				+ "download" + File.separator;
		// 取得存放快取路徑
		String cacheDir = rootDir + File.separator + "Vid_Mate" + File.separator + "cache"
				+ File.separator;
		// 取得存放設定路徑
		String configDir = rootDir + File.separator + "Vid_Mate" + File.separator + "config"
				+ File.separator;
		// 取得存放資料路徑
		String dataDir = rootDir + File.separator + "Vid_Mate" + File.separator + "data"
				+ File.separator;
		// 取得存放日誌路徑
		String logDir = rootDir + File.separator + "Vid_Mate" + File.separator + "log"
				+ File.separator;
		// 存放資料根目錄完整路徑
		String dir = rootDir + File.separator + "Vid_Mate" + File.separator;

		// 建立預設根目錄
		File defDir = new File(dir);

		if (!defDir.exists()) {
			defDir.mkdirs();
		}

		// 取得存放下載路徑
		SharedPreferences preferences = this.context.getSharedPreferences("Vid_Mate", Context.MODE_PRIVATE);
		String downloadDir = preferences.getString("gPathDonload", null);

		// The stored path is reset to the default when it is missing or empty, when it equals the
		// internal-storage default while the current default differs (external storage is now
		// mounted), or when StorageUtils reports a total size of zero or less. Each reset is
		// committed before the path goes into the map.
		if (downloadDir == null || downloadDir.equals("")) {
			downloadDir = defDownloadDir;
			preferences.edit().putString("gPathDonload", downloadDir).commit();
		} else if (downloadDir.equals(context.getFilesDir()
				.getAbsolutePath() + File.separator
				+ "Vid_Mate" + File.separator + "download" + File.separator) && !defDownloadDir.equals(downloadDir)) {
			downloadDir = defDownloadDir;
			preferences.edit().putString("gPathDonload", downloadDir).commit();
		} else if (StorageUtils.getTotalSize(downloadDir) <= 0L) {
			downloadDir = defDownloadDir;
			preferences.edit().putString("gPathDonload", downloadDir).commit();
		}

		put("gPathDonload", downloadDir);
		put("gPathConfig", configDir);
		put("gPathCache", cacheDir);
		put("gPathLog", logDir);
		put("gPathData", dataDir);

		// 確認上述資料夾是否都存在
		String[] pathKeys = {"gPathDonload", "gPathConfig", "gPathCache", "gPathData",
				"gPathLog"};

		for (String key : pathKeys) {
			String value = (String) get(key);
			File file = new File(value);

			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	public static FileInputStream openInput(String fileName) throws FileNotFoundException {
		return BaseApplication.getInstance().openFileInput(fileName);
	}

	/**
	 * Each element child of the root becomes an entry keyed by its name attribute, with its first
	 * child's text as the value; the whitespace text between elements is skipped. A missing asset
	 * is printed; an element with no child ends the loop there and keeps the entries already put.
	 */
	private void loadConfigXml() {
		try {
			String xml = AppUtils.readAssetFile(this.context, "conf.xml");
			InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
			NodeList nodes = DocumentBuilderFactory
					.newInstance()
					.newDocumentBuilder()
					.parse(inputStream)
					.getDocumentElement()
					.getChildNodes();

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					put(element.getAttribute("name"), element.getFirstChild().getNodeValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String fileName) {
		BaseApplication.getInstance().deleteFile(fileName);
	}

	private static long getLong(String key) {
		String str = getSetting(key);
		return (str == null ? -1L : Long.parseLong(str));
	}
}
