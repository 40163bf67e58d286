/*
 * Holds a resource pack's meta data: the JSON object it was read from, plus a description and a
 * format that can be edited. Each setter marks the object changed, so shouldBeSaved reports it
 * until resetSaveState is called.
 */
package fr.belbelia.rpeditor.json.data.common;

import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.json.data.JData;
import fr.belbelia.rpeditor.resourcepack.ResourcePackFormat;

public class JResourcePackMeta extends JData {
    
    /**
     * The source JSON is kept as given and the setters never touch it; only description and format
     * follow edits.
     */
    private JsonObject baseObject;
    private String description;
    private ResourcePackFormat format;
    
    public JResourcePackMeta(JsonObject baseObject, String description, ResourcePackFormat format) {
        this.baseObject = baseObject;
        this.description = description;
        this.format = format;
    }
    
    // <editor-fold desc="Getters and setters">
    public JsonObject getBaseObject() {
        return baseObject;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
        markUpdated();
    }
    
    public ResourcePackFormat getFormat() {
        return format;
    }
    
    public void setFormat(ResourcePackFormat format) {
        this.format = format;
        markUpdated();
    }
    // </editor-fold>
    
    @Override
    public String toString() {
        // Prints only the two editable fields and leaves out baseObject.
        return "JResourcePackMeta{" +
               "description='" + description + '\'' +
               ", format=" + format +
               '}';
    }
}
