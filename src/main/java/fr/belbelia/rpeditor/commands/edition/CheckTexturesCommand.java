/*
 * Reports, without changing the pack, which PNG textures referenced by the model JSON files that
 * match a glob are missing. Each matched file is parsed with the shared Gson instance, and each
 * texture value is turned into a name and looked up as "<name>.png" in the model's own directory.
 * Misses are grouped by model. The output lists them per model, then gives one summary with each
 * texture once across all models.
 */
package fr.belbelia.rpeditor.commands.edition;

import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.json.data.model.JModel;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

class CheckTexturesCommand implements ResourcePackCommand {

    @Override
    public void execute(Namespace arguments, ResourcePack resourcePack, ResourcePackLoaderCLI resourcePackLoaderCLI) {
        String modelPathGlob = arguments.get("model_path_glob");

        // Only entries of the working directory are matched; an empty match prints a message and
        // returns before any parsing.
        Path currentPath = Paths.get("").toAbsolutePath();
        System.out.println(currentPath);

        List<Path> modelsPaths;
        try(DirectoryStream<Path> directoryStream = Files.newDirectoryStream(currentPath, modelPathGlob)) {
            // The entries are collected into a list inside the try, so the one-shot directory
            // stream is consumed before it closes.
            modelsPaths = StreamSupport.stream(Spliterators.spliteratorUnknownSize(directoryStream.iterator(), Spliterator.ORDERED), false)
                .toList();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (modelsPaths.size() == 0) {
            System.out.println(String.format("   - There is no file matching glob '%s'", modelPathGlob));
            return;
        }

        Map<String, Set<String>> missingTexturesPerModel = new HashMap<>();

        for (Path modelPath : modelsPaths) {
            String modelPathStr = modelPath.toString();

            // Unlike add_model, this has no override: textures are always looked for next to the
            // model file.
            Path texturesPathParent = modelPath.getParent();
            String texturesPathArg = texturesPathParent == null ? "" :  texturesPathParent.toString();

            JModel model;
            // A file that cannot be read aborts the whole check with an unchecked exception, so no
            // partial report is printed.
            try (FileReader fileReader = new FileReader(new File(modelPathStr), StandardCharsets.UTF_8)) {
                model = ResourcePackManager.GSON.fromJson(fileReader, JModel.class);
            }
            catch(IOException e){
                throw new RuntimeException(e);
            }

            Map<String, File> textures = new HashMap<>();

            for (Map.Entry<String, String> entry : model.getTextures().entrySet()) {
                String texturePath = entry.getValue();

                if (textures.containsKey(texturePath)) {
                    continue;
                }

                String textureName = JModel.getTextureName(texturePath);
                Path textureFile = Paths.get(texturesPathArg, textureName + ".png");

                if (!textureFile.toFile().exists()) {
                    // Results are keyed by model path, and the set holds each missing texture path
                    // once per model. Stream entries are resolved against currentPath, so
                    // relativize yields names relative to the working directory, e.g.
                    // "/work/a.json" gives "a.json".
                    missingTexturesPerModel
                        .computeIfAbsent(currentPath.relativize(modelPath).toString(), s -> new HashSet<>())
                        .add(currentPath.relativize(textureFile).toString());
                }
            }
        }

        if (missingTexturesPerModel.isEmpty()) {
            System.out.println("   > All the textures have been found");
        }
        else {
            // The count is the number of models with at least one miss, not the number of missing
            // files.
            System.out.println(String.format("   > %d models have some missing textures", missingTexturesPerModel.size()));
            for (Map.Entry<String, Set<String>> entry : missingTexturesPerModel.entrySet()) {
                System.out.println(String.format("      - Model '%s'", entry.getKey()));
                for (String textureName : entry.getValue()) {
                    System.out.println(String.format("        * %s", textureName));
                }
            }

            System.out.println("   > Missing textures summary");

            // Flattening into one set merges textures missing from several models; since both
            // collections are hashed, the print order is unspecified.
            Set<String> missingTextures = missingTexturesPerModel.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
            for (String textureName : missingTextures) {
                System.out.println(String.format("      * %s", textureName));
            }
        }
    }

    @Override
    public Subparser addSubparser(Subparsers subparsers) {
        // Registers "check_textures" with only the glob argument; it takes no namespace because it
        // reads files from disk rather than the pack.
        Subparser subparser = subparsers.addParser("check_textures");
        subparser.addArgument("model_path_glob").help("Path to the JSON model file (can be a glob)");
        return subparser;
    }
}
