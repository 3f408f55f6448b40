/*
 * Turns a Gson tree node into a GeoJSON Feature by writing it back to text and parsing that with
 * org.json. Malformed input yields null instead of an exception, and GeoJSONTypeAdapter then
 * leaves such features out.
 */
package no.syrorix.skanpark.network;

import com.cocoahero.android.geojson.Feature;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureDeserializer implements JsonDeserializer<Feature> {
    @Override
    public Feature deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            return new Feature(new JSONObject(jsonElement.toString()));
        } catch (JSONException e) {
        }
        return null;
    }
}
