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
      connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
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
    case 0: case 2: case 3: case 4: case 5:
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

    case 1:
    	str = "WIFI";
      break;
    case 9:
    	str = "ETHERNET";
      break;
    case 7:
    	str = "BLUETOOTH";
      break;
    case 8:
    	str = "DUMMY";
      break;
    case 6:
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
