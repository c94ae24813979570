// Stand-in for the Zendesk support SDK's plain error.
package com.zendesk.service;

/**
 * An error that carries only its reason.
 */
public class ErrorResponseAdapter implements ErrorResponse {

    private final String reason;

    public ErrorResponseAdapter(String reason) {
        this.reason = reason;
    }

    @Override
    public String getReason() {
        return reason;
    }
}
