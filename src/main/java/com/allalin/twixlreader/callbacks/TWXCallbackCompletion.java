package com.allalin.twixlreader.callbacks;

public interface TWXCallbackCompletion {

    /**
     * @param error Null or empty on success, else the error to show
     */
    void complete(String error);
}
