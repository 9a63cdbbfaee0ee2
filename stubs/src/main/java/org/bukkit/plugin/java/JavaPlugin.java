/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** Base of a plug-in's main class; the server fills it in through init before onLoad. */
@SuppressWarnings("unchecked")
public abstract class JavaPlugin implements Plugin {
    private PluginMeta meta;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private boolean enabled;
    private static final ThreadLocal<Object[]> NEXT = new ThreadLocal<>();

    /** As on a real server, the plug-in is filled in while it is constructed, so fields may use it. */
    protected JavaPlugin() {
        Object[] next = NEXT.get();
        NEXT.remove();
        if (next != null) init((PluginMeta) next[0], (File) next[1], (ClassLoader) next[2], (Map<String, PluginCommand>) next[3]);
    }

    /** Called by the server right before it constructs the next plug-in's main class. */
    public static void prepare(PluginMeta meta, File dataFolder, ClassLoader loader, Map<String, PluginCommand> commands) {
        NEXT.set(new Object[] {meta, dataFolder, loader, commands});
    }

    /** Called by the server that loaded this plug-in, once. */
    public final void init(PluginMeta meta, File dataFolder, ClassLoader loader, Map<String, PluginCommand> commands) {
        if (this.meta != null) throw new IllegalStateException("already initialised");
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.commands = commands;
        this.logger = Logger.getLogger(meta.getName());
    }

    /** Called by the server around onEnable and onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public String getName() { return meta.getName(); }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public PluginMeta getPluginMeta() { return meta; }
    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(java.util.Locale.ROOT)); }

    /** A file packed in this plug-in's own jar, or null. */
    public InputStream getResource(String name) {
        try {
            URL url = loader instanceof URLClassLoader own ? own.findResource(name) : loader.getResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The resource " + name + " is not in the plug-in jar");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + name + ": " + e.getMessage());
        }
    }
}
