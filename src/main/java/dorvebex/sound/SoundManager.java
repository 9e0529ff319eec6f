package dorvebex.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sound effects over a SoundPool, each kept under a key of the caller.
 */
public class SoundManager
{
	private SoundPool m_soundPool;
	private AudioManager m_audioManager;
	private Context m_context;
	private final SparseIntArray m_soundIds = new SparseIntArray();

	public void initSounds(Context context, int maxStreams)
	{
		m_context = context;
		AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		m_soundPool = new SoundPool.Builder()
			.setMaxStreams(Math.max(1, maxStreams))
			.setAudioAttributes(attributes)
			.build();
		m_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Loads the raw resource rawResId and keeps its sound id under key.
	 */
	public void addSound(int key, int rawResId)
	{
		m_soundIds.put(key, m_soundPool.load(m_context, rawResId, 1));
	}

	/**
	 * Plays the sound kept under key at the music stream volume.
	 * @return the stream id, 0 if the sound is not loaded or cannot be played.
	 */
	public int playSound(int key)
	{
		int soundId = m_soundIds.get(key, 0);
		if (m_soundPool == null || soundId == 0)
			return 0;
		float volume = 1f;
		if (m_audioManager != null)
		{
			int max = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (max > 0)
				volume = (float) m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
		}
		return m_soundPool.play(soundId, volume, volume, 1, 0, 1f);
	}
}
