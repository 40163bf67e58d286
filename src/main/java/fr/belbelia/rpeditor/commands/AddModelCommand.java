/*
 * Imports a JSON block model into a resource pack namespace and binds it to a material. It reads
 * and parses the model file, resolves each texture reference to a PNG under the textures
 * directory, and shows a recap before the first confirmation. After that it tags the model with
 * its category and registers it in the namespace, which decides the custom model data when none is
 * forced. A second confirmation decides whether the loader writes the pack; declining it keeps the
 * change only in the in-memory pack.
 */
package fr.belbelia.rpeditor.commands;

import fr.belbelia.rpeditor.CLIUtils;
import fr.belbelia.rpeditor.json.data.extras.ExtraKeys;
import fr.belbelia.rpeditor.json.data.extras.ModelWorkspaceExtraKey;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;
import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

import org.apache.commons.io.FilenameUtils;

public class AddModelCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {

        // The storeTrue option has a default of false, so the unboxing here never meets null.
        boolean ignoreMissingTextures = arguments.get("ignoreMissingTextures");

        // Get namespace
        ResourcePackNamespace namespace = resourcePack.getNamespace(arguments.getString("namespace"));

        String modelPath = arguments.get("model_path");
        String material = arguments.get("material");
        Integer customModelData = null;
        // Stays null when the option is absent, which tells the namespace to pick the value itself
        // and is printed as AUTO.
        if (arguments.get("customModelData") != null) {
            customModelData = arguments.getInt("customModelData");
        }
        String outputPath = "item/custom";
        if (arguments.get("output") != null) {
            outputPath = arguments.getString("output");
        }
        //add the model name to the output path
        outputPath += "/" + FilenameUtils.getBaseName(modelPath);
        String category = arguments.getString("category");
        // recap
        System.out.println("   Model Path: " + modelPath);
        System.out.println("   Material: " + material);
        System.out.println("   Custom Model Data: " + (customModelData == null ? "AUTO" : customModelData));
        System.out.println("   Output Path: " + outputPath);
        System.out.println("   Category: " + category);

        JModel model;
        // A read or open failure is rethrown unchecked, so the command stops before any prompt and
        // nothing is modified.
        try (FileReader fileReader = new FileReader(new File(modelPath), StandardCharsets.UTF_8)) {
            model = ResourcePackManager.GSON.fromJson(fileReader, JModel.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // get textures path
        System.out.println("  Textures:");
        Map<String, File> textures = new HashMap<>();
        //For each texture link used in the model get the PNG texture file

        for (Map.Entry<String, String> entry : model.getTextures().entrySet()) {

            String texturePath = entry.getValue();
            // Keeps the text after the last '/', e.g. "minecraft:item/blade" gives "blade"; with
            // no '/' the index is -1 and the whole value is kept.
            String textureName = texturePath.substring(texturePath.lastIndexOf('/') + 1);

            // The map is keyed by bare name, so references to the same file name in different
            // folders share one entry and the first one wins.
            if (textures.containsKey(textureName))
                continue;
            // With the default empty texturesPath, Paths.get("", "blade.png") is just "blade.png",
            // resolved against the working directory by toAbsolutePath.
            Path textureFile = Paths.get(arguments.getString("texturesPath"), textureName + ".png");
            textures.put(textureName, textureFile.toAbsolutePath().toFile());
            // Prints the path as given, while the map holds its absolute form.
            System.out.println(String.format("   %s: %s", textureName, textureFile.toString()));
        }

        // Declining here leaves both the model and the pack untouched.
        if (!CLIUtils.askContinue()) {
            System.out.println("  - CANCELED");
            return;
        }

        // An existing workspace entry gets the category appended and is written back; otherwise a
        // new one is created holding only this category.
        if (model.hasExtraKey(ExtraKeys.MODEL_WORKSPACE)) {
            ModelWorkspaceExtraKey.Info info = model.getExtraKey(ExtraKeys.MODEL_WORKSPACE);
            info.getCategories().add(category);
            model.putExtraKey(ExtraKeys.MODEL_WORKSPACE, info);
        } else {
            model.putExtraKey(ExtraKeys.MODEL_WORKSPACE, new ModelWorkspaceExtraKey.Info(Collections.singleton(category), false));
        }


        // Returns the custom model data actually used, whether forced by --customModelData or
        // chosen by the namespace.
        int setCustomModelData = namespace.addModelWithCustomModelData(material, outputPath, model, customModelData, textures, ignoreMissingTextures);
        System.out.println(String.format("  + [NOT SAVED] Model added successfully on custom model data %d at '%s'", setCustomModelData, outputPath));

        System.out.println("  Do you want to save the resource pack ?");

        // Declining leaves the added model only in memory; nothing is written to disk.
        if (!CLIUtils.askContinue()) {
            return;
        }
        System.out.println("  Saving the resource pack ...");
        // The whole namespace goes to the loader so it can read its own options for saving.
        resourcePackLoaderCLI.save(arguments, resourcePack);

    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        // Positional names "model_path" and "material" are the keys execute reads back from the
        // namespace.
        Subparser subparser = subparsers.addParser("add_model");
        subparser
                .addArgument("model_path")
                .help("Path to the JSON model file");
        subparser
                .addArgument("material")
                .help("Material name to plug the model on");
        subparser
                .addArgument("--namespace")
                .type(String.class)
                .required(false)
                .setDefault("minecraft")
                .help("where the element lives");
        // No default is set, so the value is null when omitted, which execute treats as automatic
        // selection.
        subparser.
                addArgument("--customModelData")
                .type(Integer.class)
                .required(false)
                .help("Force the custom model data. If there is already a model set on this custom model data, it will be override");
        subparser
                .addArgument("--output")
                .type(String.class)
                .required(false)
                .help("Force the output path");
        subparser
                .addArgument("--texturesPath")
                .type(String.class)
                .required(false)
                .setDefault("")
                .help("Tell where to find the textures (DEFAULT: current directory)");
        subparser
                .addArgument("--category")
                .type(String.class)
                .required(false)
                .setDefault("none")
                .help("Specify the category of the model");
        // storeTrue together with the false default makes this a flag that is either present or
        // absent, never a value.
        subparser
                .addArgument("--ignoreMissingTextures")
                .setDefault(false)
                .action(Arguments.storeTrue())
                .help("Ignore missing textures");
        return subparser;
    }
}
