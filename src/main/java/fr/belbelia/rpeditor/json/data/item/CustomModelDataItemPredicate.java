/*
 * Predicate for the custom_model_data override key; its value is stored as a JSON number and
 * ordered by plain integer comparison.
 */
package fr.belbelia.rpeditor.json.data.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

public class CustomModelDataItemPredicate extends JItemPredicate<Integer> {
    
    public static final String KEY = "custom_model_data";
    
    public CustomModelDataItemPredicate() {
        super(KEY);
    }
    
    @Override
    public JsonElement toJsonElement(Integer value) {
        return new JsonPrimitive(value);
    }
    
    @Override
    public Integer fromJsonElement(JsonElement jsonElement) throws JsonParseException {
        // Throws if the element is not a primitive; getAsInt cuts a fractional number down to its
        // int part.
        return jsonElement.getAsJsonPrimitive().getAsInt();
    }
    
    @Override
    protected int compare(Integer value, JItemPredicate<Integer> otherPredicate, Integer otherValue) {
        // otherPredicate is ignored and only the two values decide, e.g. 3 against 7 gives a
        // negative result.
        return Integer.compare(value, otherValue);
    }
}
