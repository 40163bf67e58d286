/*
 * Prints the workspace categories stored on one model without changing anything. The model is
 * looked up by path in the pack, and it must carry the MODEL_WORKSPACE extra key before its Info
 * is read. When either step fails, a message is printed and no categories are shown.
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

class GetModelCategoriesCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String modelPath = arguments.get("model_path");
        JModel model = resourcePack.getModel(modelPath);

        // A null model and a model without the workspace key are reported separately, so the user
        // can tell a bad path from a model that has no workspace data.
        if (model == null) {
            System.out.println(String.format("   - Unable to find model from model path '%s'", modelPath));
            System.out.println(String.format("     You may want to use 'get_model_info %s' to have further information", modelPath));
            return;
        } else if (!model.hasExtraKey(ExtraKeys.MODEL_WORKSPACE)) {
            System.out.println(String.format("   - The model has been found, but has not the '%s' extra key", ExtraKeys.MODEL_WORKSPACE.getKey()));
            return;
        }

        ModelWorkspaceExtraKey.Info info = model.getExtraKey(ExtraKeys.MODEL_WORKSPACE);
        Set<String> categories = info.getCategories();

        System.out.println("   Current categories:");
        // An empty set prints only the header line, with no entries below it.
        for (String c : categories) {
            System.out.println("       * " + c);
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("get_categories");
        subparser.addArgument("model_path").help("Model path");
        return subparser;
    }

}
