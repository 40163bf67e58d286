/*
 * Lists the models that the pack reports as using a given texture path, one per line, or a
 * placeholder line when the returned set is empty. Nothing is modified.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import java.util.Set;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class SharedTextureCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String texturePath = arguments.getString("texture_path");
        // Because the result is a Set, each model path appears at most once in the output.
        Set<String> models = resourcePack.getModelsWithTexture(texturePath);

        System.out.println("   Texture path: " + texturePath);
        if (models.isEmpty()) {
            System.out.println("     * No model found");
        } else {
            for (String model : models) {
                System.out.println("     * " + model);
            }
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("shared_texture");
        subparser.addArgument("texture_path").help("Texture path");
        return subparser;
    }
}
