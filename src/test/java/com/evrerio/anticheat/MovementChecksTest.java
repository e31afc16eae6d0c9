package com.evrerio.anticheat;

import com.evrerio.anticheat.check.Check;
import com.evrerio.anticheat.check.movement.FlyA;
import com.evrerio.anticheat.check.movement.FlyB;
import com.evrerio.anticheat.check.movement.FlyC;
import com.evrerio.anticheat.check.movement.SpeedA;
import com.evrerio.anticheat.check.movement.SpeedB;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.mongodb.client.model.Filters;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MovementChecksTest extends ServerTest {

    // A stone strip from x 0 to 8 under the player, who stands at x 0.5.
    private static StandInPlayer at(String name, int z, String... permissions) {
        // Stone at y 63 covers blocks x 0 to 8, so feet at y 64 rest on its top.
        for (int x = 0; x <= 8; x++) {
            server.getWorld().setType(x, 63, z, Material.STONE);
        }
        StandInPlayer player = join(name, permissions);
        player.setLocation(new Location(server.getWorld(), 0.5, 64, z + 0.5));
        return player;
    }

    // Moves along x through the (x, y) pairs; each move must go through.
    private static void path(StandInPlayer player, double... xy) {
        // Reads the values two at a time, so an odd count throws on the last index.
        for (int i = 0; i < xy.length; i += 2) {
            assertTrue(player.move(xy[i], xy[i + 1], player.getLocation().getZ()), "move " + i / 2);
        }
    }

    private static void flags(StandInPlayer player, Class<? extends Check> type, double x, double y, String... detail) {
        // A move that returns false was cancelled; flags requires the cancel and then the log.
        assertFalse(player.move(x, y, player.getLocation().getZ()));
        logged(player, type, detail);
    }

    private static void logged(StandInPlayer player, Class<? extends Check> type, String... detail) {
        // Waits until the level is exactly 1 and a VIOLATION log exists for this player and check.
        // The log's information list must equal detail in order, so no detail matches only an
        // empty list.
        await(() -> vl(player, type) == 1 && collection("logs").find(Filters.and(Filters.eq("currentPlayerName", player.getName()),
                Filters.eq("logType", "VIOLATION"), Filters.eq("checkName", check(type).getName()),
                Filters.eq("information", Arrays.asList(detail)))).first() != null, type.getSimpleName());
    }

    @Test
    void speedAFlagsAFarMove() {
        // From x 0.5 to 1.7 is 1.20 blocks in one move.
        flags(at("Sam", 10), SpeedA.class, 1.7, 64, "Distance: 1.20");
    }

    @Test
    void speedBFlagsFastMovementPackets() {
        StandInPlayer player = at("Sid", 20);
        // Five batches of 20: the first packet counts as a 0 gap, so its batch does not count.
        packet(() -> {
            for (int i = 0; i < 100; i++) {
                Bukkit.getPluginManager().callEvent(new PacketPlayerEvent(player));
                sleep(10);
            }
        });
        logged(player, SpeedB.class);
    }

    @Test
    void flyAFlagsAClimb() {
        StandInPlayer player = at("Fay", 30);
        // Three rises of 0.4 are allowed. The fourth, to 65.6, is 1.60 above the start at 64 and
        // flags FlyA.
        path(player, 0.5, 64.4, 0.5, 64.8, 0.5, 65.2);
        flags(player, FlyA.class, 0.5, 65.6, "Height: 1.60");
    }

    @Test
    void flyBFlagsHovering() {
        StandInPlayer player = at("Hal", 40);
        // At x 0 the 0.6-wide footprint still reaches the stone at block x 0. From -0.5 it covers
        // only block -1, so -0.5 to -2 are four level moves in the air and -2.5 is the fifth.
        path(player, 0, 64, -0.5, 64, -1, 64, -1.5, 64, -2, 64);
        flags(player, FlyB.class, -2.5, 64, "Moves: 5");
    }

    @Test
    void flyCFlagsAnAirJump() {
        StandInPlayer player = at("Cy", 50);
        // Rising to 64.4 and falling to 64.2 pass. The 0.30 rise back to 64.5 while still in the
        // air flags FlyC.
        path(player, 0.5, 64.4, 0.5, 64.2);
        flags(player, FlyC.class, 0.5, 64.5, "Rise: 0.30");
    }

    @Test
    void bypassAndRecentVelocityExempt() {
        // Bea has the bypass permission and Vic a recent upward velocity, so the path below goes
        // through for both.
        StandInPlayer bypass = at("Bea", 60, "fcheat.movement.bypass"), hit = at("Vic", 70);
        hit.velocity(new Vector(0, 0.4, 0));
        for (StandInPlayer player : new StandInPlayer[]{bypass, hit}) {
            // Too far and too high, a fall, a rise mid-fall, then five level moves in the air
            path(player, 1.7, 65.6, 1.7, 65, 1.7, 65.5, 2.2, 65.5, 2.7, 65.5, 3.2, 65.5, 3.7, 65.5, 4.2, 65.5);
        }
        // An empty vector ends the velocity. Once the data's last velocity is null, a 1.7-block
        // move from x 4.2 to 5.9 is cancelled.
        hit.velocity(new Vector());
        await(() -> plugin.getPlayerManager().getData(hit).getLastVelocityVector() == null, "the velocity to end");
        assertFalse(hit.move(5.9, 65.5, 70.5));
    }

    @Test
    void walkingJumpingUpAndFallingFlagNothing() {
        StandInPlayer player = at("Wes", 80);
        // Two stones at y 64, x 3 and 4, make a one-block step. The path walks, jumps onto it,
        // crosses it and falls back to 64 at x 6.9.
        server.getWorld().setType(3, 64, 80, Material.STONE);
        server.getWorld().setType(4, 64, 80, Material.STONE);
        path(player, 0.8, 64, 1.1, 64,
                1.6, 64.42, 2.1, 64.75, 2.6, 65, 3.1, 65.17, 3.6, 65.25, 4.1, 65.17, 4.4, 65,
                4.9, 65, 5.4, 64.92, 5.9, 64.69, 6.4, 64.31, 6.9, 64);
        // Every registered check must still be at level 0 afterwards.
        for (Check check : plugin.getChecks()) {
            assertEquals(0, plugin.getPlayerManager().getData(player).getInformation(check).getVl(), check.getName());
        }
    }
}
