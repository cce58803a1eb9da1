/*
 * Builds Retrofit service proxies for the backend. Every createService variant makes a fresh
 * Retrofit instance and OkHttp client, and all of them share one static Gson and one static
 * on-disk response cache. The variants differ only in which access token is attached and whether
 * the X-NOBLOCK header is sent. Requests pass through an application interceptor that adds JSON,
 * API and auth headers, and responses pass through a network interceptor that rewrites their
 * caching rules.
 */
package com.quavilor.android.retrofit;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.DebugFlags;
import com.quavilor.android.other.json.UriDeserializer;
import com.quavilor.android.other.json.UriSerializer;
import com.quavilor.android.retrofit.classes.AccessToken;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuavilorApi {
    private static final String TAG = "QuavilorApi";
    /**
     * Created on the first client build and reused by every later client; it stays null until
     * then, which clearCache checks for.
     */
    private static Cache cache;

    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            final int onlineCacheTime = 5; // 5 seconds
            final int offlineCacheTime = 60 * 60 * 24; // 1 day
            Response originalResponse = chain.proceed(chain.request());
            // When online, a response may be reused for 5 seconds; when offline it is marked
            // usable from cache for up to 86400 seconds (one day) past staleness.
            if (BluetoothSupport.isNetworkConnected()) {
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + onlineCacheTime)
                        .build();
            } else {
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + offlineCacheTime)
                        .build();
            }
        }
    };

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_X_API = "X-API";
    private static final String HEADER_X_NO_BLOCK = "X-NOBLOCK";

    private static final String HEADER_VALUE_APPLICATION_JSON = "application/json";

    /**
     * serializeNulls sends null fields as explicit JSON nulls; Uri fields are converted by the
     * registered adapters in both directions.
     */
    private static Gson gson = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Uri.class, new UriSerializer())
            .registerTypeAdapter(Uri.class, new UriDeserializer())
            .create();

    public static <S> S createService(Class<S> serviceClass) {
        // No token: in production the interceptor sends no Authorization header, and elsewhere it
        // sends only the basic-auth header.
        return createService(serviceClass, null, false);
    }

    public static <S> S createServiceAuthenticated(Class<S> serviceClass) {
        // Reads the token from SessionManager when the proxy is created, so a proxy made before
        // sign-in keeps a null token even after sign-in.
        return createService(serviceClass, SessionManager.getAccessTokenObject(), false);
    }

    public static <S> S createServiceAuthenticated(Class<S> serviceClass, AccessToken accessToken) {
        return createService(serviceClass, accessToken, false);
    }

    public static <S> S createServiceBlockAuthenticated(Class<S> serviceClass) {
        // The only factory whose requests omit X-NOBLOCK.
        return createService(serviceClass, SessionManager.getAccessTokenObject(), true);
    }

    private static <S> S createService(Class<S> serviceClass, final AccessToken accessToken, final boolean isBlocked) {
        // A new Retrofit and client are built on every call; only the Gson and the cache are
        // reused.
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(AppConfig.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(provideOkHttpClient(accessToken, isBlocked)).build();
        return restAdapter.create(serviceClass);
    }

    private static OkHttpClient provideOkHttpClient(final AccessToken accessToken, final boolean isBlocked) {
        return createOkHttpNetworkClientWithInterceptor(accessToken, isBlocked);
    }

    public static OkHttpClient createOkHttpNetworkClientWithInterceptor(final AccessToken accessToken, boolean isBlocked) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect and read each wait up to 60 seconds, and OkHttp retries failed connections.
        httpClient.retryOnConnectionFailure(true);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);

        // Added first as an application interceptor, so the headers are already on the request
        // when the later logging interceptors and the cache see it.
        httpClient.addInterceptor(tokenInterceptor(accessToken, isBlocked));

        // As a network interceptor it runs only for responses that come over the network, before
        // the cache stores them, so the rewritten Cache-Control is the value that gets cached.
        httpClient.addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);

        File httpCacheDirectory = new File(QuavilorApplication.getAppContext().getCacheDir(), "responses");
        // 10 * 1024 * 1024 = 10,485,760 bytes; OkHttp evicts older entries past that size.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        // One cache per folder: two OkHttp caches on one folder corrupt each other's entries.
        if (cache == null || !cache.directory().equals(httpCacheDirectory)) {
            cache = new Cache(httpCacheDirectory, cacheSize);
        }
        httpClient.cache(cache);

        // Outside production the client gets an explicit TLS setup built from the platform
        // defaults; any failure is logged, and the builder then keeps OkHttp's own defaults.
        if (!AppConfig.isProduction) {
            try {
                // The platform's own certificate and host checks, as in production
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new java.security.SecureRandom());

                // Create an ssl socket factory with the platform's trust manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // Casts the first platform trust manager to X509TrustManager; a ClassCastException
                // lands in the catch below.
                httpClient.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);
                httpClient.hostnameVerifier(OkHostnameVerifier.INSTANCE);
            } catch (Exception e) {
                Log.e(TAG, "createOkHttpNetworkClientWithInterceptor: ", e);
            }
        }

        // Body-level logging prints full requests and responses, headers included, to logcat.
        if (DebugFlags.isEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
            httpClient.addInterceptor(new HttpLoggingInterceptor());
        }

        return httpClient.build();
    }

    private static Interceptor tokenInterceptor(final AccessToken accessToken, final boolean isBlocked) {
        return new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // header() replaces any value that the service method already set for these names.
                Request.Builder requestBuilder = original.newBuilder()
                        .header(HEADER_ACCEPT, HEADER_VALUE_APPLICATION_JSON)
                        .header(HEADER_X_API, "true");
                if (!isBlocked) {
                    requestBuilder.header(HEADER_X_NO_BLOCK, "true");
                }

                // In production the token goes in the Authorization header. Elsewhere,
                // Authorization carries basic auth and the token moves to an access_token query
                // parameter appended after any existing ones.
                if (AppConfig.isProduction) {
                    if (accessToken != null) {
                        requestBuilder = requestBuilder.header(HEADER_AUTHORIZATION, accessToken.getHeaderValue());
                    }
                } else {
                    requestBuilder.header(HEADER_AUTHORIZATION, getBasicAuth());
                    if (accessToken != null) {
                        HttpUrl newUrl = original.url().newBuilder()
                                .addQueryParameter("access_token", accessToken.getAccessToken())
                                .build();
                        requestBuilder.url(newUrl);
                    }
                }

                // Keeps the original method and body; only the headers, and possibly the URL,
                // change.
                Request request = requestBuilder.method(original.method(), original.body()).build();

                return chain.proceed(request);
            }
        };
    }

    /** Answers are cached by address, not by token: sign-out empties them for the next account. */
    public static void clearCache() {
        try {
            if (cache != null) cache.evictAll();
        } catch (IOException e) {
            Log.e(TAG, "clearCache: ", e);
        }
    }

    /**
     * Base64 with NO_WRAP, so no trailing newline ends up inside the header value.
     */
    private static String getBasicAuth() {
        return "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP);
    }
}
