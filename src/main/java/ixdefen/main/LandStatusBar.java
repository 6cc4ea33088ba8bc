package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ixdefen.util.Fmt;

/**
 * メイン画面の下のステータスバー。左に処理のメッセージ、右にメモリの使用状況を表示する。
 */
public class LandStatusBar extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 1メガバイト */
	private static final double MEGA = 1024.0 * 1024.0;

	private final JLabel jLabelMessage = new JLabel(" ");
	private final JLabel jLabelMemory = new JLabel(" ");

	public LandStatusBar() {
		setLayout(new BorderLayout());
		jLabelMessage.setBorder(BorderFactory.createLoweredBevelBorder());
		jLabelMemory.setBorder(BorderFactory.createLoweredBevelBorder());
		jLabelMemory.setPreferredSize(new Dimension(300, 20));
		add(jLabelMessage, BorderLayout.CENTER);
		add(jLabelMemory, BorderLayout.EAST);
		updateMemory();
	}

	/**
	 * メッセージを表示する。
	 * @param message メッセージ. null ならば消す
	 */
	public void message(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jLabelMessage.setText((message == null || message.length() == 0) ? " " : message);
			}
		});
	}

	/**
	 * 表示しているメッセージを返す。
	 * @return メッセージ
	 */
	public String getMessage() {
		return jLabelMessage.getText();
	}

	/**
	 * メモリの使用状況を表示する。例 "メモリ 120.5 / 4096.0 MB (2%)"
	 */
	public void updateMemory() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		long max = runtime.maxMemory();
		final String text = "メモリ " + Fmt.fmt(used / MEGA, 1) + " / " + Fmt.fmt(max / MEGA, 1) + " MB ("
				+ (int)(used * 100 / Math.max(1, max)) + "%)";
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jLabelMemory.setText(text);
			}
		});
	}

	/**
	 * 表示しているメモリの使用状況を返す。
	 * @return メモリの使用状況
	 */
	public String getMemoryText() {
		return jLabelMemory.getText();
	}
}
