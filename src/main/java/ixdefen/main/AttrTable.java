package ixdefen.main;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 選んだ図形の属性の表。1行が {項目, 値} である。
 */
public class AttrTable extends JTable {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_TITLES = { "項目", "値" };

	private final DefaultTableModel tableModel = new DefaultTableModel(COLUMN_TITLES, 0) {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public AttrTable() {
		setModel(tableModel);
	}

	/**
	 * 属性を表示する。
	 * @param attributes {項目, 値} の並び. null ならば空にする
	 */
	public void setAttributes(String[][] attributes) {
		tableModel.setRowCount(0);
		if (attributes == null) {
			return;
		}
		for (String[] attribute : attributes) {
			tableModel.addRow(new Object[] {
				attribute.length > 0 ? attribute[0] : "",
				attribute.length > 1 ? attribute[1] : "" });
		}
	}
}
