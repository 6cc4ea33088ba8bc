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
 * 路面CCDの画像を、中心で少しの角度（時計回りが正）回転した、同じ大きさの画像に変換する。
 */
public class ImageRotateSlightAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "路面CCDの画像回転した画像に変換";

	private ImageRotateSlightDialog imageRotateSlightDialog;

	public ImageRotateSlightAction(AppMediator appMediator) {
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
		if (imageRotateSlightDialog == null) {
			imageRotateSlightDialog = new ImageRotateSlightDialog(MENU_NAME, classNameAction, null, appMediator);
			imageRotateSlightDialog.initialize();
			imageRotateSlightDialog.pack();
			imageRotateSlightDialog.setLocationToCenter(landFrame);
		} else {
			imageRotateSlightDialog.initialize();
		}
		imageRotateSlightDialog.setVisible(true);
		return imageRotateSlightDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imageRotateSlightDialog == null) {
			imageRotateSlightDialog = new ImageRotateSlightDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imageRotateSlightDialog.initialize();
		} else {
			imageRotateSlightDialog.updateIni(true, fileIni);
			imageRotateSlightDialog.initialize();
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
		landReport.report(3, "回転角 = " + imageRotateSlightDialog.getRotateAngle() + " 度");
		File[] files = ImageProcessUtil.listupImages(imageRotateSlightDialog.getOpenImage(), imageRotateSlightDialog.getFileExtension(), landReport);
		if (files == null) {
			return;
		}
		File saveFolder = ImageProcessUtil.getSaveFolder(imageRotateSlightDialog.getSaveImage(), landReport);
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
			BufferedImage result = ImageProcessUtil.createRotate(image, imageRotateSlightDialog.getRotateAngle());
			if (ImageProcessUtil.saveImage(result, new File(saveFolder, files[ii].getName()),
				imageRotateSlightDialog.getFileExtension(), hasLicense, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個の画像を保存しました");
	}
}
