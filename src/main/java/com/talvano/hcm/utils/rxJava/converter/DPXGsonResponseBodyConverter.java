package com.talvano.hcm.utils.rxJava.converter;

import com.google.gson.Gson;
import com.talvano.hcm.utils.rxJava.exception.ServerResponseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a response body as JSON of the declared type with the factory's Gson. Success or failure
 * inside the envelope is left to the callers (BasicResponse.isSuccess, BaseResultBean.getSuccess);
 * an empty body can't be turned into a value and is reported as a ServerResponseException.
 */
public class DPXGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;

    DPXGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            String json = value.string();
            T result = gson.fromJson(json, type);
            if (result == null) {
                throw new ServerResponseException("服务器返回数据为空");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
