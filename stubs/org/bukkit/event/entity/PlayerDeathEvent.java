// Stand-in for the Bukkit API (org.bukkit.event.entity.PlayerDeathEvent); as in Bukkit it shares
// EntityDeathEvent's handler list. The death message and drops are left out.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {

    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }
}
