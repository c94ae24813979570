// Stand-in for the Zendesk support SDK's base contact form configuration.
package com.zendesk.sdk.feedback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact configuration with no tags and no additional info.
 */
public abstract class BaseZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration, Serializable {

    public BaseZendeskFeedbackConfiguration() {
    }

    @Override
    public abstract String getRequestSubject();

    @Override
    public List<String> getTags() {
        return new ArrayList<>();
    }

    @Override
    public String getAdditionalInfo() {
        return "";
    }
}
