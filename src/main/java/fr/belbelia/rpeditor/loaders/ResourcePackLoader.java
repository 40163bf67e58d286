/*
 * Loads a ResourcePack from a source of type R and saves one to the same kind of destination, with
 * options of type O.
 */
package fr.belbelia.rpeditor.loaders;

import fr.belbelia.rpeditor.resourcepack.ResourcePack;

public abstract class ResourcePackLoader<R, O> {

	public abstract ResourcePack load(R source, O options) throws ResourcePackLoadException;

	public abstract void save(ResourcePack resourcePack, R destination, O options) throws ResourcePackSaveException;

}
