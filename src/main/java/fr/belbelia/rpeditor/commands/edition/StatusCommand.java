/*
 * Reports what a save would write, without writing anything. It checks the pack meta, then the
 * items and models of every namespace, counting only entries whose shouldBeSaved is true, and then
 * counts all pending save actions. With --details each counted entry is also printed. Items are
 * shown as a file path relative to the pack folder, models by their map key, and pending actions
 * by name.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.common.JResourcePackMeta;
import fr.belbelia.rpeditor.json.data.item.JItem;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.json.serializers.ResourcePackSerializerUtils;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackNamespace;
import fr.belbelia.rpeditor.resourcepack.pending.APendingSaveAction;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class StatusCommand implements ResourcePackCommand {
    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        boolean showDetails = arguments.getBoolean("details");
        Collection<ResourcePackNamespace> namespaces = resourcePack.getNamespaces();
        File resource = resourcePack.getFolder();

        System.out.println("  > Resource pack meta");
        JResourcePackMeta resourcePackMeta = resourcePack.getResourcePackMeta();
        if (resourcePackMeta.shouldBeSaved()) {
            System.out.println("   + Should be saved");
        } else {
            System.out.println("    * Nothing has changed, skipped");
        }

        System.out.println("  > Items");
        // One counter serves all three sections and is reset before each, so each printed count
        // covers only its own section across all namespaces.
        int savedElementCount = 0;
        for (ResourcePackNamespace namespace : namespaces) {
            File itemsFolder = namespace.getItemsFolder();

            for (Map.Entry<String, JItem> entry : namespace.getItems().entrySet()) {
                JItem item = entry.getValue();
                // Unchanged entries are skipped before both printing and counting, so they never
                // affect the total.
                if (!item.shouldBeSaved()) {
                    continue;
                }

                if (showDetails) {
                    String material = entry.getKey();
                    // The item file path is rebuilt from the map key. For example, key "stick"
                    // becomes stick.json inside the namespace's items folder, which is then shown
                    // relative to the pack folder.
                    String fileName = material + ".json";
                    File itemFile = new File(itemsFolder, fileName);
                    System.out.println("   " + ResourcePackSerializerUtils.getRelativePath(resource, itemFile));
                }
                savedElementCount++;
            }
        }
        System.out.println(String.format("   * %d elements to save", savedElementCount));

        System.out.println("  > Models");
        savedElementCount = 0;
        for (ResourcePackNamespace namespace : namespaces) {
            for (Map.Entry<String, JModel> entry : namespace.getModels().entrySet()) {
                JModel model = entry.getValue();
                if (!model.shouldBeSaved()) {
                    continue;
                }

                if (showDetails) {
                    String modelPath = entry.getKey();
                    // Models print their map key directly; no file path is built for them.
                    System.out.println("   " + modelPath);
                }
                savedElementCount++;
            }
        }
        System.out.println(String.format("   * %d elements to save", savedElementCount));

        System.out.println("  > Pending actions");
        savedElementCount = 0;
        // Unlike items and models, pending actions have no shouldBeSaved filter, so every queued
        // action is counted.
        for (APendingSaveAction pendingAction : resourcePack.getPendingActions()) {
            if (showDetails) {
                System.out.println("   " + pendingAction.getName());
            }
            savedElementCount++;
        }

        // An empty list prints its own line instead of "0 elements to save", which the item and
        // model sections do print.
        if (resourcePack.getPendingActions().isEmpty()) {
            System.out.println("   * No pending actions");
        } else {
            System.out.println(String.format("   * %d elements to save", savedElementCount));
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        Subparser subparser = subparsers.addParser("status");
        // storeTrue with a default of false means getBoolean always finds a value, whether or not
        // the flag is given.
        subparser.addArgument("--details").setDefault(false).action(Arguments.storeTrue()).help("Show status details");
        return subparser;
    }
}
