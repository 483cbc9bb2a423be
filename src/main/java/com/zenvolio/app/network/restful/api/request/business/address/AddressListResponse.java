/*
 * Holds the reply's address list and its Address rows, which can be passed between Android
 * components as Parcelables. Each Address is filled from the reply or through its setters, and
 * writeToParcel and the Parcel constructor copy all seven fields in one fixed order, so the
 * chooser's pick mark travels with the row.
 */
package com.zenvolio.app.network.restful.api.request.business.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * The role's receiver addresses.
 */
public class AddressListResponse extends AbstractResponse {

    /**
     * No code here assigns this field, so it holds whatever reply parsing put there and is null by
     * default.
     */
    private List<Address> address;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show in this reply.
     */
    public List<Address> getAddress() {
        return address;
    }

    /**
     * A receiver address. address is a JSON object string with province, city, county and detail
     * keys; isDefault 1 marks the default address; type picks the chooser's row (0 a saved
     * address, 1 a row that shows the raw address text). checked is the local pick mark of the chooser.
     */
    public static class Address implements Parcelable {

        private long id;
        private String name;
        private String mobile;
        private String address;
        private int isDefault;
        /**
         * Has a getter but no setter, so it changes only through reply parsing or the Parcel
         * constructor.
         */
        private int type;
        /**
         * Kept in the parcel so a pick made in the chooser is still marked when an Address is
         * handed on.
         */
        private boolean checked;

        public Address() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public int getType() {
            return type;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: one long, three strings,
         * two ints, one byte. A field added to only one of the two shifts every later value.
         */
        protected Address(Parcel in) {
            id = in.readLong();
            name = in.readString();
            mobile = in.readString();
            address = in.readString();
            isDefault = in.readInt();
            type = in.readInt();
            // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
            checked = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(mobile);
            dest.writeString(address);
            dest.writeInt(isDefault);
            dest.writeInt(type);
            dest.writeByte((byte) (checked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel holds no file descriptors or other special objects.
            return 0;
        }

        /**
         * Android rebuilds Address objects and arrays from a Parcel through this static field, so
         * it must stay public, static, final and named CREATOR.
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
}
