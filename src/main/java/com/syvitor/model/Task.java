/*
 * Task data that is loaded in two steps: parseList builds summary tasks (id, title, status, viewed
 * flag) from parallel service arrays, and the Task(Task, SoapObject) constructor later makes a
 * detailed copy with dates, priority, notes and creator. isFullyLoaded reports whether the
 * detailed step has happened by checking both dates. Tasks sort case-insensitively by title, match
 * either a status list or a title, and render with bold text when not yet viewed.
 */
package com.syvitor.model;

import android.content.Context;

import com.syvitor.common.SimpleMap;
import com.syvitor.repository.RepositoryItem;
import com.syvitor.service.ServiceValueParser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Task extends RepositoryItem<Task> {

    public int id;
    public int deviceTaskId;
    public String title, response;
    public String status, priority;
    public String createdBy;
    public Timestamp startDate, endDate;
    public boolean hasTaskBeenViewed;

    public Task() {

    }


    public Task(int id, String title, String status, boolean hasTaskBeenViewed) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.hasTaskBeenViewed = hasTaskBeenViewed;
    }

    public int getId() {
        return id;
    }

    /**
     * Copies identity fields from the summary task and marks the copy as viewed; dates are parsed
     * in month/day/year form "MM/dd/yyyy".
     */
    public Task(Task baseTask, SoapObject soapObject) {
        this.id = baseTask.id;
        this.title = baseTask.title;
        this.status = baseTask.status;
        this.hasTaskBeenViewed = true;
        this.startDate = ServiceValueParser.readTimestamp(soapObject, "startDate", "MM/dd/yyyy");
        this.endDate = ServiceValueParser.readTimestamp(soapObject, "endDate", "MM/dd/yyyy");
        this.priority = ServiceValueParser.readString(soapObject, "priority");
        this.response = ServiceValueParser.readString(soapObject, "additionalNotes");
        this.createdBy = ServiceValueParser.readString(soapObject, "createdBy");

    }

    public String toString() {
        return this.title;
    }

    public int compareTo(Task otherTask) {
        return toString().compareToIgnoreCase(otherTask.toString());
    }

    /**
     * An ArrayList query is treated as a list of statuses, and the task matches if its status
     * equals any of them ignoring case; any other query is compared against the title.
     */
    public boolean matchesQuery(Object query) {
        if (query instanceof ArrayList) {
            for (String status : (List<String>) query) {
                if (this.status.equalsIgnoreCase(status))
                    return true;
            }
            return false;
        } else {
            String stringQuery = query.toString();
            return (this.title.equalsIgnoreCase(stringQuery));
        }
    }

    public SimpleMap toSimpleHashMap(Context context) {
        SimpleMap item = new SimpleMap();
        item.put("title", this.title);
        item.put("details", this.status);
        // Unviewed tasks are rendered bold and viewed ones normal.
        item.put("typeFace", this.hasTaskBeenViewed ? "normal" : "bold");
        return item;
    }

    public static List<Task> parseList(SoapObject soapObject) {
        Integer[] ids = ServiceValueParser.readIntegerList(soapObject, "taskIds");
        String[] titles = ServiceValueParser.readStringList(soapObject, "taskTitles");
        String[] statuses = ServiceValueParser.readStringList(soapObject, "statuses");
        Boolean[] viewStatuses = ServiceValueParser.readBooleanList(soapObject, "hasTaskBeenViewed");

        List<Task> taskList = new ArrayList<Task>();
        for (int count = 0; count < ids.length; count++) {
                // Ids of -1 are skipped; titles, statuses and viewed flags are read at the same
                // index to stay aligned.
                if (ids[count] != -1) {
                    taskList.add(
                            new Task(ids[count], titles[count], statuses[count], viewStatuses[count])
                    );

                }
        }
        return taskList;
    }

    /**
     * Only the detail constructor sets both dates, so summary tasks from parseList report false.
     */
    public boolean isFullyLoaded() {
        return this.startDate != null && this.endDate != null;
    }

}
