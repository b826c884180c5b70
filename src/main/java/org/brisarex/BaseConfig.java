package org.brisarex;

/**
 * Empty holder for shared configuration values.
 */
public class BaseConfig {
}
