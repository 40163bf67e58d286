/*
 * Prints one help hint per EditionCommands constant, in declaration order.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class ListCommand implements ResourcePackCommand {
    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        for (EditionCommands value : EditionCommands.values()) {
            // The constant name is lowercased and followed by -h, so a constant FOO_BAR prints "
            // foo_bar -h".
            System.out.println(String.format("   %s -h", value.name().toLowerCase()));
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        return subparsers.addParser("list");
    }

}
