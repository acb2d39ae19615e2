/*
 * Plays one sound URI at a time on a background worker thread and reports preparation, completion,
 * stop, error and periodic progress to a single listener. play() and stop() work by appending
 * Command objects to a shared queue under its lock, and they start a worker thread if none is
 * running. That thread drains the queue in order and exits once the queue is empty. PLAY builds
 * and starts a new MediaPlayer before stopping the current one, and STOP releases it. A Handler
 * polls position and duration every 100 ms while a command is active, and it also delivers stop
 * notifications.
 */
package com.cms.peixun.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AsyncMediaPlayer {

    /**
     * Used as the log tag and in the worker thread's name; falls back to "AsyncPlayer" when
     * constructed with null.
     */
    private final String mName;
    private static final int PLAY = 1;
    private static final int STOP = 2;

    /**
     * Non-null while a worker is draining the queue; read and cleared only under the mCmdQueue
     * lock, so at most one worker drains the queue at a time.
     */
    private CommandThread mCommandThread;
    /**
     * Last requested state, written only under the mCmdQueue lock; it starts as STOP, so stop()
     * before any play() queues nothing.
     */
    private int mState = STOP;

    private final LinkedList<Command> mCmdQueue = new LinkedList<Command>();
    private MediaPlayer mPlayer;
    /**
     * Command belonging to mPlayer; passed to onPlayStop when that player is replaced or stopped,
     * and cleared when it completes.
     */
    private Command mCmd;

    private OnPlayerListener onPlayerListener;

    public AsyncMediaPlayer(String tag) {
        if (tag != null) {
            mName = tag;
        } else {
            mName = "AsyncPlayer";
        }
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    private final class CommandThread extends Thread {

        CommandThread() {
            super("AsyncPlayer-Command-" + mName);
        }

        public void run() {
            // removeFirst never meets an empty queue here: the thread starts only after an add,
            // and it exits under the same lock as soon as the queue is empty, so a later enqueue
            // starts a fresh thread.
            while (true) {
                Command cmd = null;
                synchronized (mCmdQueue) {
                    cmd = mCmdQueue.removeFirst();
                }
                switch (cmd.code) {
                    case PLAY:
                        // Progress ticks for the previous command are cancelled before the
                        // blocking prepare of the new sound, then polling restarts for the new
                        // command.
                        stopProgress();
                        startSound(cmd);
                        startProgress(cmd);
                        break;
                    case STOP:
                        // mPlayer is null here when the previous sound already completed or failed
                        // to load.
                        if (mPlayer != null) {
                            mPlayer.stop();
                            mPlayer.reset();
                            mPlayer.release();
                            stopProgress();
                            // Message code 1, the same value as PLAY, is handled by the handler as
                            // a stop notification that passes mCmd to onPlayStop on the handler's
                            // thread.
                            handler.sendEmptyMessage(PLAY);
                            mPlayer = null;
                        } else {
                            Log.w(mName, "STOP command without a player");
                        }
                        break;
                }
                // The exit check and the clearing of mCommandThread share one lock, so a play() or
                // stop() racing with the exit is either picked up here or starts a new thread.
                synchronized (mCmdQueue) {
                    if (mCmdQueue.size() == 0) {
                        mCommandThread = null;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Prepares the new player synchronously on the worker thread, and only after it has started
     * does it stop the previous player (if still playing), report that player's command via
     * onPlayStop and release it, so a failed load leaves the current sound playing.
     */
    private void startSound(Command cmd) {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(mp -> {
                if (onPlayerListener != null) {
                    onPlayerListener.onPlayCompletion(cmd);
                }
                stopProgress();
                // The identity check keeps a late completion of a replaced player from clearing
                // the state of the player that superseded it.
                if (mPlayer == mp) {
                    mCmd = null;
                    mPlayer = null;
                }
                mp.release();
            });
            player.setOnPreparedListener(mp -> {
                if (onPlayerListener != null) {
                    onPlayerListener.onPlayPrepared(cmd);
                }
                startProgress(cmd);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (onPlayerListener != null) {
                    onPlayerListener.onPlayError(cmd);
                }
                // Returning false makes MediaPlayer also call the completion listener, which
                // releases the player and clears mCmd and mPlayer while it is still the current one.
                return false;
            });
            player.setAudioStreamType(cmd.stream);
            player.setDataSource(cmd.context, Uri.parse(cmd.uri));
            player.setLooping(cmd.looping);
            player.prepare();
            player.start();
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.reset();
                    if (onPlayerListener != null && mCmd != null) {
                        stopProgress();
                        onPlayerListener.onPlayStop(mCmd);
                    }
                    mPlayer.release();
                }
            }
            if (mCmd != null) mCmd = null;
            mCmd = cmd;
            mPlayer = player;
        } catch (IOException ex) {
            Log.w(mName, "error loading sound for " + cmd.uri, ex);
        } catch (IllegalStateException ex) {
            Log.w(mName, "IllegalStateException (content provider died?) " + cmd.uri, ex);
        }
    }

    /**
     * Returns null before any sound starts and after the current sound completes; a STOP leaves it
     * set.
     */
    public Command getLastCommand() {
        return mCmd;
    }

    /**
     * Mutable request record: a STOP sets only code, while a PLAY fills the rest from play()'s
     * arguments; id and args are not read here and reach listener callbacks inside the Command.
     */
    public static final class Command {
        public Context context;
        public String uri;
        public boolean looping;
        public int stream;
        public int code;
        public int id;
        public List<Object> args;
    }

    /**
     * No Looper is passed, so the callback runs on the looper of the thread that constructed this
     * object; what 0 is a progress tick and what 1 is a stop notification.
     */
    private final Handler handler = new Handler((message) -> {
        switch (message.what) {
            case 0:
                if (onPlayerListener != null && mPlayer != null) {
                    int total = 0;
                    int position = 0;
                    // getDuration or getCurrentPosition can throw if the worker released the
                    // player in the meantime; that tick is skipped but polling is rescheduled.
                    try {
                        total = mPlayer.getDuration();
                        position = mPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        startProgress((Command) message.obj);
                        return false;
                    }
                    onPlayerListener.onPlayProgress((Command) message.obj, position, total);
                }
                // Each tick schedules the next one, so progress repeats every 100 ms until
                // stopProgress removes the pending message; a tick with no listener or no player
                // still reschedules.
                startProgress((Command) message.obj);
                break;
            case 1:
                if (onPlayerListener != null && mCmd != null) {
                    onPlayerListener.onPlayStop(mCmd);
                }
                break;
        }
        return false;
    });

    public interface OnPlayerListener {
        void onPlayPrepared(Command cmd);

        void onPlayCompletion(Command cmd);

        void onPlayStop(Command cmd);

        void onPlayError(Command cmd);

        void onPlayProgress(Command cmd, int position, int total);
    }

    /**
     * Replaces any pending tick with one due in 100 ms, so at most one progress message is queued;
     * this is called from the worker, the prepared listener and the handler itself.
     */
    public void startProgress(Command cmd) {
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = cmd;
        synchronized (handler) {
            handler.removeMessages(0);
            handler.sendMessageDelayed(message, 100);
        }
    }

    public void stopProgress() {
        handler.removeMessages(0);
    }


    /**
     * Same as the six-argument form with args set to null.
     */
    public void play(Context context, final String uri, final boolean looping,
                     final int stream, int id) {
        play(context, uri, looping, stream, id, null);
    }

    /**
     * Start playing the sound. This method can be called even if the
     * previous sound has not completed playing.
     *
     * @param context the application's context.
     * @param uri the URI of the media to play.
     * @param looping whether the audio should loop forever.
     * @param stream the AudioStream to use.
     */
    public void play(Context context, final String uri, final boolean looping,
                     final int stream, int id, List<Object> args) {
        Command cmd = new Command();
        SystemClock.uptimeMillis();
        cmd.id = id;
        cmd.code = PLAY;
        cmd.context = context;
        cmd.uri = uri;
        cmd.looping = looping;
        cmd.stream = stream;
        cmd.args = args;
        // The enqueue and the state change share the queue lock; each play() call queues its own
        // PLAY, even when one is already pending.
        synchronized (mCmdQueue) {
            enqueueLocked(cmd);
            mState = PLAY;
        }
    }


    public void stop() {
        synchronized (mCmdQueue) {
            // Repeated stop() calls queue a single STOP until the next play() sets the state back
            // to PLAY.
            if (mState != STOP) {
                Command cmd = new Command();
                SystemClock.uptimeMillis();
                cmd.code = STOP;
                enqueueLocked(cmd);
                mState = STOP;
            }
        }
    }


    public synchronized boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Callers must hold the mCmdQueue lock; a worker is started only when none is running, and a
     * running worker picks up anything added while it is still looping.
     */
    private void enqueueLocked(Command cmd) {
        mCmdQueue.add(cmd);
        if (mCommandThread == null) {
            mCommandThread = new CommandThread();
            mCommandThread.start();
        }
    }

}
