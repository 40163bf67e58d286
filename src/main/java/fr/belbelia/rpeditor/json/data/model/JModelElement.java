/*
 * Holds one element: a box from one corner to another, a rotation with angle, axis, origin and
 * rescale flag, per-face UV data, a shade flag, a color, and the JSON it was read from. Fields are
 * exposed through getters, and fixName is the only method that reassigns one, marking the element
 * changed. clone builds a deep copy, so a cloned JModel shares no element state with the original.
 */
package fr.belbelia.rpeditor.json.data.model;

import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.json.data.JData;

import java.util.Map;
import java.util.stream.Collectors;

import org.joml.Vector3d;

/**
 * Represents a model element, aka a cube.
 */
public final class JModelElement extends JData {
    private JsonObject baseObject;
    
    private String name;
    
    private Vector3d from;
    private Vector3d to;
    
    private double rotationAngle;
    private Vector3d rotationAxis;
    private Vector3d rotationOrigin;
    private boolean rotationRescale;
    
    /**
     * Keyed by face side, so each side has at most one face.
     */
    private Map<JModelFace.Face, JModelFace> faces;
    
    private boolean shade;
    /**
     * Kept as a plain int; nothing here checks its range.
     */
    private int color;
    
    public JModelElement(JsonObject baseObject,
                         String name,
                         Vector3d from,
                         Vector3d to,
                         double rotationAngle,
                         Vector3d rotationAxis,
                         Vector3d rotationOrigin,
                         boolean rotationRescale,
                         Map<JModelFace.Face, JModelFace> faces,
                         boolean shade,
                         int color) {
        this.baseObject = baseObject;
        this.name = name;
        this.from = from;
        this.to = to;
        this.rotationAngle = rotationAngle;
        this.rotationAxis = rotationAxis;
        this.rotationOrigin = rotationOrigin;
        this.rotationRescale = rotationRescale;
        this.faces = faces;
        this.shade = shade;
        this.color = color;
    }
    
    // <editor-fold desc="Getters and setters">
    public JsonObject getBaseObject() {
        return baseObject;
    }
    
    public String getName() {
        return name;
    }
    
    public Vector3d getFrom() {
        return from;
    }
    
    public Vector3d getTo() {
        return to;
    }
    
    public double getRotationAngle() {
        return rotationAngle;
    }
    
    public Vector3d getRotationAxis() {
        return rotationAxis;
    }
    
    public Vector3d getRotationOrigin() {
        return rotationOrigin;
    }
    
    public boolean isRotationRescale() {
        return rotationRescale;
    }
    
    public Map<JModelFace.Face, JModelFace> getFaces() {
        // Returns the live map, and edits made through it bypass markUpdated.
        return faces;
    }
    
    public boolean doShade() {
        return shade;
    }
    
    public int getColor() {
        return color;
    }
    // </editor-fold>
    
    public void fixName() {
        // toLowerCase uses the default locale, e.g. Blade_Top becomes blade_top; the element is
        // marked even if the name was already lowercase.
        name = name.toLowerCase();
        
        markUpdated();
    }
    
    @Override
    public JModelElement clone() {
        // Each face is cloned into a new map under the same side.
        Map<JModelFace.Face, JModelFace> copyFaces = faces.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().clone()));
        
        // The vectors are rebuilt from their components and the base JSON is deep-copied, so
        // editing the copy leaves this element untouched; name is shared because strings are
        // immutable.
        return new JModelElement(baseObject.deepCopy(),
                                 name,
                                 new Vector3d(from.x, from.y, from.z),
                                 new Vector3d(to.x, to.y, to.z),
                                 rotationAngle,
                                 new Vector3d(rotationAxis.x, rotationAxis.y, rotationAxis.z),
                                 new Vector3d(rotationOrigin.x, rotationOrigin.y, rotationOrigin.z),
                                 rotationRescale,
                                 copyFaces,
                                 shade,
                                 color
        );
    }
}
