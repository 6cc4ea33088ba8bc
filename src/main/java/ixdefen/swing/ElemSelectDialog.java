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

import ixdefen.file.dm.DMInfo;

/**
 * 分類コードを選ぶダイアログ。データにある分類コードを、名前と二次元・三次元の要素数を付けた
 * チェックボックスで並べる。
 */
public class ElemSelectDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final int columns;
	private final JPanel jPanelCode = new JPanel();
	/** 表示している分類コードとチェックボックス */
	private final ArrayList<JCheckBox> checkBoxList = new ArrayList<JCheckBox>();
	private final ArrayList<Integer> codeList = new ArrayList<Integer>();
	/** 選んだ分類コード（添字） */
	private boolean[] selected = new boolean[10000];

	/**
	 * @param columns チェックボックスを並べる列の数
	 * @param title 題
	 */
	public ElemSelectDialog(int columns, String title) {
		super();
		this.columns = Math.max(1, columns);
		setTitle(title + " 分類コードの選択");
		setModal(true);
		JPanel jPanelSouth = new JPanel();
		addButton(jPanelSouth, "全て選択", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAll(true);
			}
		});
		addButton(jPanelSouth, "全て解除", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAll(false);
			}
		});
		addButton(jPanelSouth, "OK", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int ii = 0; ii < codeList.size(); ii++) {
					selected[codeList.get(ii)] = checkBoxList.get(ii).isSelected();
				}
				dispose();
			}
		});
		addButton(jPanelSouth, "キャンセル", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JScrollPane jScrollPane = new JScrollPane(jPanelCode);
		jScrollPane.setPreferredSize(new Dimension(600, 400));
		getContentPane().add(jScrollPane, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	private static void addButton(JPanel panel, String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		panel.add(button);
	}

	private void setAll(boolean isSelected) {
		for (JCheckBox checkBox : checkBoxList) {
			checkBox.setSelected(isSelected);
		}
	}

	/**
	 * 分類コードを並べる。選択はそのまま残す
	 * @param count2D 分類コードごとの二次元の要素数
	 * @param count3D 分類コードごとの三次元の要素数
	 * @param isExtendDm 拡張DMの分類コードの名前も出すとき true
	 */
	public void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		jPanelCode.removeAll();
		checkBoxList.clear();
		codeList.clear();
		int length = Math.min(count2D.length, count3D.length);
		for (int code = 0; code < length && code < selected.length; code++) {
			if (count2D[code] <= 0 && count3D[code] <= 0) {
				continue;
			}
			JCheckBox checkBox = new JCheckBox(code + " " + DMInfo.getCodeName(code, true, isExtendDm)
					+ " (2D " + count2D[code] + " / 3D " + count3D[code] + ")", selected[code]);
			checkBoxList.add(checkBox);
			codeList.add(code);
		}
		int rows = Math.max(1, (checkBoxList.size() + columns - 1) / columns);
		jPanelCode.setLayout(new GridLayout(rows, columns, 4, 0));
		for (JCheckBox checkBox : checkBoxList) {
			jPanelCode.add(checkBox);
		}
		jPanelCode.revalidate();
	}

	/**
	 * 分類コードを並べ、選択を置き換える
	 * @param selected 選んでおく分類コード（添字）
	 */
	public void initialize(int[] count2D, int[] count3D, boolean[] selected, boolean isExtendDm) {
		this.selected = new boolean[this.selected.length];
		for (int ii = 0; ii < selected.length && ii < this.selected.length; ii++) {
			this.selected[ii] = selected[ii];
		}
		initialize(count2D, count3D, isExtendDm);
	}

	/**
	 * 選んだ分類コードを立てる
	 * @param result 分類コードの添字の配列
	 * @return 選んだ数
	 */
	public int getSelectedCode(boolean[] result) {
		int count = 0;
		for (int ii = 0; ii < result.length; ii++) {
			result[ii] = (ii < selected.length) && selected[ii];
			if (result[ii]) {
				count++;
			}
		}
		return count;
	}

	/** ダイアログの位置を親の真ん中に移動させます */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		setLocation(Math.max(0, p.x), Math.max(0, p.y));
	}
}
