/*
 * Tests run against the default files with two players set up by twoPlayers(): op Alice in the
 * overworld and Bob in world_nether, after 40 ticks so the displays have refreshed. They cover the
 * core commands and permissions, saved toggles, per-player displays, chat and kills, the admin
 * panel, and error reports for broken YAML. The last test serves a version number from a local
 * HTTP server.
 */
package com.torronor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TorroNorTest {

    @TempDir
    File dir;

    private ServerHarness twoPlayers() {
        ServerHarness h = new ServerHarness(dir).start();
        // Forty ticks cover at least one refresh of the scoreboard, which the info line says runs
        // every 20 ticks.
        h.run("join Alice", "op Alice", "join Bob", "world Bob world_nether", "tick 40");
        return h;
    }

    @Test
    void coreCommandsAndPermissions() {
        ServerHarness h = twoPlayers();
        assertTrue(h.run("as Alice btab info").contains("scoreboard (every 20 ticks)"));
        assertTrue(h.run("as Alice btab reload").contains("Reloaded in"));
        assertTrue(h.run("as Bob btab reload").contains("You don't have permission"));
        // The console is not a player, so it cannot open the panel.
        assertTrue(h.run("btab admin").contains("Only players can do that."));
    }

    @Test
    void toggleKeptAcrossRestart() {
        ServerHarness h = twoPlayers();
        assertTrue(h.run("as Bob sbtoggle").contains("scoreboard turned off."));
        assertFalse(h.run("look Bob").contains("sidebar:"));
        h.run("stop");
        // A restart forgets who was online, so Bob joins again; his saved toggle is expected to
        // keep his sidebar hidden.
        h.start();
        h.run("join Bob", "tick 40");
        assertFalse(h.run("look Bob").contains("sidebar:"));
        assertTrue(h.run("as Bob sbtoggle", "look Bob").contains("sidebar:"));
    }

    @Test
    void displayPerPlayer() {
        ServerHarness h = twoPlayers();
        String bob = h.run("look Bob");
        assertTrue(bob.contains("tab header: TorroNor - Nether"), bob);
        assertTrue(bob.contains("World: world_nether"), bob);
        assertTrue(bob.contains("[Admin] Alice   [tag: [Admin] Alice]"), bob);
        // Bob's view lists Alice's admin line before his own.
        assertTrue(bob.indexOf("[Admin] Alice") < bob.indexOf("  Bob   [tag"), "admins sort first");
        String alice = h.run("look Alice");
        assertTrue(alice.contains("sidebar: Staff"), alice);
        assertTrue(h.run("as Alice btab scoreboard show nope").contains("No board named nope. Boards: staff, default"));
        // Forcing the default board on Alice is expected to show "Group: Admin" in her sidebar.
        h.run("as Alice btab scoreboard show default Alice");
        assertTrue(h.run("look Alice").contains("Group: Admin"));
        h.run("as Alice btab announce bossbar 1 Hi %player%");
        assertTrue(h.run("look Bob").contains("boss bar: Hi Bob"));
        // The bar was announced for 1 second, which is 20 ticks, so after 30 ticks it is gone.
        h.run("tick 30");
        assertFalse(h.run("look Bob").contains("boss bar: Hi Bob"), "announced bar ends after its seconds");
    }

    @Test
    void chatAndKills() {
        ServerHarness h = twoPlayers();
        // Only the chat format is filled in; the player's "&c" stays as typed.
        assertTrue(h.run("chat Alice hi &cthere").contains("[Admin] Alice: hi &cthere"), "message is not parsed");
        // The second name is credited with the kill, and "kill Alice Alice" adds nothing, so
        // Alice's count is 1.
        h.run("kill Bob Alice", "kill Alice Alice");
        assertTrue(h.run("as Alice btab parse Alice %kills% {heart} %group%").contains("Shown: 1 ❤ admin"));
    }

    @Test
    void adminPanelOpensEditors() {
        ServerHarness h = twoPlayers();
        assertTrue(h.run("as Alice btab admin", "look Alice").contains("[19] ● tablist"));
        assertTrue(h.run("click Alice 37", "tick", "look Alice").contains("inventory: TorroNor » Hearts & health"));
        // Bob is not op, so no inventory opens for him.
        assertFalse(h.run("as Bob btab admin", "look Bob").contains("inventory:"));
    }

    @Test
    void brokenFileIsReportedAndItsFeatureOff() throws Exception {
        ServerHarness h = twoPlayers();
        // YAML does not allow a tab for indentation, so the file fails to load.
        h.write("features/scoreboard.yml", "boards:\n\tdefault: x\n");
        assertTrue(h.run("as Alice btab reload").contains("Reloaded in"));
        TorroNor plugin = (TorroNor) org.bukkit.Bukkit.getPluginManager().getPlugin("TorroNor");
        assertTrue(plugin.files().getErrors().get(0).contains("TAB character"));
        // With the file unreadable, enabled falls back to false, so the sidebar stays off.
        assertFalse(h.run("tick 40", "look Bob").contains("sidebar:"), "enabled is read with false as its default");
        h.write("features/scoreboard.yml", "boards:\n  default: b: c\n");
        h.run("as Alice btab reload");
        List<String> report = List.of(plugin.files().getErrors().get(0).split("\n"));
        String bad = report.stream().filter(l -> l.startsWith(" >> 2")).findFirst().orElseThrow();
        String caret = report.stream().filter(l -> l.endsWith("^ here")).findFirst().orElseThrow();
        assertEquals(':', bad.charAt(caret.indexOf('^')), "the caret is under the second colon");
    }

    @Test
    void updateCheckAsksTheConfiguredAddress() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reports later.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] body = "{\"version\": \"9.9.9\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            ServerHarness h = new ServerHarness(dir).start();
            h.write("config.yml", "update-checker:\n  url: \"http://127.0.0.1:" + http.getAddress().getPort() + "/\"\n");
            // The new url is read only on start, so the server is restarted.
            h.run("stop");
            h.start();
            h.run("tick 120");
            TorroNor plugin = (TorroNor) org.bukkit.Bukkit.getPluginManager().getPlugin("TorroNor");
            // The check runs off the main thread, so the test polls up to 100 times 50 ms, 5
            // seconds in all.
            for (int i = 0; i < 100 && !plugin.updates().isUpdateAvailable(); i++) Thread.sleep(50);
            String info = h.run("join Alice", "op Alice", "as Alice btab info");
            assertTrue(info.contains("New version out: 9.9.9"), info);
        } finally {
            // The HTTP server is stopped with no delay even when a check fails.
            http.stop(0);
        }
    }
}
