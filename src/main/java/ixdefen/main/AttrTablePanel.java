/*
 * Builds a panel that shows the given attribute table inside a scroll pane, with a strip holding
 * one help button underneath. Pressing the button passes the key "AttrTablePanel" to
 * DialogHelp.processHelp.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.swing.DialogHelp;

/**
 * 属性表示パネル
 */
class AttrTablePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public AttrTablePanel(AttrTable attrTable) {
		setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		add(panel);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel dlgPanel = new JPanel();
		panel.add(dlgPanel, BorderLayout.CENTER);
		dlgPanel.setLayout(new BorderLayout(0, 0));

		// The scroll pane starts empty; the table becomes its viewport view only at the end of the
		// constructor, after the button strip is built.
		JScrollPane scrollPane = new JScrollPane();
		dlgPanel.add(scrollPane, BorderLayout.CENTER);

		// ボタンパネル
		JPanel buttonPanel = new JPanel();
		((FlowLayout) buttonPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		// Placing the strip in SOUTH keeps the help button below the table, while the table takes
		// all remaining space in CENTER.
		panel.add(buttonPanel, BorderLayout.SOUTH);

		// ヘルプボタン
		JButton helpButton;
		{
			helpButton = new JButton("ヘルプ");
			buttonPanel.add(helpButton);
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("AttrTablePanel");
				}
			});
		}

		// 属性テーブル
		scrollPane.setViewportView(attrTable);
	}
}
