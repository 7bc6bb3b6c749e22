/*
 * Holds one time range with its speed value as a Parcelable, the element type of
 * SpeedCollectionVideoTimeStamp's list. writeToParcel and the Parcel constructor exchange start,
 * end and speed in that order.
 */
package com.tencent.qqgamemi.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedTimePair implements Parcelable {
    public long startTime;
    public long endTime;
    public float speed;

    public SpeedTimePair(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // The default speed here is 0.0, unlike SpeedShortVideoTimeStamp, whose two-argument
        // constructor defaults to 1.0. No range or ordering check is made on the times.
        this.speed = 0.0f;
    }

    public SpeedTimePair(long startTime, long endTime, float speed) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.speed = speed;
    }

    protected SpeedTimePair(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        speed = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeFloat(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeedTimePair> CREATOR = new Creator<SpeedTimePair>() {
        @Override
        public SpeedTimePair createFromParcel(Parcel in) {
            return new SpeedTimePair(in);
        }

        @Override
        public SpeedTimePair[] newArray(int size) {
            return new SpeedTimePair[size];
        }
    };
}
