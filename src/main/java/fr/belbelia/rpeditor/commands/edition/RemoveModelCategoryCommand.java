/*
 * Removes one category from a model's workspace extra key, in memory only. The model must exist,
 * carry the MODEL_WORKSPACE key, have at least one category and contain the given one. Each failed
 * check prints why and returns without changes. On success the category is removed from the set
 * held by the Info, the Info is written back with putExtraKey, and saving is left to the save
 * command.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.extras.ExtraKeys;
import fr.belbelia.rpeditor.json.data.extras.ModelWorkspaceExtraKey;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import java.util.Set;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class RemoveModelCategoryCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String modelPath = arguments.get("model_path");
        String category = arguments.get("category");
        JModel model = resourcePack.getModel(modelPath);

        if (model == null) {
            System.out.println(String.format("   - Unable to find model from model path '%s'", modelPath));
            System.out.println(String.format("     You may want to use 'get_model_info %s' to have further information", modelPath));
            return;
        } else if (!model.hasExtraKey(ExtraKeys.MODEL_WORKSPACE)) {
            System.out.println(String.format("   - The model has been found, but has not the '%s' extra key", ExtraKeys.MODEL_WORKSPACE.getKey()));
            System.out.println("      As there is nothing to modify, we can abort the process here.");
            return;
        }

        ModelWorkspaceExtraKey.Info info = model.getExtraKey(ExtraKeys.MODEL_WORKSPACE);
        Set<String> categories = info.getCategories();

        // The empty case is checked first, so it gets its own message instead of printing an empty
        // category list.
        if (categories.isEmpty()) {
            System.out.println("   - The model has no categories.");
            System.out.println("     As there is nothing to modify, we can abort the process here.");
            return;
        }
        // The current categories are listed before aborting, so the user can retry with one of the
        // names that actually exist.
        if (!categories.contains(category)) {
            System.out.println("   - The model has some categories, but the given one has not been found in.");
            System.out.println("     Current categories:");
            for (String c : categories) {
                System.out.println("       * " + c);
            }
            System.out.println("     Given category: " + category);
            System.out.println("     As there is nothing to modify, we can abort the process here.");
            return;
        }

        categories.remove(category);
        // The edited Info is stored back under the same key. The message below marks the change as
        // unsaved until the save command runs.
        model.putExtraKey(ExtraKeys.MODEL_WORKSPACE, info);

        System.out.println(String.format("  + [NOT SAVED] Model category '%s' removed successfully from model '%s'", category, modelPath));
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("remove_category");
        subparser.addArgument("model_path").help("Model path");
        subparser.addArgument("category").help("Category");
        return subparser;
    }

}
