/*
 * Runs a list of child actions as one action, one child at a time: forward in list order and undo
 * in reverse. cursor tracks the child being processed. The start hooks set it to the first or last
 * index, and the completion checks move it only when a child reports done. markPending and
 * markUndoing pass their state change down to every child.
 */
package app.solitaire.pile.action;

import app.geometry.Rect2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CompositeAction extends BaseAction {
    public final List<BaseAction> children;
    public int cursor;

    public CompositeAction(Collection<BaseAction> children, boolean undoable) {
        super(undoable);
        // The list is copied, so later changes to the passed collection do not reach this action.
        this.children = new ArrayList(children);
    }

    @Override
    public Rect2 drawAction(Object context) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
                // Forward states draw children last to first and undo states first to last; states
                // 3 and 6 throw. A child's draw skips it unless it needs drawing, and clears its
                // pending flag.
                for (int i = this.children.size() - 1; i >= 0; i--) {
                    this.children.get(i).draw(context);
                }
                return Rect2.EMPTY;
            case 3:
            default:
                throw new IllegalStateException("CompositeAction::draw encountered an invalid state: " + this.state);
            case 4:
            case 5:
                for (int i = 0; i < this.children.size(); i++) {
                    this.children.get(i).draw(context);
                }
                return Rect2.EMPTY;
        }
    }

    @Override
    public void markPending() {
        // Every child is put in state 1 too, so each one can then be processed or finished.
        this.state = 1;
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).markPending();
        }
    }

    @Override
    public boolean isDrawPending() {
        for (BaseAction action : this.children) {
            if (action.isDrawPending()) {
                return true;
            }
        }
        return this.drawPending;
    }

    @Override
    public void markUndoing() {
        // Children are marked in reverse, the same order undo runs them.
        for (int i = this.children.size() - 1; i >= 0; i--) {
            this.children.get(i).markUndoing();
        }
        this.state = 4;
    }

    @Override
    public boolean needsDraw() {
        for (BaseAction action : this.children) {
            if (action.needsDraw()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRedoFinished() {
        // finish does nothing to children that are already done, so this completes only the ones
        // process has not reached. When the composite is finished outright, every child is started
        // and finished here, in order.
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).finish();
        }
    }

    @Override
    public void onUndoFinished() {
        for (int i = this.children.size() - 1; i >= 0; i--) {
            this.children.get(i).finish();
        }
    }

    @Override
    public boolean isRedoComplete(long dt) {
        // Each child is processed to its end before the next one starts. An unfinished child makes
        // this return false, and that same child resumes on the next call. An empty list completes
        // at once.
        while (this.cursor < this.children.size()) {
            BaseAction action = this.children.get(this.cursor);
            if (action.process()) {
                this.cursor++;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isUndoComplete(long dt) {
        // Mirrors the forward walk, going from the last child down to index 0.
        while (this.cursor >= 0) {
            BaseAction action = this.children.get(this.cursor);
            if (action.process()) {
                this.cursor--;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRedoStart() {
        this.cursor = 0;
    }

    @Override
    public void onUndoStart() {
        this.cursor = this.children.size() - 1;
    }

    @Override
    public boolean isDone() {
        // Checks only the children, not this action's own state; an empty list counts as done.
        for (BaseAction action : this.children) {
            if (!action.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isUndoable() {
        // Undoable only when this action allows it and at least one child does.
        if (super.isUndoable()) {
            for (int i = 0; i < this.children.size(); i++) {
                BaseAction action = this.children.get(i);
                if (action.isUndoable()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces the entries with a trailing separator, for example { a, b,  }.
        StringBuilder sb = new StringBuilder("{ ");
        for (BaseAction action : this.children) {
            sb.append(action).append(", ");
        }
        sb.append(" }");
        return sb.toString();
    }
}
