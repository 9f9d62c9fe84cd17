/*
 * Holds daily steps for one terminal. result is a single Data, not a list, holding today's total
 * and one StepItem per day in daylist. Both classes implement Parcelable. Data writes the list
 * with writeTypedList and reads it back through StepItem.CREATOR, so each class's writes must stay
 * in step with its own Parcel constructor.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QueryStepDayListResult {
    public int code;
    public Data result;

    public static class Data implements Parcelable {
        public String terminalid;
        public String endtime;
        public int todayStep;
        public long refreshTimeMillis;
        public List<StepItem> daylist;

        public Data() {
        }

        protected Data(Parcel in) {
            terminalid = in.readString();
            endtime = in.readString();
            todayStep = in.readInt();
            refreshTimeMillis = in.readLong();
            // A null daylist written by writeTypedList comes back null, not as an empty list, so
            // readers still need a null check.
            daylist = in.createTypedArrayList(StepItem.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(terminalid);
            dest.writeString(endtime);
            dest.writeInt(todayStep);
            dest.writeLong(refreshTimeMillis);
            dest.writeTypedList(daylist);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    public static class StepItem implements Parcelable {
        /** yyyy-MM-dd */
        public String time;
        public int stepcount;

        public StepItem() {
        }

        /**
         * Reads time, then stepcount, matching writeToParcel; changing one side alone breaks every
         * list read through createTypedArrayList.
         */
        protected StepItem(Parcel in) {
            time = in.readString();
            stepcount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(time);
            dest.writeInt(stepcount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StepItem> CREATOR = new Creator<StepItem>() {
            @Override
            public StepItem createFromParcel(Parcel in) {
                return new StepItem(in);
            }

            @Override
            public StepItem[] newArray(int size) {
                return new StepItem[size];
            }
        };
    }
}
