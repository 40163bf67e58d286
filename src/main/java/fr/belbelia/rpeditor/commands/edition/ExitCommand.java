package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class ExitCommand implements ResourcePackCommand {
    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        System.out.println(" == Exiting ...");
        // This must come before System.exit, which does not return.
        resourcePack.onClose();
        System.exit(0);
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        return subparsers.addParser("exit");
    }

}
