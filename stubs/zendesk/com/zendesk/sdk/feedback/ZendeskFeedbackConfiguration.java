// Stand-in for the Zendesk support SDK's contact form configuration.
package com.zendesk.sdk.feedback;

import java.util.List;

/**
 * What the contact form files with each request.
 */
public interface ZendeskFeedbackConfiguration {

    String getRequestSubject();

    List<String> getTags();

    String getAdditionalInfo();
}
