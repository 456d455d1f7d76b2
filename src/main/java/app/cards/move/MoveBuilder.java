/*
 * Holds the mutable parts of a move as it is built: cards, points, source and target piles and the
 * resulting action. The constructor requires the current renderer to be a CardRenderer.
 */
package app.cards.move;

import app.game.CardRenderer;
import app.game.core.CardDrawer;
import app.game.core.Pile;
import app.solitaire.pile.action.BaseAction;
import app.geometry.Point;

/**
 * Holds the parts of a move while it is being assembled.
 */
public class MoveBuilder {
  public final int minDragDistanceSquared;
  public final MoveFactoryBase moveFactory;
  public final int spacing;
  public int[] cards;
  public Point startPoint;
  public Point currentPoint;
  public Point grabOffset;
  public Pile sourcePile;
  public Pile targetPile;
  public BaseAction move;
  public boolean cancelled;

  public MoveBuilder(MoveFactoryBase factory, int spacing) {
    this.moveFactory = factory;
    this.spacing = spacing;
    cancelled = false;
    int cardWidth = ((CardRenderer) CardDrawer.renderer).cardWidth;
    // A squared distance of a third of the card width, with integer division: a card width of 90
    // gives 8100 / 9 = 900, that is 30 units.
    minDragDistanceSquared = cardWidth * cardWidth / 9;
  }
}
