/*
 * Holds one receive address, filled by Gson from the server's JSON and passed between screens as a
 * `Parcelable`. The parcel constructor and `writeToParcel` must read and write the same fields in
 * the same order; any change to one must be made to the other.
 */
package com.lorratec.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A receive address of the user.
 */
public class Address implements Parcelable {
    /**
     * The id is accepted under either JSON key, so answers that name it "address_id" still fill
     * it.
     */
    @SerializedName(value = "id", alternate = "address_id")
    public String id;
    public String uid;
    public String name;
    public String sex;
    public String mobile;
    @SerializedName("province_id")
    public String provinceId;
    @SerializedName("province_name")
    public String provinceName;
    @SerializedName("city_id")
    public String cityId;
    @SerializedName("city_name")
    public String cityName;
    @SerializedName("district_id")
    public String districtId;
    @SerializedName("district_name")
    public String districtName;
    public String address;
    /**
     * `ConfirmOrderActivity` treats 1 as the default address and any other value as not default.
     */
    @SerializedName("is_default")
    public int isDefault;

    public Address() {
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them. A mismatch would shift every
     * later value into the wrong field.
     */
    protected Address(Parcel in) {
        id = in.readString();
        uid = in.readString();
        name = in.readString();
        sex = in.readString();
        mobile = in.readString();
        provinceId = in.readString();
        provinceName = in.readString();
        cityId = in.readString();
        cityName = in.readString();
        districtId = in.readString();
        districtName = in.readString();
        address = in.readString();
        isDefault = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(mobile);
        dest.writeString(provinceId);
        dest.writeString(provinceName);
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeString(districtId);
        dest.writeString(districtName);
        dest.writeString(address);
        dest.writeInt(isDefault);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild an `Address` from an intent extra, such as the "receive_address"
     * result read by `ConfirmOrderActivity`.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
