package ixdefen.file.dxf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;
import javax.vecmath.Point3d;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DXFLine extends DXFEntity
    implements Cloneable, StateEditable, GeoStorable {
	private double x0 = 0.0;    // 始点x座標
	private double y0 = 0.0;
	private double z0 = 0.0;    // 始点z座標
	private double x1 = 0.0;    // 終点x座標
	private double y1 = 0.0;
	private double z1 = 0.0;
	/**
	 * Display node for this line; clone never copies it, and setLinesProxy deletes it when it is
	 * replaced.
	 */
	private LinesProxy linesProxy;

	public DXFLine(double x0_, double y0_, double z0_, double x1_, double y1_, double z1_,
	               int colorNumber_, DXFLayer dxfLayer_) {
		super(colorNumber_, dxfLayer_);
		x0 = x0_;
		y0 = y0_;
		z0 = z0_;
		x1 = x1_;
		y1 = y1_;
		z1 = z1_;
	}

	/**
	 * Copies the endpoints but clears linesProxy, so a snapshot copy never holds the display node
	 * of the live line.
	 */
	public Object clone() {
		DXFLine dst = (DXFLine) super.clone();

		dst.x0 = x0;
		dst.y0 = y0;
		dst.z0 = z0;
		dst.x1 = x1;
		dst.y1 = y1;
		dst.z1 = z1;
		dst.linesProxy = null;

		return dst;
	}

	/**
	 <code>StateEditable</code>
	 */
	public void storeState(Hashtable state) {
		// Only the first snapshot of this line within an edit is kept, so repeated calls during
		// one edit preserve the earliest state. The edit count rises only on that first store, and
		// only while GeoStateEdit reports an edit in progress.
		if (!state.containsKey(this)) {
			state.put(this, this.clone());
			if (GeoStateEdit.isProcessEdit()) {
				dxfLayer.getDxfData().incrementEditCount();
			}
		}
	}

	/**
	 * Looks up this line's snapshot in the edit table; a missing or wrong-typed entry is logged
	 * and leaves the line unchanged.
	 */
	public void restoreState(Hashtable state) {
		Object obj = state.get(this);
		if (obj == null) {
			ErrorLog.println("DXFLine::restoreState null this object");
			return;
		}
		if (!(obj instanceof DXFLine)) {
			ErrorLog.println("DXFLine::restoreState not DXFLine");
			return;
		}
		restoreState((DXFLine) obj);
	}

	public void restoreState(Object obj) {
		if (obj == null) {
			ErrorLog.println("DXFLine::restoreState null this object");
			return;
		}

		if (!(obj instanceof DXFLine)) {
			ErrorLog.println("DXFLine::restoreState not DXFLine");
			return;
		}
		restoreState((DXFLine) obj);
	}

	/**
	 * Copies the base fields and endpoints from the snapshot and leaves linesProxy as it is. Undo
	 * lowers the owning DXFData's edit count, and any other restore raises it.
	 */
	public void restoreState(DXFLine src) {
		super.restoreState(src);

		x0 = src.x0;
		y0 = src.y0;

		z0 = src.z0;
		x1 = src.x1;
		y1 = src.y1;

		z1 = src.z1;

		if (GeoUndoManager.isProcessUndo()) {
			dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	/** DXFファイル出力
	 @param decimals_ 座標値のフィールド幅と小数点以下の桁数を指定する。
	 */
	public void writeToFile(String layerName_, Decimals decimals_,
	                        PrintStream wr_) {
		DXFWriteUtil.writeLine(x0, y0, z0, x1, y1, z1, layerName_, colorNumber, decimals_, wr_);
	}

	public final double getInitX() {
		return x0;
	}

	public final double getInitY() {
		return y0;
	}

	public final double getInitZ() {
		return z0;
	}

	public final double getTermX() {
		return x1;
	}

	public final double getTermY() {
		return y1;
	}

	public final double getTermZ() {
		return z1;
	}

	/**
	 * True when either end's Z is above -999.0; a line with both Z values at or below that value
	 * counts as 2D.
	 */
	public final boolean is3D() {
		return (z0 > -999.0 || z1 > -999.0);
	}

	/**
	 * Applies a 2x3 affine matrix to X and Y of both ends and leaves Z alone. Temporaries keep
	 * each new Y computed from the old X. For example, rows {1,0,10} and {0,1,5} move (2,3) to
	 * (12,8).
	 */
	public final void transform(double[][] matrix) {
		double tmpX0 = matrix[0][0] * x0 + matrix[0][1] * y0 + matrix[0][2];
		double tmpY0 = matrix[1][0] * x0 + matrix[1][1] * y0 + matrix[1][2];
		double tmpX1 = matrix[0][0] * x1 + matrix[0][1] * y1 + matrix[0][2];
		double tmpY1 = matrix[1][0] * x1 + matrix[1][1] * y1 + matrix[1][2];

		x0 = tmpX0;
		y0 = tmpY0;
		x1 = tmpX1;
		y1 = tmpY1;
	}

	public void transformZ(double offsetZ, double deltaZ) {
		// A Z at or below -999.0 is left unchanged; any other is shifted by offsetZ plus deltaZ,
		// so 5.0 with 100 and 2 becomes 107.0.
		if (z0 > -999.0) {
			z0 = offsetZ + z0 + deltaZ;
		}
		if (z1 > -999.0) {
			z1 = offsetZ + z1 + deltaZ;
		}
	}

	/**
	 * Unlike transformZ, this shifts both Z values unconditionally.
	 */
	public void translate(double dx, double dy, double dz) {
		x0 += dx;
		y0 += dy;
		z0 += dz;
		x1 += dx;
		y1 += dy;
		z1 += dz;
	}

	public void scaleX(double scale) {
		x0 *= scale;
		x1 *= scale;
	}

	public void scaleY(double scale) {
		y0 *= scale;
		y1 *= scale;
	}

	public void scaleZ(double scale) {
		z0 *= scale;
		z1 *= scale;
	}

	public void setInitX(double initX_) {
		x0 = initX_;
	}

	public void setInitY(double initY_) {
		y0 = initY_;
	}

	public void setTermX(double termX_) {
		x1 = termX_;
	}

	public void setTermY(double termY_) {
		y1 = termY_;
	}

	/**
	 z0, z1両方の値をセットする
	 */
	public void setZ(double z_) {
		z0 = z_;
		z1 = z_;
	}

	public void setZ(double z0_, double z1_) {
		z0 = z0_;
		z1 = z1_;
	}

	void draw2D(Rect2d rect2d_,
	            boolean isDrawOutside_,
	            double[][] myTransform_,
	            DXFDrawInfo0 info0_,
	            DXFDrawInfo1 info1_,
	            Graphics2D g2_) {
		Color previousColor = null;
		// A BYLAYER colour leaves the caller's graphics colour in place. Otherwise the entity
		// colour is set, with colour 7 drawn black when info0_ asks for it, and the previous
		// colour is restored after drawing.
		if (colorNumber != DXFColorTable.BYLAYER) {
			// 色を設定する
			previousColor = g2_.getColor();
			g2_.setColor(DXFColor.getColor(colorNumber));
			if (info0_ != null) {
				if (colorNumber == 7 && info0_.isColorSevenToBlack()) {
					g2_.setColor(Color.BLACK);
				}
			}
		}

		Stroke previousStroke = null;
		if (info1_ != null) {
			float basicUnit = info1_.getWidthBasicStroke();
			// A non-positive width keeps the current stroke.
			if (basicUnit > 0.0) {
				BasicStroke basicStroke = null;
				previousStroke = g2_.getStroke();
				basicStroke = new BasicStroke(basicUnit);
				g2_.setStroke(basicStroke);
			}
		}

		DrawUtil.drawLine(x0, y0, x1, y1, upShift, myTransform_, g2_);

		if (previousColor != null) {
			g2_.setColor(previousColor);
		}
		if (previousStroke != null) {
			g2_.setStroke(previousStroke);
		}
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "LINE", "ライン", true, false);
		attrInfo.merge(super.getAttrInfo());
		return attrInfo;
	}

	/**
	 * Returns one scene type for 2D lines and another for 3D, as decided by is3D.
	 */
	public int getSceneType() {
		if (!is3D()) {
			return 16;
		} else {
			return 15;
		}
	}

	public void setLinesProxy(LinesProxy linesProxy_) {
		// 削除されるライン
		if (linesProxy != null) {
			linesProxy.delete();
		}
		linesProxy = linesProxy_;
	}

	final void transformToXY(int zoneNo) {
		// BL2XY returns its results through static fields, read right after each call. An endpoint
		// that fails to convert is left unchanged without a report, while the other end may still
		// convert.
		boolean isValid = BL2XY.calcXYDegree(x0, y0, zoneNo);
		if (isValid) {
			x0 = BL2XY.coordinateX;
			y0 = BL2XY.coordinateY;
		}
		isValid = BL2XY.calcXYDegree(x1, y1, zoneNo);
		if (isValid) {
			x1 = BL2XY.coordinateX;
			y1 = BL2XY.coordinateY;
		}
	}

	/**
	 * Converts the start first. If that fails, false is returned with nothing changed. If only the
	 * end fails, the start already holds BL2XY.radianL and radianB while the end keeps its input
	 * coordinates.
	 */
	public boolean transformXY2BL(int zoneNo_, Reportable reportable_) {
		boolean isValid = BL2XY.calcBL(x0, y0, zoneNo_);
		if (isValid) {
			x0 = BL2XY.radianL;
			y0 = BL2XY.radianB;
		} else {
			if (reportable_ != null) {
				String detail = "座標 東西=" + x0
				    + " 南北=" + y0
				    + "は変換できません";
				reportable_.report(4, detail);
			}
			return false;
		}
		isValid = BL2XY.calcBL(x1, y1, zoneNo_);
		if (isValid) {
			x1 = BL2XY.radianL;
			y1 = BL2XY.radianB;
		} else {
			if (reportable_ != null) {
				String detail = "座標 東西=" + x1
				    + " 南北=" + y1
				    + "は変換できません";
				reportable_.report(4, detail);
			}
			return false;
		}
		return true;
	}

	final void convertToNif(int id_,
	                        long code_,
	                        int coordinateSystem_,
	                        boolean isZeroLine_,
	                        NIFData nifData_) {
		boolean is3D = is3D();
		if (is3D) {
			// With isZeroLine_ set, a line whose ends both have Z exactly 0.0 is written as 2D.
			if (z0 == 0.0 && z1 == 0.0 && isZeroLine_) {
				is3D = false;
			}
		}
		nifData_.addPolyline(
		    id_, code_, coordinateSystem_, x0, y0, z0, x1, y1, z1, is3D);
	}

	public final Polyline2d createPolyline2d() {
		Polyline2d polyline = new Polyline2d(2);
		polyline.add(x0, y0);
		polyline.add(x1, y1);
		return polyline;
	}

	public final Polyline3d createPolyline3d() {
		Polyline3d polyline = new Polyline3d(2);
		polyline.add(x0, y0, z0);
		polyline.add(x1, y1, z1);
		return polyline;
	}

	/**
	 * Straight-line length including Z, e.g. (0,0,0) to (3,4,0) gives 5.
	 */
	public double getLength3D() {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double dz = z1 - z0;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public Point3d getFirstPoint() {
		return new Point3d(x0, y0, z0);
	}

	/**
	 * Bounding rectangle of the two endpoints in X and Y.
	 */
	public Rect2d getRect2d() {
		Rect2d rect = new Rect2d();
		rect.expand(x0, y0);
		rect.expand(x1, y1);
		return rect;
	}
}
