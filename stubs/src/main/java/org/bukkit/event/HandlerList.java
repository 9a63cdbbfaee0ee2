/* Stand-in of the Paper/Bukkit API (no registry serves it): only the members TorroNor calls. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** One per event class; unregisterAll tells every registered remover to drop a listener. */
public class HandlerList {
    private static final List<Consumer<Listener>> REMOVERS = new ArrayList<>();

    /** The server adds how it drops a listener's handlers. */
    public static void addRemover(Consumer<Listener> remover) { REMOVERS.add(remover); }

    public static void unregisterAll(Listener listener) {
        for (Consumer<Listener> remover : REMOVERS) remover.accept(listener);
    }
}
