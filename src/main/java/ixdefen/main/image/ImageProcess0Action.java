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
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ２枚の画像（上と下）の重なりを計算して結合し、つなぎ目に赤い線を引いた確認用の画像を保存する。
 */
public class ImageProcess0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "２枚結合のテスト";

	private ImageProcess0Dialog imageProcess0Dialog;

	public ImageProcess0Action(AppMediator appMediator) {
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
		if (imageProcess0Dialog == null) {
			imageProcess0Dialog = new ImageProcess0Dialog(MENU_NAME, classNameAction, null, appMediator);
			imageProcess0Dialog.initialize();
			imageProcess0Dialog.pack();
			imageProcess0Dialog.setLocationToCenter(landFrame);
		} else {
			imageProcess0Dialog.initialize();
		}
		imageProcess0Dialog.setVisible(true);
		return imageProcess0Dialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imageProcess0Dialog == null) {
			imageProcess0Dialog = new ImageProcess0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imageProcess0Dialog.initialize();
		} else {
			imageProcess0Dialog.updateIni(true, fileIni);
			imageProcess0Dialog.initialize();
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
		BufferedImage image0 = ImageUtil.readImageFile(new File(imageProcess0Dialog.getOpenImage0()), landReport);
		BufferedImage image1 = ImageUtil.readImageFile(new File(imageProcess0Dialog.getOpenImage1()), landReport);
		if (image0 == null || image1 == null) {
			landReport.report(4, "画像が読めません");
			return;
		}
		int minOverlap = imageProcess0Dialog.getMinOverlap();
		int maxOverlap = imageProcess0Dialog.getMaxOverlap();
		double[] difference = new double[maxOverlap + 1];
		int overlap = ImageProcessUtil.calcOverlap(image0, image1, minOverlap, maxOverlap, difference);
		if (overlap < 0) {
			landReport.report(4, "画像の幅が違う、または重なりの範囲が画像より大きいので、重なりを計算できません");
			return;
		}
		landReport.report(3, "重なり = " + overlap + " 行 濃淡の差の平均 = " + Fmt.fmt(difference[overlap], 3));
		BufferedImage joined = ImageProcessUtil.createJoinVertical(image0, image1, overlap, false);
		// つなぎ目（下の画像の上端）の線
		int row = image0.getHeight() - overlap;
		for (int xx = 0; xx < joined.getWidth(); xx++) {
			joined.setRGB(xx, row, 0xff0000);
		}
		ImageProcessUtil.saveImage(joined, new File(imageProcess0Dialog.getSaveImage()), "png", hasLicense, landReport);
	}
}
