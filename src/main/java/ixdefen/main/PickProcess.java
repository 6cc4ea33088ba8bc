package ixdefen.main;

import javax.vecmath.Point3d;

/**
 * 2D表示で点を指したときの処理。近くの図形を選び、その点を参照点にする。
 */
public class PickProcess {

	private final AppMediator appMediator;

	/**
	 * @param appMediator このアプリケーションの仲介者
	 */
	public PickProcess(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * 点を指した。
	 * @param x 世界座標 X
	 * @param y 世界座標 Y
	 * @param aperture 探す半径 (世界座標)
	 * @param panelIndex 2D表示の番号
	 * @return 選んだ図形. なければ null
	 */
	public Object pick(double x, double y, double aperture, int panelIndex) {
		Object element = appMediator.getSelectManager().selectAt(x, y, aperture, panelIndex);
		Point3d reference = appMediator.getReferencePoint(panelIndex);
		double z = (reference == null) ? appMediator.getElevation2D() : reference.z;
		appMediator.updateRefCoord(new Point3d(x, y, z), 1, panelIndex);
		appMediator.draw2D();
		return element;
	}
}
