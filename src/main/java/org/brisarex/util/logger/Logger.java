package org.brisarex.util.logger;

/**
 * Holds the settings L writes with; init returns them so they can be chained:
 * {@code Logger.init("tag").methodCount(1).logLevel(LogLevel.FULL)}.
 */
public final class Logger {

    /**
     * One shared instance; init and the setters change it in place and never replace it.
     */
    public static final Settings settings = new Settings();

    public static Settings init(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static final class Settings {
        /**
         * The fields are volatile so a change made on one thread is seen by L on others.
         */
        public volatile String tag = "Logger";
        /**
         * How many calling methods are named in front of each message; 0 names none.
         */
        public volatile int methodCount;
        public volatile LogLevel logLevel = LogLevel.FULL;

        public Settings methodCount(int methodCount) {
            // A negative count becomes 0.
            this.methodCount = Math.max(0, methodCount);
            return this;
        }

        public Settings logLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
