/*
 * Replaces the description in the pack metadata after showing the old and new values. It asks
 * twice: declining the first prompt leaves the pack unchanged, while declining the second keeps
 * the new description only in memory.
 */
package fr.belbelia.rpeditor.commands;

import fr.belbelia.rpeditor.CLIUtils;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

public class SetDescriptionCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String description = arguments.get("description");
        // print current description
        System.out.println("   Current description: " + resourcePack.getResourcePackMeta().getDescription());
        System.out.println("   New description: " + description);
        if (!CLIUtils.askContinue()) {
            System.out.println("  - CANCELED");
            return;
        }
        // The change is made on the metadata object the pack returns, and is shown as not saved
        // until the loader writes the pack.
        resourcePack.getResourcePackMeta().setDescription(description);
        System.out.println("  + [NOT SAVED] Description updated");
        System.out.println("  Do you want to save the resource pack ?");
        if (!CLIUtils.askContinue()) {
            return;
        }
        System.out.println("  Saving the resource pack ...");
        // The full namespace is handed to the loader so it can read its own options for saving.
        resourcePackLoaderCLI.save(arguments, resourcePack);
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("set_description");
        // A description containing spaces must arrive as one argument, so it is quoted on the
        // command line.
        subparser
                .addArgument("description")
                .type(String.class)
                .help("The new resource pack description");
        return subparser;
    }
}
