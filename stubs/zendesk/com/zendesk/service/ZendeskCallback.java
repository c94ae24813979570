// Stand-in for the Zendesk support SDK's result callback.
package com.zendesk.service;

/**
 * Receives the result of a support call on the main thread.
 */
public abstract class ZendeskCallback<T> {

    public ZendeskCallback() {
    }

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
