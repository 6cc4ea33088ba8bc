package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JToolBar;

/**
 * 2D表示の表示切り替えのツールバー。スケールバーの表示を切り替える（全ての2D表示に効く）。
 */
public class GeoToolBarShow extends JToolBar {
	private static final long serialVersionUID = 1L;

	private final JCheckBox jCheckBoxScaleBar = new JCheckBox("スケールバー");

	/**
	 * @param appMediator このアプリケーションの仲介者
	 */
	public GeoToolBarShow(final AppMediator appMediator) {
		setFloatable(false);
		jCheckBoxScaleBar.setFocusable(false);
		jCheckBoxScaleBar.setSelected(Dlg2DPanel.getPaintScaleBar());
		jCheckBoxScaleBar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Dlg2DPanel.setPaintScaleBar(jCheckBoxScaleBar.isSelected());
				appMediator.draw2D();
			}
		});
		add(jCheckBoxScaleBar);
	}
}
