package fr.belbelia.rpeditor.json.data.extras;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * A key of a model file that is not part of the model format, with the conversion of its value
 * from and to JSON.
 */
public abstract class ExtraKey<V> {
    
    private final String key;
    
    public ExtraKey(String key) {
        this.key = key;
    }
    
    public String getKey() {
        return key;
    }
    
    public abstract JsonElement toJsonElement(V value);
    
    public abstract V fromJsonElement(JsonElement jsonElement) throws JsonParseException;
}
