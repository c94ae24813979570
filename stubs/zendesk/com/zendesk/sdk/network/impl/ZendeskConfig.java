// Stand-in for the Zendesk support SDK's configuration: settings, identity and created requests kept in memory.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.CustomField;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;
import java.util.ArrayList;
import java.util.List;

/**
 * The support settings of the app. init checks the settings and answers on the main thread; the
 * requests filed through ZendeskRequestProvider are kept here.
 */
public enum ZendeskConfig {
    INSTANCE;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean reachable = true;
    private String zendeskUrl;
    private String appId;
    private Identity identity;
    private List<CustomField> customFields = new ArrayList<>();
    private ZendeskFeedbackConfiguration contactConfiguration;
    private final List<CreateRequest> requests = new ArrayList<>();

    /**
     * This stub checks the arguments locally and makes no network call, whereas the SDK fetches
     * the app's settings from the help desk during init.
     */
    public void init(Context context, String zendeskUrl, String appId, String oauthClientId,
                     final ZendeskCallback<String> callback) {
        final String error;
        if (!reachable) {
            error = "The support service cannot be reached";
        } else if (zendeskUrl == null || !zendeskUrl.startsWith("https://") || isBlank(appId) || isBlank(oauthClientId)) {
            error = "Invalid support settings";
        } else {
            error = null;
            this.zendeskUrl = zendeskUrl;
            this.appId = appId;
        }
        Logger.d("init " + zendeskUrl + (error == null ? "" : ": " + error));
        final String url = zendeskUrl;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(url);
                } else {
                    callback.onError(new ErrorResponseAdapter(error));
                }
            }
        });
    }

    public void setCustomFields(List<CustomField> fields) {
        customFields = new ArrayList<>(fields);
    }

    public void setContactConfiguration(ZendeskFeedbackConfiguration config) {
        contactConfiguration = config;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /** Whether the support service answers; a stand-in switch to play an outage. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** Forgets the settings, the identity and the requests. */
    public void reset() {
        reachable = true;
        zendeskUrl = null;
        appId = null;
        identity = null;
        customFields = new ArrayList<>();
        contactConfiguration = null;
        requests.clear();
    }

    public boolean isInitialized() {
        return zendeskUrl != null;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public Identity getIdentity() {
        return identity;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public ZendeskFeedbackConfiguration getContactConfiguration() {
        return contactConfiguration;
    }

    public List<CreateRequest> getRequests() {
        return requests;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
