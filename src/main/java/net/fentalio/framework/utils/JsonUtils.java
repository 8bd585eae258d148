package net.fentalio.framework.utils;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import net.fentalio.framework.db.BaseEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON through one shared Gson. A BaseEntity is written and read as the flat object of its
 * column values.
 */
public class JsonUtils {
    private static final Gson sGson = new GsonBuilder()
            .registerTypeHierarchyAdapter(BaseEntity.class, new BaseEntityAdapter())
            .setExclusionStrategies(new com.google.gson.ExclusionStrategy() {   // a screen's Context (a print template's) is no data
                @Override
                public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
                    return android.content.Context.class.isAssignableFrom(f.getDeclaredClass());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static Gson getGson() {
        return sGson;
    }

    public static String toJson(Object obj) {
        return sGson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return sGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return sGson.fromJson(json, typeOfT);
    }

    /**
     * @return the json read as the class of defaultValue, or defaultValue when the json is empty
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, T defaultValue) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return defaultValue;
        }
        T result = (T) sGson.fromJson(json, defaultValue.getClass());
        return result == null ? defaultValue : result;
    }

    /**
     * @return the json read as typeOfT, or defaultValue when the json is empty or reads as null
     */
    public static <T> T fromJson(String json, Type typeOfT, T defaultValue) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return defaultValue;
        }
        T result = sGson.fromJson(json, typeOfT);
        return result == null ? defaultValue : result;
    }

    public static <T> T fromJSONObject(JSONObject jsonObject, Class<T> classOfT) {
        return jsonObject == null ? null : sGson.fromJson(jsonObject.toString(), classOfT);
    }

    public static <T> List<T> fromJSONArray(JSONArray jsonArray, Class<T> classOfT) {
        List<T> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.opt(i);
            result.add(item == null || item == JSONObject.NULL ? null : sGson.fromJson(item.toString(), classOfT));
        }
        return result;
    }

    /**
     * @param jsonArray the text of a JSON array
     * @return its items read as classOfT; an empty list for an empty text or "null"
     */
    public static <T> List<T> fromJSONArray(String jsonArray, Class<T> classOfT) {
        List<T> result = new ArrayList<>();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(jsonArray)) {
            return result;
        }
        JsonElement array = JsonParser.parseString(jsonArray);
        if (!array.isJsonArray()) {
            return result;
        }
        for (JsonElement item : array.getAsJsonArray()) {
            result.add(item == null || item.isJsonNull() ? null : sGson.fromJson(item, classOfT));
        }
        return result;
    }

    private static class BaseEntityAdapter implements JsonSerializer<BaseEntity>, JsonDeserializer<BaseEntity> {
        @Override
        public JsonElement serialize(BaseEntity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            for (Map.Entry<String, Object> entry : src.getValues().valueSet()) {
                Object value = entry.getValue();
                jsonObject.add(entry.getKey(), value == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(value)));
            }
            return jsonObject;
        }

        @Override
        public BaseEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            try {
                Class<?> rawType = com.google.gson.reflect.TypeToken.get(typeOfT).getRawType();
                BaseEntity entity = (BaseEntity) rawType.getDeclaredConstructor().newInstance();
                ContentValues values = new ContentValues();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value == null || value.isJsonNull()) {
                        values.putNull(entry.getKey());
                    } else if (value.isJsonPrimitive()) {
                        values.put(entry.getKey(), value.getAsString());
                    } else {
                        values.put(entry.getKey(), value.toString());
                    }
                }
                entity.setValues(values);
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
