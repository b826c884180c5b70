/*
 * One page of artworks read from "artList", plus the inherited paging counters.
 */
package com.shop.model;

import java.util.ArrayList;

public class ShopArtResult extends BaseData {
    public ArrayList<ArtModel> artList;
}
