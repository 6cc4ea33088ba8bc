package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ２枚の画像（上と下）の重なりの行数を、重ねた行の濃淡の差が最も小さくなる行数として求め、行数ごとの差をCSVに保存する。
 */
public class ImageCalcOverlapDotAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "２枚の重なり計算";

	private ImageCalcOverlapDotDialog imageCalcOverlapDotDialog;

	public ImageCalcOverlapDotAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/** ライセンスがあれば制限を外す */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (imageCalcOverlapDotDialog == null) {
			imageCalcOverlapDotDialog = new ImageCalcOverlapDotDialog(MENU_NAME, classNameAction, null, appMediator);
			imageCalcOverlapDotDialog.initialize();
			imageCalcOverlapDotDialog.pack();
			imageCalcOverlapDotDialog.setLocationToCenter(landFrame);
		} else {
			imageCalcOverlapDotDialog.initialize();
		}
		imageCalcOverlapDotDialog.setVisible(true);
		return imageCalcOverlapDotDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imageCalcOverlapDotDialog == null) {
			imageCalcOverlapDotDialog = new ImageCalcOverlapDotDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imageCalcOverlapDotDialog.initialize();
		} else {
			imageCalcOverlapDotDialog.updateIni(true, fileIni);
			imageCalcOverlapDotDialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process01(checkInfo, confirmInfo);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo) {
		BufferedImage image0 = ImageUtil.readImageFile(new File(imageCalcOverlapDotDialog.getOpenImage0()), landReport);
		BufferedImage image1 = ImageUtil.readImageFile(new File(imageCalcOverlapDotDialog.getOpenImage1()), landReport);
		if (image0 == null || image1 == null) {
			landReport.report(4, "画像が読めません");
			return;
		}
		int minOverlap = imageCalcOverlapDotDialog.getMinOverlap();
		int maxOverlap = imageCalcOverlapDotDialog.getMaxOverlap();
		double[] difference = new double[maxOverlap + 1];
		int overlap = ImageProcessUtil.calcOverlap(image0, image1, minOverlap, maxOverlap, difference);
		if (overlap < 0) {
			landReport.report(4, "画像の幅が違う、または重なりの範囲が画像より大きいので、重なりを計算できません");
			return;
		}
		landReport.report(3, "重なり = " + overlap + " 行 濃淡の差の平均 = " + Fmt.fmt(difference[overlap], 3));
		String saveCsv = imageCalcOverlapDotDialog.getSaveCsv();
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		File saveFile = new File(StringUtil.appendExtension(saveCsv, "csv", true));
		try (PrintStream printStream = new PrintStream(new FileOutputStream(saveFile), false, "UTF-8")) {
			printStream.println("重なり(行),濃淡の差の平均,最小");
			int maxRow = Math.min(maxOverlap, Math.min(image0.getHeight(), image1.getHeight()));
			for (int row = Math.max(1, minOverlap), index = 0; row <= maxRow; row++, index++) {
				// 試用版は 10行のうち2行を出力しない
				if (!Util.isLicense80Output(index, !hasLicense)) {
					continue;
				}
				printStream.println(row + "," + Fmt.fmt(difference[row], 3) + "," + (row == overlap ? "*" : ""));
			}
		} catch (IOException e) {
			landReport.report(4, saveFile.getAbsolutePath() + " が書けません");
			return;
		}
		landReport.reportSave(saveFile, "重なり=" + overlap);
	}
}
