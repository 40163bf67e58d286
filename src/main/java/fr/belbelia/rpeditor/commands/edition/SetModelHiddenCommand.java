/*
 * Sets the hidden flag of a model in its 3D Model Workspace extra key, in memory only. When the
 * model already has the key, its Info is updated and written back, keeping its categories. When it
 * does not, a new Info with no categories and the given flag is attached. A missing model is
 * reported and nothing changes.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.extras.ExtraKeys;
import fr.belbelia.rpeditor.json.data.extras.ModelWorkspaceExtraKey;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import java.util.Collections;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class SetModelHiddenCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String modelPath = arguments.get("model_path");
        // The positional argument is required, so the parser always supplies a Boolean here before
        // it is unboxed.
        boolean hidden = arguments.get("hidden");
        JModel model = resourcePack.getModel(modelPath);

        if (model == null) {
            System.out.println(String.format("   - Unable to find model from model path '%s'", modelPath));
            System.out.println(String.format("     You may want to use 'get_model_info %s' to have further information", modelPath));
            return;
        } else if (model.hasExtraKey(ExtraKeys.MODEL_WORKSPACE)) {
            ModelWorkspaceExtraKey.Info info = model.getExtraKey(ExtraKeys.MODEL_WORKSPACE);
            info.setHidden(hidden);
            model.putExtraKey(ExtraKeys.MODEL_WORKSPACE, info);
        } else {
            // The new Info starts with an empty category set, so a later remove_category on this
            // model stops at its "no categories" check.
            model.putExtraKey(ExtraKeys.MODEL_WORKSPACE, new ModelWorkspaceExtraKey.Info(Collections.emptySet(), hidden));
        }

        // Both update branches reach this message. For example, hidden=false prints "SHOWN".
        System.out.println(String.format("  + [NOT SAVED] Model '%s' has been set has %s in the 3D Model Workspace tool", modelPath, hidden ? "HIDDEN" : "SHOWN"));
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("set_hidden");
        subparser.addArgument("model_path").help("Model path");
        subparser.addArgument("hidden").type(Boolean.class).help("Is the model hidden in the 3D Model Workspace interface ?");
        return subparser;
    }

}
