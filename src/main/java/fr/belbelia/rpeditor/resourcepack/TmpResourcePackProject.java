/*
 * Project variant kept only in memory: it holds the same path and loaders CLI data, but save
 * writes nothing.
 */
package fr.belbelia.rpeditor.resourcepack;

import fr.belbelia.rpeditor.loaders.ResourcePackLoadersCLI;

import java.io.File;
import java.io.IOException;

class TmpResourcePackProject extends ResourcePackProject
{

    public TmpResourcePackProject(String resourcePackPath, ResourcePackLoadersCLI loadersCLI)
    {
        super(resourcePackPath, loadersCLI);
    }

    @Override
    public void save(File file) throws IOException
    {
        // do nothing
    }
}
