/*
 * Holds a metric's title with personal and team goal text, and can be passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must keep the same
 * field order: title, then personal goals, then team goals.
 */
package com.syvitor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MetricDetailItem implements Parcelable {
    private String title;
    private String myGoals;
    private String teamGoals;

    /**
     * Both goal strings are trimmed, so a null goal throws NullPointerException; the setters store
     * values untrimmed.
     */
    public MetricDetailItem(String title, String goals,String teamgoals) {
        this.title = title;
        this.myGoals = goals.trim();
        this.teamGoals = teamgoals.trim();
    }

    public MetricDetailItem() {
    }

    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }



    public String getGoals() {
        return myGoals;
    }

    public void setGoals(String myGoals) {
        this.myGoals = myGoals;
    }

    public String getTeamGoals() {
        return teamGoals;
    }

    public void setTeamGoals(String teamGoals) {
        this.teamGoals = teamGoals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(myGoals);
        dest.writeString(teamGoals);

    }

    private MetricDetailItem(Parcel in) {
        title = in.readString();
        myGoals = in.readString();
        teamGoals = in.readString();

    }

    /**
     * CREATOR is the static field Android reads to rebuild instances from a Parcel, through the
     * private constructor.
     */
    public static final Creator<MetricDetailItem> CREATOR = new Creator<MetricDetailItem>() {
        @Override
        public MetricDetailItem createFromParcel(Parcel in) {
            return new MetricDetailItem(in);
        }

        @Override
        public MetricDetailItem[] newArray(int size) {
            return new MetricDetailItem[size];
        }
    };
}
