package ixdefen.main.lod;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * 開く LOD(.lod) のファイル選択に付けるパネル。選べるファイルの説明を示し、選んだファイルを設定ファイルに覚える。
 */
class LODReadLodPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final String menuName;
	private final JFileChooser jFileChooser;

	/**
	 * @param menuName メニュー名
	 * @param jFileChooser この部品を付けるファイル選択
	 */
	LODReadLodPanel(String menuName, JFileChooser jFileChooser) {
		this.menuName = menuName;
		this.jFileChooser = jFileChooser;
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(new JLabel("「{名前}.0000.lod」: 同じ場所の{名前}フォルダのLOD"));
		jPanelCenter.add(new JLabel("「{名前}.lod」(zip): zip にしたLOD"));
		jPanelCenter.add(new JLabel("複数のファイルを選べます"));
		add(jPanelCenter, BorderLayout.CENTER);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LODReadLodPanel");
			}
		});
		jPanelSouth.add(jButtonHelp);
		add(jPanelSouth, BorderLayout.SOUTH);
		updateIni(true);
	}

	/** isRead が true なら設定ファイルから選ぶファイルを戻し、false なら選んだファイルを設定ファイルへ保存する */
	void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(menuName, "LODReadLodAction");
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}
}
