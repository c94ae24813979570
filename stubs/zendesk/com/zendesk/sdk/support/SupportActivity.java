// Stand-in for the Zendesk support SDK's help centre: a plain screen.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * The FAQs: names the help centre the support settings point at (android.R.id.text1).
 */
public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        // This shows only the configured address, whereas the SDK's screen loads help centre
        // articles from it.
        String url = ZendeskConfig.INSTANCE.getZendeskUrl();
        text.setText(url != null ? "FAQs at " + url : "FAQs are not available: support is not initialised");
        setContentView(text);
    }

    public static class Builder {

        public Builder() {
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }
}
