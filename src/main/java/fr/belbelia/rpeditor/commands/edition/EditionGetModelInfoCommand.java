/*
 * Prints the item override that points to a named model in a namespace, with its predicates, the
 * model location and the model's texture map. It stops with a message when no override matches or
 * when the model file is missing from the namespace's models folder.
 */
package fr.belbelia.rpeditor.commands.edition;

import com.google.gson.JsonElement;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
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

class EditionGetModelInfoCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String modelName = arguments.get("model_name");
        ResourcePackNamespace namespace = resourcePack.getNamespace(arguments.getString("namespace"));

        System.out.println("   Namespace: " + namespace.getName());

        // A null result means no override in this namespace refers to the given model name.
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

        // The override's model value is treated as a path relative to the models folder with
        // ".json" added, so "item/custom/sword" gives item/custom/sword.json under that folder.
        File modelFile = new File(namespace.getModelsFolder(), override.getModel() + ".json");

        // Only the file's presence on disk is checked; the model itself is then taken from the
        // namespace's loaded map under the same key.
        if (!modelFile.exists()) {
            System.out.println(String.format("    * But can not find the model file at '%s'", modelFile.getAbsolutePath()));
            return;
        }

        JModel model = namespace.getModels().get(override.getModel());
        System.out.println("  + Textures:");
        for (Map.Entry<String, String> entry : model.getTextures().entrySet()) {
            System.out.println(String.format("    %s: %s", entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("get_model_info");
        subparser.addArgument("model_name").help("Model's name to get info about");
        // The namespace defaults to "minecraft", as in the other edition commands.
        subparser.addArgument("--namespace").type(String.class).required(false).setDefault("minecraft").help("where the element lives");
        return subparser;
    }
}
