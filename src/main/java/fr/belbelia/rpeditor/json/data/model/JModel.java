/*
 * Holds a parsed model file: a texture map, ordered element and group lists, one display transform
 * per type, and extra keys kept as raw JSON. Elements, displays and groups are JData children
 * whose own flags feed shouldBeSaved through JDataContainer, while putExtraKey and the fix methods
 * mark the model itself. clone builds a deep copy. The fix methods rewrite names, texture paths
 * and display translations in place, and each of them marks the model changed.
 */
package fr.belbelia.rpeditor.json.data.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.json.data.JDataContainer;
import fr.belbelia.rpeditor.json.data.JDataInterface;
import fr.belbelia.rpeditor.json.data.extras.ExtraKey;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joml.Vector3d;

/**
 * Represents a model file content.
 */
public final class JModel extends JDataContainer {
    
    /**
     * The JSON the model was read from; clone deep-copies it.
     */
    private final JsonObject baseObject;
    
    private final String credit;
    private final String parent;
    
    private final int textureWidth;
    private final int textureHeight;
    
    private final Map<String, String> textures;
    private final LinkedList<JModelElement> elements;
    
    /**
     * Keyed by display type, so each Type has at most one transform.
     */
    private final Map<JModelDisplay.Type, JModelDisplay> displays;
    private final LinkedList<JModelGroup> groups;
    
    /**
     * Values stay as JsonElement and are decoded only on demand, by getExtraKey with a matching
     * ExtraKey.
     */
    private final Map<String, JsonElement> extraKeys;
    
    public JModel(JsonObject baseObject,
                  String credit,
                  String parent,
                  int textureWidth,
                  int textureHeight,
                  Map<String, String> textures,
                  LinkedList<JModelElement> elements,
                  Map<JModelDisplay.Type, JModelDisplay> displays,
                  LinkedList<JModelGroup> groups,
                  Map<String, JsonElement> extraKeys) {
        this.baseObject = baseObject;
        this.credit = credit;
        this.parent = parent;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.textures = textures;
        this.elements = elements;
        this.displays = displays;
        this.groups = groups;
        this.extraKeys = extraKeys;
    }
    
    // <editor-fold desc="Getters and setters">
    public JsonObject getBaseObject() {
        return baseObject;
    }
    
    public String getCredit() {
        return credit;
    }
    
    public String getParent() {
        return parent;
    }
    
    public int getTextureWidth() {
        return textureWidth;
    }
    
    public int getTextureHeight() {
        return textureHeight;
    }
    
    public Map<String, String> getTextures() {
        return textures;
    }
    
    public boolean hasTexture(String texturePath) {
        // Both sides go through ResourcePack.getElementPath before comparing, so differently
        // written paths that map to the same element count as a match; only texture values are
        // searched, never their variable names.
        String elementPath = ResourcePack.getElementPath(texturePath);
        
        for (String value : textures.values()) {
            if (ResourcePack.getElementPath(value).equals(elementPath)) return true;
        }
        
        return false;
    }
    
    public LinkedList<JModelElement> getElements() {
        return elements;
    }
    
    public Map<JModelDisplay.Type, JModelDisplay> getDisplays() {
        return displays;
    }
    
    public LinkedList<JModelGroup> getGroups() {
        return groups;
    }
    
    public Map<String, JsonElement> getExtraKeys() {
        return extraKeys;
    }
    // </editor-fold>
    
    public boolean hasExtraKey(ExtraKey<?> extraKey) {
        return extraKeys.containsKey(extraKey.getKey());
    }
    
    public <V> V getExtraKey(ExtraKey<V> extraKey) {
        // An absent key passes null to fromJsonElement, where ModelWorkspaceExtraKey fails, so
        // callers check hasExtraKey first.
        JsonElement jsonElement = extraKeys.get(extraKey.getKey());
        
        return extraKey.fromJsonElement(jsonElement);
    }
    
    public <V> void putExtraKey(ExtraKey<V> extraKey, V value) {
        JsonElement jsonElement = extraKey.toJsonElement(value);
        
        // The stored value is the serialized form, so later changes to the passed object are not
        // seen until putExtraKey is called again.
        extraKeys.put(extraKey.getKey(), jsonElement);
    
        markUpdated();
    }
    
    @Override
    protected boolean childrenHaveChanged() {
        // Textures and extra keys are not checked here, so edits made directly through getTextures
        // or getExtraKeys go unnoticed unless markUpdated is called.
        return elements.stream().anyMatch(JDataInterface::hasChanged) ||
               displays.values().stream().anyMatch(JDataInterface::hasChanged) ||
               groups.stream().anyMatch(JDataInterface::hasChanged);
    }
    
    @Override
    protected void resetChildrenSaveState() {
        elements.forEach(JDataInterface::resetSaveState);
        displays.values().forEach(JDataInterface::resetSaveState);
        groups.forEach(JDataInterface::resetSaveState);
    }
    
    @Override
    public JModel clone() {
        // Every child is cloned into new lists and maps, so edits to the copy leave this model
        // untouched; each new object starts with its flag set, so the clone reports shouldBeSaved
        // as true.
        LinkedList<JModelElement> copyElements = elements.stream()
                                                    .map(JModelElement::clone)
                                                    .collect(Collectors.toCollection(LinkedList::new));
        
        Map<JModelDisplay.Type, JModelDisplay> copyDisplays = displays.entrySet()
                                                                  .stream()
                                                                  .collect(Collectors.toMap(Map.Entry::getKey,
                                                                                            entry -> entry.getValue().clone()
                                                                  ));
        
        LinkedList<JModelGroup> copyGroups = groups.stream()
                                                        .map(JModelGroup::clone)
                                                        .collect(Collectors.toCollection(LinkedList::new));
        
        // deepCopy keeps extra key JSON from being shared between the two models.
        Map<String, JsonElement> copyExtraKeys = extraKeys.entrySet()
                                                         .stream()
                                                         .collect(Collectors.toMap(Map.Entry::getKey,
                                                                                   entry -> entry.getValue()
                                                                                           .deepCopy()
                                                         ));
        
        // The texture map is copied into a new HashMap; its strings, like credit and parent, are
        // shared because strings are immutable.
        return new JModel(baseObject.deepCopy(),
                          credit,
                          parent,
                          textureWidth,
                          textureHeight,
                          new HashMap<>(textures),
                          copyElements,
                          copyDisplays,
                          copyGroups,
                          copyExtraKeys);
    }
    
    public void fixTexturesPath() {
        // Loops over a snapshot of the keys, so the loop does not iterate the map it writes to.
        Set<String> keys = new HashSet<>(textures.keySet());

        for (String key : keys) {
            // Each value goes through ResourcePackSerializerUtils.fixTexturePath and is then
            // lowercased, so a result of Block/Stone would be stored as block/stone.
            textures.put(key, ResourcePackSerializerUtils.fixTexturePath(textures.get(key)).toLowerCase());
        }
        
        // The model is marked even when no value changed.
        markUpdated();
    }
    
    public void fixElementsNames() {
        // JModelElement.fixName lowercases each name and flags each element as well.
        elements.forEach(JModelElement::fixName);
        
        markUpdated();
    }
    
    public void fixGroupNames() {
        // Calls JModelGroup.fixName on each group in list order.
        groups.forEach(JModelGroup::fixName);
        
        markUpdated();
    }
    
    public void fixDisplays(JModelDisplay.Type... displayTypes) {
        for (JModelDisplay.Type displayType : displayTypes) {
            // Types with no entry are skipped; a present display only has its translation reset to
            // the origin, while scale and rotation stay, and setTranslation flags that display.
            if (displays.containsKey(displayType)) {
                JModelDisplay display = displays.get(displayType);
                
                display.setTranslation(new Vector3d(0, 0, 0));
            }
        }
        
        // The model is marked even when no type matched or no types were given.
        markUpdated();
    }
    
    public static String getTextureName(String texturePath) {
        // Returns the part after the last slash, e.g. block/ore/stone gives stone; a path with no
        // slash comes back unchanged.
        if (!texturePath.contains("/")) return texturePath;
        
        return texturePath.substring(texturePath.lastIndexOf('/') + 1);
    }
}
