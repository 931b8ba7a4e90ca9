/*
 * Boots the game once in MicroEmulator's headless device, shares it across all tests, and renders
 * a single sprite offscreen for pixel checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// 测试用：在 MicroEmulator 的无界面设备上启动一次游戏
final class Game
{
	private static GameMIDlet midlet;

	/**
	 * Synchronized so concurrent callers share a single boot and all get the same MIDlet.
	 */
	static synchronized GameMIDlet midlet() throws InterruptedException
	{
		if (midlet == null)
		{
			Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			// 等第一帧的 play() 结束
			while (midlet.engine.frameCounter < 2)
				Thread.sleep(10);
		}
		return midlet;
	}

	// 画到黑色 176x176 的图上，读回像素（0xRRGGBB）
	static int[] pixels(Sprite s)
	{
		Image image = Image.createImage(176, 176);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 176);
		s.draw(g, 0, 0);
		int[] rgb = new int[176 * 176];
		image.getRGB(rgb, 0, 176, 0, 0, 176, 176);
		// Alpha is dropped so that unlit pixels compare equal to 0.
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xffffff;
		return rgb;
	}
}
