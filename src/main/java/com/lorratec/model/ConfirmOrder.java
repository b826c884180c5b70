/*
 * Pairs the chosen ShopCart.Cart entries with a total price held as a float.
 */
package com.lorratec.model;

import java.util.ArrayList;

public class ConfirmOrder {
    public ArrayList<ShopCart.Cart> cartList;
    public float price;
}
