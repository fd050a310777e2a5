/*
 * A lesson shown in the downloads list. It holds text fields about the lesson's album, file and
 * cover, the whole Course, a media type and a check flag; it has no logic of its own.
 */
package com.ixsarex.yuanke.model;

/** A downloaded lesson. Java, so course may be set from a nullable value and read directly. */
public class AudioBean {
    /**
     * Two kinds of media. A new bean has a null type until one is set.
     */
    public enum Type { AUDIO, VIDEO }

    private String albumId, id, title, path, url, album, coverPath;
    private Course course;
    private Type type;
    /**
     * A plain flag with no logic here; it is false on a new bean.
     */
    private boolean check;

    public String getAlbumId() { return albumId; }
    public void setAlbumId(String albumId) { this.albumId = albumId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public String getCoverPath() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }
    public Course getCourse() { return course; }
    public void setCourse(Course course) { this.course = course; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
