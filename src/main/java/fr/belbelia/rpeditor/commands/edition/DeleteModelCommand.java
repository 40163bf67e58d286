/*
 * Removes a model from a namespace after checking its textures and its item predicate, and prints
 * the reason whenever it refuses. Textures are checked first: a texture used by another model
 * blocks deletion unless --deleteAll asks for those models to go too. Next, an item override
 * pointing at the model is required unless --ignorePredicate is given. The removal itself,
 * including the textures unless --keepTextures is set, is left to the namespace and is not saved.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;

import java.util.Set;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class DeleteModelCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String modelPath = arguments.get("model_path");
        boolean deleteAll = arguments.get("deleteAll");
        boolean ignorePredicate = arguments.get("ignorePredicate");
        boolean keepTextures = arguments.get("keepTextures");

        ResourcePackNamespace namespace = resourcePack.getNamespace(arguments.getString("namespace"));

        // All settings are printed before any lookup, so a refusal can be read against them.
        System.out.println("   Namespace: " + namespace.getName());
        System.out.println("   Model Path: " + modelPath);
        System.out.println("   Delete All: " + deleteAll);
        System.out.println("   Ignore Predicates: " + ignorePredicate);
        System.out.println("   Delete Textures: " + !keepTextures);

        // The model is found through the whole pack by its path, while the sharing check and the
        // item search below go through the chosen namespace only.
        JModel model = resourcePack.getModel(modelPath);
        if (model == null) {
            System.out.println(String.format("   - Unable to find model from model path '%s'", modelPath));
            System.out.println(String.format("     You may want to use 'get_model_info %s' to have further information", modelPath));
            return;
        }

        for (String texturePath : model.getTextures().values()) {
            // The set lists every model that uses this texture, this one included. Example: {this,
            // other} has size 2, so the texture counts as shared.
            Set<String> sharedModelTextures = namespace.getModelsWithTexture(texturePath);
            boolean isTextureShared = sharedModelTextures.size() > 1;

            // The model should appear among the users of its own texture; if it does not, the
            // command stops without deleting anything.
            if (!sharedModelTextures.contains(ResourcePack.getElementPath(modelPath))) {
                System.out.println("    - WTF ???");
                return;
            }

            // Any one shared texture aborts the whole command before deletion starts, so no
            // texture is removed partway.
            if (isTextureShared && !deleteAll) {
                System.out.println(String.format("    - You can not remove the texture '%s' of this model because it is still shared among those models:", texturePath));
                for (String sharedModelTexture : sharedModelTextures) {
                    System.out.println("        " + sharedModelTexture);
                }
                System.out.println("    If you want to force the process, you can use the '--force' argument");
                System.out.println("    or use '--deleteAll' to remove all the others models");
                return;
            }
        }

        // A null item means no override refers to this model; with --ignorePredicate the deletion
        // goes ahead anyway.
        JItem item = namespace.findItemWithModel(modelPath);
        if (item == null && !ignorePredicate) {
            System.out.println("    - There is no item predicate for this model. Abort.");
            System.out.println("      Please use '--ignorePredicate' to delete the model without taking care of the item predicate");
            return;
        }

        namespace.deleteModel(modelPath, true, !keepTextures, deleteAll, ignorePredicate);

        System.out.println(String.format("  + [NOT SAVED] Model '%s' removed successfully", modelPath));
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        // The three flags use storeTrue with a false default, which is why execute can unbox them
        // directly.
        Subparser subparser = subparsers.addParser("delete_model");
        subparser.addArgument("model_path").help("Path to the JSON model file");
        subparser.addArgument("--namespace").type(String.class).required(false).setDefault("minecraft").help("where the element lives");
        subparser.addArgument("--deleteAll").setDefault(false).action(Arguments.storeTrue()).help("Force the deletion of all the models that also share the textures of the given model");
        subparser.addArgument("--ignorePredicate").setDefault(false).action(Arguments.storeTrue()).help("Force the deletion of the model with there is no predicates found for the given model");
        subparser.addArgument("--keepTextures").setDefault(false).action(Arguments.storeTrue()).help("Force the deletion of the model with there is no predicates found for the given model");
        return subparser;
    }
}
