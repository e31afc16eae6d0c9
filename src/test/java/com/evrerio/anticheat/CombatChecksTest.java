package com.evrerio.anticheat;

import com.comphenix.protocol.wrappers.EnumWrappers.EntityUseAction;
import com.evrerio.anticheat.check.TabComplete;
import com.evrerio.anticheat.check.combat.AutoClickerA;
import com.evrerio.anticheat.check.combat.FastUseA;
import com.evrerio.anticheat.check.combat.KillAuraA;
import com.evrerio.anticheat.check.combat.KillAuraB;
import com.evrerio.anticheat.check.combat.KillAuraC;
import com.evrerio.anticheat.check.combat.KillAuraD;
import com.evrerio.anticheat.check.combat.KillAuraE;
import com.evrerio.anticheat.check.combat.provider.PlayerClickEvaluateEvent;
import com.evrerio.anticheat.protocol.events.PacketBlockDigAnimationEvent;
import com.evrerio.anticheat.protocol.events.PacketBlockDigAnimationEvent.Status;
import com.evrerio.anticheat.protocol.events.PacketBlockPlaceEvent;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;
import com.evrerio.anticheat.update.event.UpdateEvent;
import com.evrerio.anticheat.update.event.UpdateType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CombatChecksTest extends ServerTest {

    /**
     * Only ever grows; inOneSecond compares snapshots of it instead of resetting it.
     */
    private static final AtomicInteger secs = new AtomicInteger();
    /**
     * Keyed by player name, so each test needs its own names. A later evaluation overwrites the
     * entry. It is concurrent because the handlers and the asserting test thread can be different
     * threads.
     */
    private static final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    // Registered after CombatListener, so a SEC is counted once that second's clicks are evaluated.
    private static final Listener counter = new Listener() {
        @EventHandler
        public void onUpdate(UpdateEvent event) {
            if (event.getUpdateType() == UpdateType.SEC) {
                secs.incrementAndGet();
            }
        }

        @EventHandler
        public void onEvaluate(PlayerClickEvaluateEvent event) {
            clicks.put(event.getPlayer().getName(), event.getClicks());
        }
    };

    @BeforeAll
    static void listen() {
        Bukkit.getPluginManager().registerEvents(counter, plugin);
    }

    @AfterAll
    static void unlisten() {
        // JUnit runs this before ServerTest's AfterAll stops the server, so the server is still
        // there to unregister from.
        HandlerList.unregisterAll(counter);
    }

    // Clicks and hits are cleared on each SEC update: the burst follows one and the next evaluates it.
    private static void inOneSecond(Runnable burst) {
        // Waits for the tick rate first, since the checks need 19 TPS.
        await(() -> plugin.getTpsMonitor().getTPS() >= 19.5, "19 TPS");
        // Takes a snapshot and waits for the count to rise, so the burst starts just after a SEC
        // clear instead of partway through a second.
        int sec = secs.get();
        await(() -> secs.get() > sec, "a SEC update");
        // packet joins its thread, so the whole burst has been fired before the next snapshot is
        // taken.
        packet(burst);
        int next = secs.get();
        // The SEC after the burst is the one that evaluates it. Only after it are the click map
        // and the levels ready to assert.
        await(() -> secs.get() > next, "the next SEC update");
    }

    /**
     * Joins first, so the player's data has loaded before it is moved to (x, 64, z).
     */
    private static StandInPlayer at(String name, double x, double z) {
        StandInPlayer player = join(name);
        player.setLocation(new Location(server.getWorld(), x, 64, z));
        return player;
    }

    private static void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    // Each attack follows its own swing, as KillAuraD wants.
    private static void fight(StandInPlayer player, StandInPlayer victim, int swings, int hits) {
        // With swings 20 and hits 16 this gives 20 swings and 16 attacks, the last 4 swings
        // without an attack. A null victim with hits 0 gives swings only.
        for (int i = 0; i < swings; i++) {
            call(new PacketSwingArmEvent(player));
            if (i < hits) {
                call(new PacketUseEntityEvent(player, victim, EntityUseAction.ATTACK));
            }
        }
    }

    /**
     * Two force-1 shots 100 ms apart. At ping 0 a full shot needs 500 minus 100 = 400 ms, so the
     * second shot flags once.
     */
    @Test
    void fastUseA() {
        StandInPlayer player = join("Archer");
        player.shootBow(1);
        sleep(100);
        player.shootBow(1);
        assertEquals(1, vl(player, FastUseA.class));
    }

    @Test
    void killAuraA() {
        // The victim stands on the ray 2 blocks ahead: a player over 0.5 blocks away still counts.
        StandInPlayer player = at("Clicker", 10, 0.5), victim = at("ClickVictim", 10, 2.5);
        // All 20 swings count as clicks, because each ray hits the victim 1.7 blocks ahead at eye
        // height, not a block. The 20 clicks and 16 hits flag KillAuraA once.
        inOneSecond(() -> fight(player, victim, 20, 16));
        assertEquals(20, clicks.get("Clicker"));
        assertEquals(1, vl(player, KillAuraA.class));
    }

    /**
     * The victim stands 5 blocks away along z. The flag can land after the packet thread returns,
     * so it is awaited instead of asserted at once.
     */
    @Test
    void killAuraB() {
        StandInPlayer player = at("Reacher", 20, 0.5), victim = at("FarVictim", 20, 5.5);
        packet(() -> fight(player, victim, 1, 1));
        await(() -> vl(player, KillAuraB.class) == 1, "KillAuraB's flag");
    }

    /**
     * A movement packet between the swing and its attack flags KillAuraC once.
     */
    @Test
    void killAuraC() {
        StandInPlayer player = join("Mover"), victim = join("MoverVictim");
        packet(() -> {
            call(new PacketSwingArmEvent(player));
            call(new PacketPlayerEvent(player));
            call(new PacketUseEntityEvent(player, victim, EntityUseAction.ATTACK));
        });
        assertEquals(1, vl(player, KillAuraC.class));
    }

    /**
     * An attack with no swing before it flags KillAuraD once.
     */
    @Test
    void killAuraD() {
        StandInPlayer player = join("NoSwing"), victim = join("NoSwingVictim");
        packet(() -> call(new PacketUseEntityEvent(player, victim, EntityUseAction.ATTACK)));
        assertEquals(1, vl(player, KillAuraD.class));
    }

    @Test
    void killAuraE() {
        StandInPlayer player = join("Regular"), victim = join("RegularVictim");
        // The first attack marks the target, the second sets one move per gap, seven more repeat it.
        packet(() -> {
            // Each round is one movement packet, then one swing and one hit, so every gap between
            // two attacks holds exactly one move.
            for (int i = 0; i < 9; i++) {
                call(new PacketPlayerEvent(player));
                fight(player, victim, 1, 1);
            }
        });
        assertEquals(1, vl(player, KillAuraE.class));
    }

    /**
     * The same five-packet sequence of place, move, swing, cancelled dig and started dig runs
     * twice. By the end AutoClickerA has flagged exactly once.
     */
    @Test
    void autoClickerA() {
        StandInPlayer player = join("Digger");
        packet(() -> {
            for (int i = 0; i < 2; i++) {
                call(new PacketBlockPlaceEvent(player));
                call(new PacketPlayerEvent(player));
                call(new PacketSwingArmEvent(player));
                call(new PacketBlockDigAnimationEvent(player, Status.CANCELLED_DIGGING));
                call(new PacketBlockDigAnimationEvent(player, Status.STARTED_DIGGING));
            }
        });
        assertEquals(1, vl(player, AutoClickerA.class));
    }

    /**
     * A tab completion of ".help me" flags TabComplete once.
     */
    @Test
    void tabComplete() {
        StandInPlayer player = join("Tabber");
        player.tabComplete(".help me");
        assertEquals(1, vl(player, TabComplete.class));
    }

    @Test
    void swingAtStoneCountsNoClickAndAtNothingOne() {
        // The stone at (70, 65, 2) spans y 65 to 66, so it is in the Miner's line of sight 1.5
        // blocks ahead of eyes at y 65.62. Its rays hit a block, while the Swinger at x 80 has
        // nothing ahead.
        StandInPlayer miner = at("Miner", 70, 0.5), swinger = at("Swinger", 80, 0.5);
        server.getWorld().setType(70, 65, 2, Material.STONE);
        inOneSecond(() -> {
            fight(miner, null, 5, 0);
            fight(swinger, null, 5, 0);
        });
        assertEquals(0, clicks.get("Miner"));
        assertEquals(5, clicks.get("Swinger"));
    }

    @Test
    void pingAllowancesOfKillAuraAAndFastUseA() {
        // One click and hit less per full 200 ms: 19 and 15 flag at ping 0, not at 400; 600 is never judged.
        StandInPlayer slow = at("Lagger", 50, 0.5), slower = at("Lagger2", 60, 0.5), victim = join("LagVictim");
        slow.setPing(400);
        slower.setPing(600);
        inOneSecond(() -> {
            fight(slow, victim, 19, 15);
            fight(slower, victim, 20, 20);
        });
        // Both players still have every click counted; ping changes only whether the counts are
        // judged.
        assertEquals(19, clicks.get("Lagger"));
        assertEquals(20, clicks.get("Lagger2"));
        assertEquals(0, vl(slow, KillAuraA.class));
        assertEquals(0, vl(slower, KillAuraA.class));
        // A full shot needs 500 ms less max(100, ping / 10): 200 ms at 3000 ms ping.
        StandInPlayer archer = join("LagArcher");
        archer.setPing(3000);
        archer.shootBow(1);
        // 300 ms is over the 200 ms needed at 3000 ms ping, so the second shot does not flag.
        sleep(300);
        archer.shootBow(1);
        assertEquals(0, vl(archer, FastUseA.class));
    }

    @Test
    void tabCompleteFlagsOnceASecondAndSkipsDotSlashAndSpaces() {
        StandInPlayer player = join("Tabber2");
        // Only spaces, called straight on the check, flags nothing.
        check(TabComplete.class).onTabComplete(new PlayerChatTabCompleteEvent(player, "   "));
        player.tabComplete(".help me");
        // Two completions within one second flag only once.
        player.tabComplete(".help me");
        assertEquals(1, vl(player, TabComplete.class));
        sleep(1100);
        // After 1.1 s the next second has begun, but a "./" start is skipped. The plain ".help me"
        // that follows flags a second time.
        player.tabComplete("./help me");
        assertEquals(1, vl(player, TabComplete.class));
        player.tabComplete(".help me");
        assertEquals(2, vl(player, TabComplete.class));
    }
}
