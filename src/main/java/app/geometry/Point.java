/*
 * Mutable integer coordinate pair; toString prints {x:y}.
 */
package app.geometry;

public class Point {
	public Point(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	@Override
	public String toString() {
		return "{"+x+":"+y+"}";
	}
	
	public int x;
	public int y;
}
