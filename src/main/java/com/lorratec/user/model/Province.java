package com.lorratec.user.model;

import java.util.ArrayList;

/**
 * A province of the asset cities, with its cities and their districts.
 */
public class Province extends BaseAreaModel {
    public ArrayList<City> cityList;

    public static class City extends BaseAreaModel {
        /**
         * Districts have no children, so they stay plain BaseAreaModel.
         */
        public ArrayList<BaseAreaModel> districtList;
    }
}
