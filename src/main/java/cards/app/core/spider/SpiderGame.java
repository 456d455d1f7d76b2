package cards.app.core.spider;

import app.cards.move.FocusAction;
import app.cards.move.MoveBuilder;
import app.cards.move.MoveFactory;
import app.cards.move.MoveFactoryBase;
import app.game.GameActivity;
import app.game.core.CascadePile;
import app.game.core.Game;
import app.game.core.Pile;
import app.solitaire.pile.action.ActionManager;
import app.solitaire.pile.action.SimpleActionGroup;
import app.ui.drag.DpadCardStrategy;
import app.ui.drag.DpadStackDragStrategy;
import app.ui.drag.StackCardGroup;
import app.ui.drag.WrapCardGroup;
import app.ui.focus.FocusNode;

/**
 * Spider: ten columns built down in any suit, five reserve packs dealt one card per column, and
 * eight foundations that each take one completed King to Ace run of a suit.
 */
public class SpiderGame extends Game {
    public final GameActivity storage;
    public final CascadePile[] stacks = new CascadePile[10];
    public final WrapCardGroup[] reserves = new WrapCardGroup[5];
    public final StackCardGroup[] foundations = new StackCardGroup[8];
    /** Every pile in drawing order: stacks, reserves, foundations. */
    public final Pile[] piles = new Pile[stacks.length + reserves.length + foundations.length];
    public final int difficulty;
    public final boolean animateAutoMoves;
    public boolean finished;
    public boolean running;
    public int moveCount;
    public int screenWidth;
    public int cardWidth;
    public int cardHeight;
    public int closedOffset;
    public int openOffset;
    public boolean layoutChanged;
    public boolean autoMoving;
    public MoveBuilder drag;
    public DpadStackDragStrategy stackStrategy;
    public DpadCardStrategy cardStrategy;
    public FocusNode focusNode;
    public FocusAction focusAction;

    /**
     * Lays the piles out as SpiderActivity.onConfigurationChanged does: ten columns across the
     * screen, reserves fanned left from the bottom right and foundations fanned right from the
     * bottom left.
     */
    public SpiderGame(GameActivity activity, int cardWidth, int cardHeight, int screenWidth, int screenHeight,
            boolean noScale, boolean animateAutoMoves, int difficulty, boolean allowOverlap) {
        this.storage = activity;
        this.screenWidth = screenWidth;
        this.animateAutoMoves = animateAutoMoves;
        this.difficulty = difficulty;
        // Ten equal columns. An 800 px screen gives columns 80 wide, a margin of 12 and cards at
        // most 68 wide.
        int columnWidth = screenWidth / 10;
        int margin = screenWidth / 64;
        // The margin never drops below 4 px, which takes effect on screens under 256 px wide.
        int maxCardWidth = columnWidth - (margin < 4 ? 4 : margin);
        // Cards too wide always shrink. When noScale is false they are also stretched up to
        // maxCardWidth; otherwise a card that fits keeps scale 1. A 73 px card on an 800 px screen
        // gets 68/73.
        scale = (maxCardWidth < cardWidth || !noScale) ? (float) maxCardWidth / cardWidth : 1.0f;
        this.cardWidth = (int) (cardWidth * scale);
        this.cardHeight = (int) (cardHeight * scale);
        boolean portrait = screenHeight > screenWidth;
        // Centres each card in its column.
        int left = (columnWidth - this.cardWidth) / 2;
        int top = Math.max(left / 4, 28);
        // The bottom row keeps the same gap above the bottom edge as the columns keep below the
        // top edge.
        int bottom = screenHeight - top - this.cardHeight;
        int pileStep = this.cardWidth / 5;
        // Portrait screens spread both fans further. allowOverlap gives landscape the portrait
        // open offset too.
        closedOffset = portrait ? this.cardHeight / 6 : this.cardHeight / 8;
        openOffset = portrait || allowOverlap ? this.cardHeight / 4 : this.cardHeight / 5;
        // n walks piles in drawing order. The three loops fill the array exactly, since its length
        // is the sum of the three groups.
        int n = 0;
        for (int i = 0; i < stacks.length; i++) {
            // Down by one in any suit, any card on an empty column, same-suit descending runs drag.
            stacks[i] = new CascadePile(i * columnWidth + left, top, this.cardWidth, this.cardHeight * 5,
                    openOffset, closedOffset, 1, 2, 1, 4, 2, 514);
            piles[n++] = stacks[i];
        }
        for (int i = 0; i < reserves.length; i++) {
            // Reserve 0 is the rightmost. Each later one sits pileStep further left and is drawn
            // over it.
            reserves[i] = new WrapCardGroup(screenWidth - 2 * this.cardWidth - left - i * pileStep, bottom,
                    this.cardWidth, this.cardHeight);
            piles[n++] = reserves[i];
        }
        for (int i = 0; i < foundations.length; i++) {
            // Foundations start one card width in from the left and step right by pileStep.
            foundations[i] = new StackCardGroup(i * pileStep + this.cardWidth + left, bottom, this.cardWidth,
                    this.cardHeight);
            piles[n++] = foundations[i];
        }
    }

    @Override
    public void reset() {
        for (Pile pile : piles) {
            pile.clear();
        }
        drag = null;
        ActionManager actions = ActionManager.getInstance();
        // The ActionManager is shared, so afterwards it is bound to whichever game was reset last.
        actions.reset();
        actions.game = this;
    }

    /** Finished once every foundation holds its run. */
    public void updateState() {
        // A foundation counts as one run however many cards it holds, so this turns true once all
        // eight are non-empty.
        finished = runsHome() == foundations.length;
    }

    /** How many completed runs the foundations hold. */
    private int runsHome() {
        int runs = 0;
        for (StackCardGroup foundation : foundations) {
            if (!foundation.isEmpty()) {
                runs++;
            }
        }
        return runs;
    }

    /**
     * @param restored true when the piles came from a saved game, whose move count is kept
     */
    public void startGame(boolean restored) {
        running = true;
        if (!restored) {
            // A restored game keeps its saved count; a new one starts at zero.
            moveCount = 0;
        }
        updateState();
        dirty = true;
    }

    /** Stores the time, state and every pile through the activity's preferences. */
    public void save() {
        // Pending moves finish first, so each pile is saved where its cards end up and not
        // mid-move.
        beforeMove();
        storage.putIntPref("timer", getElapsedTime());
        storage.putIntPref("finished", finished ? 1 : 0);
        storage.putIntPref("moveCount", moveCount);
        savePiles("stack_", stacks);
        savePiles("reserve_", reserves);
        savePiles("foundation_", foundations);
        // The puts above only stage values; nothing is written until this single commit.
        storage.prefsEditor.commit();
    }

    /** Stages each pile under the prefix and its index, as setupGame reads them back. */
    private void savePiles(String prefix, Pile[] group) {
        for (int i = 0; i < group.length; i++) {
            // Passing null, null saves the pile's own cards with nothing appended.
            storage.putStringPref(prefix + i, group[i].serialize(null, null));
        }
    }

    /**
     * Runs the current action for one time slice, taking the next pending one when none is
     * current; true means the board needs a redraw.
     */
    public boolean update() {
        ActionManager actions = ActionManager.getInstance();
        // A new action starts only once no action is current.
        if (actions.current == null) {
            actions.current = actions.pending.poll();
        }
        if (actions.current != null) {
            actions.current.process();
        }
        if (layoutChanged) {
            layoutChanged = false;
            dirty = true;
        }
        return isSettled();
    }

    /** 500, less one a move, plus 100 a completed run. */
    public int getScore() {
        // For example, 20 moves and 3 runs score 500 - 20 + 300 = 780. With no run, the score goes
        // negative after 500 moves.
        return 500 - moveCount + 100 * runsHome();
    }

    @Override
    public int getMode() {
        return difficulty;
    }

    @Override
    public MoveFactoryBase createMoveFactory() {
        if (animateAutoMoves) {
            // Cards cross the screen in a quarter of a second.
            return new MoveFactory(this, screenWidth * 4, openOffset);
        }
        return new MoveFactoryBase(this);
    }

    /** The reserve drawn on top, which deals next; null when all are dealt. */
    public WrapCardGroup getDealPile() {
        // Reserves are drawn in index order, so the highest non-empty index lies on top.
        for (int i = reserves.length - 1; i >= 0; i--) {
            if (!reserves[i].isEmpty()) {
                return reserves[i];
            }
        }
        return null;
    }

    /**
     * Deals one card from the top reserve onto each column.
     *
     * @param grouped true to undo the whole row as one step
     */
    public boolean dealRow(boolean grouped) {
        WrapCardGroup reserve = getDealPile();
        if (reserve == null) {
            return false;
        }
        // Earlier moves finish first, so the reserve and the columns hold their settled cards.
        beforeMove();
        ActionManager actions = ActionManager.getInstance();
        if (grouped) {
            // The open group stays on undoStack; dealRow does not complete it.
            actions.undoStack.push(new SimpleActionGroup(true));
        }
        MoveFactoryBase factory = createMoveFactory();
        for (int i = 0; i < stacks.length; i++) {
            // perform may only queue the move, so the dealt cards are still in the reserve and
            // column i takes the card i places below the top. A reserve with fewer than ten cards
            // makes this index negative.
            int card = reserve.cards.get(reserve.size() - 1 - i);
            actions.perform(factory.createCardMove(new int[]{card}, reserve, stacks[i]));
        }
        return true;
    }

    /** Finishes every pending move at once, before a new one starts. */
    public void beforeMove() {
        ActionManager.getInstance().processPending();
    }
}
