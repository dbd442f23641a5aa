/*
 * Holds one calendar event's id, title, timestamp and all-day flag; matchesQuery expects a
 * two-Timestamp array and tests whether the date falls within it, both ends inclusive.
 */
package com.syvitor.calendar;

import java.sql.Timestamp;

public class DeviceCalendarEvent {
  public int id;
  public String title;
  public Timestamp date;
  public boolean allDay;

  public DeviceCalendarEvent(Integer id, String title, Timestamp date, boolean allDay){
    this.id = id;
    this.title = title;
    this.date = date;
    this.allDay = allDay;
  }

  public boolean matchesQuery(Object query){
    return date.compareTo(((Timestamp[])query)[0]) >=0 && date.compareTo(((Timestamp[])query)[1]) <=0;
  }
}
