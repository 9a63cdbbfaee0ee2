package com.torronor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import standin.StandInServer;

/** Loads the built plug-in (target/classes) on the stand-in server and runs console lines. */
final class ServerHarness {

    final File root;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StandInServer server;

    ServerHarness(File root) {
        this.root = root;
    }

    ServerHarness start() {
        bytes.reset();
        server = new StandInServer(root, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.load(List.of(new File("target/classes")));
        return this;
    }

    /** Runs the lines and returns what the server printed meanwhile. */
    String run(String... lines) {
        bytes.reset();
        for (String line : lines) server.console(line);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    void write(String file, String text) throws Exception {
        Files.writeString(new File(root, "plugins/TorroNor/" + file).toPath(), text);
    }

    String read(String file) throws Exception {
        return Files.readString(new File(root, "plugins/TorroNor/" + file).toPath());
    }

    /** Packs a description file and one compiled test class into a jar at the given path under plugins/. */
    File jar(String path, String descriptionName, String description, Class<?> main) throws Exception {
        File jar = new File(root, "plugins/" + path);
        jar.getParentFile().mkdirs();
        String classFile = main.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             InputStream in = main.getClassLoader().getResourceAsStream(classFile)) {
            out.putNextEntry(new JarEntry(descriptionName));
            out.write(description.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry(classFile));
            in.transferTo(out);
        }
        return jar;
    }
}
