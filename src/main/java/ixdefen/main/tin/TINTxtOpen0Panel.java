package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * TINTxtOpen0Panel
 */
public class TINTxtOpen0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;
	private final JCheckBox jCheckBoxInsideCircle = new JCheckBox("参照点を中心とする円内だけを読み込む");
	private final JTextField jTextFieldCircleRadius = new JTextField(10);
	private final JTextField jTextFieldColorColor = new JTextField(6);
	private final JButton jButtonColorColor = new JButton("色...");
	private final JTextField jTextFieldTransparency = new JTextField(10);
	private final JTextField jTextFieldOffsetMeter = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param jFileChooser この部品を付けるファイル選択
	 * @param appMediator AppMediator
	 */
	public TINTxtOpen0Panel(String menuName, JFileChooser jFileChooser, AppMediator appMediator) {
		super();
		this.title = menuName;
		this.classNameAction = null;
		this.jFileChooser = jFileChooser;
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
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		jCheckBoxInsideCircle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelCircleRadius = new JPanel(new BorderLayout(0, 0));
		jPanelCircleRadius.setBorder(new TitledBorder(null, "参照点を中心とする円の半径（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCircleRadius.add(jTextFieldCircleRadius, BorderLayout.CENTER);
		JPanel jPanelColorColorColor = new JPanel(new BorderLayout(0, 0));
		jPanelColorColorColor.setBorder(new TitledBorder(null, "TINの色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jTextFieldColorColor.setEditable(false);
		jTextFieldColorColor.setBackground(Color.GRAY);
		jButtonColorColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(TINTxtOpen0Panel.this, "TINの色", jTextFieldColorColor.getBackground());
				if (color != null) {
					jTextFieldColorColor.setBackground(color);
				}
			}
		});
		jPanelColorColorColor.add(jTextFieldColorColor, BorderLayout.CENTER);
		jPanelColorColorColor.add(jButtonColorColor, BorderLayout.EAST);
		JPanel jPanelTransparency = new JPanel(new BorderLayout(0, 0));
		jPanelTransparency.setBorder(new TitledBorder(null, "透明度（0は不透明、1は透明）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTransparency.add(jTextFieldTransparency, BorderLayout.CENTER);
		JPanel jPanelOffsetMeter = new JPanel(new BorderLayout(0, 0));
		jPanelOffsetMeter.setBorder(new TitledBorder(null, "表示の標高のオフセット(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOffsetMeter.add(jTextFieldOffsetMeter, BorderLayout.CENTER);
		jTextFieldOffsetMeter.setText("-0.1");
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxInsideCircle);
		jPanelCenter.add(jPanelCircleRadius);
		jPanelCenter.add(jPanelColorColorColor);
		jPanelCenter.add(jPanelTransparency);
		jPanelCenter.add(jPanelOffsetMeter);
		JPanel jPanelSouth = new JPanel();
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
				DialogHelp.processHelp("TINTxtOpen0Panel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.add(jPanelCenter, BorderLayout.CENTER);
		this.add(jPanelSouth, BorderLayout.SOUTH);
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
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jCheckBoxInsideCircle, "jCheckBoxInsideCircle", isRead);
		dialogInit.updateIni(jTextFieldCircleRadius, "jTextFieldCircleRadius", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColorColor, "jTextFieldColorColor", isRead);
		dialogInit.updateIni(jTextFieldTransparency, "jTextFieldTransparency", isRead);
		dialogInit.updateIni(jTextFieldOffsetMeter, "jTextFieldOffsetMeter", isRead);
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
	public void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	public void initialize() {
		updateEnabled();
	}

	/**
	 * 参照点を中心とする円内だけを読み込むか
	 */
	public boolean isInsideCircle() {
		return jCheckBoxInsideCircle.isSelected();
	}

	/**
	 * 参照点を中心とする円の半径（メートル）を返します
	 */
	public double getCircleRadius() {
		return StringUtil.parseDouble(jTextFieldCircleRadius.getText());
	}

	/**
	 * TINの色を返します
	 */
	public Color getColorColor() {
		return jTextFieldColorColor.getBackground();
	}

	/**
	 * 透明度（0は不透明、1は透明）を返します
	 */
	public float getTransparency() {
		return StringUtil.parseFloat(jTextFieldTransparency.getText());
	}

	/**
	 * 表示の標高のオフセット(m)を返します
	 */
	public double getOffsetMeter() {
		return StringUtil.parseDouble(jTextFieldOffsetMeter.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	public boolean checkValid(String menuName, AppMediator appMediator) {
		return true;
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
