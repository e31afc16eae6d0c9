/*
 * Checks how a player's alert level and alert visibility are set by join and by command, stored in
 * the MongoDB user collection under the player's UUID, and reported back to the player. It also
 * checks how kicks are reworded and announced. Stored fields are polled, since the write can land
 * after the command or join returns.
 */
package com.evrerio.anticheat;

import com.evrerio.anticheat.player.AlertLevel;
import com.mongodb.client.model.Updates;

import java.util.List;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlayerDataTest extends ServerTest {

    private static AlertLevel level(StandInPlayer player) {
        return plugin.getPlayerManager().getData(player).getAlertLevel();
    }

    private static void awaitStored(StandInPlayer player, String field, Object value) {
        await(() -> {
            Document user = collection("user").find(new Document("_id", player.getUniqueId())).first();
            // A missing document or field keeps the wait going. equals compares with the stored
            // value's type, so visibility needs a Boolean and a level its name as a String.
            return user != null && value.equals(user.get(field));
        }, field + " " + value);
    }

    @Test
    void joinStoresHighestLevelKeepsAHigherStoredOneAndQuitDropsData() {
        StandInPlayer player = join("PdUser", "fcheat.staff", "fcheat.admin");
        // With both staff and admin permissions the join picks ADMIN.
        assertEquals(AlertLevel.ADMIN, level(player));
        awaitStored(player, "alertLevel", "ADMIN");
        player.quit();
        // Quitting removes the in-memory data.
        assertNull(plugin.getPlayerManager().getData(player));
        // The stored level is raised to DEVELOPER while the player is away. On the next join with
        // only the mod permission, the higher stored level wins.
        collection("user").updateOne(new Document("_id", player.getUniqueId()), Updates.set("alertLevel", "DEVELOPER"));
        assertEquals(AlertLevel.DEVELOPER, level(join("PdUser", "fcheat.mod")));
    }

    @Test
    void alertLevelListsSetsAndRefuses() {
        StandInPlayer player = join("PdLevel", "fcheat.staff", "fcheat.mod"), none = join("PdLevelNone");
        // With no argument the command answers with the current level, MOD, and then the usage
        // line.
        player.command("alertlevel");
        // A lower-case name is accepted.
        player.command("alertlevel staff");
        // An unknown name is echoed in upper case and changes nothing.
        player.command("alertlevel boss");
        none.command("alertlevel");
        assertEquals(List.of("(FCheat) Your current alert level MOD", "(FCheat) /alertlevel (STAFF/MOD/NONE)",
                "(FCheat) Alert level set to STAFF", "(FCheat) Invalid alert level BOSS"), player.getMessages());
        assertEquals(AlertLevel.STAFF, level(player));
        awaitStored(player, "alertLevel", "STAFF");
        assertEquals(List.of("(FCheat) You do not have permission to do this"), none.getMessages());
        // The console is refused, since the command acts on the sender as a player.
        server.dispatchCommand(server.getConsoleSender(), "alertlevel");
        assertTrue(server.getConsoleMessages().contains("You need to be a player to do this"));
    }

    @Test
    void alertsHidesThenShowsAgain() {
        StandInPlayer player = join("PdAlerts", "fcheat.staff"), none = join("PdAlertsNone");
        // Each command flips visibility: false after the first, true after the second.
        player.command("alerts");
        awaitStored(player, "alertsVisible", false);
        player.command("alerts");
        awaitStored(player, "alertsVisible", true);
        none.command("alerts");
        assertEquals(List.of("(FCheat) Alerts are now hidden", "(FCheat) Alerts are now shown"), player.getMessages());
        assertEquals(List.of("(FCheat) You do not have permission to do this"), none.getMessages());
    }

    @Test
    void flyingKickGetsFCheatsReasonModsAreToldAndACancelledKickKeepsData() {
        StandInPlayer mod = join("PdMod", "fcheat.mod"), staff = join("PdStaff", "fcheat.staff"),
                flyer = join("PdFlyer"), other = join("PdOther"), kept = join("PdKept");
        // Cancels only kept's kick. It is unregistered right after, so the later kicks go through.
        Listener canceller = new Listener() {
            @EventHandler
            public void onKick(PlayerKickEvent event) {
                event.setCancelled(event.getPlayer() == kept);
            }
        };
        Bukkit.getPluginManager().registerEvents(canceller, plugin);
        kept.kickPlayer("Bye");
        HandlerList.unregisterAll(canceller);
        // A cancelled kick leaves the player's data in place.
        assertNotNull(plugin.getPlayerManager().getData(kept));
        // Only this reason text is replaced with FCheat's own; the "Bye" kick keeps its reason.
        flyer.kickPlayer("Flying is not enabled on this server");
        other.kickPlayer("Bye");
        assertEquals("§c[FCheat] §7Kicked for flying or lagging out", flyer.getKickReason());
        assertEquals("Bye", other.getKickReason());
        // The mod is told of the flying kick, but the staff-level player is not.
        assertEquals(List.of("PdFlyer was kicked for flying"), mod.getMessages());
        assertEquals(List.of(), staff.getMessages());
    }
}
