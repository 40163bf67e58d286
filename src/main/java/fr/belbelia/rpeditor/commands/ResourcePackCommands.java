/*
 * Lists the top-level subcommands; main walks values() to build the parser, and each constant's
 * single command instance serves both parsing and execution.
 */
package fr.belbelia.rpeditor.commands;

public enum ResourcePackCommands {

    ADD_MODEL(new AddModelCommand()),
    SET_DESCRIPTION(new SetDescriptionCommand()),
    GET_MODEL_INFO(new GetModelInfoCommand()),
    EDIT(new EditCommand());

    private ResourcePackCommand command;

    ResourcePackCommands(ResourcePackCommand command) {
        this.command = command;
    }

    public ResourcePackCommand getCommand() {
        return command;
    }

}
