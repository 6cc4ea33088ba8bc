package jp.co.welratro.application.citygml.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * CityGMLからDM(変換) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class CityGmlToDm0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** CityGML(.gml)の入力フォルダ(子フォルダも) */
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JButton jButtonOpenGml = new JButton("選択...");
	private final JPanel jPanelOpenGml = new JPanel();
	/** 精度区分の上位桁 */
	private final JTextField jTextFieldPreciseKind0 = new JTextField("2");
	private final JPanel jPanelPreciseKind0 = new JPanel();
	/** 精度区分の下位桁 */
	private final JTextField jTextFieldPreciseKind1 = new JTextField("5");
	private final JPanel jPanelPreciseKind1 = new JPanel();
	/** 取得年月(yyyymm) */
	private final JTextField jTextFieldDateGet = new JTextField("202401");
	private final JPanel jPanelDateGet = new JPanel();
	/** 方向(E6)の最初の座標と次の座標の距離（メートル） */
	private final JTextField jTextFieldLengthOfDirection = new JTextField("1.0");
	private final JPanel jPanelLengthOfDirection = new JPanel();
	/** アプリ名及びバージョン */
	private final JTextField jTextFieldTitleName = new JTextField("WelraTro3D");
	private final JPanel jPanelTitleName = new JPanel();
	/** 作成年月日(yyyymmdd) */
	private final JTextField jTextFieldCreateDate = new JTextField("20240101");
	private final JPanel jPanelCreateDate = new JPanel();
	/** 調査年月日(yyyymmdd) */
	private final JTextField jTextFieldSurveyDate = new JTextField("20240101");
	private final JPanel jPanelSurveyDate = new JPanel();
	/** 数値化装置区分 */
	private final JTextField jTextFieldInputDevice = new JTextField("1");
	private final JPanel jPanelInputDevice = new JPanel();
	/** 公共測量番号 */
	private final JTextField jTextFieldPublicNumber = new JTextField("");
	private final JPanel jPanelPublicNumber = new JPanel();
	private final JCheckBox jCheckBoxResultRecog = new JCheckBox("地形等の判読結果");
	private final JCheckBox jCheckBoxSheetRecog = new JCheckBox("図式適合の判読結果");
	private final JCheckBox jCheckBoxTransRecog = new JCheckBox("概略数字の既存数値等からの転写結果");
	/** 作業機関名 */
	private final JTextField jTextFieldWorkOrganization = new JTextField("");
	private final JPanel jPanelWorkOrganization = new JPanel();
	/** DMの出力フォルダ */
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JButton jButtonSaveDm = new JButton("選択...");
	private final JPanel jPanelSaveDm = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	CityGmlToDm0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("CityGmlToDm0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));

		jPanelOpenGml.setBorder(new TitledBorder(null, "CityGML(.gml)の入力フォルダ(子フォルダも)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenGml);
		jPanelOpenGml.setLayout(new BorderLayout(0, 0));
		jButtonOpenGml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		jPanelOpenGml.add(jTextFieldOpenGml, BorderLayout.CENTER);
		jPanelOpenGml.add(jButtonOpenGml, BorderLayout.EAST);
		jPanelPreciseKind0.setBorder(new TitledBorder(null, "精度区分の上位桁", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPreciseKind0);
		jPanelPreciseKind0.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind0.add(jTextFieldPreciseKind0, BorderLayout.CENTER);
		jPanelPreciseKind1.setBorder(new TitledBorder(null, "精度区分の下位桁", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPreciseKind1);
		jPanelPreciseKind1.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind1.add(jTextFieldPreciseKind1, BorderLayout.CENTER);
		jPanelDateGet.setBorder(new TitledBorder(null, "取得年月(yyyymm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDateGet);
		jPanelDateGet.setLayout(new BorderLayout(0, 0));
		jPanelDateGet.add(jTextFieldDateGet, BorderLayout.CENTER);
		jPanelLengthOfDirection.setBorder(new TitledBorder(null, "方向(E6)の最初の座標と次の座標の距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLengthOfDirection);
		jPanelLengthOfDirection.setLayout(new BorderLayout(0, 0));
		jPanelLengthOfDirection.add(jTextFieldLengthOfDirection, BorderLayout.CENTER);
		jPanelTitleName.setBorder(new TitledBorder(null, "アプリ名及びバージョン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTitleName);
		jPanelTitleName.setLayout(new BorderLayout(0, 0));
		jPanelTitleName.add(jTextFieldTitleName, BorderLayout.CENTER);
		jPanelCreateDate.setBorder(new TitledBorder(null, "作成年月日(yyyymmdd)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCreateDate);
		jPanelCreateDate.setLayout(new BorderLayout(0, 0));
		jPanelCreateDate.add(jTextFieldCreateDate, BorderLayout.CENTER);
		jPanelSurveyDate.setBorder(new TitledBorder(null, "調査年月日(yyyymmdd)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSurveyDate);
		jPanelSurveyDate.setLayout(new BorderLayout(0, 0));
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jPanelInputDevice.setBorder(new TitledBorder(null, "数値化装置区分", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelInputDevice);
		jPanelInputDevice.setLayout(new BorderLayout(0, 0));
		jPanelInputDevice.add(jTextFieldInputDevice, BorderLayout.CENTER);
		jPanelPublicNumber.setBorder(new TitledBorder(null, "公共測量番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPublicNumber);
		jPanelPublicNumber.setLayout(new BorderLayout(0, 0));
		jPanelPublicNumber.add(jTextFieldPublicNumber, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxResultRecog);
		jPanelCenter.add(jCheckBoxSheetRecog);
		jPanelCenter.add(jCheckBoxTransRecog);
		jPanelWorkOrganization.setBorder(new TitledBorder(null, "作業機関名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelWorkOrganization);
		jPanelWorkOrganization.setLayout(new BorderLayout(0, 0));
		jPanelWorkOrganization.add(jTextFieldWorkOrganization, BorderLayout.CENTER);
		jPanelSaveDm.setBorder(new TitledBorder(null, "DMの出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDm);
		jPanelSaveDm.setLayout(new BorderLayout(0, 0));
		jButtonSaveDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind0, "jTextFieldPreciseKind0", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind1, "jTextFieldPreciseKind1", isRead);
		dialogInit.updateIni(jTextFieldDateGet, "jTextFieldDateGet", isRead);
		dialogInit.updateIni(jTextFieldLengthOfDirection, "jTextFieldLengthOfDirection", isRead);
		dialogInit.updateIni(jTextFieldTitleName, "jTextFieldTitleName", isRead);
		dialogInit.updateIni(jTextFieldCreateDate, "jTextFieldCreateDate", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldInputDevice, "jTextFieldInputDevice", isRead);
		dialogInit.updateIni(jTextFieldPublicNumber, "jTextFieldPublicNumber", isRead);
		dialogInit.updateIni(jCheckBoxResultRecog, "jCheckBoxResultRecog", isRead);
		dialogInit.updateIni(jCheckBoxSheetRecog, "jCheckBoxSheetRecog", isRead);
		dialogInit.updateIni(jCheckBoxTransRecog, "jCheckBoxTransRecog", isRead);
		dialogInit.updateIni(jTextFieldWorkOrganization, "jTextFieldWorkOrganization", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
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

	/** CityGML(.gml)の入力フォルダ(子フォルダも) */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/** 方向(E6)の最初の座標と次の座標の距離（メートル） */
	double getLengthOfDirection() {
		return StringUtil.parseDouble(jTextFieldLengthOfDirection.getText().trim());
	}

	/** DMの出力フォルダ */
	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/** 精度区分の上位桁 */
	int getPreciseKind0() {
		return StringUtil.parseInt(jTextFieldPreciseKind0.getText().trim());
	}

	/** 精度区分の下位桁 */
	int getPreciseKind1() {
		return StringUtil.parseInt(jTextFieldPreciseKind1.getText().trim());
	}

	/** 取得年月(yyyymm)。6桁の数字でなければ報告して空にする */
	String getDateGet(LandReport landReport) {
		return getDigits(jTextFieldDateGet, "取得年月", 6, landReport);
	}

	/** 作成年月日(yyyymmdd)。8桁の数字でなければ報告して空にする */
	String getCreateDate(LandReport landReport) {
		return getDigits(jTextFieldCreateDate, "作成年月日", 8, landReport);
	}

	/** 調査年月日(yyyymmdd)。8桁の数字でなければ報告して空にする */
	String getSurveyDate(LandReport landReport) {
		return getDigits(jTextFieldSurveyDate, "調査年月日", 8, landReport);
	}

	/** アプリ名及びバージョン。空なら報告する */
	String getTitleName(LandReport landReport) {
		return getText(jTextFieldTitleName, "アプリ名及びバージョン", landReport);
	}

	/** 数値化装置区分。空なら報告する */
	String getInputDevice(LandReport landReport) {
		return getText(jTextFieldInputDevice, "数値化装置区分", landReport);
	}

	/** 基準点等所在図の基準点と標高の公共測量番号。空なら報告する */
	String getPublicNumber(LandReport landReport) {
		return getText(jTextFieldPublicNumber, "公共測量番号", landReport);
	}

	/** 作業機関名。空なら報告する */
	String getWorkOrganization(LandReport landReport) {
		return getText(jTextFieldWorkOrganization, "作業機関名", landReport);
	}

	/** 地形等の判読結果(0:無 1:有) */
	int getResultRecog() {
		return jCheckBoxResultRecog.isSelected() ? 1 : 0;
	}

	/** 図式適合の判読結果(0:無 1:有) */
	int getSheetRecog() {
		return jCheckBoxSheetRecog.isSelected() ? 1 : 0;
	}

	/** 概略数字の既存数値等からの転写結果(0:無 1:有) */
	int getTransRecog() {
		return jCheckBoxTransRecog.isSelected() ? 1 : 0;
	}

	private static String getDigits(JTextField jTextField, String name, int length, LandReport landReport) {
		String text = jTextField.getText().trim();
		if (text.length() != length || !StringUtil.isIntegerNumber(text)) {
			landReport.report(4, name + "「" + text + "」は" + length + "桁の数字ではありません");
			return "";
		}
		return text;
	}

	private static String getText(JTextField jTextField, String name, LandReport landReport) {
		String text = jTextField.getText().trim();
		if (text.length() == 0) {
			landReport.report(4, name + "が空です");
		}
		return text;
	}


	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "CityGML(.gml)の入力フォルダ(子フォルダも)", jTextFieldOpenGml)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "方向(E6)の最初の座標と次の座標の距離（メートル）", jTextFieldLengthOfDirection)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DMの出力フォルダ", jTextFieldSaveDm)) {
			return false;
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point point = frame.getLocation();
		point.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		point.x = Math.max(0, Math.min(point.x, screenSize.width - dialogSize.width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - dialogSize.height));
		setLocation(point.x, point.y);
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
