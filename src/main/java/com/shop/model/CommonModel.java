/*
 * Carries an id and a name through an Android Parcel, so a picked item can be put into a Bundle or
 * Intent. The Parcel constructor and writeToParcel must agree on one field order.
 */
package com.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item picked from a plain list, such as a bank or an express company.
 */
public class CommonModel implements Parcelable {
    public String id;
    public String name;

    public CommonModel() {
    }

    /**
     * Reads id and then name, the order writeToParcel writes them; changing one order without the
     * other swaps the two values.
     */
    protected CommonModel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommonModel> CREATOR = new Creator<CommonModel>() {
        @Override
        public CommonModel createFromParcel(Parcel in) {
            return new CommonModel(in);
        }

        @Override
        public CommonModel[] newArray(int size) {
            return new CommonModel[size];
        }
    };
}
