package fr.belbelia.rpeditor.resourcepack.pending;

/**
 * A file change that waits for the resource pack to be saved: doOnSave applies it, cancel drops it.
 */
public abstract class APendingSaveAction
{
    private final String name;

    public APendingSaveAction(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public abstract void doOnSave();

    public abstract void cancel();
}
