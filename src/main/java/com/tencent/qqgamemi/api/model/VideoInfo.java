package com.tencent.qqgamemi.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded video file.
 */
public class VideoInfo implements Parcelable {
    public String path;

    public VideoInfo(String path) {
        this.path = path;
    }

    protected VideoInfo(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public String toString() {
        return "VideoInfo{path=" + path + "}";
    }
}
