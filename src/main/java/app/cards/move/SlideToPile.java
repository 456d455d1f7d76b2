/*
 * Slides cards from a fixed point to the position just past the pile's top card; once the slide is
 * complete, the inherited finish adds them to the pile and focuses it. The target is taken in the
 * constructor from the pile's size at that moment.
 */
package app.cards.move;

import app.game.core.Game;
import app.game.core.Pile;
import app.geometry.Point;
import app.geometry.Rect2;

/**
 * Slides cards from a fixed point onto the top of a pile, then places them there.
 */
public class SlideToPile extends FocusUpdate {
  public final Point from;
  public final int speed;
  public final Point to;
  public final int spacing;
  public Slide slide;

  public SlideToPile(Game game, int[] cards, Pile pile, Point from, int speed, int spacing) {
    super(game, cards, pile);
    this.from = from;
    this.speed = speed;
    this.spacing = spacing;
    to = pile.getCardPosition(pile.size());
  }

  @Override public void onRedoStart() {
    slide = new Slide(cards, from, to, speed, spacing, false, false);
    slide.state = 1;
  }

  @Override public boolean isRedoComplete(long timeSliceNs) {
    return slide.process();
  }

  /**
   * The slide's pending draw counts only while it still needs drawing; otherwise this action's own
   * flag decides.
   */
  @Override public boolean isDrawPending() {
    if (slide != null && slide.needsDraw() && slide.drawPending) {
      return true;
    } else {
      return drawPending;
    }
  }

  @Override public boolean needsDraw() {
    return slide != null && slide.needsDraw();
  }

  @Override public Rect2 drawAction(Object canvas) {
    return slide != null ? slide.draw(canvas) : Rect2.EMPTY;
  }
}
