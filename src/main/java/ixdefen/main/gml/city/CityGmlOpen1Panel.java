package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.vecmath.Point3d;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 開く CityGML(.gml)DM のファイル選択に付けるパネル。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す(選んだファイルも)。
 */
class CityGmlOpen1Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	private String title;
	private String classNameAction;
	private JFileChooser jFileChooser;
	private AppMediator appMediator;

	private final JCheckBox jCheckBoxReferencePoint = new JCheckBox("参照点を中心とする矩形の中だけ読む(幅と高さ メートル)");
	private final JTextField jTextFieldReferencePointSize = new JTextField("1000.0");
	private final JPanel jPanelReferencePointSize = new JPanel();
	private final JCheckBox jCheckBoxIs3dNotTrue = new JCheckBox("uro:is3d が 1 以外の場合の表示Z値");
	private final JTextField jTextFieldIs3dFalse = new JTextField("0.0");
	private final JPanel jPanelIs3dFalse = new JPanel();
	private final JCheckBox jCheckBoxShowBox = new JCheckBox("データを囲む矩形を表示する");
	private final JCheckBox jCheckBoxListupMultiPart = new JCheckBox("ひとつの地物に複数面・線が記録されている場合、チェックリストにアップする");
	private final JCheckBox jCheckBoxListupAnnotation = new JCheckBox("注記から変換した全角の地物を「地物リスト」にリストアップする");	/** 参照点 測量X(北) */
	private final javax.swing.JTextField jTextFieldReferencePointX = new javax.swing.JTextField();
	/** 参照点 測量Y(東) */
	private final javax.swing.JTextField jTextFieldReferencePointY = new javax.swing.JTextField();
	/** 参照点 標高Z */
	private final javax.swing.JTextField jTextFieldReferencePointZ = new javax.swing.JTextField();

	private final JPanel jPanelCenter = new JPanel();

	CityGmlOpen1Panel(String title, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelReferencePointSize.setBorder(new TitledBorder(null, "参照点を中心とする矩形の中だけ読む(幅と高さ メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelReferencePointSize);
		jPanelReferencePointSize.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxReferencePoint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelReferencePointSize.add(jCheckBoxReferencePoint);
		jPanelReferencePointSize.add(jTextFieldReferencePointSize);
		jPanelIs3dFalse.setBorder(new TitledBorder(null, "uro:is3d が 1 以外の場合の表示Z値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelIs3dFalse);
		jPanelIs3dFalse.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxIs3dNotTrue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelIs3dFalse.add(jCheckBoxIs3dNotTrue);
		jPanelIs3dFalse.add(jTextFieldIs3dFalse);
		jCheckBoxShowBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxShowBox);
		jCheckBoxShowBox.setSelected(true);
		jCheckBoxListupMultiPart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxListupMultiPart);
		jCheckBoxListupMultiPart.setSelected(true);
		jCheckBoxListupAnnotation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxListupAnnotation);		JPanel jPanelReferencePoint = new JPanel();
		jPanelReferencePoint.setBorder(new TitledBorder(null, "矩形の中心 (測量X, 測量Y, 標高Z)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelReferencePoint.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelReferencePoint.add(jTextFieldReferencePointX);
		jPanelReferencePoint.add(jTextFieldReferencePointY);
		jPanelReferencePoint.add(jTextFieldReferencePointZ);
		JButton jButtonReferencePoint = new JButton("参照点");
		jButtonReferencePoint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processReferencePoint();
			}
		});
		jPanelReferencePoint.add(jButtonReferencePoint);
		jPanelCenter.add(jPanelReferencePoint);

		JPanel jPanelSouth = new JPanel();
		add(jPanelSouth, BorderLayout.SOUTH);
		JButton jButtonprocessInitSave = new JButton("設定を保存");
		jButtonprocessInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanelSouth.add(jButtonprocessInitSave);
		JButton jButtonprocessInitOpen = new JButton("設定を開く");
		jButtonprocessInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonprocessInitOpen);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CityGmlOpen1Panel");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する。file が null なら標準の設定ファイル */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jCheckBoxReferencePoint, "jCheckBoxReferencePoint", isRead);
		dialogInit.updateIni(jTextFieldReferencePointSize, "jTextFieldReferencePointSize", isRead);
		dialogInit.updateIni(jCheckBoxIs3dNotTrue, "jCheckBoxIs3dNotTrue", isRead);
		dialogInit.updateIni(jTextFieldReferencePointX, "jTextFieldReferencePointX", isRead);
		dialogInit.updateIni(jTextFieldReferencePointY, "jTextFieldReferencePointY", isRead);
		dialogInit.updateIni(jTextFieldReferencePointZ, "jTextFieldReferencePointZ", isRead);
		dialogInit.updateIni(jTextFieldIs3dFalse, "jTextFieldIs3dFalse", isRead);
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead);
		dialogInit.updateIni(jCheckBoxListupMultiPart, "jCheckBoxListupMultiPart", isRead);
		dialogInit.updateIni(jCheckBoxListupAnnotation, "jCheckBoxListupAnnotation", isRead);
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

	/** 部品の有効無効 */
	void updateEnabled() {
		jTextFieldReferencePointSize.setEnabled(jCheckBoxReferencePoint.isSelected());
		jTextFieldIs3dFalse.setEnabled(jCheckBoxIs3dNotTrue.isSelected());
	}

	/** 初期化 */
	void initialize() {
		updateEnabled();
	}

	/** 参照点を中心とする矩形の中だけ読む(幅と高さ メートル) */
	boolean isReferencePoint() {
		return jCheckBoxReferencePoint.isSelected();
	}

	/** 参照点を中心とする矩形の中だけ読む(幅と高さ メートル)の値 */
	double getReferencePointSize() {
		return StringUtil.parseDouble(jTextFieldReferencePointSize.getText().trim());
	}

	/** uro:is3d が 1 以外の場合の表示Z値 */
	boolean isIs3dNotTrue() {
		return jCheckBoxIs3dNotTrue.isSelected();
	}

	/** uro:is3d が 1 以外の場合の表示Z値の値 */
	double getIs3dFalse() {
		return StringUtil.parseDouble(jTextFieldIs3dFalse.getText().trim());
	}

	/** データを囲む矩形を表示する */
	boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/** ひとつの地物に複数面・線が記録されている場合、チェックリストにアップする */
	boolean isListupMultiPart() {
		return jCheckBoxListupMultiPart.isSelected();
	}

	/** 注記から変換した全角の地物を「地物リスト」にリストアップする */
	boolean isListupAnnotation() {
		return jCheckBoxListupAnnotation.isSelected();
	}

	/**
	 * 矩形の中心(x:測量Y y:測量X z:標高)
	 * @return 数値でない場合はnull
	 */
	Point3d getReferencePoint() {
		String x = jTextFieldReferencePointX.getText().trim();
		String y = jTextFieldReferencePointY.getText().trim();
		String z = jTextFieldReferencePointZ.getText().trim();
		if (!StringUtil.isNumber(x) || !StringUtil.isNumber(y)) {
			return null;
		}
		return new Point3d(StringUtil.parseDouble(y), StringUtil.parseDouble(x), StringUtil.isNumber(z) ? StringUtil.parseDouble(z) : -999.0);
	}

	/** 2D表示の参照点を矩形の中心にする */
	private void processReferencePoint() {
		Point3d point3d = appMediator.getReferencePoint(0);
		if (point3d == null) {
			appMediator.showWarningDialog(title, "参照点がありません");
			return;
		}
		jTextFieldReferencePointX.setText(Fmt.fmt(point3d.y, 3));
		jTextFieldReferencePointY.setText(Fmt.fmt(point3d.x, 3));
		jTextFieldReferencePointZ.setText(Fmt.fmt(point3d.z, 3));
	}


	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
