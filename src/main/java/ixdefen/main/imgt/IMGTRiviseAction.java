package ixdefen.main.imgt;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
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
 * トンネル画像（フレーム）を、画像と同じ名前のクリッピングパラメータファイル(.csv)の中心、スケール、回転で補正して切り出し、BMPで保存する。
 */
public class IMGTRiviseAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "単品、補正";

	private IMGTRiviseDialog imgtRiviseDialog;

	public IMGTRiviseAction(AppMediator appMediator) {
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
		if (imgtRiviseDialog == null) {
			imgtRiviseDialog = new IMGTRiviseDialog(MENU_NAME, classNameAction, null, appMediator);
			imgtRiviseDialog.initialize();
			imgtRiviseDialog.pack();
			imgtRiviseDialog.setLocationToCenter(landFrame);
		} else {
			imgtRiviseDialog.initialize();
		}
		imgtRiviseDialog.setVisible(true);
		return imgtRiviseDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgtRiviseDialog == null) {
			imgtRiviseDialog = new IMGTRiviseDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgtRiviseDialog.initialize();
		} else {
			imgtRiviseDialog.updateIni(true, fileIni);
			imgtRiviseDialog.initialize();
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
		File[] files0 = ImageProcessUtil.listupImages(imgtRiviseDialog.getOpenImage(), imgtRiviseDialog.getFileExtension(), landReport);
		if (files0 == null) {
			return;
		}
		// ファイル名の数字の順
		File[] files = IMGTUtil.sortFile(new ArrayList<File>(Arrays.asList(files0)));
		File saveFolder = ImageProcessUtil.getSaveFolder(imgtRiviseDialog.getSaveImage(), landReport);
		if (saveFolder == null) {
			return;
		}
		int width = imgtRiviseDialog.getClipWidth();
		int height = imgtRiviseDialog.getClipHeight();
		int outsideHeight = imgtRiviseDialog.getOutsideHeight();
		landReport.report(3, "切り出す幅 = " + width + " 高さ = " + height + " はみ出し部分の高さ = " + outsideHeight);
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
			BufferedImage revised = createRevisedImage(image, arg, width, height, outsideHeight);
			ImageTrial.drawStringTrial(revised, hasLicense);
			if (IMGTUtil.saveImageFile(revised, saveFolder.getAbsolutePath(),
				StringUtil.getBodyName(files[ii].getName()), null, landReport)) {
				count++;
			}
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, count + " 個の画像を補正しました");
	}

	/**
	 * クリッピングパラメータファイルの中心 (cx, cy) を、幅 width、高さ height + outsideHeight の
	 * 画像の (width / 2, height) に置き、中心の周りにスケール倍し、回転角だけ戻して切り出す。
	 * @param image フレームの画像
	 * @param arg 中心X、中心Y、スケール、回転角（度）
	 * @return 切り出した画像
	 */
	static BufferedImage createRevisedImage(BufferedImage image, double[] arg, int width, int height,
		int outsideHeight) {
		BufferedImage revised = new BufferedImage(width, height + outsideHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = revised.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.translate(width / 2.0, height);
			g.scale(arg[2], arg[2]);
			g.rotate(-Math.toRadians(arg[3]));
			g.translate(-arg[0], -arg[1]);
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		return revised;
	}
}
