/*
 * Loads packs that Harness writes into a temporary folder and checks both what a load reads and
 * what it refuses. The file loader is reached in three ways: through Harness.load, through the
 * static ResourcePackManager.FILE_LOADER, and through a manager instance that loads and saves by
 * loader class. One test runs the program in a child JVM to check the exit status after a load
 * error.
 */
package fr.belbelia.rpeditor;

import fr.belbelia.rpeditor.loaders.file.FileResourcePackLoader;
import fr.belbelia.rpeditor.loaders.file.FileResourcePackOptions;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;
import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadingTest {

    @TempDir
    Path dir;

    @Test
    void loadsMetaItemsModelsAndAnimations() {
        Harness h = new Harness(dir);
        h.item("diamond_sword", "item/custom/sword");
        h.model(Harness.ITEMS + "custom/sword.json", "item/blade");
        // Animations are keyed by their file name, extension included.
        h.write("pack/assets/minecraft/animations/mobs/walk.ajmodel", "{}");

        ResourcePack pack = h.load();

        assertEquals("Old text", pack.getResourcePackMeta().getDescription());
        assertEquals(9, pack.getResourcePackMeta().getFormat().getPackFormat());
        // Only the minecraft folder exists under assets, so there is one namespace.
        assertEquals(1, pack.getNamespaces().size());
        ResourcePackNamespace minecraft = pack.getNamespaces().iterator().next();
        assertEquals("minecraft", minecraft.getName());
        // Items are keyed by material name and models by their path under models/ without .json.
        assertEquals(Set.of("diamond_sword"), minecraft.getItems().keySet());
        assertEquals(Set.of("item/custom/sword"), minecraft.getModels().keySet());
        assertEquals(Set.of("walk.ajmodel"), minecraft.getAnimations().keySet());
    }

    @Test
    void refusesWhatIsNotAPackFolder() {
        Harness h = new Harness(dir);
        // false turns off cfa, which creates a missing items folder, as the next test shows.
        FileResourcePackOptions strict = new FileResourcePackOptions(false);

        assertLoadError("can not be found", new File(h.dir, "missing"), strict);
        // Each rename takes one part of the pack away and the next one puts it back, so each
        // assert sees only one missing part.
        h.file("pack/pack.mcmeta").renameTo(h.file("pack.mcmeta"));
        assertLoadError("'pack.mcmeta' file", h.pack, strict);
        h.file("pack.mcmeta").renameTo(h.file("pack/pack.mcmeta"));
        h.file("pack/assets").renameTo(h.file("assets"));
        assertLoadError("'assets' folder", h.pack, strict);
        h.file("assets").renameTo(h.file("pack/assets"));
        h.write("pack/pack.mcmeta", "{\"pack\": {\"pack_format\": 10, \"description\": \"x\"}}");
        // Format 10 is refused, and the message quotes the value it read.
        assertLoadError("(got: 10)", h.pack, strict);
    }

    @Test
    void missingItemsFolderIsAnErrorUnlessCfaCreatesIt() {
        Harness h = new Harness(dir);
        // The delete works because the Harness constructor left the items folder empty.
        h.file(Harness.ITEMS).delete();

        assertLoadError("'cfa' argument", h.pack, new FileResourcePackOptions(false));
        // With cfa on, the same load creates the folder instead of failing.
        ResourcePackManager.FILE_LOADER.load(h.pack, new FileResourcePackOptions(true));
        assertTrue(h.file(Harness.ITEMS).isDirectory());
    }

    @Test
    void loadErrorEndsTheProgramWithStatusOne() {
        // The last argument names a pack folder that does not exist, so loading fails before the
        // command runs.
        Harness.Result result = new Harness(dir).main("", "get_model_info", "sword", "missing");

        assertEquals(1, result.status());
        assertTrue(result.output().contains("> Loading the resource pack [ERROR]"), result.output());
        assertTrue(result.output().contains("The given file can not be found"), result.output());
    }

    @Test
    void managerLoadsAndSavesThroughRegisteredLoaders() {
        Harness h = new Harness(dir);
        ResourcePackManager manager = new ResourcePackManager();
        FileResourcePackOptions options = new FileResourcePackOptions(false);

        ResourcePack pack = manager.load(FileResourcePackLoader.class, h.pack, options);
        pack.getResourcePackMeta().setDescription("Saved by the manager");
        manager.save(FileResourcePackLoader.class, pack, h.pack, options);
        assertTrue(h.read("pack/pack.mcmeta").contains("\"description\": \"Saved by the manager\""));
        // "extra": 1 survives the save, so keys of pack.mcmeta outside the pack block are kept.
        assertTrue(h.read("pack/pack.mcmeta").contains("\"extra\": 1"));

        // An anonymous subclass is a class of its own, so the manager refuses it with
        // IllegalArgumentException until it is registered.
        FileResourcePackLoader other = new FileResourcePackLoader() {
        };
        assertThrows(IllegalArgumentException.class, () -> manager.load(other.getClass(), h.pack, options));
        manager.registerResourcePackLoader(other);
        assertEquals("Saved by the manager", manager.load(other.getClass(), h.pack, options).getResourcePackMeta().getDescription());
    }

    private static void assertLoadError(String reason, File folder, FileResourcePackOptions options) {
        // A manager is built before the static FILE_LOADER is used, as Harness.load also does.
        new ResourcePackManager();
        // Any RuntimeException passes; only the message is checked for reason.
        RuntimeException error = assertThrows(RuntimeException.class, () -> ResourcePackManager.FILE_LOADER.load(folder, options));
        assertTrue(error.getMessage().contains(reason), error.getMessage());
    }
}
