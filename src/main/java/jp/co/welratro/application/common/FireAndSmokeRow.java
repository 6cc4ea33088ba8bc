package jp.co.welratro.application.common;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Appearance;
import javax.media.j3d.Behavior;
import javax.media.j3d.Billboard;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * Parameter.csv の1行の火あるいは煙。指定の位置に、コマの画像を順に替えて動く板を、常に視点に向けて3Dに置く。
 * <p>
 * 列は「名前,東,北,標高,幅(m),高さ(m),種類(FIRE あるいは SMOKE),画像(TGA あるいは GIF),コマの間隔(ミリ秒)」。
 * 板の下の辺の中央が位置で、板は鉛直に立ち、鉛直の軸の周りに回って視点を向く。
 */
class FireAndSmokeRow {

	/** 列の数 */
	private static final int COLUMN_COUNT = 9;
	/** テクスチャの最大の画素数 (縦横) */
	private static final int TEXTURE_SIZE_MAX = 512;

	private final int rowNumber;
	private final String[] stringData;
	private final BufferedImage[] bufferedImageFrameTga;
	private final BufferedImage[] bufferedImageFrameGif;
	private final BufferedImage[] bufferedImageSmokeTga;
	private final BufferedImage[] bufferedImageSmokeGif;
	private final AppMediator appMediator;

	/**
	 * @param rowNumber 行の番号 (見出しが 0)
	 * @param stringData 行の列
	 * @param bufferedImageFrameTga 火のコマ (TGA)
	 * @param bufferedImageFrameGif 火のコマ (GIF)
	 * @param bufferedImageSmokeTga 煙のコマ (TGA)
	 * @param bufferedImageSmokeGif 煙のコマ (GIF)
	 * @param appMediator AppMediator
	 */
	FireAndSmokeRow(int rowNumber, String[] stringData, BufferedImage[] bufferedImageFrameTga,
			BufferedImage[] bufferedImageFrameGif, BufferedImage[] bufferedImageSmokeTga, BufferedImage[] bufferedImageSmokeGif,
			AppMediator appMediator) {
		this.rowNumber = rowNumber;
		this.stringData = stringData;
		this.bufferedImageFrameTga = bufferedImageFrameTga;
		this.bufferedImageFrameGif = bufferedImageFrameGif;
		this.bufferedImageSmokeTga = bufferedImageSmokeTga;
		this.bufferedImageSmokeGif = bufferedImageSmokeGif;
		this.appMediator = appMediator;
	}

	/**
	 * 行を読んで3Dに置く。形式が違えば報告して置かない。
	 */
	void process00() {
		LandReport landReport = appMediator.getLandReport();
		if (stringData == null || stringData.length < COLUMN_COUNT) {
			landReport.report(4, "Parameter.csv " + (rowNumber + 1) + "行目 列が" + COLUMN_COUNT + "つありません");
			return;
		}
		double[] value = new double[5];
		for (int ii = 0; ii < 5; ii++) {
			String text = stringData[ii + 1].trim();
			if (!StringUtil.isNumber(text)) {
				landReport.report(4, "Parameter.csv " + (rowNumber + 1) + "行目 " + (ii + 2) + "列目「" + text + "」は数値ではありません");
				return;
			}
			value[ii] = Double.parseDouble(text);
		}
		double height = value[4];
		String kind = stringData[6].trim().toUpperCase();
		String format = stringData[7].trim().toUpperCase();
		int interval = StringUtil.parseInt(stringData[8].trim());
		BufferedImage[] frame;
		if (kind.equals("FIRE")) {
			frame = format.equals("GIF") ? bufferedImageFrameGif : bufferedImageFrameTga;
		} else if (kind.equals("SMOKE")) {
			frame = format.equals("GIF") ? bufferedImageSmokeGif : bufferedImageSmokeTga;
		} else {
			landReport.report(4, "Parameter.csv " + (rowNumber + 1) + "行目 種類「" + stringData[6] + "」は FIRE でも SMOKE でもありません");
			return;
		}
		if (value[3] <= 0.0 || height <= 0.0 || interval <= 0) {
			landReport.report(4, "Parameter.csv " + (rowNumber + 1) + "行目 幅、高さ、コマの間隔は正の数にしてください");
			return;
		}
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Vector3d offset = appMediator.getOffsetVector();
		if (trunkScene == null || offset == null) {
			landReport.report(4, "Parameter.csv " + (rowNumber + 1) + "行目 3D表示のデータの範囲がないので置けません");
			return;
		}
		Point3d point3d = new Point3d(value[0], value[1], value[2]);
		trunkScene.addMapGroup(createScene(point3d, value[3], height, frame, interval, offset));
		landReport.report(3, "Parameter.csv " + (rowNumber + 1) + "行目 " + stringData[0] + " " + kind + " 東=" + Fmt.fmt(point3d.x, 3)
				+ " 北=" + Fmt.fmt(point3d.y, 3) + " 標高=" + Fmt.fmt(point3d.z, 3) + " コマの数=" + frame.length);
	}

	/** コマを順に見せる板のシーン */
	private static BranchGroup createScene(Point3d point3d, double width, double height, BufferedImage[] frame, int interval,
			Vector3d offset) {
		BoundingSphere bounds = new BoundingSphere(new Point3d(), Double.MAX_VALUE);
		TransformGroup position = new TransformGroup();
		Transform3D transform3D = new Transform3D();
		transform3D.setTranslation(new Vector3d(point3d.x - offset.x, point3d.y - offset.y, point3d.z - offset.z));
		position.setTransform(transform3D);
		TransformGroup facing = new TransformGroup();
		facing.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		facing.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		position.addChild(facing);
		final Switch frames = new Switch(0);
		frames.setCapability(Switch.ALLOW_SWITCH_WRITE);
		frames.setCapability(Switch.ALLOW_SWITCH_READ);
		for (BufferedImage image : frame) {
			frames.addChild(createBoard(width, height, image));
		}
		facing.addChild(frames);
		Billboard billboard = new Billboard(facing, Billboard.ROTATE_ABOUT_AXIS, new Vector3f(0.0f, 0.0f, 1.0f));
		billboard.setSchedulingBounds(bounds);
		Behavior animation = new FrameBehavior(frames, frame.length, interval);
		animation.setSchedulingBounds(bounds);
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.addChild(position);
		branchGroup.addChild(billboard);
		branchGroup.addChild(animation);
		return branchGroup;
	}

	/** 下の辺の中央を原点にした鉛直の板 (X-Z 面、+Y を向く) */
	private static Shape3D createBoard(double width, double height, BufferedImage image) {
		QuadArray quadArray = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);
		double half = width / 2.0;
		quadArray.setCoordinate(0, new Point3d(-half, 0.0, 0.0));
		quadArray.setCoordinate(1, new Point3d(half, 0.0, 0.0));
		quadArray.setCoordinate(2, new Point3d(half, 0.0, height));
		quadArray.setCoordinate(3, new Point3d(-half, 0.0, height));
		quadArray.setTextureCoordinate(0, 0, new float[] { 0f, 0f });
		quadArray.setTextureCoordinate(0, 1, new float[] { 1f, 0f });
		quadArray.setTextureCoordinate(0, 2, new float[] { 1f, 1f });
		quadArray.setTextureCoordinate(0, 3, new float[] { 0f, 1f });
		Appearance appearance = new Appearance();
		appearance.setTexture(createTexture(image));
		TextureAttributes textureAttributes = new TextureAttributes();
		textureAttributes.setTextureMode(TextureAttributes.REPLACE);
		appearance.setTextureAttributes(textureAttributes);
		appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, 0.0f));
		PolygonAttributes polygonAttributes = new PolygonAttributes();
		polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
		appearance.setPolygonAttributes(polygonAttributes);
		return new Shape3D(quadArray, appearance);
	}

	/** 画像を縦横 2 のべき乗の画素の透明度付きテクスチャにする (画像の上が板の上) */
	private static Texture2D createTexture(BufferedImage image) {
		int width = powerOfTwo(image.getWidth());
		int height = powerOfTwo(image.getHeight());
		BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = resized.createGraphics();
		g2.drawImage(image, 0, 0, width, height, null);
		g2.dispose();
		Texture2D texture2D = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, width, height);
		texture2D.setImage(0, new ImageComponent2D(ImageComponent.FORMAT_RGBA, resized));
		return texture2D;
	}

	private static int powerOfTwo(int size) {
		int value = 1;
		while (value * 2 <= size && value * 2 <= TEXTURE_SIZE_MAX) {
			value *= 2;
		}
		return value;
	}

	/**
	 * 間隔ごとに次のコマを見せる。
	 */
	private static class FrameBehavior extends Behavior {
		private final Switch frames;
		private final int count;
		private final WakeupOnElapsedTime wakeup;
		private int current = 0;

		FrameBehavior(Switch frames, int count, int interval) {
			this.frames = frames;
			this.count = count;
			this.wakeup = new WakeupOnElapsedTime(interval);
		}

		@Override
		public void initialize() {
			wakeupOn(wakeup);
		}

		@Override
		public void processStimulus(@SuppressWarnings("rawtypes") java.util.Enumeration criteria) {
			current = (current + 1) % count;
			frames.setWhichChild(current);
			wakeupOn(wakeup);
		}
	}
}
