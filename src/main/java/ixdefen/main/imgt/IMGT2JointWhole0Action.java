package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.main.image.ImageProcessUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * フォルダのトンネル画像を、ファイル名の数字の順に２枚ずつ重なりを計算してつなぎ、1つの画像にする（方式0: 重なりは下の画像を使う）。
 */
public class IMGT2JointWhole0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "2枚の画像結合方式0";

	private IMGT2JointWhole0Dialog imgt2JointWhole0Dialog;

	public IMGT2JointWhole0Action(AppMediator appMediator) {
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
		if (imgt2JointWhole0Dialog == null) {
			imgt2JointWhole0Dialog = new IMGT2JointWhole0Dialog(MENU_NAME, classNameAction, null, appMediator);
			imgt2JointWhole0Dialog.initialize();
			imgt2JointWhole0Dialog.pack();
			imgt2JointWhole0Dialog.setLocationToCenter(landFrame);
		} else {
			imgt2JointWhole0Dialog.initialize();
		}
		imgt2JointWhole0Dialog.setVisible(true);
		return imgt2JointWhole0Dialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgt2JointWhole0Dialog == null) {
			imgt2JointWhole0Dialog = new IMGT2JointWhole0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgt2JointWhole0Dialog.initialize();
		} else {
			imgt2JointWhole0Dialog.updateIni(true, fileIni);
			imgt2JointWhole0Dialog.initialize();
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
		File[] files0 = ImageProcessUtil.listupImages(imgt2JointWhole0Dialog.getOpenImage(), imgt2JointWhole0Dialog.getFileExtension(), landReport);
		if (files0 == null) {
			return;
		}
		// ファイル名の数字の順
		File[] files = IMGTUtil.sortFile(new ArrayList<File>(Arrays.asList(files0)));
		BufferedImage[] images = new BufferedImage[files.length];
		int[] overlaps = new int[files.length];
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			images[ii] = IMGTUtil.createBufferedImage(files[ii]);
			if (images[ii] == null) {
				landReport.report(4, files[ii].getAbsolutePath() + " が読めません");
				return;
			}
			if (ii > 0) {
				overlaps[ii - 1] = ImageProcessUtil.calcOverlap(images[ii - 1], images[ii], imgt2JointWhole0Dialog.getMinOverlap(),
					imgt2JointWhole0Dialog.getMaxOverlap(), null);
				if (overlaps[ii - 1] < 0) {
					landReport.report(4, files[ii - 1].getName() + " と " + files[ii].getName() + " の重なりを計算できません");
					return;
				}
				landReport.report(3, files[ii - 1].getName() + " - " + files[ii].getName() + " 重なり = " + overlaps[ii - 1] + " 行");
			}
			if (measureCanceled) {
				return;
			}
		}
		BufferedImage joined = IMGTJoinAction.createJoinAll(images, overlaps, false);
		ImageProcessUtil.saveImage(joined, new File(imgt2JointWhole0Dialog.getSaveImage()), "bmp", hasLicense, landReport);
		String saveCsv = imgt2JointWhole0Dialog.getSaveCsv();
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		File saveFile = new File(StringUtil.appendExtension(saveCsv, "csv", true));
		try (PrintStream printStream = new PrintStream(new FileOutputStream(saveFile), false, "UTF-8")) {
			printStream.println("画像1,画像2,重なり(行)");
			for (int ii = 1; ii < files.length; ii++) {
				// 試用版は 10行のうち2行を出力しない
				if (Util.isLicense80Output(ii - 1, !hasLicense)) {
					printStream.println(files[ii - 1].getName() + "," + files[ii].getName() + "," + overlaps[ii - 1]);
				}
			}
		} catch (IOException e) {
			landReport.report(4, saveFile.getAbsolutePath() + " が書けません");
			return;
		}
		landReport.reportSave(saveFile, null);
	}
}
