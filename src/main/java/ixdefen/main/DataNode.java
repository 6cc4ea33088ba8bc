package ixdefen.main;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * データツリーの節。表示する文字列（ファイル名など）と、その節のデータの仲介者を持つ。
 */
public class DataNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	/** この節のデータの仲介者 (なければ null) */
	private final Object mediator;

	/**
	 * @param label 表示する文字列
	 * @param mediator データの仲介者. なければ null
	 */
	public DataNode(String label, Object mediator) {
		super(label);
		this.mediator = mediator;
	}

	/**
	 * データの仲介者を返す。
	 * @return 仲介者. なければ null
	 */
	public Object getMediator() {
		return mediator;
	}
}
