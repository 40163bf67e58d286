/*
 * Checks that saving a project writes JSON holding exactly the pack path and the loader name, and
 * that Gson reads this back into the same path and loader. It also checks that saving a project
 * made by createTemporary creates no file.
 */
package fr.belbelia.rpeditor;

import com.google.gson.JsonObject;

import fr.belbelia.rpeditor.loaders.ResourcePackLoadersCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;
import fr.belbelia.rpeditor.resourcepack.ResourcePackProject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ResourcePackProjectTest {

    @TempDir
    Path dir;

    @Test
    void projectFileHoldsPathAndLoaderAndReadsBack() throws Exception {
        new ResourcePackManager();
        File file = dir.resolve("project.json").toFile();

        new ResourcePackProject("/packs/mine", ResourcePackLoadersCLI.FILE_LOADER).save(file);

        String json = Files.readString(file.toPath());
        JsonObject saved = ResourcePackManager.GSON.fromJson(json, JsonObject.class);
        // Set equality fails if save adds any field beyond these two keys, or drops one.
        assertEquals(Set.of("resourcePackPath", "loader"), saved.keySet());
        // The loader is stored by its constant name, so reading it back maps "FILE_LOADER" to the
        // same constant.
        assertEquals("FILE_LOADER", saved.get("loader").getAsString());
        ResourcePackProject read = ResourcePackManager.GSON.fromJson(json, ResourcePackProject.class);
        assertEquals("/packs/mine", read.getResourcePackPath());
        assertEquals(ResourcePackLoadersCLI.FILE_LOADER, read.getLoadersCLI());

        File temporary = dir.resolve("temporary.json").toFile();
        ResourcePackProject temporaryProject = ResourcePackProject.createTemporary("/packs/mine", ResourcePackLoadersCLI.FILE_LOADER);
        temporaryProject.save(temporary);
        // The TempDir is new for each test, so the file cannot exist from earlier. Its absence
        // shows that saving a temporary project wrote nothing.
        assertFalse(temporary.exists());
    }
}
