/*
 * Writes the resource pack through the loader after a confirmation, which --continue skips.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.CLIUtils;
import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class SaveCommand implements ResourcePackCommand {
    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        boolean ignoreContinue = arguments.get("continue");

        System.out.println("  Do you want to save the resource pack ?");
        // The || short-circuits, so with --continue askContinue is never called and no prompt
        // appears. A declined prompt saves nothing and prints no cancel message.
        if (ignoreContinue || CLIUtils.askContinue()) {
            System.out.println("  Saving the resource pack ...");
            // The full parsed namespace is passed on, so the loader sees the same arguments this
            // command received.
            resourcePackLoaderCLI.save(arguments, resourcePack);
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("save");
        subparser.addArgument("--continue")
                .setDefault(false)
                .action(Arguments.storeTrue())
                .help("Will accept where 'Continue ?' messages");
        return subparser;
    }
}
