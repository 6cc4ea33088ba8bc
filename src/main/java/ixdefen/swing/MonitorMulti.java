package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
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

import ixdefen.util.Measurable;

/**
 * 処理の進み具合を2行の文字列と進捗バーで表示するモードレスダイアログ。
 * 計測する処理は途中で {@link #changeMeasureable} で替えられる。
 * 進み具合が100になると閉じる。
 */
public class MonitorMulti {

	/** 問い合わせの間隔 ミリ秒 */
	private static final int INTERVAL = 250;

	private volatile Measurable measurable;
	private final String title;

	/**
	 * @param measurable 計測する処理
	 * @param title ダイアログの題
	 */
	public MonitorMulti(Measurable measurable, String title) {
		this.measurable = measurable;
		this.title = title;
	}

	/**
	 * 計測する処理を替える。
	 * @param measurable 新しく計測する処理
	 */
	public void changeMeasureable(Measurable measurable) {
		this.measurable = measurable;
	}

	/**
	 * キャンセルできるダイアログを表示する。
	 * @param parent 親
	 */
	public void spawn(Component parent) {
		spawn(parent, true);
	}

	/**
	 * ダイアログを表示し、問い合わせを始める。画面がなければ何もしない。
	 * @param parent 親
	 * @param isCancelable キャンセルボタンを付けるか
	 */
	public void spawn(final Component parent, final boolean isCancelable) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				show(parent, isCancelable);
			}
		});
	}

	private void show(Component parent, boolean isCancelable) {
		Window owner = (parent instanceof Window) ? (Window)parent
				: (parent == null ? null : SwingUtilities.getWindowAncestor(parent));
		final JDialog dialog = new JDialog(owner, title);
		final JLabel label0 = new JLabel(" ");
		final JLabel label1 = new JLabel(" ");
		label0.setPreferredSize(new Dimension(420, 20));
		final JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel labels = new JPanel(new GridLayout(2, 1));
		labels.add(label0);
		labels.add(label1);
		panel.add(labels, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		if (isCancelable) {
			JButton cancel = new JButton("キャンセル");
			cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					measurable.stopTask();
				}
			});
			JPanel south = new JPanel();
			south.add(cancel);
			panel.add(south, BorderLayout.SOUTH);
		}
		dialog.getContentPane().add(panel);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		final Timer timer = new Timer(INTERVAL, null);
		timer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Measurable current = measurable;
				int progress = current.getProgress();
				progressBar.setValue(progress);
				if (current instanceof MeasurableAction) {
					MeasurableAction action = (MeasurableAction)current;
					label0.setText(text(action.measureString0));
					label1.setText(text(action.measureString1));
				} else {
					String activity = current.getActivity();
					if (activity != null) {
						label0.setText(text(activity));
					}
				}
				if (progress >= 100) {
					timer.stop();
					dialog.dispose();
				}
			}
		});
		timer.start();
		dialog.setVisible(true);
	}

	private static String text(String string) {
		return (string == null || string.length() == 0) ? " " : string;
	}
}
