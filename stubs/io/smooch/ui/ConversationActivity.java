// Stand-in for the chat SDK's conversation screen (not served): a plain screen with a title.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    public static void show(Context context) {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Conversation");
        setContentView(text);
    }
}
