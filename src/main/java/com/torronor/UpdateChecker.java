/*
 * Periodically asks a remote plugin listing for the newest version and, on join, tells permitted
 * players when it is newer than the installed one. configure stores the settings and starts an
 * asynchronous repeating task that runs fetchLatestVersion. That method stores the parsed version
 * in a volatile field, which the join handler reads on the main thread. isNewer and
 * compareVersions decide whether the stored version counts as an update.
 */
package com.torronor;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Update checker that compares the installed version against the latest published one, notifying permitted players on join.
 */
public final class UpdateChecker implements Listener {

    private final TorroNor plugin;
    private BukkitTask checkTask;
    private boolean checkEnabled;
    /** Address asked for the version JSON when update-checker.url is not set. */
    private static final String DEFAULT_URL = "https://plugins.example/api/plugins/torronor";
    /** Address asked for the version JSON; update-checker.url in config.yml. */
    private String url = DEFAULT_URL;
    private boolean notifyAdmins;
    private String permission = "torronor.admin";
    /**
     * Written by the asynchronous check and read on the main thread, hence volatile; null until a
     * check succeeds.
     */
    private volatile String latestVersion;

    public UpdateChecker(TorroNor plugin) {
        this.plugin = plugin;
    }

    /** (Re)applies update-checker settings and reschedules the recurring check task. */
    public void configure(ConfigurationSection config) {
        // Stopping first keeps a reload from leaving a second timer running.
        stopTask();
        checkEnabled = config.getBoolean("update-checker.enabled", true);
        url = config.getString("update-checker.url", DEFAULT_URL);
        notifyAdmins = config.getBoolean("update-checker.tell-admins-on-join", true);
        permission = config.getString("update-checker.permission", "torronor.admin");

        // The interval has a floor of one hour. The settings are stored even when checking is off,
        // so onJoin sees checkEnabled as false.
        int hours = Math.max(1, config.getInt("update-checker.check-every-hours", 6));
        if (!checkEnabled) return;

        // The first check runs after 100 ticks, about 5 seconds at 20 ticks per second. Later
        // checks run every 20 × 3600 × hours ticks, which is 432000 ticks for the default 6 hours.
        checkTask = Bukkit.getScheduler().runTaskTimerAsynchronously(
                plugin, this::fetchLatestVersion, 100L, 20L * 3600L * hours);
    }

    public void stopTask() {
        if (checkTask != null) {
            checkTask.cancel();
            checkTask = null;
        }
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isUpdateAvailable() {
        return latestVersion != null && isNewer(latestVersion, plugin.getPluginMeta().getVersion());
    }

    /**
     * Captures the first quoted value of a version key in the response body, without a JSON
     * parser.
     */
    private static final Pattern VERSION_PATTERN =
            Pattern.compile("\"version\"\\s*:\\s*\"([^\"]+)\"");

    /** Fetches the newest published version; meant to run asynchronously. */
    public void fetchLatestVersion() {
        try {
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(15))
                    .header("User-Agent", "TorroNor/" + plugin.getPluginMeta().getVersion())
                    .GET()
                    .build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // A non-200 reply, or a body with no version, leaves the previously known version
            // unchanged.
            if (response.statusCode() != 200) return;
            Matcher m = VERSION_PATTERN.matcher(response.body());
            if (!m.find()) return;
            String latest = m.group(1).trim();
            // The console warning fires only when the fetched version differs from the stored one
            // and is newer, so repeated checks do not repeat it.
            boolean changed = !latest.equals(latestVersion);
            latestVersion = latest;
            if (changed && isUpdateAvailable()) {
                plugin.getLogger().warning("A new TorroNor version is out: " + latest + " (you have "
                        + plugin.getPluginMeta().getVersion() + "). Download: https://plugins.example/plugin/torronor");
            }
        } catch (Exception e) {
            // Failures are logged only in debug mode.
            if (plugin.debug()) plugin.getLogger().info("Update check failed: " + e);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!checkEnabled || !notifyAdmins) return;
        if (!isUpdateAvailable()) return;
        Player player = event.getPlayer();
        if (!player.hasPermission(permission)) return;
        // The notice waits 60 ticks, about three seconds, and is skipped if the player has left by
        // then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            // The notice opens the download page when clicked and shows a hint on hover.
            player.sendMessage(ComponentUtil.toComponent(plugin.messages().translate("prefix")
                            + plugin.messages().translate("update-available", latestVersion,
                            plugin.getPluginMeta().getVersion()))
                    .clickEvent(ClickEvent.openUrl("https://plugins.example/plugin/torronor"))
                    .hoverEvent(HoverEvent.showText(ComponentUtil.toComponent("&7Click to open the download page"))));
        }, 60L);
    }

    /**
     * Any runtime failure during comparison counts as no update.
     */
    public static boolean isNewer(String latest, String current) {
        try {
            return compareVersions(latest, current) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Numeric, dot-separated comparison so 2.10.0 sorts after 2.9.0. */
    private static int compareVersions(String a, String b) {
        // Characters other than digits and dots are dropped, so 2.1.0-beta becomes 2.1.0. Missing
        // or empty segments count as 0, so 2.1 equals 2.1.0. Segments longer than 15 digits are
        // cut to their first 15 so they fit in a long.
        String[] pa = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] pb = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length && !pa[i].isEmpty()
                    ? Long.parseLong(pa[i].length() > 15 ? pa[i].substring(0, 15) : pa[i]) : 0;
            long nb = i < pb.length && !pb[i].isEmpty()
                    ? Long.parseLong(pb[i].length() > 15 ? pb[i].substring(0, 15) : pb[i]) : 0;
            // The first differing segment decides: 2.10.0 against 2.9.0 compares 10 with 9 and
            // returns a positive result.
            if (na != nb) return Long.compare(na, nb);
        }
        return 0;
    }
}
