/*
 * Mutable rectangle stored as a corner plus width and height; toString shows only the corner.
 */
package app.geometry;

public class Rect2 {
	public Rect2(int left, int top, int width, int height){
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public String toString(){
		return "{"+left+":"+top+"}";
	}
	
	/**
	 * Zero-size rectangle returned by Game.drawTo.
	 */
	public final static Rect2 EMPTY = new Rect2(0,0,0,0);
	
   public int left;
   public int top;
   public int width;
   public int height;
}
