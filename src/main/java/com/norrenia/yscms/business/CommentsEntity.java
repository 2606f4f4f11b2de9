package com.norrenia.yscms.business;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder for the nested CommentsItem type only.
 */
public class CommentsEntity {
    /**
     * A comment: its id, author, author's host, time, text, author's picture and reply count.
     */
    public static class CommentsItem implements Parcelable {
        public long id = 0;
        public String username = "";
        public String site = "";
        public String crateTime = "";
        public String strTitle = "";
        public String userimg = "";
        public int number = 0;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(id);
            out.writeString(username);
            out.writeString(site);
            out.writeString(crateTime);
            out.writeString(strTitle);
            out.writeString(userimg);
            out.writeInt(number);
        }

        public static final Parcelable.Creator<CommentsItem> CREATOR = new Parcelable.Creator<CommentsItem>() {
            @Override
            public CommentsItem createFromParcel(Parcel in) {
                CommentsItem item = new CommentsItem();
                item.id = in.readLong();
                item.username = in.readString();
                item.site = in.readString();
                item.crateTime = in.readString();
                item.strTitle = in.readString();
                item.userimg = in.readString();
                item.number = in.readInt();
                return item;
            }

            @Override
            public CommentsItem[] newArray(int size) {
                return new CommentsItem[size];
            }
        };
    }
}
