/*
 * Runs one HTTP request described by a ResponseHandler and hands the response body back to it. The
 * constructor builds a pooled Apache HttpClient with timeouts and a RetryHandler. execute then
 * picks a GET, a form POST or a raw-body POST from the handler's fields, records the full URL, and
 * rejects any status except 200. It delivers the body through onChunk or onData according to
 * streaming and readMode, and each delivery step dispatches a WAKE_UP signal with the handler.
 * release aborts any in-flight request and drops the client and handler.
 */
package com.box.external.download;

import com.box.util.Logger;

import common.base.async.task.Task;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求及文件下载任务  
 *  
 */
public class HttpDownloadTask extends Task {
	private static int maxConnectionsPerRoute = 10;
	private static int timeoutMillis = 15000;
	private static int maxRetries = 5;
	
	/**
	 * Percent passed to onChunk in streaming mode; it is kept across reads and only grows.
	 */
	public int progress;
	/**
	 * Collects the request URL plus form parameters in query-string form; execute copies it into
	 * the handler's fullUrl.
	 */
	public StringBuffer urlBuilder;
	public DefaultHttpClient client;
	public ResponseHandler cb;
	/**
	 * When true, execute swaps in a default client and reads the body in 8192-byte chunks with
	 * progress reporting.
	 */
	public boolean streaming;
	public HttpRequestBase request;
	
	/**
	 * 1 按块回调 onChunk<br>
	 * 0 一次性回调 onData<br>
	 */
	public int readMode = 1;

	public HttpDownloadTask(ResponseHandler callback) {
		super(0);
		this.urlBuilder = new StringBuffer();
		this.cb = callback;
		// The field starts at 1 but is reset to 0 here, so the chunked non-streaming read runs
		// only if the caller sets readMode to 1 after construction.
		readMode = 0;
		// streaming is still false at this point, so the pooled client is always built here.
		if (!streaming) {
			configureClient();
		}
	}
	
	/**
	 * set timeout, 15s by default
	 * @param timeout milliseconds
	 */
	public void setTimeout(int timeout) {
		// Needs a non-null client, so this fails after release. In streaming mode execute replaces
		// the client, so a timeout set here does not reach that request.
		final HttpParams httpParams = client.getParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
	}
	
	/**
	 * http cookie兼容处理<br>
	 */
	CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {
		// Each spec parses cookies like BrowserCompatSpec, but its empty validate accepts every
		// cookie, including ones whose domain or path does not match the origin.
		public CookieSpec newInstance(HttpParams params) {
			return new BrowserCompatSpec() {
				@Override 
				public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
					// cookies are accepted without validation
				}
			};
		}
	};

	/**
	 * Pool of 10 connections per route and 10 in total; 15000 ms serves as the pool wait, read and
	 * connect timeout.
	 */
	private void configureClient() {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setTimeout(params, timeoutMillis);

		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(maxConnectionsPerRoute));
		ConnManagerParams.setMaxTotalConnections(params, 10);

		HttpConnectionParams.setSoTimeout(params, timeoutMillis);

		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		
		// register http and https
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

		client = new DefaultHttpClient(manager, params);
		
		// Failed executions are retried by RetryHandler for up to maxRetries (5) further attempts.
		client.setHttpRequestRetryHandler(new RetryHandler(maxRetries));	
	}

	@Override
	public final void execute() throws Exception, OutOfMemoryError {
		// A handler with no URL makes execute return without any callback or signal.
		if (cb == null || cb.url == null) {
			return;
		}
		
		if (!streaming) {
			// Registers the lenient spec under the name "10006" and selects that name as the
			// cookie policy, so response cookies go through it.
			client.getCookieSpecs().register("10006", cookieSpecFactory);
			client.getParams().setParameter("http.protocol.cookie-policy", "10006");
		}else {
			// Streaming requests use a fresh default client, so the pool limits, timeouts, retry
			// handler and lenient cookie policy from configureClient do not apply.
			client = new DefaultHttpClient();
		}
		
		HttpResponse response;
		
		urlBuilder.append(cb.url);

		// params take precedence and are sent as a form POST. Otherwise data or stream is posted
		// as a raw body. With none of them a GET is sent.
		if (cb.data != null || cb.stream != null || cb.params!=null) {
			if (cb.params != null) {
				// Post the parameters as a form

		        HttpPost httppost = new HttpPost(URI.create(cb.url));
		        request = httppost;
		        
		        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		        
		        Set<String> keys = cb.params.keySet();

		        StringBuffer curl = new StringBuffer();

		        // The query string only feeds fullUrl; the request still goes to cb.url with the
		        // parameters in the form body. Example: params {a=1, b=2} add "?a=1&b=2" in
		        // HashMap key order, unencoded.
		        this.urlBuilder.append("?");
		        for (Iterator<String> i = keys.iterator(); i.hasNext();) {

		            String key = i.next();
		            
		            String keyvalue = key + "=" + cb.params.get(key);
		            
			        nvps.add(new BasicNameValuePair(key, cb.params.get(key)));
			        curl.append(
			            		keyvalue
			            	);
		            this.urlBuilder.append(
		            		keyvalue
		            	);
		            if (i.hasNext()) {
		                this.urlBuilder.append("&");
		            }
		        }
		        
		        httppost.setEntity(new UrlEncodedFormEntity(nvps, cb.charset));
		        response = client.execute(httppost);
				
		        
			}else{
				HttpPost post = new HttpPost(URI.create(cb.url));
				request = post;
				// A stream takes precedence over data, and cb.length is sent as its content
				// length.
				if (cb.stream != null) {
					InputStream input = cb.stream;
					post.setEntity(new InputStreamEntity(input, cb.length));
				} else {
					ByteArrayInputStream input = new ByteArrayInputStream(cb.data);
					post.setEntity(new InputStreamEntity(input, cb.data.length));
				}
				response = client.execute(post);
			}
			
		}else {
			HttpGet get = new HttpGet(URI.create(cb.url));
			request = get;
			response = client.execute(get);
		}
		cb.fullUrl = urlBuilder.toString();
		// Only exactly 200 passes; any other code, including other 2xx codes, throws before any
		// callback.
		int code = response.getStatusLine().getStatusCode();
		
		if (code != 200) {
			throw new Exception("Http response code is : " + code);
		}
		
		if (streaming) {
			byte buf[] = new byte[8192];
			HttpEntity entity = response.getEntity();
			// getContentLength returns -1 when the length is unknown, which selects the
			// random-progress branch below.
			long totalBytes = entity.getContentLength();
			int totalRead = 0;
			int lastProgress = 0;

			BufferedInputStream bis = new BufferedInputStream(entity.getContent());

			while (true) {
				int len = bis.read(buf);

				if (len == -1) {
					if (totalBytes == -1) {
						// With an unknown length, the end of the body is reported as an empty
						// chunk at 100 percent.
						cb.onChunk(new byte[0], 0, 100);
						dispatch(cb, Task.Signal.WAKE_UP);
					}
					break;
				}
				
				if (totalBytes == -1) {
					// unknown length: advance the progress by a random step
					cb.onChunk(buf, len, progress);
					// Progress grows by a random 0 to 9 per chunk until it reaches 90 or more, so
					// 100 is reported only by the final empty chunk.
					if (progress < 90) {
						Random r = new Random(System.currentTimeMillis());
						progress += Math.abs(r.nextInt())%10;
						dispatch(cb, Task.Signal.WAKE_UP);
					}
					continue;
				}
				totalRead += len;
				
				// Example: 4096 of 16384 bytes read gives 25.
				progress = (int) ((totalRead * 1.0 / totalBytes) * 100);
				
				cb.onChunk(buf, len, progress);
				// While lastProgress is 0, every chunk with a nonzero percent wakes. lastProgress
				// moves only when percent exceeds it by more than 4 or reaches 100. For example,
				// percents 2, 3, 6, 9, 12 wake at 2, 3, 6 and 12.
				if (progress > 0 && lastProgress == 0) {
					dispatch(cb, Task.Signal.WAKE_UP);
				}
				if (progress > (lastProgress + 4) || progress == 100) {
					
					lastProgress = progress;
					dispatch(cb, Task.Signal.WAKE_UP);
				}	
				
			} 
		} else if (readMode == 1) {
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			// With a known length, chunks report 0 percent until the running total reaches the
			// length. That chunk reports 100 and reading stops, followed by a single WAKE_UP.
			if (length != -1) {
				int total = 0;
				byte[] buf = new byte[8192];
				BufferedInputStream bis = new BufferedInputStream(entity.getContent());
				while (true) {
					int len = bis.read(buf);
					if (len == -1) {
						break;
					}
					total += len;
					
					if (total >= length) {
						cb.onChunk(buf, len, 100);
						break;
					}else {
						cb.onChunk(buf, len, 0);
					}
				}
				dispatch(cb, Task.Signal.WAKE_UP);
			}else {
				// With an unknown length, the whole body is buffered in memory and passed to
				// onData in one call.
				cb.onData(EntityUtils.toByteArray(response.getEntity()));
				dispatch(cb, Task.Signal.WAKE_UP);
			}
		}else {
			cb.onData(EntityUtils.toByteArray(response.getEntity()));
			dispatch(cb, Task.Signal.WAKE_UP);
		}
		Logger.logInfo(HttpDownloadTask.class.getName(), request.getURI().toString());
	}

	@Override
	public boolean isPersistent() {
		return false;
	}
	
	@Override
	public void release() {
		// abort stops an execution still running on this request's connection.
		if (request != null) {
			request.abort();
		}
		// With cb null, a later execute returns at its first check.
		client = null;
		cb = null;
		super.release();
	}
	
	@Override
	public void abort() {
		aborted = true;
		super.abort();
	}

	@Override
	public final int getType() {
		return -12287;
	}
}
