/*
 * Builds the command-line parser from every ResourcePackCommands entry, loads a resource pack with
 * the chosen loader, then runs the chosen command on it. Each subcommand gets its own arguments, a
 * "--loader" choice, and the options of every loader, whichever loader is picked. After parsing,
 * the namespace carries two values that drive the rest: "loader" selects how the pack is loaded
 * and saved, and "cmd" is the command instance to run. Loading happens before the command runs, so
 * every command receives a pack that has already been read.
 */
package fr.belbelia.rpeditor;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.commands.ResourcePackCommands;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.loaders.ResourcePackLoadersCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

public class RPEditor {


    public static void main(String[] args) {
        ArgumentParser parser = ArgumentParsers
                .newFor("RPEditor")
                .build()
                .defaultHelp(true)
                .description("Edit resource pack in the CLI.");
        // Belongs to the top-level parser rather than any subparser, so it is given before the
        // COMMAND name.
        parser.addArgument("--project").type(String.class).setDefault("TMP");
        Subparsers subcommands = parser.addSubparsers().metavar("COMMAND").help("Sub command");
        //Command parsers
        for (ResourcePackCommands value : ResourcePackCommands.values()) {
            ResourcePackCommand command = value.getCommand();
            // Each command registers its own subparser name and arguments; the loop only adds what
            // all commands share.
            Subparser subparser = command.addSubparser(subcommands);
            //store the command
            subparser.setDefault("cmd", command);
            // Every subcommand gets "--loader" once, defaulting to FILE_LOADER, so ns.get("loader")
            // below is never null for a parsed command.
            subparser.addArgument("--loader")
                    .type(ResourcePackLoadersCLI.class)
                    .choices(ResourcePackLoadersCLI.values())
                    .setDefault(ResourcePackLoadersCLI.FILE_LOADER)
                    .help(String.format("Use the %s", value.name()));
            //Loader parsers
            for (ResourcePackLoadersCLI loader : ResourcePackLoadersCLI.values()) {
                ResourcePackLoaderCLI resourcePackLoaderCLI = loader.getResourcePackLoaderCLI();
                //load loader's arguments
                resourcePackLoaderCLI.configSubparser(subparser);
            }
        }
        // Initialised to null only for definite assignment; System.exit below stops the program on
        // parse errors, so ns is set past the try.
        Namespace ns = null;
        try {
            ns = parser.parseArgs(args);
        } catch (ArgumentParserException e) {
            parser.handleError(e);
            System.exit(1);
        }
        System.out.println();
        System.out.println(ns);
        System.out.println();
        // The leading carriage return lets the following "[OK]" message overwrite this progress
        // text on the same console line.
        System.out.print("\r> Initializing ResourcePackManager ...");
        // Constructed only for its side effects; the instance is not kept.
        new ResourcePackManager();
        System.out.print("\r> Initializing ResourcePackManager [OK] \n");
        System.out.print("\r> Parsing given loader ...");
        ResourcePackLoadersCLI loaderType = ns.get("loader");
        ResourcePackLoaderCLI resourcePackLoaderCLI = loaderType.getResourcePackLoaderCLI();
        System.out.print("\r> Parsing given loader [FOUND: " + resourcePackLoaderCLI.getClass().getSimpleName() + "] \n");
        System.out.println("> Loading the resource pack ...");
        ResourcePack resourcePack = null;
        try {
            // Any exception from the loader prints its stack trace and exits with status 1, so the
            // command below runs only after load has returned.
            resourcePack = resourcePackLoaderCLI.load(ns);
            System.out.println("> Loading the resource pack [OK] \n");
            System.out.println(resourcePack);
        } catch (Exception e) {
            System.out.println("> Loading the resource pack [ERROR] \n");
            e.printStackTrace();
            System.exit(1);
        }

        System.out.println();

        System.out.print("\r> Parsing given command ...");
        // Filled by the setDefault("cmd", ...) of whichever subparser matched, so this is the
        // instance for the subcommand typed.
        ResourcePackCommand resourcePackCommand = ns.get("cmd");
        System.out.print("\r> Parsing given command [FOUND: " + resourcePackCommand.getClass().getSimpleName() + "] \n");

        // Execution of the command
        resourcePackCommand.execute(ns, resourcePack, resourcePackLoaderCLI);
        System.out.println("Exiting ...");
    }
}
