/*
 * Pending action that deletes one model file when the pack is saved, then removes its folder if
 * that left it empty; the constructor only records the path, so cancel has nothing to undo.
 */
package fr.belbelia.rpeditor.resourcepack.pending;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

public class ModelRemovePendingAction extends APendingSaveAction
{
    private Path targetModelPath;

    public ModelRemovePendingAction(Path targetModelPath) throws IOException
    {
        super(String.format("Remove model file '%s'", targetModelPath.toAbsolutePath()));
        this.targetModelPath = targetModelPath;
    }

    @Override
    public void doOnSave()
    {
        File targetModelFile = this.targetModelPath.toFile();
        targetModelFile.delete();

        // Delete parent directory if empty
        File parentFile = targetModelFile.getParentFile();
        // list() returns null when the parent cannot be listed as a directory, which makes
        // requireNonNull throw.
        if(Objects.requireNonNull(parentFile.list()).length == 0)
            parentFile.delete();
    }

    @Override
    public void cancel()
    {
        // do nothing
    }
}
