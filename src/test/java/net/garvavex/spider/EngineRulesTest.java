/*
 * Unit tests of the card engine under SpiderGame: CascadePile's accept and drag rules chosen by
 * numeric codes, pile serialization, ActionManager history and grouping, the states an action
 * passes through, focus search between columns, Slide stepping and the threshold between a tap and
 * a drag. Helpers build a bare pile, a game with no activity, and a fixed slide from (0,0) to
 * (30,40). All tests but the last work on objects built in place; the last starts the activity
 * through SpiderTestBase and drives real touches.
 */
package net.garvavex.spider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import app.cards.move.FocusAction;
import app.cards.move.FocusUpdate;
import app.cards.move.Slide;
import app.game.CardRenderer;
import app.game.core.CascadePile;
import app.geometry.Point;
import app.solitaire.pile.action.ActionManager;
import app.solitaire.pile.action.BaseAction;
import app.solitaire.pile.action.CompositeAction;
import app.solitaire.pile.action.SimpleActionGroup;
import app.ui.drag.DpadStackDragStrategy;
import app.ui.focus.Direction;
import app.ui.focus.FocusFinder;
import app.ui.focus.FocusNode;
import app.ui.focus.Focusable;
import app.ui.focus.FocusableChild;
import cards.app.core.spider.SpiderGame;

/** The engine rules: piles, history, actions, focus, slides and the drag threshold. */
public class EngineRulesTest extends SpiderTestBase {

    /**
     * Places the pile at the origin with fixed sizes and offsets so that only the five rule codes
     * vary; the last argument is the one SpiderGame passes for its columns.
     */
    static CascadePile pile(int acceptType, int acceptValue, int acceptEmpty, int dragType, int dragValue) {
        return new CascadePile(0, 0, 10, 50, 8, 4, acceptType, acceptValue, acceptEmpty, dragType, dragValue, 514);
    }

    static SpiderGame looseGame() {
        new CardRenderer();
        // The activity is null, so this game must not be saved, because save() writes through it.
        SpiderGame game = new SpiderGame(null, 73, 97, 800, 480, true, false, 1, true);
        game.reset();
        return game;
    }

    static Slide slide() {
        // The fourth argument acts as a speed of 600 pixels a second over a distance of 50, the
        // length of (30,40); the slide test traces the steps.
        return new Slide(new int[]{0xF1}, new Point(0, 0), new Point(30, 40), 600, 10, false, true);
    }

    @Test
    public void columnsAcceptAndDragByTheirRankSuitAndColourRules() {
        // These are the codes SpiderGame gives its columns: a lower card goes on in any suit, an
        // empty column takes a card, and a suit change stops a drag.
        CascadePile spider = pile(1, 2, 1, 4, 2);
        assertTrue(spider.canAccept(new int[]{0xF5}));
        spider.addCards(new int[]{0xE8, 0xF7, 0xF6});
        assertTrue(spider.canAccept(new int[]{0xE5, 0xF4}));
        assertFalse(spider.canAccept(new int[]{0xF7}));
        assertFalse(spider.canAccept(new int[]{0xF4}));
        assertTrue(spider.isLocked(1));
        assertFalse("a suit change breaks the run", spider.isLocked(0));
        assertTrue(spider.isLocked(3));
        assertTrue(spider.canDragPair(-1, 0xF6));
        assertFalse(spider.canDragPair(0xF6, 0xF7));

        assertFalse(pile(1, 2, 2, 4, 2).canAccept(new int[]{0xF5}));
        assertTrue(pile(1, 2, 2, 4, 2).canAccept(new int[]{0xFD}));
        CascadePile upward = pile(4, 1, 1, 1, 1);
        upward.addCard(0xE6);
        assertTrue(upward.canAccept(new int[]{0xE7}));
        assertFalse(upward.canAccept(new int[]{0xF7}));
        assertTrue(upward.canDragPair(0xE6, 0xF7));

        // Type codes 2 and 3 differ only by colour: 2 wants alternating colours and 3 the same
        // colour, both when accepting and when dragging a pair.
        CascadePile alternate = pile(2, 2, 1, 2, 2);
        alternate.addCard(0xE6);
        assertTrue("black on red", alternate.canAccept(new int[]{0xF5}));
        assertFalse("red on red", alternate.canAccept(new int[]{0xD5}));
        assertTrue(alternate.canDragPair(0xE6, 0xC5));
        CascadePile sameColour = pile(3, 2, 1, 3, 2);
        sameColour.addCard(0xE6);
        assertTrue(sameColour.canAccept(new int[]{0xD5}));
        assertFalse(sameColour.canDragPair(0xE6, 0xC5));
    }

    @Test
    public void unknownRuleCodesThrow() {
        assertThrows(AssertionError.class, () -> pile(1, 2, 9, 4, 2).canAccept(new int[]{0xF5}));
        CascadePile value = pile(1, 9, 1, 4, 2);
        value.addCard(0xF6);
        assertThrows(AssertionError.class, () -> value.canAccept(new int[]{0xF5}));
        CascadePile type = pile(9, 2, 1, 4, 2);
        type.addCard(0xF6);
        assertThrows(AssertionError.class, () -> type.canAccept(new int[]{0xF5}));
        assertThrows(AssertionError.class, () -> pile(1, 2, 1, 4, 9).canDragPair(0xF6, 0xF5));
        assertThrows(AssertionError.class, () -> pile(1, 2, 1, 9, 2).canDragPair(0xF6, 0xF5));
    }

    @Test
    public void pilesSerializeAppendOnLoadAndRefuseToRemoveWhatTheyLack() {
        // The serialized form is the depth followed by each card in decimal (0xC1 is 193); given a
        // pile and extra cards, the extras are appended after the pile's own cards.
        CascadePile saved = pile(1, 2, 1, 4, 2);
        saved.addCards(new int[]{0xC1, 0xC2});
        saved.setDepth(1);
        assertEquals("1,193,194", saved.serialize(null, null));
        assertEquals("1,193,194,7,8", saved.serialize(saved, new int[]{7, 8}));
        CascadePile loaded = pile(1, 2, 1, 4, 2);
        // deserialize appends to the cards already present and returns the new size: null gives 0,
        // then two cards give 2, then one more gives 3, and the depth comes from the string.
        assertEquals(0, loaded.deserialize(null));
        assertEquals(2, loaded.deserialize("1,193,194"));
        assertEquals(3, loaded.deserialize("1,195"));
        assertEquals(1, loaded.getDepth());
        assertThrows(NumberFormatException.class, () -> loaded.deserialize("1,x"));

        // Only a list that matches the pile's top cards exactly is removed; a list that is not on
        // top, or is longer than the pile, fails an assertion.
        assertThrows(AssertionError.class, () -> saved.removeCards(new int[]{0xC1}));
        assertThrows(AssertionError.class, () -> saved.removeCards(new int[]{0xC1, 0xC2, 0xC3}));
        saved.removeCards(new int[]{0xC1, 0xC2});
        assertTrue(saved.isEmpty());
    }

    @Test
    public void historyDropsUndoneEntriesKeepsItsCapAndGroupsMoves() {
        ActionManager actions = new ActionManager();
        for (int i = 0; i < 5; i++) {
            actions.addToHistory(slide());
        }
        // With five entries and the index moved back to 2, adding a new entry drops everything
        // after index 2: three are kept, the new one is appended, and four remain.
        actions.historyIndex = 2;
        Slide latest = slide();
        actions.addToHistory(latest);
        assertEquals(4, actions.history.size());
        assertSame(latest, actions.history.get(3));
        // However many entries are added, the history stays at maxHistory + 1 entries with the
        // index on the last one.
        for (int i = 0; i < 200; i++) {
            actions.addToHistory(slide());
        }
        assertEquals(actions.maxHistory + 1, actions.history.size());
        assertEquals(actions.maxHistory, actions.historyIndex);

        actions.reset();
        Slide undoable = slide();
        // perform queues both slides but records only the one whose last constructor argument is
        // true, and that one stays in state 1 until it is processed.
        actions.perform(undoable);
        actions.perform(new Slide(new int[]{0xF1}, new Point(0, 0), new Point(1, 1), 1, 1, false, false));
        assertEquals(1, actions.history.size());
        assertEquals(2, actions.pending.size());
        assertEquals(1, undoable.state);

        actions.reset();
        // A group pushed with false holds its moves back until completeTopGroup records them as
        // one CompositeAction and queues it.
        actions.undoStack.push(new SimpleActionGroup(false));
        actions.perform(slide());
        assertTrue("a closed group defers its moves", actions.pending.isEmpty());
        actions.completeTopGroup();
        assertTrue(actions.history.get(0) instanceof CompositeAction);
        assertEquals(1, actions.pending.size());

        actions.reset();
        // A group pushed with true lets each move queue at once, so completing it only records the
        // entry.
        actions.undoStack.push(new SimpleActionGroup(true));
        actions.perform(slide());
        actions.completeTopGroup();
        assertEquals(1, actions.history.size());
        assertEquals("an open group's moves are not queued twice", 1, actions.pending.size());
        actions.undoStack.push(new SimpleActionGroup(true));
        actions.completeTopGroup();
        assertEquals("an empty group leaves no entry", 1, actions.history.size());
    }

    @Test
    public void actionsPassTheirStatesInOrderAndCompositesUndoInReverse() {
        SpiderGame game = looseGame();
        CascadePile from = game.stacks[0];
        deal(from, 1, 0xC8, 0xF6, 0xF5);
        FocusAction move = new FocusAction(game, new int[]{0xF5}, from, game.stacks[1], true);
        assertThrows(IllegalStateException.class, move::process);
        // process throws until the action is marked pending; after that, one call runs the move
        // through to state 3 and sets the game's focusAction.
        move.markPending();
        assertTrue(move.process());
        assertEquals(3, move.state);
        assertSame(move, game.focusAction);
        // finishRedo on a redo that has already finished throws.
        assertThrows(IllegalStateException.class, move::finishRedo);
        // Undoing puts the cards back in column 0 in their order with depth 1 again, and leaves
        // the action in state 6.
        move.markUndoing();
        move.finish();
        assertEquals(6, move.state);
        assertArrayEquals(new int[]{0xC8, 0xF6, 0xF5}, SpiderActivityTest.cards(from));
        assertEquals(1, from.getDepth());

        FocusUpdate update = new FocusUpdate(game, new int[]{0xF1}, game.stacks[2]);
        update.markUndoing();
        assertTrue("a failing start hook ends the action", update.process());
        assertEquals("as undone", 6, update.state);

        // The composite runs both moves in order, taking the depth from 1 to 0; undone, it
        // reverses them, so the column returns to its three cards with depth 1.
        CompositeAction both = new CompositeAction(Arrays.asList(
                new FocusAction(game, new int[]{0xF5}, from, game.stacks[1], true),
                new FocusAction(game, new int[]{0xF6}, from, game.stacks[2], true)), true);
        both.markPending();
        assertTrue(both.process());
        assertEquals(0, from.getDepth());
        both.markUndoing();
        assertTrue(both.process());
        assertArrayEquals(new int[]{0xC8, 0xF6, 0xF5}, SpiderActivityTest.cards(from));
        assertEquals(1, from.getDepth());
        // An empty composite has nothing to undo and counts as done from the start.
        CompositeAction empty = new CompositeAction(Collections.<BaseAction>emptyList(), true);
        assertFalse(empty.isUndoable());
        assertTrue(empty.isDone());
    }

    @Test
    public void focusGoesToTheNearestFocusablePileAndIsRedirectedOffRefusingOnes() {
        SpiderGame game = looseGame();
        DpadStackDragStrategy strategy = new DpadStackDragStrategy(game);
        FocusFinder finder = new FocusFinder();
        Focusable[] views = new Focusable[4];
        for (int i = 0; i < 4; i++) {
            views[i] = game.stacks[i].createView(strategy);
            finder.candidates.add(views[i]);
        }
        deal(game.stacks[0], 0, 0xF5);
        deal(game.stacks[1], 0, 0xF6);
        deal(game.stacks[3], 0, 0xF7);
        // findNearest passes over views that cannot take focus, here empty column 2, and returns
        // null where no candidate lies in that direction.
        assertSame(views[1], finder.findNearest(views[0], Direction.RIGHT));
        assertSame("an empty column is passed over", views[3], finder.findNearest(views[1], Direction.RIGHT));
        assertNull(finder.findNearest(views[0], Direction.LEFT));
        assertNull(finder.findNearest(views[0], Direction.DOWN));

        FocusNode node = new FocusNode(finder);
        node.setFocused(views[2]);
        assertSame("the nearer of two equals comes first", views[1], node.focused);
        // While the node is disabled, a focus request sets nothing and the child's index is -1;
        // enabling the node applies the last request with index 0.
        node.setEnabled(false);
        node.setFocused(views[3]);
        assertNull(node.focused);
        assertEquals(-1, ((FocusableChild) views[3]).index);
        node.setEnabled(true);
        assertSame(views[3], node.focused);
        assertEquals(0, ((FocusableChild) views[3]).index);

        // With columns 0 and 1 cleared, column 3 is the only focusable view, so a request for
        // empty column 2 lands on it.
        game.stacks[0].clear();
        game.stacks[1].clear();
        node.setFocused(views[2]);
        assertSame("the only focusable pile takes the focus back", views[3], node.focused);
        assertEquals(0, ((FocusableChild) views[3]).index);
    }

    @Test
    public void aSlideStepsAtItsSpeedAndStopsOnTheTarget() {
        // At 600 pixels a second, 50 ms covers 30 of the 50 pixels, so (18, 24) is 0.6 of (30,
        // 40); the next 50 ms would overshoot, so it stops on the target and returns true.
        Slide slide = slide();
        slide.onRedoStart();
        assertFalse(slide.advance(50_000_000L, false));
        assertEquals(18.0, slide.curX, 1e-9);
        assertEquals(24.0, slide.curY, 1e-9);
        assertTrue(slide.drawPending);
        assertTrue(slide.advance(50_000_000L, false));
        assertEquals(30.0, slide.curX, 1e-9);
        assertEquals(40.0, slide.curY, 1e-9);

        // A 1 ms step moves 0.6 pixels along the path, which is 0.36 along x; that is under a
        // pixel, so no redraw is flagged.
        Slide small = slide();
        small.onRedoStart();
        assertFalse(small.advance(1_000_000L, false));
        assertFalse("a sub-pixel step asks for no redraw", small.drawPending);
        assertEquals(0.36, small.curX, 1e-9);
    }

    @Test
    public void aTouchShorterThanAThirdOfACardIsATapAndLongerIsADrag() {
        // With animate_auto_moves off, SpiderGame builds the plain MoveFactoryBase rather than the
        // animated MoveFactory.
        start("animate_auto_moves", false);
        deal(game.stacks[0], 0, 0xF5);
        deal(game.stacks[1], 0, 0xE6);
        int threshold = 0;
        // Finds the smallest whole number whose square reaches cardWidth squared over 9, the
        // rounded-up third of the card width; for example, cardWidth 72 gives 576 and a threshold
        // of 24.
        while (threshold * threshold < game.cardWidth * game.cardWidth / 9) {
            threshold++;
        }
        // One pixel short of the threshold the touch is a tap and no move is made; at the
        // threshold it counts as a drag and the card ends on column 1.
        dragBy(game.stacks[0], 0, threshold - 1, 0);
        idle(100);
        assertEquals(1, game.stacks[0].size());
        assertEquals(0, game.moveCount);
        dragBy(game.stacks[0], 0, threshold, 0);
        idle(100);
        assertTrue(game.stacks[0].isEmpty());
        assertEquals(2, game.stacks[1].size());
    }
}
