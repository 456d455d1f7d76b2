package app.ui.drag;

import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Pile;
import app.solitaire.pile.action.ActionManager;
import app.solitaire.pile.action.SimpleActionGroup;
import app.cards.move.FocusAction;
import app.cards.move.FocusUpdate;
import app.ui.focus.FocusNode;
import app.ui.focus.FocusStrategy;
import app.ui.focus.FocusableChild;
import app.geometry.Point;
import cards.app.core.spider.SpiderGame;

/**
 * Two-press d-pad drag: the first press lifts cards from the focused index to the top of the pile,
 * and the second drops them on the focused pile.
 */
public final class DpadStackDragStrategy implements FocusStrategy {
    /** Game the picked cards are moved in */
    public final SpiderGame game;

    /** Focusable the cards were picked from */
    public FocusableChild source;

    /** Focusable currently targeted for the drop */
    public FocusableChild target;

    // 0: not focused yet, 1: picking cards, 2: holding picked cards
    public int state;
    /**
     * Cards held in state 2, bottom to top; null in the other states.
     */
    public int[] pickedCards;

    /**
     * When false, empty piles may take focus while picking.
     */
    public boolean checkEmpty;
    public boolean active;

    /**
     * reset runs with state still 0, so it only clears the fields.
     */
    public DpadStackDragStrategy(SpiderGame game) {
        this.game = game;

        checkEmpty = true;
        active = true;

        moveCounter = game;

        reset();
    }

    /** The same game, whose moveCount counts the drops */
    public final SpiderGame moveCounter;

    @Override
    public boolean isFocusable(FocusableChild child) {
        switch (state) {
            case 0:
            case 1:
                // Piles of kind 0 are never picked from, e.g. StackCardGroup, or WrapCardGroup
                // while empty.
                return (!checkEmpty || !child.group.isEmpty())
                        && child.group.getKind() != 0;
            case 2:
                if (!active)
                    return true;

                // The source pile always stays reachable so the held cards can be put back.
                return child.group == source.group || child.group.canAccept(pickedCards);
            default:
                throw new IllegalStateException(
                        new StringBuilder("DpadStackDragStrategy::isFocusable encountered an invalid state: ")
                                .append(state).toString());
        }
    }

    @Override
    public boolean requestFocus(FocusNode node, FocusableChild child, boolean pressed) {
        switch (state) {
            case 1: {
                // Pick up the cards from the focused index to the top of the pile
                source = this.target = child;

                Pile pile = child.group;
                int lowerIndex = child.index;
                // An index of -1 (no selection, e.g. on an empty pile) throws here.
                if (lowerIndex < 0 || lowerIndex >= pile.cards.size())
                    throw new ArrayIndexOutOfBoundsException("lowerCardIndex = " + lowerIndex);

                // Number of cards lifted: size 5 and index 3 lift 2. Cards come off the top and
                // fill picked from the end, so picked stays in bottom-to-top order.
                int index = pile.cards.size() - lowerIndex;
                int[] picked = new int[index];
                // Remove moved cards from pile
                while (--index >= 0) {
                    int lastIndex = pile.cards.size() - 1;

                    picked[index] = pile.cards.get(lastIndex);
                    pile.cards.remove(lastIndex);
                    pile.slots.get(lastIndex).highlighted = false;
                    // The slot removed sits one position above the removed card, so slots must
                    // hold more entries than cards.
                    pile.slots.remove(lastIndex + 1);
                }
                this.pickedCards = picked;

                // Set ourselves to drag mode
                this.state = 2;
                break;
            }
            case 2: {
                // Drop the picked cards on the focused pile
                Pile source = this.source.group,
                        target = child.group;

                // Adjust drop offset
                Point drop = target.getCardPosition(target.size());
                // The drop point is the next free card position, lowered by getSpacing.
                drop.y += getSpacing();

                boolean moveDone = false;

                // Dropping back on the source pile is not a move; else verify the target accepts the drop
                if (this.source.group != target && target.canAccept(pickedCards)) {
                    game.beforeMove();
                    ActionManager actions = ActionManager.getInstance();
                    actions.undoStack.push(new SimpleActionGroup(true));
                    FocusAction move = game.createMoveFactory().createCardMoveTo(pickedCards, source, target, drop);
                    ActionManager.getInstance().perform(move);
                    moveDone = true;
                }

                // Only a move onto another pile counts; dropping back on the source does not.
                if (moveDone)
                    ++moveCounter.moveCount;

                // Move back to source if no move occured
                if (!moveDone) {
                    // The held cards go back to the source pile.
                    FocusUpdate update = game.createMoveFactory().createInstantMove(pickedCards, source, drop);
                    ActionManager.getInstance().perform(update);
                }
                this.target = null;
                this.source = null;
                pickedCards = null;

                // Back to picking
                this.state = 1;

                // Clearing focus fires onFocusLost, which resets the child's index; the next focus
                // gained selects anew in state 1.
                node.clearFocus();
                break;
            }
        }

        // Always reports the request as consumed, including in state 0, where nothing happens.
        return true;
    }

    @Override
    public void onFocusGained(FocusNode node, FocusableChild child) {
        // The first focus starts the picking state
        if (state == 0)
            state = 1;

        switch (state) {
            case 1: {
                if (!child.group.isEmpty()) {
                    // Selection starts at the lowest slot of the face-up locked run that reaches
                    // the top; with none it is the top card. E.g. size 5 with slots 1 to 4
                    // qualifying gives 1.
                    int index = child.group.size() - 1;
                    for (int i = child.group.size() - 1; i >= 0; --i) {
                        if (child.group.getSlot(i).isFaceUp() && child.group.isLocked(i))
                            index = i;
                        else
                            break;
                    }

                    child.setIndex(index);
                }
                break;
            }
            case 2:
                // Re-focus drop target
                target = child;
                break;
        }
    }

    @Override
    public void onFocusLost(FocusNode node, FocusableChild child) {
        // Put back candidate's index to -1
        child.setIndex(-1);
    }

    @Override
    public boolean moveForward(FocusNode node, FocusableChild child) {
        boolean consumed = false;

        if (state == 1) {
            int nextIndex = child.index + 1;
            // The selection moves up only onto a face-up locked slot. Returning false lets the
            // node move focus elsewhere.
            if (nextIndex < child.group.size() && child.group.getSlot(nextIndex).isFaceUp() && child.group.isLocked(nextIndex)) {
                consumed = true;

                // Highlight cards
                child.setIndex(nextIndex);
            }
        }

        return consumed;
    }

    @Override
    public boolean canEnterForward(FocusNode node, FocusableChild child) {
        return false;
    }

    @Override
    public boolean moveBackward(FocusNode node, FocusableChild child) {
        boolean consumed = false;

        if (state == 1) {
            int previousIndex = child.index - 1;
            if (previousIndex >= 0) {
                if (child.group.getSlot(previousIndex).isFaceUp() && child.group.isLocked(previousIndex)) {
                    consumed = true;

                    // Highlight cards
                    child.setIndex(previousIndex);
                }
            }
        }

        return consumed;
    }

    public int getSpacing() {
        // Integer division: a card height of 100 gives 12.
        return ((CardRenderer) CardDrawer.renderer).cardHeight / 8;
    }

    @Override
    public boolean canEnterBackward(FocusNode node, FocusableChild child) {
        return false;
    }

    public void reset() {
        // Held cards are returned before the fields are cleared, since the update reads
        // pickedCards and source.
        if (state == 2) {
            // Put the picked cards back on the source pile
            Pile target = this.target.group;
            Point drop = target.getCardPosition(target.size());
            drop.y += getSpacing();

            FocusUpdate update = game.createMoveFactory().createInstantMove(pickedCards, source.group, drop);
            ActionManager.getInstance().perform(update);
        }

        state = 0;
        source = null;
        target = null;
        pickedCards = null;
    }
}
