/*
 * Drives SpiderActivity as a player would, through the SpiderTestBase helpers that start it with
 * chosen preferences, deal exact cards onto piles, send touches and keys, and advance the main
 * looper by set amounts of simulated time. Each test reads back pile contents, face-down depths,
 * move counts, score and view state. The idle lengths separate an animation still under way from
 * one that has finished. A test may call start again to build a fresh activity, and preferences
 * committed earlier stay in place for it.
 */
package net.garvavex.spider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Pile;
import app.ui.focus.FocusableChild;
import cards.app.core.spider.SpiderGame;
import net.garvavex.solitaire.OptionsActivity;
import net.garvavex.spider_free.R;

/** The game screen, played through SpiderActivity with touches, keys and dialog buttons. */
public class SpiderActivityTest extends SpiderTestBase {

    /**
     * Copies a pile's card list into an int array in list order, with the card added last at the
     * end, so assertArrayEquals can compare it.
     */
    static int[] cards(Pile pile) {
        return pile.cards.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Puts a '|' after each pile's serialized form, giving one string that equals another only
     * when every pile matches; used to check that a save or a reload kept the board.
     */
    static String board(SpiderGame game) {
        StringBuilder sb = new StringBuilder();
        for (Pile pile : game.piles) {
            sb.append(pile.serialize(null, null)).append('|');
        }
        return sb.toString();
    }

    @Test
    public void newDealLaysOutColumnsAndReservesWithTheChosenSuits() {
        start();
        // Levels 0, 1 and 2 deal one, two and four suits, so each distinct card is expected 8 /
        // suits times: 8, 4 or 2 copies.
        int[] suitsByLevel = {1, 2, 4};
        for (int level = 0; level < 3; level++) {
            // The level is committed before the refresh click so that the new deal is made with
            // it.
            prefs().edit().putString("difficulty_level", String.valueOf(level)).commit();
            activity.findViewById(R.id.button_refresh).performClick();
            SpiderGame game = activity.game;
            Map<Integer, Integer> copies = new HashMap<>();
            Set<Integer> suits = new HashSet<>();
            // Ten columns hold 6, 6, 6, 6 and then six 5s, 54 cards in all, and a depth one less
            // than the size leaves only the top card face up.
            int[] columns = {6, 6, 6, 6, 5, 5, 5, 5, 5, 5};
            for (int i = 0; i < 10; i++) {
                assertEquals(columns[i], game.stacks[i].size());
                assertEquals(columns[i] - 1, game.stacks[i].getDepth());
            }
            for (Pile pile : game.piles) {
                // Piles of this type must hold ten cards each, while every pile still feeds the
                // copy and suit counts.
                if (pile instanceof app.ui.drag.WrapCardGroup) {
                    assertEquals(10, pile.size());
                }
                for (int card : pile.cards) {
                    copies.merge(card, 1, Integer::sum);
                    suits.add(CardDrawer.getSuit(card));
                }
            }
            assertEquals(suitsByLevel[level], suits.size());
            for (int count : copies.values()) {
                assertEquals(8 / suitsByLevel[level], count);
            }
        }
    }

    @Test
    public void touchDragMovesTheRunAndARefusedDropOrATapPutsItBack() {
        start();
        // Column 0 gets one face-down card under one face-up card, so moving index 1 should turn
        // the remaining card up.
        deal(game.stacks[0], 1, 0xC8, 0xF5);
        deal(game.stacks[1], 0, 0xE6);
        deal(game.stacks[2], 0, 0xE9);
        drag(game.stacks[0], 1, game.stacks[1]);
        // At 15 ms the card is still sliding, so column 1 keeps its single card; after two seconds
        // the move has landed.
        idle(15);
        assertEquals("the slide is still under way", 1, game.stacks[1].size());
        idle(2000);
        assertArrayEquals(new int[]{0xE6, 0xF5}, cards(game.stacks[1]));
        assertEquals(0, game.stacks[0].getDepth());
        assertEquals(1, game.moveCount);

        // This drop onto column 2 is refused, and the one-pixel drag acts as a tap; both leave the
        // cards where they were and moveCount at 1.
        drag(game.stacks[1], 1, game.stacks[2]);
        idle(2000);
        dragBy(game.stacks[1], 1, 1, 1);
        idle(100);
        assertArrayEquals(new int[]{0xE6, 0xF5}, cards(game.stacks[1]));
        assertArrayEquals(new int[]{0xE9}, cards(game.stacks[2]));
        assertEquals(1, game.moveCount);
    }

    @Test
    public void tappingAReserveDealsOneCardOnEachColumnAsOneStep() {
        start();
        int[] sizes = new int[10];
        for (int i = 0; i < 10; i++) {
            sizes[i] = game.stacks[i].size();
        }
        // Index 9 is the last of the reserve's ten cards, and the assertion below expects it on
        // column 0, just above that column's earlier cards.
        int top = game.reserves[4].cards.get(9);
        tap(game.reserves[4]);
        // Ten seconds covers the slides of all ten dealt cards.
        idle(10000);
        for (int i = 0; i < 10; i++) {
            assertEquals(sizes[i] + 1, game.stacks[i].size());
        }
        assertEquals(top, game.stacks[0].cards.get(sizes[0]).intValue());
        assertEquals(0, game.reserves[4].size());
        // The neighbouring reserve keeps its ten cards, so the tap emptied the tapped reserve
        // alone.
        assertEquals(10, game.reserves[3].size());
        // The history index stays at 0 after ten cards moved, which the test takes as the deal
        // being recorded as a single step.
        assertEquals(0, app.solitaire.pile.action.ActionManager.getInstance().historyIndex);
    }

    @Test
    public void aCompletedRunGoesToTheFirstEmptyFoundationAndAShortRunStays() {
        // Auto moves are not animated here, so a completed run reaches its foundation within 30
        // ms.
        start("animate_auto_moves", false);
        // Foundation 0 already holds a thirteen-card run, so the completed run must skip it and
        // land on foundation 1.
        deal(game.foundations[0], 0, run(0xE0, 13, 1));
        // run(0xF0, 13, 2) yields twelve cards, 0xF0 or'd with ranks 13 down to 2; dropping 0xF1
        // on top makes thirteen.
        deal(game.stacks[0], 0, run(0xF0, 13, 2));
        deal(game.stacks[1], 0, 0xF1);
        int[] broken = run(0xF0, 13, 2);
        // Index 6 holds rank 13 - 6 = 7; swapping in 0xE7 still gives thirteen cards after the
        // drop but breaks the run, so it stays in column 2.
        broken[6] = 0xE7;
        deal(game.stacks[2], 0, broken);
        deal(game.stacks[3], 0, 0xF1);
        drag(game.stacks[1], 0, game.stacks[0]);
        idle(30);
        assertEquals(13, game.foundations[1].size());
        assertTrue(game.stacks[0].isEmpty());
        drag(game.stacks[3], 0, game.stacks[2]);
        idle(100);
        assertEquals(13, game.stacks[2].size());
        assertTrue(game.foundations[2].isEmpty());
        // The expected score is written as the starting 500, less 2 over the two drags, plus 200
        // for the one run that left for a foundation.
        assertEquals(500 - 2 + 200, game.getScore());

        // A fresh activity with animated auto moves: after 100 ms the run is still sliding, and
        // after five more seconds all thirteen cards have arrived.
        start("animate_auto_moves", true);
        deal(game.stacks[0], 0, run(0xF0, 13, 2));
        deal(game.stacks[1], 0, 0xF1);
        drag(game.stacks[1], 0, game.stacks[0]);
        idle(100);
        assertTrue("animated, the run is still sliding", game.foundations[0].size() < 13);
        idle(5000);
        assertEquals(13, game.foundations[0].size());
    }

    @Test
    public void undoTakesBackTheMoveWithTheRunItCompletedAndTheCardTurn() {
        start("animate_auto_moves", false);
        // Column 0 is 0xC8 face down under the twelve-card run, so completing the run also turns
        // 0xC8 face up.
        int[] column = new int[13];
        column[0] = 0xC8;
        System.arraycopy(run(0xF0, 13, 2), 0, column, 1, 12);
        deal(game.stacks[0], 1, column);
        deal(game.stacks[1], 0, 0xF1);
        drag(game.stacks[1], 0, game.stacks[0]);
        idle(100);
        assertEquals(0, game.stacks[0].getDepth());
        // One undo through the on-screen back button must restore the run, the face-down 0xC8, the
        // dropped 0xF1 and the empty foundation together.
        activity.findViewById(R.id.button_back).performClick();
        idle(100);
        assertArrayEquals(column, cards(game.stacks[0]));
        assertEquals(1, game.stacks[0].getDepth());
        assertArrayEquals(new int[]{0xF1}, cards(game.stacks[1]));
        assertTrue(game.foundations[0].isEmpty());
    }

    @Test
    public void hardwareBackUndoesWhenBackTypeIsZero() {
        // With back_type 0 the on-screen back button is hidden and the hardware back key undoes
        // instead of closing the activity.
        start("back_type", "0", "animate_auto_moves", false);
        assertEquals(View.GONE, activity.backButton.getVisibility());
        // The reserve's cards are kept before the deal so the undo can be checked card for card.
        int[] reserve = cards(game.reserves[4]);
        tap(game.reserves[4]);
        idle(200);
        assertTrue(game.reserves[4].isEmpty());
        press(KeyEvent.KEYCODE_BACK);
        idle(100);
        assertArrayEquals(reserve, cards(game.reserves[4]));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dpadPicksARunMovesToATargetDropsAndDeals() {
        start("animate_auto_moves", false);
        // The board is emptied first so that only the piles dealt below hold cards.
        clearBoard();
        deal(game.stacks[0], 1, 0xC8, 0xF7, 0xF6, 0xF5);
        deal(game.stacks[1], 0, 0xE8);
        deal(game.reserves[0], 0, run(0xD0, 10, 1));
        // Right puts column 0 in focus with the picked index at 1, its lowest face-up card, so all
        // three face-up cards are picked.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        FocusableChild source = (FocusableChild) game.stacks[0].getView();
        assertEquals(1, source.index);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("down shrinks the picked run", 2, source.index);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("up grows it again", 1, source.index);
        // Centre picks the run, right moves on to column 1, and centre drops it onto 0xE8; column
        // 0's face-down card then turns up.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        idle(100);
        assertArrayEquals(new int[]{0xE8, 0xF7, 0xF6, 0xF5}, cards(game.stacks[1]));
        assertEquals(0, game.stacks[0].getDepth());

        // After three presses down, reserve 0 is marked elevated and centre deals its cards.
        for (int i = 0; i < 3; i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(game.reserves[0].elevated);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        idle(100);
        assertTrue(game.reserves[0].isEmpty());
        // Column 1 grows from four cards to five, and the move count of 2 covers the drop and the
        // deal.
        assertEquals(5, game.stacks[1].size());
        assertEquals(2, game.moveCount);
    }

    @Test
    public void statusBarRefreshesTimeAndScore() {
        start();
        // The seconds are parsed from the text after "Time: "; two seconds of idling must raise
        // them by exactly 2.
        int before = Integer.parseInt(activity.timeView.getText().toString().replace("Time: ", ""));
        idle(2000);
        int after = Integer.parseInt(activity.timeView.getText().toString().replace("Time: ", ""));
        assertEquals(before + 2, after);
        assertEquals("Score: 500", activity.scoreView.getText().toString());
    }

    @Test
    public void gameOverDialogShowsScoreAndTimeAndStartsOver() {
        start("animate_auto_moves", false);
        clearBoard();
        // Seven foundations hold full runs, so completing the eighth in column 0 ends the game.
        for (int i = 0; i < 7; i++) {
            deal(game.foundations[i], 0, run(0xF0, 13, 1));
        }
        deal(game.stacks[0], 0, run(0xF0, 13, 2));
        deal(game.stacks[1], 0, 0xF1);
        drag(game.stacks[1], 0, game.stacks[0]);
        idle(100);
        assertTrue(game.finished);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("Score: 1299"));
        // The message gives time in whole seconds, the elapsed milliseconds divided by 1000 with
        // integer division.
        assertTrue(message, message.contains("time: " + game.getElapsedTime() / 1000 + " seconds"));
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button starts over: a new game object, not finished, with column 0 at a
        // fresh deal's six cards.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(game, activity.game);
        assertFalse(activity.game.finished);
        assertEquals(6, activity.game.stacks[0].size());
    }

    @Test
    public void menuKeyTogglesTheBarWhoseButtonsOpenOptionsAndDealAgain() {
        // Menu type 0 uses a bar hidden at start; the menu key shows it and dealing again hides
        // it.
        start("game_menu_type", "0");
        assertEquals(View.GONE, activity.menu.getVisibility());
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.menu.getVisibility());
        activity.findViewById(R.id.button_refresh).performClick();
        assertNotSame(game, activity.game);
        assertEquals(View.GONE, activity.menu.getVisibility());
        activity.findViewById(R.id.button_menu).performClick();
        // Options are started for a result, which the reload test below delivers back.
        Intent options = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
    }

    @Test
    public void dialogMenuUndoesStartsOverAndOpensPreferences() {
        // Menu type 1 shows a dialog on the menu key instead: neutral undoes, negative deals again
        // and positive opens options.
        start("game_menu_type", "1", "animate_auto_moves", false);
        int[] reserve = cards(game.reserves[4]);
        tap(game.reserves[4]);
        idle(200);
        assertTrue(game.reserves[4].isEmpty());
        press(KeyEvent.KEYCODE_MENU);
        click(DialogInterface.BUTTON_NEUTRAL);
        idle(100);
        assertArrayEquals(reserve, cards(game.reserves[4]));
        press(KeyEvent.KEYCODE_MENU);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNotSame(game, activity.game);
        press(KeyEvent.KEYCODE_MENU);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(OptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void optionsKeepTheirRulesAndTheGameReloadsWithTheNewValues() {
        start("game_menu_type", "0");
        activity.findViewById(R.id.button_menu).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        OptionsActivity options = org.robolectric.Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
        // The message ties this to scaling being unavailable on small screens, such as the default
        // test screen.
        assertFalse("small screens cannot scale", options.scalePref.isEnabled());
        assertTrue(options.animateAutoMovesPref.isEnabled());
        // A new checkbox keyed enable_auto_moves is assigned so updatePreferenceStates has one to
        // read; with that setting off, the animation setting is disabled.
        options.enableAutoMovesPref = new android.preference.CheckBoxPreference(options);
        options.enableAutoMovesPref.setKey("enable_auto_moves");
        prefs().edit().putBoolean("enable_auto_moves", false).commit();
        options.updatePreferenceStates(prefs());
        assertFalse(options.animateAutoMovesPref.isEnabled());

        // A preference whose key is a URL opens, when clicked, a chooser wrapping a view intent
        // for that URL.
        android.preference.Preference link = new android.preference.Preference(options);
        link.setKey("http://example.org/help");
        options.onPreferenceTreeClick(options.getPreferenceScreen(), link);
        Intent chooser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.org/help", view.getDataString());
        // Releasing the menu key closes the options screen.
        options.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(options.isFinishing());

        // The board is kept before the result comes back, to show that the reload keeps the same
        // cards while taking up use_timer off.
        String before = board(game);
        prefs().edit().putBoolean("use_timer", false).commit();
        shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        assertEquals(before, board(activity.game));
        assertEquals(View.GONE, activity.timeView.getVisibility());
    }

    @Test
    public void theGameIsSavedOnStopAndOnlyAFullSaveIsRestored() {
        start("animate_auto_moves", false);
        tap(game.reserves[4]);
        idle(100);
        String before = board(game);
        // Pausing and stopping saves the game; the key for column 0 holds the same serialized text
        // as the pile.
        controller.pause().stop();
        assertEquals(game.stacks[0].serialize(null, null), prefs().getString("Spider_stack_0", null));
        // A new activity restores the board and the move count of the one reserve deal.
        start();
        assertEquals(before, board(game));
        assertEquals(1, game.moveCount);
        controller.pause().stop();

        // With save_session off a fresh game is dealt, so reserve 4 is full again.
        start("save_session", false);
        assertEquals(10, game.reserves[4].size());
        // With one saved reserve key removed the save is incomplete, so even with save_session on
        // a fresh deal is made instead of a partial restore.
        prefs().edit().remove("Spider_reserve_0").commit();
        start("save_session", true);
        assertEquals(10, game.reserves[4].size());
    }

    @Test
    public void rotationLaysThePilesOutAgainAndTheRotateButtonFlips() {
        // With auto_rotate off the rotate button is shown, and clicking it requests landscape.
        start("auto_rotate", false);
        assertEquals(View.VISIBLE, activity.rotateButton.getVisibility());
        activity.rotateButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Landscape qualifiers plus a configuration change make the piles lay out again, with
        // columns a tenth of the screen width apart.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 10, game.stacks[1].bounds.left - game.stacks[0].bounds.left);
        // layoutChanged stays set until the looper runs for 50 ms, and the renderer's card width
        // follows the game's.
        assertTrue(game.layoutChanged);
        assertEquals(game.cardWidth, ((CardRenderer) CardDrawer.renderer).cardWidth);
        idle(50);
        assertFalse(game.layoutChanged);
    }

    @Test
    public void theTockPlaysAfterACardMoveOnlyWithSoundOn() {
        start("animate_auto_moves", false);
        tap(game.reserves[4]);
        idle(100);
        // The sound pool records the tock resource after a reserve deal; with use_sound off the
        // renderer has no sound pool at all.
        assertTrue(shadowOf(((CardRenderer) CardDrawer.renderer).soundPool).wasResourcePlayed(R.raw.tock));
        start("use_sound", false);
        assertNull(((CardRenderer) CardDrawer.renderer).soundPool);
    }
}
