/*
 * Animates a stack of cards in a straight line between two points at a fixed speed in units per
 * second. Redo begins at from and undo at to; each completion check calls advance, which moves the
 * current position along the precomputed unit direction and reports when the end is reached.
 * Drawing stacks the cards downward by spacing from the rounded position.
 */
package app.cards.move;

import app.game.core.CardDrawer;
import app.solitaire.pile.action.BaseAction;
import app.geometry.Point;
import app.geometry.Rect2;

/**
 * A set of cards is animated from one point to another.
 */
public final class Slide extends BaseAction {
  public final int[] cards;
  public final Point from;
  public final Point to;
  public final int speed;
  public final int spacing;
  public final double dx;
  public final double dy;
  public final boolean faceDown;
  public double curX;
  public double curY;

  public Slide(int[] cards, Point from, Point to, int speed, int spacing, boolean faceDown,
      boolean undoable) {
    super(undoable);
    this.cards = cards;
    this.from = from;
    this.to = to;
    this.speed = speed;
    this.spacing = spacing;
    this.faceDown = faceDown;
    // From (0,0) to (30,40) gives length 50 and direction (0.6, 0.8). Equal points give length 0
    // and a NaN direction, but advance then finishes at once with a zero step and never moves.
    double length = Math.sqrt(
        (to.x - from.x) * (to.x - from.x) + (to.y - from.y) * (to.y - from.y));
    dx = (this.to.x - from.x) / length;
    dy = (this.to.y - from.y) / length;
  }

  @Override public boolean needsDraw() {
    return state == 2 || state == 5;
  }

  @Override public Rect2 drawAction(Object canvas) {
    int x = (int) Math.round(curX);
    int y = (int) Math.round(curY);
    for (int i = 0; i < cards.length; i++) {
      CardDrawer.renderer.draw(cards[i], canvas, x, y);
      if (faceDown) {
        CardDrawer.renderer.draw(8449, canvas, x, y);
      }
      y += spacing;
    }
    return Rect2.EMPTY;
  }

  @Override public void onUndoStart() {
    curX = to.x;
    curY = to.y;
  }

  @Override public void onRedoStart() {
    curX = from.x;
    curY = from.y;
  }

  @Override public void onUndoFinished() {

  }

  @Override public void onRedoFinished() {

  }

  @Override public boolean isUndoComplete(long timeSliceNs) {
    return advance(timeSliceNs, true);
  }

  @Override public boolean isRedoComplete(long timeSliceNs) {
    return advance(timeSliceNs, false);
  }

  /**
   * Moves the cards along the slide direction (backwards when undoing) by the distance covered in
   * the time slice; returns true once the remaining distance to the target (the start when
   * undoing) is covered.
   */
  public final boolean advance(long timeSliceNs, boolean undo) {
    Point end = undo ? from : to;
    double remaining = (end.y - curY) * (end.y - curY) + (end.x - curX) * (end.x - curX);
    boolean finished = false;
    // Seconds in the slice times speed: 16,000,000 ns at speed 1000 gives a step of 16.
    double step = timeSliceNs / 1E09 * speed;
    // Squares are compared so no root is taken until the last step, which is cut to the remaining
    // distance so the cards land exactly on the end.
    if (step * step >= remaining) {
      step = Math.sqrt(remaining);
      finished = true;
    }
    if (step > 0.0) {
      if (!undo) {
        curX += dx * step;
        curY += dy * step;
      } else {
        curX -= dx * step;
        curY -= dy * step;
      }
    }
    if (step >= 1.0) {
      drawPending = true;
    }
    return finished;
  }
}
