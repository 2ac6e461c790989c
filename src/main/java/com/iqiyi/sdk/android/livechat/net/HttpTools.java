/*
 * HTTP helper for GET, form POST, header-only POST and multipart upload requests, all sent through
 * one HttpClient built in the constructor with HTTP and HTTPS schemes. getInstance returns a
 * lazily created shared instance. HttpRequestMethod picks a request method based on the method
 * name and on whether bytes are given. Upload bodies are built in memory by writeFormFields,
 * writeFileContent and writeByteContent; they share one fixed boundary string, which must match
 * the boundary named in the Content-Type header. Static helpers sign parameters with an MD5 digest
 * over sorted pairs and add them to URLs. Responses are read as text by readStream, and exceptions
 * caught inside the request methods are logged and give a null result.
 */
package com.iqiyi.sdk.android.livechat.net;

import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.sdk.android.livechat.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpTools {
	private static HttpTools instance = null;
	private HttpClient httpClient;
	private HttpParams httpParams;
	public static final String TAG = "HttpTools";
	private final int connectTimeout = 5000;
	private final int readTimeout = 15000;

	public HttpTools() {

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null creates an empty key store; NewSSLSocketFactory checks
			// certificates with the system's default trust managers instead.
			trustStore.load(null, null);

			SSLSocketFactory sf = new NewSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// HTTPS uses NewSSLSocketFactory on port 443, with the browser-compatible hostname
			// verifier set above.
			schReg.register(new Scheme("https", sf, 443));

			ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(
					httpParams, schReg);

			// These calls overwrite the 10000 ms values on the same params object before the
			// client is built, so the client uses 5000 ms to connect and 15000 ms to read.
			HttpConnectionParams.setConnectionTimeout(httpParams,
					connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
			httpClient = new DefaultHttpClient(conManager, httpParams);
		} catch (Exception e) {
			// If any setup step throws, a default DefaultHttpClient is used, without the custom
			// HTTPS factory or these timeouts.
			httpClient = new DefaultHttpClient();
			Debug.messageLog(TAG, e.toString());
		}

	}

	/**
	 * Reads the body as UTF-8 line by line and puts '\n' before each line. A body "a\r\nb" gives
	 * "\na\nb", and an empty body gives "". On a read error, the error is logged and the text read
	 * so far is returned.
	 */
	private String readStream(InputStream is) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader mBufferedReader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			String ret = "";
			while ((ret = mBufferedReader.readLine()) != null) {
				sb.append('\n');
				sb.append(ret);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return sb.toString();
	}

	/**
	 * 上传文件二进制数据
	 */
	private void writeFileContent(OutputStream out, String path) {
		if (path == null || path == "") {
			return;
		}
		byte[] fileFormHeaderBytes;
		/**
		 * 一次写入文件信息
		 */
		StringBuilder fileFormHeaderSb = new StringBuilder();
		String BOUNDARY = "==iqiyiqcboundary";
		String FILE_KEY = "pic";
		String FILE_NAME = "news_image";

		String CONTENT_DISPOSITION = "Content-Disposition";
		String FORM_DATA = "form-data";
		String CONTENT_TYPE = "Content-Type";
		String CONTENT_TYPE_FILE = "video/*";

		String start_boundry = "--";
		String newline = "\r\n";
		// The part header is "--" plus the boundary, then a Content-Disposition line naming field
		// "pic" with file name "news_image", then a Content-Type line and the blank line that ends
		// the part headers.
		fileFormHeaderSb.append(start_boundry).append(BOUNDARY).append(newline);
		fileFormHeaderSb.append(CONTENT_DISPOSITION).append(": ")
				.append(FORM_DATA).append("; name=\"").append(FILE_KEY)
				.append("\"; filename=\"").append(FILE_NAME).append("\"")
				.append(newline);
		fileFormHeaderSb.append(CONTENT_TYPE).append(": ")
				.append(CONTENT_TYPE_FILE).append(newline).append(newline);
		fileFormHeaderBytes = fileFormHeaderSb.toString().getBytes();
		InputStream fs = null;
		try {
			out.write(fileFormHeaderBytes);
			// chunked
			fs = new FileInputStream(path);
			// The file is copied in 50 KB chunks, although the target stream may still collect all
			// of it.
			byte[] buf = new byte[50 * 1024];
			int len = -1;

			while ((len = fs.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// 文件读完后才写入结束分隔符
			out.write(newline.getBytes());
			// The closing delimiter is the boundary with "--" on both sides and ends the multipart
			// body, so this part must be written last.
			out.write((start_boundry + BOUNDARY + start_boundry)
					.getBytes());
		} catch (IOException e) {
			Debug.messageLog(TAG, e.toString());
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					Debug.messageLog(TAG, e.toString());
				}
			}
		}
	}

	/** 把请求的key=value转换成二进制流写入输出流。 **/
	private void writeFormFields(OutputStream out, List<NameValuePair> nvps) {
		byte[] fileFormHeaderBytes = null;
		String newline = "\r\n";
		String start_boundry = "--";
		String BOUNDARY = "==iqiyiqcboundary";
		String value = "";
		String name = "";
		StringBuilder attrbuilder = new StringBuilder(10);
		// Each pair becomes one part: "--" and the boundary, a content-disposition line naming the
		// field, a blank line, then the value and CRLF. No closing delimiter is written here, so a
		// part that writes one must follow.
		Iterator<NameValuePair> itern = nvps.iterator();
		NameValuePair n = null;
		while (itern.hasNext()) {
			n = itern.next();
			name = n.getName();
			value = n.getValue();
			attrbuilder.setLength(0);

			attrbuilder.append(start_boundry).append(BOUNDARY)
					.append(newline);
			attrbuilder.append(
					"content-disposition: form-data; name=\"").append(
					name).append("\"").append(newline).append(newline);

			attrbuilder.append(value).append(newline);
			fileFormHeaderBytes = attrbuilder.toString().getBytes();
			try {
				out.write(fileFormHeaderBytes);
			} catch (IOException e) {
				Debug.messageLog(TAG, e.getMessage());
				// The first write failure ends the loop, and the remaining pairs are not written.
				break;
			}
		}
	}

	/**
	 * 上传文件二进制数据
	 */
	private void writeByteContent(OutputStream out, byte[] data, int dataLength,
			String oldName) {
		byte[] fileFormHeaderBytes;
		if (data == null) {
			return;
		}
		/**
		 * 一次写入文件信息
		 */
		StringBuilder fileFormHeaderSb = new StringBuilder();
		String BOUNDARY = "==iqiyiqcboundary";
		String FILE_KEY = "file";
		String FILE_NAME = "upload_file";

		String CONTENT_DISPOSITION = "Content-Disposition";
		String FORM_DATA = "form-data";
		String CONTENT_TYPE = "Content-Type";
		// The caller's oldName becomes the part's Content-Type; the field name "file" and file
		// name "upload_file" are fixed.
		String CONTENT_TYPE_FILE = oldName;

		String start_boundry = "--";
		String newline = "\r\n";
		fileFormHeaderSb.append(start_boundry).append(BOUNDARY).append(newline);
		fileFormHeaderSb.append(CONTENT_DISPOSITION).append(": ")
				.append(FORM_DATA).append("; name=\"").append(FILE_KEY)
				.append("\"; filename=\"").append(FILE_NAME).append("\"")
				.append(newline);
		fileFormHeaderSb.append(CONTENT_TYPE).append(": ")
				.append(CONTENT_TYPE_FILE).append(newline).append(newline);
		fileFormHeaderBytes = fileFormHeaderSb.toString().getBytes();
		try {
			out.write(fileFormHeaderBytes);
			// Only the first dataLength bytes of data are sent. A dataLength larger than
			// data.length makes this write throw IndexOutOfBoundsException, which this method does
			// not catch.
			out.write(data, 0, dataLength);
			out.write(newline.getBytes());
			out.write((start_boundry + BOUNDARY + start_boundry)
					.getBytes());
		} catch (IOException e) {
			Debug.messageLog(TAG, e.toString());
		}
	}

	public static final String md5(String text) {
		return encodeMD5(text);
	}

	/**
	 * Example with sk "k": {b="2", a="1", sign="x"} sorts to a, b, drops sign, and hashes
	 * "a=1|b=2|k". A null or empty value contributes "key=|". The result is the hex MD5 of that
	 * string.
	 */
	public static String sign(Map<String, String> params, String sk) {
		// 第一步：把字典按Key的字母顺序排序
		Map<String, String> sortParams = new TreeMap<String, String>(
				params);
		sortParams.remove("sign");

		// 第二步：把所有参数名和参数值串在一起
		StringBuilder query = new StringBuilder();
		Set<String> entrys = sortParams.keySet();
		for (String key : entrys) {
			String value = sortParams.get(key);
			query.append(key).append("=");
			query.append((value == null || TextUtils.isEmpty(value)) ? ""
					: value);
			query.append("|");
		}
		query.append(sk);

		// 第三步：计算MD5
		return md5(query.toString());
	}

	/**
	 * Removes "sign" from the caller's map, then appends all pairs URL-encoded as UTF-8, with a
	 * fresh "sign" last. The signature covers the values before encoding. "?" is added only when
	 * url does not already end with it.
	 */
	public static String appendParams(String url, Map<String, String> params) {
		if (!url.endsWith("?")) {
			url += "?";
		}
		params.remove("sign");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Set<String> entrys = params.keySet();
		for (String it : entrys) {
			// The pairs keep the caller map's iteration order; only the input to sign is sorted.
			nameValuePairs.add(new BasicNameValuePair(it, params.get(it)));
		}

		// The secret passed to sign is a fixed string constant.
		nameValuePairs.add(new BasicNameValuePair("sign", sign(params,
				"YOUR_SIGN_SECRET")));

		// format percent-encodes names and values and joins the pairs with "&"; for example, a
		// value "a b" becomes "a+b".
		String paramString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
		url += paramString;
		return url;
	}

	/**
	 * 采用MD5算法计算信息摘要，返回十六进制字符串
	 */
	public static String encodeMD5(String s) {
		byte[] mdStr = encodeMD5Byte(s);
		if (mdStr == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mdStr.length; i++) {
			// A byte below 0x10 gets a leading "0", so every byte becomes two hex digits: 0x0a
			// gives "0a" and 0xff gives "ff". That makes 32 characters for MD5's 16 bytes.
			if ((mdStr[i] & 0xff) < 0x10)
				sb.append("0");
			sb.append(Long.toString(mdStr[i] & 0xff, 16));
		}

		return sb.toString();
	}

	/**
	 * 采用MD5算法计算信息摘要，返回摘要字节
	 */
	public static byte[] encodeMD5Byte(String s) {
		// A null string gives null, which encodeMD5 turns into "". getBytes uses the platform
		// default charset, so non-ASCII text is hashed in that encoding. If MD5 is unavailable,
		// the result is null.
		if (s == null) {
			return null;
		}
		byte[] mdStr = s.getBytes();
		byte[] dp = null;
		try {
			MessageDigest my_MD = MessageDigest.getInstance("MD5");

			my_MD.update(mdStr);

			dp = my_MD.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return dp;
	}

	private void uplog(String msg) {
		Debug.messageLog(TAG, msg);
	}

	/**
	 * synchronized ensures that only one instance is created, even when several threads call this
	 * at once.
	 */
	public static synchronized HttpTools getInstance() {
		if (instance == null) {
			instance = new HttpTools();
		}

		return instance;
	}

	/**
	 * The method name is matched by substring, so "GET" is checked before "POST", and any other
	 * name returns null. GET ignores formFields and data. POST without data sends formFields as a
	 * URL-encoded form; with data it sends a partial upload in which formFields become headers.
	 */
	public String HttpRequestMethod(String method, String url,
			List<NameValuePair> formFields, byte[] data, int dataLength,
			String minetype) {
		String ret = null;

		if (method.contains("GET")) {
			ret = HttpToolsGetMethod(url);
		} else if (method.contains("POST")) {
			if (data == null) {
				ret = HttpToolsPostMethod(url, formFields);
			} else {
				// file
				ret = HttpToolsUploadPartFile(url, formFields, data,
						dataLength, minetype);
			}
		}

		return ret;
	}

	/**
	 * 功 能：HttpClient Get方式 输入：url 输出：String
	 */
	public String HttpToolsGetMethod(String url) {
		String result = null;
		try {

			HttpGet mGet = new HttpGet(url);
			HttpResponse mHResponse = httpClient.execute(mGet);
			// Both branches read the body, so the response text is returned for any status; the
			// result is null only when an exception is caught.
			if (mHResponse.getStatusLine().getStatusCode() == 200) {
				result = this.readStream(mHResponse.getEntity().getContent());
			} else {
				result = this.readStream(mHResponse.getEntity().getContent());
			}

		} catch (Exception e) {
			uplog(e.getMessage());
		}
		return result;
	}

	/**
	 * 功 能：HttpClient Get方式 输入：url,params 输出：String
	 */
	public String HttpToolsGetMethod(String url, Map<String, String> params) {
		String result = null;
		// appendParams runs outside the try, so its exceptions, such as one for a null url, reach
		// the caller instead of giving null. It also removes "sign" from the caller's map.
		String tempurl = appendParams(url, params);
		try {
			uplog("HttpToolsGetMethod url =" + tempurl);
			HttpGet mGet = new HttpGet(tempurl);
			HttpResponse mHResponse = httpClient.execute(mGet);
			String ret;
			if (mHResponse.getStatusLine().getStatusCode() == 200) {
				ret = (this.readStream(mHResponse.getEntity().getContent()));
				uplog("getStatusCode() == 200 : " + ret);
			} else {
				ret = (this.readStream(mHResponse.getEntity().getContent()));
				uplog("getStatusCode() != 200 : " + ret);
			}

			if (ret != null) {
				result = ret.toString();
			}
		} catch (Exception e) {
			uplog("e:" + e.toString() + "tempUrl:" + tempurl);
		}
		return result;
	}

	/**
	 * 功 能：HttpClient Post方式 输入：url,NameValuePairs 输出：String
	 */
	public String HttpToolsPostMethod(String url, List<NameValuePair> pinfo) {
		String result = null;
		try {
			HttpPost mPost = new HttpPost(url);
			mPost.setEntity(new UrlEncodedFormEntity(pinfo, "UTF-8"));
			HttpResponse mHResponse = httpClient.execute(mPost);
			// Only status 200 returns the body; for any other status the body is read, discarded,
			// and null is returned.
			if (mHResponse.getStatusLine().getStatusCode() == 200) {
				result = this.readStream(mHResponse.getEntity().getContent());
			} else {
				this.readStream(mHResponse.getEntity().getContent());
				uplog("网络异常！");
			}

		} catch (Exception e) {
			Debug.messageLog(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 功 能：HttpClient Post方式，参数作为请求头 输入：url,NameValuePairs 输出：String
	 */
	public String HttpToolsPostMethodWithHead(String url, List<NameValuePair> pinfo) {
		String result = null;
		try {
			HttpPost mPost = new HttpPost(url);
			// Each pair becomes a request header and no entity is sent; the body is returned
			// whatever the status.
			for (NameValuePair it : pinfo) {
				mPost.addHeader(it.getName(), it.getValue());
			}
			HttpResponse mHResponse = httpClient.execute(mPost);
			result = this.readStream(mHResponse.getEntity().getContent());

		} catch (Exception e) {
			uplog(e.getMessage());
		}
		return result;
	}

	/**
	 * 功 能：HttpClient 上传本地文件提交到服务器 输入：url 输出：String
	 */
	public String HttpToolsUploadFullFile(String url,
			List<NameValuePair> pinfo, String filePath) {
		String result = null;
		if (filePath == null || url == null || filePath == ""
				|| url == "") {
			return result;
		}

		try {
			HttpPost httpUpload = new HttpPost(url);
			/**
			 * 一次一次进行写入文件内容。
			 */
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			// The body is built fully in memory: form fields first, then the file part, whose
			// closing boundary ends it. The whole file is held in the byte array before sending.
			if (!TextUtils.isEmpty(filePath)) {
				/**
				 * 写入包的属性信息
				 */
				writeFormFields(output, pinfo);
				// This boundary must equal the one used by the write helpers, or the parts cannot
				// be split apart.
				httpUpload.setHeader("Content-Type",
						"multipart/form-data; boundary=" + "==iqiyiqcboundary");
				writeFileContent(output, filePath);
			} else {
				uplog("上传文件不能为空");
			}
			/**
			 * 构造成一个源
			 */
			byte[] bytes = output.toByteArray();
			output.close();
			httpUpload.setEntity(new ByteArrayEntity(bytes));

			/**
			 * 获取服务器端的返回数据。
			 */
			HttpResponse httpResponse = httpClient.execute(httpUpload);
			int ret = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 returns the body. Only IOException is caught, so other exceptions
			// reach the caller.
			if (ret == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				result = this.readStream(is);
			} else {
				InputStream is = httpResponse.getEntity().getContent();
				this.readStream(is);
				uplog("网络状态码:" + ret);
			}

		} catch (IOException e) {
			Debug.messageLog(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * HttpClient 上传部分文件提交到服务器
	 */
	public String HttpToolsUploadPartFile(String url,
			List<NameValuePair> formFields, byte[] data, int dataLength,
			String mimetype) {
		String result = null;
		// Null data or a length of zero or less returns null before any request is made.
		if (data == null || dataLength <= 0) {
			return result;
		}
		try {
			HttpPost httpUpload = new HttpPost(url);
			// Here the form fields are sent as headers, not as parts; the body holds only the byte
			// part.
			for (NameValuePair it : formFields) {
				httpUpload.addHeader(it.getName(), it.getValue());
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			writeByteContent(output, data, dataLength, mimetype);
			byte[] bytes = output.toByteArray();
			output.close();
			httpUpload.setEntity(new ByteArrayEntity(bytes));

			HttpResponse httpResponse = httpClient.execute(httpUpload);
			// Only status 206 counts as success and returns the body; any other status, 200
			// included, returns null.
			int ret = httpResponse.getStatusLine().getStatusCode();
			// 206 表示部分内容上传成功
			if (ret == 206) {
				InputStream is = httpResponse.getEntity().getContent();
				result = this.readStream(is);
			} else {
				InputStream is = httpResponse.getEntity().getContent();
				this.readStream(is);
			}
		} catch (IOException e) {
			uplog(e.toString());
		}
		return result;
	}

	/**
	 * Replaces the client with a default DefaultHttpClient, so later requests lose the HTTPS
	 * factory, hostname verifier and timeouts set in the constructor.
	 */
	public void clear() {
		httpClient = new DefaultHttpClient();
	}
}
