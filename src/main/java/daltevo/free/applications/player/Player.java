package daltevo.free.applications.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

import daltevo.free.applications.application.App;
import daltevo.free.applications.database.helper.AppDataHelper;

/**
 * One prepared media file with an equalizer and a bass boost on its audio session. MIN and MAX
 * are the equalizer's band level range; the bass strength is kept in AppDataHelper's
 * "BASS_STRENGTH" and applied when a Player is made.
 */
public class Player implements AppDataHelper.AppDataUpdateListener {
    public short MIN;
    public short MAX;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private AppDataHelper appDataHelper;
    private Equalizer equalizer;
    private BassBoost bassBoost;

    public Player(Context context, String path) throws IOException {
        mediaPlayer.setDataSource(path);
        prepare(context);
    }

    public Player(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
        prepare(context);
    }

    private void prepare(Context context) throws IOException {
        mediaPlayer.prepare();

        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        MIN = range[0];
        MAX = range[1];
        bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
        bassBoost.setEnabled(true);

        appDataHelper = new AppDataHelper(((App) context.getApplicationContext()).getDaoSession());
        appDataHelper.setListener(this);
        bassBoost.setStrength(appDataHelper.getBassStrength());
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void release() {
        equalizer.release();
        bassBoost.release();
        mediaPlayer.release();
    }

    public int currentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    public void forward(long ms) {
        mediaPlayer.seekTo((int) Math.min(mediaPlayer.getCurrentPosition() + ms, mediaPlayer.getDuration()));
    }

    public void rewind(long ms) {
        mediaPlayer.seekTo((int) Math.max(mediaPlayer.getCurrentPosition() - ms, 0));
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public void setBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
    }

    public int getBassStrength() {
        return bassBoost.getRoundedStrength();
    }

    /**
     * Stores the strength (0..1000); the stored value reaches the BassBoost through
     * bassStrengthChanges.
     */
    public void setBassStrength(int strength) {
        appDataHelper.insertOrUpdate("BASS_STRENGTH", (short) strength);
    }

    @Override
    public void bassStrengthChanges(short bassStrength) {
        bassBoost.setStrength(bassStrength);
    }

    @Override
    public void bassEnabled(boolean enabled) {
        bassBoost.setEnabled(enabled);
    }
}
