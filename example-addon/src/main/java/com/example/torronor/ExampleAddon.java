/*
 * The example addon: one placeholder (%example_greeting%), one subcommand (/btab hello, needs
 * example.hello) and one button in the admin panel.
 */
package com.example.torronor;

import com.torronor.api.AddonContext;
import com.torronor.api.TorroNorAddon;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public final class ExampleAddon implements TorroNorAddon {

    @Override
    public void onEnable(AddonContext context) {
        context.placeholder("example_greeting", (player, arg) -> "Hello, " + (player == null ? "console" : player.getName()))
                .subcommand("hello", "example.hello", "Says hello",
                        (sender, args) -> sender.sendMessage(Component.text("Hello from " + context.name()
                                + (args.length > 0 ? ", " + args[0] : ""))))
                .adminButton(Material.BOOK, "&bExample", List.of("&7Says hello"),
                        player -> player.sendMessage(Component.text("The example addon says hello")));
    }
}
