/*
 * Describes one clip of a video by start and end time, a priority and optional video details, and
 * makes it Parcelable. The constructors differ in how priority and video are supplied. One
 * defaults to None with no video, one wraps a path in a new VideoInfo, one maps an int code
 * through TimeStampPriority.createFromCode, and one stores the values as passed. writeToParcel and
 * the Parcel constructor exchange the four fields in one fixed order.
 */
package com.tencent.qqgamemi.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqgamemi.api.TimeStampPriority;

public class ShortVideoTimeStamp implements Parcelable {
    public long startTime;
    public long endTime;
    public TimeStampPriority priority;
    public VideoInfo videoInfo;

    /**
     * Leaves videoInfo null; writeParcelable accepts that and readParcelable returns it as null.
     */
    public ShortVideoTimeStamp(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        priority = TimeStampPriority.None;
    }

    public ShortVideoTimeStamp(String videoPath, long startTime, long endTime, TimeStampPriority priority) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.priority = priority;
        videoInfo = new VideoInfo(videoPath);
    }

    public ShortVideoTimeStamp(long startTime, long endTime, int priority, VideoInfo videoInfo) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.priority = TimeStampPriority.createFromCode(priority);
        this.videoInfo = videoInfo;
    }

    public ShortVideoTimeStamp(long startTime, long endTime, TimeStampPriority priority, VideoInfo videoInfo) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.priority = priority;
        this.videoInfo = videoInfo;
    }

    protected ShortVideoTimeStamp(Parcel in) {
        // The read order must mirror writeToParcel: startTime, endTime, priority, then videoInfo.
        // Changing one method without the other shifts every later field.
        startTime = in.readLong();
        endTime = in.readLong();
        priority = TimeStampPriority.createFromCode(in.readInt());
        videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // A null priority is written as the code of None, so writing never dereferences it. On
        // reading, the code goes through createFromCode just as the int constructor does.
        dest.writeInt(priority == null ? TimeStampPriority.None.code : priority.code);
        dest.writeParcelable(videoInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortVideoTimeStamp> CREATOR = new Creator<ShortVideoTimeStamp>() {
        @Override
        public ShortVideoTimeStamp createFromParcel(Parcel in) {
            return new ShortVideoTimeStamp(in);
        }

        @Override
        public ShortVideoTimeStamp[] newArray(int size) {
            return new ShortVideoTimeStamp[size];
        }
    };
}
