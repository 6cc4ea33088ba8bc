package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.StringUtil;

/**
 * FGDDem2XyTin2Dialog
 */
public class FGDDem2XyTin2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupSheetClip = new ButtonGroup();
	private final JRadioButton jRadioButtonSheetClipTrue = new JRadioButton("図郭線で三角形を分割する");
	private final JRadioButton jRadioButtonSheetClipFalse = new JRadioButton("三角形の重心で図郭を決める");
	private final ButtonGroup buttonGroupEdge = new ButtonGroup();
	private final JRadioButton jRadioButtonEdgeLength0 = new JRadioButton("メッシュの対角線程度");
	private final JRadioButton jRadioButtonEdgeLength1 = new JRadioButton("最大辺長を指定(m)");
	private final JCheckBox jCheckBoxTransformToTokyo97 = new JCheckBox("日本測地系（旧日本測地系）の緯度経度にする");
	private final JCheckBox jCheckBoxSection = new JCheckBox("断面線を作成する");
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatWrl = new JRadioButton("WRL");
	private final JRadioButton jRadioButtonFormatDxf = new JRadioButton("DXF");
	private final JRadioButton jRadioButtonFormatObj = new JRadioButton("OBJ");
	private final JCheckBox jCheckBoxTxtCounter = new JCheckBox("TIN(.txt)の三角形を反時計回り(左回り)にそろえる");
	private final JCheckBox jCheckBoxWrlRotate = new JCheckBox("VRML(.wrl)の座標軸回転(x,y,z)⇒(X,Z,Y)");
	private final JTextField jTextFieldMapLevel = new JTextField(10);
	private final JTextField jTextFieldEdgeLength = new JTextField(10);
	private final JTextField jTextFieldCoordNumber = new JTextField(10);
	private final JTextField jTextFieldSaveTin = new JTextField();
	private final JButton jButtonSaveTin = new JButton("選択...");
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JTextField jTextFieldSection = new JTextField(10);
	private final JTextField jTextFieldElevationWater = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public FGDDem2XyTin2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setModal(true);
		JPanel jPanelGroupSheetClip = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupSheetClip.setBorder(new TitledBorder(null, "図郭で切り取る", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSheetClip.add(jRadioButtonSheetClipTrue);
		jPanelGroupSheetClip.add(jRadioButtonSheetClipTrue);
		jRadioButtonSheetClipTrue.setSelected(true);
		jRadioButtonSheetClipTrue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelGroupSheetClip.add(jRadioButtonSheetClipFalse);
		jRadioButtonSheetClipFalse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupEdge = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupEdge.setBorder(new TitledBorder(null, "保存する三角形の最大辺長", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupEdge.add(jRadioButtonEdgeLength0);
		jPanelGroupEdge.add(jRadioButtonEdgeLength0);
		jRadioButtonEdgeLength0.setSelected(true);
		jRadioButtonEdgeLength0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupEdge.add(jRadioButtonEdgeLength1);
		jPanelGroupEdge.add(jRadioButtonEdgeLength1);
		jRadioButtonEdgeLength1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTransformToTokyo97.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupFormat = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupFormat.setBorder(new TitledBorder(null, "保存するTINの形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelGroupFormat.add(jRadioButtonFormatTxt);
		jRadioButtonFormatTxt.setSelected(true);
		jRadioButtonFormatTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFormat.add(jRadioButtonFormatWrl);
		jPanelGroupFormat.add(jRadioButtonFormatWrl);
		jRadioButtonFormatWrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFormat.add(jRadioButtonFormatDxf);
		jPanelGroupFormat.add(jRadioButtonFormatDxf);
		jRadioButtonFormatDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupFormat.add(jRadioButtonFormatObj);
		jPanelGroupFormat.add(jRadioButtonFormatObj);
		jRadioButtonFormatObj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTxtCounter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxWrlRotate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelMapLevel = new JPanel(new BorderLayout(0, 0));
		jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMapLevel.add(jTextFieldMapLevel, BorderLayout.CENTER);
		jTextFieldMapLevel.setText("500");
		JPanel jPanelEdgeLength = new JPanel(new BorderLayout(0, 0));
		jPanelEdgeLength.setBorder(new TitledBorder(null, "最大辺長(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelEdgeLength.add(jTextFieldEdgeLength, BorderLayout.CENTER);
		JPanel jPanelCoordNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordNumber.add(jTextFieldCoordNumber, BorderLayout.CENTER);
		JPanel jPanelSaveTin = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTin.setBorder(new TitledBorder(null, "出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
		jButtonSaveTin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTin, FGDDem2XyTin2Dialog.this);
			}
		});
		jPanelSaveTin.add(jButtonSaveTin, BorderLayout.EAST);
		JPanel jPanelOpenXml = new JPanel(new BorderLayout(0, 0));
		jPanelOpenXml.setBorder(new TitledBorder(null, "入力 数値標高モデルのXML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jButtonOpenXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(true, jTextFieldOpenXml, FGDDem2XyTin2Dialog.this);
			}
		});
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		JPanel jPanelOpenShp = new JPanel(new BorderLayout(0, 0));
		jPanelOpenShp.setBorder(new TitledBorder(null, "入力シェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, FGDDem2XyTin2Dialog.this);
			}
		});
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		JPanel jPanelSaveDxf = new JPanel(new BorderLayout(0, 0));
		jPanelSaveDxf.setBorder(new TitledBorder(null, "出力 DXF", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, FGDDem2XyTin2Dialog.this);
			}
		});
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		JPanel jPanelSaveKml = new JPanel(new BorderLayout(0, 0));
		jPanelSaveKml.setBorder(new TitledBorder(null, "出力 KML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, FGDDem2XyTin2Dialog.this);
			}
		});
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		JPanel jPanelSection = new JPanel(new BorderLayout(0, 0));
		jPanelSection.setBorder(new TitledBorder(null, "断面線の数（図郭の縦横の分割数）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection.add(jTextFieldSection, BorderLayout.CENTER);
		JPanel jPanelElevationWater = new JPanel(new BorderLayout(0, 0));
		jPanelElevationWater.setBorder(new TitledBorder(null, "海水面と内水面の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelElevationWater.add(jTextFieldElevationWater, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupSheetClip);
		jPanelCenter.add(jPanelGroupEdge);
		jPanelCenter.add(jCheckBoxTransformToTokyo97);
		jPanelCenter.add(jCheckBoxSection);
		jPanelCenter.add(jPanelGroupFormat);
		jPanelCenter.add(jCheckBoxTxtCounter);
		jPanelCenter.add(jCheckBoxWrlRotate);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelEdgeLength);
		jPanelCenter.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSaveTin);
		jPanelCenter.add(jPanelOpenXml);
		jPanelCenter.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSaveKml);
		jPanelCenter.add(jPanelSection);
		jPanelCenter.add(jPanelElevationWater);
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
				DialogHelp.processHelp("FGDDem2XyTin2Dialog");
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
		dialogInit.updateIni(jRadioButtonSheetClipTrue, "jRadioButtonSheetClipTrue", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipFalse, "jRadioButtonSheetClipFalse", isRead);
		dialogInit.updateIni(jRadioButtonEdgeLength0, "jRadioButtonEdgeLength0", isRead);
		dialogInit.updateIni(jRadioButtonEdgeLength1, "jRadioButtonEdgeLength1", isRead);
		dialogInit.updateIni(jCheckBoxTransformToTokyo97, "jCheckBoxTransformToTokyo97", isRead);
		dialogInit.updateIni(jCheckBoxSection, "jCheckBoxSection", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatWrl, "jRadioButtonFormatWrl", isRead);
		dialogInit.updateIni(jRadioButtonFormatDxf, "jRadioButtonFormatDxf", isRead);
		dialogInit.updateIni(jRadioButtonFormatObj, "jRadioButtonFormatObj", isRead);
		dialogInit.updateIni(jCheckBoxTxtCounter, "jCheckBoxTxtCounter", isRead);
		dialogInit.updateIni(jCheckBoxWrlRotate, "jCheckBoxWrlRotate", isRead);
		dialogInit.updateIni(jTextFieldMapLevel, "jTextFieldMapLevel", isRead);
		dialogInit.updateIni(jTextFieldEdgeLength, "jTextFieldEdgeLength", isRead);
		dialogInit.updateIni(jTextFieldCoordNumber, "jTextFieldCoordNumber", isRead);
		dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", isRead);
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSection, "jTextFieldSection", isRead);
		dialogInit.updateIni(jTextFieldElevationWater, "jTextFieldElevationWater", isRead);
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
	 * 図郭で切り取る: 図郭線で三角形を分割するか
	 */
	public boolean isSheetClipTrue() {
		return jRadioButtonSheetClipTrue.isSelected();
	}

	/**
	 * 図郭で切り取る: 三角形の重心で図郭を決めるか
	 */
	public boolean isSheetClipFalse() {
		return jRadioButtonSheetClipFalse.isSelected();
	}

	/**
	 * 保存する三角形の最大辺長: メッシュの対角線程度か
	 */
	public boolean isEdgeLength0() {
		return jRadioButtonEdgeLength0.isSelected();
	}

	/**
	 * 保存する三角形の最大辺長: 最大辺長を指定(m)か
	 */
	public boolean isEdgeLength1() {
		return jRadioButtonEdgeLength1.isSelected();
	}

	/**
	 * 日本測地系（旧日本測地系）の緯度経度にするか
	 */
	public boolean isTransformToTokyo97() {
		return jCheckBoxTransformToTokyo97.isSelected();
	}

	/**
	 * 断面線を作成するか
	 */
	public boolean isSection() {
		return jCheckBoxSection.isSelected();
	}

	/**
	 * 保存するTINの形式: TXTか
	 */
	public boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * 保存するTINの形式: WRLか
	 */
	public boolean isFormatWrl() {
		return jRadioButtonFormatWrl.isSelected();
	}

	/**
	 * 保存するTINの形式: DXFか
	 */
	public boolean isFormatDxf() {
		return jRadioButtonFormatDxf.isSelected();
	}

	/**
	 * 保存するTINの形式: OBJか
	 */
	public boolean isFormatObj() {
		return jRadioButtonFormatObj.isSelected();
	}

	/**
	 * TIN(.txt)の三角形を反時計回り(左回り)にそろえるか
	 */
	public boolean isTxtCounter() {
		return jCheckBoxTxtCounter.isSelected();
	}

	/**
	 * VRML(.wrl)の座標軸回転(x,y,z)⇒(X,Z,Y)か
	 */
	public boolean isWrlRotate() {
		return jCheckBoxWrlRotate.isSelected();
	}

	/**
	 * 地図情報レベルを返します
	 */
	public int getMapLevel() {
		return StringUtil.parseInt(jTextFieldMapLevel.getText());
	}

	/**
	 * 最大辺長(m)を返します
	 */
	public double getEdgeLength() {
		return StringUtil.parseDouble(jTextFieldEdgeLength.getText());
	}

	/**
	 * 平面直角座標系番号を返します
	 */
	public int getCoordNumber() {
		return StringUtil.parseInt(jTextFieldCoordNumber.getText());
	}

	/**
	 * 出力フォルダを返します
	 */
	public String getSaveTin() {
		return jTextFieldSaveTin.getText();
	}

	/**
	 * 入力 数値標高モデルのXMLを返します
	 */
	public String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 入力シェープを返します
	 */
	public String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 出力 DXFを返します
	 */
	public String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 出力 KMLを返します
	 */
	public String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 断面線の数（図郭の縦横の分割数）を返します
	 */
	public int getSection() {
		return StringUtil.parseInt(jTextFieldSection.getText());
	}

	/**
	 * 海水面と内水面の標高を返します
	 */
	public double getElevationWater() {
		return StringUtil.parseDouble(jTextFieldElevationWater.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (jTextFieldMapLevel.isEnabled() && !StringUtil.isNumberExponent(jTextFieldMapLevel.getText().trim())) {
			appMediator.showWarningDialog(title, "地図情報レベルが数値ではありません");
			return false;
		}
		if (jTextFieldEdgeLength.isEnabled() && !StringUtil.isNumberExponent(jTextFieldEdgeLength.getText().trim())) {
			appMediator.showWarningDialog(title, "最大辺長(m)が数値ではありません");
			return false;
		}
		if (jTextFieldCoordNumber.isEnabled() && !StringUtil.isNumberExponent(jTextFieldCoordNumber.getText().trim())) {
			appMediator.showWarningDialog(title, "平面直角座標系番号が数値ではありません");
			return false;
		}
		if (jTextFieldSection.isEnabled() && !StringUtil.isNumberExponent(jTextFieldSection.getText().trim())) {
			appMediator.showWarningDialog(title, "断面線の数（図郭の縦横の分割数）が数値ではありません");
			return false;
		}
		if (jTextFieldElevationWater.isEnabled() && !StringUtil.isNumberExponent(jTextFieldElevationWater.getText().trim())) {
			appMediator.showWarningDialog(title, "海水面と内水面の標高が数値ではありません");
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
