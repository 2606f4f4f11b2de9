package com.norrenia.yscms.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holder for the nested DisclosureItem type only.
 */
public class DisclosureEntity {
    /**
     * A citizen report (爆料) or a comment on one: its node id, author, title (a comment's text),
     * author's picture, time (s); a report also has its HTML body, its images with the first one's
     * size, and its comment count.
     */
    public static class DisclosureItem implements Parcelable {
        public long id = 0;
        public String username = "";
        public String title = "";
        public String userImag = "";
        public long time = 0;
        public String content = "";
        public ArrayList<String> imgs = new ArrayList<String>();
        public int imgWidth = 0;
        public int imgHeight = 0;
        public int commentNumber = 0;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(id);
            out.writeString(username);
            out.writeString(title);
            out.writeString(userImag);
            out.writeLong(time);
            out.writeString(content);
            out.writeStringList(imgs);
            out.writeInt(imgWidth);
            out.writeInt(imgHeight);
            out.writeInt(commentNumber);
        }

        public static final Parcelable.Creator<DisclosureItem> CREATOR = new Parcelable.Creator<DisclosureItem>() {
            @Override
            public DisclosureItem createFromParcel(Parcel in) {
                DisclosureItem item = new DisclosureItem();
                item.id = in.readLong();
                item.username = in.readString();
                item.title = in.readString();
                item.userImag = in.readString();
                item.time = in.readLong();
                item.content = in.readString();
                in.readStringList(item.imgs);
                item.imgWidth = in.readInt();
                item.imgHeight = in.readInt();
                item.commentNumber = in.readInt();
                return item;
            }

            @Override
            public DisclosureItem[] newArray(int size) {
                return new DisclosureItem[size];
            }
        };
    }
}
