/*
 * Exercises Sprite against GameEngine's static tables by drawing into 176x176 images and checking
 * single pixels. It covers game start with a running frame loop, how setAction picks variant,
 * frame and interruptibility, how facing bits map to a facing, and mirroring. It also covers
 * shadow rules by battleWay and sid, blinking effects and the empty action 20.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

// 游戏启动、精灵动作、朝向与绘制
public final class SpriteTest
{
	private GameEngine engine;

	@Before
	public void setUp() throws InterruptedException
	{
		Game.midlet();
		// 未启动的引擎：frameCounter 只由测试设定
		engine = new GameEngine();
	}

	// 身体精灵：离地 20，朝向 64；变种 0 画在 x 72..87, y 108..139，阴影在 x 68..91, y 158..161
	private Sprite body(int sid)
	{
		Sprite s = new Sprite(engine);
		s.setAppearance((byte) sid, new Image[] {Image.createImage(40, 32)}, Image.createImage(24, 4));
		s.setBasePosition(40, -20, 40);
		s.facingFlags = 0x40;
		s.updateFacing();
		return s;
	}

	private Sprite effect(int sid)
	{
		Sprite s = new Sprite(engine);
		s.setAppearance((byte) sid, null, null);
		s.setBasePosition(40, 0, 40);
		return s;
	}

	private static boolean lit(Sprite s, int x, int y)
	{
		return Game.pixels(s)[y * 176 + x] != 0;
	}

	@Test
	public void gameStartsShowsTheEngineAndDrawsItsSprite() throws InterruptedException
	{
		GameMIDlet midlet = Game.midlet();
		GameEngine running = midlet.engine;
		assertSame(running, Display.getDisplay(midlet).getCurrent());
		int frame = running.frameCounter;
		// 350 ms covers three 100 ms sleeps, so the counter must have advanced.
		Thread.sleep(350);
		assertTrue(running.frameCounter > frame);

		Image screen = Image.createImage(176, 176);
		running.paint(screen.getGraphics());
		int[] rgb = new int[176 * 176];
		screen.getRGB(rgb, 0, 176, 0, 0, 176, 176);
		assertEquals(0x202040, rgb[10 * 176 + 10] & 0xffffff);
		// Blank mutable images start white, so a drawn body or shadow reads 0xffffff.
		assertEquals(0xffffff, rgb[140 * 176 + 80] & 0xffffff);		// 身体
		assertEquals(0xffffff, rgb[161 * 176 + 70] & 0xffffff);		// 阴影
	}

	@Test
	public void setActionTakesTheGroupsVariantKeepsARepeatAndRecordsAction20()
	{
		byte[][] table = GameEngine.actionTable;
		// A fresh table keeps these writes off the shared ACTIONS array, and the finally puts the
		// original back.
		GameEngine.actionTable = new byte[16][20];
		GameEngine.actionTable[0][3] = 2;
		GameEngine.actionTable[1][3] = 3;
		try
		{
			Sprite s = body(5);
			// sid 5 reads row 1, giving variant 3, and the second argument sets frame 1; repeating
			// the action then keeps frame 4.
			s.setAction((byte) 3, (byte) 1);
			assertEquals(3, s.variant);
			assertEquals(1, s.frame);
			s.frame = 4;
			s.setAction((byte) 3, (byte) 0);
			assertEquals(4, s.frame);
			s.setAction((byte) 20, (byte) 0);
			assertEquals(20, s.action);
			assertEquals(3, s.variant);
			assertEquals(4, s.frame);
			Sprite low = body(4);
			low.setAction((byte) 3, (byte) 0);
			// sid 4 reads row 0, giving variant 2.
			assertEquals(2, low.variant);
		}
		finally
		{
			GameEngine.actionTable = table;
		}
	}

	private boolean interruptible(int sid, boolean cx, int action)
	{
		Sprite s = body(sid);
		s.cx = cx;
		s.setAction((byte) action, (byte) 0);
		return s.interruptible;
	}

	@Test
	public void setActionDecidesInterruptibility()
	{
		// For sid 0 these actions are not interruptible but 13 is; sid 4 allows 3 but not 13 or 1,
		// and sid 6 allows 3 unless cx is set.
		for (byte action : new byte[] {7, 5, 9, 2, 15})
			assertFalse(interruptible(0, false, action));
		assertTrue(interruptible(0, false, 13));
		assertFalse(interruptible(4, false, 13));
		assertFalse(interruptible(4, false, 1));
		assertTrue(interruptible(4, false, 3));
		assertTrue(interruptible(6, false, 3));
		assertFalse(interruptible(6, false, 11));
		assertFalse(interruptible(6, true, 3));
	}

	@Test
	public void updateFacingTurnsTheBitsIntoAFacing()
	{
		Sprite s = new Sprite(engine);
		// Both bits set yields 64, and no bits falls back to 32.
		s.facingFlags = 0x60;
		s.updateFacing();
		assertEquals(64, s.facing);
		s.facingFlags = 0x20;
		s.updateFacing();
		assertEquals(32, s.facing);
		s.facingFlags = 0;
		s.updateFacing();
		assertEquals(32, s.facing);
	}

	@Test
	public void setUpThenDrawPutsTheBodyOnItsShadow()
	{
		Sprite s = body(0);
		// Region 0 is 16x32, so the body spans x 72..87 and y 108..139 and stops before x 88; the
		// 24x4 shadow ends at x 91, y 161, with nothing at (80, 150) between them.
		assertTrue(lit(s, 72, 108));
		assertTrue(lit(s, 87, 139));
		assertFalse(lit(s, 88, 139));
		assertTrue(lit(s, 91, 161));
		assertFalse(lit(s, 80, 150));
	}

	@Test
	public void drawMirrorsTheRegionWhenFacing32()
	{
		Image sheet = Image.createImage(40, 32);
		Graphics g = sheet.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(16, 0, 1, 32);		// 区域 1 的左列
		Sprite s = body(0);
		s.setAppearance((byte) 0, new Image[] {sheet}, Image.createImage(24, 4));
		s.setVariant((byte) 1, (byte) 0);
		int[] right = Game.pixels(s);
		// Facing 64 draws region 1 unmirrored from x 72, its 24 columns reaching x 95; facing 32
		// mirrors it into x 64..87, so the red column lands at 87 and x 95 turns black.
		assertEquals(0xff0000, right[120 * 176 + 72]);
		assertEquals(0xffffff, right[120 * 176 + 95]);
		s.facingFlags = 0x20;
		s.updateFacing();
		int[] left = Game.pixels(s);
		assertEquals(0xff0000, left[120 * 176 + 87]);
		assertEquals(0xffffff, left[120 * 176 + 64]);
		assertEquals(0, left[120 * 176 + 95]);
	}

	@Test
	public void shadowFollowsBattleWayAndSid3()
	{
		// battleWay 6 hides the shadow of sid 1, while battleWay 4 hides that of sid 0 but not sid
		// 1.
		engine.battleWay = 6;
		assertFalse(lit(body(1), 91, 161));
		engine.battleWay = 4;
		assertFalse(lit(body(0), 91, 161));
		assertTrue(lit(body(1), 91, 161));
		assertFalse(lit(body(6), 80, 120));			// sid 6 在 battleWay 4 不画身体
		engine.battleWay = 0;
		Sprite three = body(3);
		// Action 13 on sid 3 moves the shadow to row 15, lit at (66, 157) instead of (91, 161),
		// and adds the beam.
		three.setAction((byte) 13, (byte) 0);
		assertTrue(lit(three, 66, 157));			// 行 15 的阴影
		assertFalse(lit(three, 91, 161));
		assertTrue(lit(three, 74, 100));			// 光束
	}

	@Test
	public void effectsBlinkOnTheFrameCounterAndSid7CountsDown()
	{
		Sprite eight = effect(8);
		// With an even frameCounter, sid 8 shows only in variant 1, and sid 19 in variant 1 shows
		// only once the counter is odd.
		engine.frameCounter = 2;
		assertFalse(lit(eight, 72, 160));
		eight.setVariant((byte) 1, (byte) 0);
		assertTrue(lit(eight, 72, 160));
		Sprite nineteen = effect(19);
		nineteen.setVariant((byte) 1, (byte) 0);
		assertFalse(lit(nineteen, 72, 160));
		engine.frameCounter = 3;
		assertTrue(lit(nineteen, 72, 160));

		Sprite seven = effect(7);
		seven.frame = 4;
		String shown = "";
		// Each draw counts frame down from 4, and it ends at 0 after five draws.
		for (int i = 0; i < 5; i++)
			shown += lit(seven, 84, 160) ? 1 : 0;
		assertEquals("01011", shown);
		assertEquals(0, seven.frame);
	}

	@Test
	public void action20DrawsNothing()
	{
		Sprite s = body(0);
		s.setAction((byte) 20, (byte) 0);
		// Nothing at all is drawn, shadow included.
		for (int pixel : Game.pixels(s))
			assertEquals(0, pixel);
	}
}
