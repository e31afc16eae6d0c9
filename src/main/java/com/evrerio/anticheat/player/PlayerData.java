package com.evrerio.anticheat.player;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.Check;
import com.mongodb.client.model.Updates;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.util.Vector;

/**
 * One online player's alert settings, stored in the "user" collection under the same field names
 * both ways, and per-check state. Packet threads read and write it alongside the server thread.
 */
public class PlayerData {

    private final UUID uuid;
    private volatile AlertLevel alertLevel;
    private volatile boolean alertsVisible;
    /**
     * One entry per check, made on first use by getInformation and kept while this object lives.
     */
    private final ConcurrentMap<Check, CheckInformation> checkMap = new ConcurrentHashMap<>();
    /**
     * Time and vector are separate volatile fields, so a reader on another thread may see one
     * updated before the other.
     */
    private volatile long lastVelocityTime;
    private volatile Vector lastVelocityVector;

    /**
     * Defaults for a player with no document. Nothing is stored here; PlayerManager inserts it.
     */
    public PlayerData(UUID uuid) {
        this.uuid = uuid;
        this.alertLevel = AlertLevel.NONE;
        this.alertsVisible = true;
    }

    /**
     * Every field must be present: getBoolean returns null for a missing key, and unboxing it
     * throws NullPointerException.
     */
    public PlayerData(Document document) {
        // The "_id" is the player's UUID itself, as toBson writes it.
        this.uuid = document.get("_id", UUID.class);
        // Stored by name, so renaming a constant makes older documents throw here.
        this.alertLevel = AlertLevel.valueOf(document.getString("alertLevel"));
        this.alertsVisible = document.getBoolean("alertsVisible");
    }

    /**
     * Field names must match those read by the Document constructor and written by store.
     */
    public Document toBson() {
        Document document = new Document();
        document.put("_id", uuid);
        document.put("alertLevel", alertLevel.name());
        document.put("alertsVisible", alertsVisible);
        return document;
    }

    /**
     * Stores the alert settings off the server thread, so the database call does not stall a tick.
     * Async tasks may run in any order, so each reads the settings when it runs and they run one
     * at a time: the last to run stores the latest settings.
     */
    private void store() {
        // Each setter writes its field before calling store, so the task sees the new value or a
        // later one.
        Bukkit.getScheduler().runTaskAsynchronously(FCheat.getInstance(), () -> {
            synchronized (this) {
                FCheat.getInstance().getPlayerManager().runUpdates(uuid, Updates.combine(Updates.set("alertLevel", alertLevel.name()), Updates.set("alertsVisible", alertsVisible)));
            }
        });
    }

    public AlertLevel getAlertLevel() {
        return alertLevel;
    }

    public void setAlertLevel(AlertLevel alertLevel) {
        this.alertLevel = alertLevel;
        store();
    }

    public boolean isAlertsVisible() {
        return alertsVisible;
    }

    public void setAlertsVisible(boolean alertsVisible) {
        this.alertsVisible = alertsVisible;
        store();
    }

    public CheckInformation getInformation(Check check) {
        // computeIfAbsent on a ConcurrentHashMap creates the entry atomically, so two threads
        // asking at once get the same CheckInformation.
        return checkMap.computeIfAbsent(check, key -> new CheckInformation());
    }

    public ConcurrentMap<Check, CheckInformation> getCheckMap() {
        // The live map is returned, so changes made through it change this player's check state.
        return checkMap;
    }

    /**
     * Clears the check's level and reset time; its stored values stay.
     */
    public void resetViolations(Check check) {
        getInformation(check).reset();
    }

    public Object getValue(Check check, String key) {
        // Null when the key is absent. Like every value accessor here, it creates the check's
        // entry if missing.
        return getInformation(check).getStored().get(key);
    }

    /**
     * The cast is unchecked: a stored value of another type throws ClassCastException where the
     * caller uses it.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValueOrDefault(Check check, String key, T defaultValue) {
        return (T) getInformation(check).getStored().getOrDefault(key, defaultValue);
    }

    /**
     * The values live in a ConcurrentHashMap, so a null value throws NullPointerException.
     */
    public void setValue(Check check, String key, Object value) {
        getInformation(check).getStored().put(key, value);
    }

    public Object removeValue(Check check, String key) {
        // Returns the removed value, or null when there was none.
        return getInformation(check).getStored().remove(key);
    }

    public long getLastVelocityTime() {
        return lastVelocityTime;
    }

    public void setLastVelocityTime(long lastVelocityTime) {
        this.lastVelocityTime = lastVelocityTime;
    }

    public Vector getLastVelocityVector() {
        return lastVelocityVector;
    }

    public void setLastVelocityVector(Vector lastVelocityVector) {
        this.lastVelocityVector = lastVelocityVector;
    }

    /**
     * Forgets the last velocity, so the player no longer counts as carrying one.
     */
    public void resetVelocity() {
        lastVelocityTime = 0;
        lastVelocityVector = null;
    }
}
