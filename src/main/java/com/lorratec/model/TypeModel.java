/*
 * One entry of the "positionList" array that ArtistPresenter.loadPositions parses.
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;

public class TypeModel {
    public int id;
    public String name;
    @SerializedName("short_name")
    public String shortName;
}
