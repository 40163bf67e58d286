/*
 * Runs a batch of edition commands read from a JSON routine file against the resource pack that is
 * already loaded. Gson parses the routine, the number of steps is shown, and the user must confirm
 * before any step runs. Each stored command line is then parsed by EditCommand.parseArguments and
 * handed to the ResourcePackCommand found in the resulting namespace, so every step edits the same
 * in-memory pack in file order.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.CLIUtils;
import fr.belbelia.rpeditor.commands.EditCommand;
import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.common.JRoutine;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class ExecuteRoutineCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String routinePath = arguments.get("routine_path");
        boolean ignoreErrors = arguments.get("ignoreErrors");
        File routineFile = Paths.get(routinePath).toFile();

        // A missing file ends the command before any parsing or prompt, so the pack is left as it
        // was.
        if (!routineFile.exists()) {
            System.out.println(String.format("  - No routine found at '%s'", routineFile.getAbsolutePath()));
            System.out.println("    Aborting ...");
            return;
        }

        JRoutine routine;

        // The leading carriage return lets the later "[OK]" line overwrite this progress text on
        // the same terminal line.
        System.out.print("\r   > Loading routine ...");

        // try-with-resources closes the reader even when Gson throws. A read error is rethrown
        // unchecked, which stops the whole routine before any step runs.
        try (FileReader fileReader = new FileReader(routineFile, StandardCharsets.UTF_8)) {
            routine = ResourcePackManager.GSON.fromJson(fileReader, JRoutine.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        System.out.println("\r   > Loading routine [OK]");
        System.out.println(String.format("     Loaded routine with %d commands", routine.getCommands().size()));

        if (!CLIUtils.askContinue()) {
            System.out.println("  - CANCELED");
            return;
        }

        for (JRoutine.Command command : routine.getCommands()) {
            System.out.println(String.format("   >>>>>> Executing '%s'", command.getName()));

            // Appending --continue makes each step that reads that flag skip its own confirmation
            // prompt, since the user has already confirmed the routine as a whole.
            String commandLine = command.getCommand() + " --continue";
            Namespace ns = EditCommand.parseArguments(commandLine);

            // A null namespace means the line could not be parsed. With --ignoreErrors the step is
            // skipped; otherwise the remaining steps are not run, but steps already executed keep
            // their changes in memory.
            if (ns == null) {
                System.out.println("    - An error happened");

                if (ignoreErrors) {
                    System.out.println("      Ignored ...");
                    continue;
                } else {
                    System.out.println("      Aborting ...");
                    return;
                }
            }

            // The parsed namespace carries the selected subcommand object under "cmd". It receives
            // the same pack and loader as this command, so changes accumulate across steps.
            ResourcePackCommand cmd = ns.get("cmd");
            cmd.execute(ns, resourcePack, resourcePackLoaderCLI);
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("execute_routine");
        subparser.addArgument("routine_path").help("Routine path");
        subparser.addArgument("--ignoreErrors")
                .setDefault(false)
                .action(Arguments.storeTrue())
                .help("Tell where to find the textures (DEFAULT: directory of the model)");
        return subparser;
    }

}
