package org.brisarex;

/**
 * Holder for shared configuration values.
 */
public class BaseConfig {

    /** Server address; the system property "lorratec.server" names another (e.g. http://127.0.0.1:PORT). */
    public static String serverUrl() {
        return System.getProperty("lorratec.server", "http://open.api.example");
    }
}
