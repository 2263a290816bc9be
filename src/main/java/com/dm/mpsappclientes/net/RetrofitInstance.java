/*
 * Builds Retrofit clients for the Api interface, choosing the server base URL when called, and
 * both factory methods use the same Gson setup. Each factory tries the company held by
 * CompanyModel first, then the server_ip value saved in the login_var preferences, then a built-in
 * default. Every call builds a new OkHttpClient and a new Retrofit. getInstance uses very long
 * timeouts, while getInstanceForSplash uses short ones so that early requests fail quickly.
 */
package com.dm.mpsappclientes.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.dm.mpsappclientes.models.CompanyModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {

    // Método para crear el Gson con los adaptadores configurados
    public static Gson createGson() {
        // Double and double, and Float and float, are registered separately because Gson looks up
        // adapters by exact type, so a primitive field such as Company.tasa_itbis only uses the
        // adapter registered for double.class.
        return new GsonBuilder()
                .registerTypeAdapter(Double.class, new EuropeanNumberTypeAdapter())
                .registerTypeAdapter(double.class, new EuropeanNumberTypeAdapter())
                .registerTypeAdapter(Float.class, new EuropeanFloatTypeAdapter())
                .registerTypeAdapter(float.class, new EuropeanFloatTypeAdapter())
                .create();
    }

    public static Api getInstance(Context context) {

        String ipServer = null;

        if(CompanyModel.getCompany() != null) {
            CompanyModel companyModel = CompanyModel.getCompany();

            ipServer = companyModel.getIpserver();

        }

        // Reached when no company is loaded or the loaded one has no ipserver; this is the only
        // case where the context is read.
        if(ipServer == null) {
            SharedPreferences sp = context.getSharedPreferences("login_var", Context.MODE_PRIVATE);
            ipServer = sp.getString("server_ip", null);
        }

        if(ipServer == null) {
            ipServer = "http://cloud.server.example:81/clientes/app/";

        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // 1000 seconds is about 16.7 minutes for each of connect, read and write, so a stalled
        // request can hold its callback that long.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.SECONDS)
                .readTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        // Usar el método createGson() para crear el Gson
        Gson gson = createGson();

        // baseUrl throws IllegalArgumentException unless the URL ends with a slash, so the company
        // value or the stored value must keep that form for the relative paths in Api to resolve.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ipServer)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(Api.class);
    }

    public static Api getInstanceForSplash(Context context) {

        String ipServer = null;

        if (CompanyModel.getCompany() != null && CompanyModel.getCompany().getIpserver() != null) {
            ipServer = CompanyModel.getCompany().getIpserver();
        }

        if (ipServer == null) {
            SharedPreferences sp = context.getSharedPreferences("login_var", Context.MODE_PRIVATE);
            ipServer = sp.getString("server_ip", null);
        }

        if (ipServer == null) {
            ipServer = "http://cloud.server.example:81/clientes/app/";
        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Connect gives up after 20 seconds and read or write after 25, compared with the
        // 1000-second limits in getInstance.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        // Usar el método createGson() para crear el Gson
        Gson gson = createGson();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ipServer)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(Api.class);
    }

}
