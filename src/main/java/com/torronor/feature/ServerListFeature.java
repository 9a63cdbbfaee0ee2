/*
 * Listener that rewrites the server-list ping response, so tick does nothing and all the work
 * happens in onPing at HIGH priority. read flattens motds, which may be strings or nested lists,
 * into a list of texts, and one of them is picked at random on each ping. onPing then sets the
 * MOTD, the player count, the max players, the hover sample, count hiding and the version text, in
 * that order. Placeholders are resolved with a null player for everything except the per-player
 * hover names.
 */
package com.torronor.feature;

import com.torronor.TorroNor;
import com.torronor.ComponentUtil;
import com.torronor.Vanish;
import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Server list (multiplayer ping) override: MOTD (random pick from a list,
 * placeholders resolved at ping time), a configurable hover list, the
 * player count and max players, and the version line text. Everything is
 * applied when the PaperServerListPingEvent fires, so there is no periodic cost.
 */
public final class ServerListFeature extends Feature implements Listener {

    private final List<String> motds = new ArrayList<>();
    private List<String> hover = List.of();
    private boolean hoverNames;
    private int hoverNamesMax;
    private String maxPlayers = "";
    private boolean hideVanished;
    private boolean hideCount;
    private String versionText = "";

    public ServerListFeature(TorroNor plugin) {
        super(plugin, "server-list");
    }

    @Override
    public boolean refreshOnJoin() {
        return false; // pure ping feature
    }

    @Override
    protected void read(ConfigurationSection sec) {
        // The interval is fixed at 200 whatever the config says, and tick does nothing in any
        // case.
        this.interval = 200;
        motds.clear();
        for (Object o : sec.getList("motds", List.of())) {
            // A nested list becomes one MOTD with its lines joined by newlines, so motds [[a, b],
            // c] gives "a\nb" and "c".
            if (o instanceof List<?> lines) {
                List<String> ls = new ArrayList<>();
                for (Object l : lines) ls.add(String.valueOf(l));
                motds.add(String.join("\n", ls)); // a nested list becomes a multi-line MOTD
            } else {
                motds.add(String.valueOf(o));
            }
        }
        this.hover = sec.getStringList("hover");
        this.hoverNames = sec.getBoolean("hover-player-names.enabled", false);
        this.hoverNamesMax = sec.getInt("hover-player-names.max", 10);
        this.maxPlayers = sec.getString("max-players", "");
        this.hideVanished = sec.getBoolean("hide-vanished", true);
        this.hideCount = sec.getBoolean("hide-player-count", false);
        this.versionText = sec.getString("version-text", "");
    }

    @Override
    public void tick() {
        // Per-ping (event), nothing to push.
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPing(PaperServerListPingEvent e) {
        // Nothing in the ping is changed while the feature is disabled.
        if (!enabled) return;
        if (!motds.isEmpty()) {
            // The list is non-empty here, so nextInt gets a positive bound.
            String motd = motds.get(ThreadLocalRandom.current().nextInt(motds.size()));
            e.motd(ComponentUtil.toComponent(ph(null, motd)));
        }
        // The count excludes vanished players when hide-vanished is on. The same count is used by
        // the online+ form below.
        int count = hideVanished ? Vanish.countVisible() : Bukkit.getOnlinePlayers().size();
        e.setNumPlayers(count);
        // max-players takes either a fixed number or "online+N", where N starts after the
        // seven-character prefix. For example, "online+5" with 12 visible players gives 17. A
        // value that is not a number leaves the server's own maximum.
        String mp = maxPlayers.trim().toLowerCase();
        if (!mp.isEmpty()) {
            try {
                if (mp.startsWith("online+")) {
                    e.setMaxPlayers(count + Integer.parseInt(mp.substring(7).trim()));
                } else {
                    e.setMaxPlayers(Integer.parseInt(mp));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // The default sample is replaced only when hover lines or player names are configured.
        if (!hover.isEmpty() || hoverNames) {
            List<PaperServerListPingEvent.ListedPlayerInfo> sample = e.getListedPlayers();
            sample.clear(); // replace the default sample
            // ListedPlayerInfo takes the line as a legacy (section sign) string,
            // so the component is serialised first.
            LegacyComponentSerializer legacy = LegacyComponentSerializer.legacySection();
            for (String line : hover) {
                // Hover lines are not players, so each one gets a random UUID.
                sample.add(new PaperServerListPingEvent.ListedPlayerInfo(
                        legacy.serialize(ComponentUtil.toComponent(ph(null, line))),
                        UUID.randomUUID()));
            }
            if (hoverNames) {
                int added = 0;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Vanished players are skipped before counting, so they do not use up the
                    // maximum.
                    if (hideVanished && Vanish.isVanished(p)) continue;
                    // With max 10, the first ten listed players are added and the eleventh ends
                    // the loop. A max of 0 adds none.
                    if (added++ >= hoverNamesMax) break;
                    // Group tab prefix + player name.
                    String name = ph(p,
                            plugin.groups().valueOf(p, "tab-prefix") + p.getName());
                    sample.add(new PaperServerListPingEvent.ListedPlayerInfo(
                            legacy.serialize(ComponentUtil.toComponent(name)), p.getUniqueId()));
                }
            }
        }
        if (hideCount) {
            e.setHidePlayers(true);
        }
        if (!versionText.isEmpty()) {
            // Version text as a legacy string; protocol -1 marks a mismatch so the text is shown.
            String text = ph(null, versionText);
            String legacy = net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
                    .legacySection().serialize(ComponentUtil.toComponent(text));
            // The text is passed as a legacy section-sign string, in the same way as the hover
            // lines.
            e.setVersion(legacy);
            e.setProtocolVersion(-1);
        }
    }
}
