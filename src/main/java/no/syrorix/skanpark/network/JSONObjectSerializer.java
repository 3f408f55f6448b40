/*
 * Lets Gson produce org.json JSONObject values by turning the tree node back into text and parsing
 * it. A parse failure is rethrown as JsonParseException, so Gson's caller sees the error rather
 * than a null.
 */
package no.syrorix.skanpark.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectSerializer implements JsonDeserializer<JSONObject> {
    @Override
    public JSONObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            return new JSONObject(jsonElement.toString());
        } catch (JSONException e) {
            throw new JsonParseException("Unable to parse JSON", e);
        }
    }


}
