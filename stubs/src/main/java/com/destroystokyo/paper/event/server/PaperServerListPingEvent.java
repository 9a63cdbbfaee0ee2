/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package com.destroystokyo.paper.event.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** A server-list ping: everything the client will show can be changed by listeners. */
public class PaperServerListPingEvent extends Event {
    public record ListedPlayerInfo(String name, UUID id) {}

    /**
     * Unlike Paper, whose event extends ServerListPingEvent and can be cancelled, this stub
     * extends Event directly and has no cancel state.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private Component motd;
    private int numPlayers;
    private int maxPlayers;
    private final List<ListedPlayerInfo> listedPlayers = new ArrayList<>();
    private boolean hidePlayers;
    private String version;
    private int protocolVersion;

    public PaperServerListPingEvent(Component motd, int numPlayers, int maxPlayers, String version, int protocolVersion) {
        this.motd = motd;
        this.numPlayers = numPlayers;
        this.maxPlayers = maxPlayers;
        this.version = version;
        this.protocolVersion = protocolVersion;
    }

    public Component motd() { return motd; }
    public void motd(Component motd) { this.motd = motd; }
    public int getNumPlayers() { return numPlayers; }
    public void setNumPlayers(int n) { numPlayers = n; }
    public int getMaxPlayers() { return maxPlayers; }
    public void setMaxPlayers(int n) { maxPlayers = n; }
    public List<ListedPlayerInfo> getListedPlayers() { return listedPlayers; }
    public boolean shouldHidePlayers() { return hidePlayers; }
    public void setHidePlayers(boolean hide) { hidePlayers = hide; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getProtocolVersion() { return protocolVersion; }
    public void setProtocolVersion(int protocol) { protocolVersion = protocol; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
