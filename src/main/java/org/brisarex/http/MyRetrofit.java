/*
 * Holds one process-wide Retrofit configured with the server base URL, a Gson converter and an
 * RxJava2 adapter, and creates service interfaces from it. The first call to get() loads the
 * holder class, whose constructor fills the static retrofit field that createService then reads.
 */
package org.brisarex.http;

import com.google.gson.GsonBuilder;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.brisarex.BaseConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 单例，通过 MyRetrofit.get().createService(xxxx.class) 创建接口实例
 */

public class MyRetrofit {

    public static volatile Retrofit retrofit = null;

    public static MyRetrofit get() {
        return SingletonHolder.getInstance();
    }

    private static final class SingletonHolder {
        public static final MyRetrofit INSTANCE = new MyRetrofit();

        public static MyRetrofit getInstance() {
            return INSTANCE;
        }
    }

    private MyRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL is read once here, so later changes to BaseConfig.serverUrl() are not seen;
        // Rx calls from generated services subscribe on the io scheduler by default.
        builder.baseUrl(BaseConfig.serverUrl())
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        retrofit = builder.client(clientBuilder.build()).build();
    }

    public <T> T createService(Class<T> clz) {
        return retrofit.create(clz);
    }
}
