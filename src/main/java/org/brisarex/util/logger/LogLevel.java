package org.brisarex.util.logger;

/**
 * L checks only for NONE; any other level writes every message.
 */
public enum LogLevel {
    /**
     * Every message is written.
     */
    FULL,
    /**
     * Nothing is written, e.g. for release builds.
     */
    NONE
}
