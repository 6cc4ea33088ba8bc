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
 * フォルダの画像からエッジ（ソーベルの勾配がしきい値以上の画素）を抽出し、白黒の画像にする。
 */
public class ImageDetectEdgeAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "エッジ抽出";

	private ImageDetectEdgeDialog imageDetectEdgeDialog;

	public ImageDetectEdgeAction(AppMediator appMediator) {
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
		if (imageDetectEdgeDialog == null) {
			imageDetectEdgeDialog = new ImageDetectEdgeDialog(MENU_NAME, classNameAction, null, appMediator);
			imageDetectEdgeDialog.initialize();
			imageDetectEdgeDialog.pack();
			imageDetectEdgeDialog.setLocationToCenter(landFrame);
		} else {
			imageDetectEdgeDialog.initialize();
		}
		imageDetectEdgeDialog.setVisible(true);
		return imageDetectEdgeDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imageDetectEdgeDialog == null) {
			imageDetectEdgeDialog = new ImageDetectEdgeDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imageDetectEdgeDialog.initialize();
		} else {
			imageDetectEdgeDialog.updateIni(true, fileIni);
			imageDetectEdgeDialog.initialize();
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
		landReport.report(3, "エッジのしきい値 = " + imageDetectEdgeDialog.getThreshold());
		File[] files = ImageProcessUtil.listupImages(imageDetectEdgeDialog.getOpenImage(), imageDetectEdgeDialog.getFileExtension(), landReport);
		if (files == null) {
			return;
		}
		File saveFolder = ImageProcessUtil.getSaveFolder(imageDetectEdgeDialog.getSaveImage(), landReport);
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
			BufferedImage result = ImageProcessUtil.createEdge(image, imageDetectEdgeDialog.getThreshold());
			if (ImageProcessUtil.saveImage(result, new File(saveFolder, files[ii].getName()),
				imageDetectEdgeDialog.getFileExtension(), hasLicense, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個の画像を保存しました");
	}
}
