/*
 * Maps the menu dialog's three buttons onto the activity: positive goes through
 * SpiderActivity.pauseGameStatic, negative saves the current game and then calls setupGame, and
 * neutral undoes the last move.
 */
package cards.app.dialogs;

import android.content.DialogInterface;

import net.garvavex.spider.SpiderActivity;

/**
 * Buttons of the dialog menu: preferences, start over and undo.
 */
public class GameMenuClickListener implements DialogInterface.OnClickListener {
    public final SpiderActivity activity;

    public GameMenuClickListener(SpiderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code matches no case and does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SpiderActivity.pauseGameStatic(activity);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                activity.game.save();
                activity.setupGame(false);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                activity.undoMove();
                break;
        }
    }
}
