/*
 * The first startApp builds the engine and starts its frame thread, while later ones only re-apply
 * the music request; pause and destroy release the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 手机启动的 MIDlet
public final class GameMIDlet extends MIDlet
{
	GameEngine engine;

	protected void startApp()
	{
		if (engine == null)
		{
			engine = new GameEngine();
			new Thread(engine).start();
		}
		else
			engine.music.applyRequest();
		Display.getDisplay(this).setCurrent(engine);
	}

	// 暂停时记下引擎的音轨（0）并释放音乐
	protected void pauseApp()
	{
		engine.music.requestedTrack = 0;
		engine.music.release();
	}

	protected void destroyApp(boolean unconditional)
	{
		engine.music.release();
	}
}
