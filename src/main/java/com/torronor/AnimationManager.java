/*
 * Animations from animations.yml (name: {speed: ticks per frame, frames: [...]}) and those that
 * addons register. %animation:name% shows the current frame; frames advance with server ticks.
 */
package com.torronor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.bukkit.configuration.ConfigurationSection;

/**
 * File animations and addon suppliers are looked up by lower-cased name; a supplier wins over a
 * file animation of the same name.
 */
public final class AnimationManager {

    /**
     * speed is ticks per frame, at least 1.
     */
    private record Animation(int speed, List<String> frames) {}

    private final Map<String, Animation> animations = new LinkedHashMap<>();
    private final Map<String, Supplier<String>> registered = new LinkedHashMap<>();
    /**
     * Counts tick() calls; every file animation derives its frame from it, so all stay in step.
     */
    private long ticks;

    public AnimationManager(TorroNor plugin) {
    }

    public void load(ConfigurationSection file) {
        // Only the file animations are cleared; addon suppliers survive a reload.
        animations.clear();
        if (file == null) return;
        // Accepts either an "animations:" section or animations at the top of the file.
        ConfigurationSection section = file.isConfigurationSection("animations") ? file.getConfigurationSection("animations") : file;
        for (String name : section.getKeys(false)) {
            ConfigurationSection a = section.getConfigurationSection(name);
            // Animations without frames are skipped, so the modulo in frame never divides by zero.
            if (a == null || a.getStringList("frames").isEmpty()) continue;
            animations.put(name.toLowerCase(), new Animation(Math.max(1, a.getInt("speed", 10)), a.getStringList("frames")));
        }
    }

    public void tick() {
        ticks++;
    }

    /** The current frame of the named animation, or null when there is none by that name. */
    public String frame(String name) {
        Supplier<String> supplier = registered.get(name.toLowerCase());
        if (supplier != null) return supplier.get();
        Animation a = animations.get(name.toLowerCase());
        // For speed 10 and three frames, ticks 25 gives 25 / 10 = 2 and 2 % 3 = 2, the third
        // frame; ticks 35 gives 3 % 3 = 0 and wraps to the first.
        return a == null ? null : a.frames().get((int) (ticks / a.speed() % a.frames().size()));
    }

    public List<String> names() {
        // The TreeSet sorts the names and merges a name that is both in the file and registered.
        TreeSet<String> names = new TreeSet<>(animations.keySet());
        names.addAll(registered.keySet());
        return new ArrayList<>(names);
    }

    public void register(String name, Supplier<String> frame) {
        registered.put(name.toLowerCase(), frame);
    }

    public void unregister(String name) {
        registered.remove(name.toLowerCase());
    }
}
