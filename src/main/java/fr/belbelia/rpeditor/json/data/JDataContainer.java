package fr.belbelia.rpeditor.json.data;

/**
 * Represents a JData with child objects who have a content to save.
 */
public abstract class JDataContainer extends JData {
    protected abstract boolean childrenHaveChanged();
    protected abstract void resetChildrenSaveState();
    
    @Override
    public boolean shouldBeSaved() {
        // True when this object or any child reported by childrenHaveChanged has changed;
        // resetSaveState clears both.
        return super.shouldBeSaved() || childrenHaveChanged();
    }
    
    @Override
    public void resetSaveState() {
        super.resetSaveState();
        resetChildrenSaveState();
    }
}
