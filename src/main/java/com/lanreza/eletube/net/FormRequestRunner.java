/*
 * Posts an ApiRequest's parameters as a URL-encoded form on a worker thread and hands the reply
 * back through ApiRequest.resultHandler. It adds a uuid and runtime settings, signs the
 * parameters, encodes them and sends them with the shared HttpClientProvider client. A reply that
 * begins with the gzip magic bytes is unzipped. A non-200 status or any exception leaves the
 * response null, and the message is still sent so handleResult runs.
 */
package com.lanreza.eletube.net;

import android.os.Message;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.share.DomainMapper;
import com.lanreza.eletube.utils.UuidGenerator;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

final class FormRequestRunner implements Runnable {
	final ApiRequest request;

	FormRequestRunner(ApiRequest request) {
		this.request = request;
	}

	public final void run() {
		String responseString = null;
		request.params.add("uuid", UuidGenerator.randomUuid());// 统一参数
		request.params.addSettings("clientid", "appver", "network_type", "appid","country", "osver", "language");// 附加统一运行时参数
		// Signing comes after uuid and settings are added and before encoding, so it covers the
		// raw values and leaves out sign itself.
		String sign = request.sign();// 生成签名

		// 请求字符串化
		request.params.encodeAllValues();
		request.params.setValue("sign", sign);

		// baseUrl is a settings key: the URL is read from AppConfig and then passed through
		// DomainMapper.replaceDomains.
		String url = DomainMapper.replaceDomains(AppConfig.getSetting(request.baseUrl));

		try {
			StringEntity entity = new StringEntity(request.params.toString(),HTTP.UTF_8);
			entity.setContentType("application/x-www-form-urlencoded"); 
			HttpPost httpPost = new HttpPost(url);
			// Asks for a gzip reply, which is why the body is checked below.
			httpPost.setHeader("Accept-Encoding", "gzip");

			httpPost.setEntity(entity);
			// Turns off Expect: 100-continue for this request, although the shared client enables
			// it.
			httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			HttpResponse response = HttpClientProvider.getClient().execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream responseStream = response.getEntity().getContent();

				// check was gzip?
				BufferedInputStream bis = new BufferedInputStream(responseStream);
				// mark(2) lets the two header bytes be read and pushed back by reset, so either
				// stream starts at the first body byte.
				bis.mark(2);
				byte[] header = new byte[2];
				int result = bis.read(header);
				bis.reset();
				// Builds the bytes little-endian: a gzip stream starts 1f 8b, which gives 0x8b1f.
				int headerData = ((header[0] & 0xFF) | ((header[1] & 0xFF) << 8));
				// A result of -1 means an empty body, which is read as plain text.
				if (result != -1 && headerData == 0x8b1f) {
					// gzip
					responseStream = new GZIPInputStream(bis);
				} else {
					responseStream = bis;
				}

				// read string
				responseString = HttpClientProvider.readStream(responseStream);
				responseStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Message message = new Message();
		// Set before sending, so handleResult sees it when the message is handled.
		request.response = responseString;
		message.obj = request;
		ApiRequest.resultHandler.sendMessage(message);
	}
}
