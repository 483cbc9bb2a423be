/*
 * Shares one Gson instance whose Boolean handling accepts JSON booleans, numbers and strings as
 * well as null. The null-guarded fromJson and toJson wrappers use it.
 */
package com.zenvolio.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class GsonUtil {
    /**
     * Lenient reader for Boolean fields. A number is true when non-zero (1 gives true, 0 gives
     * false). A string is true only for "true" in any letter case. Writing emits a plain JSON
     * boolean or null.
     */
    private static final TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
        @Override
        public Boolean read(JsonReader reader) throws IOException {
            JsonToken peek = reader.peek();
            Boolean result;
            switch (peek) {
                case BOOLEAN:
                    result = reader.nextBoolean();
                    break;
                case NULL:
                    reader.nextNull();
                    result = null;
                    break;
                case NUMBER:
                    // nextInt throws if the number is not an integer, for example 0.5.
                    result = reader.nextInt() != 0;
                    break;
                case STRING:
                    result = Boolean.parseBoolean(reader.nextString());
                    break;
                default:
                    // Objects and arrays end up here and abort parsing of the whole document.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
            return result;
        }

        @Override
        public void write(JsonWriter jsonWriter, Boolean aBoolean) throws IOException {
            if (aBoolean == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.value(aBoolean);
            }
        }
    };
    /**
     * The adapter is registered for both the wrapper and the primitive type, so boolean fields get
     * the same lenient parsing.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, booleanAdapter)
            .registerTypeAdapter(boolean.class, booleanAdapter)
            .create();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Null JSON gives null without calling Gson.
        if (json == null) return null;
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (json == null) return null;
        // Unchecked cast: a mismatch between typeOfT and the caller's T shows up later as a
        // ClassCastException at the use site.
        return (T) gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        if (src == null) return null;
        // Serializes by the object's runtime class, so subclass fields are included.
        return gson.toJson(src, src.getClass());
    }

}
