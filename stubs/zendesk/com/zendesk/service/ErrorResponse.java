// Stand-in for the Zendesk support SDK's error description.
package com.zendesk.service;

/**
 * Why a support call failed.
 */
public interface ErrorResponse {

    String getReason();
}
