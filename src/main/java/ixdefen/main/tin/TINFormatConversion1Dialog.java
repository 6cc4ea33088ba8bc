package ixdefen.main.tin;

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

/**
 * TINFormatConversion1Dialog
 */
public class TINFormatConversion1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final ButtonGroup buttonGroupCoord = new ButtonGroup();
	private final JRadioButton jRadioButtonCoordRotate = new JRadioButton("座標軸回転(x,y,z)⇒(X,Z,Y)");
	private final JRadioButton jRadioButtonCoordReverse = new JRadioButton("南北符号反転(x,y,z)⇒(Y,Z,-X)");
	private final JRadioButton jRadioButtonCoordMath = new JRadioButton("(算数座標)");
	private final JCheckBox jCheckBoxRotationCounterClockwize = new JCheckBox("反時計回り(左回り)");
	private final JCheckBox jCheckBoxRotationClockwize = new JCheckBox("時計回り(右回り)");
	private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonSaveExtensionTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonSaveExtensionObj = new JRadioButton("OBJ");
	private final JRadioButton jRadioButtonSaveExtensionDxf = new JRadioButton("DXF");
	private final JTextField jTextFieldOpenWrl = new JTextField();
	private final JButton jButtonOpenWrl = new JButton("選択...");
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public TINFormatConversion1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
		JPanel jPanelGroupCoord = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupCoord.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupCoord.add(jRadioButtonCoordRotate);
		jPanelGroupCoord.add(jRadioButtonCoordRotate);
		jRadioButtonCoordRotate.setSelected(true);
		jRadioButtonCoordRotate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoordReverse);
		jPanelGroupCoord.add(jRadioButtonCoordReverse);
		jRadioButtonCoordReverse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoordMath);
		jPanelGroupCoord.add(jRadioButtonCoordMath);
		jRadioButtonCoordMath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxRotationCounterClockwize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxRotationClockwize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelGroupSaveExtension = new JPanel(new GridLayout(0, 3, 0, 0));
		jPanelGroupSaveExtension.setBorder(new TitledBorder(null, "出力拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);
		jPanelGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);
		jRadioButtonSaveExtensionTxt.setSelected(true);
		jRadioButtonSaveExtensionTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionObj);
		jPanelGroupSaveExtension.add(jRadioButtonSaveExtensionObj);
		jRadioButtonSaveExtensionObj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionDxf);
		jPanelGroupSaveExtension.add(jRadioButtonSaveExtensionDxf);
		jRadioButtonSaveExtensionDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenWrl = new JPanel(new BorderLayout(0, 0));
		jPanelOpenWrl.setBorder(new TitledBorder(null, "入力WRL", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenWrl.add(jTextFieldOpenWrl, BorderLayout.CENTER);
		jButtonOpenWrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenWrl, TINFormatConversion1Dialog.this);
			}
		});
		jPanelOpenWrl.add(jButtonOpenWrl, BorderLayout.EAST);
		JPanel jPanelSaveTxt = new JPanel(new BorderLayout(0, 0));
		jPanelSaveTxt.setBorder(new TitledBorder(null, "出力TXT", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jButtonSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, TINFormatConversion1Dialog.this);
			}
		});
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelGroupCoord);
		jPanelCenter.add(jCheckBoxRotationCounterClockwize);
		jPanelCenter.add(jCheckBoxRotationClockwize);
		jPanelCenter.add(jPanelGroupSaveExtension);
		jPanelCenter.add(jPanelOpenWrl);
		jPanelCenter.add(jPanelSaveTxt);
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
				DialogHelp.processHelp("TINFormatConversion1Dialog");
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
		dialogInit.updateIni(jRadioButtonCoordRotate, "jRadioButtonCoordRotate", isRead);
		dialogInit.updateIni(jRadioButtonCoordReverse, "jRadioButtonCoordReverse", isRead);
		dialogInit.updateIni(jRadioButtonCoordMath, "jRadioButtonCoordMath", isRead);
		dialogInit.updateIni(jCheckBoxRotationCounterClockwize, "jCheckBoxRotationCounterClockwize", isRead);
		dialogInit.updateIni(jCheckBoxRotationClockwize, "jCheckBoxRotationClockwize", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionTxt, "jRadioButtonSaveExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionObj, "jRadioButtonSaveExtensionObj", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionDxf, "jRadioButtonSaveExtensionDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenWrl, "jTextFieldOpenWrl", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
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
	 * 座標: 座標軸回転(x,y,z)⇒(X,Z,Y)か
	 */
	public boolean isCoordRotate() {
		return jRadioButtonCoordRotate.isSelected();
	}

	/**
	 * 座標: 南北符号反転(x,y,z)⇒(Y,Z,-X)か
	 */
	public boolean isCoordReverse() {
		return jRadioButtonCoordReverse.isSelected();
	}

	/**
	 * 座標: (算数座標)か
	 */
	public boolean isCoordMath() {
		return jRadioButtonCoordMath.isSelected();
	}

	/**
	 * 反時計回り(左回り)か
	 */
	public boolean isRotationCounterClockwize() {
		return jCheckBoxRotationCounterClockwize.isSelected();
	}

	/**
	 * 時計回り(右回り)か
	 */
	public boolean isRotationClockwize() {
		return jCheckBoxRotationClockwize.isSelected();
	}

	/**
	 * 出力拡張子: TXTか
	 */
	public boolean isSaveExtensionTxt() {
		return jRadioButtonSaveExtensionTxt.isSelected();
	}

	/**
	 * 出力拡張子: OBJか
	 */
	public boolean isSaveExtensionObj() {
		return jRadioButtonSaveExtensionObj.isSelected();
	}

	/**
	 * 出力拡張子: DXFか
	 */
	public boolean isSaveExtensionDxf() {
		return jRadioButtonSaveExtensionDxf.isSelected();
	}

	/**
	 * 入力WRLを返します
	 */
	public String getOpenWrl() {
		return jTextFieldOpenWrl.getText();
	}

	/**
	 * 出力TXTを返します
	 */
	public String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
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
