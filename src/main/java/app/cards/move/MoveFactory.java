/*
 * Produces animated moves in place of the base factory's instant ones: each method returns a
 * sliding variant built with the stored speed and spacing.
 */
package app.cards.move;

import app.game.core.Game;
import app.game.core.Pile;
import app.geometry.Point;

public final class MoveFactory extends MoveFactoryBase {
  public final int speed;
  public final int spacing;

  public MoveFactory(Game game, int speed, int spacing) {
    super(game);
    this.speed = speed;
    this.spacing = spacing;
  }

  @Override public FocusUpdate createInstantMove(int[] cards, Pile pile, Point from) {
    return new SlideToPile(game, cards, pile, from, speed, spacing);
  }

  @Override public FocusAction createCardMove(int[] cards, Pile from, Pile to) {
    return new SlideMove(game, cards, from, to, speed, spacing);
  }

  /**
   * Unlike the base factory, the start point is used: the cards slide from start without first
   * being taken off the source pile.
   */
  @Override public FocusAction createCardMoveTo(int[] cards, Pile from, Pile to, Point start) {
    return new SlideMove(game, cards, from, to, start, speed, spacing);
  }
}
