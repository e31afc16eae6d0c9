/*
 * Checks what violations set off: alert lines chosen per recipient by permission and level,
 * console output, VIOLATION, JD and BAN logs in the logs collection, and the kick with its fixed
 * suspension text. Levels are raised with plugin.violation from server.sync or packet(...), and
 * results that land later are polled with await. Check settings that a test changes are put back
 * in finally blocks.
 */
package com.evrerio.anticheat;

import com.evrerio.anticheat.check.TabComplete;
import com.evrerio.anticheat.check.combat.FastUseA;
import com.evrerio.anticheat.check.combat.KillAuraD;
import com.evrerio.anticheat.player.ViolationResetEvent;
import com.evrerio.anticheat.util.event.PlayerViolationEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static com.evrerio.anticheat.check.action.CheckActionType.JUDGEMENT_DAY;
import static com.evrerio.anticheat.check.action.CheckActionType.NOTIFY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ViolationAlertsTest extends ServerTest {

    /**
     * Counts log documents matching player name, log type and level exactly, so each level of a
     * player has its own count.
     */
    private static long logs(String name, String type, int vl) {
        return collection("logs").countDocuments(new Document("currentPlayerName", name).append("logType", type).append("violationLevel", vl));
    }

    /**
     * Waits for the kick, compares its whole text including the section-sign colour codes, then
     * waits for exactly one BAN log at the given level.
     */
    private static void awaitBan(StandInPlayer player, int vl) {
        await(() -> player.getKickReason() != null, "the kick");
        assertEquals("§cYour account has been automatically suspended for cheating\n\n§cName: §f" + player.getName()
                + "\n\n§cReason: §fCheating\n§cSuspended by: §fConsole\n§cBan time: §f4 months\n\n§7§o(You will only see this message once)",
                player.getKickReason());
        await(() -> logs(player.getName(), "BAN", vl) == 1, "a BAN log");
    }

    @Test
    void alertsPerLevelThenJudgementDayThenBan() {
        StandInPlayer staff = join("VaStaff", "fcheat.staff"), admin = join("VaAdmin", "fcheat.admin"),
                dev = join("VaDev", "fcheat.developer"), hidden = join("VaHidden", "fcheat.developer"), player = join("VaCheat");
        // Toggling alerts off leaves this developer with only the confirmation line, not even the
        // suspension notice.
        hidden.command("alerts");
        FastUseA check = check(FastUseA.class);
        int from = server.getConsoleMessages().size();
        String failed = "(FCheat) VaCheat failed Fastuse", using = "(FCheat) VaCheat might be using a combat cheat";
        List<String> devLines = new ArrayList<>(), adminLines = new ArrayList<>();
        // NOTIFY 2 rather than 1 shows who is alerted below, at and between multiples of it
        check.getActions().put(NOTIFY, 2);
        check.getActions().put(JUDGEMENT_DAY, 3);
        try {
            // Each pass raises the level by one; developers get every level with the check letter
            // and detail, admins a shorter line from level 2 on.
            for (int vl = 1; vl <= 4; vl++) {
                server.sync(() -> plugin.violation(check, player, "detail"));
                devLines.add(failed + " (A) [" + vl + " VL] detail");
                if (vl > 1) {
                    adminLines.add(failed + " [" + vl + " VL]");
                }
            }
        } finally {
            check.getActions().put(NOTIFY, 1);
            check.getActions().remove(JUDGEMENT_DAY);
        }
        // The fourth violation ends in a ban, so the kick and a BAN log at level 4 are awaited.
        awaitBan(player, 4);
        // The console gets the developer lines without the suspension notice, then one
        // unknown-command line.
        List<String> console = new ArrayList<>(devLines);
        console.add("Unknown command. Type \"/help\" for help.");
        assertEquals(console, server.getConsoleMessages().subList(from, server.getConsoleMessages().size()));
        String suspended = "(FCheat) VaCheat was automatically suspended for cheating";
        devLines.add(suspended);
        adminLines.add(suspended);
        assertEquals(devLines, dev.getMessages());
        assertEquals(adminLines, admin.getMessages());
        // Staff see only the generic line, at levels 2 and 4, the multiples of NOTIFY, then the
        // suspension.
        assertEquals(List.of(using, using, suspended), staff.getMessages());
        assertEquals(List.of("(FCheat) Alerts are now hidden"), hidden.getMessages());
        for (int vl = 1; vl <= 4; vl++) {
            int level = vl;
            await(() -> logs("VaCheat", "VIOLATION", level) == 1, "a VIOLATION log");
        }
        // JUDGEMENT_DAY at 3 writes one JD log at level 3, and the count over the whole collection
        // shows none was written at level 4.
        await(() -> logs("VaCheat", "JD", 3) == 1, "a JD log");
        assertEquals(1, collection("logs").countDocuments(new Document("logType", "JD")));
    }

    @Test
    void banFromAPacketThread() {
        StandInPlayer player = join("VbCheat");
        KillAuraD check = check(KillAuraD.class);
        packet(() -> {
            // Two KillAuraD violations from inside packet(...) reach the ban, which is awaited at
            // level 2.
            plugin.violation(check, player);
            plugin.violation(check, player);
        });
        awaitBan(player, 2);
    }

    @Test
    void levelClearsAfterTheResetTime() {
        StandInPlayer player = join("VrReset");
        TabComplete check = check(TabComplete.class);
        long resetTime = check.getViolationResetTime();
        check.setViolationResetTime(1500);
        try {
            // Timed from before the violation, so the check below shows the level lasted at least
            // the 1500 set above.
            long start = System.currentTimeMillis();
            assertEquals(1, server.sync(() -> plugin.violation(check, player)));
            await(() -> vl(player, TabComplete.class) == 0, "the reset");
            assertTrue(System.currentTimeMillis() - start >= 1500);
        } finally {
            check.setViolationResetTime(resetTime);
        }
    }

    @Test
    void cancelledEventsKeepTheLevel() {
        StandInPlayer player = join("VcCancel");
        TabComplete check = check(TabComplete.class);
        long resetTime = check.getViolationResetTime();
        AtomicInteger resets = new AtomicInteger();
        Listener veto = new Listener() {
            @EventHandler
            public void onViolation(PlayerViolationEvent event) {
                event.setCancelled(true);
            }

            @EventHandler
            public void onReset(ViolationResetEvent event) {
                // Counts and vetoes resets only for this player, so resets of other players cannot
                // satisfy the wait below.
                if (event.getPlayer() == player) {
                    resets.incrementAndGet();
                    event.setCancelled(true);
                }
            }
        };
        check.setViolationResetTime(0);
        try {
            server.sync(() -> {
                // This violation precedes the veto and counts, giving level 1; the second is
                // cancelled and returns 0.
                plugin.violation(check, player);
                Bukkit.getPluginManager().registerEvents(veto, plugin);
                assertEquals(0, plugin.violation(check, player));
            });
            // the second reset event shows the first one's outcome
            await(() -> resets.get() > 1, "two reset events");
            assertEquals(1, vl(player, TabComplete.class));
            // Only the uncancelled violation wrote a log.
            assertEquals(1, collection("logs").countDocuments(new Document("currentPlayerName", "VcCancel")));
        } finally {
            HandlerList.unregisterAll(veto);
            check.setViolationResetTime(resetTime);
        }
    }
}
