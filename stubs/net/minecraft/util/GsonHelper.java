// Stand-in for Minecraft's net.minecraft.util.GsonHelper: only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    public static float getAsFloat(JsonObject json, String key, float fallback) {
        return json.has(key) ? getAsFloat(json, key) : fallback;
    }

    public static float getAsFloat(JsonObject json, String key) {
        // A present non-number also gets the missing message here; Minecraft reports it as a wrong
        // type.
        if (!json.has(key) || !json.get(key).isJsonPrimitive() || !json.getAsJsonPrimitive(key).isNumber())
            throw new JsonSyntaxException("Missing " + key + ", expected a number");
        return json.get(key).getAsFloat();
    }

    public static String getAsString(JsonObject json, String key) {
        if (!json.has(key) || !json.get(key).isJsonPrimitive())
            throw new JsonSyntaxException("Missing " + key + ", expected a string");
        return json.get(key).getAsString();
    }
}
