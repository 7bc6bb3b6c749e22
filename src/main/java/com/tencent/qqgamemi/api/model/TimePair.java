/*
 * Holds a start and end time as a Parcelable, the element type of CollectionVideoTimeStamp's list.
 * writeToParcel and the Parcel constructor pass the two longs in the same order, and nothing
 * checks that start comes before end.
 */
package com.tencent.qqgamemi.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimePair implements Parcelable {
    public long startTime;
    public long endTime;

    public TimePair(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected TimePair(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimePair> CREATOR = new Creator<TimePair>() {
        @Override
        public TimePair createFromParcel(Parcel in) {
            return new TimePair(in);
        }

        @Override
        public TimePair[] newArray(int size) {
            return new TimePair[size];
        }
    };

    @Override
    public String toString() {
        // Produces, for example, TimePair{startTime=1000, endTime=3000}.
        // CollectionVideoTimeStamp's toString concatenates this output for each entry.
        final StringBuilder builder = new StringBuilder();
        builder.append("TimePair{");
        builder.append("startTime=").append(startTime);
        builder.append(", endTime=").append(endTime);
        builder.append("}");
        return builder.toString();
    }
}
