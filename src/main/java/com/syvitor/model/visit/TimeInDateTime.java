/*
 * Holds a date-time split into separate numeric calendar components, a validity flag and a nested
 * XmlschemaType, each read by Gson from the JSON key of the same name. TimeOutDateTime declares
 * the same fields and keys, so JSON of one shape fits both. Nothing here checks ranges or combines
 * the parts into an instant.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeInDateTime {

    /**
     * Numeric parts read 0 when their key is missing, which looks the same as a real 0 such as
     * hour 0 at midnight.
     */
    @SerializedName("day")
    @Expose
    private long day;
    /**
     * Held as long, so a JSON number beyond the long range fails to read.
     */
    @SerializedName("eon")
    @Expose
    private long eon;
    @SerializedName("eonAndYear")
    @Expose
    private long eonAndYear;
    /**
     * A long, so Gson throws JsonSyntaxException for a JSON value with a nonzero fraction such as
     * 0.5, while 0 or 3 read fine.
     */
    @SerializedName("fractionalSecond")
    @Expose
    private long fractionalSecond;
    @SerializedName("hour")
    @Expose
    private long hour;
    @SerializedName("millisecond")
    @Expose
    private long millisecond;
    @SerializedName("minute")
    @Expose
    private long minute;
    @SerializedName("month")
    @Expose
    private long month;
    @SerializedName("second")
    @Expose
    private long second;
    /**
     * Read as a plain long; nothing here interprets its unit or offset.
     */
    @SerializedName("timezone")
    @Expose
    private long timezone;
    /**
     * Boolean, so it is null, not false, when the key is absent.
     */
    @SerializedName("valid")
    @Expose
    private Boolean valid;
    /**
     * A nested object that stays null when the key is missing; check it before reading through it.
     */
    @SerializedName("xmlschemaType")
    @Expose
    private XmlschemaType xmlschemaType;
    @SerializedName("year")
    @Expose
    private long year;

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public long getEon() {
        return eon;
    }

    public void setEon(long eon) {
        this.eon = eon;
    }

    public long getEonAndYear() {
        return eonAndYear;
    }

    public void setEonAndYear(long eonAndYear) {
        this.eonAndYear = eonAndYear;
    }

    public long getFractionalSecond() {
        return fractionalSecond;
    }

    public void setFractionalSecond(long fractionalSecond) {
        this.fractionalSecond = fractionalSecond;
    }

    public long getHour() {
        return hour;
    }

    public void setHour(long hour) {
        this.hour = hour;
    }

    public long getMillisecond() {
        return millisecond;
    }

    public void setMillisecond(long millisecond) {
        this.millisecond = millisecond;
    }

    public long getMinute() {
        return minute;
    }

    public void setMinute(long minute) {
        this.minute = minute;
    }

    public long getMonth() {
        return month;
    }

    /**
     * Stores any long unchecked: setMonth(13) keeps 13, and the same holds for every setter here.
     */
    public void setMonth(long month) {
        this.month = month;
    }

    public long getSecond() {
        return second;
    }

    public void setSecond(long second) {
        this.second = second;
    }

    public long getTimezone() {
        return timezone;
    }

    public void setTimezone(long timezone) {
        this.timezone = timezone;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public XmlschemaType getXmlschemaType() {
        return xmlschemaType;
    }

    public void setXmlschemaType(XmlschemaType xmlschemaType) {
        this.xmlschemaType = xmlschemaType;
    }

    public long getYear() {
        return year;
    }

    /**
     * Negative or zero years are kept as given.
     */
    public void setYear(long year) {
        this.year = year;
    }

}
