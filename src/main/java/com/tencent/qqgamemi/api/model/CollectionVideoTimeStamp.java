/*
 * Bundles a list of time ranges with one video description so the pair can cross process
 * boundaries as an Android Parcelable. The public constructor copies a TimePair array into a new
 * list. writeToParcel and the Parcel constructor move the list first and the video second, and
 * CREATOR is how Parcel rebuilds instances.
 */
package com.tencent.qqgamemi.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CollectionVideoTimeStamp implements Parcelable {
    public List<TimePair> timePairs;
    public VideoInfo videoInfo;

    public CollectionVideoTimeStamp(TimePair[] timePairs, VideoInfo videoInfo) {
        Log.d("model", "CollectionTimeStamp ctor");
        // A null or zero-length array leaves timePairs null rather than empty. writeTypedList
        // writes a null list as -1 and createTypedArrayList reads it back as null, so that state
        // survives a round trip.
        if (timePairs != null && timePairs.length > 0) {
            this.timePairs = new ArrayList<>();

            for (TimePair sheetTimePair : timePairs) {
                this.timePairs.add(sheetTimePair);
            }
        }
        this.videoInfo = videoInfo;
    }

    protected CollectionVideoTimeStamp(Parcel in) {
        timePairs = in.createTypedArrayList(TimePair.CREATOR);
        videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(timePairs);
        dest.writeParcelable(videoInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollectionVideoTimeStamp> CREATOR = new Creator<CollectionVideoTimeStamp>() {
        @Override
        public CollectionVideoTimeStamp createFromParcel(Parcel in) {
            return new CollectionVideoTimeStamp(in);
        }

        @Override
        public CollectionVideoTimeStamp[] newArray(int size) {
            return new CollectionVideoTimeStamp[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CollectionVideoTimeStamp{");
        builder.append("timePairs=[");
        // Entries are appended with no separator, so two pairs give [TimePair{startTime=0,
        // endTime=5}TimePair{startTime=5, endTime=9}], and a null list prints as [null].
        if (timePairs == null)
            builder.append(timePairs);
        else
            for (TimePair timePair : timePairs) {
                builder.append(timePair);
            }
        builder.append("], videoInfo=").append(videoInfo);
        builder.append("}");
        return builder.toString();
    }
}
