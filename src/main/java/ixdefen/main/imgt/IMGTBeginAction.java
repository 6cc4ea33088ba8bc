package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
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
 * トンネル画像（フレーム）の補正（クリッピングパラメータファイルで切り出し）、フィルター、結合を一括して行う。
 */
public class IMGTBeginAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "単品、一括";

	private IMGTBeginDialog imgtBeginDialog;

	public IMGTBeginAction(AppMediator appMediator) {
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
		if (imgtBeginDialog == null) {
			imgtBeginDialog = new IMGTBeginDialog(MENU_NAME, classNameAction, null, appMediator);
			imgtBeginDialog.initialize();
			imgtBeginDialog.pack();
			imgtBeginDialog.setLocationToCenter(landFrame);
		} else {
			imgtBeginDialog.initialize();
		}
		imgtBeginDialog.setVisible(true);
		return imgtBeginDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgtBeginDialog == null) {
			imgtBeginDialog = new IMGTBeginDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgtBeginDialog.initialize();
		} else {
			imgtBeginDialog.updateIni(true, fileIni);
			imgtBeginDialog.initialize();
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
		File[] files0 = ImageProcessUtil.listupImages(imgtBeginDialog.getOpenImage(), imgtBeginDialog.getFileExtension(), landReport);
		if (files0 == null) {
			return;
		}
		// ファイル名の数字の順
		File[] files = IMGTUtil.sortFile(new ArrayList<File>(Arrays.asList(files0)));
		File saveFolder = ImageProcessUtil.getSaveFolder(imgtBeginDialog.getSaveImage(), landReport);
		if (saveFolder == null) {
			return;
		}
		int width = imgtBeginDialog.getClipWidth();
		int height = imgtBeginDialog.getClipHeight();
		int outsideHeight = imgtBeginDialog.getOutsideHeight();
		int size = imgtBeginDialog.getFilterSize();
		landReport.report(3, "切り出す幅 = " + width + " 高さ = " + height + " はみ出し部分の高さ = " + outsideHeight
			+ " フィルタの大きさ = " + size);
		ArrayList<BufferedImage> revisedList = new ArrayList<BufferedImage>(files.length);
		measureCountAll = files.length;
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			double[] arg = new double[4];
			if (IMGTUtil.createRectangle(files[ii], width, height, outsideHeight, arg, landReport) == null) {
				continue;
			}
			BufferedImage image = IMGTUtil.createBufferedImage(files[ii]);
			if (image == null) {
				landReport.report(4, files[ii].getAbsolutePath() + " が読めません");
				continue;
			}
			BufferedImage revised = IMGTRiviseAction.createRevisedImage(image, arg, width, height, outsideHeight);
			if (size > 1) {
				revised = ImageProcessUtil.createSmooth(revised, size);
			}
			revisedList.add(revised);
			BufferedImage saved = ImageUtil.createCopy(revised);
			ImageTrial.drawStringTrial(saved, hasLicense);
			if (IMGTUtil.saveImageFile(saved, saveFolder.getAbsolutePath(),
				StringUtil.getBodyName(files[ii].getName()), null, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個の画像を補正しました");
		String saveJoin = imgtBeginDialog.getSaveJoin();
		if (saveJoin == null || saveJoin.length() == 0 || revisedList.isEmpty()) {
			return;
		}
		BufferedImage[] images = revisedList.toArray(new BufferedImage[revisedList.size()]);
		BufferedImage joined = IMGTJoinAction.createJoinAll(images, new int[images.length], false);
		ImageProcessUtil.saveImage(joined, new File(saveJoin), "bmp", hasLicense, landReport);
	}
}
