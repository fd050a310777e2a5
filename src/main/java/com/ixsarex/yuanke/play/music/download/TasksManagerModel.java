/*
 * The greenDAO entity for one downloaded file. It has a long id and nine text fields, stored in
 * the same order that TasksManagerModelDao binds and reads them.
 */
package com.ixsarex.yuanke.play.music.download;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** One downloaded lesson file, stored by greenDAO (see db.gen.TasksManagerModelDao). */
@Entity
public class TasksManagerModel {
    @Id
    private long id;
    private String name;
    private String suffix;
    private String fileName;
    private String url;
    private String path;
    private String type;
    private String lessid;
    private String courseId;
    /**
     * Stored as plain text; nothing in this class parses it.
     */
    private String courseStr;

    /**
     * readEntity needs this no-argument constructor to build an empty model before filling it from
     * the cursor.
     */
    public TasksManagerModel() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLessid() { return lessid; }
    public void setLessid(String lessid) { this.lessid = lessid; }
    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getCourseStr() { return courseStr; }
    public void setCourseStr(String courseStr) { this.courseStr = courseStr; }

    @Override
    public String toString() {
        // The text lists id, name, url, path, type, lessid and courseId; suffix, fileName and
        // courseStr are not included.
        return "TasksManagerModel{id=" + id + ", name=" + name + ", url=" + url + ", path=" + path
                + ", type=" + type + ", lessid=" + lessid + ", courseId=" + courseId + "}";
    }
}
