package ixdefen.main.dm;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.vecmath.Point3d;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Fmt;

/**
 * チェック対象の指定。メニューで2D表示を指定の状態にし、次に2D表示で指した点の近くの図形を
 * チェック対象として選び、報告する。
 */
public class DMCheckSubjectAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "チェック対象の指定";

	private final AppMediator appMediator;

	public DMCheckSubjectAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		appMediator.setDrawUtilMode(1);
		appMediator.messageToStatusbar(MENU_NAME + " : 2D表示でチェック対象を指してください");
	}

	/**
	 * 2D表示で指した点の近くの図形をチェック対象にする。2D表示は通常の状態に戻す。
	 * @param x 世界座標 X
	 * @param y 世界座標 Y
	 * @param appMediator このアプリケーションの仲介者
	 */
	public static void processClick(double x, double y, AppMediator appMediator) {
		appMediator.setDrawUtilMode(0);
		int panelIndex = appMediator.getPanelIndex(-1);
		double aperture = appMediator.getApertureSize2D(panelIndex);
		Object element = appMediator.getSelectManager().selectAt(x, y, aperture, panelIndex);
		LandReport landReport = appMediator.getLandReport();
		appMediator.popReportPanel();
		if (element == null) {
			landReport.report(4, MENU_NAME + " X=" + Fmt.fmt(x, 3) + " Y=" + Fmt.fmt(y, 3) + " にチェック対象がありません");
		} else {
			landReport.report(3, MENU_NAME + " X=" + Fmt.fmt(x, 3) + " Y=" + Fmt.fmt(y, 3) + " " + element);
		}
		appMediator.updateRefCoord(new Point3d(x, y, appMediator.getElevation2D()), 1, panelIndex);
		appMediator.messageToStatusbar(null);
	}
}
