/*
 * Keeps a single process-wide executor that holds the application context, the installed binary
 * and the process now running. loadBinary must succeed before execute, because execute throws
 * while no binary is set. execute runs synchronously and publishes its process under the object's
 * lock. This lets killRunningProcess, called from another thread, stop it. A listener always hears
 * onStart, then each output line, then exactly one of onSuccess or onFailure, then onFinish.
 */
package com.zenvolio.ffmpeg;

import android.content.Context;

import com.zenvolio.exception.ApiException;
import com.zenvolio.exception.ApiResultException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ffmpeg executable. loadBinary installs it from the app's assets ("ffmpeg") into the
 * files dir, or uses one already there; without one it answers onFailure. execute runs one
 * command on the calling thread and returns when it has ended.
 */
public class FfmpegExecutor {

    private static final String BINARY_NAME = "ffmpeg";

    private static FfmpegExecutor instance;

    private final Context context;
    /**
     * Null until loadBinary succeeds, and set back to null by a failed load.
     */
    private File binary;
    /**
     * Guarded by this object's lock, and non-null only while execute is between starting and
     * cleaning up a process.
     */
    private Process runningProcess;

    private FfmpegExecutor(Context context) {
        // The application context is kept so the singleton does not hold an activity for the life
        // of the process.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance and ignore
     * their context.
     */
    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor(context);
        }
        return instance;
    }

    /**
     * Answers on the calling thread, before returning.
     */
    public void loadBinary(FfmpegLoadListener listener) throws ApiResultException {
        File file = new File(context.getFilesDir(), BINARY_NAME);
        // A binary already in the files dir is reused and not copied again.
        if (!file.exists()) {
            copyFromAssets(file);
        }
        // The execute bit is set only when it is missing. If it cannot be set, the load counts as
        // failed.
        if (file.exists() && (file.canExecute() || file.setExecutable(true))) {
            binary = file;
            listener.onSuccess();
        } else {
            binary = null;
            listener.onFailure();
        }
    }

    /**
     * On an IOException the partial target is deleted, so the next loadBinary tries the copy again
     * instead of using a cut-off file.
     */
    private void copyFromAssets(File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(BINARY_NAME);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // no binary shipped in the assets
            target.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * @throws ApiException when no binary was loaded
     */
    public void execute(String command, FfmpegCommandListener listener) throws ApiException {
        if (binary == null) {
            throw new ApiException("ffmpeg binary not loaded");
        }
        List<String> args = new ArrayList<String>();
        args.add(binary.getAbsolutePath());
        // Arguments are split on runs of spaces after trimming, so no single argument can contain
        // a space. For example, "-y  -i a.h264" becomes -y, -i, a.h264.
        for (String arg : command.trim().split(" +")) {
            args.add(arg);
        }
        // onStart comes before the process starts, so even a failed start is reported as onStart,
        // onFailure, onFinish.
        listener.onStart();
        StringBuilder output = new StringBuilder();
        boolean success = false;
        Process process = null;
        try {
            // Error output is merged into standard output, so the single reader below sees
            // ffmpeg's log, which it writes to stderr. It also stops a second, unread pipe from
            // filling up.
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
            // The process is published under the lock that killRunningProcess takes.
            synchronized (this) {
                runningProcess = process;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // The read blocks until the process closes its output. Each line is both kept for the
            // final message and sent to onProgress.
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                listener.onProgress(line);
            }
            // Only exit code 0 counts as success.
            success = process.waitFor() == 0;
        } catch (IOException e) {
            // A failed start or read adds the exception message to the output, and the run is
            // reported through onFailure.
            output.append(e.getMessage());
        } catch (InterruptedException e) {
            output.append(e.getMessage());
        } finally {
            synchronized (this) {
                // Cleared before cleanup, so a kill after this point does nothing.
                runningProcess = null;
            }
            if (process != null) {
                closeQuietly(process.getOutputStream());
                closeQuietly(process.getInputStream());
                closeQuietly(process.getErrorStream());
                process.destroy();
            }
        }
        if (success) {
            listener.onSuccess(output.toString());
        } else {
            listener.onFailure(output.toString());
        }
        listener.onFinish();
    }

    /**
     * Shares the lock with execute. After destroy, execute's read loop ends and the run is
     * reported by the process's exit code.
     */
    public synchronized void killRunningProcess() {
        if (runningProcess != null) {
            runningProcess.destroy();
            runningProcess = null;
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
