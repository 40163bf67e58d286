package fr.belbelia.rpeditor;

import fr.belbelia.rpeditor.commands.EditCommand;
import fr.belbelia.rpeditor.commands.ResourcePackCommand;
import fr.belbelia.rpeditor.loaders.ResourcePackLoaderCLI;
import fr.belbelia.rpeditor.loaders.ResourcePackLoadersCLI;
import fr.belbelia.rpeditor.resourcepack.ResourcePack;
import fr.belbelia.rpeditor.resourcepack.ResourcePackManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sourceforge.argparse4j.inf.Namespace;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * A working directory holding a resource pack folder "pack" (pack_format 9, namespace minecraft),
 * and the three ways the program is run: edition lines on the loaded pack in this JVM, top-level
 * commands in a child JVM, and "edit" in a child JVM given a terminal by script.
 */
public class Harness {

    public static final String PROMPT = " [FileResourcePackLoaderCLI] > ";
    public static final String ITEMS = "pack/assets/minecraft/models/item/";
    public static final String TEXTURES = "pack/assets/minecraft/textures/";

    public final File dir;
    public final File pack;
    public ResourcePack resourcePack;
    /** The platform charset of the child JVMs. */
    public String charset = "UTF-8";
    private final ResourcePackLoaderCLI loader = ResourcePackLoadersCLI.FILE_LOADER.getResourcePackLoaderCLI();

    public Harness(Path dir) {
        this.dir = dir.toFile();
        this.pack = new File(this.dir, "pack");
        new File(this.dir, ITEMS).mkdirs();
        write("pack/pack.mcmeta", "{\"pack\": {\"pack_format\": 9, \"description\": \"Old text\"}, \"extra\": 1}");
    }

    public File file(String path) {
        return new File(dir, path);
    }

    public void write(String path, String content) {
        try {
            file(path).getParentFile().mkdirs();
            Files.writeString(file(path).toPath(), content);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String read(String path) {
        try {
            return Files.readString(file(path).toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A model file at path whose texture variables use the given texture paths. */
    public void model(String path, String... textures) {
        StringBuilder json = new StringBuilder("{\"textures\": {");
        for (int i = 0; i < textures.length; i++) {
            json.append(i == 0 ? "" : ", ").append('"').append(i).append("\": \"").append(textures[i]).append('"');
        }
        write(path, json.append("}, \"elements\": []}").toString());
    }

    /** An item file of the pack whose overrides point at the given models, on custom_model_data 1, 2, ... */
    public void item(String material, String... models) {
        StringBuilder json = new StringBuilder("{\"parent\": \"item/generated\", \"textures\": {\"layer0\": \"item/" + material + "\"}, \"overrides\": [");
        for (int i = 0; i < models.length; i++) {
            json.append(i == 0 ? "" : ", ").append("{\"predicate\": {\"custom_model_data\": ").append(i + 1).append("}, \"model\": \"").append(models[i]).append("\"}");
        }
        write(ITEMS + material + ".json", json.append("]}").toString());
    }

    public ResourcePack load() {
        new ResourcePackManager();
        resourcePack = loader.load(new Namespace(Map.of("resource_pack_path", pack.getPath(), "cfa", false)));
        return resourcePack;
    }

    /** Runs one edition line as EditCommand's loop does, on the loaded pack, and returns what it printed. */
    public String edit(String line) {
        return captured(() -> {
            Namespace ns = EditCommand.parseArguments(line);
            if (ns != null) {
                ResourcePackCommand command = ns.get("cmd");
                command.execute(ns, resourcePack, loader);
            }
        });
    }

    public static String captured(Runnable runnable) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            runnable.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    public record Result(int status, String output) {
    }

    private List<String> java(String... args) {
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=" + charset, "-cp", System.getProperty("java.class.path"), RPEditor.class.getName()));
        command.addAll(List.of(args));
        return command;
    }

    /** Runs a top-level command in a child JVM started in dir, with stdin as its answers. */
    public Result main(String stdin, String... args) {
        try {
            Process process = new ProcessBuilder(java(args)).directory(dir).redirectErrorStream(true).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(stdin.getBytes(StandardCharsets.UTF_8));
            }
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new Result(process.waitFor(), output);
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts "edit pack" in a child JVM that script gives a terminal, and waits for its prompt. */
    public Terminal edit() {
        StringBuilder line = new StringBuilder();
        for (String arg : java("edit", "pack")) {
            line.append('\'').append(arg).append("' ");
        }
        return new Terminal(new ProcessBuilder("script", "-qec", line.toString(), "/dev/null").directory(dir).redirectErrorStream(true));
    }

    /**
     * Each line is typed once the program waits for it, as a user does: the console reader takes
     * every line typed ahead.
     */
    public static class Terminal implements AutoCloseable {
        private final Process process;
        private final StringBuffer output = new StringBuffer();
        private final Thread reader;

        Terminal(ProcessBuilder builder) {
            try {
                process = builder.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            reader = new Thread(() -> {
                try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                    char[] buffer = new char[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        output.append(buffer, 0, n);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            await(0, PROMPT);
        }

        private void await(int from, String text) {
            long end = System.currentTimeMillis() + 60_000;
            try {
                while (output.indexOf(text, from) < 0) {
                    if (!process.isAlive()) {
                        reader.join(5_000);
                        if (output.indexOf(text, from) >= 0) {
                            return;
                        }
                    }
                    if (!process.isAlive() || System.currentTimeMillis() > end) {
                        fail("Never printed '" + text + "':\n" + output);
                    }
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        /** Types a line, waits until the program prints until, and returns what it printed meanwhile. */
        public String type(String line, String until) {
            int from = output.length();
            send(line + "\n");
            await(from, until);
            return output.substring(from);
        }

        private void send(String keys) {
            try {
                process.getOutputStream().write(keys.getBytes(StandardCharsets.UTF_8));
                process.getOutputStream().flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /** Types a line at the prompt and returns what the command printed. */
        public String type(String line) {
            return type(line, PROMPT);
        }

        /** Types exit and returns the exit status. */
        public int exit() {
            return end("exit\n");
        }

        /** Types Ctrl-D, the end of input, and returns the exit status. */
        public int endOfInput() {
            return end("\u0004");
        }

        private int end(String keys) {
            send(keys);
            try {
                if (!process.waitFor(60, TimeUnit.SECONDS)) {
                    fail("Still running after exit:\n" + output);
                }
                return process.exitValue();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void close() {
            process.destroyForcibly();
        }
    }
}
