package org.torvodor.helper;

import android.os.Handler;
import android.os.Looper;

import org.torvodor.network.NetworkApi;
import org.torvodor.utils.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the NetworkApi against Config.API_URL. The scalars converter comes before Gson, so String and
 * Integer answers and bare int and String bodies travel as plain text.
 */
public class RetrofitHelper {

    /**
     * Each call builds a new Retrofit and service. Converter order matters because the first
     * factory that accepts a type handles it.
     */
    public NetworkApi getNetworkApi() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.API_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks run on the main thread, as Retrofit does by default on a device
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(NetworkApi.class);
    }
}
