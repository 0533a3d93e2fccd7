package com.lanreza.eletube.utils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public final class UrlUtils {
    /**
     * Null for null, empty, "about:blank" or unparsable input.
     */
    public static String getHost(String str) {
        String host = null;
        if (!(str == null || str.equals("") || "about:blank".equals(str))) {
            try {
                host = new URL(str).getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    public static String resolveUrl(String str, String str2) {
        try {
            return new URL(new URL(str), str2).toString();
        } catch (Exception e) {
            return str2;
        }
    }

    /**
     * Joins headers as "key:value;" in index order and stops at the first null key. An index 0
     * with a null key yields "".
     */
    public static String headersToString(HttpURLConnection httpUrlConnection) {
        String headers = "";
        int i = 0;
        while (true) {
            String key = httpUrlConnection.getHeaderFieldKey(i);
            if (key == null) {
                return headers;
            }
            headers = headers + key + ":" + httpUrlConnection.getHeaderField(i) + ";";
            i++;
        }
    }

    public static String getPathAndQuery(String url) {
        String pathQueryStr = null;
        if (!(url == null || url.equals("") || "about:blank".equals(url))) {
            try {
                URL uri = new URL(url);
                pathQueryStr = uri.getQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getQuery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pathQueryStr;
    }

    public static String normalizeUrl(String url) {
        String str = url;
        try {
            if (url != null) {
                if (url.indexOf(" ") >= 0) {
                    URL uri = new URL(url);
                    str = new URI(uri.getProtocol(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getRef()).toURL().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }
}
