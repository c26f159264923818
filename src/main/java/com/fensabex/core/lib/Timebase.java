package com.fensabex.core.lib;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

public class Timebase implements OCPSerializable {

    /**
     * Caches one instance per index from 0 to 7; other values throw
     * ArrayIndexOutOfBoundsException. The cache is not synchronized.
     */
    public static Timebase timebaseForFrameRate(int framerate) {
        if(timebases[framerate] == null) {
            timebases[framerate] = new Timebase(framerate);
        }
        return timebases[framerate];
    }
    private static Timebase[] timebases = new Timebase[8];

    public static final transient String names[] = {
        "23.98",
        "24",
        "25",
        "29.97",
        "30",
        "50",
        "59.94",
        "60"
    };

    public static final transient int Framerate_2398 = 0;        // 23.98 FPS
    public static final transient int Framerate_24 = 1;            // 24 FPS
    public static final transient int Framerate_25 = 2;            // 25 FPS
    public static final transient int Framerate_2997 = 3;        // 29.97 FPS
    public static final transient int Framerate_30 = 4;            // 30 FPS
    public static final transient int Framerate_50 = 5;            // 50 FPS
    public static final transient int Framerate_5994 = 6;        // 59.94 FPS
    public static final transient int Framerate_60 = 7;            // 60 FPS
    public static final transient int DefaultFramerate = Framerate_25;

    // Timebase constants...
    private static final transient double timebaseRealFPS[] = { 23.98, 24.0, 25.0, 29.97, 30.0, 50.0, 59.94, 60.0 };
    private static final transient int timebaseFPS[] = { 24, 24, 25, 30, 30, 50, 60, 60 };
    /**
     * Frame labels per hour. Drop-frame rates skip labels: 30 fps times 3600 is 108000, less 108
     * skipped labels, gives 107892.
     */
    private static final transient int timebaseFPH[] = { 86400, 86400, 90000, 107892, 108000, 180000, 215784, 216000 };
    private static final transient boolean timebaseIsDFT[] = { false, false, false, true, false, false, true, false };

    public transient int framesPerSecond;
    public transient int framesPerHour;
    /**
     * Stored as FPH times 24, e.g. 90000 times 24 is 2160000 at 25 fps.
     */
    public transient int framesPerDay; // FPH * 24;
    public transient double realFramesPerSecond; // = 23.98, 29.97, 59.94, etc.
    public transient boolean dropFrameTimecode;

    // Used to translate an offset into SMPTE
    public transient int[] convertFrame;
    /**
     * Indexed by frame offset within the hour; each array has framesPerHour entries.
     */
    public transient int[] convertSecond;
    public transient int[] convertMinute;

    /**
     * Only this index is serialized; all other fields are rebuilt from it by
     * postDeserializationHook.
     */
    @JsonProperty
    public int timebase; // index into the framerate tables

    public Timebase(int _timebase) {
        this.timebase = _timebase;
        this.initTimeBase();
    }

    /**
     * Leaves tables null until postDeserializationHook runs.
     */
    public Timebase() {
    }

    // Basic conversions

    private void initTimeBase() {
        this.realFramesPerSecond = timebaseRealFPS[this.timebase];
        this.framesPerSecond = timebaseFPS[this.timebase];
        this.framesPerHour = timebaseFPH[this.timebase];
        this.framesPerDay = this.framesPerHour * 24;
        this.dropFrameTimecode = timebaseIsDFT[this.timebase];

        // Three int tables of up to 216000 entries each are built per instance.
        this.convertFrame = new int[this.framesPerHour];
        this.convertSecond = new int[this.framesPerHour];
        this.convertMinute = new int[this.framesPerHour];

        int f = 0;
        int s = 0;
        int m = 0;

        for (int i = 0; i < this.framesPerHour; i++) {
            this.convertFrame[i] = f;
            this.convertSecond[i] = s;
            this.convertMinute[i] = m;
            ++f;
            if (f == this.framesPerSecond) {
                // A second!
                ++s;
                if (s == 60) {
                    s = 0;
                    ++m;
                }
                // Drop-frame rule: at each new minute not divisible by 10, frame labels 0 and 1
                // are skipped (0 to 3 at 59.94).
                f = (this.dropFrameTimecode && s == 0 && (m % 10) != 0) ? this.framesPerSecond / 15 : 0;
            }
        }

    }

    // This is fast because we store precalculated conversion data for the entire hour.
    public int[] framesToSMPTE(int frames) {
        // Frames beyond one hour carry into the hours field; negative frames index the tables out
        // of range.
        int index = frames % this.framesPerHour;
        return new int[] { (frames / this.framesPerHour),
                            (this.convertMinute[index]),
                            (this.convertSecond[index]),
                            (this.convertFrame[index]) };
    }

    // There is no error checking on this function so:
    // 1. results, if given unexpected SMPTE, are unpredictable
    // 2. there's no warning
    // 3. this function could be made to WARN if the SMPTE values don't match
    // Note also that the search could be sped up to avoid searching the entirety
    // of framesIntoHour with binary search to find the minutes, then the seconds.
    public int smpteToFrames(int hours,int minutes,int seconds,int frames) {
        int result = hours * this.framesPerHour;
        int i;
        // Linear scan over the hour; an unknown label adds nothing for minutes, seconds or frames.
        for (i = 0; i < this.framesPerHour; i++) {
            if (this.convertFrame[i] == frames &&
                this.convertSecond[i] == seconds &&
                this.convertMinute[i] == minutes) {
                result += i;
                break;
            }
        }
        if (i == this.framesPerHour) {
            // no match: only the hours are counted
        }
        return(result);
    }

    // NOTE: the result is 0-based. Your real 24 hour time could be a frame or two different.
    // This function is based on the Calendar Object rather than on more efficient milliseconds.
    public int calendarToFrames(Calendar calendar) {

        int hh =            calendar.get(Calendar.HOUR_OF_DAY);
        int mm =            calendar.get(Calendar.MINUTE);
        int ss =            calendar.get(Calendar.SECOND);
        int ms =            calendar.get(Calendar.MILLISECOND);

        int frames = hh * this.framesPerHour;

        // Starts near the minute and walks to its first frame, because dropped labels shift the
        // offsets.
        int f = this.framesPerSecond * 60 * mm;
        if(f >= this.framesPerHour) {
            f = this.framesPerHour - 1;
        }
        while(this.convertMinute[f] >= mm && f > 0 && this.convertMinute[f-1] >= mm) {
            --f;
        }
        while(this.convertMinute[f] < mm && f < (this.framesPerHour - 1)) { // Find the minute
            ++f;
        }

        f += this.framesPerSecond * ss;
        if(f >= this.framesPerHour) {
            f = this.framesPerHour - 1;
        }
        // Walks back only while still in the same minute, landing on the first frame of that
        // second.
        while(this.convertSecond[f] >= ss && f > 0 && this.convertMinute[f-1] == mm && this.convertSecond[f-1] >= ss) {
            --f;
        }
        while(this.convertSecond[f] < ss && f < (this.framesPerHour - 1) && this.convertMinute[f+1] == mm) {
            ++f;
        }

        // Milliseconds become a frame count, e.g. 500 ms at 25 fps is frame 12.
        int j = (ms * this.framesPerSecond) / 1000; // rounds down
        f += j;
        if(f >= this.framesPerHour) {
            f = this.framesPerHour - 1;
        }
        // Steps back if the added frames crossed into the next second or minute.
        while((this.convertSecond[f] > ss || this.convertMinute[f] != mm) && f > 0 ) {
            --f;
        }

        frames += f;

        return frames;
    }

    @Override
    public void preSerializationHook() {
    }

    @Override
    public void postDeserializationHook() {
        // Rebuilds derived fields and conversion tables from the deserialized index.
        this.initTimeBase();
    }
}
