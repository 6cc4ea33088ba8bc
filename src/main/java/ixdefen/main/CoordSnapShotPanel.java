package ixdefen.main;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * スナップショット一覧のパネル。画像と2つのコメントを表に並べる。
 */
public class CoordSnapShotPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final CoordSnapShotModel coordSnapShotModel = new CoordSnapShotModel(this);
	private final ArrayList<CoordSnapShotPoint> pointList = new ArrayList<CoordSnapShotPoint>();
	private final ArrayList<String> comment1List = new ArrayList<String>();
	private final ArrayList<String> comment2List = new ArrayList<String>();

	public CoordSnapShotPanel() {
		setLayout(new BorderLayout());
		JTable jTable = new JTable(coordSnapShotModel);
		jTable.setRowHeight(120);
		add(new JScrollPane(jTable), BorderLayout.CENTER);
	}

	/**
	 * スナップショットを一覧に加える。
	 * @param point スナップショット
	 */
	public void addSnapShot(final CoordSnapShotPoint point) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				pointList.add(point);
				comment1List.add("");
				comment2List.add("");
				coordSnapShotModel.addImageIcon(point);
				coordSnapShotModel.update();
			}
		});
	}

	/** スナップショットの数 */
	public int getSnapShotCount() {
		return pointList.size();
	}

	/** スナップショットを返す */
	public CoordSnapShotPoint getSnapShot(int row) {
		return pointList.get(row);
	}

	public String getComment1(int row) {
		return (row < comment1List.size()) ? comment1List.get(row) : "";
	}

	public String getComment2(int row) {
		return (row < comment2List.size()) ? comment2List.get(row) : "";
	}

	public void setComment1(int row, String comment) {
		if (row < comment1List.size()) {
			comment1List.set(row, comment);
		}
	}

	public void setComment2(int row, String comment) {
		if (row < comment2List.size()) {
			comment2List.set(row, comment);
		}
	}
}
