// ECG screen: measures the ring's ECG while shown and displays the samples as they arrive.
package com.lm.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lm.sdk.LmAPILite;
import com.lm.sdk.R;
import com.lm.sdk.lmApiInter.IECGListenerLite;

import java.util.Arrays;

/**
 * ECG measurement runs only while the screen is visible. It starts in onStart and stops in onStop,
 * so coming back to the screen starts a new measurement.
 */
public class ElectrocardiogramActivity extends Activity {
    private TextView sampleRateView;
    private TextView valuesView;

    private final IECGListenerLite ecgListener = new IECGListenerLite() {
        @Override
        public void result(int sampleRate, int[] leadIIData) {
            // Each result replaces the previous text, so only the latest batch of samples is
            // shown.
            sampleRateView.setText(getString(R.string.ecg_sample_rate, sampleRate));
            valuesView.setText(Arrays.toString(leadIIData));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardiogram);
        sampleRateView = findViewById(R.id.ecg_sample_rate);
        valuesView = findViewById(R.id.ecg_values);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LmAPILite.STAR_ELEC(ecgListener);
    }

    @Override
    protected void onStop() {
        LmAPILite.STOP_ELECTROCARDIOGRAM();
        super.onStop();
    }
}
