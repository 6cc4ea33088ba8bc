package ixdefen.swing;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * 図形の編集を元に戻す・やり直す。
 * 元に戻している間は {@link #isProcessUndo()} が true である。
 */
public class GeoUndoManager extends UndoManager {
	private static final long serialVersionUID = 1L;

	/** 元に戻しているか */
	private static boolean isProcessUndo = false;

	/**
	 * 元に戻しているかを返す。
	 * @return 元に戻していれば true, やり直しなどでは false
	 */
	public static synchronized boolean isProcessUndo() {
		return isProcessUndo;
	}

	private static synchronized void setProcessUndo(boolean value) {
		isProcessUndo = value;
	}

	@Override
	public synchronized void undo() throws CannotUndoException {
		setProcessUndo(true);
		try {
			super.undo();
		} finally {
			setProcessUndo(false);
		}
	}

	@Override
	public synchronized void redo() throws CannotRedoException {
		setProcessUndo(false);
		super.redo();
	}
}
