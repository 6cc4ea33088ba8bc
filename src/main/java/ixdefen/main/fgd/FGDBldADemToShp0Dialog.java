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
import javax.swing.JComboBox;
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
import ixdefen.swing.SwingUtil;

/**
 * 基盤地図情報の建築物と数値標高モデルからシェープDialog
 */
public class FGDBldADemToShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JTextField jTextFieldOpenBldA = new JTextField();
	private final JButton jButtonOpenBldA = new JButton("選択...");
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final ButtonGroup buttonGroupMesh = new ButtonGroup();
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton("5mメッシュ");
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton("10mメッシュ");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public FGDBldADemToShp0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelOpenBldA = new JPanel(new BorderLayout(0, 0));
		jPanelOpenBldA.setBorder(new TitledBorder(null, "建築物(BldA)のXMLのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenBldA.add(jTextFieldOpenBldA, BorderLayout.CENTER);
		jButtonOpenBldA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenBldA, FGDBldADemToShp0Dialog.this);
			}
		});
		jPanelOpenBldA.add(jButtonOpenBldA, BorderLayout.EAST);
		JPanel jPanelOpenXml = new JPanel(new BorderLayout(0, 0));
		jPanelOpenXml.setBorder(new TitledBorder(null, "数値標高モデルのXMLのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jButtonOpenXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, FGDBldADemToShp0Dialog.this);
			}
		});
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		JPanel jPanelGroupMesh = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelGroupMesh.setBorder(new TitledBorder(null, "数値標高モデルのメッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupMesh.add(jRadioButtonMeshType005);
		jPanelGroupMesh.add(jRadioButtonMeshType005);
		jRadioButtonMeshType005.setSelected(true);
		jRadioButtonMeshType005.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupMesh.add(jRadioButtonMeshType010);
		jPanelGroupMesh.add(jRadioButtonMeshType010);
		jRadioButtonMeshType010.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel jPanelSaveShp = new JPanel(new BorderLayout(0, 0));
		jPanelSaveShp.setBorder(new TitledBorder(null, "出力シェープ（3Dポリゴン）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, FGDBldADemToShp0Dialog.this);
			}
		});
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelOpenBldA);
		jPanelCenter.add(jPanelOpenXml);
		jPanelCenter.add(jPanelGroupMesh);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSaveShp);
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
				DialogHelp.processHelp("FGDBldADemToShp0Dialog");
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
		dialogInit.updateIni(jTextFieldOpenBldA, "jTextFieldOpenBldA", isRead);
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", isRead);
		dialogInit.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
	 * 建築物(BldA)のXMLのフォルダを返します
	 */
	public String getOpenBldA() {
		return jTextFieldOpenBldA.getText();
	}

	/**
	 * 数値標高モデルのXMLのフォルダを返します
	 */
	public String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 数値標高モデルのメッシュ: 5mメッシュか
	 */
	public boolean isMeshType005() {
		return jRadioButtonMeshType005.isSelected();
	}

	/**
	 * 数値標高モデルのメッシュ: 10mメッシュか
	 */
	public boolean isMeshType010() {
		return jRadioButtonMeshType010.isSelected();
	}

	/**
	 * 平面直角座標系（1から19）を返します
	 */
	public int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 出力シェープ（3Dポリゴン）を返します
	 */
	public String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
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
