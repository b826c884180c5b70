package com.daldario.model;

/**
 * An album of the device's photos: its first (newest) photo's uri, its name and how many photos it
 * holds.
 */
public class Album {
    public String cover;
    public String name;
    /**
     * Set from the album's photo count after the query.
     */
    public int num;
}
