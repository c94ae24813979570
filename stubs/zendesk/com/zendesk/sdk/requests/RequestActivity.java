// Stand-in for the Zendesk support SDK's list of the user's requests: a plain screen.
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * One row (subject and description) for each request filed so far, in android.R.id.list.
 */
public class RequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setId(android.R.id.list);
        list.setOrientation(LinearLayout.VERTICAL);
        // This lists only requests filed through this stub since the last reset, whereas the SDK
        // loads the user's requests from the help desk.
        for (CreateRequest request : ZendeskConfig.INSTANCE.getRequests()) {
            TextView row = new TextView(this);
            row.setText(request.getSubject() + "\n" + request.getDescription());
            list.addView(row);
        }
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText("No requests yet");
            list.addView(empty);
        }
        setContentView(list);
    }
}
