// Stand-in for the Zendesk support SDK's ticket custom field.
package com.zendesk.sdk.model;

/**
 * A ticket field id and its value.
 */
public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
