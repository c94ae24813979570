// Stand-in for the Zendesk support SDK's new support request.
package com.zendesk.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A support request: subject, description, tags and the requester's email.
 */
public class CreateRequest {

    private String subject;
    private String description;
    private String email;
    private List<String> tags = new ArrayList<>();

    public CreateRequest() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
