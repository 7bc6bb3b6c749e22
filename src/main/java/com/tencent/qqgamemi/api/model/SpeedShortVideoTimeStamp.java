/*
 * Pairs a ShortVideoTimeStamp clip with a speed factor and makes the pair Parcelable. The nested
 * timestamp is written as a Parcelable and read back with its own class loader, followed by the
 * float speed.
 */
package com.tencent.qqgamemi.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示变速短视频
 */
public class SpeedShortVideoTimeStamp implements Parcelable {
    public ShortVideoTimeStamp shortVideoTimeStamp;
    public float speed;

    /**
     * @param startTime 变速视频开始时间
     * @param endTime   变速视频结束时间
     */
    public SpeedShortVideoTimeStamp(long startTime, long endTime) {
        // The inner timestamp gets priority None and no VideoInfo, and a speed of 1.0 leaves the
        // clip's rate unchanged.
        this.shortVideoTimeStamp = new ShortVideoTimeStamp(startTime, endTime);
        this.speed = 1.0f;
    }

    /**
     * @param shortVideoTimeStamp 源短视频截取时间戳描述
     * @param speed               变速倍率
     */
    public SpeedShortVideoTimeStamp(ShortVideoTimeStamp shortVideoTimeStamp, float speed) {
        this.shortVideoTimeStamp = shortVideoTimeStamp;
        this.speed = speed;
    }

    protected SpeedShortVideoTimeStamp(Parcel in) {
        shortVideoTimeStamp = in.readParcelable(ShortVideoTimeStamp.class.getClassLoader());
        // Speed must be read after the nested timestamp because writeToParcel writes it in that
        // order; swapping either side misreads the data.
        speed = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shortVideoTimeStamp, flags);
        dest.writeFloat(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeedShortVideoTimeStamp> CREATOR = new Creator<SpeedShortVideoTimeStamp>() {
        @Override
        public SpeedShortVideoTimeStamp createFromParcel(Parcel in) {
            return new SpeedShortVideoTimeStamp(in);
        }

        @Override
        public SpeedShortVideoTimeStamp[] newArray(int size) {
            return new SpeedShortVideoTimeStamp[size];
        }
    };
}
