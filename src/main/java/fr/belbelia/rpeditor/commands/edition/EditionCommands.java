/*
 * Lists the edition subcommands as enum constants. Each constant holds one command instance,
 * created once when the enum class initializes.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;

public enum EditionCommands {

    SAVE(new SaveCommand()),
    STATUS(new StatusCommand()),
    LIST(new ListCommand()),
    SET_DESCRIPTION(new SetDescriptionCommand()),
    ADD_MODEL(new AddModelCommand()),
    GET_MODEL_INFO(new EditionGetModelInfoCommand()),
    SHARED_TEXTURE(new SharedTextureCommand()),
    DELETE_MODEL(new DeleteModelCommand()),
    ADD_CATEGORY(new AddModelCategoryCommand()),
    REMOVE_CATEGORY(new RemoveModelCategoryCommand()),
    SET_HIDDEN(new SetModelHiddenCommand()),
    GET_CATEGORIES(new GetModelCategoriesCommand()),
    EXECUTE_ROUTINE(new ExecuteRoutineCommand()),
    CHECK_TEXTURES(new CheckTexturesCommand()),
    EXIT(new ExitCommand());

    /**
     * getCommand returns this same instance on every call, so any field a command kept would carry
     * over from one run to the next.
     */
    private ResourcePackCommand command;

    EditionCommands(ResourcePackCommand command) {
        this.command = command;
    }

    public ResourcePackCommand getCommand() {
        return command;
    }
}
