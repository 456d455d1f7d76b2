/*
 * Holds a pile's card codes, a depth value and a list of cursors, one for each position from the
 * bottom through one past the top, so slots always has one more entry than cards. addCard and
 * removeCards keep that pairing, and clear resets it to the single first cursor. serialize and
 * deserialize write and read the depth followed by the card codes as comma-separated text.
 * Subclasses supply drawing, layout, hit-testing and acceptance rules.
 */
package app.game.core;

import app.ui.focus.Focusable;
import app.ui.focus.FocusableChild;
import app.ui.focus.FocusStrategy;
import app.geometry.Point;
import app.geometry.Rect2;

import java.util.ArrayList;
import java.util.List;

public abstract class Pile {
	public final List<Integer> cards = new ArrayList<Integer>();
	public Rect2 bounds;
	protected int depth;
	public final List<PileCursor> slots = new ArrayList<PileCursor>();
	protected String label = "";
  private FocusableChild view;
	
	protected Pile(int left, int top, int width, int height){
		slots.add(new PileCursor(this, 0));
		bounds = new Rect2(left, top, width, height);
	}

  protected Pile(){
    slots.add(new PileCursor(this, 0));
  }
	
	public boolean isLocked(int cardsFromTop){
		return false;
	}
	
	protected abstract Rect2 draw(Object canvas);
	
	public int getDepth(){
		return depth;
	}
		
	public PileCursor getSlot(int idx){
		if (idx < 0 || idx >= slots.size()){
			return null;
		}
		return slots.get(idx);
	}
	
	public void clear(){
		cards.clear();
		slots.clear();
		slots.add(new PileCursor(this, 0));
		depth = 0;
	}
	
	public boolean removeLast(){
		// Only lowers a depth that reaches the top: with 5 cards and depth 5, depth becomes 4 and
		// the method returns true.
		if ((getDepth() >= size()) && (size() > 0)) {
			setDepth(size() - 1);
			return true;
		} else {
			return false;
		}
	}
	
	public int size() {
		return cards.size();
	}
	
	public void addCards(int[] cardIDs) {
		for (int i = 0; i < cardIDs.length; i++)
			addCard(cardIDs[i]);
	}
	
	public void addCard(int cardId) {
		cards.add(cardId);
		slots.add(new PileCursor(this, cards.size()));
	}

	public boolean isEmpty(){
		return cards.size() == 0;
	}
	
	public abstract boolean canAccept(final int[] cards);
	
	public abstract int findMove(int x, int y, boolean down, boolean up, Point outDrag, List<Integer> outCards);
	
	public void removeCards(int[] cardIDs) {
		if (cards.size() < cardIDs.length)
			throw new AssertionError(toString() +
					" doesn't contain these cards: " + CardDrawer.namesOf(cardIDs));
		
		// Pops from the top, matching cardIDs from last to first, so cardIDs must equal the top
		// run in bottom-to-top order.
		for (int i = cardIDs.length; --i >= 0;) {
			int end = cards.size() - 1;
			int removedCardId = cards.get(end);
			if (removedCardId != cardIDs[i]) {
				throw new AssertionError(toString() +
						" doesn't contain this card: " + CardDrawer.namesOf(cardIDs));
			}
			cards.remove(end);   
			slots.get(end).highlighted = false;
			// Drops the cursor past the new top and clears the highlight on the cursor that is now
			// at the top.
			slots.remove(end + 1);
		}
	}
	
	public String serialize(Pile currentPile, int[] currentPileParams) {
		StringBuilder sb = new StringBuilder((cards.size() + 1 + (currentPileParams == null ? 0 : currentPileParams.length)) * 4);
		sb.append(getDepth()).append(',');		
		for (Integer i : cards) {
			sb.append(i); sb.append(',');
		}
		if (currentPile == this){
			for (int i : currentPileParams) {
				sb.append(i); sb.append(',');	
			}
		}
		// Drops the trailing comma; an empty pile with depth 3 gives "3".
		return sb.substring(0, sb.length() - 1);
	}

  public int deserialize(String data) {
  	// Leaves the pile untouched on null or empty text; otherwise the parsed cards are appended to
  	// whatever the pile already holds.
  	if (data == null || data.length() == 0) {
      return 0;
    }
    String[] parts = data.split(",");
    setDepth(Integer.parseInt(parts[0]));
    for (int i = 1; i < parts.length; i++) {
      addCard(Integer.parseInt(parts[i]));
    }
    return cards.size();
  }

	public Point getCardPosition(int index){
		Rect2 rc = getCardBounds(index);
		return new Point(rc.left, rc.top);
	}

	protected abstract Rect2 getCardBounds(int cardIndex);
	
	@Override
	public String toString() {
		if (label == null || label.length() <= 0)
			return super.toString();
		else
			return label;
	}
	
	public abstract int getKind();
	
	public void setDepth(int i){
		depth = i;
	}
	
	public void setBounds(int left, int top, int width, int height){
		bounds = new Rect2(left,top,width,height);
	}
	
  public Focusable getView() {
    if (view == null) view = new FocusableChild(this);
    return view;
  }
  
  public Focusable createView(FocusStrategy delegate) {
    // Each pile has one view; a later call reuses it and swaps in the new delegate.
    if (view == null) {
      view = new FocusableChild(this);
      view.delegate = delegate;
    } else if (view.delegate != delegate) {
      view.delegate = delegate;
    }
    return view; 
  }
}
