package app.game.core;

public final class PileCursor {
    public final int _idx;
    public final Pile _source;
    public boolean highlighted;

    /**
     * True once the index reaches the source pile's depth.
     */
    public boolean isFaceUp() {
        return this._idx >= this._source.getDepth();
    }

    public PileCursor(Pile source, int idx) {
        this._source = source;
        this._idx = idx;
    }
}
