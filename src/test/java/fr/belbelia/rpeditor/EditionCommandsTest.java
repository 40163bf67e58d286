/*
 * Runs edition command lines against a pack that Harness builds in a temporary folder. Lines that
 * need no answer go through h.edit(line), which runs one line in this JVM on h.resourcePack and
 * returns what it printed. Lines that prompt, glob files or end the program go through a Terminal,
 * a child JVM running "edit pack". The tests check the pack in memory right after a command. They
 * check files only after a save, because edits stay in memory until then.
 */
package fr.belbelia.rpeditor;

import fr.belbelia.rpeditor.commands.edition.EditionCommands;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EditionCommandsTest {

    /**
     * Printed by commands run without --continue; Terminal.type(line, CONTINUE) waits for it so
     * the answer is typed only once the program asks.
     */
    private static final String CONTINUE = "Continue ? [Y/n]";

    @TempDir
    Path dir;

    /** A loaded pack whose diamond_sword item points at sword, which uses item/blade. */
    private Harness loaded() {
        Harness h = new Harness(dir);
        h.item("diamond_sword", "item/custom/sword");
        h.model(Harness.ITEMS + "custom/sword.json", "item/blade");
        // Loading must come after the writes, because h.edit works on the pack this builds in
        // memory.
        h.load();
        return h;
    }

    /** Adds axe on golden_axe in memory, as add_model does, with its texture axe.png. */
    private void addAxe(Harness h) {
        h.write("axe.png", "axe pixels");
        // The manager's Gson gives the model one texture variable, "0", pointing at item/axe; the
        // map pairs the texture name axe with the file axe.png.
        JModel axe = ResourcePackManager.GSON.fromJson("{\"textures\": {\"0\": \"item/axe\"}}", JModel.class);
        h.resourcePack.addModelWithCustomModelData("minecraft", "golden_axe", "item/custom/axe", axe, Map.of("axe", h.file("axe.png")), false);
    }

    @Test
    void saveWritesMetaItemsModelsAndPendingActions() {
        Harness h = loaded();
        addAxe(h);
        // --continue skips the confirmation prompt, which an in-JVM edit line could not answer.
        h.edit("set_description Saved --continue");

        // Only this line writes to disk; the asserts then find the description, the new item
        // override, the model and the copied texture.
        h.edit("save --continue");

        assertTrue(h.read("pack/pack.mcmeta").contains("\"description\": \"Saved\""));
        assertTrue(h.read(Harness.ITEMS + "golden_axe.json").contains("\"model\": \"item/custom/axe\""));
        assertTrue(h.read(Harness.ITEMS + "custom/axe.json").contains("\"item/axe\""));
        // The png lands under textures/ at the model's texture reference item/axe.
        assertEquals("axe pixels", h.read(Harness.TEXTURES + "item/axe.png"));
        String status = h.edit("status");
        // After the save, status shows no changes and no pending actions, so the save also ran and
        // cleared the queued texture copy.
        assertTrue(status.contains("Nothing has changed") && status.contains("No pending actions"), status);
    }

    @Test
    void statusCountsAndListsWhatASaveWouldWrite() {
        Harness h = loaded();
        // The split count (parts minus one) is the number of "* 0 elements to save" lines: two on
        // a pack just loaded.
        assertEquals(2, h.edit("status").split("\\* 0 elements to save").length - 1);
        addAxe(h);

        // --details adds per-file lines: the unchanged meta is skipped, the golden_axe item file
        // and the axe model each have one element, and the texture copy shows as an action.
        String status = h.edit("status --details");

        assertTrue(status.contains("    * Nothing has changed, skipped"), status);
        assertTrue(status.contains("   assets/minecraft/models/item/golden_axe.json\n   * 1 elements to save"), status);
        assertTrue(status.contains("   item/custom/axe\n   * 1 elements to save"), status);
        assertTrue(status.contains("Add texture '" + h.file("axe.png").getAbsolutePath()), status);
    }

    @Test
    void listPrintsOneHelpLinePerEditionCommand() {
        String list = loaded().edit("list");

        // One line per EditionCommands constant, each holding the lower-cased name followed by -h.
        assertEquals(EditionCommands.values().length, list.lines().count());
        for (EditionCommands command : EditionCommands.values()) {
            assertTrue(list.contains("   " + command.name().toLowerCase() + " -h"), list);
        }
    }

    @Test
    void setDescriptionChangesThePackInMemoryOnly() {
        Harness h = loaded();

        // The double quotes keep both words as one argument, so the whole phrase becomes the
        // description.
        h.edit("set_description \"Memory text\" --continue");

        assertEquals("Memory text", h.resourcePack.getResourcePackMeta().getDescription());
        // pack.mcmeta on disk still holds the text written by the Harness constructor.
        assertTrue(h.read("pack/pack.mcmeta").contains("Old text"));
    }

    @Test
    void addModelTakesEveryMatchingFileWithLowerCasedNames() {
        // No load here: the child JVM started by h.edit() loads the folder itself.
        Harness h = new Harness(dir);
        // Capitalised file names and texture references; the asserts expect custom/sword.json,
        // custom/dagger.json and item/guard.png, all lower case.
        h.model("Sword.json", "Blade");
        h.model("Dagger.json", "Blade", "Guard");
        h.write("blade.png", "b");
        h.write("guard.png", "g");

        try (Harness.Terminal terminal = h.edit()) {
            // *.json matches both models; one "y" answers the single prompt and both are added,
            // each printing "Model added successfully".
            terminal.type("add_model *.json diamond_sword --category weapons --hidden", CONTINUE);
            assertEquals(2, terminal.type("y").split("Model added successfully").length - 1);
            terminal.type("save --continue");
            terminal.exit();
        }
        String item = h.read(Harness.ITEMS + "diamond_sword.json");
        // The item file did not exist before; the two overrides got custom_model_data 1 and 2 in
        // turn.
        assertTrue(item.contains("\"custom_model_data\": 1") && item.contains("\"custom_model_data\": 2"), item);
        String dagger = h.read(Harness.ITEMS + "custom/dagger.json");
        assertTrue(dagger.contains("\"item/guard\"") && dagger.contains("\"hidden\": true"), dagger);
        assertTrue(h.file(Harness.ITEMS + "custom/sword.json").exists());
        assertEquals("g", h.read(Harness.TEXTURES + "item/guard.png"));
    }

    @Test
    void addModelStopsAtAMissingTextureUnlessIgnored() {
        Harness h = new Harness(dir);
        h.model("axe.json", "handle");

        try (Harness.Terminal terminal = h.edit()) {
            // With no handle.png beside the model, the command aborts and adds nothing, as the
            // get_model_info line after it shows.
            String refused = terminal.type("add_model axe.json golden_axe --continue");
            assertTrue(refused.contains("handle.png' for model") && refused.contains("Aborting ..."), refused);
            assertTrue(terminal.type("get_model_info axe").contains("No item override found"));
            String ignored = terminal.type("add_model axe.json golden_axe --continue --ignoreMissingTextures");
            // The same model is added once missing textures are ignored, on custom_model_data 1
            // because the refused try used none.
            assertTrue(ignored.contains("Model added successfully on custom model data 1"), ignored);
            terminal.exit();
        }
    }

    @Test
    void getModelInfoReadsThePackInMemory() {
        Harness h = loaded();

        String found = h.edit("get_model_info sword");

        assertTrue(found.contains("custom_model_data = 1"), found);
        assertTrue(found.contains("Model location: item/custom/sword"), found);
        assertTrue(found.contains("0: item/blade"), found);
        // Without --namespace the lookup is in minecraft; namespace other holds no such override.
        assertTrue(h.edit("get_model_info sword --namespace other").contains("No item override found"));
    }

    @Test
    void sharedTextureListsTheModelsUsingIt() {
        Harness h = new Harness(dir);
        h.model(Harness.ITEMS + "custom/sword.json", "item/blade");
        h.model(Harness.ITEMS + "custom/dagger.json", "item/blade", "item/guard");
        h.load();

        String blade = h.edit("shared_texture item/blade");
        // A texture given with or without the minecraft: prefix finds the same models; guard is
        // used by dagger only.
        String guard = h.edit("shared_texture minecraft:item/guard");

        assertTrue(blade.contains("* item/custom/sword") && blade.contains("* item/custom/dagger"), blade);
        assertTrue(guard.contains("* item/custom/dagger") && !guard.contains("sword"), guard);
        assertTrue(h.edit("shared_texture item/none").contains("No model found"));
    }

    @Test
    void executeRoutineRunsEachCommandAfterOneConfirmation() {
        Harness h = new Harness(dir);
        h.model("sword.json", "blade");
        h.write("blade.png", "b");
        h.write("r.json", "{\"routine\": [{\"name\": \"add\", \"command\": \"add_model sword.json diamond_sword\"},"
                + " {\"name\": \"describe\", \"command\": \"set_description 'Routine text'\"},"
                + " {\"name\": \"save\", \"command\": \"save\"}]}");

        try (Harness.Terminal terminal = h.edit()) {
            // The routine is read and its lines counted before the single prompt; answering y runs
            // all three, its own save included.
            assertTrue(terminal.type("execute_routine r.json", CONTINUE).contains("Loaded routine with 3 commands"));
            terminal.type("y");
            terminal.exit();
        }
        // The routine's save line wrote the description, the model and the texture to disk.
        assertTrue(h.read("pack/pack.mcmeta").contains("Routine text"));
        assertTrue(h.file(Harness.ITEMS + "custom/sword.json").exists());
        assertEquals("b", h.read(Harness.TEXTURES + "item/blade.png"));
    }

    @Test
    void routineStopsAtALineThatDoesNotParseUnlessErrorsAreIgnored() {
        Harness h = new Harness(dir);
        h.write("bad.json", "{\"routine\": [{\"name\": \"broken\", \"command\": \"no_such_command\"},"
                + " {\"name\": \"describe\", \"command\": \"set_description Later\"}]}");

        try (Harness.Terminal terminal = h.edit()) {
            // A routine file that does not exist is reported without any prompt.
            assertTrue(terminal.type("execute_routine missing.json").contains("No routine found"));
            terminal.type("execute_routine bad.json", CONTINUE);
            // The first line names no command, so the run stops before set_description and status
            // still finds nothing changed.
            assertTrue(terminal.type("y").contains("Aborting ..."));
            assertTrue(terminal.type("status").contains("Nothing has changed"));
            terminal.type("execute_routine bad.json --ignoreErrors", CONTINUE);
            // --ignoreErrors skips the bad line and runs the next one, so the meta then waits to
            // be saved.
            assertTrue(terminal.type("y").contains("Ignored ..."));
            assertTrue(terminal.type("status").contains("+ Should be saved"));
            terminal.exit();
        }
    }

    @Test
    void checkTexturesReportsModelsWhosePngIsMissing() {
        Harness h = new Harness(dir);
        h.model("a.json", "present");
        h.model("b.json", "present", "absent");
        h.write("present.png", "p");

        try (Harness.Terminal terminal = h.edit()) {
            String report = terminal.type("check_textures *.json");
            // Only b.json lacks a png, so it alone is counted and absent.png is listed under it.
            assertTrue(report.contains("1 models have some missing textures"), report);
            assertTrue(report.contains("Model 'b.json'") && report.contains("* absent.png"), report);
            assertTrue(terminal.type("check_textures a.json").contains("All the textures have been found"));
            terminal.exit();
        }
    }

    @Test
    void exitDropsPendingActionsAndEndsTheProgram() {
        Harness h = new Harness(dir);
        h.model("sword.json", "blade");
        h.write("blade.png", "b");

        try (Harness.Terminal terminal = h.edit()) {
            // [NOT SAVED] marks the add as held in memory until a save.
            assertTrue(terminal.type("add_model sword.json diamond_sword --continue").contains("[NOT SAVED]"));
            assertEquals(0, terminal.exit());
        }
        // exit ended the program with status 0 and no save, so neither the texture copy nor the
        // item file reached disk.
        assertFalse(h.file(Harness.TEXTURES + "item/blade.png").exists());
        assertFalse(h.file(Harness.ITEMS + "diamond_sword.json").exists());
    }
}
