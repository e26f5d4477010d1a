/*
 * Shows the milestone history layout under its own title. The home arrow acts as the back button,
 * and menu items it does not handle go to ActivityBase.
 */
package arl.terminal.marinelogger.ui.view.history;

import android.os.Bundle;
import android.view.MenuItem;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.interfaces.IActivityBase;
import arl.terminal.marinelogger.ui.presenters.IView;
import arl.terminal.marinelogger.ui.view.ActivityBase;

public class HistoryActivity extends ActivityBase implements IActivityBase, IView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitle(R.string.title_history_log_activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The history item returns true without doing anything, so it never reaches the base class
        // handler. Home goes back, and any other id falls through to ActivityBase.
        switch (id) {
            case R.id.action_history:
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void invalidateSyncButtonState() {
        super.invalidateSyncButtonState();
    }
}
