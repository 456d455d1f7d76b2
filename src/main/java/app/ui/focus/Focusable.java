package app.ui.focus;

import app.geometry.Rect2;

/** Focus interface. Used to communicate with {@link FocusNode} */
public interface Focusable {
    /**
     * Get focusable bounds, used for directional focusing
     */
    Rect2 getBounds();

    /**
     * A false result makes FocusNode redirect to the nearest focusable candidate and keeps this
     * object out of directional search.
     */
    boolean isFocusable();

    /**
     * Request focus on this object.
     * 
     * @param node     The focus node requesting this focusable
     * @param pressed  Passed on to the focus strategy
     * @return True if focus request has been consumed, false otherwise
     */
    boolean requestFocus(FocusNode node, boolean pressed);

    /** Called when this focusable gained focus from the given node */
    void onFocusGained(FocusNode node);

    /** Called when this focusable lost focus to the given node */
    void onFocusLost(FocusNode node);

    /**
     * The four can* checks are decided per implementation; FocusableChild hands them to its
     * FocusStrategy.
     */
    boolean canEnterFrom(FocusNode node);

    boolean canEnterBackward(FocusNode node);

    boolean canLeaveTo(FocusNode node);

    boolean canLeaveBackward(FocusNode node);
}
