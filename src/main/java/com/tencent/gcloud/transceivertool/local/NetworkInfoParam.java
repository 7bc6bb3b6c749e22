/*
 * Holds the settings of one speed-test task: target IP list, packets per round, packet size in
 * bytes, interval in ms, wait time in ms and socket timeout. An instance can only be made through
 * the nested Builder. The Builder copies its values into the private constructor, and after that
 * they can only be read through the getters, because the class has no setters.
 */
package com.tencent.gcloud.transceivertool.local;

import java.util.ArrayList;

public class NetworkInfoParam {
    private ArrayList<String> ips = new ArrayList<>();  // IP列表
    private int count = 10;
    private int size = 32;
    private int duration = 500;
    private int waittime = 10000;
    private int sotimeout = 200;

    /**
     * IP列表
     */
    public ArrayList<String> getIps() {
        return ips;
    }
    /**
     * 次数,默认10
     */
    public int getCount() {
        return count;
    }
    /**
     * 每次发包大小（byte), 默认32
     */
    public int getSize() {
        return size;
    }
    /**
     * 每次探测时间间隔（ms),默认500
     */
    public int getDuration() {
        return duration;
    }
    /**
     * 探测时长上报（ms),默认10000
     */
    public int getWaittime() {
        return waittime;
    }
    /**
     * sotimeout,默认200
     */
    public int getSotimeout() {
        return sotimeout;
    }

    /**
     * Takes every field from the builder, so the builder's defaults replace the field initializers
     * above.
     */
    private NetworkInfoParam(NetworkInfoParam.Builder builder) {
        this.size = builder.size;
        this.count = builder.count;
        this.duration = builder.duration;
        // If Builder.ips was never called, this is null and replaces the empty list from the field
        // initializer. Otherwise the builder's own list reference is kept, so later changes to
        // that list show through getIps.
        this.ips = builder.ips;
        this.waittime = builder.waittime;
        this.sotimeout = builder.sotimeout;
    }

    /**
     * transceiver测速任务参数构造器
     */
    public static class Builder {
        private int size = 32;
        private int count = 10;
        private int duration = 500;
        /**
         * Unlike the other builder fields this has no default, so it stays null until ips() is
         * called.
         */
        private ArrayList<String> ips;
        private int waittime = 10000;
        private int sotimeout = 200;

        public Builder size(int size){
            this.size = size;
            return this;
        }
        public Builder count(int count){
            this.count= count;
            return this;
        }
        public Builder duration(int duration){
            this.duration = duration;
            return this;
        }
        /**
         * Stores the caller's list as it is; it is not copied.
         */
        public Builder ips(ArrayList<String> ips){
            this.ips = ips;
            return this;
        }
        public Builder waittime(int waitTime){
            this.waittime = waitTime;
            return this;
        }
        public Builder sotimeout(int sotimeout){
            this.sotimeout = sotimeout;
            return this;
        }
        public NetworkInfoParam build(){
            return new NetworkInfoParam(this);
        }
    }
}
