/*
 * Holds the single loader option, whether a missing models/item folder may be created instead of
 * failing the load; it is set only by the constructor, and toString feeds the CLI's options log.
 */
package fr.belbelia.rpeditor.loaders.file;

public class FileResourcePackOptions {

    private boolean createFilesAutomatically;

    public FileResourcePackOptions(boolean createFilesAutomatically) {
        this.createFilesAutomatically = createFilesAutomatically;
    }

    public boolean canCreateFilesAutomatically() {
        return this.createFilesAutomatically;
    }

    @Override
    public String toString() {
        return "FileResourcePackOptions{" +
                "createFilesAutomatically=" + createFilesAutomatically +
                '}';
    }

}
