package ixdefen.main.gsi.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

public class GSITileJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 256×256 の標高タイル。北西の 3×3 点だけ標高があり、ほかは「e」 */
	static byte[] tile() {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < 256; row++) {
			for (int col = 0; col < 256; col++) {
				if (col > 0) {
					sb.append(',');
				}
				sb.append((row < 3 && col < 3) ? Double.toString(10.0 + row + col * 0.5) : "e");
			}
			sb.append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** 標高タイルを返す、この機械のサーバ。要求を requested に記録する */
	private static HttpServer startServer(final List<String> requested) throws Exception {
		final byte[] body = tile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/dem", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requested.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
				boolean isHead = "HEAD".equals(exchange.getRequestMethod());
				exchange.sendResponseHeaders(200, isHead ? -1 : body.length);
				if (!isHead) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void tilesFromLocalServerBecomeTinTxt() throws Exception {
		final List<String> requested = new CopyOnWriteArrayList<String>();
		HttpServer server = startServer(requested);
		try {
			AppMediator appMediator = AppFixture.getAppMediator();
			File out = folder.newFolder("tin");
			String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/dem";
			File ini = AppFixture.writeIni(folder.newFile("gsi.ini"),
					"jTextFieldSiteNameFull", site, "jTextFieldZoomLevel", "14", "jComboBoxCoordSystemNumber", "8",
					"jTextFieldReferencePointX", "-5000.0", "jTextFieldReferencePointY", "-35000.0", "jTextFieldReferencePointZ", "0.0",
					"jTextFieldRectSize", "10.0", "jTextFieldSaveTinTxt", out.getAbsolutePath(), "jTextFieldMapLevel", "5000",
					"jCheckBoxMapLevel2500Four", "false", "jCheckBoxTriPointSquareFour", "false", "jCheckBoxShowTin", "false",
					"jTextFieldNodeName", "tile");
			GSITileElevToTinTxt0Action action = new GSITileElevToTinTxt0Action(false, appMediator);
			action.processDialogForBatch(ini, appMediator.getLandReport());
			action.processBatch();
			boolean isTileRead = false;
			for (String request : requested) {
				isTileRead |= request.startsWith("GET /dem/14/") && request.endsWith(".txt");
			}
			assertTrue(requested.toString(), isTileRead);
			File[] saved = out.listFiles();
			assertEquals(1, saved.length);
			List<String> lines = Files.readAllLines(saved[0].toPath(), StandardCharsets.UTF_8);
			// 3×3 点の4つの四角形から8つの三角形、試用版では5つのうち4つ
			assertTrue(lines.toString(), lines.size() > 0 && lines.size() < 8);
			for (String line : lines) {
				assertEquals(line, 9, line.split(",").length);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tilesFromLocalServerAreShownAsDemPoints() throws Exception {
		HttpServer server = startServer(new CopyOnWriteArrayList<String>());
		try {
			AppMediator appMediator = AppFixture.getAppMediator();
			String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/dem";
			File ini = AppFixture.writeIni(folder.newFile("open.ini"),
					"jTextFieldSiteNameFull", site, "jTextFieldZoomLevel", "14", "jComboBoxCoordSystemNumber", "8",
					"jTextFieldReferencePointX", "-5000.0", "jTextFieldReferencePointY", "-35000.0", "jTextFieldReferencePointZ", "0.0",
					"jTextFieldRectSize", "10.0", "jRadioButtonCreatePoint", "true", "jRadioButtonCreateTin", "false",
					"jRadioButtonCreateContour", "false", "jRadioButtonPointColorSingle", "true", "jRadioButtonPointColorHue0", "false",
					"jRadioButtonPointColorHue1", "false", "jTextFieldPointSize", "2", "jTextFieldOffsetMeter", "0", "jTextFieldNodeName", "tilePoints");
			GSITileElevOpen0Action action = new GSITileElevOpen0Action(GSITileElevOpen0Action.MENU_NAME_OPEN_0, appMediator);
			action.processDialogForBatch(ini, appMediator.getLandReport());
			action.processBatch();
			AppFixture.waitIdle();
			javax.swing.tree.DefaultMutableTreeNode kind = appMediator.getDataManager().getKindNode("DEM");
			ixdefen.main.DataNode node = (ixdefen.main.DataNode)kind.getLastChild();
			assertTrue(node.toString().contains("tilePoints"));
			javax.vecmath.Point3d[] points = ((ixdefen.main.DEMMediator)node.getMediator()).getDemData().getPoints();
			// 標高のある 3×3 点
			assertEquals(9, points.length);
			for (javax.vecmath.Point3d point : points) {
				assertTrue(point.z >= 10.0 && point.z <= 13.0);
			}
		} finally {
			server.stop(0);
		}
	}
}
