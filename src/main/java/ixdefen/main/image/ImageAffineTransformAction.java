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
 * フォルダの画像をアフィン変換（画素 (x, y) を (a x + b y + c, d x + e y + f) へ）した画像にする。
 */
public class ImageAffineTransformAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "アフィン変換処理";

	private ImageAffineTransformDialog imageAffineTransformDialog;

	public ImageAffineTransformAction(AppMediator appMediator) {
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
		if (imageAffineTransformDialog == null) {
			imageAffineTransformDialog = new ImageAffineTransformDialog(MENU_NAME, classNameAction, null, appMediator);
			imageAffineTransformDialog.initialize();
			imageAffineTransformDialog.pack();
			imageAffineTransformDialog.setLocationToCenter(landFrame);
		} else {
			imageAffineTransformDialog.initialize();
		}
		imageAffineTransformDialog.setVisible(true);
		return imageAffineTransformDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imageAffineTransformDialog == null) {
			imageAffineTransformDialog = new ImageAffineTransformDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imageAffineTransformDialog.initialize();
		} else {
			imageAffineTransformDialog.updateIni(true, fileIni);
			imageAffineTransformDialog.initialize();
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
		double[] parameter = { imageAffineTransformDialog.getParameterA(), imageAffineTransformDialog.getParameterB(), imageAffineTransformDialog.getParameterC(),
			imageAffineTransformDialog.getParameterD(), imageAffineTransformDialog.getParameterE(), imageAffineTransformDialog.getParameterF() };
		landReport.report(3, "x' = " + parameter[0] + " x + " + parameter[1] + " y + " + parameter[2]);
		landReport.report(3, "y' = " + parameter[3] + " x + " + parameter[4] + " y + " + parameter[5]);
		File[] files = ImageProcessUtil.listupImages(imageAffineTransformDialog.getOpenImage(), imageAffineTransformDialog.getFileExtension(), landReport);
		if (files == null) {
			return;
		}
		File saveFolder = ImageProcessUtil.getSaveFolder(imageAffineTransformDialog.getSaveImage(), landReport);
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
			BufferedImage result = ImageProcessUtil.createAffine(image, parameter);
			if (ImageProcessUtil.saveImage(result, new File(saveFolder, files[ii].getName()),
				imageAffineTransformDialog.getFileExtension(), hasLicense, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個の画像を保存しました");
	}
}
