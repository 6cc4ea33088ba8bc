package ixdefen.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 処理の進み具合を表示するモードレスダイアログ。
 * {@link Measurable} を一定の間隔で問い合わせ、進み具合が100になると閉じる。
 * 「キャンセル」で処理の中止を求める。
 */
public class Monitor {

	/** 問い合わせの間隔 ミリ秒 */
	private static final int INTERVAL = 250;

	private final Measurable measurable;
	private final String title;

	/**
	 * @param measurable 計測する処理
	 * @param title ダイアログの題
	 */
	public Monitor(Measurable measurable, String title) {
		this.measurable = measurable;
		this.title = title;
	}

	/**
	 * ダイアログを表示し、問い合わせを始める。画面がなければ何もしない。
	 * @param parent 親
	 */
	public void spawn(final Component parent) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				show(parent);
			}
		});
	}

	private void show(Component parent) {
		Window owner = (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);
		if (parent instanceof Window) {
			owner = (Window)parent;
		}
		final JDialog dialog = new JDialog(owner, title);
		final JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		final JLabel label = new JLabel(" ");
		label.setPreferredSize(new Dimension(360, 20));
		JButton cancel = new JButton("キャンセル");
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(label, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		JPanel south = new JPanel();
		south.add(cancel);
		panel.add(south, BorderLayout.SOUTH);
		dialog.getContentPane().add(panel);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		final Timer timer = new Timer(INTERVAL, null);
		timer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int progress = measurable.getProgress();
				progressBar.setValue(progress);
				String activity = measurable.getActivity();
				if (activity != null) {
					label.setText(activity);
				}
				if (progress >= 100) {
					timer.stop();
					dialog.dispose();
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				measurable.stopTask();
			}
		});
		timer.start();
		dialog.setVisible(true);
	}
}
