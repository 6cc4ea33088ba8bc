package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * 要素の分類コードを選ぶダイアログ。データにある分類コード（2次元か3次元の要素が1つ以上
 * あるもの）をチェックボックスで並べ、「2D 個数 / 3D 個数」を添える。
 */
public class ElemSelectDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final int columns;
	private final JPanel jPanelCode = new JPanel();
	private final JScrollPane jScrollPane = new JScrollPane(jPanelCode);
	private final ArrayList<JCheckBox> checkBoxList = new ArrayList<JCheckBox>();
	private final ArrayList<Integer> codeList = new ArrayList<Integer>();
	/** 選んだ分類コード (OK で決まる) */
	private boolean[] selectedCode = new boolean[0];

	/**
	 * @param columns チェックボックスを並べる列の数
	 * @param title 題
	 */
	public ElemSelectDialog(int columns, String title) {
		this.columns = Math.max(1, columns);
		setTitle(title);
		setModal(true);
		jPanelCode.setLayout(new GridLayout(0, this.columns, 0, 0));
		jScrollPane.setPreferredSize(new Dimension(180 * this.columns, 400));
		JButton jButtonAll = new JButton("全て選択");
		jButtonAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setAll(true);
			}
		});
		JButton jButtonNone = new JButton("全て解除");
		jButtonNone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setAll(false);
			}
		});
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonAll);
		jPanelSouth.add(jButtonNone);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		getContentPane().add(jScrollPane, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 分類コードを並べ、選択を設定する。
	 * @param count2D 分類コードごとの2次元の要素の数
	 * @param count3D 分類コードごとの3次元の要素の数
	 * @param selected 選んでおく分類コード
	 * @param isExtendDm 拡張DMか
	 */
	public void initialize(int[] count2D, int[] count3D, boolean[] selected, boolean isExtendDm) {
		selectedCode = selected.clone();
		initialize(count2D, count3D, isExtendDm);
	}

	/**
	 * 分類コードを並べる。選択は前に OK で決めたものにする。
	 * @param count2D 分類コードごとの2次元の要素の数
	 * @param count3D 分類コードごとの3次元の要素の数
	 * @param isExtendDm 拡張DMか
	 */
	public void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		jPanelCode.removeAll();
		checkBoxList.clear();
		codeList.clear();
		jScrollPane.setBorder(new TitledBorder(isExtendDm ? "分類コード (拡張DM)" : "分類コード"));
		int size = Math.max(count2D.length, count3D.length);
		for (int code = 0; code < size; code++) {
			int c2 = (code < count2D.length) ? count2D[code] : 0;
			int c3 = (code < count3D.length) ? count3D[code] : 0;
			if (c2 + c3 <= 0) {
				continue;
			}
			JCheckBox checkBox = new JCheckBox(code + " (2D " + c2 + " / 3D " + c3 + ")");
			checkBox.setSelected(code < selectedCode.length && selectedCode[code]);
			checkBoxList.add(checkBox);
			codeList.add(code);
			jPanelCode.add(checkBox);
		}
		jPanelCode.revalidate();
	}

	private void setAll(boolean isSelected) {
		for (JCheckBox checkBox : checkBoxList) {
			checkBox.setSelected(isSelected);
		}
	}

	private void processOk() {
		int size = 0;
		for (int code : codeList) {
			size = Math.max(size, code + 1);
		}
		boolean[] selected = new boolean[Math.max(size, selectedCode.length)];
		for (int ii = 0; ii < checkBoxList.size(); ii++) {
			selected[codeList.get(ii)] = checkBoxList.get(ii).isSelected();
		}
		selectedCode = selected;
		dispose();
	}

	/**
	 * 選んだ分類コードを返す。
	 * @param selected 分類コードを番号にして true を入れる
	 * @return 選んだ分類コードの数
	 */
	public int getSelectedCode(boolean[] selected) {
		int count = 0;
		for (int code = 0; code < selected.length; code++) {
			selected[code] = code < selectedCode.length && selectedCode[code];
			if (selected[code]) {
				count++;
			}
		}
		return count;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - getSize().height));
		setLocation(p.x, p.y);
	}
}
