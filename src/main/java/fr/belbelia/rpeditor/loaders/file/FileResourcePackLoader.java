/*
 * Reads a resource pack folder from disk into a ResourcePack and writes its changed parts back.
 * load checks the folder layout and parses the pack meta, then passes each entry of the assets
 * folder to loadNamespace, which gathers item predicates, models and animation paths into one
 * ResourcePackNamespace. save works in a fixed order: the meta file, then each namespace's items
 * and models, then the pack's pending actions. It writes only objects whose shouldBeSaved is true
 * and calls resetSaveState after each successful write.
 */
package fr.belbelia.rpeditor.loaders.file;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.belbelia.rpeditor.json.data.common.JResourcePackMeta;
import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;
import fr.belbelia.rpeditor.loaders.ResourcePackLoadException;
import fr.belbelia.rpeditor.loaders.ResourcePackLoader;
import fr.belbelia.rpeditor.loaders.ResourcePackSaveException;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;
import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;
import fr.belbelia.rpeditor.resourcepack.pending.APendingSaveAction;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Binds the generic loader to a File source and FileResourcePackOptions; the CLI reaches it
 * through the shared ResourcePackManager.FILE_LOADER instance.
 */
public class FileResourcePackLoader extends ResourcePackLoader<File, FileResourcePackOptions> {

    /**
     * Fails with ResourcePackLoadException, checked in this order, when the path is missing, is
     * not a directory, lacks the meta file or lacks the assets folder, so no namespace is read
     * from an incomplete layout.
     */
    @Override
    public ResourcePack load(File resource, FileResourcePackOptions options) throws ResourcePackLoadException {
        if(!resource.exists())
            throw new ResourcePackLoadException(String.format("The given file can not be found (file: '%s')", resource.getAbsolutePath()));

        if(!resource.isDirectory()) {
            throw new ResourcePackLoadException(String.format("The given file should be a folder (file: '%s')", resource.getAbsolutePath()));
        }

        File metaFile = new File(resource, ResourcePack.MCMETA_FILE_NAME);
        if(!metaFile.exists())
            throw new ResourcePackLoadException(String.format("The given folder should be a resource pack folder. Can not find the '%s' file (folder: '%s')", ResourcePack.MCMETA_FILE_NAME, resource.getAbsolutePath()));


        File assetsFolder = new File(resource, ResourcePack.ASSETS_FOLDER_NAME);
        if(!assetsFolder.exists())
            throw new ResourcePackLoadException(String.format("The given folder should be a resource pack folder. Can not find the '%s' folder (folder: '%s')", ResourcePack.ASSETS_FOLDER_NAME, resource.getAbsolutePath()));

        JResourcePackMeta resourcePackMeta;
        // The meta is parsed with the shared GSON before any namespace is read; an I/O failure is
        // wrapped so callers only see ResourcePackLoadException.
        try (FileReader fileReader = new FileReader(metaFile, StandardCharsets.UTF_8)) {
            resourcePackMeta = ResourcePackManager.GSON.fromJson(fileReader, JResourcePackMeta.class);
        } catch (IOException e) {
            throw new ResourcePackLoadException(e);
        }

        // The pack keeps the absolute path and starts with an empty namespace map that the loop
        // below fills.
        ResourcePack resourcePack = new ResourcePack(resource.getAbsolutePath(), resourcePackMeta, new HashMap<>());

        // Every entry that listFiles returns for assets is handed to loadNamespace, and each
        // produces one namespace named after that entry.
        for (File namespaceFolder : assetsFolder.listFiles()) {
            ResourcePackNamespace namespace = loadNamespace(resourcePack, namespaceFolder, options);
            resourcePack.addNamespace(namespace);
        }

        return resourcePack;
    }

    /**
     * ResourcePackLoadException is thrown here without a throws clause, so it is unchecked and
     * ends the whole load. Items and models both come from models/item; animations come from an
     * optional animations folder.
     */
    private ResourcePackNamespace loadNamespace(ResourcePack master, File namespaceFolder, FileResourcePackOptions options) {
        /* Resource Pack Folder
         * ├──pack.mcmeta
         * ├──assets
         * |   ├──minecraft
         * |   ...
         * |   ├──your_namespace <- We are here !
         * |
         * (repeat for each namespaces)
         */
        File relativeModelsFolder = new File(namespaceFolder, "models");
        System.out.println(" > Loading items predicates");
        // models/item is required: with the create option it is made, and a failed mkdirs aborts
        // the load; otherwise the error names the CLI option that allows creation.
        File itemPredicatesFolder = new File(namespaceFolder, "models" + File.separatorChar + "item");
        if(!itemPredicatesFolder.exists()) {
            if(options.canCreateFilesAutomatically()) {
                if(!itemPredicatesFolder.mkdirs())
                    throw new ResourcePackLoadException(String.format("Unable to make directories for '%s'. CanCreateFilesAutomatically was set to true.", itemPredicatesFolder.getAbsolutePath()));
            } else {
                throw new ResourcePackLoadException(String.format("Unable to find folder '%s' to load item predicates. You may have to create it or to use the '%s' argument.", itemPredicatesFolder.getAbsolutePath(), FileResourcePackLoaderCLI.CAN_CREATE_FILES_AUTOMATICALLY_OPTION_ARGUMENT));
            }
        }

        // Only regular .json files directly inside models/item count as predicates; subfolders are
        // not searched, unlike the model scan below, and the extension match is case-sensitive, so
        // FOO.JSON is ignored.
        Set<File> itemPredicateFiles = Arrays.stream(itemPredicatesFolder.listFiles()).filter(file -> file.isFile() && FilenameUtils.getExtension(file.getName()).equals("json")).collect(Collectors.toSet());

        // Item predicates are the JSON objects that declare a parent
        Map<String, JItem> loadedItems = new HashMap<>();
        for (File itemPredicateFile : itemPredicateFiles) {
            try(FileReader fileReader = new FileReader(itemPredicateFile, StandardCharsets.UTF_8)) {
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(fileReader);
                // A root that is not a JSON object, or one without a parent key, is skipped here;
                // parentless objects are picked up as models below.
                if(!jsonElement.isJsonObject())
                    continue;
                if(!jsonElement.getAsJsonObject().has("parent"))
                    continue;

                // The printed id uses the path relative to the models folder, while the map key
                // below is only the file's base name.
                System.out.println("  " + namespaceFolder.getName() + ":" + FilenameUtils.getBaseName(ResourcePackSerializerUtils.getRelativePath(relativeModelsFolder, itemPredicateFile)));
                JItem jitem = ResourcePackManager.GSON.fromJson(jsonElement, JItem.class);
                // A null result from Gson is logged as SKIPPED and kept out of the map.
                if(jitem == null) {
                    System.out.println("     SKIPPED");
                    continue;
                }
                // Key example: models/item/diamond_sword.json gives diamond_sword, and save writes
                // it back to the namespace's items folder as diamond_sword.json.
                String fileNameWithoutExtension = FilenameUtils.getBaseName(itemPredicateFile.getName());

                loadedItems.put(fileNameWithoutExtension, jitem);
            } catch (IOException e) {
                throw new ResourcePackLoadException(e);
            }
        }

        System.out.println(" > Loading models");
        // Models are the JSON objects without a parent
        Set<File> modelsFolders = FileUtils.listFiles(itemPredicatesFolder, null, true).stream()
            .filter(file -> {
                // Each file under models/item, at any depth and with any extension, is parsed once
                // here to test for a parentless root object and read again in the loop below; a
                // file that can not be opened is dropped instead of failing the load.
                try(FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(reader);
                    if(!jsonElement.isJsonObject())
                        return false;
                    return !jsonElement.getAsJsonObject().has("parent");
                } catch (IOException e) {
                    return false;
                }
            }).collect(Collectors.toSet());

        Map<String, JModel> loadedModels = new HashMap<>();
        for (File modelFile : modelsFolders) {
            try(FileReader fileReader = new FileReader(modelFile, StandardCharsets.UTF_8)) {
                String relativeModelPath = ResourcePackSerializerUtils.getRelativePath(relativeModelsFolder, modelFile);
                System.out.println("  " + namespaceFolder.getName() + ":" + relativeModelPath);
                JModel jmodel = ResourcePackManager.GSON.fromJson(fileReader, JModel.class);
                // Models are keyed by their relative path minus the extension, so nested files
                // stay distinct; save appends .json to this key under the namespace's models
                // folder, so the two must agree.
                String fileNameWithoutExtension = FilenameUtils.removeExtension(relativeModelPath);

                loadedModels.put(fileNameWithoutExtension, jmodel);
            } catch (IOException e) {
                throw new ResourcePackLoadException(e);
            }
        }

        System.out.println(" > Loading animations");
        // namespace/animations
        File animationsFolder = new File(namespaceFolder, "animations");
        Map<String, Path> loadedAnimations = new HashMap<>();
        // A namespace without an animations folder keeps the empty map, and animation files are
        // only located here, not read.
        if(animationsFolder.exists()) {
            // Keys are bare file names with extension, so two .ajmodel files with the same name in
            // different subfolders make Collectors.toMap throw IllegalStateException.
            loadedAnimations = FileUtils.listFiles(animationsFolder, null, true).stream()
                    .filter(file -> FilenameUtils.getExtension(file.getName()).equals("ajmodel"))
                    .collect(Collectors.toMap(File::getName, File::toPath));

            for (String animationName : loadedAnimations.keySet()) {
                System.out.println("  " + namespaceFolder.getName() + ":" + animationName);
            }
        }

        return new ResourcePackNamespace(namespaceFolder.getName(), loadedItems, loadedModels, loadedAnimations, master);
    }

    /**
     * The options argument is not read. Any IOException stops the save at once as
     * ResourcePackSaveException; files written before it stay on disk with their save state
     * already reset.
     */
    @Override
    public void save(ResourcePack resourcePack, File resource, FileResourcePackOptions options) throws ResourcePackSaveException {
        System.out.println("  > Saving resource pack meta");
        JResourcePackMeta resourcePackMeta = resourcePack.getResourcePackMeta();
        // The meta goes to the folder passed in as resource, whereas items and models go to
        // folders each namespace supplies.
        if(resourcePackMeta.shouldBeSaved()) {
            File metaFile = new File(resource, ResourcePack.MCMETA_FILE_NAME);
            try {
                ResourcePackSerializerUtils.serializeToFile(resourcePackMeta, JResourcePackMeta.class, metaFile);
                resourcePackMeta.resetSaveState();
                System.out.println("   * Saved");
            } catch (IOException e) {
                throw new ResourcePackSaveException(e);
            }
        } else {
            System.out.println("    * Nothing has changed, skipped");
        }

        File assetsFolder = new File(resource, ResourcePack.ASSETS_FOLDER_NAME);
        int savedElementCount = 0;
        for (ResourcePackNamespace namespace : resourcePack.getNamespaces()) {
            System.out.println(" ==== Saving namespace '" + namespace.getName() + "'");

            File relativeModelsFolder = namespace.getModelsFolder();
            File itemsFolder = namespace.getItemsFolder();

            // The items folder is created when missing so the first item write has a target
            // directory.
            if(!itemsFolder.exists()) {
                itemsFolder.mkdirs();
            }

            System.out.println("  > Saving items");
            // The counter is reset for each section, so each printed total covers that section
            // only.
            savedElementCount = 0;
            for (Map.Entry<String, JItem> entry : namespace.getItems().entrySet()) {
                JItem item = entry.getValue();
                // Clean items are skipped and not counted.
                if(!item.shouldBeSaved())
                    continue;
                String itemName = entry.getKey();
                String fileName = itemName + ".json";
                File itemFile = new File(itemsFolder, fileName);

                System.out.println("   " + ResourcePackSerializerUtils.getRelativePath(resource, itemFile));
                try {
                    ResourcePackSerializerUtils.serializeToFile(item, JItem.class, itemFile);
                    // Save state is reset only after a successful write, so an item whose write
                    // failed stays dirty for a later attempt.
                    item.resetSaveState();
                    ++savedElementCount;
                } catch (IOException e) {
                    throw new ResourcePackSaveException(e);
                }
            }
            System.out.println(String.format("   * Saved %d elements", savedElementCount));

            System.out.println("  > Saving models");
            savedElementCount = 0;
            for (Map.Entry<String, JModel> entry : namespace.getModels().entrySet()) {
                JModel model = entry.getValue();
                if(!model.shouldBeSaved())
                    continue;
                String modelPath = entry.getKey();
                String fileName = modelPath + ".json";
                // The key may contain subfolders, e.g. item/sword/blade resolves to
                // item/sword/blade.json inside the namespace's models folder.
                File modelFile = new File(relativeModelsFolder, fileName);

                System.out.println("   " + modelPath);
                try {
                    ResourcePackSerializerUtils.serializeToFile(model, JModel.class, modelFile);
                    model.resetSaveState();
                    ++savedElementCount;
                } catch (IOException e) {
                    throw new ResourcePackSaveException(e);
                }
            }
            System.out.println(String.format("   * Saved %d elements", savedElementCount));
        }

        System.out.println("  > Saving pending actions");
        savedElementCount = 0;
        // Pending actions run after all files, in the order getPendingActions returns, and are
        // cleared only once every one has run; if one throws, the list is kept and a later save
        // runs the earlier actions again.
        for(APendingSaveAction pendingAction : resourcePack.getPendingActions()) {
            System.out.println("   " + pendingAction.getName());
            pendingAction.doOnSave();
            ++savedElementCount;
        }
        resourcePack.clearPendingActions();
        System.out.println(String.format("   * Saved %d elements", savedElementCount));

    }

}
