package ixdefen.swing;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.StateEditable;

/**
 * 図形の編集を元に戻すための記録。
 * <p>
 * 編集する図形（{@link StateEditable}）は、変える前に {@link #getPreState()} の表へ
 * 自分をキーにして自分の写しを入れる（storeState）。{@link #end()} で編集後の状態を記録し、
 * 元に戻す（undo）と編集前の、やり直す（redo）と編集後の状態に戻す。
 * 作ってから end までを編集中とする（{@link #isProcessEdit()}）。
 */
public class GeoStateEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;

	/** 編集中の記録の数 */
	private static int processEditCount = 0;

	private final GeoStateInfo geoStateInfo;
	private final String presentationName;
	private final Hashtable<Object, Object> preState = new Hashtable<Object, Object>();
	private final Hashtable<Object, Object> postState = new Hashtable<Object, Object>();
	private boolean isEnd = false;

	/**
	 * 編集を始める。
	 * @param geoStateInfo 編集したときの状態
	 * @param presentationName 編集の名前 (メニュー名)
	 */
	public GeoStateEdit(GeoStateInfo geoStateInfo, String presentationName) {
		this.geoStateInfo = geoStateInfo;
		this.presentationName = presentationName;
		synchronized (GeoStateEdit.class) {
			processEditCount++;
		}
	}

	/**
	 * 編集中の記録があるかを返す。
	 * @return 編集中なら true
	 */
	public static synchronized boolean isProcessEdit() {
		return processEditCount > 0;
	}

	/**
	 * 編集前の状態の表を返す。
	 * @return 編集前の状態
	 */
	@SuppressWarnings({ "rawtypes" })
	public Hashtable getPreState() {
		return preState;
	}

	/**
	 * 編集した図形がないかを返す。
	 * @return なければ true
	 */
	public boolean isEmpty() {
		return preState.isEmpty();
	}

	/**
	 * 編集を終え、編集後の状態を記録する。
	 */
	@SuppressWarnings("unchecked")
	public void end() {
		if (isEnd) {
			return;
		}
		isEnd = true;
		synchronized (GeoStateEdit.class) {
			processEditCount--;
		}
		for (Object object : new ArrayList<Object>(preState.keySet())) {
			if (object instanceof StateEditable) {
				Hashtable<Object, Object> one = new Hashtable<Object, Object>();
				((StateEditable)object).storeState(one);
				Object state = one.get(object);
				if (state != null) {
					postState.put(object, state);
				}
			}
		}
	}

	/**
	 * 編集したときの状態を返す。
	 * @return 状態
	 */
	public GeoStateInfo getGeoStateInfo() {
		return geoStateInfo;
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		restore(preState);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		restore(postState);
	}

	private void restore(Hashtable<Object, Object> state) {
		for (Object object : state.keySet()) {
			if (object instanceof StateEditable) {
				((StateEditable)object).restoreState(state);
			}
		}
	}

	@Override
	public String getPresentationName() {
		return presentationName;
	}
}
