/*
 * Builds SOAP 1.2 request strings, posts them over Apache HttpClient, and turns the replies into
 * XML text or a stored error message; it also downloads files with HTTP GET. Callers build a body
 * with createElement, wrap it with createMethod, send it with postSoapMessage and pass the
 * response to postSoapMessageSucceed. postSoapMessage tries up to postRetries times, and each try
 * goes through transmitSoapMessage, which builds a fresh client with getClient. The timeouts, the
 * gzip flag and webserviceUrl are read again when each client or URI is built, so they must be set
 * before posting. Failures go into lastError, which nothing in this class clears after a later
 * success.
 */
package alnevia.immo.office.network;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbResultMessage;
import alnevia.immo.office.objects.mbStringList;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class mbSoapClient {

	/**
	 * Written by the three exception handlers and by postSoapMessageSucceed on non-200 replies;
	 * read it only after a call has returned null, because an older error stays here.
	 */
	private mbResultMessage	lastError;
	/**
	 * Null until setWebserviceUrl accepts a value; while null, getSoapOperationUri yields an empty
	 * string.
	 */
	private String			webserviceUrl;

	/**
	 * Both timeouts are in milliseconds and are read by getClient each time a client is built, so
	 * a change applies from the next request on.
	 */
	private int				connectionTimeout	= 12000;
	private int				socketTimeout		= 9000;
	/**
	 * Decides in getClient whether the gzip request and response interceptors are installed;
	 * postSoapMessage forces it to true.
	 */
	private boolean			gzipDecompression	= true;

	/**
	 * Total number of send attempts in postSoapMessage, not the number of extra tries; the setter
	 * keeps it between 1 and 10.
	 */
	private int				postRetries		= 1;

	/**
	 * Gives the prefix for log tags, such as "mbSoapClient."; a subclass gets its own simple name.
	 */
	public String getClassName() {
		try {
			return getClass().getSimpleName() + ".";
		}
		catch (Exception e) {
			mbApi.logException("mbSoapClient.getClassName", e);
		}
		return "";
	}

	public void setConnectionTimeout(int timemilliseconds) {
		// Negative values are ignored; 0 is accepted, and HttpClient treats a 0 timeout as no
		// timeout at all.
		if (timemilliseconds > -1)
			connectionTimeout = timemilliseconds;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setSocketTimeout(int timemilliseconds) {
		if (timemilliseconds > -1)
			socketTimeout = timemilliseconds;

	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setEnableGzipDecompression(boolean enable) {
		gzipDecompression = enable;
	}

	public boolean getEnableGzipDecompression() {
		return gzipDecompression;
	}

	public mbResultMessage getLastError() {
		return lastError;
	}

	public void setLastError(mbResultMessage value) {
		lastError = value;
	}

	/**
	 * Each call creates a new client with its own connection manager, so connections are not
	 * shared between calls; the result is null if setup throws.
	 */
	public DefaultHttpClient getClient() {

		DefaultHttpClient httpClient = null;
		try {
			HttpParams params = new BasicHttpParams();
			// Expect-continue is off, so the body goes out with the headers and no interim 100
			// reply is awaited.
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			HttpProtocolParams.setUseExpectContinue(params, false);

			HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout());
			HttpConnectionParams.setSoTimeout(params, getSocketTimeout());

			// Create and initialize scheme registry
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			// HTTPS on port 443 uses the default SSL socket factory with the browser-compatible
			// host name check, which allows wildcard certificate names.
			SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			schemeRegistry.register(new Scheme("https", factory, 443));

			// Create an HttpClient with the ThreadSafeClientConnManager.
			// This connection manager must be used if more than one thread will
			// be using the HttpClient.
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

			httpClient = new DefaultHttpClient(cm, params);
			// Interceptors are bound when the client is built, so setting the flag later does not
			// change a client that already exists.
			if (gzipDecompression) {
				httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
						try {
							// An Accept-Encoding header set by the caller is left as it is, so
							// postSoapMessage, which adds its own, does not get a second one.
							if ((request != null) && (!request.containsHeader("Accept-Encoding"))) {
								request.addHeader("Accept-Encoding", "gzip");
							}
						}
						catch (Exception e) {
							mbApi.logException("HttpRequestInterceptor.process", e);
						}
					}
				});

				httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
					public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
						try {

							HttpEntity entity = response.getEntity();

							if (entity != null) {

								Header ceheader = entity.getContentEncoding();
								if (ceheader != null) {
									// Walks the Content-Encoding elements; on the first one named
									// gzip the entity is wrapped so that later reads get
									// decompressed bytes, and the return stops the loop.
									HeaderElement[] codecs = ceheader.getElements();
									for (int i = 0; i < codecs.length; i++) {
										mbApi.logMessage("HttpResponseInterceptor.process", "Codec: " + codecs[i]);
										if (mbUtilis.isEqual(codecs[i].getName(), "gzip")) {
											mbApi.logMessage("HttpResponseInterceptor.process", "Decompress stream with gzip.");
											GzipDecompressingEntity compressedEntity = new GzipDecompressingEntity(entity);
											mbApi.logMessage("Decompression: GZIP", "Stream-Size: " + mbUtilis.formatInteger(compressedEntity.getContentLength()) + " Byte");
											response.setEntity(compressedEntity);
											return;
										}
									}
								}
							}
						}
						catch (Exception e) {
							// Errors are logged and swallowed, so the response continues with its
							// entity unchanged.
							mbApi.logException("HttpResponseInterceptor.process", e);
						}
					}
				});
			}

		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "getClient", e);
		}
		return httpClient;
	}

	public String getWebserviceUrl() {
		return webserviceUrl;
	}

	public void setWebserviceUrl(String value) {
		// Only values with content and more than 3 characters replace the URL; "abc" is ignored
		// and the old URL is kept.
		if (mbUtilis.hasContent(value) && value.length() > 3)
			this.webserviceUrl = value;
	}

	/**
	 * Takes the message first and the method name second, the reverse of soapPrintResponseMessage,
	 * and swaps them when calling the output hook.
	 */
	public void soapPrintRequestMessage(String message, String methodName) {
		try {
			soapPrintMessage(methodName, message);
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "soapPrintRequestMessage", e);
		}
	}

	public void soapPrintResponseMessage(String methodNam, String message) {
		try {
			soapPrintMessage(methodNam, message);
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "soapPrintResponseMessage", e);
		}
	}

	/**
	 * Appends the operation as a query parameter, e.g. method "GetList" gives "<base>?op=GetList";
	 * the result is empty when the method or the URL is null.
	 */
	public String getSoapOperationUri(String method) {
		String uri = "";
		if (method == null)
			return uri;
		try {
			if (webserviceUrl != null) {
				uri = webserviceUrl + "?op=" + method;
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "getSoapOperationUri", e);
		}
		return uri;
	}

	/**
	 * Writes one header per line, using each Header's string form, under a tag that carries the
	 * method name.
	 */
	public void printHeader(Header[] headers, String method) {
		if (headers == null)
			return;
		try {
			StringBuilder content = new StringBuilder();
			for (int i = 0; i < headers.length; i++) {
				content.append(headers[i] + "\n");
			}
			mbApi.logMessage(getClassName() + "printHeader: " + method, content.toString());
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "printHeader", e);
		}
	}

	/**
	 * The file goes to <storage>/ws-logging/<date string>_<filename>.xml, and its folder is
	 * created when needed; nothing is written when there is no storage directory.
	 */
	public void soapResponseToFile(String filename, String value) {
		try {
			Date today = new Date();
			File root = mbApi.getStorageDirectory();
			if (root != null) {
				File logroot = new File(root.getAbsolutePath() + "/ws-logging/" + mbUtilis.getFolderDateString(today) + "_" + filename + ".xml");
				mbUtilis.createDirectoryIfNotExists(logroot.getParentFile());
				mbStringList items = new mbStringList();
				items.add(value);
				items.saveToFile(logroot.getAbsolutePath());

			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "soapResponseToFile", e);
		}
	}

	public void setPostMessageRetries(int value) {
		// Values outside 1..10 are ignored, e.g. 0 or 11 keep the previous count.
		if (value > 0 && value <= 10)
			postRetries = value;
	}

	public int getPostSoapMessageRetries() {
		return postRetries;
	}

	/**
	 * Returns the first non-null response, whatever its HTTP status, or null when every attempt
	 * failed; the status is judged afterwards by postSoapMessageSucceed.
	 */
	public HttpResponse postSoapMessage(String methodName, String payload) {
		HttpResponse response = null;
		int retry = 1;
		try {

			// Forced on, so every client built during the attempts below installs the gzip
			// interceptors, whatever the setter was given before.
			setEnableGzipDecompression(true);

			String uri = getSoapOperationUri(methodName);
			int maxRetries = getPostSoapMessageRetries();
			// maxRetries is only used in the log line: with postRetries 3 it shows 2 retries,
			// while the loop makes up to 3 attempts.
			maxRetries--;

			mbApi.logMessage(getClassName() + "postSoapMessage", "Method: " + methodName + "\nAddress: " + uri + "\nMaximum Retries: " + maxRetries + "\nCompression: "
					+ getEnableGzipDecompression() + "\nConnection-State: " + mbApi.getConnectionState().toString() + "\nConnection-Timeout: " + getConnectionTimeout() + " ms\nSocket-Timeout: "
					+ getSocketTimeout() + " ms");

			HttpPost post = new HttpPost(uri);
			// StringEntity holds the payload in memory and is repeatable, so the same post object
			// can be sent again on each retry.
			StringEntity entity = new StringEntity(payload, "UTF-8");
			entity.setContentType("text/xml");

			if (gzipDecompression)
				post.addHeader("Accept-Encoding", "gzip");

			// The quoted SOAPAction uses the same namespace that createMethod puts on the body
			// element, followed by the method name.
			post.addHeader("SOAPAction", "\"http://ws.listing-service.example/" + methodName + "\"");
			// Because this header is already present, HttpClient does not add the entity's
			// text/xml type as a second Content-Type.
			post.addHeader("Content-Type", "application/soap+xml;charset=utf-8");
			post.setEntity(entity);

			printHeader(post.getAllHeaders(), methodName);

			// retry starts at 1, so with postRetries 3 the attempts are 1, 2 and 3; a null
			// response means an exception, which has already been logged and may have set
			// lastError.
			while (retry <= getPostSoapMessageRetries()) {

				response = transmitSoapMessage(post, methodName);
				if (response != null)
					break;

				mbApi.logMessage(getClassName() + "postSoapMessage", "Method: " + methodName + "\nRetry: " + retry);
				retry++;
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "postSoapMessage", e);
		}

		return response;
	}

	/**
	 * The three network exceptions are mapped to handlers that store a user message in lastError;
	 * any other exception is only logged and leaves lastError as it was. Every failure returns
	 * null.
	 */
	public HttpResponse transmitSoapMessage(HttpPost post, String method) {
		try {
			return getClient().execute(post);
		}
		catch (SocketTimeoutException e) {
			onSocketTimeoutException(e);
		}
		catch (HttpHostConnectException e) {
			onHttpHostConnectionException(e);
		}
		catch (UnknownHostException e) {
			onUnknownHostException(e);
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "transmitSoapMessage", e);
		}
		return null;
	}

	/**
	 * Builds a German timeout message for the user, logs the exception and stores the message; a
	 * null argument changes nothing.
	 */
	public void onSocketTimeoutException(SocketTimeoutException e) {
		if (e == null)
			return;
		try {
			mbResultMessage lastError = new mbResultMessage();
			lastError.message = "Der Server antwortete nicht in der vom Client vorgegebenen Zeit.\n";
			lastError.code = "Server-Zeit\u00ef\u00bf\u00bdberschreitung";
			lastError.succeed = false;
			mbApi.logException(getClassName() + "SocketTimeoutException", e);
			setLastError(lastError);
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "onSocketTimeoutException", ex);
		}
	}

	/**
	 * Same steps as the connection handler below, with the same reachability message and an empty
	 * code.
	 */
	public void onUnknownHostException(UnknownHostException e) {
		if (e == null)
			return;
		try {
			mbResultMessage lastError = new mbResultMessage();
			lastError.message = "Der Server konnte nicht erreicht werden, überprüfen Sie gegebenenfalls Ihre Internetverbindung. (WLAN/3G)\n";
			lastError.code = "";
			lastError.succeed = false;
			mbApi.logException(getClassName() + "onUnknownHostException", e);
			setLastError(lastError);
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "onUnknownHostException", ex);
		}
	}

	/**
	 * Host-connect failures get the same message as unknown hosts, so callers cannot tell the two
	 * apart through lastError.
	 */
	public void onHttpHostConnectionException(HttpHostConnectException e) {
		if (e == null)
			return;
		try {
			mbResultMessage lastError = new mbResultMessage();
			lastError.message = "Der Server konnte nicht erreicht werden, überprüfen Sie gegebenenfalls Ihre Internetverbindung. (WLAN/3G)\n";
			lastError.code = "";
			lastError.succeed = false;
			mbApi.logException(getClassName() + "onHttpHostConnectionException", e);
			setLastError(lastError);
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "onHttpHostConnectionException", ex);
		}
	}

	/**
	 * A 200 reply returns the body text; 500 and any other status store lastError and return null.
	 * A null response or a null entity returns null and leaves lastError untouched.
	 */
	public String postSoapMessageSucceed(HttpResponse httpResponse, String methodName) {
		if (httpResponse != null) { // 200 Erfolgreich, 500 SOAP Fehler
			try {

				int code = httpResponse.getStatusLine().getStatusCode();
				mbApi.logMessage(getClassName() + methodName, "Response-Code: " + code);

				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {

					// The body is read before the status is checked, so in debug mode error
					// replies are also saved to a file.
					String xmlResult = entityToString(entity);
					if (mbApp.isDebugModeEnabled())
						soapResponseToFile(methodName + "_Response", xmlResult);

					if (code == 200) {
						// entity is known to be non-null here, so this always returns xmlResult.
						return (entity != null ? xmlResult : null);
					}
					else if (code == 500) {

						// On 500 the SOAP fault text is pulled out of the body and appended to the
						// message, e.g. "Fehlercode: 500" followed by a blank line and the fault
						// text; the message also goes to the print hook.
						String errormessage = mbXmlObjectParser.getSoapErrorMessage(xmlResult);
						mbResultMessage lastError = new mbResultMessage();
						lastError.succeed = false;
						lastError.code = String.valueOf(code);
						lastError.message = "Es ist ein unerwarteter Fehler aufgetreten.\nFehlercode: " + String.valueOf(code) + "\n\n" + errormessage;
						soapPrintResponseMessage(methodName, lastError.message);
						setLastError(lastError);
					}
					else {
						mbResultMessage lastError = new mbResultMessage();
						lastError.succeed = false;
						lastError.code = String.valueOf(code);
						lastError.message = "Es ist ein unerwarteter Fehler aufgetreten.\nFehlercode: " + String.valueOf(code);
						setLastError(lastError);
					}
				}
			}
			catch (Exception e) {
				mbApi.logException(getClassName() + "postSoapMessageSucceed", e);
			}
		}

		return null;
	}

	/**
	 * Inserts data as it is, without escaping, between the header and the footer, e.g. ("GetList",
	 * "<id>5</id>") gives header + <GetList xmlns=...><id>5</id></GetList> + footer. It returns ""
	 * when either argument has no content.
	 */
	public String createMethod(String methodName, String data) {
		String element = "";
		try {
			if (mbUtilis.hasContent(methodName) && mbUtilis.hasContent(data)) {
				String header = getSoapMessageHeader();
				String start = "<" + methodName + " xmlns=\"http://ws.listing-service.example/\">";
				String end = "</" + methodName + ">";
				String footer = getSoapMessageFooter();

				element = header + start + data + end + footer;
				if (mbApp.isDebugModeEnabled())
					soapResponseToFile(methodName + "_Request", element);
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "createMethod", e);
		}

		return element;
	}

	/**
	 * Strings are XML-escaped first, while other objects go in through their string form without
	 * escaping, e.g. ("id", 5) gives "<id>5</id>"; a null name or null data gives "".
	 */
	public String createElement(String elementName, Object data) {
		String element = "";
		if (elementName == null || data == null)
			return element;

		try {
			if (data instanceof String)
				data = mbXmlObjectParser.xmlEscape((String) data);

			element = createStartTagElement(elementName) + data + createEndTagElement(elementName);
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "createElement", e);
		}

		return element;
	}

	/**
	 * Returns "" for a null name; used with createEndTagElement by createElement.
	 */
	public String createStartTagElement(String elementName) {
		String element = "";
		if (elementName == null)
			return element;

		try {
			element = "<" + elementName + ">";
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "createStartTagElement", e);
		}

		return element;

	}

	public String createEndTagElement(String elementName) {
		String element = "";
		if (elementName == null)
			return element;

		try {
			element = "</" + elementName + ">";
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "createEndTagElement", e);
		}

		return element;

	}

	/**
	 * Each line read gets the platform line separator appended, so line endings are normalized and
	 * the text always ends with a separator. The reader uses the platform default charset. On an
	 * exception, "" is returned even if some lines had already been read.
	 */
	public String entityToString(HttpEntity httpEntity) {
		String message = "";
		if (httpEntity == null)
			return message;

		BufferedReader bufferedReader = null;
		try {

			InputStream in = httpEntity.getContent();

			InputStreamReader inputStreamReader = new InputStreamReader(in);
			bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder("");
			String line = "";
			String LINE_SEPARATOR = System.getProperty("line.separator");
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + LINE_SEPARATOR);
			}
			message = sb.toString();
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "entityToString", e);
		}
		finally {
			// Closing the reader also closes the entity's stream, which releases the content.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException e) {
					mbApi.logException(getClassName() + "entityToString", e);
				}
			}
		}

		return message;
	}

	/**
	 * Only a 200 reply writes the file; other codes are logged and return false without touching
	 * the file.
	 */
	public boolean wget(File destinationFile, String remoteFile) {

		boolean success = false;
		try {
			if (!mbUtilis.hasContent(remoteFile) || destinationFile == null)
				return success;

			URL url = new URL(remoteFile);
			HttpGet request = new HttpGet(url.toURI());
			HttpResponse response = getClient().execute(request);
			if (response == null)
				return success;

			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					if (!destinationFile.exists()) {
						// Parent folders are created before the empty file, because createNewFile
						// throws when the folder does not exist.
						mbUtilis.createDirectoryIfNotExists(destinationFile.getParentFile());
						destinationFile.createNewFile();
					}

					FileOutputStream fos = new FileOutputStream(destinationFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					try {
						entity.writeTo(bos);
						// success becomes true only after the whole body has been written; the
						// finally block closes both streams and consumes the entity on every path.
						success = true;
					}
					finally {
						bos.close();
						fos.close();
						if (entity != null) {
							entity.consumeContent();
						}
					}
				}
			}
			else {
				mbApi.logMessage(getClassName() + "wget", remoteFile + "\nCode: " + code);
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName() + "wget", e);
			// An exception while downloading deletes the destination, including a file that
			// existed before, so no partial download is left behind.
			destinationFile.delete();
			success = false;
		}

		return success;
	}

	/**
	 * Declares standalone="yes"; createMethod does not use it, since getSoapMessageHeader carries
	 * its own XML declaration.
	 */
	public String createXmlSignature() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	}

	public String getSoapMessageFooter() {
		// Closes Body and then Envelope, the reverse of the order in which getSoapMessageHeader
		// opens them, so the two must be used as a pair.
		return "</soap12:Body></soap12:Envelope>";
	}

	public String getSoapMessageHeader() {
		// Declares the soap12 prefix for the SOAP 1.2 envelope namespace, along with the xsi and
		// xsd prefixes, and leaves Body open for the method element.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>";
	}

	// Output hook for SOAP messages; does nothing by default.
	public void soapPrintMessage(String methodName, String message) {
	}

}
