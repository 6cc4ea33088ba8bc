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
 * フォルダの画像を順に、指定した点の周りの模様が次の画像でどれだけ動いたかを求め、CSVに保存する。点は動いた先を追う。
 */
public class ImageCalcMoveDotAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "点の移動量算出";

	private ImageCalcMoveDotDialog imageCalcMoveDotDialog;

	public ImageCalcMoveDotAction(AppMediator appMediator) {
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
		if (imageCalcMoveDotDialog == null) {
			imageCalcMoveDotDialog = new ImageCalcMoveDotDialog(MENU_NAME, classNameAction, null, appMediator);
			imageCalcMoveDotDialog.initialize();
			imageCalcMoveDotDialog.pack();
			imageCalcMoveDotDialog.setLocationToCenter(landFrame);
		} else {
			imageCalcMoveDotDialog.initialize();
		}
		imageCalcMoveDotDialog.setVisible(true);
		return imageCalcMoveDotDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imageCalcMoveDotDialog == null) {
			imageCalcMoveDotDialog = new ImageCalcMoveDotDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imageCalcMoveDotDialog.initialize();
		} else {
			imageCalcMoveDotDialog.updateIni(true, fileIni);
			imageCalcMoveDotDialog.initialize();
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
		File[] files = ImageProcessUtil.listupImages(imageCalcMoveDotDialog.getOpenImage(), imageCalcMoveDotDialog.getFileExtension(), landReport);
		if (files == null) {
			return;
		}
		if (files.length < 2) {
			landReport.report(4, "画像が2個以上ありません");
			return;
		}
		File saveFile = new File(StringUtil.appendExtension(imageCalcMoveDotDialog.getSaveCsv(), "csv", true));
		int x = imageCalcMoveDotDialog.getPointX();
		int y = imageCalcMoveDotDialog.getPointY();
		int half = imageCalcMoveDotDialog.getTemplateHalf();
		int search = imageCalcMoveDotDialog.getSearchRange();
		landReport.report(3, "点 = (" + x + ", " + y + ") 正方形の半分 = " + half + " 探す範囲 = ±" + search);
		measureCountAll = files.length;
		int count = 0;
		try (PrintStream printStream = new PrintStream(new FileOutputStream(saveFile), false, "UTF-8")) {
			printStream.println("画像1,画像2,点X,点Y,移動量X,移動量Y,濃淡の差の平均");
			BufferedImage before = ImageUtil.readImageFile(files[0], landReport);
			for (int ii = 1; ii < files.length && before != null; ii++) {
				measureCountCurrent = ii;
				measureString0 = ii + " / " + (files.length - 1) + " " + files[ii].getName();
				BufferedImage after = ImageUtil.readImageFile(files[ii], landReport);
				if (after == null) {
					landReport.report(4, files[ii].getAbsolutePath() + " が読めません");
					break;
				}
				double[] move = ImageProcessUtil.calcMove(before, after, x, y, half, search);
				if (move == null) {
					landReport.report(4, files[ii - 1].getName() + " 点 (" + x + ", " + y + ") の周りが画像からはみ出すので終わります");
					break;
				}
				// 試用版は 10行のうち2行を出力しない
				if (Util.isLicense80Output(ii - 1, !hasLicense)) {
					printStream.println(files[ii - 1].getName() + "," + files[ii].getName() + "," + x + "," + y + ","
						+ (int) move[0] + "," + (int) move[1] + "," + Fmt.fmt(move[2], 3));
					count++;
				}
				x += (int) move[0];
				y += (int) move[1];
				before = after;
				if (measureCanceled) {
					break;
				}
			}
		} catch (IOException e) {
			landReport.report(4, saveFile.getAbsolutePath() + " が書けません");
			return;
		}
		landReport.reportSave(saveFile, "レコード数=" + count);
	}
}
