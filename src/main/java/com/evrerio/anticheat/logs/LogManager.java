/*
 * Writes CheatLogs to the "logs" collection of the plugin's configured MongoDB database. The
 * collection handle is resolved once in the constructor. Each log call inserts one document on the
 * caller's thread and waits for the driver.
 */
package com.evrerio.anticheat.logs;

import com.evrerio.anticheat.FCheat;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.bson.Document;

public class LogManager {

    private FCheat fCheat;
    private MongoDatabase mongoDatabase;
    private MongoCollection<Document> logCollection;

    public LogManager(FCheat fCheat) {
        this.fCheat = fCheat;
        this.mongoDatabase = fCheat.getMongoClient().getDatabase(fCheat.getDatabaseName());
        this.logCollection = mongoDatabase.getCollection("logs");
    }

    public void log(CheatLog cheatLog) {
        logCollection.insertOne(cheatLog.toBson());
    }

}
