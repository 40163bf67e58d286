/*
 * Command-line front end for the file loader. configSubparser declares a positional folder path
 * and a --cfa flag; load turns the parsed arguments into FileResourcePackOptions and a File and
 * delegates to the shared FILE_LOADER; save writes the pack back to the folder it reports through
 * getFolder.
 */
package fr.belbelia.rpeditor.loaders.file;

import fr.belbelia.rpeditor.loaders.ResourcePackLoadException;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.loaders.ResourcePackSaveException;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;

import java.io.File;

import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;

public class FileResourcePackLoaderCLI implements ResourcePackLoaderCLI {

    /**
     * These names double as argparse4j destinations and are read back in load with the same
     * constants.
     */
    public static final String FOLDER_PATH_ARGUMENT = "resource_pack_path";
    public static final String CAN_CREATE_FILES_AUTOMATICALLY_OPTION_ARGUMENT = "cfa";

    @Override
    public ResourcePack load(Namespace arguments) throws ResourcePackLoadException {
        FileResourcePackLoader loader = ResourcePackManager.FILE_LOADER;
        // argparse4j derives the destination from the "--cfa" flag. The default of false keeps the
        // value non-null.
        FileResourcePackOptions options = new FileResourcePackOptions(arguments.get(CAN_CREATE_FILES_AUTOMATICALLY_OPTION_ARGUMENT));

        System.out.println(" >> Options: " + options);
        String folderPath = arguments.getString(FOLDER_PATH_ARGUMENT);
        File folder = new File(folderPath);
        return loader.load(folder, options);
    }

    @Override
    public void save(Namespace arguments, ResourcePack resourcePack) throws ResourcePackSaveException {
        FileResourcePackLoader loader = ResourcePackManager.FILE_LOADER;
        // Options are fixed to false here, and FileResourcePackLoader.save does not read them.
        loader.save(resourcePack, resourcePack.getFolder(), new FileResourcePackOptions(false));
    }

    @Override
    public void configSubparser(Subparser subparser) {
        // Positional arguments are required by argparse4j, so load always finds a string under
        // this key.
        subparser.addArgument(FOLDER_PATH_ARGUMENT)
                .type(String.class)
                .help("Resource pack folder path");

        // With storeTrue and a default of false, the value is false when the flag is absent and
        // true when it is given.
        subparser.addArgument("--" + CAN_CREATE_FILES_AUTOMATICALLY_OPTION_ARGUMENT)
                .setDefault(false)
                .action(Arguments.storeTrue())
                .help("Specify if the process can create default missing files automatically, instead of throwing an error");
    }
}
