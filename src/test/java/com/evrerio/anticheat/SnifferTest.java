/*
 * Drives the sniff command: a player joined with fcheat.sniff names a target, and each packet
 * event later fired for that target comes back to them as one chat line, while other players'
 * packets are ignored. Assertions read only the lines added during one command or batch of events,
 * so earlier output never leaks into them.
 */
package com.evrerio.anticheat;

import com.comphenix.protocol.wrappers.EnumWrappers.EntityUseAction;
import com.evrerio.anticheat.protocol.events.PacketBlockDigAnimationEvent;
import com.evrerio.anticheat.protocol.events.PacketBlockPlaceEvent;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SnifferTest extends ServerTest {

    /**
     * Returns a copy of the messages the player received while the action ran, found by counting
     * the list before and slicing from that count.
     */
    private static List<String> heard(StandInPlayer player, Runnable action) {
        int before = player.getMessages().size();
        action.run();
        List<String> all = player.getMessages();
        return new ArrayList<>(all.subList(before, all.size()));
    }

    /**
     * Fires the events in the given order through the plugin manager, all inside one packet(...)
     * call, so the expected lines follow that order.
     */
    private static Runnable packets(Event... events) {
        return () -> packet(() -> {
            for (Event event : events) {
                Bukkit.getPluginManager().callEvent(event);
            }
        });
    }

    @Test
    void sniffSendsOnePlayersPacketsUntilStopped() {
        StandInPlayer bob = join("Bob", "fcheat.sniff"), alice = join("Alice"), carol = join("Carol"), dave = join("Dave");
        assertEquals(List.of("(FCheat) You are now sniffing Alice"), heard(bob, () -> bob.command("sniff Alice")));
        // Carol's swing is dropped because only Alice is sniffed, while an attack by Alice names
        // its target.
        assertEquals(List.of("(FCheat) Alice sent Swing", "(FCheat) Alice sent UseEntity ATTACK on Carol"),
                heard(bob, packets(new PacketSwingArmEvent(alice), new PacketSwingArmEvent(carol),
                        new PacketUseEntityEvent(alice, carol, EntityUseAction.ATTACK))));
        assertEquals(List.of("(FCheat) You stopped sniffing"), heard(bob, () -> bob.command("sniff")));
        assertEquals(List.of(), heard(bob, packets(new PacketSwingArmEvent(alice))));
        assertEquals(List.of("(FCheat) Player Nobody is not online"), heard(bob, () -> bob.command("sniff Nobody")));
        // Dave lacks fcheat.sniff, so he is refused, and the next assertion shows that no sniff
        // started.
        assertTrue(heard(dave, () -> dave.command("sniff Alice")).get(0).contains("do not have permission"));
        assertEquals(List.of(), heard(dave, packets(new PacketSwingArmEvent(alice))));
    }

    @Test
    void sniffSwitchesKeepsOnUnknownNamesAndEndsOnQuit() {
        StandInPlayer erin = join("Erin", "fcheat.sniff"), frank = join("Frank"), gina = join("Gina");
        assertEquals(List.of("(FCheat) You are not sniffing anyone"), heard(erin, () -> erin.command("sniff")));
        // Gina replaces Frank, and the unknown name leaves Gina in place, as Frank's unreported
        // swing below shows.
        erin.command("sniff Frank");
        erin.command("sniff Gina");
        erin.command("sniff Nobody");
        assertEquals(List.of("(FCheat) Gina sent Movement", "(FCheat) Gina sent Place", "(FCheat) Gina sent Dig STARTED_DIGGING"),
                heard(erin, packets(new PacketSwingArmEvent(frank), new PacketPlayerEvent(gina), new PacketBlockPlaceEvent(gina),
                        new PacketBlockDigAnimationEvent(gina, PacketBlockDigAnimationEvent.Status.STARTED_DIGGING))));
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "sniff Gina");
        assertTrue(server.getConsoleMessages().contains("You need to be a player to do this"));
        // Quitting ends the sniff, so Gina's swing after it yields nothing.
        erin.quit();
        assertEquals(List.of(), heard(erin, packets(new PacketSwingArmEvent(gina))));
    }
}
