/*
 * Adds a category name to a loaded model's workspace extra data, creating that data when the model
 * has none, and prints the result; the change stays in memory until saved. An unknown model path
 * prints a hint and leaves the pack untouched.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.extras.ExtraKeys;
import fr.belbelia.rpeditor.json.data.extras.ModelWorkspaceExtraKey;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import java.util.Collections;
import java.util.Set;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class AddModelCategoryCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String modelPath = arguments.get("model_path");
        String category = arguments.get("category");

        // A null result means no model in the pack has this path, so the command stops before any
        // extra data is touched.
        JModel model = resourcePack.getModel(modelPath);
        if (model == null) {
            System.out.println(String.format("   - Unable to find model from model path '%s'", modelPath));
            System.out.println(String.format("     You may want to use 'get_model_info %s' to have further information", modelPath));
            return;
        }

        if (model.hasExtraKey(ExtraKeys.MODEL_WORKSPACE)) {
            ModelWorkspaceExtraKey.Info info = model.getExtraKey(ExtraKeys.MODEL_WORKSPACE);

            Set<String> categories = info.getCategories();
            // Categories form a Set, so adding a name that is already present leaves it unchanged;
            // the info object is then put back so the model's extra key holds the edited value.
            categories.add(category);

            model.putExtraKey(ExtraKeys.MODEL_WORKSPACE, info);
        }
        else {

            // New workspace info starts with only the given category, and hidden is set to false.
            model.putExtraKey(ExtraKeys.MODEL_WORKSPACE, new ModelWorkspaceExtraKey.Info(Collections.singleton(category), false));
        }

        System.out.println(String.format("  + [NOT SAVED] Model category '%s' added successfully on model '%s'", category, modelPath));
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        // Registers "add_category" with two required positional arguments, which execute reads
        // back under the same names.
        Subparser subparser = subparsers.addParser("add_category");
        subparser.addArgument("model_path").help("Model path");
        subparser.addArgument("category").help("Category");
        return subparser;
    }
}
