/*
 * Carries the outcome of an asynchronous API call: a Success holding untyped data or an Error
 * holding an exception. Because the constructor is private, only the nested classes can extend it.
 */
package com.syvitor.service.rest;

public class ApiResult {

    public Object data;
    public Exception exception;

    private ApiResult() {
    }

    public static class Success<T> extends ApiResult {

        public Success(T data) {
            super();
            this.data = data;
        }

        @SuppressWarnings("unchecked")
        public T getData() {
            return (T) data;
        }

    }

    public static class Error extends ApiResult {

        public Error(Exception e) {
            super();
            this.exception = e;
        }

        public Exception getException() {
            return exception;
        }
    }



    @Override
    public String toString() {
        // Inside this class, Error resolves to the nested ApiResult.Error, which shadows
        // java.lang.Error.
        if (this instanceof Success) {
            return "Success[data=" + data.toString() + "]";
        } else if (this instanceof Error) {
            return "Error[exception=" + exception.toString() + "]";
        }
        return "";
    }


}
