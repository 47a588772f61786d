/*
 * Records 16-bit stereo PCM at 44100 Hz from the microphone into a fixed raw file. On stop, it
 * converts that file to a uniquely named WAV file in the same directory and passes the WAV path to
 * the listener. startRecording builds the recorder lazily, empties the raw file and starts a
 * writer thread that copies samples while the shared volatile flag stays set. stopRecording clears
 * the flag, stops the recorder and joins the writer before converting, so the raw file is
 * complete. cancelRecording releases the recorder without converting.
 */
package app.chatroom;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ettrade.ssplus.android.mib.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import app.log.AppFacade;
import app.log.Logger;
import app.trade2.TradeUtil;

public class AudioRecorder {

    /**
     * Written by the caller's thread and read by the writer loop, hence volatile; clearing it ends
     * the loop at its next check.
     */
    private volatile boolean recording = false;
    /**
     * Set on the writer thread when capture actually begins; stopRecording returns stopTime minus
     * this, e.g. 1000 and 4500 give 3500 ms.
     */
    private long startTime;
    private long stopTime;

    private String pcmPath;
    private String wavPath;

    private Context context;
    private AudioRecord audioRecord = null; //录制对象
    private int bufferSize = 0; //最小缓存区
    private RecordingListener listener;
    private File sourceFile;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private PcmToWav wavEncoder;
    private int meterInterval = 100;
    private Thread writerThread;

    public AudioRecorder(Context context) {
        this.context = context;
        wavEncoder = new PcmToWav();
    }

    private String newWavFileName() {
        return UUID.randomUUID().toString() + ".wav";
    }

    /**
     * Also reached from the writer thread on failure. With no recorder, stop() throws a
     * NullPointerException that the catch absorbs, and the WAV cleanup below still runs.
     */
    public void cancelRecording(){
        try {
            recording = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        } catch(RuntimeException e) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
        if(wavPath == null) return;

        File wavFile = new File(wavPath);
        if(wavFile.exists()){
            wavFile.delete();
        }

        wavPath = "";
    }

    public void setListener(AudioRecorder.RecordingListener listener) {
        this.listener = listener;
    }

    public interface RecordingListener{
        void onRecordingSaved(String filepath);
    }

    public void startRecording() {
        Logger.debug("AudioManager", "MediaRecorder startRecording().");
        if (audioRecord == null) {
            // The platform's minimum buffer for this format; the same size is used for the
            // writer's read buffer.
            bufferSize = AudioRecord.getMinBufferSize( 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            // Denied permission leaves audioRecord null, so the next call checks again.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, AppFacade.getFormattedString(R.string.permission_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            audioRecord = new AudioRecord(  audioSource,
                    44100,
                    AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        }
        String directoryPath =  TradeUtil.getStoragePath(1,context)+"/MQ3/record/";
        TradeUtil.createDirectory(directoryPath,context);
        // The raw file name is fixed, so each recording reuses it. Deleting and recreating it
        // matters because the writer opens it in append mode.
        pcmPath = directoryPath+"_sourceFile.pcm";
        sourceFile = new File(pcmPath);

        if(sourceFile.exists()){
            sourceFile.delete();
        }

        try {
            sourceFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An uninitialized recorder returns before the flag is set, so no writer thread runs.
        if(audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) return;

        //开启音频文件写入线程
        writerThread = new Thread()
        {
            @Override
            public void run() {
                // The flag is set before the thread starts, so a stop that arrives before the
                // thread runs clears it and the loop below ends at once.
                DataOutputStream dos = null;
                try {
                    dos = new DataOutputStream(
                            new BufferedOutputStream(
                                    new FileOutputStream(sourceFile, true )));

                    //建立缓冲区
                    byte[] buffer = new byte[bufferSize];
                    audioRecord.startRecording();
                    startTime = System.currentTimeMillis();

                    while (recording && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        //读取最多bufferSize个字节，返回读取的字节数
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);

                        // read returns a negative error code on failure; this loop then writes
                        // nothing and the while loop tries again.
                        for (int i = 0; i < bufferReadResult; i++)
                        {
                            dos.write(buffer[i]);
                        }
                    }

                    dos.close();
                } catch (Throwable t) {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    cancelRecording();
                }
            }
        };
        recording = true;
        writerThread.start();
    }

    public long stopRecording() {
        Logger.debug("AudioManager", "MediaRecorder stopRecording().");
        if(audioRecord == null) return 0;

        stopTime = System.currentTimeMillis();

        try {
            recording = false;
            audioRecord.stop();
            if (writerThread != null) {
                try {
                    // Joining after stop() waits for the writer to leave its loop and close the
                    // stream, so the PCM data is flushed before conversion.
                    writerThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            audioRecord.release();
            audioRecord = null;
            String directoryPath =  TradeUtil.getStoragePath(1,context)+"/MQ3/record/";
            wavPath = directoryPath + newWavFileName();
            // Rate, channel count and bit depth must match the AudioRecord settings above: 44100
            // Hz, stereo, 16-bit.
            wavEncoder.convert(pcmPath, wavPath, 44100, 2, 16);

            // A null listener throws here, and the catch then deletes the WAV just written.
            listener.onRecordingSaved(wavPath);
            wavPath = "";
        } catch(RuntimeException e) {
            e.printStackTrace();
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            File wavFile = new File(wavPath == null ? "" : wavPath);
            if(wavFile.exists()){
                wavFile.delete();
            }
            wavPath = "";
        }

        return stopTime - startTime;
    }
}
