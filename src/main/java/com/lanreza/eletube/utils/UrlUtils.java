/*
 * String helpers built on java.net.URL. They extract the host or the path with query, resolve
 * relative URLs, flatten response headers into one string, and percent-encode URLs that contain
 * spaces. Failures are printed and give null, except in resolveUrl.
 */
package com.lanreza.eletube.utils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public final class UrlUtils {
    public static String getHost(String url) {
        String host = null;
        // Null, empty and "about:blank" return null without parsing.
        if (!(url == null || url.equals("") || "about:blank".equals(url))) {
            try {
                host = new URL(url).getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    public static String resolveUrl(String base, String url) {
        try {
            return new URL(new URL(base), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    public static String headersToString(HttpURLConnection httpUrlConnection) {
        String headers = "";
        int i = 0;
        while (true) {
            // The loop ends at the first index whose key is null. Output looks like
            // "Content-Type:text/html;Content-Length:12;".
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
            // A URL that fails to parse or rebuild yields null, while null input is returned as
            // null.
            str = null;
        }
        return str;
    }
}
