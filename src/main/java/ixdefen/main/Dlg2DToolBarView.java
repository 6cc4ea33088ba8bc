package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import ixdefen.util.Fmt;

/**
 * 2D表示のツールバー。拡大・縮小・矩形拡大・全体表示・矩形選択のボタンと、表示中心の座標。
 */
public class Dlg2DToolBarView extends JToolBar {
	private static final long serialVersionUID = 1L;

	private Dlg2DOperate dlg2DOperate = null;
	private final JLabel jLabelRefCoord = new JLabel(" ");

	public Dlg2DToolBarView() {
		setFloatable(false);
		add(createButton("拡大", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (dlg2DOperate != null) {
					dlg2DOperate.zoomPlus();
				}
			}
		}));
		add(createButton("縮小", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (dlg2DOperate != null) {
					dlg2DOperate.zoomMinus();
				}
			}
		}));
		add(createButton("矩形拡大", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (dlg2DOperate != null) {
					dlg2DOperate.zoomRect();
				}
			}
		}));
		add(createButton("全体", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (dlg2DOperate != null) {
					dlg2DOperate.getDlg2DPanel().zoomWhole();
					dlg2DOperate.getDlg2DPanel().repaint();
				}
			}
		}));
		add(createButton("矩形選択", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (dlg2DOperate != null) {
					dlg2DOperate.selectInRectangle();
				}
			}
		}));
		addSeparator();
		add(jLabelRefCoord);
	}

	private static JButton createButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.setFocusable(false);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * 操作する2D表示を設定する。
	 */
	void setDlg2DOperate(Dlg2DOperate dlg2DOperate) {
		this.dlg2DOperate = dlg2DOperate;
	}

	/**
	 * 表示中心の座標を表示する。
	 * @param x 世界座標 X
	 * @param y 世界座標 Y
	 */
	public void updateRefCoord(double x, double y) {
		final String text = "中心 X=" + Fmt.fmt(x, 3) + " Y=" + Fmt.fmt(y, 3);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jLabelRefCoord.setText(text);
			}
		});
	}

	/** 表示している座標の文字列 */
	String getRefCoordText() {
		return jLabelRefCoord.getText();
	}
}
