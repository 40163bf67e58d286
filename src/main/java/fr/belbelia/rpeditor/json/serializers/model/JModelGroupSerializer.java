/*
 * Maps a model group, a named node with an origin and an ordered list of children, between JSON
 * and JModelGroup. Each child is either an integer reference or a nested group. Both directions
 * recurse through the Gson context for nested groups, so a tree is read and written in document
 * order at any depth. The nbt value travels as a string in JSON but is held as a parsed
 * JsonObject. Color and armAnimationEnabled have defaults on read but are always written.
 */
package fr.belbelia.rpeditor.json.serializers.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.json.data.model.JModelGroup;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.joml.Vector3d;

public class JModelGroupSerializer implements JsonSerializer<JModelGroup>, JsonDeserializer<JModelGroup> {

    private static final String NAME_KEY = "name";
    private static final String ORIGIN_KEY = "origin";
    private static final String COLOR_KEY = "color";
    private static final String NBT_KEY = "nbt";
    private static final String ARM_ANIMATION_ENABLED_KEY = "armAnimationEnabled";
    private static final String CHILDREN_KEY = "children";

    public JModelGroupSerializer() {
    }

    @Override
    public JModelGroup deserialize(JsonElement jsonElement,
                                   Type type,
                                   JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Check if jsonElement is a json object
        if (!jsonElement.isJsonObject()) {
            throw new JsonParseException("The JsonElement should be a JsonObject");
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Get name (if not set, throw an exception)
        if (!jsonObject.has(NAME_KEY)) {
            // name, origin and children are required, and each missing one raises
            // JsonParseException naming its key.
            throw new JsonParseException(String.format("The key '%s' could not be found.", NAME_KEY));
        }
        String name = jsonObject.get(NAME_KEY).getAsString();

        // Get origin (if not set, throw an exception)
        if (!jsonObject.has(ORIGIN_KEY)) {
            throw new JsonParseException(String.format("The key '%s' could not be found.", ORIGIN_KEY));
        }
        Vector3d origin = JModelSerializer.arrayToVector(jsonObject.get(ORIGIN_KEY).getAsJsonArray());

        // Get color (if not set, use default value 0)
        int color = jsonObject.has(COLOR_KEY)
                ? jsonObject.get(COLOR_KEY).getAsInt()
                : 0;

        // Get nbt (if not set use an empty json object)
        String nbtString = jsonObject.has(NBT_KEY)
                ? jsonObject.get(NBT_KEY).getAsString()
                : "{}";
        // The nbt string must itself be JSON text for an object, and "{}" is used when the key is
        // absent. Malformed text fails in the parser, and text that parses to a non-object makes
        // getAsJsonObject throw.
        JsonObject nbt = new JsonParser().parse(nbtString).getAsJsonObject();

        // Get armAnimationEnabled (if not set use default value false)
        boolean armAnimationEnabled = jsonObject.has(ARM_ANIMATION_ENABLED_KEY)
                ? jsonObject.get(ARM_ANIMATION_ENABLED_KEY).getAsBoolean()
                : false;

        // Get children:
        if (!jsonObject.has(CHILDREN_KEY)) {
            throw new JsonParseException(String.format("The key '%s' could not be found.", CHILDREN_KEY));
        }
        // children must be an array; an empty array gives a group with no children.
        JsonArray childrenArray = jsonObject.get(CHILDREN_KEY).getAsJsonArray();

        // Convert JsonArray to a LinkedList of Child
        LinkedList<JModelGroup.Child> children = new LinkedList<>();

        for (JsonElement subElement : childrenArray) {
            JModelGroup.Child child = null;
            // Any primitive is read with getAsInt, so a numeric string such as "3" is accepted,
            // while true or a non-numeric string fails.
            if (subElement.isJsonPrimitive()) {
                // Case the subElement is an integer
                int intRef = subElement.getAsInt();
                // The reference child also receives this group's origin.
                child = new JModelGroup.IntRefChild(origin, intRef);
            }
            else if (subElement.isJsonObject()) {
                // Case the subElement is a json object (therefore a json model group)
                JModelGroup subJModelGroup = jsonDeserializationContext.deserialize(subElement, JModelGroup.class);
                // A nested object is deserialized through the context's JModelGroup adapter, which
                // handles deeper levels of the tree.
                child = new JModelGroup.SubChild(subJModelGroup);
            }
            else {
                // Arrays and JSON null are rejected, and the message shows the Gson element class,
                // such as JsonArray.
                throw new JsonParseException(
                        String.format(
                                "Unable to parse children. It should be an integer or a json object (got: %s)",
                                subElement.getClass()
                        )
                );
            }
            // Children keep the order of the JSON array.
            children.add(child);
        }

        // Create and return the object
        JModelGroup modelGroup = new JModelGroup(
                name,
                origin,
                color,
                nbt,
                armAnimationEnabled,
                children
        );

        modelGroup.resetSaveState();
        return modelGroup;
    }

    @Override
    public JsonElement serialize(JModelGroup modelGroup, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(NAME_KEY, modelGroup.getName());
        jsonObject.add(ORIGIN_KEY, JModelSerializer.vectorToArray(modelGroup.getOrigin()));
        jsonObject.addProperty(COLOR_KEY, modelGroup.getColor());
        // nbt is written back in its string form, matching the string the reader parses.
        jsonObject.addProperty(NBT_KEY, modelGroup.getNbt().toString());
        jsonObject.addProperty(ARM_ANIMATION_ENABLED_KEY, modelGroup.isArmAnimationEnabled());

        JsonArray childrenArray = new JsonArray();
        // A child that is neither an IntRefChild nor a SubChild is left out of the array without
        // error.
        for (JModelGroup.Child child : modelGroup.getChildren()) {
            if (child instanceof JModelGroup.IntRefChild intRefChild) {
                childrenArray.add(intRefChild.getRef());
            }
            else if (child instanceof JModelGroup.SubChild subChild) {
                // Nested groups are serialized through the context, which handles deeper levels
                // the same way.
                childrenArray.add(jsonSerializationContext.serialize(subChild.getJsonModelGroup(), JModelGroup.class));
            }
        }

        jsonObject.add(CHILDREN_KEY, childrenArray);
        return jsonObject;
    }
}
