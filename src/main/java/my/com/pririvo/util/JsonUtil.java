/*
 * Converts objects to and from JSON through one shared Gson with default settings, which works
 * because Gson instances are thread-safe.
 */
package my.com.pririvo.util;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> klass) {
        return GSON.fromJson(json, klass);
    }

    /**
     * Takes a Type for generic targets such as a list of beans, because a Class object cannot
     * carry the element type.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(JsonElement json, Class<T> klass) {
        return GSON.fromJson(json, klass);
    }
}
