/*
 * Registration surface in which every method returns a Registrar, so calls can be chained.
 * AddonContext extends it, so add-ons register placeholders, conditions, animations, features,
 * admin buttons, subcommands and listeners through the same methods as the host.
 */
package com.torronor.api;

import com.torronor.feature.Feature;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** Registration surface shared between the plugin host and add-ons. */
public interface Registrar {

    /**
     * The resolver gets the player and a string and returns the text that replaces the token.
     */
    Registrar placeholder(String token, BiFunction<Player, String, String> resolver);

    /**
     * The test gets the player and a string and decides whether the tag matches for that player.
     */
    Registrar condition(String tag, BiPredicate<Player, String> test);

    /**
     * The supplier takes no player and yields the animation's text each time it is asked.
     */
    Registrar animation(String name, Supplier<String> tickFrame);

    /**
     * Accepts a Feature, whose config loading and tick lifecycle are defined in
     * com.torronor.feature.Feature.
     */
    Registrar feature(Feature feature);

    /** Register an admin-panel button; clicking it runs {@code action} for the clicking player. */
    Registrar adminButton(Material icon, String name, List<String> lore, Consumer<Player> action);

    /**
     * Register a subcommand with a name, permission, description and executor. Example:
     * {@code context.subcommand("freeze", "myaddon.admin", "Freeze a player", (sender, args) -> {…})}
     */
    Registrar subcommand(String name, String permission, String description,
                         BiConsumer<CommandSender, String[]> executor);

    /** Same as above, plus your own tab completion list. */
    Registrar subcommand(String name, String permission, String description,
                         BiConsumer<CommandSender, String[]> executor,
                         BiFunction<CommandSender, String[], List<String>> completer);

    /** Register a Bukkit listener. */
    Registrar listen(Listener listener);
}
