/*
 * Runs an interactive loop over an already loaded pack: it prints the pack path, description and
 * format, then reads one line at a time. Each line is split like a shell command line and parsed
 * with a separate parser whose subcommands come from EditionCommands. Each command that parses is
 * run with the same pack and loader. Lines that fail to split or parse print an error and the
 * prompt returns, while the end of input leaves the loop.
 */
package fr.belbelia.rpeditor.commands;

import fr.belbelia.rpeditor.CLIUtils;
import fr.belbelia.rpeditor.commands.edition.EditionCommands;
import fr.belbelia.rpeditor.json.data.common.JResourcePackMeta;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackFormat;

import java.io.Console;
import java.util.Scanner;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

import org.codehaus.plexus.util.cli.CommandLineUtils;
import org.jetbrains.annotations.Nullable;

public class EditCommand implements ResourcePackCommand {

    /**
     * Built once when the class is initialised; it knows only the EditionCommands subcommands, not
     * the top-level ones.
     */
    public static ArgumentParser PARSER = setupParser();

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        System.out.println();
        System.out.println("----------------------------------------");
        System.out.println("  == You are now in the EDITION mode");
        System.out.println("     Type 'exit' to quit");
        System.out.println();
        System.out.println("     Resource pack path: " + resourcePack.getPath());
        JResourcePackMeta resourcePackMeta = resourcePack.getResourcePackMeta();
        System.out.println("     Description: " + resourcePackMeta.getDescription());
        ResourcePackFormat format = resourcePackMeta.getFormat();
        System.out.println(String.format("     Format: %d (%s - %s)", format.getPackFormat(), format.getMinVersion(), format.getMaxVersion()));
        System.out.println();

        Console console = System.console();
        // Without a console (piped input, an IDE), lines come from the scanner the confirmations
        // read.
        Scanner scanner = CLIUtils.scanner();
        // The loop ends at the end of input, or through the exit command. Each input line is
        // dispatched to whatever command it names.
        while (true) {
            //Prompt user
            System.out.print(String.format(" [%s] > ", resourcePackLoaderCLI.getClass().getSimpleName()));
            // Both Console.readLine and the hasNextLine check yield null at end of input, which
            // ends the session.
            String input = console != null ? console.readLine() : scanner.hasNextLine() ? scanner.nextLine() : null;
            if (input == null) {
                return;
            }
            // Null means the line could not be split or did not parse; the error has already been
            // printed, so the loop just prompts again.
            Namespace ns = parseArguments(input);
            if (ns == null) {
                continue;
            }
            ResourcePackCommand command = ns.get("cmd");
            // Exceptions thrown by a command are not caught here, so they leave the loop and this
            // method.
            command.execute(ns, resourcePack, resourcePackLoaderCLI);
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        // Takes no arguments of its own; "--loader" and the loader options are added by main.
        return subparsers.addParser("edit");
    }

    private static ArgumentParser setupParser() {
        ArgumentParser parser = ArgumentParsers.newFor("").build().defaultHelp(true).description("Resource pack edition mode");
        Subparsers subcommands = parser.addSubparsers().metavar("COMMAND").help("Sub command");
        for (EditionCommands value : EditionCommands.values()) {
            ResourcePackCommand command = value.getCommand();
            Subparser subparser = command.addSubparser(subcommands);
            //store the command
            subparser.setDefault("cmd", command);

        }
        return parser;
    }

    @Nullable
    public static Namespace parseArguments(String input) {
        String[] args;
        try {
            args = CommandLineUtils.translateCommandline(input); // split the input like a shell command line
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parseArguments(PARSER, args);
    }

    /**
     * Unlike main, a parse error only prints through handleError and yields null, keeping the
     * interactive session alive.
     */
    private static Namespace parseArguments(ArgumentParser parser, String[] args) {
        Namespace ns = null;
        try {
            ns = parser.parseArgs(args);
        } catch (ArgumentParserException e) {
            parser.handleError(e);
        }
        return ns;
    }

}
