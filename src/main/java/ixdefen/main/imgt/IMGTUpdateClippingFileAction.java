package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;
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
 * フォルダのトンネル画像（フレーム）ごとに、同じ名前のクリッピングパラメータファイル(.csv)を、指定した中心、スケール、回転で書き直す（同じ値なら書かない）。
 */
public class IMGTUpdateClippingFileAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "単品、クリッピングパラメータファイル一括更新";

	private IMGTUpdateClippingFileDialog imgtUpdateClippingFileDialog;

	public IMGTUpdateClippingFileAction(AppMediator appMediator) {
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
		if (imgtUpdateClippingFileDialog == null) {
			imgtUpdateClippingFileDialog = new IMGTUpdateClippingFileDialog(MENU_NAME, classNameAction, null, appMediator);
			imgtUpdateClippingFileDialog.initialize();
			imgtUpdateClippingFileDialog.pack();
			imgtUpdateClippingFileDialog.setLocationToCenter(landFrame);
		} else {
			imgtUpdateClippingFileDialog.initialize();
		}
		imgtUpdateClippingFileDialog.setVisible(true);
		return imgtUpdateClippingFileDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgtUpdateClippingFileDialog == null) {
			imgtUpdateClippingFileDialog = new IMGTUpdateClippingFileDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgtUpdateClippingFileDialog.initialize();
		} else {
			imgtUpdateClippingFileDialog.updateIni(true, fileIni);
			imgtUpdateClippingFileDialog.initialize();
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
		File[] files0 = ImageProcessUtil.listupImages(imgtUpdateClippingFileDialog.getOpenImage(), imgtUpdateClippingFileDialog.getFileExtension(), landReport);
		if (files0 == null) {
			return;
		}
		// ファイル名の数字の順
		File[] files = IMGTUtil.sortFile(new ArrayList<File>(Arrays.asList(files0)));
		int centerX = imgtUpdateClippingFileDialog.getCenterX();
		int centerY = imgtUpdateClippingFileDialog.getCenterY();
		double scale = imgtUpdateClippingFileDialog.getScale();
		double rotateAngle = imgtUpdateClippingFileDialog.getRotateAngle();
		landReport.report(3, "中心 = (" + centerX + ", " + centerY + ") スケール = " + scale + " 回転 = " + rotateAngle);
		measureCountAll = files.length;
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			// 試用版は 10ファイルのうち2ファイルを書かない
			if (!Util.isLicense80Output(ii, !hasLicense)) {
				continue;
			}
			File csvFile = new File(StringUtil.getChangedExtension(files[ii].getAbsolutePath(), "csv"));
			if (IMGTUtil.saveClippingCsv(csvFile, centerX, centerY, scale, rotateAngle, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個のクリッピングパラメータファイルを確認しました");
	}
}
