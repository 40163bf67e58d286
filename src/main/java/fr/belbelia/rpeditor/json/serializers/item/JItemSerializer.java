/*
 * Converts an item model JSON to a JItem and back. deserialize requires a "parent" string, a
 * "textures" object and an "overrides" array; textures become a string map and each override
 * becomes a JItem.Override carrying its raw object, model name and predicate map. The whole source
 * object is kept as the base object. serialize rebuilds parent, textures and overrides, orders the
 * overrides with compareTo on the custom-model-data predicate, and merges the result into the base
 * object so unrelated top-level keys are written back.
 */
package fr.belbelia.rpeditor.json.serializers.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.item.JItemPredicates;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JItemSerializer implements JsonSerializer<JItem>, JsonDeserializer<JItem> {
    private static final String PARENT_KEY = "parent";
    private static final String TEXTURES_KEY = "textures";
    private static final String OVERRIDES_KEY = "overrides";
    private static final String OVERRIDES_PREDICATE_KEY = "predicate";
    private static final String OVERRIDES_MODEL_KEY = "model";

    @Override
    public JItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        if (!jsonElement.isJsonObject())
            throw new JsonParseException("The whole file should be a JsonObject. Have you specified the good file path ?");
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // All three top-level keys are required; an absent one returns null from get and the next
        // call throws.
        String parent = jsonObject.get(PARENT_KEY).getAsString();

        // Textures
        Map<String, String> textures = new HashMap<>();
        JsonObject texturesObject = jsonObject.get(TEXTURES_KEY).getAsJsonObject();
        // Each texture value must be a primitive, since getAsString throws on objects and arrays.
        texturesObject.entrySet().forEach(entry -> textures.put(entry.getKey(), entry.getValue().getAsString()));

        // Overrides
        Set<JItem.Override> overrides = new HashSet<>();
        JsonArray overridesArray = jsonObject.get(OVERRIDES_KEY).getAsJsonArray();
        for (JsonElement element: overridesArray) {
            JsonObject overrideObject = element.getAsJsonObject();

            String model = overrideObject.get(OVERRIDES_MODEL_KEY).getAsString();

            // Overriding predicates
            Map<String, JsonElement> predicates = new HashMap<>();
            JsonObject predicatesObject = overrideObject.get(OVERRIDES_PREDICATE_KEY).getAsJsonObject();
            // Predicate values stay raw JsonElements, so values of any shape pass through without
            // conversion.
            predicatesObject.entrySet().forEach(entry -> predicates.put(entry.getKey(), entry.getValue()));

            overrides.add(new JItem.Override(overrideObject, model, predicates));
        }

        JItem item = new JItem(jsonObject, parent, textures, overrides);
        // Marks the freshly loaded item as unchanged.
        item.resetSaveState();
        return item;
    }

    @Override
    public JsonElement serialize(JItem src, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();

        // Parent
        jsonObject.addProperty(PARENT_KEY, src.getParent());

        // Textures
        JsonObject texturesObject = new JsonObject();
        for (Map.Entry<String, String> entry : src.getTextures().entrySet()) {
            texturesObject.addProperty(entry.getKey(), entry.getValue());
        }
        jsonObject.add(TEXTURES_KEY, texturesObject);

        // Overrides
        JsonArray overridesArray = new JsonArray();
        // Overrides come from the per-model map and are written in the order compareTo gives for
        // the custom-model-data predicate, not in the order they were loaded.
        src.getOverridesPerModel().values().stream()
                .sorted((o1, o2) -> o1.compareTo(o2, JItemPredicates.CUSTOM_MODEL_DATA))
                .forEach(override -> {
                    // Overriding object
                    JsonObject overrideObject = new JsonObject();
                    overrideObject.addProperty(OVERRIDES_MODEL_KEY, override.getModel());

                    // Predicate
                    JsonObject predicatesObject = new JsonObject();
                    for (Map.Entry<String, JsonElement> entry: override.getPredicates().entrySet()) {
                        predicatesObject.add(entry.getKey(), entry.getValue());
                    }
                    // The predicate object is rebuilt from the stored map, with entries in the
                    // order that map iterates them.
                    overrideObject.add(OVERRIDES_PREDICATE_KEY, predicatesObject);

                    // Save overriding object to overrides array
                    overridesArray.add(overrideObject);
                });
        jsonObject.add(OVERRIDES_KEY, overridesArray);

        // Merge the src base object with the double
        ResourcePackSerializerUtils.mergeKeys(src.getBaseObject(), jsonObject);

        // Returns the base object changed in place: its parent, textures and overrides entries are
        // replaced, while other keys stay as they were loaded.
        return src.getBaseObject();
    }
}
