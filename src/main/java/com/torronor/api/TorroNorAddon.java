package com.torronor.api;

/**
 * TorroNor add-on entry point.
 *
 * <p>TorroNor gives the add-on an {@link AddonContext} to register features, placeholders,
 * conditions and animations, and calls {@link #onDisable()} when the add-on is unloaded.
 */
public interface TorroNorAddon {

    /** Called once when TorroNor enables this add-on. Register everything here. */
    void onEnable(AddonContext context);

    /** Called when add-ons are unloaded. Optional to override. */
    default void onDisable() {
    }
}
