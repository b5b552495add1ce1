/*
 * Provides the app-wide Gson, OkHttpClient and Retrofit singletons. Retrofit is built on that same
 * client and Gson, so every API call passes through authorize. Authorize adds the stored session
 * token as a bearer header and reports a 401 reply to the session manager. WebSocketViewModel
 * injects this client too, so its handshake goes through the same interceptor.
 */
package com.fensaren.phone_app.di;

import api.ApiEnvironment;
import com.fensaren.project_common.net.ApiException;
import com.google.gson.Gson;
import dagger.Module;
import dagger.Provides;
import java.io.IOException;
import javax.inject.Singleton;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import session.SessionManager;
import session.TokenHolder;

/** Gson, the HTTP client (session token in, a 401 ends the session) and Retrofit on the backend's base URL. */
@Module
public final class NetworkModule {
  /**
   * The class has only static providers, so Dagger never needs an instance.
   */
  private NetworkModule() {}

  @Provides
  @Singleton
  public static Gson gson() {
    return new Gson();
  }

  @Provides
  @Singleton
  public static OkHttpClient okHttpClient() {
    // An application interceptor runs once per call, before any redirects or retries.
    return new OkHttpClient.Builder().addInterceptor(NetworkModule::authorize).build();
  }

  @Provides
  @Singleton
  public static Retrofit retrofit(OkHttpClient client, Gson gson) {
    return new Retrofit.Builder()
        .baseUrl(ApiEnvironment.INSTANCE.getBaseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build();
  }

  /**
   * An empty token sends the request unchanged. A 401 ends the session, but the response is still
   * returned, so the caller sees the failure as well.
   */
  static Response authorize(Interceptor.Chain chain) throws IOException {
    String token = TokenHolder.INSTANCE.getToken();
    Request request = chain.request();
    if (!token.isEmpty()) {
      request = request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
    Response response = chain.proceed(request);
    if (response.code() == ApiException.UNAUTHORIZED) {
      SessionManager.INSTANCE.onUnauthorized();
    }
    return response;
  }
}
