/*
 * Holds one display transform as translation, scale and rotation vectors. Each setter replaces a
 * vector and marks the display changed. Type lists the display slots, each with a byte id.
 */
package fr.belbelia.rpeditor.json.data.model;

import fr.belbelia.rpeditor.json.data.JData;

import org.joml.Vector3d;

public final class JModelDisplay extends JData {
    /**
     * One shared instance with zero translation and rotation and unit scale; Vector3d is mutable,
     * so editing the vectors returned by its getters changes it for every user.
     */
    public static final JModelDisplay DEFAULT = new JModelDisplay(new Vector3d(0, 0, 0),
                                                                  new Vector3d(1, 1, 1),
                                                                  new Vector3d(0, 0, 0)
    );
    
    private Vector3d translation;
    private Vector3d scale;
    private Vector3d rotation;
    
    public JModelDisplay(Vector3d translation, Vector3d scale, Vector3d rotation) {
        this.translation = translation;
        this.scale = scale;
        this.rotation = rotation;
    }
    
    // <editor-fold desc="Getters and setters">
    public Vector3d getTranslation() {
        // The getters return the stored vector itself, and editing it in place does not call
        // markUpdated.
        return translation;
    }
    
    public Vector3d getScale() {
        return scale;
    }
    
    public Vector3d getRotation() {
        return rotation;
    }
    
    public void setTranslation(Vector3d translation) {
        // Keeps the given vector by reference rather than a copy.
        this.translation = translation;
    
        markUpdated();
    }
    
    public void setScale(Vector3d scale) {
        this.scale = scale;
    
        markUpdated();
    }
    
    public void setRotation(Vector3d rotation) {
        this.rotation = rotation;
    
        markUpdated();
    }
    // </editor-fold>
    
    @Override
    public JModelDisplay clone() {
        // Rebuilds each vector from its components, so the clone shares no mutable state; the new
        // object starts with its flag set.
        return new JModelDisplay(new Vector3d(translation.x, translation.y, translation.z),
                                 new Vector3d(scale.x, scale.y, scale.z),
                                 new Vector3d(rotation.x, rotation.y, rotation.z)
        );
    }
    
    public enum Type {
        /**
         * The ids do not follow declaration order, e.g. THIRDPERSON_RIGHTHAND is 2 while
         * THIRDPERSON_LEFTHAND is 1, so getItemDisplayID and ordinal() give different numbers.
         */
        NONE((byte) 0),
        THIRDPERSON_RIGHTHAND((byte) 2),
        THIRDPERSON_LEFTHAND((byte) 1),
        FIRSTPERSON_RIGHTHAND((byte) 4),
        FIRSTPERSON_LEFTHAND((byte) 3),
        GROUND((byte) 7),
        GUI((byte) 6),
        HEAD((byte) 5),
        FIXED((byte) 8);
        
        private byte itemDisplayID;
        
        Type(byte itemDisplayID) {
            this.itemDisplayID = itemDisplayID;
        }
        
        public byte getItemDisplayID() {
            return itemDisplayID;
        }
    }
}
