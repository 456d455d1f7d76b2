package app.ui.focus;

import app.geometry.Rect2;

/**
 * 'focused' holds the object that has focus while enabled, and 'previous' keeps the previous one so
 * restoreFocus can return to it. lastButton goes back to -1 after every change made while enabled.
 */
public class FocusNode {
    public Focusable previous;
    public Focusable focused;
    public FocusFinder finder;
    public int lastButton;

    public FocusNode(FocusFinder finder) {
        this.finder = finder;
        lastButton = -1;
    }

    public void setFocused(Focusable target) {
        // While disabled, only the remembered object changes and no focus callbacks fire.
        if (!focusEnabled) {
            previous = target;
            return;
        }

        // Nothing to do if the target already has focus
        if (target == focused)
            return;

        // Unfocus current focused object (but remember it); the node holds no focus until a target
        // gains it.
        previous = focused;
        if (focused != null)
            focused.onFocusLost(this);
        focused = null;

        // A target that refuses focus is redirected to the focusable candidate closest to it. With
        // no finder or no such candidate, the node stays unfocused.
        if (target != null && !target.isFocusable()) {
            // Focus the focusable whose center is nearest to the target instead
            Focusable nearest = null;
            if (finder != null) {
                Rect2 bounds = target.getBounds();
                int srcX = bounds.left + bounds.width / 2;
                int srcY = bounds.top + bounds.height / 2;
                double lowestDistance = Double.MAX_VALUE;
                for (Focusable candidate : finder.candidates) {
                    if (candidate != target && candidate.isFocusable()) {
                        Rect2 candidateBounds = candidate.getBounds();
                        int ox = candidateBounds.left + candidateBounds.width / 2 - srcX;
                        int oy = candidateBounds.top + candidateBounds.height / 2 - srcY;
                        double distance = Math.sqrt(oy * oy + ox * ox);
                        if (nearest == null || distance < lowestDistance) {
                            nearest = candidate;
                            lowestDistance = distance;
                        }
                    }
                }
            }
            // nearest passed isFocusable, so the recursive call takes the gain branch.
            if (nearest != null)
                setFocused(nearest);
        } else { // Gain focus
            focused = target;
            if (target != null) {
                target.onFocusGained(this);
            }
        }

        lastButton = -1;
    }

    public void clearFocus() {
        if (!focusEnabled) {
            previous = null;
            return;
        }
        setFocused(null);
    }

    public long timestamp;
    public boolean focusEnabled = true;

    public final void restoreFocus() {
        // Refocus previously focused object
        if (previous == null || !previous.isFocusable()) {
            // With nothing to return to, fall back to the first focusable candidate in list order,
            // or to no focus if there is none.
            capture();
        } else {
            setFocused(previous);
        }
    }

    private void capture() {
        // Focus the first focusable candidate
        Focusable closest = null;
        for (Focusable focusable : finder.candidates) {
            if (focusable.isFocusable()) {
                closest = focusable;
                break;
            }
        }
        setFocused(closest);
    }

    public void setEnabled(boolean value) {
        if (value == focusEnabled)
            return;

        // Focus is cleared while still enabled so onFocusLost fires. Clearing also stores the old
        // object in 'previous' for a later restoreFocus.
        if (!value) {
            clearFocus();
            focusEnabled = false;
        } else {
            // Enabled first so that setFocused inside restoreFocus takes the notifying path.
            focusEnabled = true;
            restoreFocus();
        }
    }
}
