/*
 * Prepares each outgoing GET or POST request's parameters and signs them. interceptRequest merges
 * in common parameters through ApiParams, then computes the signature over the raw values and
 * URL-encodes GET values. Only after that does it add the sign parameter, so the signature never
 * covers itself or the encoded form. signParams, md5String, md5Bytes and toHexString are public
 * static helpers that make up the signing pipeline.
 */
package com.zaltatro.dorvatia.core.common.http.interceptor;

import android.text.TextUtils;

import com.dorvatia.love.core.params.ApiParams;
import com.zaltatro.common.network.networkutils.UrlEncodeUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpRequest;
import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.BaseInterceptor;
import com.zaltatro.dorvatia.allinone.base.net.service.interceptor.Interceptor;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 对请求参数进行处理
 *
 */
public class FxRequestParaInterceptor extends BaseInterceptor {

	/**
	 * 签名加密盐
	 */
	public static String signSalt = "YOUR_SIGN_SALT";

	@Override
	public void interceptRequest(Interceptor.Chain chain, RequestTask task) {
		HttpRequest req = task.getRequest();

		String reqMethod = req.method;

		if (TextUtils.equals(reqMethod, "GET")) {
			req.params = ApiParams.withCommonParams(req.url, req.params == null ? new HashMap<String, Object>() : req.params);
		} else if (TextUtils.equals(reqMethod, "POST")) {
			req.params = ApiParams.withRequestParams(req.url, req.params == null ? new HashMap<String, Object>() : req.params);
		}

		String sign = signParams(req.params);

		//对get请求进行URl转码处理
		if (TextUtils.equals(reqMethod, "GET")) {
			Iterator iter = req.params.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// Each value, strings or not, becomes text through String.valueOf before encoding,
				// so a null value is sent as "null".
				String value = String.valueOf(req.params.get(key));
				req.params.put(key, UrlEncodeUtils.encode(value));
			}
		}

		req.params.put("sign", sign);
		super.interceptRequest(chain, task);
	}

	/**
	 * Joins key=value pairs in sorted key order with &, appends signSalt, and keeps characters 8
	 * to 23 of the lowercase MD5 hex, which is 16 of its 32 characters. For {b=2, a=1} the hashed
	 * text is "a=1&b=2" followed by the salt. The map needs at least one entry: deleteCharAt drops
	 * the trailing & and fails at index -1 on an empty map. Any failure while hashing yields an
	 * empty sign.
	 */
	public static String signParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		Set<String> keyset = params.keySet();
		String[] keys = keyset.toArray(new String[keyset.size()]);

		Arrays.sort(keys, new Comparator<String>() {
			public int compare(String object1, String object2) {
				return object1.compareTo(object2);
			}
		});

		for (String key : keys) {
			sb.append(key).append("=").append(params.get(key)).append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(signSalt);
		String result = "";

		try {
			result = md5String(sb.toString()).toLowerCase().substring(8, 24);
		} catch (Exception e) {
		}
		return result;
	}

	public static String md5String(String data) throws Exception {
		// The bytes come from the platform default charset.
		return toHexString(md5Bytes(data.getBytes()));
	}

	public static byte[] md5Bytes(byte[] bytes) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(bytes);
		return md.digest();
	}

	/**
	 * 获取转换为16进制字符串的大写md5串
	 */
	public static String toHexString(byte[] digest) {
		StringBuilder md5StrBuff = new StringBuilder();
		String temp = "";
		for (int i = 0; digest != null && i < digest.length; i++) {
			temp = Integer.toHexString(digest[i] & 0xFF);
			if (temp.length() == 1) {
				md5StrBuff.append("0").append(temp);
			} else {
				md5StrBuff.append(temp);
			}
		}
		return md5StrBuff.toString().toUpperCase();
	}
}
