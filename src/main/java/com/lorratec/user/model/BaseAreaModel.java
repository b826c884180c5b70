package com.lorratec.user.model;

/**
 * An area (province, city or district) or any other picked item with an id and a name.
 */
public class BaseAreaModel {
    public String id;
    public String name;

    /**
     * A list that shows items by toString() shows the name, or "null" when it is missing.
     */
    @Override
    public String toString() {
        return name;
    }
}
