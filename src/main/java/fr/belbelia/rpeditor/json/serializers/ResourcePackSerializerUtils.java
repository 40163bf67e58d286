package fr.belbelia.rpeditor.json.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ResourcePackSerializerUtils {
    /**
     * Merge all elements from <code>jsonObject</code> to <code>dest</code>.
     * <p>
     * If a key already exists in <code>dest</code>, the value in <code>dest</code> will be replaced by the corresponding
     * value in <code>jsonObject</code>.
     *
     * @param dest Destination {@link JsonObject}
     * @param jsonObject {@link JsonObject} from which get the values
     */
    public static void mergeKeys(JsonObject dest, JsonObject jsonObject) {
        // dest is modified in place. The same JsonElement instances are put into dest, so both
        // objects share them afterwards.
        for (Map.Entry<String, JsonElement> entry: jsonObject.entrySet()) {
            dest.add(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Fix a texture path bu adding "item/" at the beginning if the path do not start with either "item/" nor "block/"
     * @param texturePath The texture path to fix
     * @return The fixed texture path
     */
    public static String fixTexturePath(String texturePath) {
        // Splits on the last ':' so a namespace prefix is kept as is. For example,
        // "minecraft:stone" becomes "minecraft:item/stone", while "block/dirt" and "item/sword"
        // are unchanged.
        String front = (texturePath.contains(":") ? texturePath.substring(0, texturePath.lastIndexOf(':')+1) : "");
        String path = (texturePath.contains(":") ? texturePath.substring(texturePath.lastIndexOf(':')+1) : texturePath);
        if (!path.startsWith("item/") && !path.startsWith("block/"))
            path = "item/" + path;
        return front + path;
    }

    public static String fixModelFilename(String modelFilename) {
        return modelFilename.toLowerCase();
    }

    /**
     * Get a {@link String} representing the relative path of a file relative to another file.
     *
     * @param base Base {@link File}, from which compute the relative path
     * @param file {@link File} to compute the relative base from
     * @return The relative path of <code>file</code> relative to <code>base</code>.
     */
    public static String getRelativePath(File base, File file) {
        // If file is not under base, relativize returns file's URI unchanged, so the result is
        // then an absolute path.
        return base.toURI().relativize(file.toURI()).getPath();
    }

    /**
     * Serialize any element to a specified location on the disk.
     *
     * @param obj Object to serialize
     * @param type {@link Class} indicating the element to serialize
     * @param out {@link File} where the object will be serialized
     * @throws IOException If an I/O error happened
     */
    public static void serializeToFile(Object obj, Class<?> type, File out) throws IOException {
        // Serializing first means a serialization error is thrown before the existing file is
        // touched.
        String serial = ResourcePackManager.GSON.toJson(obj, type);
        if (!out.getParentFile().exists() && !out.getParentFile().mkdirs())
            throw new RuntimeException("Unable to create out file folder: " + out.getAbsolutePath());

        // An existing file is deleted and recreated. Each disk step that fails throws a
        // RuntimeException rather than an IOException.
        if (out.exists() && !out.delete())
            throw new RuntimeException("Unable to delete out file " + out.getAbsolutePath());

        if (!out.createNewFile())
            throw new RuntimeException("Unable to create out file " + out.getAbsolutePath());

        // Serial the json object
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(serial.getBytes(StandardCharsets.UTF_8));
            fos.flush();
        }
    }
}
