package com.norrenia.yscms.business;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder for the nested LiveChannel type only.
 */
public class LiveEntity {
    /**
     * A live channel: its node id, name, thumbnail, introduction, stream URL and (radio) frequency.
     */
    public static class LiveChannel implements Parcelable {
        public long channelID = 0;
        public String channelName = "";
        public String thumb = "";
        public String content = "";
        public String url = "";
        public String frequency = "";
        /** Whether the user keeps the channel among the favourites; null while unknown. */
        public Boolean isFavorty;

        public void setIsFavorty(boolean isFavorty) {
            this.isFavorty = isFavorty;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(channelID);
            out.writeString(channelName);
            out.writeString(thumb);
            out.writeString(content);
            out.writeString(url);
        }

        public static final Parcelable.Creator<LiveChannel> CREATOR = new Parcelable.Creator<LiveChannel>() {
            @Override
            public LiveChannel createFromParcel(Parcel in) {
                LiveChannel channel = new LiveChannel();
                channel.channelID = in.readLong();
                channel.channelName = in.readString();
                channel.thumb = in.readString();
                channel.content = in.readString();
                channel.url = in.readString();
                return channel;
            }

            @Override
            public LiveChannel[] newArray(int size) {
                return new LiveChannel[size];
            }
        };
    }
}
