/*
 * Builds time-limited trial menus for the application menu bar. Each add method computes today's
 * date as a yyyymmdd string, compares it with its own fixed end string, and returns without
 * touching the menu bar once today is past that end. Otherwise it labels a new JMenu with PREFIX,
 * the end date reformatted by createStringWithSlash, and POSTFIX. It then fills the menu with
 * actions bound to the supplied mediator and appends it to the menu bar. The three methods share
 * only the two private helpers and the label constants, and the order in which callers invoke them
 * fixes the order the menus appear on the bar.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jp.co.welratro.application.citygml.dm.CityGmlFromDm2Action;
import jp.co.welratro.application.citygml.dm.CityGmlToDm0Action;

import ixdefen.main.dm.DMFromFolderToFolder26Action;
import ixdefen.main.dm.DMOldNewSaveDiff3Action;
import ixdefen.main.dxf.DXFToLitchiCsv0Action;
import ixdefen.main.fgd.FGDDem2BlEsriAscii0Action;
import ixdefen.main.gml.city.CityGmlOpen1Action;
import ixdefen.main.jpgis.JPGISCheckValidity1Action;
import ixdefen.main.jpgis.JPGISQueryValueAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToSection0Action;
import ixdefen.main.xml.XMLCheckCodeSpace0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;

/**
 * LandCoach Menubar Trial のアクションを登録するクラス
 */
public class LandMenuBarTrial {


	/**
	 * @param menuBar メニューバー
	 * @param mediator このアプリケーションのMediator
	 */
	static void add_trial_menu_to_20240331_a(JMenuBar menuBar, AppMediator mediator) {

		// 本日
		String yyyymmdd_current = createCurrentString();
		// The computed date is written through Chk.wrt before the expiry test, so the value behind
		// the decision is recorded even when the menu is skipped.
		Chk.wrt("LandMenuBarTrial::add_trial_menu_to_20231231_a yyyymmdd_current=[" + yyyymmdd_current + "]");
		String yyyymmdd_end = "20240331";
		// String comparison works as date comparison because both strings are eight digits, year
		// first, with month and day zero-filled, so character order matches calendar order. A
		// positive result means today is later than the end day, so the menu is still shown on the
		// end day itself.
		if (yyyymmdd_current.compareTo(yyyymmdd_end) > 0) {
			return;
		}

		// (試用yyyy/mm/dd)
		String string_last_date_with_slash = createStringWithSlash(yyyymmdd_end);
		// The end literal has exactly 8 characters, so createStringWithSlash returns a yyyy/mm/dd
		// string here rather than null, and the label reads PREFIX, date, POSTFIX.
		String string_trial = PREFIX + string_last_date_with_slash +  POSTFIX;  //$NON-NLS-1$
		JMenu menu_trial = new JMenu(string_trial);
		{
			// Items appear in the order they are added; JMenu.add(Action) wraps each action in a
			// new menu item that takes its text and behaviour from the action.
			menu_trial.add(new DXFToLitchiCsv0Action(true, mediator));

			menu_trial.add(new FGDDem2BlEsriAscii0Action(true, mediator));

			menu_trial.add(new TXTEsriAsciiRasterToSection0Action(true, mediator));

		}
		// Appending puts this menu after whatever the bar already holds, so the order in which
		// callers run these methods decides its position.
		menuBar.add(menu_trial);
	}

	/**
	 * 試用メニュー
	 * @param menuBar メニューバー
	 * @param mediator このアプリケーションのMediator
	 */
	static void add_trial_menu_to_20241231_a(JMenuBar menuBar, AppMediator mediator) {

		String yyyymmdd_current = createCurrentString();
		Chk.wrt("LandMenuBarTrial::add_trial_menu_to_20241231_a yyyymmdd_current=[" + yyyymmdd_current + "]");
		String yyyymmdd_end = "20241231";
		// Same expiry test as the other add methods: if today is past the end string, no menu is
		// built and the menu bar is left unchanged.
		if (yyyymmdd_current.compareTo(yyyymmdd_end) > 0) {
			return;
		}

		// (試用yyyy/mm/dd)
		String string_last_date_with_slash = createStringWithSlash(yyyymmdd_end);
		String string_trial = PREFIX + string_last_date_with_slash +  POSTFIX;  //$NON-NLS-1$
		JMenu menu_trial = new JMenu(string_trial);
		{
			JMenuItem menuItem_help13 = new JMenuItem(Lang.select("オプションのpdf表示", "update...")); //$NON-NLS-1$
			// The help entry is a plain JMenuItem with an anonymous listener rather than an
			// Action; clicking it only passes the fixed key string to DialogHelp.processHelp.
			menuItem_help13.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// ヘルプを表示するプロセスを立ち上げる
					DialogHelp.processHelp("WelraTro_process_013_dm_citygml");
				}
			});
			menu_trial.add(menuItem_help13);

			// Separators split the menu into four groups in the order the items are added,
			// starting with the help item alone.
			menu_trial.addSeparator();

			menu_trial.add(new DMFromFolderToFolder26Action(true, mediator));
			menu_trial.add(new CityGmlFromDm2Action(true, mediator));

			menu_trial.addSeparator();

			menu_trial.add(new JPGISCheckValidity1Action(true, mediator));
			menu_trial.add(new XMLCheckCodeSpace0Action(true, mediator));

			// The three CityGmlOpen1Action instances differ only in the label string passed in,
			// and each becomes its own menu item.
			menu_trial.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 1", mediator)); //$NON-NLS-1$
			menu_trial.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 2", mediator)); //$NON-NLS-1$
			menu_trial.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 3", mediator)); //$NON-NLS-1$
			menu_trial.add(new JPGISQueryValueAction(mediator));

			menu_trial.addSeparator();

			menu_trial.add(new CityGmlToDm0Action(true, mediator));
			menu_trial.add(new DMOldNewSaveDiff3Action(true, mediator));
		}
		menuBar.add(menu_trial);
	}
	/**
	 * 試用メニュー
	 * @param menuBar メニューバー
	 * @param mediator このアプリケーションのMediator
	 */
	static void add_trial_menu_to_20250630_a(JMenuBar menuBar, AppMediator mediator) {

		// 本日
		String yyyymmdd_current = createCurrentString();
		Chk.wrt("LandMenuBarTrial::add_trial_menu_to_20250630_a yyyymmdd_current=[" + yyyymmdd_current + "]");
		String yyyymmdd_end = "20250630";
		// The same expiry rule as above applies with this method's own end string.
		if (yyyymmdd_current.compareTo(yyyymmdd_end) > 0) {
			return;
		}

		// (試用yyyy/mm/dd)
		String string_last_date_with_slash = createStringWithSlash(yyyymmdd_end);
		String string_trial = PREFIX + string_last_date_with_slash +  POSTFIX;  //$NON-NLS-1$
		JMenu menu_trial = new JMenu(string_trial);
		{
			// The label is held in a local first; apart from the end string, this menu gets the
			// same items, separators and order as add_trial_menu_to_20241231_a.
			String disp_title = Lang.select("オプションのpdf表示", "update...");
			JMenuItem menuItem_help13 = new JMenuItem(disp_title); // $NON-NLS-1$
			menuItem_help13.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// ヘルプを表示するプロセスを立ち上げる
					DialogHelp.processHelp("WelraTro_process_013_dm_citygml");
				}
			});
			menu_trial.add(menuItem_help13);

			menu_trial.addSeparator();

			{
				// The inner block only scopes the additions and has no effect on the menu's
				// content or order.
				menu_trial.add(new DMFromFolderToFolder26Action(true, mediator));
				menu_trial.add(new CityGmlFromDm2Action(true, mediator));

				menu_trial.addSeparator();

				menu_trial.add(new JPGISCheckValidity1Action(true, mediator));
				menu_trial.add(new XMLCheckCodeSpace0Action(true, mediator));

				menu_trial.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 1", mediator)); //$NON-NLS-1$
				menu_trial.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 2", mediator)); //$NON-NLS-1$
				menu_trial.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 3", mediator)); //$NON-NLS-1$
				menu_trial.add(new JPGISQueryValueAction(mediator));

				menu_trial.addSeparator();

				menu_trial.add(new CityGmlToDm0Action(true, mediator));

				menu_trial.add(new DMOldNewSaveDiff3Action(true, mediator));
			}

		}
		menuBar.add(menu_trial);
	}

	/**
	 * 前部プリフィックス
	 * <p>
	 * "試用"
	 */
	private static final String PREFIX = "試用"; //$NON-NLS-1$

	/**
	 * 後部ポストフィックス
	 * <p>
	 * "まで"
	 */
	private static final String POSTFIX = "まで"; //$NON-NLS-1$

	/**
	 * 現在の日付の文字列を作る yyyymmdd
	 * @return 現在の日付の文字列 yyyymmdd
	 */
	private static String createCurrentString() {
		// 現在の時間情報を作る
		long millisecond = System.currentTimeMillis();
		Date date = new Date(millisecond);
		// The no-argument GregorianCalendar uses the default time zone and locale, so the string
		// follows the local calendar day at the moment of the call.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		// 文字列にする
		StringBuffer sb = new StringBuffer();
		// 年を入れる
		sb.append(gc.get(Calendar.YEAR));
		// 月を入れる。Calendar.MONTHは0から始まるので1を足す。2桁にするため0でゼロフィルする
		sb.append(Fmt.fmtZero(gc.get(Calendar.MONTH) + 1, 2));
		// 日を入れる
		sb.append(Fmt.fmtZero(gc.get(Calendar.DATE), 2));
		String string_current = sb.toString();
		return string_current;
	}

	/**
	 * スラッシュで区切られた日付の文字列を返す
	 * @param string0 入力 日付を表す文字列 yyyymmdd
	 * @return スラッシュで区切られた日付の文字列 yyyy/mm/dd
	 */
	private static final String createStringWithSlash(String string0) {
		// nullチェック
		if (string0 == null) {
			// Null input is logged and null returned; a caller concatenating the result into a
			// label would then get the text null.
			ErrorLog.println("LandMenuBarTrial::createStringWithSlash string0 is null"); //$NON-NLS-1$
			return null;
		}
		// 長さチェック
		if (string0.length() != 8) {
			// Any length other than 8 is rejected the same way, so a value without zero-fill, such
			// as a 7-digit string, is never reformatted.
			ErrorLog.println("LandMenuBarTrial::createStringWithSlash string0=[" + string0 + "] length=" + string0.length()); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
			return null;
		}
		// Worked example: "12345678" becomes "1234" + "/" + "56" + "/" + "78", giving
		// "1234/56/78". The fixed substring bounds rely on the length check above, so no index can
		// fall outside the string.
		String string_with_slash = "";
		// 年を追加する
		string_with_slash = string_with_slash + string0.substring(0,4);
		string_with_slash = string_with_slash + "/";
		// 月を追加する
		string_with_slash = string_with_slash + string0.substring(4,6);
		string_with_slash = string_with_slash + "/";
		// 日を追加する
		string_with_slash = string_with_slash + string0.substring(6,8);
		return string_with_slash;
	}

}
