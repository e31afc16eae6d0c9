/*
 * Immutable record of one anticheat event that converts to and from a BSON Document for MongoDB.
 * It holds the player, the check, violation counts, extra information lines, server TPS and ping.
 * One constructor builds a fresh log and derives its _id from the event time. The other rebuilds a
 * log from a stored document using the same keys that toBson writes, so the two must change
 * together.
 */
package com.evrerio.anticheat.logs;

import com.evrerio.anticheat.check.CheckType;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.ObjectId;

public class CheatLog {

    /**
     * Document _id. Its embedded timestamp comes from the event time at second precision, so ids
     * sort roughly by when events happened.
     */
    private final ObjectId objectId;
    /**
     * Epoch milliseconds, since the value is passed to Date.
     */
    private final long time;
    private final String server;
    private final UUID uuid;
    private final String currentPlayerName;
    private final LogType logType;
    private final CheckType checkType;
    private final String checkSubType;
    private final String checkLetter;
    private final String checkName;
    private final int violationLevel;
    private final int violationAmount;
    private final List<String> information;
    private final double tps;
    private final int ping;

    public CheatLog(long time, String server, UUID uuid, String currentPlayerName, LogType logType, CheckType checkType, String checkSubType, String checkLetter, String checkName, int violationLevel, int violationAmount, List<String> information, double tps, int ping) {
        // ObjectId(Date) keeps only whole seconds of the time plus generated bytes, so two logs
        // made in the same second still get distinct ids.
        this.objectId = new ObjectId(new Date(time));
        this.time = time;
        this.server = server;
        this.uuid = uuid;
        this.currentPlayerName = currentPlayerName;
        this.logType = logType;
        this.checkType = checkType;
        this.checkSubType = checkSubType;
        this.checkLetter = checkLetter;
        this.checkName = checkName;
        this.violationLevel = violationLevel;
        this.violationAmount = violationAmount;
        this.information = information;
        this.tps = tps;
        this.ping = ping;
    }

    /**
     * Reads each field back by the keys toBson uses. Numeric values are unboxed into primitives,
     * so a document missing time, violationLevel, violationAmount, tps or ping throws
     * NullPointerException. An unknown logType or checkType name throws IllegalArgumentException.
     */
    public CheatLog(Document document) {
        this.objectId = document.getObjectId("_id");
        this.time = document.getLong("time");
        this.server = document.getString("server");
        // Read as a UUID object, matching how toBson stores it, so the collection's codec has to
        // handle UUID in both directions.
        this.uuid = document.get("uuid", UUID.class);
        this.currentPlayerName = document.getString("currentPlayerName");
        this.logType = LogType.valueOf(document.getString("logType"));
        this.checkType = CheckType.valueOf(document.getString("checkType"));
        this.checkSubType = document.getString("checkSubType");
        this.checkLetter = document.getString("checkLetter");
        this.checkName = document.getString("checkName");
        this.violationLevel = document.getInteger("violationLevel");
        this.violationAmount = document.getInteger("violationAmount");
        // Unchecked cast: element types are not verified, so a non-string entry fails only when it
        // is read as a String.
        this.information = (List<String>) document.get("information", List.class);
        this.tps = document.getDouble("tps");
        this.ping = document.getInteger("ping");
    }

    public Document toBson() {
        Document document = new Document();
        document.put("_id", objectId);
        document.put("time", time);
        document.put("server", server);
        document.put("uuid", uuid);
        document.put("currentPlayerName", currentPlayerName);
        // Enums are stored by name, so renaming a LogType or CheckType constant makes older
        // documents unreadable by the Document constructor.
        document.put("logType", logType.name());
        document.put("checkType", checkType.name());
        document.put("checkSubType", checkSubType);
        document.put("checkLetter", checkLetter);
        document.put("checkName", checkName);
        document.put("violationLevel", violationLevel);
        document.put("violationAmount", violationAmount);
        document.put("information", information);
        document.put("tps", tps);
        document.put("ping", ping);
        return document;
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public long getTime() {
        return time;
    }

    public String getServer() {
        return server;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getCurrentPlayerName() {
        return currentPlayerName;
    }

    public LogType getLogType() {
        return logType;
    }

    public CheckType getCheckType() {
        return checkType;
    }

    public String getCheckSubType() {
        return checkSubType;
    }

    public String getCheckLetter() {
        return checkLetter;
    }

    public String getCheckName() {
        return checkName;
    }

    public int getViolationLevel() {
        return violationLevel;
    }

    public int getViolationAmount() {
        return violationAmount;
    }

    public List<String> getInformation() {
        return information;
    }

    public double getTps() {
        return tps;
    }

    public int getPing() {
        return ping;
    }
}
