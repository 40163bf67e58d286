/*
 * Converts the pack metadata JSON to a JResourcePackMeta and back. deserialize reads
 * "pack.description" and "pack.pack_format", turns the format number into a ResourcePackFormat and
 * keeps the whole source object as the base object. serialize builds a fresh "pack" object and
 * merges it into that base object, so top-level keys it does not know about are written back
 * unchanged.
 */
package fr.belbelia.rpeditor.json.serializers.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.json.data.common.JResourcePackMeta;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;
import fr.belbelia.rpeditor.resourcepack.ResourcePackFormat;

import java.lang.reflect.Type;

public class JResourcePackMetaSerializer implements JsonSerializer<JResourcePackMeta>, JsonDeserializer<JResourcePackMeta> {
    private static final String PACK_KEY = "pack";
    private static final String PACK_DESCRIPTION_KEY = "description";
    private static final String PACK_FORMAT_KEY = "pack_format";

    @Override
    public JResourcePackMeta deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        if (!jsonElement.isJsonObject())
            throw new JsonParseException("The whole file should be a JsonObject. Have you specified the good file path ?");
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Gson returns null for an absent key, so a missing "pack" or field gives a
        // NullPointerException rather than a JsonParseException.
        JsonObject packObject = jsonObject.get(PACK_KEY).getAsJsonObject();
        String description = packObject.get(PACK_DESCRIPTION_KEY).getAsString();
        int packFormatID = packObject.get(PACK_FORMAT_KEY).getAsInt();
        // Yields null when no known format matches the number, which is rejected just below with
        // the number in the message.
        ResourcePackFormat packFormat = ResourcePackFormat.fromPackFormatID(packFormatID);

        if (packFormat == null)
            throw new JsonParseException(String.format("Unable to convert the packet format ID to a ResourcePackFormat (got: %d)", packFormatID));

        JResourcePackMeta resourcePackMeta = new JResourcePackMeta(jsonObject, description, packFormat);
        // Marks the freshly loaded metadata as unchanged.
        resourcePackMeta.resetSaveState();
        return resourcePackMeta;
    }

    @Override
    public JsonElement serialize(JResourcePackMeta src, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();

        // This object replaces the whole "pack" entry during the merge, so keys inside the
        // original "pack" other than description and pack_format are not kept.
        JsonObject packObject = new JsonObject();
        packObject.addProperty(PACK_DESCRIPTION_KEY, src.getDescription());
        packObject.addProperty(PACK_FORMAT_KEY, src.getFormat().getPackFormat());
        jsonObject.add(PACK_KEY, packObject);

        // As we have a base object, we want to merge the objects together to save unknown key-value paris
        ResourcePackSerializerUtils.mergeKeys(src.getBaseObject(), jsonObject);

        // Returns the base object itself, changed in place, so serializing also updates the JSON
        // held by src.
        return src.getBaseObject();
    }
}
