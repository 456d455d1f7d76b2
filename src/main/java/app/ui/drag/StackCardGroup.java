/*
 * Pile drawn as a single card at its top-left corner: only the last entry in cards is painted, and
 * every index maps to the same one-card rectangle. It accepts no drops and ignores depth changes.
 * It reports kind 0, which DpadStackDragStrategy.isFocusable treats as not pickable.
 */
package app.ui.drag;

import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Pile;
import app.geometry.Point;
import app.geometry.Rect2;
import java.util.List;

public class StackCardGroup extends Pile {
    public StackCardGroup(int left, int top, int width, int height) {
        super(left, top, width, height);
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Rect2 draw(Object canvas) {
        // Draw the top card
        if (cards.size() != 0) {
            // Only the top card is drawn.
            CardDrawer.renderer.draw(cards.get(cards.size() - 1), canvas, bounds.left, bounds.top);
        }

        // The rectangle is one card in size even when the pile is empty and nothing was drawn.
        return new Rect2(bounds.left, bounds.top, ((CardRenderer) CardDrawer.renderer).cardWidth, ((CardRenderer) CardDrawer.renderer).cardHeight);
    }

    @Override
    public boolean canAccept(int[] codes) {
        return false;
    }

    @Override
    public void setDepth(int value) {
    }

    @Override
    public int getDepth() {
        // An empty pile gives -1.
        return cards.size() - 1;
    }

    @Override
    public Rect2 getCardBounds(int index) {
        return new Rect2(bounds.left, bounds.top, ((CardRenderer) CardDrawer.renderer).cardWidth, ((CardRenderer) CardDrawer.renderer).cardHeight);
    }

    @Override
    public int findMove(int x, int y, boolean down, boolean up, Point outDrag, List<Integer> outCards) {
        return 0;
    }
}
