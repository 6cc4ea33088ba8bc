package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 写真EXIFに緯度経度をセット(UAV) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageExifAddBl1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** JPEG入力フォルダ（動画から切り出した画像） */
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	/** UAVの飛行ログ(CSV) */
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/** フレーム率（1秒当たりの画像数） */
	private final JTextField jTextFieldFrameRate = new JTextField("1.0");
	private final JPanel jPanelFrameRate = new JPanel();
	private final JCheckBox jCheckBoxTiffTagResolution = new JCheckBox("水平方向の解像度、垂直方向の解像度を記録する");
	/** 解像度(dpi) */
	private final JTextField jTextFieldTiffTagResolution = new JTextField("72");
	private final JPanel jPanelTiffTagResolution = new JPanel();
	private final JCheckBox jCheckBoxTiffTagMake = new JCheckBox("カメラの製造元を記録する");
	/** カメラの製造元 */
	private final JTextField jTextFieldTiffTagMake = new JTextField("");
	private final JPanel jPanelTiffTagMake = new JPanel();
	private final JCheckBox jCheckBoxTiffTagModel = new JCheckBox("カメラのモデルを記録する");
	/** カメラのモデル */
	private final JTextField jTextFieldTiffTagModel = new JTextField("");
	private final JPanel jPanelTiffTagModel = new JPanel();
	private final JCheckBox jCheckBoxFocalLength00 = new JCheckBox("焦点距離を記録する");
	/** 焦点距離(mm) */
	private final JTextField jTextFieldFocalLength00 = new JTextField("4.5");
	private final JPanel jPanelFocalLength00 = new JPanel();
	private final JCheckBox jCheckBoxFocalLength35 = new JCheckBox("35mm判換算焦点距離を記録する");
	/** 35mm判換算焦点距離(mm) */
	private final JTextField jTextFieldFocalLength35 = new JTextField("28");
	private final JPanel jPanelFocalLength35 = new JPanel();
	private final JCheckBox jCheckBoxCompasHeadingDegree = new JCheckBox("方位角を記録する");
	private final JCheckBox jCheckBoxSubtractGeoid = new JCheckBox("ジオイド高を引く");
	/** ジオイド高(m) */
	private final JTextField jTextFieldSubractGeoid = new JTextField("0.0");
	private final JPanel jPanelSubractGeoid = new JPanel();
	/** JPEG出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveJpg = new JTextField("");
	private final JPanel jPanelSaveJpg = new JPanel();
	/** KML(点)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveKmlPoint = new JTextField("");
	private final JPanel jPanelSaveKmlPoint = new JPanel();
	/** KML(画像ごとの方向線)出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveKmlPolyline = new JTextField("");
	private final JPanel jPanelSaveKmlPolyline = new JPanel();
	/** KML(ログ全体の線)出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveKmlPolylineWhole = new JTextField("");
	private final JPanel jPanelSaveKmlPolylineWhole = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageExifAddBl1Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ImageExifAddBl1Dialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(20, 1, 0, 0));

		jPanelOpenJpg.setBorder(new TitledBorder(null, "JPEG入力フォルダ（動画から切り出した画像）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenJpg);
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jButtonOpenJpg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenJpg, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelOpenCsv.setBorder(new TitledBorder(null, "UAVの飛行ログ(CSV)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jButtonOpenCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelFrameRate.setBorder(new TitledBorder(null, "フレーム率（1秒当たりの画像数）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFrameRate);
		jPanelFrameRate.setLayout(new BorderLayout(0, 0));
		jPanelFrameRate.add(jTextFieldFrameRate, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxTiffTagResolution);
		jPanelTiffTagResolution.setBorder(new TitledBorder(null, "解像度(dpi)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTiffTagResolution);
		jPanelTiffTagResolution.setLayout(new BorderLayout(0, 0));
		jPanelTiffTagResolution.add(jTextFieldTiffTagResolution, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxTiffTagMake);
		jPanelTiffTagMake.setBorder(new TitledBorder(null, "カメラの製造元", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTiffTagMake);
		jPanelTiffTagMake.setLayout(new BorderLayout(0, 0));
		jPanelTiffTagMake.add(jTextFieldTiffTagMake, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxTiffTagModel);
		jPanelTiffTagModel.setBorder(new TitledBorder(null, "カメラのモデル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTiffTagModel);
		jPanelTiffTagModel.setLayout(new BorderLayout(0, 0));
		jPanelTiffTagModel.add(jTextFieldTiffTagModel, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFocalLength00);
		jPanelFocalLength00.setBorder(new TitledBorder(null, "焦点距離(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFocalLength00);
		jPanelFocalLength00.setLayout(new BorderLayout(0, 0));
		jPanelFocalLength00.add(jTextFieldFocalLength00, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFocalLength35);
		jPanelFocalLength35.setBorder(new TitledBorder(null, "35mm判換算焦点距離(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFocalLength35);
		jPanelFocalLength35.setLayout(new BorderLayout(0, 0));
		jPanelFocalLength35.add(jTextFieldFocalLength35, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxCompasHeadingDegree);
		jCheckBoxCompasHeadingDegree.setSelected(true);
		jPanelCenter.add(jCheckBoxSubtractGeoid);
		jPanelSubractGeoid.setBorder(new TitledBorder(null, "ジオイド高(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSubractGeoid);
		jPanelSubractGeoid.setLayout(new BorderLayout(0, 0));
		jPanelSubractGeoid.add(jTextFieldSubractGeoid, BorderLayout.CENTER);
		jPanelSaveJpg.setBorder(new TitledBorder(null, "JPEG出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveJpg);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveKmlPoint.setBorder(new TitledBorder(null, "KML(点)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKmlPoint);
		jPanelSaveKmlPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlPoint.add(jTextFieldSaveKmlPoint, BorderLayout.CENTER);
		jPanelSaveKmlPolyline.setBorder(new TitledBorder(null, "KML(画像ごとの方向線)出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKmlPolyline);
		jPanelSaveKmlPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlPolyline.add(jTextFieldSaveKmlPolyline, BorderLayout.CENTER);
		jPanelSaveKmlPolylineWhole.setBorder(new TitledBorder(null, "KML(ログ全体の線)出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKmlPolylineWhole);
		jPanelSaveKmlPolylineWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlPolylineWhole.add(jTextFieldSaveKmlPolylineWhole, BorderLayout.CENTER);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldFrameRate, "jTextFieldFrameRate", isRead);
		dialogInit.updateIni(jCheckBoxTiffTagResolution, "jCheckBoxTiffTagResolution", isRead);
		dialogInit.updateIni(jTextFieldTiffTagResolution, "jTextFieldTiffTagResolution", isRead);
		dialogInit.updateIni(jCheckBoxTiffTagMake, "jCheckBoxTiffTagMake", isRead);
		dialogInit.updateIni(jTextFieldTiffTagMake, "jTextFieldTiffTagMake", isRead);
		dialogInit.updateIni(jCheckBoxTiffTagModel, "jCheckBoxTiffTagModel", isRead);
		dialogInit.updateIni(jTextFieldTiffTagModel, "jTextFieldTiffTagModel", isRead);
		dialogInit.updateIni(jCheckBoxFocalLength00, "jCheckBoxFocalLength00", isRead);
		dialogInit.updateIni(jTextFieldFocalLength00, "jTextFieldFocalLength00", isRead);
		dialogInit.updateIni(jCheckBoxFocalLength35, "jCheckBoxFocalLength35", isRead);
		dialogInit.updateIni(jTextFieldFocalLength35, "jTextFieldFocalLength35", isRead);
		dialogInit.updateIni(jCheckBoxCompasHeadingDegree, "jCheckBoxCompasHeadingDegree", isRead);
		dialogInit.updateIni(jCheckBoxSubtractGeoid, "jCheckBoxSubtractGeoid", isRead);
		dialogInit.updateIni(jTextFieldSubractGeoid, "jTextFieldSubractGeoid", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPoint, "jTextFieldSaveKmlPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPolyline, "jTextFieldSaveKmlPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPolylineWhole, "jTextFieldSaveKmlPolylineWhole", isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** JPEG入力フォルダ（動画から切り出した画像） */
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/** UAVの飛行ログ(CSV) */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/** フレーム率（1秒当たりの画像数） */
	double getFrameRate() {
		return StringUtil.parseDouble(jTextFieldFrameRate.getText().trim());
	}

	/** 水平方向の解像度、垂直方向の解像度を記録する */
	boolean isTiffTagResolution() {
		return jCheckBoxTiffTagResolution.isSelected();
	}

	/** 解像度(dpi) */
	int getTiffTagResolution() {
		return StringUtil.parseInt(jTextFieldTiffTagResolution.getText().trim());
	}

	/** カメラの製造元を記録する */
	boolean isTiffTagMake() {
		return jCheckBoxTiffTagMake.isSelected();
	}

	/** カメラの製造元 */
	String getTiffTagMake() {
		return jTextFieldTiffTagMake.getText();
	}

	/** カメラのモデルを記録する */
	boolean isTiffTagModel() {
		return jCheckBoxTiffTagModel.isSelected();
	}

	/** カメラのモデル */
	String getTiffTagModel() {
		return jTextFieldTiffTagModel.getText();
	}

	/** 焦点距離を記録する */
	boolean isFocalLength00() {
		return jCheckBoxFocalLength00.isSelected();
	}

	/** 焦点距離(mm) */
	double getFocalLength00() {
		return StringUtil.parseDouble(jTextFieldFocalLength00.getText().trim());
	}

	/** 35mm判換算焦点距離を記録する */
	boolean isFocalLength35() {
		return jCheckBoxFocalLength35.isSelected();
	}

	/** 35mm判換算焦点距離(mm) */
	short getFocalLength35() {
		return (short) StringUtil.parseInt(jTextFieldFocalLength35.getText().trim());
	}

	/** 方位角を記録する */
	boolean isCompasHeadingDegree() {
		return jCheckBoxCompasHeadingDegree.isSelected();
	}

	/** ジオイド高を引く */
	boolean isSubtractGeoid() {
		return jCheckBoxSubtractGeoid.isSelected();
	}

	/** ジオイド高(m) */
	double getSubractGeoid() {
		return StringUtil.parseDouble(jTextFieldSubractGeoid.getText().trim());
	}

	/** JPEG出力フォルダ（空なら出力しない） */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/** KML(点)出力フォルダ（空なら出力しない） */
	String getSaveKmlPoint() {
		return jTextFieldSaveKmlPoint.getText();
	}

	/** KML(画像ごとの方向線)出力フォルダ（空なら出力しない） */
	String getSaveKmlPolyline() {
		return jTextFieldSaveKmlPolyline.getText();
	}

	/** KML(ログ全体の線)出力ファイル（空なら出力しない） */
	String getSaveKmlPolylineWhole() {
		return jTextFieldSaveKmlPolylineWhole.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "JPEG入力フォルダ（動画から切り出した画像）", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "UAVの飛行ログ(CSV)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "フレーム率（1秒当たりの画像数）", jTextFieldFrameRate)) {
			return false;
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
