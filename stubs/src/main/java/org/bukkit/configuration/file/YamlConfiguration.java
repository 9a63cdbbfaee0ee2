/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.representer.Representer;

/** A YAML file read and written through SnakeYAML, keeping the comments above each key. */
public class YamlConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;
    private final Map<String, List<String>> comments = new HashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
        super();
    }

    @Override protected Configuration rootDefaults() { return defaults; }
    @Override protected Map<String, List<String>> rootComments() { return comments; }
    @Override public void setDefaults(Configuration defaults) { this.defaults = defaults; }
    @Override public Configuration getDefaults() { return defaults; }
    public YamlConfigurationOptions options() { return options; }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(4096);
        dump.setProcessComments(true);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        load.setProcessComments(true);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    public void loadFromString(String text) throws InvalidConfigurationException {
        Object data;
        Node node;
        try {
            Yaml yaml = yaml();
            node = yaml.compose(new StringReader(text));
            data = yaml().load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        map.clear();
        comments.clear();
        if (data == null) return;
        if (!(data instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a Map.", null);
        for (Map.Entry<?, ?> e : m.entrySet()) set(String.valueOf(e.getKey()), e.getValue());
        readComments(node, "");
    }

    private void readComments(Node node, String prefix) {
        if (!(node instanceof MappingNode mapping)) return;
        for (NodeTuple tuple : mapping.getValue()) {
            if (!(tuple.getKeyNode() instanceof ScalarNode key)) continue;
            String path = prefix + key.getValue();
            List<String> lines = new ArrayList<>();
            if (key.getBlockComments() != null) {
                for (CommentLine line : key.getBlockComments()) {
                    // Only block comments above a key are kept; in-line comments and blank lines
                    // are dropped, where Bukkit keeps in-line comments and stores a blank comment
                    // line as a null entry.
                    if (line.getCommentType() == CommentType.BLOCK) lines.add(line.getValue().startsWith(" ") ? line.getValue().substring(1) : line.getValue());
                }
            }
            if (!lines.isEmpty()) comments.put(path, lines);
            readComments(tuple.getValueNode(), path + ".");
        }
    }

    public String saveToString() {
        Yaml yaml = yaml();
        Map<String, Object> data = toPlainMap();
        StringBuilder out = new StringBuilder();
        for (String line : options.getHeader()) out.append("# ").append(line).append('\n');
        if (!options.getHeader().isEmpty()) out.append('\n');
        if (data.isEmpty()) return out.toString();
        Node node = yaml.represent(data);
        writeComments(node, "");
        java.io.StringWriter writer = new java.io.StringWriter();
        yaml.serialize(node, writer);
        return out.append(writer).toString();
    }

    private void writeComments(Node node, String prefix) {
        if (!(node instanceof MappingNode mapping)) return;
        for (NodeTuple tuple : mapping.getValue()) {
            if (!(tuple.getKeyNode() instanceof ScalarNode key)) continue;
            String path = prefix + key.getValue();
            List<String> lines = comments.get(path);
            if (lines != null) {
                List<CommentLine> block = new ArrayList<>();
                for (String line : lines) block.add(new CommentLine(null, null, " " + line, CommentType.BLOCK));
                key.setBlockComments(block);
            }
            writeComments(tuple.getValueNode(), path + ".");
        }
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }
}
