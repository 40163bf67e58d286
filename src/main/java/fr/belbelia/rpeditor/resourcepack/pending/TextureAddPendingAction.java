/*
 * Pending action that copies a texture into the pack on save. The constructor snapshots the source
 * into a temporary file right away, so the content written on save is the content at queue time.
 * doOnSave replaces the target with that snapshot and then deletes it, while cancel deletes the
 * snapshot without touching the target.
 */
package fr.belbelia.rpeditor.resourcepack.pending;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

public class TextureAddPendingAction extends APendingSaveAction
{

    private File tmpTextureFile;
    private Path targetTexturePath;

    public TextureAddPendingAction(File textureFile, Path targetTexturePath) throws IOException
    {
        super(String.format("Add texture '%s' to '%s'", textureFile.getAbsolutePath(), targetTexturePath.toAbsolutePath()));
        this.targetTexturePath = targetTexturePath;

        // The temp file uses the source name as prefix and is also marked for deletion on JVM
        // exit, in case neither save nor cancel runs.
        this.tmpTextureFile = Files.createTempFile(textureFile.getName(), ".rpeditortmp").toFile();
        this.tmpTextureFile.deleteOnExit();
        FileUtils.copyFile(textureFile, this.tmpTextureFile);
    }

    @Override
    public void doOnSave()
    {
        File targetTextureFile = this.targetTexturePath.toFile();
        // mkdirs creates missing parent folders and, if nothing is there, an empty folder at the
        // target path itself; the delete below removes that folder or an older file, so the path
        // is free before createNewFile.
        targetTextureFile.mkdirs();
        if(targetTextureFile.exists())
        {
            targetTextureFile.delete();
        }
        try
        {
            targetTextureFile.createNewFile();
            FileUtils.copyFile(this.tmpTextureFile, targetTextureFile);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        this.tmpTextureFile.delete();

    }

    @Override
    public void cancel()
    {
        this.tmpTextureFile.delete();
    }
}
