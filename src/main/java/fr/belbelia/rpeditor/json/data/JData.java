/*
 * Keeps a dirty flag that starts set, so new objects count as unsaved; markUpdated raises it and
 * resetSaveState clears it.
 */
package fr.belbelia.rpeditor.json.data;

/**
 * Represents file's objects in JSON
 */
public abstract class JData implements JDataInterface {
    private transient boolean hasChanged = true;
    
    public void markUpdated() {
        hasChanged = true;
    }
    
    public boolean shouldBeSaved() {
        return hasChanged;
    }
    
    public boolean hasChanged() {
        return hasChanged;
    }
    
    public void resetSaveState() {
        hasChanged = false;
    }
}
