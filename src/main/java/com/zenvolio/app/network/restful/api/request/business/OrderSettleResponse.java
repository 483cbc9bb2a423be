package com.zenvolio.app.network.restful.api.request.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * What an order to be placed holds and costs: its goods, the goods total (totlePrice), the
 * carriage, the role's default address and the coupons usable on it. For a group-buy balance
 * order, remainTime is how long (ms) until the balance can be paid (0 = now), with the number of
 * buyers so far.
 */
public class OrderSettleResponse extends AbstractResponse {

    private long remainTime;
    private int buyRoleNum;
    private double totlePrice;
    private double carriage;
    private List<GoodsDisplay> goods;
    private List<Coupons> coupons;
    private AddressListResponse.Address address;

    public long getRemainTime() {
        return remainTime;
    }

    public int getBuyRoleNum() {
        return buyRoleNum;
    }

    public double getTotlePrice() {
        return totlePrice;
    }

    public double getCarriage() {
        return carriage;
    }

    public List<GoodsDisplay> getGoods() {
        return goods;
    }

    public List<Coupons> getCoupons() {
        return coupons;
    }

    public AddressListResponse.Address getAddress() {
        return address;
    }

    /**
     * A coupon of the role. type 1 = usable on every goods item; status 2 = overdue.
     */
    public static class Coupons implements Parcelable {

        private long id;
        private String code;
        private String name;
        private String desc;
        private String image;
        private int type;
        private int status;
        private double minusPrice;
        private long endTime;

        public long getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getImage() {
            return image;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public double getMinusPrice() {
            return minusPrice;
        }

        public long getEndTime() {
            return endTime;
        }

        protected Coupons(Parcel in) {
            id = in.readLong();
            code = in.readString();
            name = in.readString();
            desc = in.readString();
            image = in.readString();
            type = in.readInt();
            status = in.readInt();
            minusPrice = in.readDouble();
            endTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(code);
            dest.writeString(name);
            dest.writeString(desc);
            dest.writeString(image);
            dest.writeInt(type);
            dest.writeInt(status);
            dest.writeDouble(minusPrice);
            dest.writeLong(endTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Coupons> CREATOR = new Creator<Coupons>() {
            @Override
            public Coupons createFromParcel(Parcel in) {
                return new Coupons(in);
            }

            @Override
            public Coupons[] newArray(int size) {
                return new Coupons[size];
            }
        };
    }

    /**
     * A goods line as the order confirmation shows it. type 2 = flash sale, 4 = group buy,
     * 5 = group-buy balance; property is the chosen specification as a JSON object string.
     */
    public static class GoodsDisplay {

        private String name;
        private int type;
        private double sellPrice;
        private int num;
        private String property;
        private String image;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public double getSellPrice() {
            return sellPrice;
        }

        public int getNum() {
            return num;
        }

        public String getProperty() {
            return property;
        }

        public String getImage() {
            return image;
        }
    }
}
