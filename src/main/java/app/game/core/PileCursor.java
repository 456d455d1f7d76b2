/*
 * Names one position in a pile and carries a highlight flag; the position counts as face up once
 * it reaches the pile's depth.
 */
package app.game.core;

public final class PileCursor {
    public final int index;
    public final Pile source;
    public boolean highlighted;

    public boolean isFaceUp() {
        return this.index >= this.source.getDepth();
    }

    public PileCursor(Pile source, int index) {
        this.source = source;
        this.index = index;
    }
}
