/*
 * Looks up the item override that points at a model name in a namespace and prints its predicates
 * and model location. If the model JSON exists under the namespace's models folder, it also prints
 * the texture variables from the namespace's loaded model map. It only reads and never asks to
 * save.
 */
package fr.belbelia.rpeditor.commands;

import com.google.gson.JsonElement;

import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;

import java.io.File;
import java.util.Map;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

public class GetModelInfoCommand implements ResourcePackCommand {
    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {

        String modelName = arguments.get("model_name");
        ResourcePackNamespace namespace = resourcePack.getNamespace(arguments.getString("namespace"));
        // A null result means no item override refers to this model, and the command stops there.
        JItem.Override override = namespace.getOverrideOfModel(modelName, false);

        if (override == null) {
            System.out.println("  - No item override found");
            return;
        }
        System.out.println("  + Item override found:");
        for (Map.Entry<String, JsonElement> entry : override.getPredicates().entrySet()) {
            System.out.println(String.format("    %s = %s", entry.getKey(), entry.getValue()));
        }
        System.out.println("  + Model location: " + override.getModel());

        // For a model location "item/custom/sword" this resolves to "item/custom/sword.json" under
        // the namespace's models folder.
        File modelFile = new File(namespace.getModelsFolder(), override.getModel() + ".json");
        // Existence is checked on disk, but the textures below come from the in-memory models map,
        // keyed by the same location string.
        if (!modelFile.exists()) {
            System.out.println(String.format("    * But can not find the model file at '%s'", modelFile.getAbsolutePath()));
            return;
        }
        JModel model = namespace.getModels().get(override.getModel());

        // print all textures
        System.out.println("  + Textures:");
        // for each texture
        for (Map.Entry<String, String> entry : model.getTextures().entrySet()) {
            System.out.println(String.format("    %s: %s", entry.getKey(), entry.getValue()));
        }

    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        // "model_name" is read back by that key in execute; "--namespace" defaults to "minecraft"
        // as in add_model.
        Subparser subparser = subparsers.addParser("get_model_info");
        subparser
                .addArgument("model_name")
                .help("Model's name to get info about");
        subparser
                .addArgument("--namespace")
                .type(String.class)
                .required(false)
                .setDefault("minecraft")
                .help("where the element lives");
        return subparser;
    }
}
