package com.zaldalor.shipping.ui.controls.activities.arlComments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;

/**
 * The comments screen: the user types a comment and taps Save; a non-empty comment goes back as
 * ArlCommentConfiguration.EXTRA_COMMENT with RESULT_OK, an empty one is not returned.
 */
public class ArlCommentsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arl_activity_comments);
        setTitle(R.string.arl_comments_title);
        findViewById(R.id.arl_comment_save_button).setOnClickListener(v -> save());
    }

    private void save() {
        String text = ((EditText) findViewById(R.id.arl_comment_edit_text)).getText().toString().trim();
        if (text.isEmpty()) {
            // Cancelled with no data for an empty or whitespace-only comment.
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            // Sent as a Serializable extra; the transient fields list is not carried with it.
            data.putExtra(ArlCommentConfiguration.EXTRA_COMMENT, new CommentItem(text));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
