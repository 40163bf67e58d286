/*
 * Imports one or more JSON model files that match a glob in the working directory into a namespace
 * of the loaded pack, and binds each one to a material under a custom model data value. Each file
 * is parsed with the shared Gson instance into a model. The command then works on a clone whose
 * texture paths and element and group names are normalized, and whose HEAD display is also fixed
 * when asked. It maps each texture to a PNG on disk, merges the category and hidden flags into the
 * workspace extra data, and hands everything to the namespace. Nothing is written to disk here.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.CLIUtils;
import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.extras.ExtraKeys;
import fr.belbelia.rpeditor.json.data.extras.ModelWorkspaceExtraKey;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.json.data.model.JModelDisplay;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;
import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.StreamSupport;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

import org.apache.commons.io.FilenameUtils;

class AddModelCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        // The boolean flags are declared with storeTrue and a false default, so unboxing them here
        // never meets null.
        boolean ignoreContinue = arguments.get("continue");
        boolean fixDisplays = arguments.get("fixDisplays");
        boolean ignoreMissingTextures = arguments.get("ignoreMissingTextures");
        // --namespace defaults to "minecraft", and the namespace returned is used below without a
        // null check.
        ResourcePackNamespace namespace  = resourcePack.getNamespace(arguments.getString("namespace"));
        String modelPathGlob = arguments.get("model_path_glob");

        // Paths.get("") resolves to the process working directory, and the glob filters only the
        // entries of that one directory.
        Path currentPath = Paths.get("").toAbsolutePath();
        System.out.println(currentPath);

        List<Path> modelsPaths;
        try(DirectoryStream<Path> directoryStream = Files.newDirectoryStream(currentPath, modelPathGlob)) {
            // A directory stream can be iterated only once, so its entries are collected into a
            // list inside the try, before the stream closes.
            modelsPaths = StreamSupport.stream(Spliterators.spliteratorUnknownSize(directoryStream.iterator(), Spliterator.ORDERED), false)
                .toList();
        } catch (IOException e) {
            // A failure while listing the directory aborts the whole command with an unchecked
            // exception.
            throw new RuntimeException(e);
        }

        if (modelsPaths.size() == 0) {
            System.out.println(String.format("   - There is no file matching glob '%s'", modelPathGlob));
            return;
        }

        // With several matches, the full list is shown and one confirmation covers all of them;
        // --continue does not skip this prompt.
        if (modelsPaths.size() > 1) {
            for (Path modelPath : modelsPaths) {
                System.out.println(String.format("   * %s", modelPath.toString()));
            }
            System.out.println(String.format("   There is %d matched files, do you want to continue ?", modelsPaths.size()));
            if (!CLIUtils.askContinue()) {
                System.out.println("  - CANCELED");
                return;
            }
        }

        for (Path modelPath : modelsPaths) {
            String modelPathStr = modelPath.toString();

            // These arguments are read inside the loop but give the same value for every file, so
            // a forced --customModelData, --output or --category applies to each matched model.
            String material = arguments.get("material");

            Integer customModelData = null;
            if (arguments.get("customModelData") != null) {
                customModelData = arguments.getInt("customModelData");
            }

            String outputPath = "custom";
            if (arguments.get("output") != null) {
                outputPath = arguments.getString("output");
            }
            // Example: with no --output and a file "Sword.json", the base name "Sword" goes
            // through fixModelFilename and is placed under "item/custom/".
            outputPath = "item/" + outputPath + "/" + ResourcePackSerializerUtils.fixModelFilename(FilenameUtils.getBaseName(modelPathStr));

            Path texturesPathParent = modelPath.getParent();
            // Textures are looked up by default in the directory that holds the model file;
            // --texturesPath replaces that directory for every matched model.
            String texturesPathArg = texturesPathParent == null ? "" :  texturesPathParent.toString();
            if (arguments.get("texturesPath") != null) {
                texturesPathArg = arguments.getString("texturesPath");
            }

            String category = arguments.getString("category");
            boolean hidden = arguments.get("hidden");

            System.out.println("   Namespace: " + namespace.getName());
            if (modelsPaths.size() == 1) {
                System.out.println("   Model Path: " + modelPath);

                System.out.println("   Material: " + material);
                System.out.println("   Custom Model Data: " + (customModelData == null ? "AUTO" : customModelData));
                System.out.println("   Output Path: " + outputPath);
            }

            JModel model;
            try (FileReader fileReader = new FileReader(new File(modelPathStr), StandardCharsets.UTF_8)) {
                model = ResourcePackManager.GSON.fromJson(fileReader, JModel.class);
            }
            catch(IOException e){
                throw new RuntimeException(e);
            }

            // The clone is what gets stored. The original keeps its raw texture paths to find the
            // PNG files, while the clone supplies the normalized names under the same texture IDs.
            JModel fixedModel = model.clone();
            fixedModel.fixTexturesPath();
            fixedModel.fixElementsNames();
            fixedModel.fixGroupNames();
            if (fixDisplays)
                fixedModel.fixDisplays(JModelDisplay.Type.HEAD);

            System.out.println("  Textures:");

            Map<String, File> textures = new HashMap<>();

            // Each texture ID is read twice: the raw value from the original gives the file name
            // on disk, and the clone's value under the same ID gives the key handed to the
            // namespace.
            for (Map.Entry<String, String> entry : model.getTextures().entrySet()) {
                String textureID = entry.getKey();
                String texturePath = entry.getValue();

                if (textures.containsKey(texturePath)) {
                    continue;
                }

                String textureName = JModel.getTextureName(texturePath);
                String fixedTextureName = JModel.getTextureName(fixedModel.getTextures().get(textureID));
                Path textureFile = Paths.get(texturesPathArg, textureName + ".png");

                // A missing PNG stops the command at this file, and models added earlier in the
                // loop stay in the namespace; --ignoreMissingTextures records the path even though
                // the file is absent.
                if (!ignoreMissingTextures && !textureFile.toFile().exists()) {
                    System.out.println(String.format("   - The texture file '%s' for model '%s' doesn't exist", textureFile.toString(), modelPathStr));
                    System.out.println("     Aborting ...");
                    return;
                }

                // Keys are the fixed texture names and values are absolute files, so the texture
                // names match those in the stored model.
                textures.put(fixedTextureName, textureFile.toAbsolutePath().toFile());
                System.out.println(String.format("   %s: %s", fixedTextureName, textureFile.toString()));
            }

            // This per-model prompt appears only for a single match, since several files were
            // already confirmed above; because of short-circuiting, askContinue is not called when
            // --continue is set.
            if (modelsPaths.size() == 1 && !ignoreContinue && !CLIUtils.askContinue()) {
                System.out.println("  - CANCELED");
                return;
            }

            ModelWorkspaceExtraKey.Info info;
            // Workspace data read from the model JSON is kept; otherwise a mutable HashSet is
            // created so a category can be added to it.
            if (fixedModel.hasExtraKey(ExtraKeys.MODEL_WORKSPACE)) {
                info = fixedModel.getExtraKey(ExtraKeys.MODEL_WORKSPACE);
            }
            else {
                info = new ModelWorkspaceExtraKey.Info(new HashSet<>(), false);
            }

            if (category != null) {
                Set<String> categories = info.getCategories();
                categories.add(category);
            }
            // Hidden is always overwritten, so without --hidden any hidden flag read from the file
            // becomes false.
            info.setHidden(hidden);

            fixedModel.putExtraKey(ExtraKeys.MODEL_WORKSPACE, info);



            // A null customModelData leaves the choice to the namespace (printed as "AUTO" above),
            // and the value it actually used is returned for the message.
            int setCustomModelData = namespace.addModelWithCustomModelData(material, outputPath, fixedModel, customModelData, textures, ignoreMissingTextures);

            System.out.println(String.format("  + [NOT SAVED] Model added successfully on custom model data %d at '%s'", setCustomModelData, outputPath));
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        // Positional arguments come in the order glob, then material; every flag without a type
        // uses storeTrue with a false default so that execute can unbox it.
        Subparser subparser = subparsers.addParser("add_model");
        subparser.addArgument("model_path_glob").help("Path to the JSON model file (can be a glob)");
        subparser.addArgument("material").help("Material name to plug the model on");
        subparser.addArgument("--namespace").type(String.class).required(false).setDefault("minecraft").help("where the element lives");
        subparser.addArgument("--customModelData").type(Integer.class).required(false).help("Force the custom model data. If there is already a model set on this custom model data, it will be override");
        subparser.addArgument("--output").type(String.class).required(false).help("Force the output path. Example: --output 'aaa', the item will be put in item/aaa/{model} (DEFAULT: item/custom/)");
        subparser.addArgument("--texturesPath").type(String.class).required(false).help("Tell where to find the textures (DEFAULT: directory of the model)");
        subparser.addArgument("--category").type(String.class).required(false).help("Sets the category if specified");
        subparser.addArgument("--hidden").setDefault(false).action(Arguments.storeTrue()).help("Sets the model has hidden if specified");
        subparser.addArgument("--fixDisplays").setDefault(false).action(Arguments.storeTrue()).help("Fix the HEAD display translation (set it to ZERO)");
        subparser.addArgument("--continue").setDefault(false).action(Arguments.storeTrue()).help("Will accept where 'Continue ?' messages");
        subparser.addArgument("--ignoreMissingTextures").setDefault(false).action(Arguments.storeTrue()).help("Ignore missing textures");
        return subparser;
    }
}
