package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tiles that cover a page at one zoom: column i, row j, each tileSize pixels of the page
 * rendered at that zoom. Counting floor(size / tileSize) + 1 tiles per side, a side that is a
 * whole number of tiles ends with an empty tile, marked as the last one: it is never rendered.
 */
public class TilesGrid implements Iterable<Tile> {

    final DocumentPage _document;
    final float _zoom;
    final Tile[][] _tilesGrid;

    public TilesGrid(DocumentPage document, float zoom, float width, float height, int tileSize) {
        _document = document;
        _zoom = zoom;
        // E.g. width 1000 and tileSize 256 give 3 + 1 = 4 columns, the last 232 pixels wide; width
        // 1024 gives 5 columns, the last one empty.
        int columns = (int) (width / tileSize) + 1;
        int rows = (int) (height / tileSize) + 1;
        _tilesGrid = new Tile[columns][rows];
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                Tile tile = new Tile();
                tile.i = i;
                tile.j = j;
                tile._grid = this;
                tile._tileSize = tileSize;
                tile._zoom = zoom;
                // Clamped to the page's size, so tiles on the right and bottom edges may be
                // narrower than tileSize.
                tile._targetRect = new RectF(i * tileSize, j * tileSize, Math.min((i + 1) * tileSize, width), Math.min((j + 1) * tileSize, height));
                tile._lastTile = tile._targetRect.width() <= 0 || tile._targetRect.height() <= 0;
                _tilesGrid[i][j] = tile;
            }
        }
    }

    /**
     * Stops every tile and gives its bitmap back to the pool.
     */
    public void reset() {
        for (Tile tile : this) {
            tile.reset();
        }
    }

    /**
     * Renders the tiles that are on screen.
     */
    public void render() {
        for (Tile tile : this) {
            // Empty last tiles and tiles off screen are skipped here; draw still goes through
            // every tile.
            if (!tile._lastTile && _document.isVisible(tile)) {
                tile.render();
            }
        }
    }

    public void draw(Canvas canvas, boolean fastRender, float factorAlpha) {
        for (Tile tile : this) {
            tile.draw(canvas, fastRender, factorAlpha);
        }
    }

    @Override
    public Iterator<Tile> iterator() {
        // Copies the grid column by column on every call, so iteration order is column-major and
        // removing through the iterator leaves the grid unchanged.
        List<Tile> tiles = new ArrayList<>();
        for (Tile[] column : _tilesGrid) {
            for (Tile tile : column) {
                tiles.add(tile);
            }
        }
        return tiles.iterator();
    }
}
