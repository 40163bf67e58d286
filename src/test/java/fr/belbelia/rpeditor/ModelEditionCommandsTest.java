/*
 * Checks the model commands on one pack that loadPack rebuilds before each test. The commands are
 * delete_model, add_category, remove_category, set_hidden and get_categories. Each edit changes
 * the pack in memory. savedWorkspace and overrides save first and then read the written file, so
 * asserts see only what a save would write. The shared blade texture and the orphan model with no
 * override are there to reach the refusals that delete_model makes without its flags.
 */
package fr.belbelia.rpeditor;

import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelEditionCommandsTest {

    /**
     * Folder of the sword, dagger, knife and orphan model files.
     */
    private static final String CUSTOM = Harness.ITEMS + "custom/";

    @TempDir
    Path dir;

    /**
     * Rebuilt by loadPack before each test, so no test sees another's edits.
     */
    private Harness h;

    /**
     * diamond_sword points at sword and dagger, which share item/blade, and at knife; orphan has no
     * override. Each texture file exists.
     */
    @BeforeEach
    void loadPack() {
        h = new Harness(dir);
        h.item("diamond_sword", "item/custom/sword", "item/custom/dagger", "item/custom/knife");
        h.model(CUSTOM + "sword.json", "item/blade");
        h.model(CUSTOM + "dagger.json", "item/blade");
        h.model(CUSTOM + "knife.json", "item/knife");
        h.model(CUSTOM + "orphan.json", "item/orphan");
        for (String texture : List.of("blade", "knife", "orphan")) {
            // Each png holds its own name as content.
            h.write(Harness.TEXTURES + "item/" + texture + ".png", texture);
        }
        h.load();
    }

    private String savedWorkspace(String model) {
        h.edit("save --continue");
        // Whitespace is removed so the asserts compare compact JSON whatever the save's
        // indentation; the text kept starts at the workspace key, which the asserts expect to be
        // the file's last key.
        String json = h.read(CUSTOM + model + ".json").replaceAll("\\s", "");
        return json.substring(json.indexOf("\"3d-model-workspace\""));
    }

    private String overrides() {
        h.edit("save --continue");
        String item = h.read(Harness.ITEMS + "diamond_sword.json");
        // Keeps the item file from its overrides key on.
        return item.substring(item.indexOf("\"overrides\""));
    }

    @Test
    void deleteModelRemovesModelOverrideAndTexture() {
        // Without flags the model, its override and its texture png are all deleted.
        h.edit("delete_model item/custom/knife");

        assertFalse(overrides().contains("item/custom/knife"));
        assertFalse(h.file(CUSTOM + "knife.json").exists());
        assertFalse(h.file(Harness.TEXTURES + "item/knife.png").exists());
    }

    @Test
    void deleteModelKeepsTexturesOnRequest() {
        // The minecraft: prefix names the same model; --keepTextures leaves the png.
        h.edit("delete_model minecraft:item/custom/knife --keepTextures");

        assertFalse(overrides().contains("item/custom/knife"));
        assertFalse(h.file(CUSTOM + "knife.json").exists());
        assertTrue(h.file(Harness.TEXTURES + "item/knife.png").exists());
    }

    @Test
    void deleteModelWithoutOverrideNeedsIgnorePredicate() {
        // Orphan has no override, so the command stops and queues nothing.
        assertTrue(h.edit("delete_model item/custom/orphan").contains("There is no item predicate for this model. Abort."));
        assertTrue(h.edit("status").contains("No pending actions"));

        // --ignorePredicate allows the delete with no override to remove; the png goes too.
        h.edit("delete_model item/custom/orphan --ignorePredicate");
        h.edit("save --continue");

        assertFalse(h.file(CUSTOM + "orphan.json").exists());
        assertFalse(h.file(Harness.TEXTURES + "item/orphan.png").exists());
    }

    @Test
    void deleteModelWithSharedTextureNeedsDeleteAll() {
        String refused = h.edit("delete_model item/custom/dagger");
        // The refusal lists every model using the shared texture, dagger included.
        assertTrue(refused.contains("still shared among those models"), refused);
        assertTrue(refused.contains("        item/custom/sword") && refused.contains("        item/custom/dagger"), refused);

        // --deleteAll also deletes sword, which shares item/blade; knife stays since its texture
        // is its own.
        h.edit("delete_model item/custom/dagger --deleteAll");

        String overrides = overrides();
        assertFalse(overrides.contains("dagger") || overrides.contains("sword"), overrides);
        assertTrue(overrides.contains("item/custom/knife"), overrides);
        assertFalse(h.file(CUSTOM + "dagger.json").exists());
        assertFalse(h.file(CUSTOM + "sword.json").exists());
        assertFalse(h.file(Harness.TEXTURES + "item/blade.png").exists());
    }

    @Test
    void deleteAllDeletesTheOtherModelsInTheirOwnNamespace() {
        String items = "pack/assets/custom/models/item/";
        // A second namespace, custom, whose stick item points at a and b, which share
        // custom:item/blade.
        h.write(items + "stick.json", "{\"parent\": \"item/generated\", \"textures\": {}, \"overrides\": ["
                + "{\"predicate\": {\"custom_model_data\": 1}, \"model\": \"item/custom/a\"}, "
                + "{\"predicate\": {\"custom_model_data\": 2}, \"model\": \"item/custom/b\"}]}");
        h.model(items + "custom/a.json", "custom:item/blade");
        h.model(items + "custom/b.json", "custom:item/blade");
        h.write("pack/assets/custom/textures/item/blade.png", "blade");
        h.load();

        // b, found through the shared texture, is deleted in custom, its own namespace, and not in
        // minecraft.
        h.edit("delete_model custom:item/custom/a --namespace custom --deleteAll");
        h.edit("save --continue");

        assertFalse(h.file(items + "custom/a.json").exists());
        assertFalse(h.file(items + "custom/b.json").exists());
    }

    @Test
    void addCategoryCreatesOrExtendsTheWorkspaceKey() {
        h.edit("add_category item/custom/sword weapons");
        // The first line creates the workspace key and the second adds to its list; the prefix
        // names the same model.
        h.edit("add_category minecraft:item/custom/sword tools");

        String workspace = savedWorkspace("sword");
        assertTrue(workspace.contains("\"weapons\"") && workspace.contains("\"tools\""), workspace);
        // A key created by add_category starts with hidden false.
        assertTrue(workspace.contains("\"hidden\":false"), workspace);
    }

    @Test
    void removeCategoryReportsWhatItCannotRemove() {
        assertTrue(h.edit("remove_category item/custom/nope weapons").contains("Unable to find model from model path 'item/custom/nope'"));
        assertTrue(h.edit("remove_category item/custom/sword weapons").contains("has not the '3d-model-workspace' extra key"));
        // set_hidden on a model without the key creates it with no categories, so the next line
        // reports an empty list instead of a missing key.
        h.edit("set_hidden item/custom/knife true");
        assertTrue(h.edit("remove_category item/custom/knife weapons").contains("The model has no categories."));
        h.edit("add_category item/custom/sword weapons");
        h.edit("add_category item/custom/sword tools");
        // A category absent from the list is reported with the given name, and nothing is removed.
        String lacking = h.edit("remove_category item/custom/sword food");
        assertTrue(lacking.contains("the given one has not been found in") && lacking.contains("Given category: food"), lacking);

        h.edit("remove_category item/custom/sword weapons");

        // Only tools is left, and hidden keeps its value.
        assertEquals("\"3d-model-workspace\":{\"categories\":[\"tools\"],\"hidden\":false}}", savedWorkspace("sword"));
    }

    @Test
    void setHiddenKeepsTheCategories() {
        h.edit("add_category item/custom/sword weapons");

        h.edit("set_hidden item/custom/sword true");

        // Categories stay when hidden changes.
        assertEquals("\"3d-model-workspace\":{\"categories\":[\"weapons\"],\"hidden\":true}}", savedWorkspace("sword"));
    }

    @Test
    void getCategoriesFindsModelsByPathOnly() {
        assertTrue(h.edit("get_categories item/custom/sword").contains("has not the '3d-model-workspace' extra key"));
        h.edit("add_category item/custom/sword weapons");

        assertTrue(h.edit("get_categories item/custom/sword").contains("       * weapons"));
        assertTrue(h.edit("get_categories nope/x").contains("Unable to find model from model path 'nope/x'"));
        // A lookup that fails leaves the namespaces as they were: minecraft only.
        assertEquals(List.of("minecraft"), h.resourcePack.getNamespaces().stream().map(ResourcePackNamespace::getName).collect(Collectors.toList()));
    }
}
