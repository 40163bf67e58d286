/*
 * Lists each command-line loader as an enum constant, so a loader can be picked by name, as the
 * project serializer does with valueOf, and its shared instance fetched.
 */
package fr.belbelia.rpeditor.loaders;

import fr.belbelia.rpeditor.loaders.file.FileResourcePackLoaderCLI;

public enum ResourcePackLoadersCLI {

	FILE_LOADER(new FileResourcePackLoaderCLI());

	private ResourcePackLoaderCLI resourcePackLoaderCLI;

	ResourcePackLoadersCLI(ResourcePackLoaderCLI resourcePackLoaderCLI) {
		this.resourcePackLoaderCLI = resourcePackLoaderCLI;
	}

	public ResourcePackLoaderCLI getResourcePackLoaderCLI() {
		return resourcePackLoaderCLI;
	}
}
