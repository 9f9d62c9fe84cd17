/*
 * Bundles one terminal's profile strings, many int settings and counters, two icon Uris, its group
 * and guardian lists and its last location into a single Parcelable. The Parcel constructor reads
 * exactly what writeToParcel writes, in the same order: seventeen strings, thirty-six ints, two
 * Uris, two typed lists and the location. Any new field has to be added at the same position in
 * both methods, or every value after it shifts and is read into the wrong field.
 */
package com.obdevex.kids.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;

import java.util.List;

/**
 * A watch as the user sees it: its profile, its switches, its group and guardians, and what the
 * screens add (icons, unread counts, last messages, last location). Passed as extra "terminal" and
 * cached marshalled, so every field is parcelled.
 */
public class Terminal implements Parcelable {
    public String terminalid, userterminalid, videoterminalid, imei, name, relation, birthday,
            mobile, mobile2, areacode, areacode2, workmode, camera, lastSingleMessage,
            lastSingleMessageDatetime, lastGroupMessage, lastGroupMessageDatetime;
    /**
     * Defaults to 0 for a Terminal built with the no-args constructor; this class gives the values
     * no range or meaning, it only carries them.
     */
    public int isowner, height, weight, gender, mobiletype, whitenum, confirmstate, antioff,
            pedometer, schpower, shake, volume, wechat, call_vol, ring_vol, monitor, check_bill,
            time_set, make_call, search_terminal, alarm, silent, behavior_mode, url_download,
            voice_notice, q_a, gps, reboot, relatives, heart_rate, video_jf, wifi_setting,
            groupIsDistrub, singleChatCount, groupChatCount, pipiNoticeUnReadMessageCount;
    /**
     * Only the Uris are parcelled; no image data travels with them.
     */
    public Uri icon, groupIcon;
    /**
     * May be null: writeTypedList writes a null list as a -1 length and createTypedArrayList reads
     * that back as null, so null survives a round trip rather than turning into an empty list.
     */
    public List<QueryGroupInfoResult.Data> groupInfos;
    public List<QueryWatcherListResult.Data> guardians;
    /**
     * Written with writeParcelable, which records the class name, so a null location also
     * round-trips as null.
     */
    public LocationResult.Data locationData;

    public Terminal() {
    }

    protected Terminal(Parcel in) {
        terminalid = in.readString();
        userterminalid = in.readString();
        videoterminalid = in.readString();
        imei = in.readString();
        name = in.readString();
        relation = in.readString();
        birthday = in.readString();
        mobile = in.readString();
        mobile2 = in.readString();
        areacode = in.readString();
        areacode2 = in.readString();
        workmode = in.readString();
        camera = in.readString();
        lastSingleMessage = in.readString();
        lastSingleMessageDatetime = in.readString();
        lastGroupMessage = in.readString();
        lastGroupMessageDatetime = in.readString();
        isowner = in.readInt();
        height = in.readInt();
        weight = in.readInt();
        gender = in.readInt();
        mobiletype = in.readInt();
        whitenum = in.readInt();
        confirmstate = in.readInt();
        antioff = in.readInt();
        pedometer = in.readInt();
        schpower = in.readInt();
        shake = in.readInt();
        volume = in.readInt();
        wechat = in.readInt();
        call_vol = in.readInt();
        ring_vol = in.readInt();
        monitor = in.readInt();
        check_bill = in.readInt();
        time_set = in.readInt();
        make_call = in.readInt();
        search_terminal = in.readInt();
        alarm = in.readInt();
        silent = in.readInt();
        behavior_mode = in.readInt();
        url_download = in.readInt();
        voice_notice = in.readInt();
        q_a = in.readInt();
        gps = in.readInt();
        reboot = in.readInt();
        relatives = in.readInt();
        heart_rate = in.readInt();
        video_jf = in.readInt();
        wifi_setting = in.readInt();
        groupIsDistrub = in.readInt();
        singleChatCount = in.readInt();
        groupChatCount = in.readInt();
        pipiNoticeUnReadMessageCount = in.readInt();
        // Uri's class loader is passed so the Uri subclass recorded by writeParcelable can be
        // resolved; a null icon comes back null.
        icon = in.readParcelable(Uri.class.getClassLoader());
        groupIcon = in.readParcelable(Uri.class.getClassLoader());
        // Uses the element types' own CREATORs, so the elements must have been written with
        // writeTypedList, not writeList; the two formats differ.
        groupInfos = in.createTypedArrayList(QueryGroupInfoResult.Data.CREATOR);
        guardians = in.createTypedArrayList(QueryWatcherListResult.Data.CREATOR);
        // Read last because it was written last; readParcelable needs LocationResult.Data's loader
        // to find that class's CREATOR.
        locationData = in.readParcelable(LocationResult.Data.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(terminalid);
        dest.writeString(userterminalid);
        dest.writeString(videoterminalid);
        dest.writeString(imei);
        dest.writeString(name);
        dest.writeString(relation);
        dest.writeString(birthday);
        dest.writeString(mobile);
        dest.writeString(mobile2);
        dest.writeString(areacode);
        dest.writeString(areacode2);
        dest.writeString(workmode);
        dest.writeString(camera);
        dest.writeString(lastSingleMessage);
        dest.writeString(lastSingleMessageDatetime);
        dest.writeString(lastGroupMessage);
        dest.writeString(lastGroupMessageDatetime);
        dest.writeInt(isowner);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeInt(gender);
        dest.writeInt(mobiletype);
        dest.writeInt(whitenum);
        dest.writeInt(confirmstate);
        dest.writeInt(antioff);
        dest.writeInt(pedometer);
        dest.writeInt(schpower);
        dest.writeInt(shake);
        dest.writeInt(volume);
        dest.writeInt(wechat);
        dest.writeInt(call_vol);
        dest.writeInt(ring_vol);
        dest.writeInt(monitor);
        dest.writeInt(check_bill);
        dest.writeInt(time_set);
        dest.writeInt(make_call);
        dest.writeInt(search_terminal);
        dest.writeInt(alarm);
        dest.writeInt(silent);
        dest.writeInt(behavior_mode);
        dest.writeInt(url_download);
        dest.writeInt(voice_notice);
        dest.writeInt(q_a);
        dest.writeInt(gps);
        dest.writeInt(reboot);
        dest.writeInt(relatives);
        dest.writeInt(heart_rate);
        dest.writeInt(video_jf);
        dest.writeInt(wifi_setting);
        dest.writeInt(groupIsDistrub);
        dest.writeInt(singleChatCount);
        dest.writeInt(groupChatCount);
        dest.writeInt(pipiNoticeUnReadMessageCount);
        // flags are passed on so nested Parcelables see the same write flags, such as a
        // return-value write.
        dest.writeParcelable(icon, flags);
        dest.writeParcelable(groupIcon, flags);
        // writeTypedList writes each element through its own writeToParcel without class names,
        // which is why the reader must name each CREATOR.
        dest.writeTypedList(groupInfos);
        dest.writeTypedList(guardians);
        dest.writeParcelable(locationData, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are among the parcelled fields.
        return 0;
    }

    public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must consume exactly the bytes
            // writeToParcel produced.
            return new Terminal(in);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };
}
