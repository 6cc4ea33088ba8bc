package ixdefen.main;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 読み込んだデータのツリー。データの種類ごとの節の下にファイルごとの節を置く。
 * 形式ごとの節（addDmNode など）は各形式の部で加える。
 */
public class DataManager extends JScrollPane {
	private static final long serialVersionUID = 1L;

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("データ");
	private final DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
	private final JTree jTree = new JTree(defaultTreeModel);

	/** このアプリケーションの仲介者 */
	protected final AppMediator appMediator;

	/**
	 * @param appMediator このアプリケーションの仲介者
	 */
	public DataManager(AppMediator appMediator) {
		this.appMediator = appMediator;
		jTree.setRootVisible(true);
		jTree.setShowsRootHandles(true);
		setViewportView(jTree);
	}

	/**
	 * ツリーのモデルを返す。
	 * @return モデル
	 */
	public DefaultTreeModel getDefaultTreeModel() {
		return defaultTreeModel;
	}

	/**
	 * ツリーを返す。
	 * @return ツリー
	 */
	public JTree getTree() {
		return jTree;
	}

	/**
	 * データの種類の節を返す。なければ作る。
	 * @param kind 種類の名前 (例 "DM")
	 * @return 種類の節
	 */
	public DefaultMutableTreeNode getKindNode(String kind) {
		for (int ii = 0; ii < root.getChildCount(); ii++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(ii);
			if (kind.equals(child.getUserObject())) {
				return child;
			}
		}
		DefaultMutableTreeNode kindNode = new DefaultMutableTreeNode(kind);
		defaultTreeModel.insertNodeInto(kindNode, root, root.getChildCount());
		return kindNode;
	}

	/**
	 * データの節を種類の節の下に加え、見えるようにする。
	 * @param kind 種類の名前
	 * @param dataNode データの節
	 */
	public void addNode(final String kind, final DataNode dataNode) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode kindNode = getKindNode(kind);
				defaultTreeModel.insertNodeInto(dataNode, kindNode, kindNode.getChildCount());
				jTree.scrollPathToVisible(new TreePath(dataNode.getPath()));
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (Exception e) {
				runnable.run();
			}
		}
	}

	/**
	 * 読み込んだ画像の節を加える。
	 * @param name ファイル名
	 * @param imageMediator 画像の仲介者
	 * @param index 0: 参照、1: 開く 1、2: 開く 2
	 */
	public void addImageNode(String name, ixdefen.main.image.ImageMediator imageMediator, int index) {
		addNode((index == 0) ? "画像" : "画像 " + index, new DataNode(name, imageMediator));
	}

	/**
	 * 開いたDXFの節を加える。
	 * @param name ファイル名
	 * @param dxfMediator DXFの仲介者
	 */
	public void addDxfNode(String name, ixdefen.main.dxf.DXFMediator dxfMediator) {
		addNode("DXF", new DataNode(name, dxfMediator));
	}

	/**
	 * TINの節を加える。
	 * @param index TINの表示の番号 (0から2)
	 * @param dataNode TINの節 ({@link TINMediator#createOperationTree})
	 */
	public void addTinNode(int index, DataNode dataNode) {
		addNode((index == 0) ? "TIN" : "TIN" + (index + 1), dataNode);
	}

	/**
	 * DEMの節を加える。
	 * @param name ファイル名
	 * @param pointSize 点のサイズ
	 * @param demMediator DEMの仲介者
	 */
	public void addDemNode(String name, int pointSize, DEMMediator demMediator) {
		DataNode dataNode = new DataNode("　" + name + " (点のサイズ " + pointSize + ")", demMediator);
		demMediator.setDataNode(dataNode);
		addNode("DEM", dataNode);
	}

	/**
	 * 読み込んだシェープファイルの節を加える。
	 * @param name ファイル名
	 * @param shpMediator シェープファイルの仲介者
	 * @param pointSize 点の大きさ (0 以下ならばそのまま)
	 * @param showBox データの範囲の箱を表示するか
	 * @param isEdited 編集したデータか (節の文字列の前に「＊」を付ける)
	 */
	public void addShpNode(String name, ixdefen.main.shp.SHPMediator shpMediator, float pointSize, boolean showBox,
			boolean isEdited) {
		DataNode dataNode = new DataNode((isEdited ? "＊" : "　") + name, shpMediator);
		shpMediator.setDataNode(dataNode);
		if (pointSize > 0f) {
			shpMediator.setPointSize(pointSize);
		}
		shpMediator.setVisibleBox(showBox);
		addNode("SHP", dataNode);
	}

	/**
	 * 全ての節の表示を更新する。
	 */
	public void updateAll() {
		defaultTreeModel.nodeStructureChanged(root);
		for (int ii = 0; ii < jTree.getRowCount(); ii++) {
			jTree.expandRow(ii);
		}
	}

	/**
	 * データの数を返す。
	 * @return 種類の節の下の節の数
	 */
	public int getDataCount() {
		int count = 0;
		for (int ii = 0; ii < root.getChildCount(); ii++) {
			count += root.getChildAt(ii).getChildCount();
		}
		return count;
	}

	// ==== part: dm ====




	// ==== part: shp ====




	// ==== part: las ====




	// ==== part: dxf ====




	// ==== part: image ====




	// ==== part: grid ====




	// ==== part: gml ====



	// ==== part: gml ====
	/**
	 * 開いた LOD(.lod, .gc1) の節を加える。
	 * @param dataNode 節 ({@link ixdefen.main.lod.LODMediator1#createOperationTree})
	 */
	public void addLodNode(DataNode dataNode) {
		addNode("LOD", dataNode);
	}
}
