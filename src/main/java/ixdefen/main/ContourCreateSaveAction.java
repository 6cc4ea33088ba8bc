package ixdefen.main;

import java.io.File;
import java.util.ArrayList;

import ixdefen.contour.ContourCreatorUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.lod.LODMediator1;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LOD のツールメニュー[等高線作成と保存]のアクション。
 * 開いている LOD の最も詳しい TIN から間隔ごとの等高線を作り、DXF に保存する。
 * 計曲線(指定の本数ごと)はレイヤ「計曲線」、他はレイヤ「主曲線」。等高線は LOD の節の境で分かれる。
 */
public class ContourCreateSaveAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "等高線作成と保存(LOD)";

	private ContourCreateSaveDialog contourCreateSaveDialog;

	/**
	 * @param appMediator AppMediator
	 */
	public ContourCreateSaveAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!appMediator.hasLodTin()) {
			appMediator.showWarningDialog(menuName, "LOD(.lod)を開いてください");
			return false;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の等高線しか保存しません")) {
				return false;
			}
		}
		if (contourCreateSaveDialog == null) {
			contourCreateSaveDialog = new ContourCreateSaveDialog(menuName, Util.getClassName(), null, appMediator);
			contourCreateSaveDialog.initialize();
			contourCreateSaveDialog.pack();
			contourCreateSaveDialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			contourCreateSaveDialog.initialize();
		}
		contourCreateSaveDialog.setVisible(true);
		return contourCreateSaveDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (contourCreateSaveDialog == null) {
			contourCreateSaveDialog = new ContourCreateSaveDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			contourCreateSaveDialog.updateIni(true, iniFile);
		}
		contourCreateSaveDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、一部の等高線しか保存しません");
		}
		contourCreateSaveDialog.processReport(landReport);
		LODMediator0 lodMediator0 = appMediator.hasLodTin() ? appMediator.getLodMediator0() : null;
		if (lodMediator0 == null) {
			landReport.report(4, "LOD(.lod)がありません");
			return true;
		}
		double interval = contourCreateSaveDialog.getInterval();
		int mainEvery = Math.max(1, contourCreateSaveDialog.getMainEvery());
		File fileDxf = new File(contourCreateSaveDialog.getSaveDxf());
		if (!StringUtil.isSameExtension(fileDxf.getName(), "dxf")) {
			fileDxf = new File(fileDxf.getPath() + ".dxf");
		}
		DXFData dxfData = new DXFData(fileDxf);
		dxfData.addLayer(LAYER_MAIN, 7, 0);
		dxfData.addLayer(LAYER_INDEX, 1, 0);
		int countMain = 0;
		int countIndex = 0;
		ArrayList<TriPoint[]> leafTriPoint = new ArrayList<TriPoint[]>();
		for (LODMediator1 lodMediator1 : lodMediator0.getLodMediator1()) {
			lodMediator1.collectLeafTriPoint(leafTriPoint);
		}
		for (TriPoint[] triPoint : leafTriPoint) {
			Rect3d rect = new Rect3d();
			rect.expand(triPoint);
			for (long step = (long)Math.ceil(rect.minZ / interval); step * interval <= rect.maxZ; step++) {
				Polyline3d[] contour = ContourCreatorUtil.createContour0(triPoint, step * interval);
				if (contour == null) {
					continue;
				}
				boolean isIndex = step % mainEvery == 0;
				for (Polyline3d polyline3d : contour) {
					dxfData.addPolyline(polyline3d, isIndex ? LAYER_INDEX : LAYER_MAIN);
					if (isIndex) {
						countIndex++;
					} else {
						countMain++;
					}
				}
			}
		}
		if (countMain + countIndex == 0) {
			landReport.report(4, "等高線がありません");
			return true;
		}
		landReport.report(3, "主曲線の数 = " + Fmt.insertComma(countMain) + " 計曲線の数 = " + Fmt.insertComma(countIndex));
		dxfData.updateDataRect();
		if (dxfData.writeToFile(fileDxf.getAbsolutePath(), null, !hasLicense, landReport)) {
			landReport.reportSave(fileDxf, "等高線の数=" + Fmt.insertComma(countMain + countIndex));
		}
		return true;
	}

	/** 主曲線のレイヤ */
	static final String LAYER_MAIN = "主曲線";
	/** 計曲線のレイヤ */
	static final String LAYER_INDEX = "計曲線";
}
