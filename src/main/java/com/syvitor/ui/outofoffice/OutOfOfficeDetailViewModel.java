/*
 * Connects the out-of-office detail screen to OutOfOfficeService. Create, update and delete pass
 * the service a success and an error MutableLiveData, which the service fills when the request
 * ends, and the screen observes those through the getters. The event-type list and a single event
 * by id are instead returned straight from the service to the caller. The service and every
 * LiveData field are created with the ViewModel, so they live as long as it does and are shared by
 * every observer.
 */
package com.syvitor.ui.outofoffice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.syvitor.model.OutOfOfficeEvent;
import com.syvitor.service.rest.OutOfOfficeService;
import com.syvitor.service.rest.model.OutOfOfficeModel;
import com.syvitor.service.rest.model.OutOfOfficeType;

import java.util.List;

import retrofit2.Response;

public class OutOfOfficeDetailViewModel extends ViewModel {

    /**
     * There is one success/error pair per request: the create pair carries the Retrofit response,
     * update carries an Integer and delete carries a String.
     */
    private MutableLiveData<Response<JsonObject>> createEventSuccess = new MutableLiveData<>();
    private MutableLiveData<String> createEventError = new MutableLiveData<>();
    private MutableLiveData<String> deleteOutOfOfficeSuccess = new MutableLiveData<>();
    private MutableLiveData<String> deleteOutOfOfficeError = new MutableLiveData<>();
    private MutableLiveData<Integer> updateOutOfOfficeSuccess = new MutableLiveData<>();
    private MutableLiveData<String> updateOutOfOfficeError = new MutableLiveData<>();
    private MutableLiveData<OutOfOfficeEvent> outOfOfficeByIdSuccess = new MutableLiveData<>();
    private MutableLiveData<String> outOfOfficeByIdError = new MutableLiveData<>();

    private OutOfOfficeService service = new OutOfOfficeService();

    /**
     * The LiveData pair is handed over so that the service posts the outcome; this method returns
     * before that happens.
     */
    void deleteOutOfOfficeEvent(int outOfOfficeEventId) {
        service.deleteOutOfOfficeItem(outOfOfficeEventId, deleteOutOfOfficeSuccess, deleteOutOfOfficeError);
    }

    void updateOutOfOfficeEvent(int eventId, OutOfOfficeModel outOfOfficeEvent) {
        service.updateOutOfficeItem(eventId, outOfOfficeEvent, updateOutOfOfficeSuccess, updateOutOfOfficeError);
    }

    /**
     * The list is returned synchronously, and the activity calls this before it builds the spinner
     * adapter from the result.
     */
    List<OutOfOfficeType> loadOutOfOfficeEventTypes(){
        return service.loadOutOfOfficeEventTypes();
    }

    void createOutOfOfficeItem(OutOfOfficeModel outOfOffice) {
        service.createOutOfOfficeItem(outOfOffice, createEventSuccess, createEventError);
    }

    OutOfOfficeEvent getOutOfOfficeById(int id){
        return service.getOutOfOfficeEventById(id);
    }

    //getters
    MutableLiveData<Response<JsonObject>> getCreateEventSuccess() {
        return createEventSuccess;
    }

    MutableLiveData<String> getCreateEventError() {
        return createEventError;
    }

    MutableLiveData<String> getDeleteOutOfOfficeSuccess() {
        return deleteOutOfOfficeSuccess;
    }

    MutableLiveData<String> getDeleteOutOfOfficeError() {
        return deleteOutOfOfficeError;
    }

    MutableLiveData<Integer> getUpdateOutOfOfficeSuccess() {
        return updateOutOfOfficeSuccess;
    }

    MutableLiveData<String> getUpdateOutOfOfficeError() {
        return updateOutOfOfficeError;
    }

    MutableLiveData<OutOfOfficeEvent> getOutOfOfficeByIdSuccess() {
        return outOfOfficeByIdSuccess;
    }

    MutableLiveData<String> getOutOfOfficeByIdError() {
        return outOfOfficeByIdError;
    }
}
