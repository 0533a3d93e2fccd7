/*
 * Works out a country code from the SIM, falling back to the default locale, and stores it in the
 * "country" setting unless the user has chosen one under "CountryUser". The singleton instance
 * holds a list that none of the methods here reads.
 */
package com.lanreza.eletube.share;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanreza.eletube.AppConfig;

import java.util.ArrayList;
import java.util.Locale;

public final class CountryDetector {

  private ArrayList countries;
  private static CountryDetector instance;

  public static CountryDetector getInstance() {
    if(instance == null)
      instance = new CountryDetector();
    return instance;
  }

  public static void updateCountry(Context context) {
    // detectCountry returns an empty string rather than null on any failure, so its result can be
    // lowercased directly; for example, a locale country of "DE" becomes "de".
    String countryDetected = detectCountry(context).toLowerCase();
    String countryUser = AppConfig.getSetting("CountryUser");
    // A stored user choice wins over detection and is saved as it stands, without lowercasing.
    if(countryUser == null)
      countryUser = countryDetected;
    AppConfig.putSetting("country", countryUser);
  }

  private static String detectCountry(Context context) {
    String result = "";
    try {
      TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      result = teleManager.getSimCountryIso();
      if(result == null || result.equals(""))
      {
        Locale locale = Locale.getDefault();
        result = locale.getCountry();
        if(result == null || result.equals(""))
          result = "";
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      result = "";
    }
    return result;
  }

  public CountryDetector() {
    countries = new ArrayList();
  }
}
