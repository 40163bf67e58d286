/*
 * Command-line loader contract: configSubparser declares the loader's arguments, which load and
 * save then read back from the parsed argparse4j Namespace.
 */
package fr.belbelia.rpeditor.loaders;

import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;

public interface ResourcePackLoaderCLI {

	ResourcePack load(Namespace namespace) throws ResourcePackLoadException;

	void save(Namespace namespace, ResourcePack resourcePack) throws ResourcePackSaveException;

	void configSubparser(Subparser subparser);

}
