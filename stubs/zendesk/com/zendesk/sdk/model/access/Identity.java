// Stand-in for the Zendesk support SDK's user identity.
package com.zendesk.sdk.model.access;

/**
 * Who the support requests are filed for.
 */
public interface Identity {
}
