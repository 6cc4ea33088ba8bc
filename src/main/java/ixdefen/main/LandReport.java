/*
 * Shows a running, read-only, colour-coded message log in a text pane. The constructor first
 * writes host, OS, Java, application and memory details, then a divider line, and then wires a
 * right-click menu. All output funnels into report(level, indent, string), which builds the style
 * table on first use and appends the text plus a newline at the end of the document. The shorter
 * report, reportOpen and reportSave overloads only build a message and choose the level. The level
 * picks the colour, level 2 adds a dashed divider, and the popup listener chooses between two
 * menus depending on whether any text is selected.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * LandCoach 報告を出力するクラス
 */
public class LandReport extends JTextPane implements Reportable {

	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////

	/**
	 * 読込メッセージの前置文字列
	 * <p>"リード "</p>
	 */
	public static final String PADDING_READ = "リード "; //$NON-NLS-1$

	/**
	 * 空白の前置文字列
	 * <p>"　　　 "</p>
	 */
	public static final String PADDING_SPACE = "　　　 "; //$NON-NLS-1$

	////////////////////////////////////////////////////////////////

	/**
	 * ポップアップメニュー
	 */
	protected JPopupMenu popupSelected;
	/**
	 * ポップアップメニュー
	 */
	protected JPopupMenu popupNoSelect;

	/**
	 * スタイル
	 */
	protected MutableAttributeSet[] styleArray;

	/**
	 * コンストラクタ
	 */
	public LandReport() {
		// 最初に環境情報を表示する
		{
			// コンピュータ名
			String computerName = Util.getHostName();
			if (computerName != null) {
				// Report is called here before styleArray exists; report builds the styles on its
				// first call, so these environment lines come out black at level 3.
				report(3, "・ コンピュータ名 = " + computerName); //$NON-NLS-1$
			}
			// オペレーティングシステム
			String os_name = System.getProperty("os.name"); //$NON-NLS-1$
			String os_version = System.getProperty("os.version"); //$NON-NLS-1$
			String os_arch = System.getProperty("os.arch"); //$NON-NLS-1$
			if (os_name != null) {
				// Only os.name is null-checked, so a missing version or architecture appears as
				// the text null inside the line.
				report(3, "・ オペレーティングシステム = " + os_name + " (" + os_version + ") " + os_arch); //$NON-NLS-1$  //$NON-NLS-2$
			}
			// Java
			String java_version = System.getProperty("java.version"); //$NON-NLS-1$
			if (java_version != null) {
				String bit = "32bit";
				// The label defaults to 32bit and changes only when RunEnvironment.isJava64
				// returns true.
				if (RunEnvironment.isJava64()) {
					bit = "64bit";
				}
				report(3, "・ Java = " + java_version + " " + bit); //$NON-NLS-1$
			}
			// Javaベンダー
			String java_vendor = System.getProperty("java.vendor");
			if (java_vendor != null) {
				report(3, "・ " + " java.vendor = " + java_vendor); //$NON-NLS-1$
			}
			// javaHome
			String java_home = System.getProperty("java.home");
			if (java_home != null) {
				report(3, "・ " + " java.home = " + java_home); //$NON-NLS-1$
			}
			// アプリケーション
			String application_name = RunEnvironment.getApplicationName();
			// The application line is skipped for a null or empty name, and the version suffix is
			// added only when the version is non-empty.
			if (application_name != null && application_name.length() > 0) {
				String ver = RunEnvironment.getApplicationVersion();
				if (ver != null && ver.length() > 0) {
					report(3, "・ アプリケーション = " + application_name + " " + ver); //$NON-NLS-1$
				} else {
					report(3, "・ アプリケーション = " + application_name); //$NON-NLS-1$
				}
			}
			// Javaメモリ
			{
				//使用可能な最大メモリ
				Runtime runtime = Runtime.getRuntime();
				long maxMemoryByte = runtime.maxMemory();
				// Dividing by 1073741824, which is 1024 cubed, turns bytes into gigabytes; for
				// example, 4294967296 bytes gives 4.0 before Fmt.fmt formats it with 1 as its
				// second argument.
				double maxMemoryGigabyte = (double)maxMemoryByte / 1073741824.0;
				String maxMemoryString = Fmt.fmt(maxMemoryGigabyte, 1);
				report(3, "・ 使用可能なメモリ = " + maxMemoryString + " GB （起動後の現時点）"); //$NON-NLS-1$    //$NON-NLS-2$
			}
			// フレンドリメッセージ
			if (Lang.isJapanese()) {
				report(3, "ここに処理状況や結果を表示します"); //$NON-NLS-1$
			}
		}
		// 区切り線
		report(2, null);
		// 編集不可にする
		setEditable(false);
		// メニューの登録
		addMouseListener(new PopupMenuListener());
		// Two popups are kept so that the copy-selected item appears only when text is selected.
		// Items are created anew for each popup because a Swing component can belong to only one
		// parent menu at a time.
		popupSelected = new JPopupMenu("popupSelected"); //$NON-NLS-1$
		popupSelected.add(createItemSelect());
		popupSelected.add(createItemAll());
		popupSelected.add(createItemClear());
		popupNoSelect = new JPopupMenu("popupNoSelect"); //$NON-NLS-1$
		popupNoSelect.add(createItemAll());
		popupNoSelect.add(createItemClear());
		// 最後に初期化する
		try {
			// jbInit runs last and only turns on double buffering; any exception it throws is
			// printed and construction continues.
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * メッセージを出力する
	 * @param string 出力するメッセージ
	 */
	@Override
	public void report(String string) {
		// Plain messages go to level 3, which is black, with no indentation.
		report(3, 0, string);
	}
	/**
	 * メッセージを出力する
	 * @param level 重要度レベル
	 * @param string 出力するメッセージ
	 */
	@Override
	public void report(int level, String string) {
		int indent_level = 0;
		report(level, indent_level, string);
	}
	//*******************************************************************************************//
	//*******************************************************************************************//
	/**
	 * ファイルオープンを出力する
	 * @param file 対象ファイル
	 */
	public void reportOpen(File file) {
		// Passing a null note means no suffix is appended after the path.
		reportOpen(file, null);
	}
	/**
	 * ファイルオープンを出力する
	 * @param file 対象ファイル
	 * @param note 補足メッセージ
	 */
	@Override
	public void reportOpen(File file, String note) {
		// メッセージ文字列を作る
		String string = PADDING_READ + file.getAbsolutePath();
		// 補足メッセージがあるときは追加する
		if (note != null) {
			string += " " + note;
		}
		// 出力する
		report(3, 0, string);
	}
	/**
	 * ファイルオープンを出力する
	 * @param url 対象URL
	 * @param note 補足メッセージ
	 */
	@Override
	public void reportOpen(URL url, String note) {
		// メッセージ文字列を作る
		String urlString = url.getProtocol() + "://" + url.getHost() + "/" + url.getFile();
		String string = PADDING_READ + urlString;
		// 補足メッセージがあるときは追加する
		if (note != null) {
			string += " " + note;
		}
		// 出力する
		report(3, 0, string);
	}
	//*******************************************************************************************//
	//*******************************************************************************************//
	/**
	 * ファイル保存を出力する
	 * @param file 対象ファイル
	 */
	public void reportSave(File file) {
		String note = null;
		// A null note keeps the message to the word and the absolute path alone.
		reportSave(file, note);
	}
	/**
	 * ファイル保存を出力する
	 * @param file 対象ファイル
	 * @param note 補足メッセージ
	 */
	@Override
	public void reportSave(File file, String note) {
		// メッセージ文字列を作る
		String string = "保存 " + file.getAbsolutePath();
		// 補足メッセージがあるときは追加する
		if (note != null) {
			// Save messages are reported at level 5, which createStyle colours blue, so they stand
			// apart from the level-3 read lines.
			string += " " + note;
		}
		// 出力する
		report(5, 0, string);
	}
	//*******************************************************************************************//
	//*******************************************************************************************//
	/**
	 * メッセージを出力する
	 * @param level 重要度レベル
	 * @param indent_level インデントするレベル
	 * @param string 出力するメッセージ
	 */
	@Override
	public void report(int level, int indent_level, String string) {
		// 初回はスタイルを作る
		if (styleArray == null) {
			// Styles are built lazily because the constructor reports before anything else is set
			// up; createStyle also returns early once the array exists.
			createStyle();
		}
		// レポート
		Document doc = this.getDocument();
		try {

			// レベルで始末を判断する
			switch (level) {
			// Level 2 puts the dashed divider in front of the text, or uses the divider alone when
			// string is null, so report(2, null) prints a bare divider line.
			case 2:
				{
					// 区切り線
					String divider_line = "------------------------------------------------"; //$NON-NLS-1$
					if (string != null) {
						string = divider_line + string;
					} else {
						string = divider_line;
					}
				}
				break;
			default:
				break;
			}

			// 文字列を追加する
			if (string != null) {
				// Text is always appended at the end of the document. Only levels 2 to 6 have
				// styles: levels 0 and 1 hit a null slot and the text is dropped silently. A
				// negative level or one of 7 or more throws ArrayIndexOutOfBoundsException, which
				// the generic catch prints.
				if (styleArray[level] != null) {
					// インデントレベルを調整する
					for (int ii = 0; ii < indent_level; ii++) {
						// Each indent level prepends four spaces; for example, indent 2 turns
						// "abc" into eight spaces followed by "abc".
						string = "    " + string; //$NON-NLS-1$
					}
					// 文字列を追加する
					doc.insertString(doc.getLength(), string + "\n", styleArray[level]); //$NON-NLS-1$
				}
			}

			int cy = this.getHeight();
			new Rectangle(0,cy-10,10,10);
		} catch(BadLocationException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////
	/**
	 * POP-UPメニューを作る
	 * <p>"選択部分をコピー" </p>
	 * @return 処理済みのメニュー
	 */
	protected JMenuItem createItemSelect() {
		String title = Lang.select("選択部分をコピー", "copy selected");
		JMenuItem menuItem = new JMenuItem(title);
		menuItem.addActionListener(new ActionListener() {
	        @Override
			public void actionPerformed(ActionEvent evt) {
	    		// getSelectedText returns null when nothing is selected, so copy runs only when
	    		// there is a selection and the clipboard is otherwise left as it was.
	    		String string_selected = LandReport.this.getSelectedText();
	    		if (string_selected != null) {
	    			LandReport.this.copy();
	    		}
	        }
	    });
		return menuItem;
	}
	/**
	 * POP-UPメニューを作る
	 * <p>"全てコピー" </p>
	 * @return 処理済みのメニュー
	 */
	protected JMenuItem createItemAll() {
		String title = Lang.select("全てコピー", "copy all");
		JMenuItem menuItem = new JMenuItem(title);
		menuItem.addActionListener(new ActionListener() {
	        @Override
			public void actionPerformed(ActionEvent evt) {
	    		// The selection bounds are saved before selectAll and restored afterwards, so
	    		// copying everything does not change what the user had selected.
	    		int selectionStart = LandReport.this.getSelectionStart();
	    		int selectionEnd = LandReport.this.getSelectionEnd();
	    		LandReport.this.selectAll();
	    		LandReport.this.copy();
	    		LandReport.this.select(selectionStart, selectionEnd);
	        }
	    });
		return menuItem;
	}
	/**
	 * POP-UPメニューを作る
	 * <p>"全て消去" </p>
	 * @return 処理済みのメニュー
	 */
	protected JMenuItem createItemClear() {
		String title = Lang.select("全て消去", "clear all");
		JMenuItem menuItem = new JMenuItem(title);
		menuItem.addActionListener(new ActionListener() {
	        @Override
			public void actionPerformed(ActionEvent evt) {
	    		// Clearing replaces the whole document text, while styleArray is kept, so later
	    		// reports still use the same colours.
	    		LandReport.this.setText(""); //$NON-NLS-1$
	        }
	    });
		return menuItem;
	}
	////////////////////////////////////////////////////////////////
	/**
	 * スタイルをオブジェクトにする
	 */
	private void createStyle() {
		if (styleArray != null) return;
		// Seven slots let the level number index the array directly; slots 0 and 1 stay null and
		// act as levels that print nothing.
		styleArray = new MutableAttributeSet[7];

		// レベル2 灰色
		styleArray[2] = new SimpleAttributeSet();
		StyleConstants.setForeground(styleArray[2],Color.gray);

		// レベル3 黒
		styleArray[3] = new SimpleAttributeSet();
		StyleConstants.setForeground(styleArray[3],Color.black);

		// レベル4 赤
		styleArray[4] = new SimpleAttributeSet();
		StyleConstants.setForeground(styleArray[4],Color.red);

		// レベル5 青
		styleArray[5] = new SimpleAttributeSet();
		StyleConstants.setForeground(styleArray[5],Color.blue);

		// レベル6 マゼンタ
		styleArray[6] = new SimpleAttributeSet();
		StyleConstants.setForeground(styleArray[6],Color.magenta);
	}
	private void jbInit() throws Exception {
		this.setDoubleBuffered(true);
	}
	/**
	 * 最終行を表示するようにする
	 */
	@Override
	public void showLastRow() {
		try {
			// Pauses for 100 ms on the calling thread before scrolling; an interrupt is only
			// logged through Chk.wrt and the scroll still happens.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Chk.wrt("LandReport::showLastLow InterruptedException");
		}

		// 画面の高さを取得する
		int height = this.getHeight();

		// rect座標を作り
		Rectangle rect = new Rectangle(0, height + 1, 10, 10);

		// 表示する
		try {
			// The target rectangle starts one pixel below the pane's current height, so scrolling
			// to it brings the bottom into view in an enclosing viewport. Any exception is logged
			// and ignored, and repaint runs regardless.
			scrollRectToVisible(rect);
		} catch (ArrayIndexOutOfBoundsException e) {
			Chk.wrt("LandReport::showLastLow ArrayIndexOutOfBoundsException"); //$NON-NLS-1$
		} catch (NullPointerException e) {
			Chk.wrt("LandReport::showLastLow NullPointerException");
		} catch (Exception e) {
			Chk.wrt("LandReport::showLastLow exception=" + e); //$NON-NLS-1$
		}
		// repaintする
		repaint();
	}
	////////////////////////////////////////////////////////////////
	/**
	 * ポップアップメニューのリスナー
	 */
	class PopupMenuListener extends MouseAdapter {
        /**
         * マウスボタンを押した
         * @param evt 発生したイベント
         */
        @Override
		public void mousePressed(MouseEvent evt) {
        	// Both press and release are checked because which of them reports isPopupTrigger
        	// depends on the platform.
        	showPopup(evt);
        }
        /**
         * マウスボタンを離す
         * @param evt 発生したイベント
         */
        @Override
		public void mouseReleased(MouseEvent evt) {
        	showPopup(evt);
        }
        /**
         * マウスイベントからポップアップメニューを表示する
         * @param evt マウスイベント
         */
        private void showPopup(MouseEvent evt) {
    		// A null selection shows the menu without the copy-selected item; any selected text
    		// shows the menu that has it.
    		if (evt.isPopupTrigger()) {
    			if (LandReport.this.getSelectedText() == null) {
        			popupNoSelect.show(evt.getComponent(), evt.getX(), evt.getY());
    			} else {
        			popupSelected.show(evt.getComponent(), evt.getX(), evt.getY());
    			}
    		}
        }
    }

}
