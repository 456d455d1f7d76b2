/*
 * Encodes cards as ints with the suit in bits 4 to 7 and the rank in bits 0 to 3, builds the 52
 * standard codes, and names cards for messages; renderer holds the drawer in use.
 */
package app.game.core;

public abstract class CardDrawer{
	public static final int[] cardCodes = new int[13 * 4];
    
	static {
		int c = 0;
		for (int i = 192; i <= 240; i+=0x10){
			for (int j = 0x1; j <= 0xD; j++){
				// Suits 192, 208, 224 and 240 with ranks 1 to 13: cardCodes[0] is 193 and
				// cardCodes[13] is 209.
				cardCodes[c++] = i | j;
			}
		}
	}
	
	public static CardDrawer renderer;
	public abstract void draw(int card, Object context, int dx, int dy);
	public static int getSuit(int card){
		return card & 0xf0;
	}
	
	public static int getRank(int card){
		return card & 0xf;
	}
	
	// true when both cards are black or both are red
	public static boolean sameColor(int card1, int card2){
		int suit1 = card1 & 0xf0;
		int suit2 = card2 & 0xf0;
		// Spades and clubs form one color group; every other suit falls into the other group.
		return (suit1 == 240 || suit1 == 192) == (suit2 == 240 || suit2 == 192);
	}
	public static String cardName(int card)
	{
		String rank = "";
		int rankCode = card & 0x0f;
		switch (rankCode)
		{
			case 1:
				rank = "A";
				break;
			case 11:
				rank = "J";
				break;
			case 12:
				rank = "Q";
				break;
			case 13:
				rank = "K";
				break;
			default: 
				rank += rankCode;  
				break;
		}
		// Example: 235 is rank 11, suit 224, giving "JoH".
		rank += "o";
		switch(card & 0xf0)
		{
			case 192:
				rank += "C";
				break;
			case 240:
				rank += "S";
				break;
			case 224:
				rank += "H";
				break;
			case 208:
				rank += "D";
				break;
			default: 
				throw new AssertionError("Unknown card type: " + (card & 0xf0));
		}
		return rank;
	}
	
	public static String namesOf(int[] cards){
		final StringBuilder sb = new StringBuilder(cards.length * 6);
		for (int card : cards){
			sb.append(CardDrawer.cardName(card)).append(", ");
		}
		return sb.toString();
	}
}
