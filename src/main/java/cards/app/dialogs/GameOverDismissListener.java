package cards.app.dialogs;

import net.garvavex.spider.SpiderActivity;

/**
 * Redraws the board once the game over dialog is gone, as the menu's listener does.
 */
public class GameOverDismissListener extends GameMenuDismissListener {
    /**
     * Adds nothing; onDismiss is inherited unchanged.
     */
    public GameOverDismissListener(SpiderActivity activity) {
        super(activity);
    }
}
