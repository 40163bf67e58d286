/*
 * Models an item file: a parent, a texture map and a set of overrides indexed by model path, where
 * each override keeps its predicates as raw JSON under their predicate keys. Typed reads and
 * writes go through JItemPredicate, which converts values to and from JsonElement. Adding a model
 * or a predicate marks the item changed. As a JDataContainer, the item also counts overrides whose
 * own flags are set when deciding whether it should be saved.
 */
package fr.belbelia.rpeditor.json.data.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.json.data.JData;
import fr.belbelia.rpeditor.json.data.JDataContainer;
import fr.belbelia.rpeditor.json.data.JDataInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class JItem extends JDataContainer {
    
    private final JsonObject baseObject;
    
    private final String parent;
    private final Map<String, String> textures;
    /**
     * Keyed by Override.getModel(), so each model path maps to a single override.
     */
    private final Map<String, Override> overridesPerModel;
    
    public JItem(JsonObject baseObject, String parent, Map<String, String> textures, Set<Override> overrides) {
        this.baseObject = baseObject;
        this.parent = parent;
        this.textures = textures;
        // Collectors.toMap throws IllegalStateException when two overrides name the same model.
        overridesPerModel = overrides.stream().collect(Collectors.toMap(Override::getModel, override -> override));
    }
    
    public static JItem createEmpty(String parent, String material) {
        // Builds an item with no overrides and one layer0 texture, e.g. material diamond gives
        // item/diamond; the singleton map is immutable.
        return new JItem(new JsonObject(),
                         parent,
                         Collections.singletonMap("layer0", "item/" + material),
                         new HashSet<>()
        );
    }
    
    public static JItem createEmpty(String material) {
        // Uses item/generated as the parent.
        return createEmpty("item/generated", material);
    }
    
    // <editor-fold desc="Getters and setters">
    public JsonObject getBaseObject() {
        return baseObject;
    }
    
    public String getParent() {
        return parent;
    }
    
    public Map<String, String> getTextures() {
        return textures;
    }
    
    public Map<String, Override> getOverridesPerModel() {
        return overridesPerModel;
    }
    // </editor-fold>
    
    public Override getOverrideOfModel(String modelPath, boolean strictSearch) {
        // Strict mode needs an exact key; loose mode accepts any key ending with modelPath, e.g.
        // item/sword matches custom/item/sword. When several keys match, the first one met while
        // iterating the map is returned; null if none matches.
        for (Map.Entry<String, Override> entry : overridesPerModel.entrySet()) {
            if (strictSearch && !entry.getKey().equals(modelPath)) continue;
            if (!strictSearch && !entry.getKey().endsWith(modelPath)) continue;
            
            return entry.getValue();
        }
        
        return null;
    }
    
    /**
     * Decodes the predicate from every override that has it, and equal values merge in the set,
     * e.g. two overrides with custom_model_data 5 give {5}.
     */
    public <V, T extends JItemPredicate<V>> Set<V> getAllPredicatesValues(T predicate) {
        return overridesPerModel.values()
                .stream()
                .filter(override -> override.hasPredicate(predicate))
                .map(override -> override.getPredicate(predicate))
                .collect(Collectors.toSet());
    }
    
    public void addModel(String modelName) {
        // An exact path that is already present is left alone, so a second call neither replaces
        // the override nor flags a change.
        if (overridesPerModel.containsKey(modelName)) return;
    
        // The new override starts with an empty predicate map, and its own flag is set as for any
        // new JData.
        Override override = new Override(new JsonObject(), modelName, new HashMap<>());
    
        overridesPerModel.put(modelName, override);
        markUpdated();
    }
    
    public void removeModel(String modelName) {
        // Goes through the suffix match of getModelFullPath, so a short name removes the first
        // override whose path ends with it.
        String modelPath = getModelFullPath(modelName);
        if (modelPath == null) return;
        
        overridesPerModel.remove(modelPath);
        markUpdated();
    }
    
    @Nullable
    public String getModelFullPath(String modelName) {
        // Returns the first key that ends with modelName, in map iteration order, or null when no
        // key does.
        for (Map.Entry<String, Override> entry : overridesPerModel.entrySet()) {
            if (!entry.getKey().endsWith(modelName)) continue;
            return entry.getKey();
        }
        
        return null;
    }
    
    public <V, T extends JItemPredicate<V>> void addPredicate(String model, T predicate, V value) {
        // Unlike removeModel, this needs the exact model path; an unknown path is ignored without
        // marking anything.
        if (!overridesPerModel.containsKey(model)) return;
        
        Override override = overridesPerModel.get(model);
        
        // Writes straight into the override's map, replacing any value under the same key, so the
        // item is flagged but the override's own flag is not.
        override.predicates.put(predicate.getKey(), predicate.toJsonElement(value));
    
        markUpdated();
    }
    
    @java.lang.Override
    protected boolean childrenHaveChanged() {
        // Override is a plain JData, so its hasChanged gives the same answer as its shouldBeSaved.
        return overridesPerModel.values().stream().anyMatch(JDataInterface::hasChanged);
    }
    
    @java.lang.Override
    protected void resetChildrenSaveState() {
        // Reached through resetSaveState, after the item's own flag has been cleared.
        overridesPerModel.values().forEach(JDataInterface::resetSaveState);
    }
    
    /**
     * One override entry: a model path plus predicates stored as JSON under their keys. Its name
     * hides java.lang.Override inside JItem, which is why the annotations in JItem are fully
     * qualified.
     */
    public static class Override extends JData {
        private final JsonObject baseObject;
        
        private final String model;
        private final Map<String, JsonElement> predicates;
        
        public Override(JsonObject baseObject, String model, Map<String, JsonElement> predicates) {
            this.baseObject = baseObject;
            this.model = model;
            this.predicates = predicates;
        }
    
        // <editor-fold desc="Getters and setters">
        public JsonObject getBaseObject() {
            return baseObject;
        }
        
        public String getModel() {
            return model;
        }
        
        public Map<String, JsonElement> getPredicates() {
            return predicates;
        }
        // </editor-fold>
        
        public boolean hasPredicate(JItemPredicate<?> predicate) {
            return predicates.containsKey(predicate.getKey());
        }
        
        public <V> V getPredicate(JItemPredicate<V> predicate) {
            // An absent key hands null to fromJsonElement, so callers check hasPredicate first, as
            // getAllPredicatesValues does.
            JsonElement jsonElement = predicates.get(predicate.getKey());
            
            return predicate.fromJsonElement(jsonElement);
        }
        
        public <V> void putPredicate(JItemPredicate<V> predicate, V value) {
            JsonElement jsonElement = predicate.toJsonElement(value);
            
            // Replaces any value under the same key and flags this override, which the owning item
            // sees through childrenHaveChanged.
            predicates.put(predicate.getKey(), jsonElement);
    
            markUpdated();
        }
    
        public <T> int compareTo(Override otherOverride, JItemPredicate<T> predicate) {
            // An override lacking the predicate orders first, two lacking it are equal; values are
            // compared only when both have it.
            if (!hasPredicate(predicate)) return otherOverride.hasPredicate(predicate) ? -1 : 0;
            if (!otherOverride.hasPredicate(predicate)) return 1;
    
            // The sign comes from predicate.compare, e.g. custom_model_data 2 against 9 gives a
            // negative result, so sorting with it puts lower values first.
            return predicate.compare(getPredicate(predicate), predicate, otherOverride.getPredicate(predicate));
        }
    }
}
