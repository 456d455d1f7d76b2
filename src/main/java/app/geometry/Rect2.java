package app.geometry;

public class Rect2 {
	public Rect2(int left, int top, int right, int bottom){
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	@Override
	public String toString(){
		return "{"+left+":"+top+"}";
	}
	
	/**
	 * Shared instance with public mutable fields; writing to it changes it for every holder.
	 */
	public final static Rect2 EMPTY = new Rect2(0,0,0,0);
	
   public int left;
   public int top;
   public int right;
   public int bottom;
}
