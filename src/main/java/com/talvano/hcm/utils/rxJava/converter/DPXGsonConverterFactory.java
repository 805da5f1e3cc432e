/*
 * Retrofit converter factory that holds one Gson instance. Responses are decoded by a
 * DPXGsonResponseBodyConverter built for the target type, and request bodies are encoded by a
 * DPXGsonRequestBodyConverter given Gson's adapter for the parameter type. Instances come only
 * from the create methods because the constructor is private.
 */
package com.talvano.hcm.utils.rxJava.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class DPXGsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static DPXGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static DPXGsonConverterFactory create(Gson gson) {
        return new DPXGsonConverterFactory(gson);
    }

    private final Gson gson;

    private DPXGsonConverterFactory(Gson gson) {
        // Rejects a null Gson when the factory is made, so both converter methods use the field
        // without checking it.
        Objects.requireNonNull(gson, "gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // Logs every time Retrofit asks this factory for a response converter.
        Logger.e("dpxGsonResponseBodyConverter");
        DPXGsonResponseBodyConverter<?> dpxGsonResponseBodyConverter = null;
        try {
            dpxGsonResponseBodyConverter = new DPXGsonResponseBodyConverter<>(gson, type);
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        // If the constructor threw, the message is logged and null is returned; Retrofit then asks
        // the next factory and fails if none can convert the type.
        return dpxGsonResponseBodyConverter;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter for the body's declared type is resolved here and passed to the converter
        // along with gson.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DPXGsonRequestBodyConverter<>(gson, adapter);
    }
}
