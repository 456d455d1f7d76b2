/*
 * Runs game actions through one shared instance. perform either queues an action or files it into
 * the open group. processPending finishes every queued action at once and then closes any open
 * groups. addToHistory keeps a trimmed list of undoable steps with a position index. After each
 * action that finishes forward, processAction checks the cascade that last received cards for a
 * complete suit run. If it finds one, it queues that run's move to an empty foundation; otherwise
 * it closes the top group and refocuses the view on that pile.
 */
package app.solitaire.pile.action;

import app.game.core.CardDrawer;
import app.game.core.CascadePile;
import app.game.core.Pile;
import app.cards.move.FocusAction;
import app.ui.focus.FocusNode;
import app.ui.drag.StackCardGroup;
import cards.app.core.spider.SpiderGame;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class ActionManager {
    /**
     * Action taken from the queue but not yet processed; processPending clears it before handing
     * the action on.
     */
    public BaseAction current;
    public SpiderGame game;
    public boolean handled;
    public static volatile ActionManager instance = null;
    public final int maxHistory = 100;
    /**
     * history holds undoable actions in order, and historyIndex points at the latest one, or -1
     * when history is empty.
     */
    public final List<BaseAction> history = new ArrayList(maxHistory);
    public int historyIndex = -1;
    public final Queue<BaseAction> pending = new LinkedList();
    /**
     * Open groups; perform adds undoable actions to the topmost one.
     */
    public final Stack<ActionGroup> undoStack = new Stack<>();

    public void perform(BaseAction action) {
        // With no group open, an undoable action goes straight to history; otherwise it goes into
        // the top group. A group that is not kept open holds its actions back here, and they run
        // later as one composite from completeTopGroup. Non-undoable actions are always queued.
        if (action.isUndoable()) {
            if (this.undoStack.size() == 0) {
                addToHistory(action);
            } else {
                ActionGroup group = this.undoStack.peek();
                group.addAction(action);
                if (!group.isKeepOpen()) {
                    return;
                }
            }
        }
        action.markPending();
        this.pending.offer(action);
    }

    public final void addToHistory(BaseAction action) {
        // Drop every entry after the current position
        int keep = this.historyIndex + 1;
        while (keep < this.history.size()) {
            this.history.remove(this.history.size() - 1);
        }
        // Oldest entries drop off before the append. Example: with 101 entries and historyIndex
        // 100, one entry is removed and the index falls to 99, then the new action lands at 100.
        while (this.history.size() > this.maxHistory) {
            this.history.remove(0);
        }
        if (this.historyIndex != this.history.size() - 1) {
            this.historyIndex = this.history.size() - 1;
        }
        this.history.add(action);
        this.historyIndex++;
    }

    public void completeTopGroup() {
        if (this.undoStack.size() == 0) {
            return;
        }
        // The group is popped even when its composite is empty, so an empty group is dropped with
        // no history entry. A kept-open group already queued each of its actions in perform, so
        // its composite is only recorded here. A closed group's actions run now, together, as the
        // composite.
        ActionGroup top = this.undoStack.pop();
        CompositeAction action = top.getComposite();
        if (action.children.size() == 0) {
            return;
        }
        addToHistory(action);
        if (!top.isKeepOpen()) {
            action.markPending();
            this.pending.offer(action);
        }
    }

    public static ActionManager getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (ActionManager.class) {
                if (instance == null) {
                    instance = new ActionManager();
                }
            }
        }
        return instance;
    }

    /**
     * True while an action is running or waiting to run.
     */
    public boolean isBusy() {
        return this.current != null || this.pending.size() != 0;
    }

    public void reset() {
        // game and handled are left as they are.
        this.history.clear();
        this.pending.clear();
        this.undoStack.clear();
        this.historyIndex = -1;
        this.current = null;
    }

    public boolean processPending() {
        if (this.pending.size() == 0 && this.current == null) {
            return false;
        }
        // Actions queued while another is being processed, such as the foundation move from
        // processAction, run in this same loop.
        while (this.pending.size() != 0 || this.current != null) {
            if (this.current == null) {
                this.current = this.pending.poll();
            }
            BaseAction active = this.current;
            if (active == null) {
                break;
            }
            this.current = null;
            processAction(active);
        }
        // Composites that completeTopGroup queues here stay pending until the next call.
        while (this.undoStack.size() != 0) {
            completeTopGroup();
        }
        return true;
    }

    public final void processAction(BaseAction action) {
        // finish drives the action straight to its end state, whatever its timing.
        action.finish();
        // The follow-up below runs only for an action that finished forward (state 3), and only if
        // the top group, when one exists, has every action done.
        if (action.state == 3) {
            SpiderGame g = this.game;
            if (g != null) {
                ActionManager m = getInstance();
                boolean completed = true;
                if (m.undoStack.size() != 0) {
                    completed = m.undoStack.peek().allFinished();
                }
                if (completed) {
                    boolean refocus = true;
                    if (!g.autoMoving && g.focusAction != null && (g.focusAction.to instanceof CascadePile)) {
                        Pile pile = g.focusAction.to;
                        if (pile.size() >= 13) {
                            // Look for an ace-to-king run of one suit starting at the top card
                            List<BaseAction> moves = new ArrayList<>();
                            StackCardGroup target = null;
                            int suit = -1;
                            int rank = -1;
                            for (int idx = pile.size() - 1; idx >= 0; idx--) {
                                int card = pile.cards.get(idx).intValue();
                                int cardSuit = CardDrawer.getSuit(card);
                                if (suit != -1 && cardSuit != suit) {
                                    break;
                                }
                                int cardRank = card & 15;
                                // Walking down from the top, the first card must be rank 1 and
                                // each following card must be the previous rank + 1, all in the
                                // first card's suit. Example: top cards A, 2, ..., K of one suit
                                // give 13 moves and rank ends at 13; a break earlier leaves rank
                                // below 13 and nothing is queued.
                                if (rank == -1 ? cardRank != 1 : cardRank != rank + 1) {
                                    break;
                                }
                                if (target == null) {
                                    for (int i = 0; i < g.foundations.length; i++) {
                                        if (g.foundations[i].isEmpty()) {
                                            target = g.foundations[i];
                                            break;
                                        }
                                    }
                                    if (target == null) {
                                        break;
                                    }
                                }
                                // Each card gets its own move into the same empty foundation.
                                moves.add(g.createMoveFactory().createCardMove(new int[]{card}, pile, target));
                                rank = cardRank;
                                suit = cardSuit;
                                if (cardRank == 13) {
                                    break;
                                }
                            }
                            if (rank == 13) {
                                // The moves run in order as one undoable composite, and
                                // completeTopGroup and the refocus are skipped for this action.
                                CompositeAction group = new CompositeAction(moves, true);
                                getInstance().perform(group);
                                refocus = false;
                            }
                        }
                    }
                    if (refocus) {
                        getInstance().completeTopGroup();
                        FocusNode focusNode = g.focusNode;
                        if (focusNode != null) {
                            FocusAction focusAction = g.focusAction;
                            if (focusAction != null) {
                                focusNode.setFocused(focusAction.to.getView());
                            }
                        }
                    }
                }
            }
        }
        // handled is set for every action, whether or not the follow-up ran.
        this.handled = true;
    }
}
