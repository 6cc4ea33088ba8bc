package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMSheetMain;
import ixdefen.swing.DialogHelp;
import ixdefen.util.StringUtil;

/**
 * 図郭レコード編集 Dialog。図郭レコード(1)(2)の値を表示し、編集する。
 */
class DMSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JFrame frame;
	private boolean isOK = false;
	private DMSheetMain dmSheetMain;

	private final JTextField jTextFieldSheetNumber = new JTextField();
	private final JTextField jTextFieldSheetName = new JTextField();
	private final JTextField jTextFieldMapLevel = new JTextField();
	private final JTextField jTextFieldCoordSystem = new JTextField();
	private final JTextField jTextFieldModifyCount = new JTextField();
	private final JTextField jTextFieldDateCreate = new JTextField();
	private final JTextField jTextFieldRemark = new JTextField();
	/** 図郭座標 [0]は(1)、[1]は(2) */
	private final JTextField[][] jTextFieldCoordB = new JTextField[2][4];

	DMSheetDialog(String menuName, JFrame frame) {
		super(frame, menuName, true);
		this.frame = frame;
		jbInit();
	}

	private void jbInit() {
		JPanel jPanelRecord1 = new JPanel(new GridLayout(7, 2, 4, 2));
		jPanelRecord1.setBorder(new TitledBorder(null, "図郭レコード(1)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		addRow(jPanelRecord1, "図郭識別番号", jTextFieldSheetNumber);
		addRow(jPanelRecord1, "図郭名称", jTextFieldSheetName);
		addRow(jPanelRecord1, "地図情報レベル", jTextFieldMapLevel);
		addRow(jPanelRecord1, "座標系の番号", jTextFieldCoordSystem);
		addRow(jPanelRecord1, "修正回数", jTextFieldModifyCount);
		addRow(jPanelRecord1, "作成年月(YYMM)", jTextFieldDateCreate);
		addRow(jPanelRecord1, "備考", jTextFieldRemark);
		JPanel jPanelRecord2 = new JPanel(new GridLayout(8, 2, 4, 2));
		jPanelRecord2.setBorder(new TitledBorder(null, "図郭レコード(2)（メートル、Xは北向き）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		String[][] label = { { "図郭座標(1) 左下のX", "図郭座標(1) 左下のY", "図郭座標(1) 右上のX", "図郭座標(1) 右上のY" },
				{ "図郭座標(2) 左上のX", "図郭座標(2) 左上のY", "図郭座標(2) 右下のX", "図郭座標(2) 右下のY" } };
		for (int ii = 0; ii < 2; ii++) {
			for (int jj = 0; jj < 4; jj++) {
				jTextFieldCoordB[ii][jj] = new JTextField();
				addRow(jPanelRecord2, label[ii][jj], jTextFieldCoordB[ii][jj]);
			}
		}
		JPanel jPanelCenter = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelCenter.add(jPanelRecord1);
		jPanelCenter.add(jPanelRecord2);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				dispose();
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMSheetDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	private static void addRow(JPanel panel, String label, JTextField jTextField) {
		panel.add(new JLabel(label));
		panel.add(jTextField);
	}

	/**
	 * 図郭レコードの値を表示する
	 * @param dmSheetMain 図郭レコード（このダイアログで書き換える写し）
	 */
	void initialize(DMSheetMain dmSheetMain) {
		this.dmSheetMain = dmSheetMain;
		isOK = false;
		jTextFieldSheetNumber.setText(dmSheetMain.getSheetNumber());
		jTextFieldSheetName.setText(dmSheetMain.getSheetName());
		jTextFieldMapLevel.setText(Integer.toString(dmSheetMain.getMapLevel()));
		jTextFieldCoordSystem.setText(Integer.toString(dmSheetMain.getCoordSystem()));
		jTextFieldModifyCount.setText(Integer.toString(dmSheetMain.getModifyCount()));
		jTextFieldDateCreate.setText(dmSheetMain.getDateCreate());
		jTextFieldRemark.setText(dmSheetMain.getRemark());
		for (int ii = 0; ii < 2; ii++) {
			boolean isFirst = (ii == 0);
			jTextFieldCoordB[ii][0].setText(dmSheetMain.getCoordB0(isFirst).trim());
			jTextFieldCoordB[ii][1].setText(dmSheetMain.getCoordB1(isFirst).trim());
			jTextFieldCoordB[ii][2].setText(dmSheetMain.getCoordB2(isFirst).trim());
			jTextFieldCoordB[ii][3].setText(dmSheetMain.getCoordB3(isFirst).trim());
		}
	}

	boolean isOK() {
		return isOK;
	}

	/** 編集した図郭レコード */
	DMSheetMain getDmSheetMain() {
		return dmSheetMain;
	}

	void setLocationToCenter(JFrame parent) {
		Dimension dialogSize = getSize();
		Dimension frameSize = parent.getSize();
		Point p = parent.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		setLocation(Math.max(0, p.x), Math.max(0, p.y));
	}

	private boolean isInteger(String name, JTextField jTextField) {
		if (StringUtil.isIntegerNumber(jTextField.getText().trim())) {
			return true;
		}
		javax.swing.JOptionPane.showMessageDialog(this, name + "が整数ではありません", getTitle(),
				javax.swing.JOptionPane.WARNING_MESSAGE);
		return false;
	}

	private void processButtonOK() {
		if (!isInteger("地図情報レベル", jTextFieldMapLevel) || !isInteger("座標系の番号", jTextFieldCoordSystem)
				|| !isInteger("修正回数", jTextFieldModifyCount)) {
			return;
		}
		for (int ii = 0; ii < 2; ii++) {
			for (int jj = 0; jj < 4; jj++) {
				String text = jTextFieldCoordB[ii][jj].getText().trim();
				if (text.length() > 0 && !StringUtil.isNumber(text)) {
					javax.swing.JOptionPane.showMessageDialog(this, "図郭座標[" + text + "]が数値ではありません", getTitle(),
							javax.swing.JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
		}
		dmSheetMain.setSheetNumber(jTextFieldSheetNumber.getText().trim());
		dmSheetMain.setSheetName(jTextFieldSheetName.getText().trim());
		dmSheetMain.setMapLevel(StringUtil.parseInt(jTextFieldMapLevel.getText()));
		dmSheetMain.setCoordSystem(StringUtil.parseInt(jTextFieldCoordSystem.getText()));
		dmSheetMain.setModifyCount(StringUtil.parseInt(jTextFieldModifyCount.getText()));
		dmSheetMain.setDateCreate(jTextFieldDateCreate.getText().trim());
		dmSheetMain.setRemark(jTextFieldRemark.getText().trim());
		for (int ii = 0; ii < 2; ii++) {
			for (int jj = 0; jj < 4; jj++) {
				dmSheetMain.setCoordB(ii == 0, jj, jTextFieldCoordB[ii][jj].getText());
			}
		}
		isOK = true;
		dispose();
	}

	@Override
	public void dispose() {
		super.dispose();
		if (frame != null) {
			frame.toFront();
		}
	}
}
