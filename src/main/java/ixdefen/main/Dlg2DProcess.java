package ixdefen.main;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 2D表示のマウス操作。左ボタンで点を指す。
 */
public class Dlg2DProcess {

	private final int panelIndex;
	private final Dlg2DPanel dlg2DPanel;
	private final PickProcess pickProcess;
	private final AppMediator appMediator;

	public Dlg2DProcess(int panelIndex, Dlg2DPanel dlg2DPanel, PickProcess pickProcess, AppMediator appMediator) {
		this.panelIndex = panelIndex;
		this.dlg2DPanel = dlg2DPanel;
		this.pickProcess = pickProcess;
		this.appMediator = appMediator;
	}

	/**
	 * マウスのボタンを押した。
	 * @param event イベント
	 * @param x 世界座標 X
	 * @param y 世界座標 Y
	 * @param aperture 指示アパチュアの大きさ (世界座標)
	 */
	public void processMousePressed(MouseEvent event, double x, double y, double aperture) {
		if (!SwingUtilities.isLeftMouseButton(event)) {
			return;
		}
		if (!dlg2DPanel.isMapDataSet()) {
			return;
		}
		if (pickProcess != null) {
			pickProcess.pick(x, y, aperture, panelIndex);
		}
		appMediator.messageToStatusbar("X=" + ixdefen.util.Fmt.fmt(x, 3) + " Y=" + ixdefen.util.Fmt.fmt(y, 3));
	}
}
