/* Stand-in for StarrySky's SongInfo (com.lzx.starrysky): a Parcelable Java bean for one audio track, with the app's extra fields. */
package com.lzx.starrysky;

import android.os.Parcel;
import android.os.Parcelable;

public class SongInfo implements Parcelable {
    private String songId = "", songUrl = "", songName = "", songCover = "", songPath;
    private String courseStr, course_title, albumId, detail;
    private int type;
    private long done, duration;

    public SongInfo() {}

    protected SongInfo(Parcel in) {
        songId = in.readString(); songUrl = in.readString(); songName = in.readString();
        songCover = in.readString(); songPath = in.readString(); courseStr = in.readString();
        course_title = in.readString(); albumId = in.readString(); detail = in.readString();
        type = in.readInt(); done = in.readLong(); duration = in.readLong();
    }

    @Override public void writeToParcel(Parcel d, int flags) {
        d.writeString(songId); d.writeString(songUrl); d.writeString(songName);
        d.writeString(songCover); d.writeString(songPath); d.writeString(courseStr);
        d.writeString(course_title); d.writeString(albumId); d.writeString(detail);
        d.writeInt(type); d.writeLong(done); d.writeLong(duration);
    }

    @Override public int describeContents() { return 0; }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override public SongInfo createFromParcel(Parcel in) { return new SongInfo(in); }
        @Override public SongInfo[] newArray(int size) { return new SongInfo[size]; }
    };

    public String getSongId() { return songId; }
    public void setSongId(String v) { songId = v; }
    public String getSongUrl() { return songUrl; }
    public void setSongUrl(String v) { songUrl = v; }
    public String getSongName() { return songName; }
    public void setSongName(String v) { songName = v; }
    public String getSongCover() { return songCover; }
    public void setSongCover(String v) { songCover = v; }
    public String getSongPath() { return songPath; }
    public void setSongPath(String v) { songPath = v; }
    public String getCourseStr() { return courseStr; }
    public void setCourseStr(String v) { courseStr = v; }
    public String getCourse_title() { return course_title; }
    public void setCourse_title(String v) { course_title = v; }
    public String getAlbumId() { return albumId; }
    public void setAlbumId(String v) { albumId = v; }
    public String getDetail() { return detail; }
    public void setDetail(String v) { detail = v; }
    public int getType() { return type; }
    public void setType(int v) { type = v; }
    public long getDone() { return done; }
    public void setDone(long v) { done = v; }
    public long getDuration() { return duration; }
    public void setDuration(long v) { duration = v; }
}
