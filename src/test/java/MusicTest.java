/*
 * Checks MusicPlayer against the emulator's real player: queueing then playing starts track 0 and
 * clears requestedTrack to -1, pause releases and resume replays, disabled music stays silent, and
 * volume and loop settings reach the player. State is read through reflection, and one test swaps
 * the player for a recording proxy.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;
import javax.microedition.media.control.VolumeControl;
import org.junit.Test;

// 音乐：经由 MicroEmulator 的播放器与声卡替身（stubs/asound.conf）
public final class MusicTest
{
	private static Field playerField() throws Exception
	{
		Field f = MusicPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return f;
	}

	private static Player player() throws Exception
	{
		// Read with a null target, so the field is static and every MusicPlayer, the engine's
		// included, shares one player.
		return (Player) playerField().get(null);
	}

	// 播放器的音序器在放音（没有声卡时 MicroEmulator 的 start() 也报 STARTED）
	private static boolean playing() throws Exception
	{
		Player p = player();
		Field f = p.getClass().getDeclaredField("sequencer");
		f.setAccessible(true);
		Sequencer sequencer = (Sequencer) f.get(p);
		// A null sequencer counts as not playing.
		return sequencer != null && sequencer.isRunning();
	}

	// 新的 MusicPlayer 载入并播放音轨 0
	private static MusicPlayer playTrack0() throws Exception
	{
		MusicPlayer music = new MusicPlayer(Game.midlet().engine);
		music.requestedTrack = 0;
		music.queueTrack((byte) 0);
		music.play();
		return music;
	}

	private static void awaitPlaying() throws Exception
	{
		// Polls at most 100 times 20 ms, about two seconds, before asserting.
		for (int i = 0; i < 100 && !playing(); i++)
			Thread.sleep(20);
		assertTrue(playing());
	}

	@Test
	public void queuedTrackPlays() throws Exception
	{
		MusicPlayer music = playTrack0();
		assertTrue(playing());
		assertEquals(-1, music.requestedTrack);
	}

	@Test
	public void pauseReleasesAndResumePlaysAgain() throws Exception
	{
		playTrack0();
		GameMIDlet midlet = Game.midlet();
		midlet.pauseApp();
		assertFalse(playing());
		assertEquals(0, midlet.engine.music.requestedTrack);
		midlet.startApp();
		awaitPlaying();
		assertEquals(-1, midlet.engine.music.requestedTrack);
		midlet.destroyApp(false);
		assertFalse(playing());
	}

	@Test
	public void disabledMusicIsNotPlayed() throws Exception
	{
		playTrack0();
		GameMIDlet midlet = Game.midlet();
		midlet.pauseApp();
		// With enabled false, run skips play, so 400 ms, about four frames, must pass without
		// sound; the finally restores it for later tests.
		midlet.engine.music.enabled = false;
		try
		{
			midlet.startApp();
			Thread.sleep(400);
			assertFalse(playing());
		}
		finally
		{
			midlet.engine.music.enabled = true;
		}
		// Once re-enabled, sound has to resume without another startApp.
		awaitPlaying();
	}

	// MicroEmulator 的 VolumeControl 不记音量：换成记录调用的播放器
	@Test
	public void volumeReachesTheVolumeControlAndAPlayingTrackIsLeftRunning() throws Exception
	{
		MusicPlayer music = playTrack0();
		// Closed first so the real player does not keep running once it is replaced.
		player().close();
		final int[] state = {Player.REALIZED};
		final StringBuffer calls = new StringBuffer();
		// The proxy also implements VolumeControl, so returning the proxy from getControl makes it
		// the volume control; int methods such as getState return state[0], and getState calls are
		// not logged.
		playerField().set(null, Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class, VolumeControl.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args)
			{
				if (!m.getName().equals("getState"))
					calls.append(m.getName()).append(args == null ? "" : args[0]).append(' ');
				return m.getReturnType() == int.class ? Integer.valueOf(state[0]) : proxy;
			}
		}));
		music.volume = 40;
		music.queueTrack((byte) 0);
		music.play();
		assertEquals("getControlVolumeControl setLevel40 setLoopCount99 start ", calls.toString());
		calls.setLength(0);
		state[0] = Player.STARTED;
		music.queueTrack((byte) 0);
		music.play();
		// In STARTED state, queueing the same track again makes no player calls at all, leaving it
		// running.
		assertEquals("", calls.toString());
	}

	@Test
	public void anotherTrackReplacesThePlayingOneAndAMissingOneClearsTheRequest() throws Exception
	{
		MusicPlayer music = playTrack0();
		Player old = player();
		music.requestedTrack = 9;
		music.queueTrack((byte) 9);
		music.play();
		// Track 9 is missing, so play closes the old player, nulls the field and clears the
		// request.
		assertEquals(Player.CLOSED, old.getState());
		assertNull(player());
		assertEquals(-1, music.requestedTrack);
	}
}
