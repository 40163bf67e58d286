/*
 * Contract for a subcommand: addSubparser registers its name and arguments, and execute later
 * receives the parsed namespace, the loaded pack and the loader used to save it.
 */
package fr.belbelia.rpeditor.commands;

import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

public interface ResourcePackCommand {

    void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI);

    Subparser addSubparser(Subparsers subparsers);
}
