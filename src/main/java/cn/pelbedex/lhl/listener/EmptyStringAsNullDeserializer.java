/*
 * A Gson deserializer for String values that turns an empty JSON string primitive into null and
 * returns every other value through getAsString.
 */
package cn.pelbedex.lhl.listener;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class EmptyStringAsNullDeserializer implements JsonDeserializer<String> {

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only an empty primitive matches, so "" becomes null while "0" or " " stay as they are.
        if (json.isJsonPrimitive() && json.getAsString().isEmpty()) {
            return null;
        }
        return json.getAsString();
    }
}
