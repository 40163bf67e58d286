/*
 * Reads a model element from JSON into a JModelElement and writes it back. Deserialization takes
 * the name, the from/to corners, an optional rotation block, the required faces map, shade and
 * color. It turns the rotation angle from degrees to radians and an axis letter into a unit vector
 * through parseAxis, and it also passes the raw JSON object to the constructor. Serialization does
 * not rebuild the JSON from those fields: it takes the object from getBaseObject and sets only its
 * name.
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

import fr.belbelia.rpeditor.json.data.model.JModelElement;
import fr.belbelia.rpeditor.json.data.model.JModelFace;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.stream.Collectors;

import org.joml.Vector3d;

public class JModelElementSerializer implements JsonSerializer<JModelElement>, JsonDeserializer<JModelElement> {

    private static final String NAME_KEY = "name";
    private static final String FROM_KEY = "from";
    private static final String TO_KEY = "to";
    private static final String ROTATION_KEY = "rotation";
    private static final String ROTATION_ANGLE_KEY = "angle";
    private static final String ROTATION_AXIS_KEY = "axis";
    private static final String ROTATION_ORIGIN_KEY = "origin";
    private static final String ROTATION_RESCALE_KEY = "rescale";
    private static final String FACES_KEY = "faces";
    private static final String SHADE_KEY = "shade";
    private static final String COLOR_KEY = "color";

    public JModelElementSerializer() {
    }

    @Override
    public JModelElement deserialize(JsonElement jsonElement,
                                     Type type,
                                     JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Check if jsonElement is a json object
        if (!jsonElement.isJsonObject()) {
            throw new JsonParseException("The JsonElement should be a JsonObject");
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Get name, from and to (convert arrays to Vector3d).
        String name = "";
        // The name is optional and defaults to the empty string.
        if (jsonObject.has(NAME_KEY)) {
            name = jsonObject.get(NAME_KEY).getAsString();
        }

        // from and to have no default and no presence check, so both keys must exist and hold
        // arrays.
        Vector3d from = JModelSerializer.arrayToVector(jsonObject.get(FROM_KEY).getAsJsonArray());
        Vector3d to = JModelSerializer.arrayToVector(jsonObject.get(TO_KEY).getAsJsonArray());

        // Get rotation properties (if exists, otherwise use default value)
        float rotationAngle = 0.0f;
        // These defaults apply when the element has no rotation block: angle 0, a zero axis
        // vector, origin at zero and no rescale.
        Vector3d rotationAxis = new Vector3d(0, 0, 0);
        Vector3d rotationOrigin = new Vector3d(0, 0, 0);
        boolean rotationRescale = false;
        if (jsonObject.has(ROTATION_KEY)) {
            // Inside the rotation block, angle, axis and origin are required while rescale is
            // optional. The angle is converted from degrees to radians and narrowed to float, so
            // 22.5 becomes about 0.3927.
            JsonObject rotationObject = jsonObject.get(ROTATION_KEY).getAsJsonObject();

            // Get angle (degrees to radians), axis (name to vector), origin (array to Vector3d),
            // rescale (boolean)
            rotationAngle = (float) Math.toRadians(rotationObject.get(ROTATION_ANGLE_KEY).getAsFloat());
            // The axis may be a letter or a three-number array; parseAxis handles both forms.
            rotationAxis = parseAxis(rotationObject.get(ROTATION_AXIS_KEY));
            rotationOrigin = JModelSerializer.arrayToVector(rotationObject.get(ROTATION_ORIGIN_KEY).getAsJsonArray());
            if (rotationObject.has(ROTATION_RESCALE_KEY)) {
                rotationRescale = rotationObject.get(ROTATION_RESCALE_KEY).getAsBoolean();
            }
        }

        // Get faces
        if (!jsonObject.has(FACES_KEY)) {
            // A missing faces key is reported as JsonParseException, unlike a missing from or to.
            throw new JsonParseException(String.format("The key '%s' could not be found.", FACES_KEY));
        }
        JsonObject facesObject = jsonObject.get(FACES_KEY).getAsJsonObject();
        // Each face key is upper-cased and matched to a JModelFace.Face constant, so "north" and
        // "NORTH" name the same face. An unknown name makes valueOf throw
        // IllegalArgumentException, and two keys that map to the same constant make toMap throw
        // IllegalStateException.
        Map<JModelFace.Face, JModelFace> faces = facesObject
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        entry -> {
                            String faceName = entry.getKey().toUpperCase();
                            return JModelFace.Face.valueOf(faceName);
                        },
                        entry -> {
                            JsonElement subElement = entry.getValue();
                            // Face values go back through the Gson context, so whatever adapter is
                            // registered for JModelFace parses each one.
                            return jsonDeserializationContext.deserialize(subElement, JModelFace.class);
                        }
                ));

        // Get shade (if none, use default value = true)
        boolean shade = true;
        // Shade defaults to true and color to 0 when their keys are absent.
        if (jsonObject.has(SHADE_KEY)) {
            shade = jsonObject.get(SHADE_KEY).getAsBoolean();
        }

        int color = 0;
        if (jsonObject.has(COLOR_KEY)) {
            color = jsonObject.get(COLOR_KEY).getAsInt();
        }

        // Create and return the object
        JModelElement modelElement = new JModelElement(
                jsonObject,
                name,
                from,
                to,
                rotationAngle,
                rotationAxis,
                rotationOrigin,
                rotationRescale,
                faces,
                shade,
                color
        );

        modelElement.resetSaveState();
        return modelElement;
    }

    @Override
    public JsonElement serialize(JModelElement modelElement, Type type, JsonSerializationContext jsonSerializationContext) {
        // Only the name is written here. from, to, rotation, faces, shade and color are not
        // emitted from the element's fields, so the output is whatever getBaseObject returns, with
        // its name added or replaced.
        JsonObject jsonObject = modelElement.getBaseObject();
        jsonObject.addProperty(NAME_KEY, modelElement.getName());
        return jsonObject;
    }

    private static Vector3d parseAxis(JsonElement jsonElement) throws JsonParseException {
        // A string axis is matched case-insensitively: "y" becomes (0, 1, 0), and any other letter
        // throws.
        if (jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isString()) {
            String axis = jsonElement.getAsString().toUpperCase();
            return switch (axis) {
                case "X" -> new Vector3d(1, 0, 0);
                case "Y" -> new Vector3d(0, 1, 0);
                case "Z" -> new Vector3d(0, 0, 1);
                default -> throw new JsonParseException(String.format("Unable to convert the axis name '%s' to a vector", axis));
            };
        }
        else if (jsonElement.isJsonArray()) {
            // An array axis is converted with arrayToVector and not changed further here, so any
            // direction is accepted as given.
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            return JModelSerializer.arrayToVector(jsonArray);
        }
        // Numbers, booleans, objects and JSON null all reach this point and are rejected.
        throw new JsonParseException("Unable to parse the axis attribute of the element's rotation key");
    }

    private static String parseAxisLabel(Vector3d rotationAxis) {
        return switch (rotationAxis.maxComponent()) {
            case 0 -> "x";
            case 1 -> "y";
            case 2 -> "z";
            default -> "";
        };
    }
}
