package fr.belbelia.rpeditor.json.data.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * A predicate of an item override, with the conversion of its value from and to JSON and the order
 * of two values.
 */
public abstract class JItemPredicate<V> {
    
    private final String key;
    
    public JItemPredicate(String key) {
        this.key = key;
    }
    
    public String getKey() {
        return key;
    }
    
    public abstract JsonElement toJsonElement(V value);
    
    public abstract V fromJsonElement(JsonElement jsonElement) throws JsonParseException;
    
    protected abstract int compare(V value, JItemPredicate<V> otherPredicate, V otherValue);
}
