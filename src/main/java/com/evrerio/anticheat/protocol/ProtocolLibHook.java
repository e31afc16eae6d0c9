package com.evrerio.anticheat.protocol;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.protocol.events.PacketBlockDigAnimationEvent;
import com.evrerio.anticheat.protocol.events.PacketBlockPlaceEvent;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Turns the client packets the checks read into the packet events. Listeners are removed with
 * the plugin's other ProtocolLib listeners in FCheat.onDisable.
 */
public class ProtocolLibHook {

    /**
     * Each instance adds one more listener, so a second instance would fire every packet's events
     * twice.
     */
    public ProtocolLibHook(FCheat fCheat) {
        // GROUND is the flying packet that carries only the on-ground flag; USE_ITEM_ON is sent
        // both for placing a block and for using an item on one.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(fCheat,
                PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK,
                PacketType.Play.Client.LOOK, PacketType.Play.Client.GROUND,
                PacketType.Play.Client.ARM_ANIMATION, PacketType.Play.Client.USE_ITEM_ON,
                PacketType.Play.Client.BLOCK_DIG, PacketType.Play.Client.USE_ENTITY) {
            // Runs on the packet thread, which is why every packet event is asynchronous and is
            // called from here directly.
            @Override
            public void onPacketReceiving(PacketEvent event) {
                Event packetEvent = toEvent(event);
                // toEvent gives null for packets that raise no event; nothing is called for them.
                if (packetEvent != null) {
                    Bukkit.getPluginManager().callEvent(packetEvent);
                }
            }
        });
    }

    /**
     * Returns null for dig packets that are not digging.
     */
    private Event toEvent(PacketEvent event) {
        Player player = event.getPlayer();
        PacketContainer packet = event.getPacket();
        PacketType type = event.getPacketType();

        // Types are tested in turn; a type added to the listener but not tested here falls through
        // to PacketPlayerEvent.
        if (type.equals(PacketType.Play.Client.ARM_ANIMATION)) {
            return new PacketSwingArmEvent(player);
        }
        if (type.equals(PacketType.Play.Client.USE_ITEM_ON)) {
            return new PacketBlockPlaceEvent(player);
        }
        if (type.equals(PacketType.Play.Client.USE_ENTITY)) {
            // Since 1.17 the action is a wrapped object; its getAction gives the plain enum.
            return new PacketUseEntityEvent(player, packet.getEntityModifier(event).read(0),
                    packet.getEnumEntityUseActions().read(0).getAction());
        }
        if (type.equals(PacketType.Play.Client.BLOCK_DIG)) {
            // Any other dig type, such as dropping an item, returns null.
            switch (packet.getPlayerDigTypes().read(0)) {
                case START_DESTROY_BLOCK:
                    return new PacketBlockDigAnimationEvent(player, PacketBlockDigAnimationEvent.Status.STARTED_DIGGING);
                case ABORT_DESTROY_BLOCK:
                    return new PacketBlockDigAnimationEvent(player, PacketBlockDigAnimationEvent.Status.CANCELLED_DIGGING);
                case STOP_DESTROY_BLOCK:
                    return new PacketBlockDigAnimationEvent(player, PacketBlockDigAnimationEvent.Status.FINISHED_DIGGING);
                default:
                    return null;
            }
        }
        // Only POSITION, POSITION_LOOK, LOOK and GROUND reach here.
        return new PacketPlayerEvent(player);
    }
}
