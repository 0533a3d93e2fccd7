package com.lanreza.eletube.net;

import static android.telephony.TelephonyManager.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkType {
  /**
   * Shared by all instances; getNetworkType throws a NullPointerException until one NetworkType
   * has been constructed.
   */
  static ConnectivityManager connectivityManager;

  public NetworkType(Context context) {
    if (connectivityManager == null)
      connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public static String getNetworkType()
  {
    String str = null;
    // A null active network means no connection at all.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      str = "Disconnect";
    } else {
    switch (networkInfo.getType())    {
    // Types 0 and 2 to 5 are ConnectivityManager's mobile variants (MOBILE, MMS, SUPL, DUN,
    // HIPRI), so the radio subtype picks the label.
    case ConnectivityManager.TYPE_MOBILE:
    case ConnectivityManager.TYPE_MOBILE_MMS:
    case ConnectivityManager.TYPE_MOBILE_SUPL:
    case ConnectivityManager.TYPE_MOBILE_DUN:
    case ConnectivityManager.TYPE_MOBILE_HIPRI:
      switch (networkInfo.getSubtype())      
    		  {      
    		  case NETWORK_TYPE_1xRTT:
    			  str = "1xRTT";
        break;
      case NETWORK_TYPE_CDMA:
        str = "CDMA";
        break;
      case NETWORK_TYPE_EDGE:
    	  str="EDGE";
        break;
      case NETWORK_TYPE_EHRPD:
    	  str="EHRPD";
        break;
      case NETWORK_TYPE_EVDO_0:      
    	  str="EVDO0";
        break;
      case NETWORK_TYPE_EVDO_A:
    	  str = "EVDOA";        
        break;
      case NETWORK_TYPE_EVDO_B:     
    	  str = "EVDOB";        
        break;
      case NETWORK_TYPE_GPRS:              
    	  str = "GPRS";        
        break;
      case NETWORK_TYPE_HSDPA:
    	  str="HSDPA";
        break;
      case NETWORK_TYPE_HSPA:
    	  str = "HSPA";
        break;
      case NETWORK_TYPE_HSPAP:
    	  str = "HSPAP";
        break;
      case NETWORK_TYPE_HSUPA:
    	  str = "HSUPA";
        break;
      case NETWORK_TYPE_IDEN:
    	  str = "IDEN";
        break;
      case NETWORK_TYPE_LTE:
    	  str = "LTE";
        break;
      case NETWORK_TYPE_UMTS:
        str = "UMTS";
        break;
      case NETWORK_TYPE_UNKNOWN:
    	  str = "UNKNOWN";
        break;
      // Subtypes newer than this list fall back to "UNKNOWN".
      default:
    	  str = "UNKNOWN";
      }
      break;

    case ConnectivityManager.TYPE_WIFI:
    	str = "WIFI";
      break;
    case ConnectivityManager.TYPE_ETHERNET:
    	str = "ETHERNET";
      break;
    case ConnectivityManager.TYPE_BLUETOOTH:
    	str = "BLUETOOTH";
      break;
    case ConnectivityManager.TYPE_DUMMY:
    	str = "DUMMY";
      break;
    case ConnectivityManager.TYPE_WIMAX:
    	str = "WIMAX";
      break;
    // Unlisted connection types return "OTHER", never null.
    default:
      str = "OTHER";
    }
    }
    return str;
  }
}
