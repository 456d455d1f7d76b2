/*
 * Adapts a pile to the Focusable interface. Bounds come from the pile, and every other call goes
 * to the delegate strategy. A null delegate means the child is focusable but refuses requests and
 * moves. index marks the lowest selected card, and setIndex keeps each slot's highlighted flag in
 * step, so slots from index to the top are highlighted and -1 means none.
 */
package app.ui.focus;

import app.game.core.Pile;
import app.geometry.Rect2;

/** Focusable wrapping a pile, with a focused card index inside it */
public class FocusableChild implements Focusable {
    /** The wrapped pile */
    public final Pile group;

    /** The focused index in {@link #group} */
    public int index;

    public FocusStrategy delegate;

    public FocusableChild(Pile group) {
        this.group = group;

        // The index field starts at 0, so this call clears every slot's highlight before index
        // becomes -1.
        setIndex(-1);
    }

    @Override
    public Rect2 getBounds() {
        return group.bounds;
    }

    @Override
    public boolean isFocusable() {
        return delegate == null || delegate.isFocusable(this);
    }

    @Override
    public boolean requestFocus(FocusNode node, boolean pressed) {
        return delegate != null && delegate.requestFocus(node, this, pressed);
    }

    @Override
    public void onFocusGained(FocusNode node) {
        if (delegate != null)
            delegate.onFocusGained(node, this);
    }

    @Override
    public void onFocusLost(FocusNode node) {
        if (delegate != null)
            delegate.onFocusLost(node, this);
    }

    public void setIndex(int newIndex) {
        // Moving from 3 up to 4 unhighlights slot 3, while moving from 3 down to 1 highlights
        // slots 3 to 1. A move up never highlights, and a move down never unhighlights.
        if (index != -1) {
            if (newIndex != -1) {
                for (int i = index; i < newIndex; i++)
                    group.getSlot(i).highlighted = false;
            } else {
                for (int i = 0; i < group.size(); ++i)
                    group.getSlot(i).highlighted = false;
            }
        }

        if (newIndex != -1) {
            if (index == -1) {
                for (int i = newIndex; i < group.size(); ++i)
                    group.getSlot(i).highlighted = true;
            } else if (newIndex < index) {
                for (int i = index; i >= newIndex; --i)
                    group.getSlot(i).highlighted = true;
            }
        }

        index = newIndex;
    }

    @Override
    public boolean canEnterFrom(FocusNode node) {
        return delegate != null && delegate.moveForward(node, this);
    }

    @Override
    public boolean canEnterBackward(FocusNode node) {
        return delegate != null && delegate.moveBackward(node, this);
    }

    @Override
    public boolean canLeaveTo(FocusNode node) {
        return delegate != null && delegate.canEnterForward(node, this);
    }

    @Override
    public boolean canLeaveBackward(FocusNode node) {
        return delegate != null && delegate.canEnterBackward(node, this);
    }
}
