/*
 * Reads a routine file into a JRoutine. The "routine" array must hold objects, each with a "name"
 * and a "command" string, and every pair is passed to addCommand in array order. The first entry
 * that is not an object aborts the whole parse with a JsonParseException, and missing keys fail
 * with Gson's own exceptions.
 */
package fr.belbelia.rpeditor.json.serializers.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.belbelia.rpeditor.json.data.common.JRoutine;

import java.lang.reflect.Type;

public class JRoutineSerializer implements JsonSerializer<JRoutine>, JsonDeserializer<JRoutine> {
    private static final String ROUTINE_KEY = "routine";
    private static final String COMMAND_NAME_KEY = "name";
    private static final String COMMAND_COMMAND_KEY = "command";

    @Override
    public JRoutine deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!jsonElement.isJsonObject())
            throw new JsonParseException("The whole file should be a JsonObject. Have you specified the good file path ?");
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JRoutine routine = new JRoutine();

        // An absent key gives a NullPointerException, and a value that is not an array makes
        // getAsJsonArray throw IllegalStateException.
        JsonArray jsonArray = jsonObject.get(ROUTINE_KEY).getAsJsonArray();
        for (JsonElement element: jsonArray) {
            if (!element.isJsonObject())
                throw new JsonParseException("Command elements should be JsonElements.");

            JsonObject commandObject = element.getAsJsonObject();

            // Both keys are required; getAsString fails when a value is missing or is not a
            // primitive.
            String name = commandObject.get(COMMAND_NAME_KEY).getAsString();
            String command = commandObject.get(COMMAND_COMMAND_KEY).getAsString();

            routine.addCommand(name, command);
        }

        return routine;
    }

    @Override
    public JsonElement serialize(JRoutine src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
