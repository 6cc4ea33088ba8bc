package ixdefen.file.jpgis;

import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISSet;

/**
 * JPGISの格子(JP_RectifiedGrid)。セルごとの矩形を持つ
 */
public class JPGISRectifiedGrid extends JPGISGeom {

	/** セルの矩形 */
	private Rect2d[] rect2dCell;

	public JPGISRectifiedGrid(Rect2d[] rect2dCell, JPGISFeature jpgisFeature) {
		super(false, false, jpgisFeature);
		this.rect2dCell = rect2dCell;
	}

	public Rect2d[] getRect2dCell() {
		return rect2dCell;
	}

	@Override
	public int getSceneType() {
		return JPGISSet.KIND_LINE;
	}

	@Override
	public void expand(Rect2d rect2d) {
		for (Rect2d cell : rect2dCell) {
			rect2d.expand(cell.minX, cell.minY);
			rect2d.expand(cell.maxX, cell.maxY);
		}
	}

	@Override
	public int getVertexCount() {
		return rect2dCell.length * 4;
	}
}
