/*
 * Maps the active connection to a short label such as WIFI, LTE or Disconnect. The constructor
 * stores a ConnectivityManager in a static field the first time it runs, and the static
 * getNetworkType reads that field. A NetworkType must therefore be created with a Context before
 * getNetworkType is called. Mobile connections are labelled by radio subtype, unknown subtypes
 * give UNKNOWN, and unknown connection types give OTHER.
 */
package com.lanreza.eletube.net;

import static android.telephony.TelephonyManager.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkType {
  /**
   * Shared by all instances; later constructors keep the first manager.
   */
  static ConnectivityManager connectivityManager;

  public NetworkType(Context context) {
    if (connectivityManager == null)
      connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public static String getNetworkType()
  {
    String typeName = null;
    // No active network is reported as Disconnect.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      typeName = "Disconnect";
    } else {
    switch (networkInfo.getType())    {
    // All five mobile types share a single subtype lookup.
    case ConnectivityManager.TYPE_MOBILE:
    case ConnectivityManager.TYPE_MOBILE_MMS:
    case ConnectivityManager.TYPE_MOBILE_SUPL:
    case ConnectivityManager.TYPE_MOBILE_DUN:
    case ConnectivityManager.TYPE_MOBILE_HIPRI:
      // The subtype constants come from TelephonyManager through the static import.
      switch (networkInfo.getSubtype())      
    		  {      
    		  case NETWORK_TYPE_1xRTT:
    			  typeName = "1xRTT";
        break;
      case NETWORK_TYPE_CDMA:
        typeName = "CDMA";
        break;
      case NETWORK_TYPE_EDGE:
    	  typeName="EDGE";
        break;
      case NETWORK_TYPE_EHRPD:
    	  typeName="EHRPD";
        break;
      case NETWORK_TYPE_EVDO_0:      
    	  typeName="EVDO0";
        break;
      case NETWORK_TYPE_EVDO_A:
    	  typeName = "EVDOA";        
        break;
      case NETWORK_TYPE_EVDO_B:     
    	  typeName = "EVDOB";        
        break;
      case NETWORK_TYPE_GPRS:              
    	  typeName = "GPRS";        
        break;
      case NETWORK_TYPE_HSDPA:
    	  typeName="HSDPA";
        break;
      case NETWORK_TYPE_HSPA:
    	  typeName = "HSPA";
        break;
      case NETWORK_TYPE_HSPAP:
    	  typeName = "HSPAP";
        break;
      case NETWORK_TYPE_HSUPA:
    	  typeName = "HSUPA";
        break;
      case NETWORK_TYPE_IDEN:
    	  typeName = "IDEN";
        break;
      case NETWORK_TYPE_LTE:
    	  typeName = "LTE";
        break;
      case NETWORK_TYPE_UMTS:
        typeName = "UMTS";
        break;
      case NETWORK_TYPE_UNKNOWN:
    	  typeName = "UNKNOWN";
        break;
      default:
    	  typeName = "UNKNOWN";
      }
      // Ends the mobile case; without it, a mobile connection would fall through and be labelled
      // WIFI.
      break;

    case ConnectivityManager.TYPE_WIFI:
    	typeName = "WIFI";
      break;
    case ConnectivityManager.TYPE_ETHERNET:
    	typeName = "ETHERNET";
      break;
    case ConnectivityManager.TYPE_BLUETOOTH:
    	typeName = "BLUETOOTH";
      break;
    case ConnectivityManager.TYPE_DUMMY:
    	typeName = "DUMMY";
      break;
    case ConnectivityManager.TYPE_WIMAX:
    	typeName = "WIMAX";
      break;
    default:
      typeName = "OTHER";
    }
    }
    return typeName;
  }
}
