/*
 * Converts a model display entry between JSON and JModelDisplay with Gson. deserialize reads three
 * optional three-number arrays, and serialize writes them back. Rotation is held in radians in
 * memory but written in degrees in JSON, so the two methods convert in opposite directions. A
 * value therefore round-trips: 90 is read as about 1.5708 and written back as 90.
 */
package fr.belbelia.rpeditor.json.serializers.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.json.data.model.JModelDisplay;

import java.lang.reflect.Type;

import org.joml.Vector3d;

public class JModelDisplaySerializer implements JsonSerializer<JModelDisplay>, JsonDeserializer<JModelDisplay> {

    private static final String TRANSLATION_KEY = "translation";
    private static final String ROTATION_KEY = "rotation";
    private static final String SCALE_KEY = "scale";

    public JModelDisplaySerializer() {
    }

    @Override
    public JModelDisplay deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Check if jsonElement is a json object
        if (!jsonElement.isJsonObject()) {
            // Only a JSON object is accepted; an array or primitive at this position fails here
            // before any key is read.
            throw new JsonParseException("The JsonElement should be a JsonObject");
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Read translation, rotation (degrees to radians) and scale, using defaults when absent
        Vector3d translation = jsonObject.has(TRANSLATION_KEY)
                ? JModelSerializer.arrayToVector(jsonObject.get(TRANSLATION_KEY).getAsJsonArray())
                : new Vector3d(0, 0, 0);

        // When a key is present its value must be an array, or getAsJsonArray throws. An absent
        // translation or rotation falls back to zero on every axis.
        Vector3d rotation = jsonObject.has(ROTATION_KEY)
                ? JModelSerializer.arrayToVector(jsonObject.get(ROTATION_KEY).getAsJsonArray())
                : new Vector3d(0, 0, 0);
        // The degree-to-radian conversion runs after the default is chosen, so the zero default
        // stays zero; 180 in JSON becomes about 3.1416.
        rotation = new Vector3d(
                Math.toRadians(rotation.x),
                Math.toRadians(rotation.y),
                Math.toRadians(rotation.z)
        );

        // Scale defaults to one on each axis, not zero, so an entry without scale keeps its normal
        // size.
        Vector3d scale = jsonObject.has(SCALE_KEY)
                ? JModelSerializer.arrayToVector(jsonObject.get(SCALE_KEY).getAsJsonArray())
                : new Vector3d(1, 1, 1);

        // Instantiate the class
        JModelDisplay modelDisplay = new JModelDisplay(translation, scale, rotation);

        modelDisplay.resetSaveState();
        return modelDisplay;
    }

    @Override
    public JsonElement serialize(JModelDisplay modelDisplay, Type type, JsonSerializationContext jsonSerializationContext) {
        // Instantiate the json object
        JsonObject jsonObject = new JsonObject();

        // Write translation, scale and rotation (radians to degrees)
        jsonObject.add(TRANSLATION_KEY, JModelSerializer.vectorToArray(modelDisplay.getTranslation()));
        // Keys are written in the order translation, scale, rotation, which differs from the read
        // order. All three are written even when they hold the defaults.
        jsonObject.add(SCALE_KEY, JModelSerializer.vectorToArray(modelDisplay.getScale()));

        Vector3d rotation = modelDisplay.getRotation();
        // The degree values go into a new vector, so the vector returned by getRotation is not
        // changed here.
        rotation = new Vector3d(
                Math.toDegrees(rotation.x),
                Math.toDegrees(rotation.y),
                Math.toDegrees(rotation.z)
        );
        jsonObject.add(ROTATION_KEY, JModelSerializer.vectorToArray(rotation));

        return jsonObject;
    }
}
