/*
 * Holds a date-time as separate numeric calendar components plus a validity flag and a nested
 * XmlschemaType, each filled by Gson from the JSON key of the same name. It declares the same
 * fields and keys as TimeInDateTime, so either class can read the other's JSON. No code here
 * checks ranges or turns the parts into an instant.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeOutDateTime {

    /**
     * A missing key leaves 0 here and in every other numeric component, so absent and a genuine 0,
     * such as minute 0, cannot be told apart.
     */
    @SerializedName("day")
    @Expose
    private long day;
    @SerializedName("eon")
    @Expose
    private long eon;
    /**
     * Held as long; a JSON number outside the long range fails to read.
     */
    @SerializedName("eonAndYear")
    @Expose
    private long eonAndYear;
    /**
     * Gson reads only whole numbers into this long; a value such as 0.25 throws
     * JsonSyntaxException.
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
     * A plain long; no unit or offset meaning is applied here.
     */
    @SerializedName("timezone")
    @Expose
    private long timezone;
    /**
     * Null when the key is absent, so unboxing it without a check throws.
     */
    @SerializedName("valid")
    @Expose
    private Boolean valid;
    /**
     * Stays null when JSON omits it; callers must check before reading through it.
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
     * No range check in this or any other setter: setMonth(0) or setMonth(13) is stored as given.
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
     * Any long is kept, including negative values.
     */
    public void setYear(long year) {
        this.year = year;
    }

}
