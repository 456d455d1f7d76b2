package app.cards.move;

import app.game.core.Game;
import app.game.core.Pile;
import cards.app.core.spider.SpiderGame;
import app.solitaire.pile.action.BaseAction;
import app.ui.focus.FocusNode;

/**
 * Places cards on a pile and moves the focus to that pile. It cannot be undone.
 */
public class FocusUpdate extends BaseAction {
  public final Game game;
  public final int[] cards;
  public final Pile pile;

  public FocusUpdate(Game game, int[] cards, Pile pile) {
    // Not undoable: every undo method throws.
    super(false);
    this.game = game;
    this.cards = cards;
    this.pile = pile;
  }

  @Override public void onUndoStart() {
    throw new UnsupportedOperationException();
  }

  @Override public void onRedoStart() {

  }

  @Override public void onUndoFinished() {
    throw new UnsupportedOperationException();
  }

  @Override public void onRedoFinished() {
    // Cards join the pile only at the end, so they are not drawn twice while a subclass animates
    // them.
    pile.addCards(cards);
    // Requires game to be a SpiderGame; any other Game throws ClassCastException.
    FocusNode focus = ((SpiderGame) game).focusNode;
    if (focus != null) {
      focus.setFocused(pile.getView());
    }
  }

  @Override public boolean isUndoComplete(long timeSliceNs) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean isRedoComplete(long timeSliceNs) {
    return true;
  }
}
