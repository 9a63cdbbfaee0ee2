/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.scoreboard;

/** What fills an objective; only the plug-in-driven DUMMY is offered. */
public final class Criteria {
    public static final Criteria DUMMY = new Criteria("dummy");
    private final String name;
    private Criteria(String name) { this.name = name; }
    public String getName() { return name; }
}
