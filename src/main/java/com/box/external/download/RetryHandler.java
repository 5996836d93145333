/*
 * Decides whether Apache HttpClient resends a request after an IOException. It checks the attempt
 * count first, then the exception class, then whether the request was already sent, and finally
 * refuses POST.
 */
package com.box.external.download;

import android.os.SystemClock;

import java.io.IOException;
import java.util.HashSet;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler {
	private final int maxRetries;
    private static HashSet<Class<?>> retryExceptions = new HashSet<Class<?>>();
    private static HashSet<Class<?>> noRetryExceptions = new HashSet<Class<?>>();

    static {
        retryExceptions.add(org.apache.http.NoHttpResponseException.class);
        retryExceptions.add(java.net.UnknownHostException.class);
        retryExceptions.add(java.net.SocketException.class);
        
        noRetryExceptions.add(java.io.InterruptedIOException.class);
        noRetryExceptions.add(javax.net.ssl.SSLHandshakeException.class);
    }

    public RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount,
            HttpContext context) {
        Boolean b = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        boolean sent = false;
        if(b != null && b.booleanValue()) {
        	sent = true;
        }
        boolean retry = true;

        // With maxRetries 5, failures on attempts 1 through 5 may be retried; a sixth failure
        // stops.
        retry = (executionCount <= maxRetries);

        // The sets match exact classes only, so subclasses fall through. An exception in neither
        // set is retried only if the request was not yet sent.
        if (!retry || noRetryExceptions.contains(exception.getClass())) {
            retry = false;
        } else if (retryExceptions.contains(exception.getClass())) {
            retry = true;
        } else if (!sent) {
            retry = true;
        }
        if (retry) {
            // Do not retry POST requests
            HttpUriRequest request = (HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            // A request missing from the context also blocks a retry.
            if(request == null || "POST".equals(request.getMethod())) {
                retry = false;
            }
        }
        if (retry) {
        	// The executing thread sleeps one second before each retry.
        	SystemClock.sleep(1000);
        }else {
        	exception.printStackTrace();
        }

        return retry;
    }
}
