package cards.app.dialogs;

import android.content.DialogInterface;

import net.garvavex.spider.SpiderActivity;

/**
 * Buttons of the game over dialog: start over and settings.
 */
public class GameOverClickListener implements DialogInterface.OnClickListener {
    public final SpiderActivity activity;

    public GameOverClickListener(SpiderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.game.save();
            activity.setupGame(false);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            SpiderActivity.pauseGameStatic(activity);
        }
    }
}
