/*
 * Runs the command-line entry point through a Harness that feeds piped answers and arguments. Each
 * test then checks the exit status, the printed output and the files under the pack directory. The
 * tests cover add_model with its two confirmations, set_description, get_model_info, and
 * interactive edit sessions. Each test gets its own TempDir, so no pack state carries over between
 * tests.
 */
package fr.belbelia.rpeditor;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TopLevelCommandsTest {

    @TempDir
    Path dir;

    /**
     * Provides a model, sword.json, plus a blade.png texture beside it, which add_model is
     * expected to copy into the pack's textures.
     */
    private Harness withSword() {
        Harness h = new Harness(dir);
        h.model("sword.json", "Blade");
        h.write("blade.png", "blade pixels");
        return h;
    }

    @Test
    void addModelConfirmedTwiceSavesModelOverrideAndTexture() {
        Harness h = withSword();

        // The arguments are the model file, the item to override, an optional category and, last,
        // the pack directory. Each "y" answers one prompt, and the second prompt confirms the
        // save.
        Harness.Result result = h.main("y\ny\n", "add_model", "sword.json", "diamond_sword", "--category", "weapons", "pack");

        // Passing the output as the failure message shows what the command printed when the status
        // is not 0.
        assertEquals(0, result.status(), result.output());
        String item = h.read(Harness.ITEMS + "diamond_sword.json");
        assertTrue(item.contains("\"model\": \"item/custom/sword\""), item);
        // On an item with no overrides yet, the first custom model data assigned is 1.
        assertTrue(item.contains("\"custom_model_data\": 1"), item);
        String model = h.read(Harness.ITEMS + "custom/sword.json");
        // Whitespace is stripped so the check does not depend on pretty-printing. A new workspace
        // key gets the category list and hidden false.
        assertTrue(model.replaceAll("\\s", "").contains("\"3d-model-workspace\":{\"categories\":[\"weapons\"],\"hidden\":false}"), model);
        assertTrue(model.contains("\"item/blade\""), model);
        assertEquals("blade pixels", h.read(Harness.TEXTURES + "item/blade.png"));
    }

    @Test
    void addModelAddsTheCategoryToAnExistingWorkspaceKey() {
        Harness h = new Harness(dir);
        h.write("axe.json", "{\"textures\": {}, \"3d-model-workspace\": {\"categories\": [\"old\"], \"hidden\": true}}");

        h.main("y\ny\n", "add_model", "axe.json", "golden_axe", "--category", "newcat", "pack");

        String model = h.read(Harness.ITEMS + "custom/axe.json").replaceAll("\\s", "");
        // The new category is added beside "old" rather than replacing it, and the existing hidden
        // true is kept.
        assertTrue(model.contains("\"old\"") && model.contains("\"newcat\"") && model.contains("\"hidden\":true"), model);
    }

    @Test
    void addModelDeclinedAtSaveWritesNothing() {
        Harness h = withSword();

        // The "n" declines the second prompt, the save.
        Harness.Result result = h.main("y\nn\n", "add_model", "sword.json", "diamond_sword", "pack");

        // The success message still prints, with the number already chosen, but is prefixed as not
        // saved.
        assertTrue(result.output().contains("[NOT SAVED] Model added successfully on custom model data 1"), result.output());
        assertFalse(h.file(Harness.ITEMS + "diamond_sword.json").exists());
        // Declining the save leaves out both the item override and the copied texture.
        assertFalse(h.file(Harness.TEXTURES + "item/blade.png").exists());
    }

    @Test
    void setDescriptionRewritesOnlyTheDescription() {
        Harness h = new Harness(dir);

        Harness.Result result = h.main("y\ny\n", "set_description", "New text", "pack");

        assertTrue(result.output().contains("Current description: Old text"), result.output());
        String meta = h.read("pack/pack.mcmeta").replaceAll("\\s", "");
        // Whole-string equality proves that only the description changed and that pack_format and
        // extra survive.
        assertEquals("{\"pack\":{\"description\":\"Newtext\",\"pack_format\":9},\"extra\":1}", meta);
    }

    @Test
    void setDescriptionKeepsUtf8TextUnderAnotherPlatformCharset() {
        Harness h = new Harness(dir);
        h.write("pack/pack.mcmeta", "{\"pack\": {\"pack_format\": 9, \"description\": \"Old text\"}, \"extra\": \"été\"}");
        // With ISO-8859-1 as the charset, "été" only comes back intact if the file is read and
        // written as UTF-8.
        h.charset = "ISO-8859-1";

        h.main("y\ny\n", "set_description", "New text", "pack");

        assertEquals("{\"pack\":{\"description\":\"Newtext\",\"pack_format\":9},\"extra\":\"été\"}", h.read("pack/pack.mcmeta").replaceAll("\\s", ""));
    }

    @Test
    void getModelInfoPrintsOverrideLocationAndTextures() {
        Harness h = new Harness(dir);
        // An override on diamond_sword points at item/custom/sword, and that model refers to the
        // texture item/blade.
        h.item("diamond_sword", "item/custom/sword");
        h.model(Harness.ITEMS + "custom/sword.json", "item/blade");

        // Empty input means no prompt is answered. The lookup is by model name, and "axe" has no
        // override.
        String found = h.main("", "get_model_info", "sword", "pack").output();
        String unknown = h.main("", "get_model_info", "axe", "pack").output();

        assertTrue(found.contains("custom_model_data = 1"), found);
        assertTrue(found.contains("Model location: item/custom/sword"), found);
        // Textures are listed with their index, starting at 0.
        assertTrue(found.contains("0: item/blade"), found);
        assertTrue(unknown.contains("No item override found"), unknown);
    }

    @Test
    void editRunsEachLineOnTheSamePackAndSurvivesBadLines() {
        Harness h = new Harness(dir);

        try (Harness.Terminal terminal = h.edit()) {
            assertTrue(terminal.type("list").contains("   execute_routine -h"));
            // An unknown command reports "invalid choice" and the session keeps accepting lines.
            assertTrue(terminal.type("no_such_command").contains("invalid choice"));
            terminal.type("set_description \"Edited text\" --continue");
            // The edit from the line before is held in memory and shown as pending, not yet
            // written.
            assertTrue(terminal.type("status").contains("+ Should be saved"));
            assertEquals(0, terminal.exit());
        }
        // Nothing was saved during the session, so the file still holds the old description.
        assertTrue(h.read("pack/pack.mcmeta").contains("Old text"));
    }

    @Test
    void editWithoutAConsoleReadsLinesAndAnswersFromStandardInput() {
        Harness h = new Harness(dir);

        // With no console, commands and prompt answers come from the same stream in order: the
        // command, its "y", save, its "y", then exit.
        Harness.Result result = h.main("set_description Piped\ny\nsave\ny\nexit\n", "edit", "pack");

        assertEquals(0, result.status(), result.output());
        assertTrue(h.read("pack/pack.mcmeta").contains("Piped"));
    }

    @Test
    void editEndsAtTheEndOfInput() {
        Harness h = new Harness(dir);

        try (Harness.Terminal terminal = h.edit()) {
            // Reaching the end of input closes the session with status 0, just as exit does.
            assertEquals(0, terminal.endOfInput());
        }
    }
}
