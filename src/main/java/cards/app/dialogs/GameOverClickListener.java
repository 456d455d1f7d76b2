package cards.app.dialogs;

import android.content.DialogInterface;

import net.garvavex.spider.SpiderActivity;

/**
 * Buttons of the game over dialog: its first starts over and its second opens the settings, as
 * the menu dialog's start over and preferences buttons do.
 */
public class GameOverClickListener extends GameMenuClickListener {
    public GameOverClickListener(SpiderActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive maps to start over; negative and neutral both map to preferences, so undo is
        // never reached from here.
        super.onClick(dialog, which == DialogInterface.BUTTON_POSITIVE
                ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
    }
}
