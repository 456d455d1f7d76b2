/*
 * Defines a reversible step driven through numbered states: 1 and 4 mark it queued forward or for
 * undo, 2 and 5 mean running, and 3 and 6 mean done. process advances it one call at a time and
 * asks the subclass whether the current direction is complete. finish forces it to the end in a
 * single call. Subclasses supply the start, completion and finish hooks, and they must also supply
 * drawAction whenever needsDraw can return true.
 */
package app.solitaire.pile.action;

import app.geometry.Rect2;
import lib.util.time.Clock;

public abstract class BaseAction {
    public boolean drawPending;
    public int state;
    /**
     * Time of the last state entry or process call, taken from Clock.now.
     */
    public long stateTime;
    public boolean undoEnabled;
    /**
     * undoable is fixed at construction; undoEnabled starts equal to it, and isUndoable needs both
     * to be true.
     */
    public final boolean undoable;

    public abstract boolean isRedoComplete(long dt);

    public abstract boolean isUndoComplete(long dt);

    public abstract void onRedoFinished();

    public abstract void onRedoStart();

    public abstract void onUndoFinished();

    public abstract void onUndoStart();

    public boolean needsDraw() {
        return false;
    }

    public BaseAction() {
        this(true);
    }

    public BaseAction(boolean undoable) {
        this.state = 0;
        this.undoable = undoable;
        this.undoEnabled = undoable;
    }

    /**
     * Returns true once the action is done. Calling it in state 0 throws, so markPending or
     * markUndoing must come first.
     */
    public final boolean process() {
        boolean finished = false;
        if (isFinished()) {
            return true;
        }
        // Entering state 2 or 5 stamps stateTime and runs the start hook. If the hook throws, the
        // error is printed and the action is marked done (3, or 6 while undoing) and reported
        // finished.
        try {
            if (this.state == 1) {
                this.state = 2;
                this.stateTime = Clock.now();
                onRedoStart();
            } else if (this.state == 4) {
                this.state = 5;
                this.stateTime = Clock.now();
                onUndoStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.state = this.state == 5 ? 6 : 3;
            return true;
        }
        long now = Clock.now();
        // stateTime is reset to now after each call, so elapsed is the time since the previous
        // call, not since the start. Entering at 1000 gives 0, and a call at 1016 then gives 16.
        long elapsed = now - this.stateTime;
        if (this.state == 2) {
            if (isRedoComplete(elapsed)) {
                finishRedo();
                finished = true;
            }
        } else if (this.state == 5) {
            if (isUndoComplete(elapsed)) {
                finishUndo();
                finished = true;
            }
        } else {
            throw new IllegalStateException("BaseAction::process encountered an invalid state: " + this.state);
        }
        this.stateTime = now;
        return finished;
    }

    public Rect2 drawAction(Object context) {
        throw new UnsupportedOperationException("BaseAction::draw is not implemented by: " + getClass());
    }

    public final Rect2 draw(Object context) {
        // drawAction is reached only when needsDraw is true, so a subclass that returns true there
        // must override drawAction.
        if (needsDraw()) {
            Rect2 r = drawAction(context);
            this.drawPending = false;
            return r;
        }
        return Rect2.EMPTY;
    }

    public final void finishRedo() {
        if (this.state != 2) {
            throw new IllegalStateException("BaseAction::finishRedo encountered an invalid state: " + this.state);
        }
        this.state = 3;
        onRedoFinished();
    }

    public final void finishUndo() {
        if (this.state != 5) {
            throw new IllegalStateException("BaseAction::finishUndo encountered an invalid state: " + this.state);
        }
        this.state = 6;
        onUndoFinished();
    }

    public final void finish() {
        // Skips the timing checks: from state 1 or 4 it runs the start hook and then the finish
        // hook in the same call. An action that is already done is left alone.
        if (!isFinished()) {
            switch (this.state) {
                case 1:
                    this.state = 2;
                    this.stateTime = Clock.now();
                    onRedoStart();
                    // fall through
                case 2:
                    finishRedo();
                    break;
                case 4:
                    this.state = 5;
                    this.stateTime = Clock.now();
                    onUndoStart();
                    // fall through
                case 5:
                    finishUndo();
                    break;
                default:
                    throw new IllegalStateException("BaseAction::finish encountered an invalid state: " + this.state);
            }
        }
    }

    public final boolean isFinished() {
        return this.state == 3 || this.state == 6;
    }

    public boolean isDone() {
        return isFinished();
    }

    public void markPending() {
        this.state = 1;
    }

    public void markUndoing() {
        this.state = 4;
    }

    public boolean isUndoable() {
        return this.undoable && this.undoEnabled;
    }

    public boolean isDrawPending() {
        return this.drawPending;
    }
}
