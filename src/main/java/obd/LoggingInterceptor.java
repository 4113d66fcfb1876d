/*
 * OkHttp interceptor that logs each call through ObdLogger while RetrofitClient.appContext is set:
 * first the method and path with whether an Authorization header is present, then the status,
 * duration and a body preview. A failed call is logged with its exception type and message and
 * rethrown unchanged.
 */
package obd;

import app.diagnostics.ObdLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class LoggingInterceptor implements Interceptor {
	@SuppressWarnings("resource")
	@Override
	public final Response intercept(Chain c) throws IOException {
		Request request = c.request();
		
		// Duration spans the rest of the chain and the network round trip, in wall-clock
		// milliseconds.
		long startTime = System.currentTimeMillis();
		String endpoint = request.url().encodedPath();
		String method = request.method();
		boolean hasAuth = request.header("Authorization") != null;
		
		if (RetrofitClient.appContext != null) {
				ObdLogger.getInstance(RetrofitClient.appContext).logReal("API_REQUEST",
        method + " " + endpoint, hasAuth ? "[با توکن]" :
				"[بدون توکن]", "");
			}
		
		Response response;
		try {
			response = c.proceed(request);
		} catch (IOException e) {
			if (RetrofitClient.appContext != null) {
				ObdLogger.getInstance(RetrofitClient.appContext).logError("API_ERROR",
				method + " " + endpoint + " | خطا: " + e.getClass().getSimpleName() + ": " + e.getMessage());

			}
			throw e;
		}
		
		long duration = System.currentTimeMillis() - startTime;
		int statusCode = response.code();
		// peekBody copies at most 2000 bytes without consuming the response, so the caller still
		// reads the full body; the log keeps 300 characters plus "...".
		ResponseBody body = response.peekBody(2000);
		String responseBody = "";
		
		try {
			responseBody = body.string();
			if (responseBody.length() > 300) {
				responseBody = responseBody.substring(0, 300) + "...";
			}
		} catch (Exception ignored) {}
		
		if (RetrofitClient.appContext != null) {
			ObdLogger.getInstance(RetrofitClient.appContext).logReal("API_RESPONSE",
        method + " " + endpoint + " → HTTP " + statusCode + " (" + duration + "ms)",
        responseBody,
        "");
		}
		
		return response;
	}
}
