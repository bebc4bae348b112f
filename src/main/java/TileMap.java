/*
 * Holds a grid of tile numbers and draws it in 12-pixel cells cut from the tileset in Resources.
 * setTile stores a number, where 0 means empty and n draws cached image n-1, and builds that
 * cached image the first time the number is used. paintTiles then draws only the cells around the
 * view position, shifted by the offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	private int offsetX;
	private int offsetY;
	private int tileHeight;
	private int tileWidth;
	private int rowCount;
	private int columnCount;
	private int[][] tiles;
	private boolean ready;

	public TileMap(int columns, int rows, int requestedTileWidth, int requestedTileHeight) {
		// Tiles are always 12 by 12, so the tileset must divide evenly into such cells or
		// construction fails.
		if(Resources.tileset.getWidth() % 12 == 0 && Resources.tileset.getHeight() % 12 == 0) {
			this.columnCount = columns;
			this.rowCount = rows;
			this.tiles = new int[rows][columns];
			this.tileWidth = 12;
			this.tileHeight = 12;
			this.ready = true;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public final void setTile(int column, int row, int tile) {
		if(column >= 0 && column < this.columnCount && row >= 0 && row < this.rowCount) {
			// tileCount itself is accepted because tile numbers start at 1.
			if(tile > Resources.tileCount) {
				throw new IndexOutOfBoundsException();
			} else {
				this.tiles[row][column] = tile;
				// Build the cached image of this tile on first use
				if(--tile >= 0 && Resources.tileImages[tile] == null) {
					try {
						Resources.tileImages[tile] = Image.createImage(this.tileWidth, this.tileHeight);
						Graphics graphics = Resources.tileImages[tile].getGraphics();
						graphics.setColor(12508659);
						graphics.fillRect(0, 0, 12, 12);
						graphics.drawImage(Resources.tileset, -(tile % Resources.tilesetColumns) * 12, -(tile / Resources.tilesetColumns) * 12, 0);
					} catch (Exception ignored) {
					}
				}

			}
		} else {
			throw new IndexOutOfBoundsException();
		}
	}
	public final int getOffsetX() {
		return this.offsetX;
	}
	public final int getOffsetY() {
		return this.offsetY;
	}
	public final int getColumnCount() {
		return this.columnCount;
	}
	public final int getRowCount() {
		return this.rowCount;
	}
	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}
	public final void paintTiles(Graphics graphics, int viewX, int viewY) {
		if(graphics == null) {
			throw new NullPointerException();
		} else {
			if(this.ready) {
				int firstColumn;
				// Java division truncates toward zero, and a view left of or above the offset is
				// clamped to cell 0. viewX 50 with offset 0 starts at column 4, and at most 12
				// columns and 14 rows are drawn.
				if((firstColumn = (viewX - this.offsetX) / 12) < 0) {
					firstColumn = 0;
				}

				int firstRow;
				if((firstRow = (viewY - this.offsetY) / 12) < 0) {
					firstRow = 0;
				}

				int endColumn;
				if((endColumn = firstColumn + 12) > this.columnCount) {
					endColumn = this.columnCount;
				}

				int endRow;
				if((endRow = firstRow + 14) > this.rowCount) {
					endRow = this.rowCount;
				}

				for(int column = firstColumn; column < endColumn; ++column) {
					for(int row = firstRow; row < endRow; ++row) {
						int tile;
						// Cells holding 0 are left undrawn.
						if((tile = this.tiles[row][column]) > 0) {
							--tile;
							graphics.drawImage(Resources.tileImages[tile], this.offsetX + column * 12, this.offsetY + row * 12, 0);
						}
					}
				}
			}

		}
	}
}
