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
 * ２枚のトンネル画像の重なりの行数を、重ねた行の濃淡の差が最も小さくなる行数として求め、その重なりで上下につなぐ。
 */
public class IMGT2JointSingle3Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "2枚画像の重なり量を計算結合";

	private IMGT2JointSingle3Dialog imgt2JointSingle3Dialog;

	public IMGT2JointSingle3Action(AppMediator appMediator) {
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
		if (imgt2JointSingle3Dialog == null) {
			imgt2JointSingle3Dialog = new IMGT2JointSingle3Dialog(MENU_NAME, classNameAction, null, appMediator);
			imgt2JointSingle3Dialog.initialize();
			imgt2JointSingle3Dialog.pack();
			imgt2JointSingle3Dialog.setLocationToCenter(landFrame);
		} else {
			imgt2JointSingle3Dialog.initialize();
		}
		imgt2JointSingle3Dialog.setVisible(true);
		return imgt2JointSingle3Dialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgt2JointSingle3Dialog == null) {
			imgt2JointSingle3Dialog = new IMGT2JointSingle3Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgt2JointSingle3Dialog.initialize();
		} else {
			imgt2JointSingle3Dialog.updateIni(true, fileIni);
			imgt2JointSingle3Dialog.initialize();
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
		BufferedImage image0 = IMGTUtil.createBufferedImage(new File(imgt2JointSingle3Dialog.getOpenImage0()));
		BufferedImage image1 = IMGTUtil.createBufferedImage(new File(imgt2JointSingle3Dialog.getOpenImage1()));
		if (image0 == null || image1 == null) {
			landReport.report(4, "画像が読めません");
			return;
		}
		int overlap = ImageProcessUtil.calcOverlap(image0, image1, imgt2JointSingle3Dialog.getMinOverlap(), imgt2JointSingle3Dialog.getMaxOverlap(), null);
		if (overlap < 0) {
			landReport.report(4, "画像の幅が違う、または重なりの範囲が画像より大きいので、重なりを計算できません");
			return;
		}
		landReport.report(3, "重なり = " + overlap + " 行");
		BufferedImage joined = ImageProcessUtil.createJoinVertical(image0, image1, overlap, true);
		ImageProcessUtil.saveImage(joined, new File(imgt2JointSingle3Dialog.getSaveImage()), "bmp", hasLicense, landReport);
	}
}
