package ixdefen.main;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * DEMMake3Dialog
 */
public class DEMMake3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxFileDem = new JCheckBox("DEM(.dem)ファイル");
	private final JCheckBox jCheckBoxFileDxf = new JCheckBox("DXF");
	private final JCheckBox jCheckBoxSheetDm = new JCheckBox("図郭DM");
	private final JCheckBox jCheckBoxCheckList = new JCheckBox("チェックリスト");
	private final JCheckBox jCheckBoxDemSurvey = new JCheckBox("DEMを測量座標(X,Y)の順で保存");
	private final JTextField jTextFieldFolderDem = new JTextField(10);
	private final JTextField jTextFieldFileCsv = new JTextField(10);
	private final JTextField jTextFieldSurveyPitchY = new JTextField(10);
	private final JTextField jTextFieldSurveyPitchX = new JTextField(10);
	private final JTextField jTextFieldTextHeight = new JTextField(10);
	private final JTextField jTextFieldTextLayer = new JTextField(10);
	private final JTextField jTextFieldTextColor = new JTextField(10);
	private final JTextField jTextFieldTextShiftX = new JTextField(10);
	private final JTextField jTextFieldTextShiftY = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public DEMMake3Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.title = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setModal(true);
		jCheckBoxFileDem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFileDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSheetDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxCheckList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxDemSurvey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelFolderDem = new JPanel(new BorderLayout(0, 0));
		jPanelFolderDem.setBorder(new TitledBorder(null, "DEM・DXFファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderDem.add(jTextFieldFolderDem, BorderLayout.CENTER);
		JPanel jPanelFileCsv = new JPanel(new BorderLayout(0, 0));
		jPanelFileCsv.setBorder(new TitledBorder(null, "図郭の範囲のCSV（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileCsv.add(jTextFieldFileCsv, BorderLayout.CENTER);
		JPanel jPanelSurveyPitchY = new JPanel(new BorderLayout(0, 0));
		jPanelSurveyPitchY.setBorder(new TitledBorder(null, "測量間隔Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSurveyPitchY.add(jTextFieldSurveyPitchY, BorderLayout.CENTER);
		JPanel jPanelSurveyPitchX = new JPanel(new BorderLayout(0, 0));
		jPanelSurveyPitchX.setBorder(new TitledBorder(null, "測量間隔X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSurveyPitchX.add(jTextFieldSurveyPitchX, BorderLayout.CENTER);
		JPanel jPanelTextHeight = new JPanel(new BorderLayout(0, 0));
		jPanelTextHeight.setBorder(new TitledBorder(null, "文字高さ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		JPanel jPanelTextLayer = new JPanel(new BorderLayout(0, 0));
		jPanelTextLayer.setBorder(new TitledBorder(null, "文字レイヤ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTextLayer.add(jTextFieldTextLayer, BorderLayout.CENTER);
		JPanel jPanelTextColor = new JPanel(new BorderLayout(0, 0));
		jPanelTextColor.setBorder(new TitledBorder(null, "文字色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTextColor.add(jTextFieldTextColor, BorderLayout.CENTER);
		JPanel jPanelTextShiftX = new JPanel(new BorderLayout(0, 0));
		jPanelTextShiftX.setBorder(new TitledBorder(null, "文字シフトX", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTextShiftX.add(jTextFieldTextShiftX, BorderLayout.CENTER);
		JPanel jPanelTextShiftY = new JPanel(new BorderLayout(0, 0));
		jPanelTextShiftY.setBorder(new TitledBorder(null, "文字シフトY", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTextShiftY.add(jTextFieldTextShiftY, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxFileDem);
		jPanelCenter.add(jCheckBoxFileDxf);
		jPanelCenter.add(jCheckBoxSheetDm);
		jPanelCenter.add(jCheckBoxCheckList);
		jPanelCenter.add(jCheckBoxDemSurvey);
		jPanelCenter.add(jPanelFolderDem);
		jPanelCenter.add(jPanelFileCsv);
		jPanelCenter.add(jPanelSurveyPitchY);
		jPanelCenter.add(jPanelSurveyPitchX);
		jPanelCenter.add(jPanelTextHeight);
		jPanelCenter.add(jPanelTextLayer);
		jPanelCenter.add(jPanelTextColor);
		jPanelCenter.add(jPanelTextShiftX);
		jPanelCenter.add(jPanelTextShiftY);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEMMake3Dialog");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxFileDem, "jCheckBoxFileDem", isRead);
		dialogInit.updateIni(jCheckBoxFileDxf, "jCheckBoxFileDxf", isRead);
		dialogInit.updateIni(jCheckBoxSheetDm, "jCheckBoxSheetDm", isRead);
		dialogInit.updateIni(jCheckBoxCheckList, "jCheckBoxCheckList", isRead);
		dialogInit.updateIni(jCheckBoxDemSurvey, "jCheckBoxDemSurvey", isRead);
		dialogInit.updateIni(jTextFieldFolderDem, "jTextFieldFolderDem", isRead);
		dialogInit.updateIni(jTextFieldFileCsv, "jTextFieldFileCsv", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchY, "jTextFieldSurveyPitchY", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchX, "jTextFieldSurveyPitchX", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldTextLayer, "jTextFieldTextLayer", isRead);
		dialogInit.updateIni(jTextFieldTextColor, "jTextFieldTextColor", isRead);
		dialogInit.updateIni(jTextFieldTextShiftX, "jTextFieldTextShiftX", isRead);
		dialogInit.updateIni(jTextFieldTextShiftY, "jTextFieldTextShiftY", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効無効を設定します
	 */
	void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	public void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * DEM(.dem)ファイルか
	 */
	public boolean isFileDem() {
		return jCheckBoxFileDem.isSelected();
	}

	/**
	 * DXFか
	 */
	public boolean isFileDxf() {
		return jCheckBoxFileDxf.isSelected();
	}

	/**
	 * 図郭DMか
	 */
	public boolean isSheetDm() {
		return jCheckBoxSheetDm.isSelected();
	}

	/**
	 * チェックリストか
	 */
	public boolean isCheckList() {
		return jCheckBoxCheckList.isSelected();
	}

	/**
	 * DEMを測量座標(X,Y)の順で保存か
	 */
	public boolean isDemSurvey() {
		return jCheckBoxDemSurvey.isSelected();
	}

	/**
	 * DEM・DXFファイル（出力フォルダ）を返します
	 */
	public String getFolderDem() {
		return jTextFieldFolderDem.getText();
	}

	/**
	 * 図郭の範囲のCSV（入力ファイル）を返します
	 */
	public String getFileCsv() {
		return jTextFieldFileCsv.getText();
	}

	/**
	 * 測量間隔Yを返します
	 */
	public double getSurveyPitchY() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchY.getText());
	}

	/**
	 * 測量間隔Xを返します
	 */
	public double getSurveyPitchX() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchX.getText());
	}

	/**
	 * 文字高さを返します
	 */
	public double getTextHeight() {
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 文字レイヤを返します
	 */
	public String getTextLayer() {
		return jTextFieldTextLayer.getText();
	}

	/**
	 * 文字色を返します
	 */
	public int getTextColor() {
		return StringUtil.parseInt(jTextFieldTextColor.getText());
	}

	/**
	 * 文字シフトXを返します
	 */
	public double getTextShiftX() {
		return StringUtil.parseDouble(jTextFieldTextShiftX.getText());
	}

	/**
	 * 文字シフトYを返します
	 */
	public double getTextShiftY() {
		return StringUtil.parseDouble(jTextFieldTextShiftY.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldSurveyPitchY.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSurveyPitchY.getText().trim())) {
			appMediator.showWarningDialog(title, "測量間隔Yが数値ではありません");
			return false;
		}
		if (jTextFieldSurveyPitchX.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSurveyPitchX.getText().trim())) {
			appMediator.showWarningDialog(title, "測量間隔Xが数値ではありません");
			return false;
		}
		if (jTextFieldTextHeight.isEnabled() && !StringUtil.isNumberExponent(jTextFieldTextHeight.getText().trim())) {
			appMediator.showWarningDialog(title, "文字高さが数値ではありません");
			return false;
		}
		if (jTextFieldTextColor.isEnabled() && !StringUtil.isNumberExponent(jTextFieldTextColor.getText().trim())) {
			appMediator.showWarningDialog(title, "文字色が数値ではありません");
			return false;
		}
		if (jTextFieldTextShiftX.isEnabled() && !StringUtil.isNumberExponent(jTextFieldTextShiftX.getText().trim())) {
			appMediator.showWarningDialog(title, "文字シフトXが数値ではありません");
			return false;
		}
		if (jTextFieldTextShiftY.isEnabled() && !StringUtil.isNumberExponent(jTextFieldTextShiftY.getText().trim())) {
			appMediator.showWarningDialog(title, "文字シフトYが数値ではありません");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - dialogSize.width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - dialogSize.height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
