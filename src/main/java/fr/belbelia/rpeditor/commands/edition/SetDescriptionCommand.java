/*
 * Replaces the description in the pack's meta, in memory only. The current and new values are
 * shown first. The change is applied only when --continue is set or the user confirms; otherwise
 * the command prints CANCELED and leaves the meta as it was.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.CLIUtils;
import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class SetDescriptionCommand implements ResourcePackCommand {
    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        boolean ignoreContinue = arguments.get("continue");
        String description = arguments.get("description");

        // Both values are printed before the prompt, so the user can compare them before agreeing.
        System.out.println("   Current description: " + resourcePack.getResourcePackMeta().getDescription());
        System.out.println("   New description: " + description);

        // Short-circuit evaluation skips the prompt entirely when --continue is given, as it is
        // for every step run from a routine.
        if (ignoreContinue || CLIUtils.askContinue()) {
            resourcePack.getResourcePackMeta().setDescription(description);
            System.out.println("  + [NOT SAVED] Description updated");
        } else {
            System.out.println("  - CANCELED");
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("set_description");
        subparser.addArgument("description")
                .type(String.class)
                .help("The new resource pack description");
        subparser.addArgument("--continue")
                .setDefault(false)
                .action(Arguments.storeTrue())
                .help("Will accept where 'Continue ?' messages");
        return subparser;
    }
}
