/*
 * Each test starts a fresh server through ServerHarness in its own JUnit temporary folder, feeds
 * it console lines and checks the printed output or the plug-in's files under plugins/TorroNor.
 * server() both starts the harness and stores it in running, and stop() later runs "stop" on that
 * stored harness, so every test must call server() before anything else. Tests that write a
 * settings file then run "btab reload" or stop and start the harness, so the plug-in reads the new
 * text before the checks.
 */
package com.torronor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One short test a job, through the plug-in loaded on the stand-in server. */
class JobsTest {

    /**
     * JUnit gives each test a new empty folder, so files and saved player state never carry over
     * from one test to the next.
     */
    @TempDir
    File dir;

    /**
     * Set only by server(); stop() depends on it, so a test that skipped server() would fail with
     * a NullPointerException after it ran.
     */
    private ServerHarness running;

    private ServerHarness server() {
        return running = new ServerHarness(dir).start();
    }

    /** Stopping waits for the plug-in's file writes, which run off the main thread. */
    @AfterEach
    void stop() {
        running.run("stop");
    }

    @Test
    void settingsMenuTurnsAFeatureOffForThatPlayer() {
        ServerHarness h = server();
        // "btab menu" opens the settings menu that the click at 10 then acts on; the test expects
        // that click to switch Alice's scoreboard off and remove her sidebar.
        h.run("join Alice", "tick 20", "as Alice btab menu");
        String view = h.run("click Alice 10", "tick", "look Alice");
        assertTrue(view.contains("Scoreboard | Off"), view);
        assertFalse(view.contains("sidebar:"), view);
    }

    @Test
    void placeholdersSymbolsAnimationsAndConditionalPlaceholders() throws Exception {
        ServerHarness h = server();
        // Two frames at speed 10: "on" is shown first, and after "tick 10" Bob's parse is expected
        // to show "off".
        h.write("animations.yml", "animations:\n  blink:\n    speed: 10\n    frames: [\"on\", \"off\"]\n");
        // Three players join but Carol is vanished, so %online% is expected to print 2. Only Alice
        // is op, so only she gets "[Staff] ", and Bob's empty tag leaves "Bob" with no space
        // before it.
        h.run("btab reload", "join Alice", "op Alice", "join Bob", "join Carol", "vanish Carol");
        String alice = h.run("btab parse Alice %animation:blink% {star} %staff_tag%%player% %online%");
        assertTrue(alice.contains("Shown: on ★ [Staff] Alice 2"), alice);
        String bob = h.run("tick 10", "btab parse Bob %animation:blink% %staff_tag%%player%");
        assertTrue(bob.contains("Shown: off Bob"), bob);
    }

    @Test
    void regionConditionsFollowTheWorldGuardRegions() throws Exception {
        ServerHarness h = server();
        h.write("config.yml", "conditions:\n  inspawn: \"region:spawn\"\n");
        h.run("btab reload", "join Alice", "join Bob", "world Bob world_nether", "region Alice spawn");
        // The WorldGuard plug-in entry is loaded with the server, so the region hook is expected
        // to be active.
        assertTrue(h.run("btab info").contains("WorldGuard: hooked"));
        assertTrue(h.run("btab debug Alice").contains("condition inspawn: true"));
        assertTrue(h.run("btab debug Bob").contains("condition inspawn: false"));
        h.run("move Alice");
        // Alice's region result is cached for 500 ms, so the test waits 550 ms to outlast the
        // cache; without the wait the stale "true" could still be returned.
        Thread.sleep(550);
        assertTrue(h.run("btab debug Alice").contains("condition inspawn: false"), "the region cache lasts 500 ms");
    }

    @Test
    void groupsAreEditedPreviewedAndOverriddenPerPlayer() {
        ServerHarness h = server();
        // Bob has the permission group.vip, so he joins the new vip group. The "&6" colour code
        // does not appear in the later look output, and "tick 20" lets the display refresh first.
        h.run("join Alice", "op Alice", "join Bob", "perm Bob group.vip", "as Alice btab group create vip",
                "as Alice btab group set vip tab-prefix \"&6[VIP] \"", "tick 20");
        assertTrue(h.run("look Alice").contains("  [VIP] Bob   [tag: VIP Bob]"));
        // Moving vip up is expected to put it first in the list.
        assertTrue(h.run("as Alice btab group move vip up", "as Alice btab groups").contains("1. vip (group.vip)"));
        // Previewing default shows Alice the default group's view, which reads "Group: Player".
        assertTrue(h.run("as Alice btab preview default", "look Alice").contains("Group: Player"));
        h.run("as Alice btab preview off", "as Alice btab player Bob tab-suffix \" *\"", "tick 20");
        assertTrue(h.run("look Alice").contains("  [VIP] Bob *   [tag"));
        // Deleting vip takes away Bob's prefix and tag, but the per-player suffix " *" set earlier
        // stays.
        String after = h.run("as Alice btab group delete vip", "tick 20", "look Alice");
        assertTrue(after.contains("  Bob *   [tag: Bob]"), after);
    }

    @Test
    void nametagLinesAndPerWorldTabLists() throws Exception {
        ServerHarness h = server();
        h.write("features/nametag-lines.yml", "enabled: true\nlines:\n  - \"%player%\"\n  - \"%group%\"\n");
        h.write("features/tab-visibility.yml", "enabled: true\nper-world: true\nworld-groups:\n  survival: [world, world_nether]\n");
        // Bob and Alice share the survival world group, which lists world and world_nether;
        // Carol's world_the_end is outside it.
        h.run("btab reload", "join Alice", "join Bob", "join Carol", "world Bob world_nether", "world Carol world_the_end", "tick 20");
        String alice = h.run("look Alice");
        // Only the text after "tab list:" is checked, so names shown elsewhere in the view do not
        // count. If that heading is missing, indexOf gives -1 and substring throws, which fails
        // the test.
        String tab = alice.substring(alice.indexOf("tab list:"));
        assertTrue(tab.contains("Bob") && !tab.contains("Carol"), alice);
        String nether = h.run("world Alice world_nether", "tick 20", "look Bob");
        // The two nametag lines, %player% and %group%, are expected to show joined as "Alice /
        // default".
        assertTrue(nether.contains("text display: Alice / default"), nether);
    }

    @Test
    void announcerSendsOnItsIntervalAndOnCommand() throws Exception {
        ServerHarness h = server();
        h.write("features/announcer.yml", "enabled: true\nrefresh-ticks: 100\nannouncements:\n  - \"first %player%\"\n  - \"second\"\n");
        h.run("btab reload", "join Bob");
        // With refresh-ticks 100, nothing is sent after 90 ticks, and the tenth tick after that
        // sends the first announcement with %player% filled in.
        assertFalse(h.run("tick 90").contains("Bob | first"));
        assertTrue(h.run("tick 10").contains("Bob | first Bob"));
        // The command sends the next announcement in the list at once, without waiting for the
        // interval.
        assertTrue(h.run("btab announcer").contains("Bob | second"));
    }

    @Test
    void serverListPingShowsMotdCountAndSample() throws Exception {
        ServerHarness h = server();
        h.write("features/server-list.yml", "enabled: true\nmotds: [\"&aWelcome\"]\nmax-players: online+5\nhover-player-names:\n  enabled: true\n");
        String ping = h.run("btab reload", "join Alice", "join Bob", "vanish Bob", "ping");
        assertTrue(ping.contains("[Ping] motd: Welcome"), ping);
        // online+5 counts only visible players: Bob is vanished, so the count is 1 and the maximum
        // is 1 + 5 = 6.
        assertTrue(ping.contains("[Ping] players: 1/6"), ping);
        // The player sample is expected to list Alice but leave out the vanished Bob.
        assertTrue(ping.contains("Alice]") && !ping.contains("Bob]"), ping);
    }

    @Test
    void leaderboardsRankKills() {
        ServerHarness h = server();
        // The second name is credited with the kill, so Alice ends with 2 kills and Bob with 1.
        h.run("join Alice", "join Bob", "kill Bob Alice", "kill Alice Bob", "kill Bob Alice");
        assertFalse(h.run("btab lb kills").contains("1. Alice"), "ranks wait for a refresh");
        assertTrue(h.run("btab lb refresh", "btab lb kills").contains("1. Alice - 2"));
        // The second-place name is Bob and the first-place value is 2.
        assertTrue(h.run("btab parse Bob %lb_name:kills:2% %lb_value:kills:1%").contains("Shown: Bob 2"));
        assertTrue(h.run("btab lb reset Alice", "btab lb kills").contains("1. Bob - 1"));
    }

    @Test
    void anEditIsBackedUpAndPutBack() {
        ServerHarness h = server();
        h.run("btab group create vip");
        assertTrue(h.run("btab groups").contains("vip"));
        // Creating vip saved groups.yml and kept a backup, and restoring backup 1 is expected to
        // bring back the file as it was without vip.
        assertTrue(h.run("btab backups restore 1").contains("Put back groups.yml"));
        assertFalse(h.run("btab groups").contains("vip"));
    }

    @Test
    void oldConfigSectionsMoveIntoTheirFiles() throws Exception {
        ServerHarness h = server();
        // The server is stopped before its files are touched.
        h.run("stop");
        // The feature file is deleted, so the only bossbar settings left are the old section in
        // config.yml, which start() is expected to move into this file.
        new File(h.root, "plugins/TorroNor/features/bossbar.yml").delete();
        h.write("config.yml", "bossbar:\n  enabled: false\n");
        h.start();
        assertTrue(h.read("features/bossbar.yml").contains("enabled: false"));
        assertFalse(h.read("config.yml").contains("bossbar"));
        assertTrue(h.run("btab info").contains("✘ bossbar"));
    }

    @Test
    void adminEditorSavesAValueTypedInChat() throws Exception {
        ServerHarness h = server();
        // Slot 19 opens the tablist editor, and the shift-click at 11 asks Alice to type a value
        // in chat.
        h.run("join Alice", "op Alice", "as Alice btab admin", "click Alice 19", "tick", "click Alice 11 shift", "tick");
        assertTrue(h.run("chat Alice 40", "tick").contains("Alice hears"));
        // The typed 40 is saved to the file and also applied at once, as the info line shows.
        assertTrue(h.read("features/tablist.yml").contains("refresh-ticks: 40"));
        assertTrue(h.run("btab info").contains("tablist (every 40 ticks)"));
    }

    @Test
    void customCommandsRunTheirLinesBehindPermissionAndCooldown() throws Exception {
        ServerHarness h = server();
        h.write("commands.yml", "custom:\n  shop:\n    permission: shop.use\n    cooldown: 5\n    aliases: [store]\n    lines:\n"
                + "      - \"[broadcast]&d%player% opened the shop\"\n      - \"[sound] ENTITY_PLAYER_LEVELUP 1 2\"\n");
        // The new commands.yml is read by a full stop and start here rather than by "btab reload".
        h.run("stop");
        h.start();
        h.run("join Alice", "join Bob");
        // Bob lacks shop.use, so he is refused.
        assertTrue(h.run("as Bob shop").contains("You don't have permission"));
        // Once Bob has shop.use, the alias store runs the same lines as shop.
        String out = h.run("perm Bob shop.use", "as Bob store");
        assertTrue(out.contains("Alice | Bob opened the shop"), out);
        assertTrue(out.contains("Bob hears minecraft:entity.player.levelup (volume 1.0, pitch 2.0)"), out);
        // A second use within the 5-second cooldown is refused.
        assertTrue(h.run("as Bob shop").contains("Wait 5s"));
    }

    @Test
    void addonsLoadRegisterAndTurnOff() throws Exception {
        ServerHarness h = server();
        // The jar holds addon.yml and the compiled TestAddon class, which registers one
        // placeholder and one subcommand.
        h.jar("TorroNor/addons/tester.jar", "addon.yml", "name: Tester\nmain: " + TestAddon.class.getName() + "\n", TestAddon.class);
        assertTrue(h.run("btab addons load").contains("Loaded 1 new addon(s)"));
        h.run("join Alice");
        assertTrue(h.run("btab parse Alice %tester_value%").contains("Shown: from the addon"));
        assertTrue(h.run("as Alice btab echo hi there").contains("Alice | echo hi there"));
        h.run("btab addons off Tester");
        assertTrue(h.run("btab parse Alice %tester_value%").contains("Shown: %tester_value%"));
        // Alice is not op, so once the addon is off, "btab echo" is refused again for lack of
        // permission.
        assertTrue(h.run("as Alice btab echo hi").contains("permission"), "an admin command again");
    }

    @Test
    void aPluginRegistersThroughTheApi() throws Exception {
        ServerHarness h = server();
        // TestPlugin depends on TorroNor and registers through its API when the server loads the
        // jar.
        h.server.load(List.of(h.jar("other.jar", "plugin.yml",
                "name: Other\nversion: 1\ndepend: [TorroNor]\nmain: " + TestPlugin.class.getName() + "\n", TestPlugin.class)));
        // The description gives no author, which leaves two spaces after "by".
        assertTrue(h.run("btab addons").contains("Other v1 by  (plugin)"));
        assertTrue(h.run("join Alice", "btab parse Alice %other_value%").contains("Shown: from Other"));
    }
}
