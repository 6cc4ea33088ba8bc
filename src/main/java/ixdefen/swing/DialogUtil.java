package ixdefen.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * ダイアログの小さな処理。
 */
public class DialogUtil {

	/**
	 * Enter で押されるボタンを設定し、Esc でダイアログを閉じる。
	 * @param jDialog ダイアログ
	 * @param jButton Enter で押されるボタン
	 */
	public static void setDefaultButton(final JDialog jDialog, JButton jButton) {
		jDialog.getRootPane().setDefaultButton(jButton);
		String key = "DialogUtil.close";
		jDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), key);
		jDialog.getRootPane().getActionMap().put(key, new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				jDialog.dispose();
			}
		});
	}
}
