/*
 * Groups the AudioBean lessons under one course, with plain fields and accessors.
 */
package com.ixsarex.yuanke.model;

import java.util.List;

/** The downloaded lessons of one course. */
public class DownloadSectionBean {
    private Course course;
    /**
     * Stored separately from course, so a section keeps its id even when course is null.
     */
    private String course_id;
    private List<AudioBean> audioBeanList;

    public Course getCourse() { return course; }
    public void setCourse(Course course) { this.course = course; }
    public String getCourse_id() { return course_id; }
    public void setCourse_id(String course_id) { this.course_id = course_id; }
    public List<AudioBean> getAudioBeanList() { return audioBeanList; }
    public void setAudioBeanList(List<AudioBean> audioBeanList) { this.audioBeanList = audioBeanList; }
}
