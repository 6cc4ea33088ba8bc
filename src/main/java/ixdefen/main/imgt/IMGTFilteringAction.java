package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.image.ImageTrial;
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
 * トンネル画像（フレーム）に平滑化フィルタ（移動平均）をかけ、BMPで保存する。
 */
public class IMGTFilteringAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "単品、フィルター";

	private IMGTFilteringDialog imgtFilteringDialog;

	public IMGTFilteringAction(AppMediator appMediator) {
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
		if (imgtFilteringDialog == null) {
			imgtFilteringDialog = new IMGTFilteringDialog(MENU_NAME, classNameAction, null, appMediator);
			imgtFilteringDialog.initialize();
			imgtFilteringDialog.pack();
			imgtFilteringDialog.setLocationToCenter(landFrame);
		} else {
			imgtFilteringDialog.initialize();
		}
		imgtFilteringDialog.setVisible(true);
		return imgtFilteringDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgtFilteringDialog == null) {
			imgtFilteringDialog = new IMGTFilteringDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgtFilteringDialog.initialize();
		} else {
			imgtFilteringDialog.updateIni(true, fileIni);
			imgtFilteringDialog.initialize();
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
		File[] files0 = ImageProcessUtil.listupImages(imgtFilteringDialog.getOpenImage(), imgtFilteringDialog.getFileExtension(), landReport);
		if (files0 == null) {
			return;
		}
		// ファイル名の数字の順
		File[] files = IMGTUtil.sortFile(new ArrayList<File>(Arrays.asList(files0)));
		File saveFolder = ImageProcessUtil.getSaveFolder(imgtFilteringDialog.getSaveImage(), landReport);
		if (saveFolder == null) {
			return;
		}
		int size = imgtFilteringDialog.getFilterSize();
		landReport.report(3, "フィルタの大きさ = " + size);
		measureCountAll = files.length;
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			BufferedImage image = IMGTUtil.createBufferedImage(files[ii]);
			if (image == null) {
				landReport.report(4, files[ii].getAbsolutePath() + " が読めません");
				continue;
			}
			BufferedImage result = ImageProcessUtil.createSmooth(image, size);
			ImageTrial.drawStringTrial(result, hasLicense);
			if (IMGTUtil.saveImageFile(result, saveFolder.getAbsolutePath(),
				StringUtil.getBodyName(files[ii].getName()), null, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個の画像を保存しました");
	}
}
