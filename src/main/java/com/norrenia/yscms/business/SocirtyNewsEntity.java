package com.norrenia.yscms.business;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder for the nested SocirtyNewsChannel type only.
 */
public class SocirtyNewsEntity {
    /**
     * A news node of a list or a slideshow. typeId tells the kind of node (0 news, 1 video, ...).
     */
    public static class SocirtyNewsChannel implements Parcelable {
        public long id = 0;
        public int typeId = 0;
        public String newsTitle = "";
        public String newsThumb = "";
        public String newsContent = "";
        public String newsTime = "";
        public int commengNumber = 0;
        public int counter = 0;
        /** The pictures of a photo set, comma-separated. */
        public String groupThumbs = "";
        public String specialServer = "";
        public String author = "";

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(id);
            out.writeInt(typeId);
            out.writeString(newsTitle);
            out.writeString(newsThumb);
            out.writeString(newsContent);
            out.writeString(newsTime);
            out.writeInt(commengNumber);
            out.writeInt(counter);
        }

        public static final Parcelable.Creator<SocirtyNewsChannel> CREATOR = new Parcelable.Creator<SocirtyNewsChannel>() {
            @Override
            public SocirtyNewsChannel createFromParcel(Parcel in) {
                SocirtyNewsChannel channel = new SocirtyNewsChannel();
                channel.id = in.readLong();
                channel.typeId = in.readInt();
                channel.newsTitle = in.readString();
                channel.newsThumb = in.readString();
                channel.newsContent = in.readString();
                channel.newsTime = in.readString();
                channel.commengNumber = in.readInt();
                channel.counter = in.readInt();
                return channel;
            }

            @Override
            public SocirtyNewsChannel[] newArray(int size) {
                return new SocirtyNewsChannel[size];
            }
        };
    }
}
