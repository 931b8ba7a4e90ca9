/*
 * Plays looping MIDI background tracks through one static Player that every instance shares. A
 * caller queues a track id, either directly with queueTrack or by copying requestedTrack with
 * applyRequest, and then calls play. play loads the track through loadTrack, applies the volume
 * and starts it looping. release stops and deallocates the player, and stopPlayback stops it and
 * then polls briefly until it leaves STARTED.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 游戏音乐播放控制器
public final class MusicPlayer 
{
	/**
	 * Passed unchanged to VolumeControl.setLevel on every loadTrack call.
	 */
	public byte volume = 100;            // 音量大小（0-100）
	public boolean enabled = true;       // 音乐开关
	private byte pendingTrack = -1;      // 待播放的音轨ID
	private byte currentTrack = -1;      // 当前加载的音轨ID
	public byte requestedTrack = -1;     // 请求播放的音轨ID
	/**
	 * Static, so stopPlayback can reach it without an instance.
	 */
	private static Player player;        // 音乐播放器实例
	private boolean loaded;              // 音轨加载状态
	
	MusicPlayer(GameEngine engine) 
	{
	}

	public final void queueTrack(byte track) 
	{
		this.pendingTrack = track;
	}

	// 播放待播放的音轨（音轨不同或未在播放时重新加载）
	public final void play() 
	{
		if (this.pendingTrack != -1) 
		{
			// A track that is already playing is left untouched.
			if (this.pendingTrack != this.currentTrack || player == null || player.getState() != Player.STARTED ) 
			{
			    this.loadTrack(this.pendingTrack);
			    try 
			    {
		            	// The track plays 99 times in total and then stops on its own.
		            	player.setLoopCount(99);//重复 loop
			        player.start();
			    } 
				catch (Exception e) 
				{
			    } finally 
				{
					// Cleared even when start throws, so a failed request is not retried through
					// applyRequest.
					this.requestedTrack = -1;
			    }
			}
			// Cleared in every case, so further play calls do nothing until another track is
			// queued.
			this.pendingTrack = -1;
	    }
	}

	// 释放音乐资源
	public final void release() 
	{
		// Only a started player is stopped and deallocated; the pending id is cleared either way.
		if (player != null && player.getState() == Player.STARTED) 
		{
			stopPlayback();
			player.deallocate();
		}
		this.pendingTrack = -1;
	}

	// 应用播放请求
	public final void applyRequest() 
	{
		// The request is ignored while no player has been created.
		if (player != null && this.requestedTrack != -1) 
			this.pendingTrack = this.requestedTrack;
	}

	// 停止当前音乐播放
	public static void stopPlayback() 
	{
		try 
		{
		    if (player != null && player.getState() == Player.STARTED) 
			{
				player.stop();
		        // Waits at most about 10 × 1 ms for the stop to take effect.
		        for (int i = 0; i < 10 && player.getState() == Player.STARTED; i++) 
		            Thread.sleep(1L);
		    }
		} 
		catch (Exception e) 
		{
		}
	}

	// 加载指定音轨到播放器
	private boolean loadTrack(byte track) 
	{
		try 
		{
		    stopPlayback();
		    Thread.sleep(1L);
		    // Reloading the same id reuses the existing player, and only the volume is reapplied.
		    if (track != this.currentTrack) 
			{
		        this.loaded = false;
		        if (player != null) 
				{
		            player.close();
		            player = null;
		        }
		        // The resource path is "/s" + id + ".mid", so track 3 loads "/s3.mid".
		        player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append('/').append('s').append(track).append('.').append('m').append('i').append('d').toString()), "audio/midi");
		        player.realize();
		        for (int i = 0; i < 10 || player.getState() != Player.REALIZED; i++) 
			        Thread.sleep(1L);
			        
		    }
		    ((VolumeControl)player.getControl("VolumeControl")).setLevel(volume);
		    this.currentTrack = track;
		    return true;
		} catch (Exception e) 
		{
		    // Any failure is swallowed here; play ignores this result.
		    return false;
		}
	}
}
