package obd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renromex.obd2.R;

import com.renromex.obd2.api.RenroMexAPI;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitClient {
	public static Retrofit r;
	public static Context appContext;
	
	/**
	 * Lazily builds one shared client. Later calls reuse it and ignore any new settings.
	 */
	public static Retrofit getRetrofit() {
		if (r == null) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			// The BODY level would otherwise print the token verbatim.
			interceptor.redactHeader("Authorization");

			OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.addInterceptor(interceptor)
				.addInterceptor(new LoggingInterceptor())
				.build();

			r = new Retrofit.Builder()
				.baseUrl(baseUrl())
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(new Handler(Looper.getMainLooper())::post)
				.client(client)
				.build();
		}
		return r;
	}
	
	/**
	 * The backend's address: the setting "api_base_url" in prefs "app_settings" when one is saved,
	 * else the string resource api_base_url. Read once, when the client is built (after init).
	 */
	public static String baseUrl() {
		return appContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
				.getString("api_base_url", appContext.getString(R.string.api_base_url));
	}

	/** Keeps the application context that LoggingInterceptor logs with. */
	public static void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	/** The API, or null before init: requests log through appContext. */
	public static RenroMexAPI getApi() {
		return appContext != null ? createApi() : null;
	}

	public static RenroMexAPI createApi() {
		return getRetrofit().create(RenroMexAPI.class);
	}
}
