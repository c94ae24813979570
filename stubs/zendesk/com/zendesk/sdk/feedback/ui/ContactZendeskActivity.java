// Stand-in for the Zendesk support SDK's contact form: a plain screen that files a request.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

/**
 * A message field (android.R.id.edit) and a send button (android.R.id.button1). The request takes
 * its subject, tags and additional info from the contact configuration; the screen closes once it
 * is filed.
 */
public class ContactZendeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ZendeskFeedbackConfiguration configuration = ZendeskConfig.INSTANCE.getContactConfiguration();
        // This stub builds a bare form in code, with the platform ids android.R.id.title, edit and
        // button1 and fixed English texts, unlike the SDK's contact screen, which inflates its own
        // layout and string resources.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(configuration != null ? configuration.getRequestSubject() : "Contact us");
        final EditText message = new EditText(this);
        message.setId(android.R.id.edit);
        message.setHint("How can we help?");
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(configuration, message.getText().toString());
            }
        });
        layout.addView(title);
        layout.addView(message);
        layout.addView(send);
        setContentView(layout);
    }

    private void send(ZendeskFeedbackConfiguration configuration, String message) {
        CreateRequest request = new CreateRequest();
        if (configuration != null) {
            request.setSubject(configuration.getRequestSubject());
            request.setTags(configuration.getTags());
            String info = configuration.getAdditionalInfo();
            message = info == null || info.isEmpty() ? message : message + "\n\n" + info;
        }
        request.setDescription(message);
        new ZendeskRequestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                finish();
            }

            @Override
            public void onError(ErrorResponse error) {
                Toast.makeText(ContactZendeskActivity.this, error.getReason(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
