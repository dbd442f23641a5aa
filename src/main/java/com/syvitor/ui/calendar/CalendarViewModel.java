/*
 * Holds the LiveData the calendar screen observes for out-of-office loads, and forwards requests
 * to an OutOfOfficeService it owns. loadOutOfOfficeEvents is asynchronous: the service reports
 * through loadEventsListSuccess or loadEventsListError. loadOutOfOfficeEventListBetween returns
 * its list directly.
 */
package com.syvitor.ui.calendar;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvitor.model.OutOfOfficeEvent;
import com.syvitor.model.Session;
import com.syvitor.service.rest.OutOfOfficeService;
import com.syvitor.service.rest.model.OutOfOfficeType;

import java.util.List;

public class CalendarViewModel extends ViewModel {
    /**
     * Exposed through getLoadOOOEventsListSuccess and getLoadOOOEventsListError; the fragment
     * re-reads the month when success posts true.
     */
    private MutableLiveData<Boolean> loadEventsListSuccess = new MutableLiveData<>();
    private MutableLiveData<String> loadEventsListError = new MutableLiveData<>();

    private MutableLiveData<List<OutOfOfficeType>> loadOutOfOfficeTypeListSuccess = new MutableLiveData<>();
    private MutableLiveData<String> loadOutOfOfficeTypeListError = new MutableLiveData<>();

    private OutOfOfficeService outOfOfficeService = new OutOfOfficeService();

    public void loadOutOfOfficeEvents(long fromTime, long toTime) {
        outOfOfficeService.loadOutOfOfficeList(fromTime, toTime, loadEventsListSuccess, loadEventsListError);
    }

    public void loadOutOfOfficeTypeList() {
        // The type list is requested only when Session.ACTIVITIES_ENABLED is false; otherwise the
        // call does nothing.
        if (!Session.ACTIVITIES_ENABLED)
        outOfOfficeService.loadOutOfOfficeTypeList(loadOutOfOfficeTypeListSuccess, loadOutOfOfficeTypeListError);
    }

    public List<OutOfOfficeEvent> loadOutOfOfficeEventListBetween(long fromTime, long toTime) {
        return outOfOfficeService.getOutOfOfficeEventListBetween(fromTime, toTime);
    }

    public MutableLiveData<Boolean> getLoadOOOEventsListSuccess() {
        return loadEventsListSuccess;
    }

    public MutableLiveData<String> getLoadOOOEventsListError() {
        return loadEventsListError;
    }
}
