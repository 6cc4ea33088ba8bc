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
 * ２枚のトンネル画像を、指定した重なりで上下につなぐ（重なりは下の画像を使う）。
 */
public class IMGT2JointSingleAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "２枚結合";

	private IMGT2JointSingleDialog imgt2JointSingleDialog;

	public IMGT2JointSingleAction(AppMediator appMediator) {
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
		if (imgt2JointSingleDialog == null) {
			imgt2JointSingleDialog = new IMGT2JointSingleDialog(MENU_NAME, classNameAction, null, appMediator);
			imgt2JointSingleDialog.initialize();
			imgt2JointSingleDialog.pack();
			imgt2JointSingleDialog.setLocationToCenter(landFrame);
		} else {
			imgt2JointSingleDialog.initialize();
		}
		imgt2JointSingleDialog.setVisible(true);
		return imgt2JointSingleDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgt2JointSingleDialog == null) {
			imgt2JointSingleDialog = new IMGT2JointSingleDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgt2JointSingleDialog.initialize();
		} else {
			imgt2JointSingleDialog.updateIni(true, fileIni);
			imgt2JointSingleDialog.initialize();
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
		BufferedImage image0 = IMGTUtil.createBufferedImage(new File(imgt2JointSingleDialog.getOpenImage0()));
		BufferedImage image1 = IMGTUtil.createBufferedImage(new File(imgt2JointSingleDialog.getOpenImage1()));
		if (image0 == null || image1 == null) {
			landReport.report(4, "画像が読めません");
			return;
		}
		int overlap = imgt2JointSingleDialog.getOverlap();
		if (overlap < 0 || overlap > Math.min(image0.getHeight(), image1.getHeight())) {
			landReport.report(4, "重なり " + overlap + " 行が画像の高さを超えています");
			return;
		}
		landReport.report(3, "重なり = " + overlap + " 行");
		BufferedImage joined = ImageProcessUtil.createJoinVertical(image0, image1, overlap, false);
		ImageProcessUtil.saveImage(joined, new File(imgt2JointSingleDialog.getSaveImage()), "bmp", hasLicense, landReport);
	}
}
