/*
 * Converts an Info value, which is a set of category names plus a hidden flag, to and from a JSON
 * object stored under the key 3d-model-workspace. toJsonElement writes a categories array and a
 * hidden boolean. fromJsonElement reads those two members back into a new Info.
 */
package fr.belbelia.rpeditor.json.data.extras;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashSet;
import java.util.Set;

public class ModelWorkspaceExtraKey extends ExtraKey<ModelWorkspaceExtraKey.Info> {
    
    public static final String KEY = "3d-model-workspace";
    
    public ModelWorkspaceExtraKey() {
        super(KEY);
    }
    
    @Override
    public JsonElement toJsonElement(Info value) {
        JsonObject jsonObject = new JsonObject();
        
        JsonArray categories = new JsonArray();
        value.categories.forEach(categories::add);
        jsonObject.add("categories", categories);
        
        jsonObject.addProperty("hidden", value.hidden);
        
        return jsonObject;
    }
    
    @Override
    public Info fromJsonElement(JsonElement jsonElement) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        
        // Both members are required: if either is absent, get returns null and the chained call
        // throws.
        boolean hidden = jsonObject.get("hidden").getAsBoolean();
        
        JsonArray categoriesArray = jsonObject.get("categories").getAsJsonArray();
        Set<String> categories = new HashSet<>();
        // Duplicate category strings collapse to one entry, and the array order is not kept.
        categoriesArray.forEach(element -> categories.add(element.getAsString()));
        
        return new Info(categories, hidden);
    }
    
    public static class Info {
        /**
         * getCategories returns this live set, and Info never marks anything changed, so an edited
         * value reaches the model only when it is passed to JModel.putExtraKey again.
         */
        private Set<String> categories;
        private boolean hidden;
        
        public Info(Set<String> categories, boolean hidden) {
            this.categories = categories;
            this.hidden = hidden;
        }
        
        public Set<String> getCategories() {
            return categories;
        }
        
        public boolean isHidden() {
            return hidden;
        }
        
        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
