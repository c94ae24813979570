// Stand-in for the Zendesk support SDK's request provider: files requests into ZendeskConfig's memory.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

/**
 * Files support requests for the identity set on ZendeskConfig; answers on the main thread.
 */
public class ZendeskRequestProvider {

    public ZendeskRequestProvider() {
    }

    public void createRequest(final CreateRequest request, final ZendeskCallback<CreateRequest> callback) {
        final ZendeskConfig config = ZendeskConfig.INSTANCE;
        final String error;
        if (!config.isInitialized() || config.getIdentity() == null) {
            error = "Support is not initialised";
        } else if (request.getDescription() == null || request.getDescription().trim().isEmpty()) {
            error = "A request needs a description";
        } else {
            error = null;
            if (config.getIdentity() instanceof AnonymousIdentity) {
                request.setEmail(((AnonymousIdentity) config.getIdentity()).getEmail());
            }
            // The request is only kept in ZendeskConfig's memory, whereas the SDK sends it to the
            // help desk over the network.
            config.getRequests().add(request);
        }
        ZendeskConfig.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(request);
                } else {
                    callback.onError(new ErrorResponseAdapter(error));
                }
            }
        });
    }
}
