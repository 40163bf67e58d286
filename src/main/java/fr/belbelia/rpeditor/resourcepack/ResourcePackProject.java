/*
 * Saveable project record pairing a resource pack path with a loaders CLI setting. It relies on
 * the update tracking inherited from JData: the setters mark the record updated, and save writes
 * it only when something changed since the last save.
 */
package fr.belbelia.rpeditor.resourcepack;

import fr.belbelia.rpeditor.json.data.JData;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;
import fr.belbelia.rpeditor.loaders.ResourcePackLoadersCLI;

import java.io.File;
import java.io.IOException;

public class ResourcePackProject extends JData
{

    private String resourcePackPath;
    private ResourcePackLoadersCLI loadersCLI;

    public ResourcePackProject(String resourcePackPath, ResourcePackLoadersCLI loadersCLI)
    {
        this.resourcePackPath = resourcePackPath;
        this.loadersCLI = loadersCLI;
    }

    /**
     * Returns the subclass whose save is a no-op, so this project never writes a file.
     */
    public static TmpResourcePackProject createTemporary(String resourcePackPath, ResourcePackLoadersCLI loadersCLI)
    {
        return new TmpResourcePackProject(resourcePackPath, loadersCLI);
    }

    public void save(File file) throws IOException
    {
        // Nothing is written when no setter has marked the record since the last save.
        if(!this.shouldBeSaved())
        {
            return;
        }
        // Serialised as ResourcePackProject; the save state is reset only after the write returns,
        // since a thrown IOException skips the reset.
        ResourcePackSerializerUtils.serializeToFile(this, ResourcePackProject.class, file);
        this.resetSaveState();
    }

    public String getResourcePackPath()
    {
        return resourcePackPath;
    }

    public ResourcePackLoadersCLI getLoadersCLI()
    {
        return loadersCLI;
    }

    public void setResourcePackPath(String resourcePackPath)
    {
        this.resourcePackPath = resourcePackPath;
        this.markUpdated();
    }

    public void setLoadersCLI(ResourcePackLoadersCLI loadersCLI)
    {
        this.loadersCLI = loadersCLI;
        this.markUpdated();
    }

    @Override
    public String toString()
    {
        return "ResourcePackProject{" +
                "resourcePackPath='" + resourcePackPath + '\'' +
                ", loadersCLI=" + loadersCLI +
                '}';
    }
}
