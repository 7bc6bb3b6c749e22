/*
 * Carries a list of speed-tagged time ranges plus the video they apply to, as a Parcelable. The
 * constructor copies the given array into a new list. writeToParcel and the Parcel constructor
 * move the list first and the video second, an order both sides must keep.
 */
package com.tencent.qqgamemi.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示变速合集视频
 */
public class SpeedCollectionVideoTimeStamp implements Parcelable {
    public List<SpeedTimePair> speedTimePairs;
    public VideoInfo videoInfo;

    /**
     * @param speedTimePairs 变速组合时间戳信息。不能为空
     * @param videoInfo      待变速的视频文件信息。必填
     */
    public SpeedCollectionVideoTimeStamp(SpeedTimePair[] speedTimePairs, VideoInfo videoInfo) {
        Log.d("model", "SpeedCollectionVideoTimeStamp ctor");
        // A null or zero-length array leaves speedTimePairs null, not empty. The typed-list parcel
        // calls write that as -1 and read it back as null, so users of the field must handle a
        // null list.
        if (speedTimePairs != null && speedTimePairs.length > 0) {
            this.speedTimePairs = new ArrayList<>();

            for (SpeedTimePair speedTimePair : speedTimePairs) {
                this.speedTimePairs.add(speedTimePair);
            }
        }
        this.videoInfo = videoInfo;
    }

    protected SpeedCollectionVideoTimeStamp(Parcel in) {
        speedTimePairs = in.createTypedArrayList(SpeedTimePair.CREATOR);
        videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(speedTimePairs);
        dest.writeParcelable(videoInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeedCollectionVideoTimeStamp> CREATOR = new Creator<SpeedCollectionVideoTimeStamp>() {
        @Override
        public SpeedCollectionVideoTimeStamp createFromParcel(Parcel in) {
            return new SpeedCollectionVideoTimeStamp(in);
        }

        @Override
        public SpeedCollectionVideoTimeStamp[] newArray(int size) {
            return new SpeedCollectionVideoTimeStamp[size];
        }
    };
}
