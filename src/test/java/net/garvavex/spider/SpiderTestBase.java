package net.garvavex.spider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.game.core.Pile;
import app.geometry.Point;
import cards.app.core.spider.SpiderGame;

/** Starts SpiderActivity with chosen preferences and plays it by touch and keys. */
@RunWith(RobolectricTestRunner.class)
public abstract class SpiderTestBase {
    ActivityController<SpiderActivity> controller;
    SpiderActivity activity;
    SpiderGame game;

    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        // This is the default preferences file name (package name plus "_preferences", private
        // mode), so the activity reads these values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    }

    /** Preferences as key/value pairs: Boolean values are stored as booleans, others as strings. */
    SpiderActivity start(Object... preferences) {
        SharedPreferences.Editor editor = prefs().edit();
        // Reads key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < preferences.length; i += 2) {
            if (preferences[i + 1] instanceof Boolean) {
                editor.putBoolean((String) preferences[i], (Boolean) preferences[i + 1]);
            } else {
                editor.putString((String) preferences[i], String.valueOf(preferences[i + 1]));
            }
        }
        // Committed before the activity is built so its onCreate sees the values.
        editor.commit();
        controller = Robolectric.buildActivity(SpiderActivity.class).setup();
        activity = controller.get();
        game = activity.game;
        // Lets 50 ms of posted start-up work run before a test touches the board.
        idle(50);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Replaces a pile's cards; cards below depth lie face down. */
    static void deal(Pile pile, int depth, int... cards) {
        // Example: deal(p, 1, 0xC8, 0xF5) leaves 0xC8 face down and 0xF5 face up.
        pile.clear();
        pile.addCards(cards);
        pile.setDepth(depth);
    }

    /** Empties every column, reserve and foundation. */
    void clearBoard() {
        for (Pile pile : game.piles) {
            pile.clear();
        }
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the cards from index up in one pile by (dx, dy) pixels, then lets moves run. */
    void dragBy(Pile from, int index, int dx, int dy) {
        Point p = from.getCardPosition(index);
        // The touch lands at the card's horizontal centre, 2 px below its top edge.
        int x = p.x + game.cardWidth / 2;
        int y = p.y + 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Drags the cards from index up to half a card below the top of another pile. */
    void drag(Pile from, int index, Pile to) {
        Point p = from.getCardPosition(index);
        Point q = to.getCardPosition(to.size());
        // Aims at the slot the next card would take, plus half a card height down; with cardHeight
        // 100 that is 50 px further.
        dragBy(from, index, q.x - p.x, q.y - p.y + game.cardHeight / 2);
    }

    void tap(Pile pile) {
        // On an empty pile this taps the first card slot; otherwise the top card.
        Point p = pile.getCardPosition(Math.max(pile.size() - 1, 0));
        touch(MotionEvent.ACTION_DOWN, p.x + 2, p.y + 2);
        touch(MotionEvent.ACTION_UP, p.x + 2, p.y + 2);
    }

    /** Sends a key press; the d-pad centre acts on release, the others on press. */
    void press(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Clicks a button of the dialog shown last and lets its message run. */
    static void click(int button) {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle(10);
    }

    static int[] run(int suit, int fromRank, int toRank) {
        // toRank must be at most fromRank + 1; beyond that the size is negative and this throws.
        int[] cards = new int[fromRank - toRank + 1];
        for (int i = 0; i < cards.length; i++) {
            // Example: run(0xF0, 13, 2) gives 12 cards, 0xFD down to 0xF2, each rank ORed into the
            // suit bits.
            cards[i] = suit | (fromRank - i);
        }
        return cards;
    }
}
