/*
 * Reads a GeoJSON FeatureCollection from a Gson stream member by member. The type member is
 * checked, each element of features goes to a private Gson that uses FeatureDeserializer, and any
 * other member is skipped. Features that fail to parse come back null and are left out, so the
 * result may hold fewer features than the array.
 */
package no.syrorix.skanpark.network;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GeoJSONTypeAdapter extends TypeAdapter<FeatureCollection> {

    Gson gson;

    public GeoJSONTypeAdapter() {

        // Built once per adapter. A separate Gson is needed so that Feature elements go through
        // FeatureDeserializer.
        gson = new GsonBuilder().registerTypeAdapter(Feature.class, new FeatureDeserializer()).create();

    }

    @Override
    public void write(JsonWriter out, FeatureCollection value) throws IOException {

    }

    @Override
    public FeatureCollection read(JsonReader in) throws IOException {

        FeatureCollection collection = new FeatureCollection();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.peek()) {
                case NAME:
                    switch (in.nextName()) {
                        case "type":
                            // The check is case-insensitive, so featurecollection passes. If type
                            // is absent no check happens and the collection is still returned.
                            if (!"FeatureCollection".equalsIgnoreCase(in.nextString()))
                                throw new IOException("GeoJSON type must be FeatureCollection");
                            break;
                        case "features":
                            in.beginArray();
                            while (in.hasNext()) {
                                Feature feature = gson.<Feature>fromJson(in, Feature.class);
                                // if parsing is not successfull, the operation will be no-op.
                                if(null != feature)
                                    collection.addFeature(feature);

                            }
                            in.endArray();
                            break;

                        default:
                            in.skipValue();
                    }
                    break;
            }

        }
        in.endObject();

        return collection;

    }
}
