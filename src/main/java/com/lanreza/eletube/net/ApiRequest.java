/*
 * Holds the parameters of one API call, checks FileCache for a stored reply, and if none is usable
 * starts a worker thread to send the call. execute starts a FormRequestRunner and executeAsync a
 * GzipRequestRunner. The runner stores the reply in response and sends this object to
 * resultHandler, whose handleResult writes a valid reply to the cache. configure must run first,
 * since both paths read the URL, cache and validator it sets.
 */
package com.lanreza.eletube.net;

import android.os.Handler;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.model.NameValueList;
import com.lanreza.eletube.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * API请求参数类, 请求参数预处理，请求发起及响应缓存
 */
public final class ApiRequest {
	String baseUrl; // API访问地址
	/**
	 * Cache lifetime in hours; 0 or less turns off both the cache lookup and the cache write.
	 */
	private long cacheHours;
	private String cacheKey;
	public NameValueList params; // 请求参数集合  

	private ContentValidator validator;
	private FileCache cache;

	/**
	 * Written by a runner on its worker thread, then read by handleResult when resultHandler
	 * delivers the message.
	 */
	String response;
	/**
	 * One handler shared by every request; its no-argument constructor binds it to the looper of
	 * the thread that loads this class.
	 */
	static final Handler resultHandler = new ApiResultHandler();
	static final Comparator comparator = new NameValueComparator();

	public ApiRequest() {
		params = new NameValueList();
	}

	/**
	 * 生成签名
	 */
	final String sign() {
		// 排序参数
		Collections.sort(params, comparator);
		// Sorting by name first makes the signature independent of the order parameters were added
		// in; note that it reorders params itself.
		return StringUtils.digest(params.toString() + "&YOUR_SIGN_SALT");
	}
	
	public static boolean isSuccess(String r){
		boolean success = false;
		try {			
			// A status that parses to 1 is success; bad JSON, a missing status or any other value
			// gives false.
			success = StringUtils.parseInt(new JSONObject(r).getString("status"),0)==1? true:false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;		
	}
	
	public final void execute() {
		String cachedResponse = null;
		
		// With cacheHours <= 0, cacheKey stays null and handleResult never writes a cache entry.
		if (cacheHours > 0) {
			// The key is the hash of the URL and the caller's parameters, taken before a runner
			// adds uuid and sign, so repeated calls map to the same file.
			this.cacheKey = String.valueOf((baseUrl + params.toString()) .hashCode());
			if(AppConfig.isNetworkAvailable()){
				// Online, an entry expires after cacheHours (e.g. 2 hours is 7200 seconds);
				// offline, an entry of any age is accepted.
				cachedResponse = cache.readCache(cacheKey, cacheHours * 60 * 60);
			}else{
				cachedResponse = cache.readCache(cacheKey,Long.MAX_VALUE);
			}
			if (cachedResponse != null) {
				// A cached reply that fails validation is deleted and the call goes to the
				// network; a usable one ends execute with no request.
				if (validator != null && !validator.validate(cachedResponse)) cache.deleteCache(cacheKey);
				else return;
			}			
		}
		
		new Thread(new FormRequestRunner(this)).start();		
	}
	public final void configure(String url, int ageInHours,ContentValidator validator) {
		this.baseUrl = url;
		this.cache = FileCache.getInstance();
		this.validator = validator;
		this.cacheHours = ageInHours;
	}
	final void handleResult() {
		boolean valid = true;
		// With no validator, every non-null reply counts as valid and is cached.
		if (validator != null) valid = validator.validate(response);
		if (response != null && cacheKey != null && valid) {
			cache.writeCache(cacheKey, response);
		}

	}
	public final void executeAsync() {
		String cachedResponse = null;
		if (cacheHours > 0) {
			// Built the same way as in execute, so both paths share cache entries.
			this.cacheKey = String.valueOf((baseUrl + params.toString()) .hashCode());
			// Unlike execute, this path keeps the age limit even when the network is down.
			cachedResponse = cache.readCache(cacheKey, cacheHours * 60 * 60);
			if (cachedResponse != null) {
				if (validator != null && !validator.validate(cachedResponse)) cache.deleteCache(cacheKey);
				else return;
			}
		}
		new Thread(new GzipRequestRunner(this)).start();

	}
	@Override
	public final String toString() {
		return "[" + baseUrl + "]" + params.toString();
	}
}
