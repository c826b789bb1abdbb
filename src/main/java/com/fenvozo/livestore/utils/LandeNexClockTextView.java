/*
 * A text view that shows the current time and date and refreshes itself once a minute while it is
 * attached to a window. The view posts itself as a Runnable on its own queue. Attaching starts the
 * cycle and detaching stops it.
 */
package com.fenvozo.livestore.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LandeNexClockTextView extends AppCompatTextView implements Runnable {
    /**
     * The pattern gives 24-hour time, three spaces, then day.month.year.
     */
    private static final String CLOCK_PATTERN = "HH:mm   dd.MM.yyyy";
    private static final long DELAY_MS = 60000L;

    private SimpleDateFormat formatter;

    public LandeNexClockTextView(Context context) {
        super(context);
        initClock();
    }

    public LandeNexClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }

    public LandeNexClockTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClock();
    }

    private void initClock() {
        formatter = new SimpleDateFormat(CLOCK_PATTERN, Locale.getDefault());
        updateClock();
    }

    private void updateClock() {
        if (formatter == null) {
            return;
        }
        setText(formatter.format(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateClock();
        // Removing pending callbacks before posting stops repeated attaches from queuing duplicate
        // refresh loops.
        removeCallbacks(this);
        // Refreshes are timed from the moment of attaching, not from minute boundaries, so the
        // shown minute can lag the real one by up to a minute.
        postDelayed(this, DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        updateClock();
        // Each run schedules the next one, so the loop ends only through removeCallbacks when the
        // view detaches.
        postDelayed(this, DELAY_MS);
    }
}
