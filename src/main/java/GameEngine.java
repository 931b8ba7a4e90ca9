/*
 * Drives a single game canvas: run loops forever, bumping frameCounter, letting the music player
 * play while it is enabled, asking for a repaint and sleeping 100 ms. paint clears to a dark
 * background and draws the hero, which the constructor gives an appearance, position, facing and
 * action before queueing track 0. The static tables are shared by every sprite and read by row, so
 * replacing a whole table, as the tests do, changes all sprites at once.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏引擎：画面、帧循环、精灵与音乐所用的表（美术为空白占位图）
public final class GameEngine extends Canvas implements Runnable
{
	public int frameCounter;			// 帧计数
	public int battleWay;				// 战斗模式
	MusicPlayer music;
	private Sprite hero;
	private static final Random random = new Random();

	// 动作变种表：每组一行，动作 0 为变种 0，其余为变种 1
	private static final byte[] ACTIONS = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	/**
	 * All sixteen rows are the same array object, so writing one cell changes every row.
	 */
	static byte[][] actionTable = {ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS,
		ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS, ACTIONS};

	// 帧表：变种 0 画区域 0，变种 1 画区域 1
	private static final byte[][][] FRAMES = {{{0}}, {{1}}};
	static byte[][][][] frameIndexTable = {FRAMES, FRAMES, FRAMES, FRAMES, FRAMES, FRAMES, FRAMES};

	// 区域表：{图片, x, y, 宽, 高, 源 x, 源 y}；区域 112 是 sid 18 所画的一块
	private static final int[][] REGIONS = new int[113][];
	/**
	 * Only entries 0, 1 and 112 are filled and the rest stay null; regions 0 and 1 sit side by
	 * side, 16 plus 24 pixels wide, spanning the 40-pixel sheet the constructor passes.
	 */
	static
	{
		REGIONS[0] = new int[] {0, 0, 0, 16, 32, 0, 0};
		REGIONS[1] = new int[] {0, 0, 0, 24, 32, 16, 0};
		REGIONS[112] = new int[] {0, 0, 0, 8, 8, 0, 0};
	}
	static int[][][] regionTable = {REGIONS, REGIONS, REGIONS, REGIONS, REGIONS, REGIONS, REGIONS};

	// 锚点表：[行][朝向 64, 32][x, y]；14、15 为阴影，17 为光束
	private static final int[][] BODY = {{8, 32}, {8, 32}};
	private static final int[][] EFFECT = {{4, 4}, {4, 4}};
	/**
	 * Row 17 flips its x offset between -6 and 6 with facing.
	 */
	static int[][][] anchorTable = {BODY, BODY, BODY, BODY, BODY, BODY, BODY, EFFECT, EFFECT, EFFECT, EFFECT,
		EFFECT, EFFECT, EFFECT, {{12, 2}, {12, 2}}, {{14, 3}, {14, 3}}, EFFECT, {{-6, 24}, {6, 24}}, EFFECT};

	static Image[] spriteImages = new Image[12];
	static
	{
		for (int i = 0; i < spriteImages.length; i++)
			spriteImages[i] = Image.createImage(8, 8);
	}

	GameEngine()
	{
		hero = new Sprite(this);
		hero.setAppearance((byte) 0, new Image[] {Image.createImage(40, 32)}, Image.createImage(24, 4));
		hero.setBasePosition(40, 0, 40);
		hero.facingFlags = 0x40;
		hero.updateFacing();
		hero.setAction((byte) 0, (byte) 0);
		music = new MusicPlayer(this);
		// The track is only queued here; the first pass of run calls play.
		music.queueTrack((byte) 0);
	}

	int screenX(Sprite s)
	{
		return s.mx + s.xOffset;
	}

	// my 是离地高度，mz 是地面线
	static int screenY(Sprite s)
	{
		return s.my + s.mz;
	}

	static int nextRandom(int n)
	{
		return random.nextInt(n);
	}

	public void run()
	{
		while (true)
		{
			frameCounter++;
			if (music.enabled)
				music.play();
			repaint();
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// An interrupt during the sleep ends the thread.
				return;
			}
		}
	}

	protected void paint(Graphics g)
	{
		g.setColor(0x202040);
		g.fillRect(0, 0, getWidth(), getHeight());
		hero.draw(g, 0, 0);
	}
}
