/*
 * Describes one playable channel: its stream URL and MIME type, an optional advertisement clip
 * with its own URL, type, title, description, MIME type and seconds, and a subtitle URL. It
 * carries two ids. Id comes from BaseItem and is filled by ChannelLoadTask from the server's Id
 * attribute. Lowercase id is set by that task to the channel's position in the accumulated list.
 * Parcelable lets the whole object be flattened and rebuilt field by field.
 */
package com.ralrevel.androidapp.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaChannel extends BaseItem implements Parcelable {

    public String MimeType;
    public String Url;
    public int Type;
    public int id;

    public String AdvUrl;
    public int AdvType;
    public String AdvTitle;
    public String AdvDescription;
    public String AdvMimeType;
    public int AdvSecond;
    public String SubtitleUrl;

    public MediaChannel(){}

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later value is read into the wrong field.
     */
    public MediaChannel(Parcel in) {
        this.Name = in.readString();
        this.Image = in.readString();
        this.Desc = in.readString();
        this.MimeType = in.readString();
        this.Url = in.readString();
        this.Type =in.readInt();
        this.id = in.readInt();
        this.Id = in.readInt();
        this.AdvUrl = in.readString();
        this.AdvSecond = in.readInt();
        this.AdvType = in.readInt();
        this.AdvMimeType = in.readString();
        this.AdvTitle = in.readString();
        this.AdvDescription = in.readString();
        this.SubtitleUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(Name);
        out.writeString(Image);
        out.writeString(Desc);
        out.writeString(MimeType);
        out.writeString(Url);
        out.writeInt(Type);
        out.writeInt(id);
        out.writeInt(Id);
        out.writeString(AdvUrl);
        out.writeInt(AdvSecond);
        out.writeInt(AdvType);
        out.writeString(AdvMimeType);
        out.writeString(AdvTitle);
        out.writeString(AdvDescription);
        out.writeString(SubtitleUrl);
    }


    /**
     * Android finds this static CREATOR field by name when it rebuilds channels, or arrays of
     * them, from a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public MediaChannel createFromParcel(Parcel in) {
            return new MediaChannel(in);
        }

        public MediaChannel[] newArray(int size) {
            return new MediaChannel[size];
        }
    };
}
