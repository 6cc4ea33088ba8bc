package jp.co.welratro.application.citygml.dm;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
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
	/** 取得年月(yymm) */
	private final JTextField jTextFieldDateGet = new JTextField("2401");
	private final JPanel jPanelDateGet = new JPanel();
	/** 方向(E6)の最初の座標と次の座標の距離（メートル） */
	private final JTextField jTextFieldLengthOfDirection = new JTextField("1.0");
	private final JPanel jPanelLengthOfDirection = new JPanel();
	/** 作成年月(yymm) */
	private final JTextField jTextFieldDateCreate = new JTextField("2401");
	private final JPanel jPanelDateCreate = new JPanel();
	/** 作業年月(yymm) */
	private final JTextField jTextFieldDateWork = new JTextField("2401");
	private final JPanel jPanelDateWork = new JPanel();
	/** 計画機関名 */
	private final JTextField jTextFieldPlanOrganization = new JTextField("");
	private final JPanel jPanelPlanOrganization = new JPanel();
	/** 作業機関名 */
	private final JTextField jTextFieldWorkOrganization = new JTextField("");
	private final JPanel jPanelWorkOrganization = new JPanel();
	/** 備考(アプリ名及びバージョン) */
	private final JTextField jTextFieldRemark = new JTextField("WelraTro3D");
	private final JPanel jPanelRemark = new JPanel();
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
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));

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
		jPanelDateGet.setBorder(new TitledBorder(null, "取得年月(yymm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDateGet);
		jPanelDateGet.setLayout(new BorderLayout(0, 0));
		jPanelDateGet.add(jTextFieldDateGet, BorderLayout.CENTER);
		jPanelLengthOfDirection.setBorder(new TitledBorder(null, "方向(E6)の最初の座標と次の座標の距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLengthOfDirection);
		jPanelLengthOfDirection.setLayout(new BorderLayout(0, 0));
		jPanelLengthOfDirection.add(jTextFieldLengthOfDirection, BorderLayout.CENTER);
		jPanelDateCreate.setBorder(new TitledBorder(null, "作成年月(yymm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDateCreate);
		jPanelDateCreate.setLayout(new BorderLayout(0, 0));
		jPanelDateCreate.add(jTextFieldDateCreate, BorderLayout.CENTER);
		jPanelDateWork.setBorder(new TitledBorder(null, "作業年月(yymm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDateWork);
		jPanelDateWork.setLayout(new BorderLayout(0, 0));
		jPanelDateWork.add(jTextFieldDateWork, BorderLayout.CENTER);
		jPanelPlanOrganization.setBorder(new TitledBorder(null, "計画機関名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPlanOrganization);
		jPanelPlanOrganization.setLayout(new BorderLayout(0, 0));
		jPanelPlanOrganization.add(jTextFieldPlanOrganization, BorderLayout.CENTER);
		jPanelWorkOrganization.setBorder(new TitledBorder(null, "作業機関名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelWorkOrganization);
		jPanelWorkOrganization.setLayout(new BorderLayout(0, 0));
		jPanelWorkOrganization.add(jTextFieldWorkOrganization, BorderLayout.CENTER);
		jPanelRemark.setBorder(new TitledBorder(null, "備考(アプリ名及びバージョン)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRemark);
		jPanelRemark.setLayout(new BorderLayout(0, 0));
		jPanelRemark.add(jTextFieldRemark, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldDateCreate, "jTextFieldDateCreate", isRead);
		dialogInit.updateIni(jTextFieldDateWork, "jTextFieldDateWork", isRead);
		dialogInit.updateIni(jTextFieldPlanOrganization, "jTextFieldPlanOrganization", isRead);
		dialogInit.updateIni(jTextFieldWorkOrganization, "jTextFieldWorkOrganization", isRead);
		dialogInit.updateIni(jTextFieldRemark, "jTextFieldRemark", isRead);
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

	/** 取得年月(yymm)。4桁の数字でなければ報告して空にする */
	String getDateGet(LandReport landReport) {
		return getDigits(jTextFieldDateGet, "取得年月", 4, landReport);
	}

	/** 作成年月(yymm)。4桁の数字でなければ報告して空にする */
	String getDateCreate(LandReport landReport) {
		return getDigits(jTextFieldDateCreate, "作成年月", 4, landReport);
	}

	/** 作業年月(yymm)。4桁の数字でなければ報告して空にする */
	String getDateWork(LandReport landReport) {
		return getDigits(jTextFieldDateWork, "作業年月", 4, landReport);
	}

	/** 計画機関名 */
	String getPlanOrganization() {
		return jTextFieldPlanOrganization.getText().trim();
	}

	/** 作業機関名。空なら報告する */
	String getWorkOrganization(LandReport landReport) {
		return getText(jTextFieldWorkOrganization, "作業機関名", landReport);
	}

	/** 備考(アプリ名及びバージョン) */
	String getRemark() {
		return jTextFieldRemark.getText().trim();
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
