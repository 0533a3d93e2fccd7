/*
 * Sends an ApiRequest like FormRequestRunner, but compresses the request body instead of asking
 * for a compressed reply. A parameter string over 1024 characters is gzipped and sent with
 * Content-Encoding gzip, and a shorter one goes as a plain form. The reply is read as text with no
 * gzip check. A non-200 status or any exception leaves the response null, and the result message
 * is always sent to ApiRequest.resultHandler.
 */
package com.lanreza.eletube.net;

import android.os.Message;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.share.DomainMapper;
import com.lanreza.eletube.utils.UuidGenerator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

final class GzipRequestRunner implements Runnable {
	final ApiRequest request;

	GzipRequestRunner(ApiRequest request) {
		this.request =  request;
	}

	public final void run() {
		String result = null;

		request.params.add("uuid", UuidGenerator.randomUuid());// 统一参数
		request.params.addSettings("clientid","appver", "network_type", "appid", "country","osver", "language");// 附加统一运行时参数
		String sign = request.sign();// 生成签名

		// 请求字符串化
		request.params.encodeAllValues();
		request.params.setValue("sign", sign);

		String url = DomainMapper.replaceDomains(AppConfig.getSetting(this.request.baseUrl));

		try {
			HttpPost httpPost = new HttpPost(url);
			// The limit counts characters of the encoded string; e.g. 1025 characters are
			// compressed and 1024 are not.
			if (request.params.toString().length() > 1024) { // post字符串过大的使用gzip
				httpPost.setHeader("Content-Encoding", "gzip");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gzos = new GZIPOutputStream(baos);
				gzos.write(request.params.toString().getBytes());
				// Closing the gzip stream writes its trailer, so the bytes must be taken only
				// after close.
				gzos.close();
				httpPost.setEntity(new ByteArrayEntity(baos.toByteArray()));
			} else {
				StringEntity entity = new StringEntity(request.params.toString(),HTTP.UTF_8);
				entity.setContentType("application/x-www-form-urlencoded"); 
				httpPost.setEntity(entity);
				}

			// Turns off Expect: 100-continue for this request, although the shared client enables
			// it.
			httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			HttpResponse response = HttpClientProvider.getClient().execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream responseStream = response.getEntity().getContent();
				// Null here if the stream could not be read.
				result = HttpClientProvider.readStream(responseStream);
				responseStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Message message = new Message();
		request.response = result;
		message.obj = request;
		ApiRequest.resultHandler.sendMessage(message);
	}
}
