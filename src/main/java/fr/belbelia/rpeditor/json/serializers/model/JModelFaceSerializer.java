/*
 * Converts a single model face between JSON and JModelFace. deserialize requires texture and reads
 * the optional uv, cullface and rotation with defaults. It keeps the raw JSON object in the
 * result. serialize returns the object from getBaseObject instead of writing the fields out again,
 * and arrayToFloatArray turns the uv list into floats.
 */
package fr.belbelia.rpeditor.json.serializers.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.json.data.model.JModelFace;

import java.lang.reflect.Type;

public class JModelFaceSerializer implements JsonSerializer<JModelFace>, JsonDeserializer<JModelFace> {

    private static final String UV_KEY = "uv";
    private static final String TEXTURE_KEY = "texture";
    private static final String CULLFACE_KEY = "cullface";
    private static final String ROTATION_ANGLE_KEY = "rotation";

    public JModelFaceSerializer() {
    }

    @Override
    public JModelFace deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Check if jsonElement is a json object
        if (!jsonElement.isJsonObject()) {
            throw new JsonParseException("The JsonElement should be a JsonObject");
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Get uv as an array of floats (if not set, use default value [0, 0, 0, 0])
        float[] uv = {0.0f, 0.0f, 0.0f, 0.0f};
        // The uv array is copied at whatever length it has; nothing here enforces four values.
        if (jsonObject.has(UV_KEY)) {
            uv = arrayToFloatArray(jsonObject.get(UV_KEY).getAsJsonArray());
        }

        // Get texture (if not set, throw an exception)
        if (!jsonObject.has(TEXTURE_KEY)) {
            // Texture is the only required key, and it is read as a string.
            throw new JsonParseException(String.format("The key '%s' could not be found.", TEXTURE_KEY));
        }
        String texture = jsonObject.get(TEXTURE_KEY).getAsString();

        // Get cullface possible value (if not set, used default value null)
        JModelFace.Face cullface = null;
        if (jsonObject.has(CULLFACE_KEY)) {
            // Cullface is null when absent. A present value is upper-cased and must match a
            // JModelFace.Face constant, or valueOf throws IllegalArgumentException.
            cullface = JModelFace.Face.valueOf(
                    jsonObject.get(CULLFACE_KEY).getAsString().toUpperCase()
            );
        }

        // Get rotation angle (if not set, used default value 0)
        float rotationAngle = 0;
        if (jsonObject.has(ROTATION_ANGLE_KEY)) {
            // The face rotation is kept as the number given, with no degree-to-radian conversion,
            // unlike the element and display rotations.
            rotationAngle = jsonObject.get(ROTATION_ANGLE_KEY).getAsFloat();
        }

        // Create and return the object
        JModelFace modelFace = new JModelFace(
                jsonObject,
                uv,
                texture,
                cullface,
                rotationAngle
        );

        modelFace.resetSaveState();
        return modelFace;
    }

    @Override
    public JsonElement serialize(JModelFace modelFaceData, Type type, JsonSerializationContext jsonSerializationContext) {
        // The output is exactly what getBaseObject returns; none of the face's fields is written
        // here.
        return modelFaceData.getBaseObject();
    }

    private static float[] arrayToFloatArray(JsonArray jsonArray) throws JsonParseException {
        // An empty JSON array yields an empty float array, not the four-zero default.
        float[] array = new float[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement jsonElement = jsonArray.get(i);
            // Each entry must be a JSON number, so a quoted "16" is a string primitive and fails
            // here. For example, [0, 0, 16, 16] gives the floats 0, 0, 16, 16.
            if (!jsonElement.isJsonPrimitive() || !jsonElement.getAsJsonPrimitive().isNumber()) {
                throw new JsonParseException("Elements of UV should be numbers");
            }
            array[i] = jsonElement.getAsFloat();
        }
        return array;
    }

    private static JsonArray floatArrayToArray(float[] array) throws JsonParseException {
        JsonArray jsonArray = new JsonArray();
        for (float value : array) {
            jsonArray.add(value);
        }
        return jsonArray;
    }
}
