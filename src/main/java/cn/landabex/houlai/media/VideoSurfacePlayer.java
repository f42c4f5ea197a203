/*
 * Plays a bundled raw video in a loop on a SurfaceView. The player is built each time the surface
 * is created: any previous MediaPlayer is released, and a new one is prepared synchronously from
 * the app's own resource URI and restarted on every completion. start, pause and stop act on that
 * player only if it exists. Any failure hides the view instead of leaving a broken surface on
 * screen.
 */
package cn.landabex.houlai.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.landabex.houlai.R;

public class VideoSurfacePlayer implements SurfaceHolder.Callback
{
  SurfaceView surfaceView;

  SurfaceHolder surfaceHolder;

  MediaPlayer mediaPlayer;

  public VideoSurfacePlayer(SurfaceView surfaceView)
  {
    this.surfaceView = surfaceView;
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
    // Older Android versions need PUSH_BUFFERS for MediaPlayer output; newer versions set the type
    // automatically and ignore this call.
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  // 开始视频播放
  public void start()
  {
    try
    {
      // Calls made before surfaceCreated do nothing, because the player only exists once the
      // surface is ready.
      if (mediaPlayer != null && !mediaPlayer.isPlaying())
      {
        mediaPlayer.start();
      }
    }
    catch (Exception e)
    {
      surfaceView.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  // 暂停视频播放
  public void pause()
  {
    try
    {
      if (mediaPlayer != null && mediaPlayer.isPlaying())
      {
        mediaPlayer.pause();
      }
    }
    catch (Exception e)
    {
      surfaceView.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  // 停止视频播放
  public void stop()
  {
    try
    {
      // Only a playing player is stopped; a paused one stays paused.
      if (mediaPlayer != null && mediaPlayer.isPlaying())
      {
        mediaPlayer.stop();
      }
    }
    catch (Exception e)
    {
      surfaceView.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {

  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    Surface surface = holder.getSurface();
    if (surface != null)
    {
      boolean invalid = !surface.isValid();
      // Before ICE_CREAM_SANDWICH, validity is not used to reject the surface, and playback is
      // attempted anyway.
      boolean lowSystem = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

      if (invalid && !lowSystem)
      {
        surfaceView.setVisibility(View.GONE);
      }
      else
      {
        try
        {
          // A surface created again (back from the background) replaces the earlier player
          if (mediaPlayer != null)
          {
            release();
          }
          mediaPlayer = new MediaPlayer();
          mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          mediaPlayer.setDisplay(surfaceHolder);
          mediaPlayer.setDataSource(surfaceView.getContext(), Uri.parse("android.resource://" + surfaceView.getContext().getPackageName() + "/" + R.raw.loop1));
          // prepare is synchronous and blocks the calling thread until the resource is ready to
          // play.
          mediaPlayer.prepare();
          mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
          {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
              // Restarting on completion loops the clip; it reads the field, so it always targets
              // the current player.
              mediaPlayer.start();
            }
          });
          mediaPlayer.start();
        }
        catch (Exception e)
        {
          surfaceView.setVisibility(View.GONE);
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {

  }

  public void release()
  {
    try
    {
      // If no player exists, the exception is caught and printed. The field still references the
      // released player afterwards, and surfaceCreated's non-null check releases it again before
      // replacing it.
      if (mediaPlayer.isPlaying())
      {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
