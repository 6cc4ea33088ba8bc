package ixdefen.main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dlg.DLGData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;

/**
 * 2D表示の描画。データの範囲、登録された描画、選んだ図形、チェック一覧、座標の基準、参照点、指した点を描く。
 */
public class Dlg2DPaint {

	/**
	 * 2D表示に描くデータ。
	 */
	public interface Paintable {
		/**
		 * 描く。
		 * @param scrollViewToWorld 画面と世界座標の変換
		 * @param g2 グラフィックス
		 */
		void paint2D(ScrollViewToWorld scrollViewToWorld, Graphics2D g2);
	}

	/** 描くデータ (全ての2D表示で共通) */
	private static final ArrayList<Paintable> paintableList = new ArrayList<Paintable>();

	private final AppMediator appMediator;
	private DLGData dlgData = null;
	/** 最後に指した点 {X, Y}. なければ null */
	private double[] clickPoint = null;

	public Dlg2DPaint(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/** 描くデータを加える */
	public static synchronized void addPaintable(Paintable paintable) {
		if (!paintableList.contains(paintable)) {
			paintableList.add(paintable);
		}
	}

	/** 描くデータを外す */
	public static synchronized void removePaintable(Paintable paintable) {
		paintableList.remove(paintable);
	}

	private static synchronized Paintable[] getPaintables() {
		return paintableList.toArray(new Paintable[paintableList.size()]);
	}

	/** 座標の基準を設定する */
	void setDlgData(DLGData dlgData) {
		this.dlgData = dlgData;
	}

	/**
	 * 指した点を覚える。座標の基準があれば、その点を基準の点にする。
	 */
	void processClik(double x, double y) {
		clickPoint = new double[] { x, y };
		if (dlgData != null) {
			dlgData.setPickPoint(x, y);
		}
	}

	/**
	 * 描く。
	 */
	void paint00(ScrollViewToWorld scrollViewToWorld, Graphics2D g2) {
		double[][] matrix = scrollViewToWorld.getMatrix33ToView();
		// データの範囲
		Rect3d box = appMediator.getTotalDataBox();
		if (box != null && box.isValidXY()) {
			g2.setColor(Color.lightGray);
			DrawUtil.drawRect(box.minX, box.minY, box.maxX, box.maxY, 0, matrix, g2);
		}
		// 登録された描画
		for (Paintable paintable : getPaintables()) {
			paintable.paint2D(scrollViewToWorld, g2);
		}
		// 選んだ図形
		SelectManager selectManager = appMediator.getSelectManager();
		Polyline3d[] selected = selectManager.getSelectedPolylineAll();
		if (selected.length > 0) {
			java.awt.Stroke stroke = g2.getStroke();
			g2.setStroke(new BasicStroke(3.0f));
			g2.setColor(Color.magenta);
			for (Polyline3d polyline : selected) {
				DrawUtil.drawPolyline(polyline.size(), polyline.getX(), polyline.getY(), matrix, g2);
			}
			g2.setStroke(stroke);
		}
		// チェック一覧 (確認済みは青、要確認は赤)
		paintCheckInfo(appMediator.getCheckInfoChecked1(), Color.blue, matrix, g2);
		paintCheckInfo(appMediator.getCheckInfoConfirm(), Color.red, matrix, g2);
		// 座標の基準
		if (dlgData != null) {
			dlgData.paint(matrix, g2);
		}
		// 参照点
		Point3d reference = appMediator.getReferencePoint(0);
		if (reference != null) {
			g2.setColor(Color.red);
			double size = 6.0 / Math.max(scrollViewToWorld.getScale(), 1.0e-12);
			DrawUtil.drawLine(reference.x - size, reference.y, reference.x + size, reference.y, matrix, g2);
			DrawUtil.drawLine(reference.x, reference.y - size, reference.x, reference.y + size, matrix, g2);
		}
		// 指した点
		if (clickPoint != null) {
			g2.setColor(Color.orange);
			DrawUtil.drawPoint(clickPoint[0], clickPoint[1], 0, 2, matrix, g2);
		}
	}

	/**
	 * チェック一覧の項目の線と点を描く。
	 */
	private static void paintCheckInfo(CheckInfo checkInfo, Color color, double[][] matrix, Graphics2D g2) {
		if (checkInfo == null) {
			return;
		}
		g2.setColor(color);
		for (int ii = 0; ii < checkInfo.size(); ii++) {
			CheckSet checkSet = checkInfo.getCheckSet(ii);
			Polyline3d polyline = checkSet.getPolyline3d();
			if (polyline != null && polyline.size() > 1) {
				DrawUtil.drawPolyline(polyline.size(), polyline.getX(), polyline.getY(), matrix, g2);
			}
			Point3d point = checkSet.getPoint3d();
			if (point != null) {
				DrawUtil.drawPoint(point.x, point.y, 0, 3, matrix, g2);
			}
		}
	}
}
