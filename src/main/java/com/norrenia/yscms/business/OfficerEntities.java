/*
 * Carries a flat record of one long, one int and seventeen strings as a Parcelable so that it can
 * be passed between components in a Parcel. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order into a new instance. The two
 * lists must be kept in the same sequence, because a Parcel holds no field names. A field added to
 * only one side would shift every later value.
 */
package com.norrenia.yscms.business;

import android.os.Parcel;
import android.os.Parcelable;

public class OfficerEntities {
    public static class OfficerEntity implements Parcelable {
        /**
         * Fresh instances start with 0 and empty strings, but a null written to the parcel is read
         * back as null.
         */
        public long id = 0;
        public String title = "";
        public int type = 0;
        public String name = "";
        public String age = "";
        public String post = "";
        public String sex = "";
        public String salary = "";
        public String workyear = "";
        public String education = "";
        public String numPeople = "";
        public String respostInfor = "";
        public String createTime = "";
        public String companyName = "";
        public String trade = "";
        public String companyPropires = "";
        public String scope = "";
        public String address = "";
        public String telephone = "";

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order here must match the read order in createFromParcel field by field,
            // including the int type between title and name.
            out.writeLong(id);
            out.writeString(title);
            out.writeInt(type);
            out.writeString(name);
            out.writeString(age);
            out.writeString(post);
            out.writeString(sex);
            out.writeString(salary);
            out.writeString(workyear);
            out.writeString(education);
            out.writeString(numPeople);
            out.writeString(respostInfor);
            out.writeString(createTime);
            out.writeString(companyName);
            out.writeString(trade);
            out.writeString(companyPropires);
            out.writeString(scope);
            out.writeString(address);
            out.writeString(telephone);
        }

        public static final Parcelable.Creator<OfficerEntity> CREATOR = new Parcelable.Creator<OfficerEntity>() {
            @Override
            public OfficerEntity createFromParcel(Parcel in) {
                // Built with the default constructor, so each default is then overwritten by the
                // value read from the parcel.
                OfficerEntity officerEntity = new OfficerEntity();
                officerEntity.id = in.readLong();
                officerEntity.title = in.readString();
                officerEntity.type = in.readInt();
                officerEntity.name = in.readString();
                officerEntity.age = in.readString();
                officerEntity.post = in.readString();
                officerEntity.sex = in.readString();
                officerEntity.salary = in.readString();
                officerEntity.workyear = in.readString();
                officerEntity.education = in.readString();
                officerEntity.numPeople = in.readString();
                officerEntity.respostInfor = in.readString();
                officerEntity.createTime = in.readString();
                officerEntity.companyName = in.readString();
                officerEntity.trade = in.readString();
                officerEntity.companyPropires = in.readString();
                officerEntity.scope = in.readString();
                officerEntity.address = in.readString();
                officerEntity.telephone = in.readString();
                return officerEntity;
            }

            @Override
            public OfficerEntity[] newArray(int size) {
                // Returns an array of the requested size with every slot null.
                return new OfficerEntity[size];
            }
        };
    }
}
