package ixdefen.j3d.node;

import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Screen3D;
import javax.media.j3d.View;

/**
 * 画面の3D表示と同じ視点で画像を作るオフスクリーンのキャンバス。
 */
public class OffScreenCanvas3D extends Canvas3D {
	private static final long serialVersionUID = 1L;

	private final Canvas3D onScreenCanvas3D;

	/**
	 * 画面のキャンバスの View に加える。
	 * @param graphicsConfiguration 設定
	 * @param onScreenCanvas3D 画面のキャンバス
	 * @param view 表示の View
	 */
	public OffScreenCanvas3D(GraphicsConfiguration graphicsConfiguration, Canvas3D onScreenCanvas3D, View view) {
		super(graphicsConfiguration, true);
		this.onScreenCanvas3D = onScreenCanvas3D;
		view.addCanvas3D(this);
	}

	/**
	 * 画像を作る。画面のキャンバスと同じ物理的な大きさの画面に、width × height 画素で描く。
	 * @param width 幅 画素
	 * @param height 高さ 画素
	 * @return 画像
	 */
	public synchronized BufferedImage doRender(int width, int height) {
		Screen3D onScreen = onScreenCanvas3D.getScreen3D();
		Screen3D offScreen = getScreen3D();
		java.awt.Dimension screenSize = onScreen.getSize();
		double pixelWidth = onScreen.getPhysicalScreenWidth() / Math.max(1, screenSize.width);
		double pixelHeight = onScreen.getPhysicalScreenHeight() / Math.max(1, screenSize.height);
		offScreen.setSize(width, height);
		offScreen.setPhysicalScreenWidth(pixelWidth * width);
		offScreen.setPhysicalScreenHeight(pixelHeight * height);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		ImageComponent2D buffer = new ImageComponent2D(ImageComponent.FORMAT_RGBA, image);
		setOffScreenBuffer(buffer);
		renderOffScreenBuffer();
		waitForOffScreenRendering();
		BufferedImage rendered = getOffScreenBuffer().getImage();
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		result.getGraphics().drawImage(rendered, 0, 0, null);
		return result;
	}
}
