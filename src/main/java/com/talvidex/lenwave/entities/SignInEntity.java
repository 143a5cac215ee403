/*
 * Models a sign-in response: a return code plus a data block that holds an id and a list of check
 * results. Each result has a checked flag, way, source, id and date. All three levels implement
 * Parcelable by hand, so an instance can travel in an Intent or Bundle and be rebuilt on the other
 * side. Each writeToParcel writes fields in a fixed order, and the matching protected Parcel
 * constructor reads them back in that same order. Nesting runs outer to inner: the outer object
 * writes its DataBean, which writes its list of CheckResultsBean.
 */
package com.talvidex.lenwave.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SignInEntity implements Parcelable {

    private DataBean Data;
    private int Ret;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public int getRet() {
        return Ret;
    }

    public void setRet(int Ret) {
        this.Ret = Ret;
    }

    public SignInEntity() {
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Data goes first and Ret second, and the Parcel constructor must read them in this same
        // order. A Parcel carries no field names, so a mismatch reads the wrong bytes.
        // writeParcelable stores a null Data as null, and readParcelable returns null for it.
        dest.writeParcelable(this.Data, flags);
        dest.writeInt(this.Ret);
    }

    protected SignInEntity(Parcel in) {
        // Passes DataBean's class loader so readParcelable can resolve the class name that
        // writeParcelable stored.
        this.Data = in.readParcelable(DataBean.class.getClassLoader());
        this.Ret = in.readInt();
    }

    /**
     * Android looks up this static field by name when unparceling. Without it, reading a
     * SignInEntity out of a Bundle or Intent fails.
     */
    public static final Creator<SignInEntity> CREATOR = new Creator<SignInEntity>() {
        @Override
        public SignInEntity createFromParcel(Parcel source) {
            return new SignInEntity(source);
        }

        @Override
        public SignInEntity[] newArray(int size) {
            return new SignInEntity[size];
        }
    };

    /**
     * Payload of the response: an id string and the check-result list. The writeToParcel method
     * and the protected constructor below move them in and out of a Parcel.
     */
    public static class DataBean implements Parcelable {

        private String id;
        private List<CheckResultsBean> checkResults;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<CheckResultsBean> getCheckResults() {
            return checkResults;
        }

        public void setCheckResults(List<CheckResultsBean> checkResults) {
            this.checkResults = checkResults;
        }

        /**
         * One entry of the check-result list. Its five fields are parceled flat, with no nested
         * objects.
         */
        public static class CheckResultsBean implements Parcelable {

            private boolean checked;
            private int way;
            private String source;
            private int id;
            private String date;

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public int getWay() {
                return way;
            }

            public void setWay(int way) {
                this.way = way;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The flag is stored as one byte, 1 for true and 0 for false. The constructor maps
                // any non-zero byte back to true.
                dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
                // The order here is checked, way, source, id, date, and the constructor below must
                // match it field for field. A new field has to go at the same position in both
                // methods.
                dest.writeInt(this.way);
                dest.writeString(this.source);
                dest.writeInt(this.id);
                dest.writeString(this.date);
            }

            public CheckResultsBean() {
            }

            protected CheckResultsBean(Parcel in) {
                // Reads exactly the five values written above, in the same order.
                this.checked = in.readByte() != 0;
                this.way = in.readInt();
                this.source = in.readString();
                this.id = in.readInt();
                this.date = in.readString();
            }

            /**
             * DataBean's readList rebuilds each entry through this field, because writeList wrote
             * every entry as a Parcelable tagged with its class name.
             */
            public static final Parcelable.Creator<CheckResultsBean> CREATOR = new Parcelable.Creator<CheckResultsBean>() {
                @Override
                public CheckResultsBean createFromParcel(Parcel source) {
                    return new CheckResultsBean(source);
                }

                @Override
                public CheckResultsBean[] newArray(int size) {
                    return new CheckResultsBean[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The id goes before the list, and the constructor below reads them in that order.
            dest.writeString(this.id);
            // writeList tags each element with its type, and for these Parcelable entries also
            // their class name. A null list is written as a length of -1.
            dest.writeList(this.checkResults);
        }

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            this.id = in.readString();
            // The list is allocated before readList, because readList appends into an existing
            // list rather than creating one. A DataBean whose list was null therefore comes back
            // with an empty list, not null.
            this.checkResults = new ArrayList<CheckResultsBean>();
            in.readList(this.checkResults, CheckResultsBean.class.getClassLoader());
        }

        /**
         * Used both by the outer readParcelable and by Android whenever a DataBean is read alone.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
