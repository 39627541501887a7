/*
 * Switches audio output between the loudspeaker and the earpiece based on proximity sensor
 * readings. start fetches the audio and sensor services and registers the sensor listener. A
 * reading at or above the sensor's maximum range selects the speaker; anything closer selects the
 * earpiece in communication mode. The optional listener is then told true or false. stop
 * unregisters, and start must run first, since the callback uses the audio manager that start
 * sets.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.belbetro.jianduixiang.MyApplication;

/**
 * 听筒模式下通话功能实现
 */

public class ProximityAudioSwitcher {

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;

    private ProximityListener listener;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Example: with a 5 cm maximum range, a reading of 5 counts as far and selects the
            // speaker, while 0 selects the earpiece.
            if (sensorEvent.values[0] >= sensorOf(ProximityAudioSwitcher.this).getMaximumRange()) {
                switchSpeaker(true);
                if (listenerOf(ProximityAudioSwitcher.this) != null) {
                    listenerOf(ProximityAudioSwitcher.this).onProximityChanged(true);
                }
            } else {
                switchSpeaker(false);
                if (listenerOf(ProximityAudioSwitcher.this) != null) {
                    listenerOf(ProximityAudioSwitcher.this).onProximityChanged(false);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Static accessors through which the anonymous sensor listener reads the outer instance's
     * fields.
     */
    static ProximityListener listenerOf(ProximityAudioSwitcher proximityAudioSwitcher) {
        return proximityAudioSwitcher.listener;
    }

    static Sensor sensorOf(ProximityAudioSwitcher proximityAudioSwitcher) {
        return proximityAudioSwitcher.proximitySensor;
    }

    private void switchSpeaker(boolean useSpeaker){
        if (useSpeaker) {
            //切换为扬声器模式
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Sets the music stream to the volume it already has, so the level stays the same.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
        } else {
            //切换为听筒模式
            audioManager.setSpeakerphoneOn(false);
            // Earpiece output uses the voice call stream, which is then raised to its maximum.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // 重置到最大声音量
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    public void start() {
        audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) MyApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null || sensorListener == null) return;
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * A null listener is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setListener(ProximityListener listener) {
        if (listener == null) return;
        this.listener = listener;
    }

    /**
     * The listener field is kept, so a later start resumes delivering changes to it.
     */
    public void stop() {
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public interface ProximityListener {
        void onProximityChanged(boolean changed);
    }
}
