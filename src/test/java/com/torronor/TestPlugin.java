package com.torronor;

import com.torronor.api.TorroNorAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** A plug-in, packed into a jar by the tests, that registers through TorroNorAPI as another plug-in would. */
public final class TestPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        new TorroNorAPI((TorroNor) Bukkit.getPluginManager().getPlugin("TorroNor")).registrar(this)
                .placeholder("other_value", (player, arg) -> "from " + getName());
    }
}
