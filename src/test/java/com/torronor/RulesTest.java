/*
 * Each test starts a fresh server with op Alice and plain Bob, and stop() runs "stop" after the
 * test. The tests check the small rules the feature scenarios depend on: how condition expressions
 * are evaluated, how option values cycle, how command cooldowns apply, and how bad input is
 * refused without saving anything.
 */
package com.torronor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and branches the jobs rest on. */
class RulesTest {

    @TempDir
    File dir;

    private ServerHarness h;

    @BeforeEach
    void start() {
        h = new ServerHarness(dir).start();
        h.run("join Alice", "op Alice", "join Bob");
    }

    @AfterEach
    void stop() {
        h.run("stop");
    }

    @Test
    void conditionOperatorsAndLogic() {
        ConditionEvaluator conditions = ((TorroNor) Bukkit.getPluginManager().getPlugin("TorroNor")).conditions();
        Player bob = Bukkit.getPlayerExact("Bob");
        // Equality and the text operators ignore case ("%player% = bob" is true). >, >=, <=
        // compare numbers, and "abc > abb" is false. && binds tighter than ||, so "false || true
        // && false" is false || false, which is false. Bob is not an admin but is in world, so the
        // comma list matches.
        Map<String, Boolean> cases = Map.ofEntries(
                Map.entry("10 > 9", true), Map.entry("5 >= 5", true), Map.entry("5 > 5", false), Map.entry("4 <= 3", false),
                Map.entry("abc > abb", false), Map.entry("%player% = bob", true), Map.entry("%player% == 2", false),
                Map.entry("%player% != Alice", true), Map.entry("%player% ~= O", true), Map.entry("%player% !~ o", false),
                Map.entry("%player% ^= Bo", true), Map.entry("%player% $= x", false), Map.entry("yes", true), Map.entry("0", false),
                Map.entry("false || true && false", false), Map.entry("!(false || true)", false),
                Map.entry("!false && (true || false)", true), Map.entry("perm:torronor.admin || world:nether, world", true),
                Map.entry("group:default && gamemode:survival && !staff", true), Map.entry("group:admin", false));
        // Map.ofEntries gives no fixed order, but the cases do not depend on one another.
        cases.forEach((expression, expected) -> assertEquals(expected, conditions.test(bob, expression), expression));
    }

    @Test
    void optionsCycleBothWays() throws Exception {
        // The click at 37 opens the Hearts & health editor, and the clicks after it reach the
        // below-name style option at slot 12.
        h.run("as Alice btab admin", "click Alice 37", "tick", "click Alice 16", "tick");
        h.run("click Alice 12", "tick");
        assertTrue(h.read("features/below-name.yml").contains("style: hearts"));
        // Right clicks step the value backwards; the check expects the file to end on text.
        h.run("click Alice 12 right", "tick", "click Alice 12 right", "tick");
        assertTrue(h.read("features/below-name.yml").contains("style: text"), "previous of the first is the last");
        assertTrue(h.run("look Alice").contains("Value: |   text"));
    }

    @Test
    void cooldownsArePerPlayerSkipTheConsoleAndEnd() throws Exception {
        h.write("commands.yml", "custom:\n  hi:\n    cooldown: 1\n    lines: [\"hello %player%\"]\n");
        // The plug-in reads commands.yml at start, so the server is restarted.
        h.run("stop");
        h.start();
        h.run("join Alice", "join Bob", "as Alice hi");
        assertTrue(h.run("as Alice hi").contains("Wait 1s"));
        // Cooldowns are kept per player, so Alice's wait does not stop Bob.
        assertTrue(h.run("as Bob hi").contains("hello Bob"));
        // Console runs carry no cooldown.
        assertFalse(h.run("hi", "hi").contains("Wait"));
        // After a full second the 1-second cooldown has ended.
        Thread.sleep(1000);
        assertTrue(h.run("as Alice hi").contains("hello Alice"));
    }

    @Test
    void badInputIsRefusedAndChangesNothing() throws Exception {
        assertTrue(h.run("btab backups restore x").contains("x is not a valid number."));
        assertTrue(h.run("btab backups restore 9").contains("No backup number 9."));
        assertTrue(h.run("btab group move admin up").contains("Can't move it further."));
        assertTrue(h.run("btab group create admin").contains("Group admin already exists."));
        assertTrue(h.run("btab player Zed tab-prefix x").contains("Player Zed is not online."));
        assertTrue(h.run("btab player Bob group nope").contains("There is no group named nope."));
        assertTrue(h.run("btab player Bob colour red").contains("Keys: tab-prefix"));
        // Every refused input above left the backups folder uncreated.
        assertFalse(new File(h.root, "plugins/TorroNor/backups").exists(), "nothing was saved");
        h.run("as Alice btab admin", "click Alice 19", "tick", "click Alice 11 shift", "tick");
        assertTrue(h.run("chat Alice abc", "tick").contains("abc is not a valid number."));
        // The refused "abc" leaves refresh-ticks at its earlier value of 20.
        assertTrue(h.read("features/tablist.yml").contains("refresh-ticks: 20"));
    }
}
