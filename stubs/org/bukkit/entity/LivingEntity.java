// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {

    double getEyeHeight();

    Location getEyeLocation();

    boolean hasPotionEffect(PotionEffectType type);
}
