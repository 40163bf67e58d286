/*
 * Pending action that deletes one texture file when the pack is saved and then removes its folder
 * if that left it empty; the constructor only records the path, so cancel has nothing to undo.
 */
package fr.belbelia.rpeditor.resourcepack.pending;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

public class TextureRemovePendingAction extends APendingSaveAction
{
    private Path targetTexturePath;

    public TextureRemovePendingAction(Path targetTexturePath) throws IOException
    {
        super(String.format("Remove texture '%s'", targetTexturePath.toAbsolutePath()));
        this.targetTexturePath = targetTexturePath;
    }

    @Override
    public void doOnSave()
    {
        File targetTextureFile = this.targetTexturePath.toFile();
        targetTextureFile.delete();

        // Delete parent directory if empty
        File parentFile = targetTextureFile.getParentFile();
        // list() returns null when the parent cannot be listed as a directory, and requireNonNull
        // then throws.
        if(Objects.requireNonNull(parentFile.list()).length == 0)
            parentFile.delete();
    }

    @Override
    public void cancel()
    {
        // do nothing
    }
}
