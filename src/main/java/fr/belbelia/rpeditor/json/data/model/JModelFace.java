/*
 * Holds one face's UV values, texture reference, optional cullface side and rotation, together
 * with its source JSON. Every field except the base JSON is final, and no field has a setter.
 */
package fr.belbelia.rpeditor.json.data.model;

import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.json.data.JData;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the UV values of a texture on an element face.
 */
public final class JModelFace extends JData {
    private JsonObject baseObject;
    
    private final float[] uv;
    private final String texture;
    /**
     * null when the face has no cullface side.
     */
    @Nullable
    private final Face cullface;
    private final float rotationAngle;
    
    public JModelFace(JsonObject baseObject, float[] uv, String texture, @Nullable Face cullface, float rotationAngle) {
        this.baseObject = baseObject;
        this.uv = uv;
        this.texture = texture;
        this.cullface = cullface;
        this.rotationAngle = rotationAngle;
    }
    
    // <editor-fold desc="Getters and setters">
    public JsonObject getBaseObject() {
        return baseObject;
    }
    
    public float[] getUv() {
        return uv;
    }
    
    public String getTexture() {
        return texture;
    }
    
    @Nullable
    public Face getCullface() {
        return cullface;
    }
    
    public float getRotationAngle() {
        return rotationAngle;
    }
    // </editor-fold>
    
    @Override
    public JModelFace clone() {
        // Deep-copies only the base JSON; the uv array and the other values are passed on as they
        // are.
        return new JModelFace(baseObject.deepCopy(), uv, texture, cullface, rotationAngle);
    }
    
    public enum Face {
        NORTH, EAST, SOUTH, WEST, UP, DOWN
    }
}
