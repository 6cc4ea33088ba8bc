package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2TxtRec;
import ixdefen.swing.DialogHelp;

/**
 * 国土調査登記情報の一覧。選んだ筆に一致する行を選んで見せる。
 */
class LF2TxtDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/** 列の名前 */
	private static final String[] COLUMN_NAME = { "番号", "地番", "所在" };

	private final DefaultTableModel tableModel = new DefaultTableModel(COLUMN_NAME, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable jTable = new JTable(tableModel);
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonClose = new JButton("閉じる");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param menuName メニュー名
	 */
	LF2TxtDialog(String menuName) {
		setTitle(menuName);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LF2TxtDialog");
			}
		});
		JScrollPane jScrollPane = new JScrollPane(jTable);
		jScrollPane.setPreferredSize(new Dimension(600, 300));
		jPanelSouth.add(jButtonClose);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jScrollPane, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 表示の前に登記情報の行を入れる
	 * @param index 選ぶ行（-1 なら選ばない）
	 */
	void initialize(LF2Data lf2Data, int index, AppMediator appMediator) {
		tableModel.setRowCount(0);
		LF2TxtRec[] txtArray = lf2Data.getTxtArray();
		for (int ii = 0; txtArray != null && ii < txtArray.length; ii++) {
			tableModel.addRow(new Object[] { Integer.valueOf(ii + 1), txtArray[ii].getPlaceNameValid(),
			    txtArray[ii].getPlaceRegionValid() });
		}
		if (index >= 0 && index < tableModel.getRowCount()) {
			jTable.setRowSelectionInterval(index, index);
			jTable.scrollRectToVisible(jTable.getCellRect(index, 0, true));
		} else {
			jTable.clearSelection();
			appMediator.getLandReport().report(3, lf2Data.getFileName() + " 選んだ筆に一致する国土調査登記情報はありません");
		}
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}
}
