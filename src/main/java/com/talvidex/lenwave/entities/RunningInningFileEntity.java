/*
 * Holds the values of one running record: distance, start and end dates, duration, pace and speed
 * minimums, maximums and averages, altitude range, step count, rate and length, calories, mode,
 * time zone, version, owner and a serial number string. Persistence is controlled by annotations.
 * litesuits @PrimaryKey with AUTO_INCREMENT marks id, and @Ignore keeps timeline, location, track
 * and isSelected out of the ORM table. The Java transient keyword keeps id, isUploaded and
 * isSelected out of Java serialization, so a deserialized copy has them at 0 or false. The class
 * only stores values; it computes nothing.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class RunningInningFileEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * id primary key
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public transient int id;

    public float distance;//距离
    public java.util.Date start_time;
    public java.util.Date end_time;

    public int duration;//计时
    /**
     * These pace values, like the speed and altitude ranges below, are stored as given. Nothing
     * here derives them or checks that the minimum does not exceed the maximum.
     */
    public float min_pace;
    public float max_pace;
    public float ave_pace;

    public int step;
    public int step_rate;
    public float step_length;

    public float calories;

    public float max_speed;
    public float min_speed;
    public float ave_speed;

    public float max_altitude;
    public float min_altitude;

    public int mode;//运动模式
    /**
     * Kept as a free-form string and never parsed in this class.
     */
    public String time_zone;

    public String version;
    public String owner;

    @Ignore
    public List<TimelineEntity> timeline;
    @Ignore
    public LocationEntity location;
    @Ignore
    public TrackEntity track;
    /**
     * 流水号
     */
    public String sno;
    /**
     * 0:未上传 1:已上传
     */
    public transient int isUploaded;
    @Ignore
    public transient boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public java.util.Date getStart_time() {
        return start_time;
    }

    public void setStart_time(java.util.Date start_time) {
        this.start_time = start_time;
    }

    public java.util.Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(java.util.Date end_time) {
        this.end_time = end_time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(float max_speed) {
        this.max_speed = max_speed;
    }

    public float getMin_speed() {
        return min_speed;
    }

    public void setMin_speed(float min_speed) {
        this.min_speed = min_speed;
    }

    public float getAve_speed() {
        return ave_speed;
    }

    public void setAve_speed(float ave_speed) {
        this.ave_speed = ave_speed;
    }

    public float getMax_altitude() {
        return max_altitude;
    }

    public void setMax_altitude(float max_altitude) {
        this.max_altitude = max_altitude;
    }

    public float getMin_altitude() {
        return min_altitude;
    }

    public void setMin_altitude(float min_altitude) {
        this.min_altitude = min_altitude;
    }

    public float getMin_pace() {
        return min_pace;
    }

    public void setMin_pace(float min_pace) {
        this.min_pace = min_pace;
    }

    public float getMax_pace() {
        return max_pace;
    }

    public void setMax_pace(float max_pace) {
        this.max_pace = max_pace;
    }

    public float getAve_pace() {
        return ave_pace;
    }

    public void setAve_pace(float ave_pace) {
        this.ave_pace = ave_pace;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public void setLocation(LocationEntity location) {
        this.location = location;
    }

    public TrackEntity getTrack() {
        return track;
    }

    public void setTrack(TrackEntity track) {
        this.track = track;
    }

    public List<TimelineEntity> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<TimelineEntity> timeline) {
        this.timeline = timeline;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    /**
     * Being transient, this value is lost in a Java-serialized copy and reads 0 after
     * deserialization.
     */
    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public float getStep_length() {
        return step_length;
    }

    public void setStep_length(float step_length) {
        this.step_length = step_length;
    }

    public int getStep_rate() {
        return step_rate;
    }

    public void setStep_rate(int step_rate) {
        this.step_rate = step_rate;
    }
}
