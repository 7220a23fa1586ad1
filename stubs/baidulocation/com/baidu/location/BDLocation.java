// Stand-in for the Baidu location SDK's BDLocation: one position fix, built by LocationClient from
// Android's GPS position. Parcelable because it travels in the "LOCATION" broadcast.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    public static final int TypeGpsLocation = 61;

    double latitude;
    double longitude;
    float speed;      // km/h
    float direction;  // degrees, clockwise from north
    float radius;     // accuracy in metres
    int locType;
    String time;
    String coorType;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public float getRadius() {
        return radius;
    }

    public boolean hasRadius() {
        return radius > 0;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public String getCoorType() {
        return coorType;
    }

    /** No address lookup is done. */
    public boolean hasAddr() {
        return false;
    }

    /**
     * Always null in this stub, even when the option asked for an address; the real SDK returns
     * the street address when one was requested and the lookup succeeded.
     */
    public String getAddrStr() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(speed);
        dest.writeFloat(direction);
        dest.writeFloat(radius);
        dest.writeInt(locType);
        dest.writeString(time);
        dest.writeString(coorType);
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            BDLocation l = new BDLocation();
            l.latitude = in.readDouble();
            l.longitude = in.readDouble();
            l.speed = in.readFloat();
            l.direction = in.readFloat();
            l.radius = in.readFloat();
            l.locType = in.readInt();
            l.time = in.readString();
            l.coorType = in.readString();
            return l;
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };
}
