/*
 * Key names shared by AppConfig callers; the two definition keys are listed in AppConfig.keys and
 * persist, while the interface-type keys stay in memory.
 */
package com.lanreza.eletube;

/**
 * App 常數
 *
 */
public final class AppConstants {
	
	public static final String PREF_DEFINITION = "@dxthc";
	public static final String PREF_DEFINITION_WIFI = "@dxthcw";

	public static final String KEEP_DOWNLOAD = "keep_download";

	public static final String PREF_INTERFACE_TYPE = "mdt";
	public static final String PREF_INTERFACE_TYPE_WIFI = "mdtw";

	public static final String PREF_LANGUAGE = "language";

	public static final String PREF_HOMETAB_UPDATE_TIME = "hometab_update_time";

}
