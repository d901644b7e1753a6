package com.solnerio.antifreecam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in as the stand-in server loads it from its plugin.yml. */
class DonutAntiFreecamTest {
    // 81 columns in the circle of radius 5, each hidden from y -64 to -61: 324 blocks
    private static final String SMALL = "y-level: -60\nhide-radius: 5\nload-proximity: 4\ncheck-interval: 1\n";

    /**
     * JUnit gives each test a new empty folder, so a config written or saved in one test never
     * reaches another.
     */
    @TempDir
    File plugins;
    private Server server;
    private Player steve;

    /**
     * A null config leaves the data folder absent, so the plug-in has to save its own default.
     * Otherwise the file is already in place when the server constructor enables the plug-in.
     */
    private void start(String config) throws Exception {
        File data = new File(plugins, "DonutAntiFreecam");
        if (config != null) {
            data.mkdirs();
            Files.writeString(new File(data, "config.yml").toPath(), config);
        }
        // The server looks for plugin.yml in target/classes and loads the plug-in's main class
        // from there.
        server = new Server(new File("target/classes"), plugins);
        run("join Steve");
        steve = server.getPlayer("Steve");
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    private void spectateAt(double y) {
        // The single tick gives a task that repeats every tick the chance to run at the new
        // position.
        run("gamemode Steve spectator", "tp Steve 0 " + y + " 0", "tick 1");
    }

    private Material sees(int x, int y, int z) {
        return steve.getSeenType(new Location(steve.getLocation().getWorld(), x, y, z));
    }

    /**
     * System.out is restored in finally, so a failing action cannot leave later output going into
     * the buffer.
     */
    private static String output(Executable action) throws Throwable {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.execute();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    void enableSavesDefaultConfigLogsBannerAndStartsTask() throws Throwable {
        String log = output(() -> start(null));

        assertTrue(new File(plugins, "DonutAntiFreecam/config.yml").isFile());
        // The banner reports the defaults from the saved config: y-level 16 and hide radius 32.
        assertTrue(log.contains("DONUT ANTI FREECAM") && log.contains("Y=16") && log.contains("Hide Radius: 32"), log);
        spectateAt(10);
        // Spectating at y 10, under the default y-level 16, Steve sees a barrier at y 15 where the
        // world has air, and the world's own air at 16.
        assertEquals(Material.BARRIER, sees(0, 15, 0));
        assertEquals(Material.AIR, sees(0, 16, 0));
    }

    @Test
    void outOfRangeValuesAreClamped() throws Exception {
        start("y-level: -62\nhide-radius: 100\nload-proximity: 0\ncheck-interval: 50\n");
        spectateAt(-62);
        // load-proximity 1: exactly at y-level nothing fades; hide-radius 64
        assertEquals(Material.BARRIER, sees(64, -63, 0));
        // Column x 65 lies just outside the radius-64 circle, so it still shows stone.
        assertEquals(Material.STONE, sees(65, -63, 0));
        // check-interval 20
        run("tp Steve 0 -62 100", "tick 19");
        // After 19 ticks the task has not run again, so the column near z 100 is still stone; the
        // twentieth tick runs it.
        assertEquals(Material.STONE, sees(0, -63, 100));
        run("tick 1");
        assertEquals(Material.BARRIER, sees(0, -63, 100));
    }

    @Test
    void disabledInConfigStartsNoTask() throws Exception {
        start(SMALL + "enabled: false\n");
        spectateAt(-62);
        run("tick 20");
        // With enabled false nothing hides blocks, so 20 ticks leave Steve's view equal to the
        // world.
        assertEquals(0, steve.getViewDifferences());
    }

    @Test
    void spectatorSeesBarriersBelowYLevelFadingAboveAndRestored() throws Exception {
        start(SMALL);
        spectateAt(-62);
        assertEquals(Material.BARRIER, sees(0, -61, 0));
        assertEquals(Material.BARRIER, sees(5, -64, 0));
        // (4, 4) is outside the circle because 4² + 4² = 32 > 25, while (5, 0) gives exactly 25
        // and is hidden.
        assertEquals(Material.STONE, sees(4, -61, 4));
        assertEquals(Material.STONE, sees(6, -61, 0));
        // y -60 is the y-level itself and is never hidden.
        assertEquals(Material.STONE, sees(0, -60, 0));
        assertEquals(324, steve.getViewDifferences());

        // At the y-level nothing is restored yet. Two blocks higher some columns come back, and at
        // -56, four above the y-level with load-proximity 4, all of them have.
        run("tp Steve 0 -60 0", "tick 1");
        assertEquals(324, steve.getViewDifferences());
        run("tp Steve 0 -58 0", "tick 1");
        int half = steve.getViewDifferences();
        // Columns are restored whole, so the count stays a multiple of the four hidden blocks per
        // column.
        assertTrue(half > 0 && half < 324 && half % 4 == 0, "whole columns at random: " + half);
        run("tp Steve 0 -56 0", "tick 1");
        assertEquals(0, steve.getViewDifferences());

        spectateAt(-62);
        // Leaving spectator mode restores every hidden block on the next check.
        run("gamemode Steve survival", "tick 1");
        assertEquals(0, steve.getViewDifferences());

        // a spectator who quits and comes back is hidden from again
        spectateAt(-62);
        // The rejoined Steve is a new Player with an empty view, so the reference is fetched again
        // before checking that he is hidden from once more.
        run("quit Steve", "join Steve");
        steve = server.getPlayer("Steve");
        spectateAt(-62);
        assertEquals(324, steve.getViewDifferences());
    }

    @Test
    void opsAreLetThroughOnlyWithOpBypass() throws Exception {
        start(SMALL);
        // op-bypass is on by default, so an op in spectator mode is left alone.
        run("op Steve");
        spectateAt(-62);
        assertEquals(0, steve.getViewDifferences());

        // start writes the new config over the old one in the same data folder and builds a second
        // server.
        start(SMALL + "op-bypass: false\n");
        run("op Steve");
        spectateAt(-62);
        assertEquals(324, steve.getViewDifferences());
    }

    @Test
    void reloadNeedsPermissionThenAppliesConfigAndRestartsTask() throws Throwable {
        start(SMALL + "op-bypass: false\n");
        spectateAt(-62);
        Files.writeString(new File(plugins, "DonutAntiFreecam/config.yml").toPath(),
                "y-level: -61\nhide-radius: 5\ncheck-interval: 3\nop-bypass: false\n");

        // Steve is not op, so the reload is refused; after 3 ticks the old settings still hide 324
        // blocks.
        assertTrue(output(() -> run("Steve /dafreload")).contains("[to Steve] No permission!"));
        run("tick 3");
        assertEquals(324, steve.getViewDifferences());

        run("op Steve");
        assertTrue(output(() -> run("Steve /dafreload")).contains("[to Steve] DonutAntiFreecam reloaded!"));
        run("tick 1");
        // With y-level -61 each column hides y -64 to -62, three blocks, so 81 × 3 = 243.
        assertEquals(243, steve.getViewDifferences());
        // With check-interval 3 the restarted task has not reached the new column after two ticks;
        // the next tick does.
        run("tp Steve 0 -62 50", "tick 2");
        assertEquals(Material.STONE, sees(0, -64, 50));
        run("tick 1");
        assertEquals(Material.BARRIER, sees(0, -64, 50));

        Files.writeString(new File(plugins, "DonutAntiFreecam/config.yml").toPath(), SMALL + "enabled: false\n");
        // The console holds every permission, so this reload with enabled false restores Steve's
        // view at once, without a tick.
        run("/dafreload");
        assertEquals(0, steve.getViewDifferences());
    }

    @Test
    void disableRestoresEveryHiddenBlock() throws Throwable {
        start(SMALL);
        run("join Alex", "gamemode Alex spectator", "tp Alex 20 -62 0");
        spectateAt(-62);
        Player alex = server.getPlayer("Alex");
        assertEquals(324, alex.getViewDifferences());

        // Stopping calls onDisable, which must restore both spectators, including Alex twenty
        // blocks away.
        assertTrue(output(server::stop).contains("All blocks restored"));
        assertEquals(0, steve.getViewDifferences());
        assertEquals(0, alex.getViewDifferences());
    }
}
