/*
 * Marks the activity's canvas dirty when the menu dialog closes, so the board under the dialog is
 * drawn again; GameOverDismissListener inherits this unchanged.
 */
package cards.app.dialogs;

import android.content.DialogInterface;

import net.garvavex.spider.SpiderActivity;

/**
 * Redraws the board once the menu dialog is gone.
 */
public class GameMenuDismissListener implements DialogInterface.OnDismissListener {
    public final SpiderActivity activity;

    public GameMenuDismissListener(SpiderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.canvas.markDirty();
    }
}
