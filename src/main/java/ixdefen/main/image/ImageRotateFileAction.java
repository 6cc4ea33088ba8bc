package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * フォルダの画像を 90度、180度、270度（時計回り）回転したファイルに変換する。
 */
public class ImageRotateFileAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "画像を回転したファイルに変換";

	private ImageRotateFileDialog imageRotateFileDialog;

	public ImageRotateFileAction(AppMediator appMediator) {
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
		if (imageRotateFileDialog == null) {
			imageRotateFileDialog = new ImageRotateFileDialog(MENU_NAME, classNameAction, null, appMediator);
			imageRotateFileDialog.initialize();
			imageRotateFileDialog.pack();
			imageRotateFileDialog.setLocationToCenter(landFrame);
		} else {
			imageRotateFileDialog.initialize();
		}
		imageRotateFileDialog.setVisible(true);
		return imageRotateFileDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imageRotateFileDialog == null) {
			imageRotateFileDialog = new ImageRotateFileDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imageRotateFileDialog.initialize();
		} else {
			imageRotateFileDialog.updateIni(true, fileIni);
			imageRotateFileDialog.initialize();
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
		landReport.report(3, "回転 = " + getDegree() + " 度");
		File[] files = ImageProcessUtil.listupImages(imageRotateFileDialog.getOpenImage(), imageRotateFileDialog.getFileExtension(), landReport);
		if (files == null) {
			return;
		}
		File saveFolder = ImageProcessUtil.getSaveFolder(imageRotateFileDialog.getSaveImage(), landReport);
		if (saveFolder == null) {
			return;
		}
		measureCountAll = files.length;
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			BufferedImage image = ImageUtil.readImageFile(files[ii], landReport);
			if (image == null) {
				continue;
			}
			BufferedImage result = ImageProcessUtil.createRotate(image, getDegree());
			if (ImageProcessUtil.saveImage(result, new File(saveFolder, files[ii].getName()),
				imageRotateFileDialog.getFileExtension(), hasLicense, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個の画像を保存しました");
	}

	/** 選んだ回転角（度） */
	private double getDegree() {
		if (imageRotateFileDialog.isRotate090()) {
			return 90;
		} else if (imageRotateFileDialog.isRotate180()) {
			return 180;
		}
		return 270;
	}
}
