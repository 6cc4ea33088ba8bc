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
import ixdefen.util.Util;

/**
 * フォルダのトンネル画像（補正した画像）を、ファイル名の数字の順に上から下へ、指定した重なりでつなぎ、1つの画像にする。
 */
public class IMGTJoinAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "単品、画像結合";

	private IMGTJoinDialog imgtJoinDialog;

	public IMGTJoinAction(AppMediator appMediator) {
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
		if (imgtJoinDialog == null) {
			imgtJoinDialog = new IMGTJoinDialog(MENU_NAME, classNameAction, null, appMediator);
			imgtJoinDialog.initialize();
			imgtJoinDialog.pack();
			imgtJoinDialog.setLocationToCenter(landFrame);
		} else {
			imgtJoinDialog.initialize();
		}
		imgtJoinDialog.setVisible(true);
		return imgtJoinDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgtJoinDialog == null) {
			imgtJoinDialog = new IMGTJoinDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgtJoinDialog.initialize();
		} else {
			imgtJoinDialog.updateIni(true, fileIni);
			imgtJoinDialog.initialize();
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
		File[] files0 = ImageProcessUtil.listupImages(imgtJoinDialog.getOpenImage(), imgtJoinDialog.getFileExtension(), landReport);
		if (files0 == null) {
			return;
		}
		// ファイル名の数字の順
		File[] files = IMGTUtil.sortFile(new ArrayList<File>(Arrays.asList(files0)));
		int overlap = imgtJoinDialog.getOverlap();
		landReport.report(3, "重なり = " + overlap + " 行");
		BufferedImage[] images = new BufferedImage[files.length];
		int[] overlaps = new int[files.length];
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			images[ii] = IMGTUtil.createBufferedImage(files[ii]);
			if (images[ii] == null) {
				landReport.report(4, files[ii].getAbsolutePath() + " が読めません");
				return;
			}
			overlaps[ii] = overlap;
		}
		BufferedImage joined = createJoinAll(images, overlaps, false);
		ImageProcessUtil.saveImage(joined, new File(imgtJoinDialog.getSaveImage()), "bmp", hasLicense, landReport);
	}

	/**
	 * 画像を上から順につなぐ。overlaps[ii] は ii 番目と次の画像の重なりの行数。
	 */
	static BufferedImage createJoinAll(BufferedImage[] images, int[] overlaps, boolean blend) {
		BufferedImage joined = images[0];
		for (int ii = 1; ii < images.length; ii++) {
			joined = ImageProcessUtil.createJoinVertical(joined, images[ii], overlaps[ii - 1], blend);
		}
		return joined;
	}
}
