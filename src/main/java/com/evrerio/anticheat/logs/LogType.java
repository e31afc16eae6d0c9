/*
 * Kinds of entry a CheatLog records; documents store them by name.
 */
package com.evrerio.anticheat.logs;

public enum LogType {

    VIOLATION,
    BAN,
    JD

}
