package com.syvitor.service.rest;

/**
 * Result holder: success value or error string resource id.
 */
public class BaseResult<T> {

    /**
     * error is 0 when built with a success value; success is null when built with an error.
     */
    private int error;
    private T success;

    public BaseResult(T success) {
        this.success = success;
    }

    public BaseResult(int error) {
        this.error = error;
    }

    public T getSuccess() {
        return success;
    }

    public int getError() {
        return error;
    }

}
