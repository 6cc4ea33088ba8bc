package welratro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;

/**
 * 全てのプログラムが起動し、題とオプションキー種別のメニューを持つ。
 * ライセンスファイルがないので、ライセンスを調べるプログラムは試用版の警告を出す。
 */
public class ProgramsStartTest {

	/** 全ての形式のメニュー (等高線はアクションがないので出ない。試用メニューは終わりの日を過ぎている) */
	private static final String ALL = "DM SHP KML LAS PLY DXF NIF TIFF 画像 TIN DEM CSV GML LOD SIMA XML トンネル画像処理 トンネル画像処理2 その他";

	/** {起動クラス, 題の一部, 警告を出すか, [編集]と[ツール]の間のメニュー} */
	private static final Object[][] PROGRAMS = {
		{ "WelraTro3D_DM_P", "WelraTro3D version 8.2.93 (試用版", true, ALL },
		{ "WelraTro3D_SE_0", "WelraTroSE 8.2.31L (ビューア", false, ALL },
		{ "WelraTro3D_DM_E", "拡張DMエディタ", true, "DM TIN DXF NIF" },
		{ "WelraTro3D_DM_F", "DM三次元ビューF", false, "DM TIN" },
		{ "WelraTro3D_DXF_T", "DXFツール", true, "DXF NIF" },
		{ "WelraTro3D_GC3D_PRO", "GC3D-Pro", true, "GML LOD" },
		{ "WelraTro3D_IMG_T", "トンネル画像処理", false, "トンネル画像処理 トンネル画像処理2 その他" },
		{ "WelraTro3D_LEM_T", "LEMツール", true, "DEM TIN" },
		{ "WelraTro3D_LSR_D", "航空レーザ測量データ処理", false, "LAS PLY TIN TIFF CSV" },
		{ "WelraTro3D_SE_1", "疑似オルソ変換ツール", false, "画像 TIFF" },
		{ "WelraTro3D_TIF_T", "TIFツール", false, "TIFF 画像" },
		{ "WelraTro3D_SHP_C", "共有空間シェープエディタ", true, "SHP KML CSV" },
		{ "WelraTro3D_SHP_D", "林小班図作成", true, "SHP KML CSV" },
		{ "WelraTro3D_SHP_F", "シェープ三次元ビューF", false, "SHP KML CSV" },
		{ "WelraTro3D_SHP_T", "SHPツール", true, "SHP KML CSV" },
		{ "WelraTro3D_SIMA_F", "SIMA三次元ビューF", false, "SIMA XML" },
		{ "WelraTro3D_SIMA_S", "SIMA三次元チェックS", true, "SIMA XML" },
		{ "WelraTro3D_SIMA_T", "SIMA地番テキスト配置", true, "SIMA XML" },
	};

	@Test
	public void everyProgramStartsWithTitleAndMenus() throws Exception {
		int keyType = AppOpt.getOptKeyType();
		try {
			for (Object[] program : PROGRAMS) {
				String name = (String)program[0];
				StringBuilder warnings = new StringBuilder();
				final LandFrame frame = AppFixture.startProgram("welratro.application." + name, new String[0], warnings);
				try {
					assertTrue(name + " title " + frame.getTitle(), frame.getTitle().contains((String)program[1]));
					assertEquals(name + " warning " + warnings, program[2], warnings.toString().contains("ライセンス"));
					List<String> menus = getMenus(frame);
					assertEquals(name, "ファイル", menus.get(0));
					assertEquals(name, "編集", menus.get(1));
					assertEquals(name, "ツール", menus.get(menus.size() - 2));
					assertEquals(name, "ヘルプ", menus.get(menus.size() - 1));
					assertEquals(name, Arrays.asList(((String)program[3]).split(" ")), menus.subList(2, menus.size() - 2));
					// レイヤ別TINの保存と表示は拡張DMエディタの甲社オプション: 試用版ではどこにもない
					String file = getItems(frame.getJMenuBar().getMenu(0)).toString();
					assertTrue(name + " " + file, !file.contains("レイヤ別TIN"));
				} finally {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							frame.dispose();
						}
					});
				}
			}
		} finally {
			AppOpt.setOptKeyType(keyType);
		}
	}

	private static List<String> getItems(JMenu menu) {
		List<String> items = new ArrayList<String>();
		for (int ii = 0; ii < menu.getItemCount(); ii++) {
			if (menu.getItem(ii) != null) {
				items.add(menu.getItem(ii).getText());
			}
		}
		return items;
	}

	private static List<String> getMenus(LandFrame frame) {
		JMenuBar menuBar = frame.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int ii = 0; ii < menuBar.getMenuCount(); ii++) {
			menus.add(menuBar.getMenu(ii).getText());
		}
		return menus;
	}
}
