package fr.belbelia.rpeditor.json.data;

/**
 * Represents the JSON part of the object.
 */
public interface JDataInterface {
    /**
     * shouldBeSaved may include children, while hasChanged covers only this object itself.
     */
    boolean shouldBeSaved();
    boolean hasChanged();
    void resetSaveState();
}
