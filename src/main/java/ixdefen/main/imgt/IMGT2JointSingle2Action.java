package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;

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
 * ２枚のトンネル画像を、指定した重なりで上下につなぐ（重なりは上から下へ比率を変えて混ぜる）。
 */
public class IMGT2JointSingle2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "２枚結合2";

	private IMGT2JointSingle2Dialog imgt2JointSingle2Dialog;

	public IMGT2JointSingle2Action(AppMediator appMediator) {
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
		if (imgt2JointSingle2Dialog == null) {
			imgt2JointSingle2Dialog = new IMGT2JointSingle2Dialog(MENU_NAME, classNameAction, null, appMediator);
			imgt2JointSingle2Dialog.initialize();
			imgt2JointSingle2Dialog.pack();
			imgt2JointSingle2Dialog.setLocationToCenter(landFrame);
		} else {
			imgt2JointSingle2Dialog.initialize();
		}
		imgt2JointSingle2Dialog.setVisible(true);
		return imgt2JointSingle2Dialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgt2JointSingle2Dialog == null) {
			imgt2JointSingle2Dialog = new IMGT2JointSingle2Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgt2JointSingle2Dialog.initialize();
		} else {
			imgt2JointSingle2Dialog.updateIni(true, fileIni);
			imgt2JointSingle2Dialog.initialize();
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
		BufferedImage image0 = IMGTUtil.createBufferedImage(new File(imgt2JointSingle2Dialog.getOpenImage0()));
		BufferedImage image1 = IMGTUtil.createBufferedImage(new File(imgt2JointSingle2Dialog.getOpenImage1()));
		if (image0 == null || image1 == null) {
			landReport.report(4, "画像が読めません");
			return;
		}
		int overlap = imgt2JointSingle2Dialog.getOverlap();
		if (overlap < 0 || overlap > Math.min(image0.getHeight(), image1.getHeight())) {
			landReport.report(4, "重なり " + overlap + " 行が画像の高さを超えています");
			return;
		}
		landReport.report(3, "重なり = " + overlap + " 行");
		BufferedImage joined = ImageProcessUtil.createJoinVertical(image0, image1, overlap, true);
		ImageProcessUtil.saveImage(joined, new File(imgt2JointSingle2Dialog.getSaveImage()), "bmp", hasLicense, landReport);
	}
}
