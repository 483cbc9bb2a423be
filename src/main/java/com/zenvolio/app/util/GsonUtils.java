/*
 * Provides a shared Gson with a Boolean adapter, registered for both boolean and Boolean, that
 * reads JSON booleans, numbers, strings and null. The helpers return null for null input instead
 * of calling Gson.
 */
package com.zenvolio.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class GsonUtils{

	private static final TypeAdapter<Boolean> booleanAdapter =
			new TypeAdapter<Boolean>() {
				@Override public Boolean read(JsonReader in) throws IOException {
					JsonToken jsonToken = in.peek();
					switch (jsonToken) {
						case BOOLEAN:
							return in.nextBoolean();
						case NULL:
							in.nextNull();
							return null;
						case NUMBER:
							// nextInt reads an int, so 0 gives false and 1 or -2 gives true; a
							// number like 1.5 makes it throw.
							return in.nextInt() != 0;
						case STRING:
							// parseBoolean gives true only for "true" in any case, so "yes" or "1"
							// as a string reads as false.
							return Boolean.parseBoolean(in.nextString());
						default:
							throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + jsonToken);
					}
				}

				@Override public void write(JsonWriter out, Boolean value) throws IOException {
					if (value == null) {
						out.nullValue();
					} else {
						out.value(value);
					}
				}
			};
	public static Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, booleanAdapter)
			.registerTypeAdapter(boolean.class, booleanAdapter).create();

	public static <T> T fromJson(String json, Class<T> classOfT){
		if(json == null){
			return null;
		}
		return gson.fromJson(json, classOfT);
	}

	public static <T> T fromJson(String json, Type typeOfT){
		if(json == null){
			return null;
		}
		return gson.fromJson(json, typeOfT);
	}

	public static String toJson(Object src){
		if(src == null){
			return null;
		}
		// The runtime class is passed, so a subclass's own fields are serialized too.
		return gson.toJson(src, src.getClass());
	}


}
