package com.evsaza.solar.solarcharger.network;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * An OkHttpUtils callback that parses the reply body into T with Gson. T is read from the
 * subclass's type argument, e.g. new ResultCallback&lt;SetTimeZoneModel&gt;() { ... }.
 */
public abstract class ResultCallback<T> extends Callback<T> {

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(response.body().string(), type);
    }
}
