/*
 * Per-add-on handle giving an add-on its name, version, data folder, per-file YAML config, logger
 * and the TorroNor API, plus all Registrar methods.
 */
package com.torronor.api;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

public interface AddonContext extends Registrar {

    String name();

    String version();

    /** The add-on's own data folder. */
    File dataFolder();

    /** YAML config for the given file name. */
    YamlConfiguration config(String file);

    Logger logger();

    TorroNorAPI api();
}
