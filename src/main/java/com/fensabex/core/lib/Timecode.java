/*
 * Represents a date plus a time of day as four ints: year, zero-based month, zero-based day and
 * frames since midnight. A Timebase converts frames to and from hours, minutes, seconds and
 * frames. The parsing constructors, the setters and the add and subtract methods all edit the same
 * components array. They carry overflow from frames into days, months and years by hand, using a
 * leap-year-aware month length. Ordering, equality and copying go through packComponents, which
 * folds the four fields into one long with the year in the highest bits, so comparing packed
 * values orders by date and then by time.
 */
package com.fensabex.core.lib;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

import org.eclipse.jdt.annotation.NonNull;

public class Timecode implements Comparable<Timecode>,OCPSerializable {

    /** component index */
    private static final transient int CYEAR = 0;

    /** component index */
    private static final transient int CMONTH = 1;

    /** component index */
    private static final transient int CDAY = 2;

    /** component index */
    private static final transient int CFRAMES = 3;

    /** SMTPE component index */
    private static final transient int SHOURS = 0;

    /** SMTPE component index */
    private static final transient int SMINUTES = 1;

    /** SMTPE component index */
    private static final transient int SSECONDS = 2;

    /** SMTPE component index */
    private static final transient int SFRAMES = 3;

    /** number of days, normal year */
    private static final transient int[] standarddays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /** Empty timecode string */
    private static final transient String EMPTY_TIMECODE_STRING = "--:--:--:--";

    /** Date/Timecode components */
    @JsonProperty
    private int components[];

    /** Timebase object */
    @JsonProperty
    public Timebase timebase = null;

    /**
     * Uses the default frame rate, 25 fps.
     */
    public Timecode() {
        this(Timebase.DefaultFramerate);
    }

    /**
     * Create a Timecode object using the provided frame rate and set the timecode to 00:00:00:00.
     */
    public Timecode(int _framerate) {
        // The rate is resolved to a Timebase first, so every later parse and conversion uses that
        // object. All four components start at zero, which means no date and midnight.
        timebase = Timebase.timebaseForFrameRate(_framerate);
        //with components, create an internal store for the elements of datetime
        //frames since midnight stored in component[3]
        components = new int[] { 0, 0, 0, 0 };
    }

    /**
     * Create a Timecode object using the specified framerate and provided in the format: 00:00:00:00
     * @throws NumberFormatException
     */
    public Timecode(int _framerate, String _timecode) throws NumberFormatException {
        this(_framerate);
        // Splitting on one space gives two parts for a "day.month.year" date followed by a time,
        // or one part for a time alone. For example, "3.4.12 10:00:00:05" stores day index 2,
        // month index 3 and year 12, because day and month are kept zero-based.
        String tcComponents[] = _timecode.split(" ");
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        int frames = 0;

        if (tcComponents.length == 2) {
            String[] dates = tcComponents[0].split("\\.");
            components[CDAY] = Integer.parseInt(dates[0]) - 1;
            components[CMONTH] = Integer.parseInt(dates[1]) - 1;
            components[CYEAR] = Integer.parseInt(dates[2]);
            tcComponents = tcComponents[1].split(":");
        } else {
            tcComponents = tcComponents[0].split(":");
        }

        if (tcComponents.length == 3) {
            String msComponents[] = tcComponents[2].split("\\.");
            // Three colon fields whose last one has a dot are read as seconds plus milliseconds.
            // At a real rate of 25, "00:01:02.500" gives 500 / (1000 / 25) = 12.5, which rounds to
            // 13 frames. The array is then rebuilt as four fields so the SMPTE case below handles
            // it.
            if (msComponents.length == 2) {
                // calculate the frames from the given milliseconds
                int ms = (int) Math.round(Double.parseDouble(msComponents[1]) / (1000.0 / timebase.realFramesPerSecond));
                // rebuild timeCodeComponents with milliseconds
                tcComponents = new String[] { tcComponents[0], tcComponents[1], msComponents[0], ms + "" };
            }
        }

        //regular timecode supplied
        switch (tcComponents.length) {
            //if frame count
            case 1:
                components[CFRAMES] = Integer.parseInt(tcComponents[0]);
                break;
            //if SMPTE
            case 4:
                // The cases fall through on purpose. Four fields read frames, seconds, minutes and
                // hours; three start at seconds; two read only hours and minutes, so "10:30" is 10
                // hours 30 minutes. One field is a raw frame count stored as is, and any other
                // field count leaves frames at zero.
                frames = Integer.parseInt(tcComponents[SFRAMES]);
            case 3:
                seconds = Integer.parseInt(tcComponents[SSECONDS]);
            case 2:
                minutes = Integer.parseInt(tcComponents[SMINUTES]);
                hours = Integer.parseInt(tcComponents[SHOURS]);
                components[CFRAMES] = timebase.smpteToFrames(hours, minutes, seconds, frames);
                break;
            default:
        }
    }

    /**
     * Create a Timecode object with the given frames per second and set to the packed timecode
     */
    public Timecode(int _framerate, long _timecode) {
        this(_framerate);
        setTimecode(_timecode);
    }

    /**
     * Create a Timecode object with the given frames per second and set to Calendar date
     */
    public Timecode(int _framerate, Calendar _calendar) {
        this(_framerate);
        components[CYEAR] = _calendar.get(Calendar.YEAR);
        components[CMONTH] = _calendar.get(Calendar.MONTH);
        // Calendar.MONTH is already zero-based and is stored directly, while DAY_OF_MONTH starts
        // at 1, so one is subtracted to match the zero-based day.
        components[CDAY] = _calendar.get(Calendar.DAY_OF_MONTH) - 1;
        components[CFRAMES] = timebase.calendarToFrames(_calendar);
    }

    /**
     * Return a copy of the given Timecode
     */
    public Timecode(Timecode _timecode) {
        // Copies by packing the source into a long and unpacking it into a new array, so the copy
        // never shares the source's components array.
        this(_timecode.timebase.timebase, _timecode.packComponents());
    }

    @Override
    public void postDeserializationHook() {

    }

    @Override
    public void preSerializationHook() {

    }

    /**
     * Comparison operator
     * @throws NullPointerException
     */
    @Override
    public int compareTo(Timecode object) {
        if (object == null)
            throw new NullPointerException();

        // The packed difference is cast to int, and its sign gives the order: year first, then
        // month, day and frames. Null is rejected before difference is called.
        return (int) difference(object);
    }

    /**
     * Difference in timecode2-timecode1, can be + or -
     */
    public double difference(@NonNull Timecode _timecode) {
        // Returns this object's packed value minus the argument's. A positive result means this
        // timecode is later.
        return packComponents() - _timecode.packComponents();
    }

    /**
     * Equality operator
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Timecode))
            return false;

        // Equal only when all four components match, since any differing field changes the packed
        // value.
        return difference((Timecode) object) == 0;
    }

    /**
     * Integer array for year, month, day, frames
     */
    public int[] getComponents() {
        // Returns the live array itself, so writes through it change this timecode.
        return components;
    }

    @JsonIgnore
    public int getFramesSinceMidight() {
        return components[CFRAMES];
    }

    @JsonIgnore
    public double getSecondsSinceMidight() {
        return components[CFRAMES] / timebase.realFramesPerSecond;
    }

    @JsonIgnore
    public int getFrame() {
        // Each time getter runs framesToSMPTE again and picks one index from its result; nothing
        // is cached.
        return timebase.framesToSMPTE(components[CFRAMES])[SFRAMES];
    }

    @JsonIgnore
    public int getSecond() {
        return timebase.framesToSMPTE(components[CFRAMES])[SSECONDS];
    }

    @JsonIgnore
    public int getMinute() {
        return timebase.framesToSMPTE(components[CFRAMES])[SMINUTES];
    }

    @JsonIgnore
    public int getHour() {
        return timebase.framesToSMPTE(components[CFRAMES])[SHOURS];
    }

    @JsonIgnore
    public int getDay() {
        return components[CDAY];
    }

    @JsonIgnore
    public int getMonth() {
        return components[CMONTH];
    }

    @JsonIgnore
    public int getYear() {
        return components[CYEAR];
    }

    public void setTimecode(int _hours, int _minutes, int _seconds, int _frames) {
        components[CFRAMES] = timebase.smpteToFrames(_hours, _minutes, _seconds, _frames);
    }

    public void setTimecode(Timecode _timecode) {
        timebase = _timecode.timebase;
        setTimecode(_timecode.packComponents());
    }

    public void setTimecode(long timecode) {
        // Reverses packComponents. Year comes from bits 48 and up, month and day from one byte
        // each, and frames from the low 32 bits.
        components[CYEAR] = (int) (timecode >> 48);
        components[CMONTH] = (int) ((timecode >> 40) & 0xFF);
        components[CDAY] = (int) ((timecode >> 32) & 0xFF);
        components[CFRAMES] = (int) (timecode);
    }

    /**
     * Set the time based on frames since midnight
     */
    public void setFramesSinceMidnight(int _frames) {
        components[CFRAMES] = _frames;
    }

    /**
     * Set the time based on seconds since midnight
     */
    public void setSecondsSinceMidnight(double _seconds) {
        // The cast truncates. At a real rate of 25, 1.99 s gives 49.75, which is stored as 49
        // frames.
        setFramesSinceMidnight((int) (_seconds * timebase.realFramesPerSecond));
    }

    @Override
    public int hashCode() {
        // Only frames are hashed. Objects that are equal have identical frames, so equal objects
        // still hash alike.
        return components[CFRAMES];
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean _smpteFormat) {
        if (isValid()) {
            String tcString;
            //24 hour format
            if (_smpteFormat) {
                int smpte[] = timebase.framesToSMPTE(components[CFRAMES]);
                tcString = String.format("%02d:%02d:%02d:%02d", smpte[SHOURS], smpte[SMINUTES], smpte[SSECONDS], smpte[SFRAMES]);
            } else {
                tcString = String.format("%d", components[CFRAMES]);
            }
            // The date prefix appears only when the year is positive, and day and month are shown
            // one-based. Day index 2, month index 3 and year 12 print as "3.4.12 ".
            if (components[CYEAR] > 0) {
                tcString = String.format("%d.%d.%d %s", components[CDAY] + 1, components[CMONTH] + 1, components[CYEAR], tcString);
            }
            return tcString;
        } else {
            return EMPTY_TIMECODE_STRING;
        }
    }

    @JsonIgnore
    public boolean isValid() {
        return timebase != null;
    }

    public void addFrames(int frames) {
        components[CFRAMES] += frames;
        // Carries whole days out of the frame count. With frames at framesPerDay - 10, adding 25
        // gives framesPerDay + 15; one day is added and frames becomes 15.
        while (components[CFRAMES] >= timebase.framesPerDay) {
            addDays(1);
            components[CFRAMES] -= timebase.framesPerDay;
        }
    }

    public void addSeconds(int seconds) {
        // Scales by the integer framesPerSecond, unlike setSecondsSinceMidnight, which uses
        // realFramesPerSecond.
        addFrames(seconds * timebase.framesPerSecond);
    }

    public void addMinutes(int minutes) {
        addFrames(minutes * 60 * timebase.framesPerSecond);
    }

    public void addHours(int hours) {
        addFrames(hours * timebase.framesPerHour);
    }

    public void addDays(int days) {
        while (days > 0) {
            // The month length is read before addMonths, because the days consumed belong to the
            // current month. Day index 29 in a 31-day month plus 5: 29 + 5 >= 31, so the month
            // advances, days becomes 5 - 2 = 3 and the day resets to 0. The next pass sets day
            // index 3.
            int daysInMonth = daysInMonth();
            if ((components[CDAY] + days) >= daysInMonth) {
                addMonths(1);
                days -= (daysInMonth - components[CDAY]);
                components[CDAY] = 0;
            } else {
                components[CDAY] += days;
                days = 0;
            }
        }
    }

    public void addMonths(int months) {
        // Whole years are split off first, then at most one carry remains. Month index 10 plus 14
        // adds one year and leaves 2; 10 + 2 = 12 adds a second year, and the month becomes 0.
        if (months >= 12) {
            addYears(months / 12);
            months = months % 12;
        }
        months += components[CMONTH];
        if (months >= 12) {
            addYears(1);
            months -= 12;
        }
        components[CMONTH] = months;
    }

    public void addYears(int years) {
        components[CYEAR] += years;
    }

    public void addTimecode(Timecode timecode) {
        addFrames(timecode.getFramesSinceMidight());
        // Adds only the argument's frames and its day index; the argument's month and year are not
        // added.
        addDays(timecode.getDay());
    }

    public void subtractFrames(int frames) {
        while (frames > 0) {
            // Borrows one day at a time. Consuming the current frames plus one lands on the
            // previous day's last frame. From frame 10, subtracting 25: one day back, 25 - 11 = 14
            // left, frames set to framesPerDay - 1, and the result is framesPerDay - 15.
            if (frames > components[CFRAMES]) {
                subtractDays(1);
                frames -= components[CFRAMES] + 1;
                components[CFRAMES] = timebase.framesPerDay - 1;
            } else {
                components[CFRAMES] -= frames;
                frames = 0;
            }
        }
    }

    public void subtractSeconds(int seconds) {
        subtractFrames(seconds * timebase.framesPerSecond);
    }

    public void subtractMinutes(int minutes) {
        subtractFrames(minutes * 60 * timebase.framesPerSecond);
    }

    public void subtractHours(int hours) {
        subtractFrames(hours * timebase.framesPerHour);
    }

    public void subtractDays(int days) {
        while (days > 0) {
            if (days > components[CDAY]) {
                subtractMonths(1);
                days -= components[CDAY] + 1;
                // subtractMonths runs before daysInMonth, so the month length used is that of the
                // earlier month. Day index 2 minus 5, with a 30-day previous month: 5 - 3 = 2
                // remain, day becomes 29, then 27.
                components[CDAY] = daysInMonth() - 1;
            } else {
                components[CDAY] -= days;
                days = 0;
            }
        }
    }

    public void subtractMonths(int months) {
        if (months >= 12) {
            subtractYears(months / 12);
            months = months % 12;
        }
        // Month index 1 minus 3 borrows a year and sets 12 - (3 - 1) = 10.
        if (months > components[CMONTH]) {
            subtractYears(1);
            components[CMONTH] = 12 - (months - components[CMONTH]);
        } else {
            components[CMONTH] -= months;
        }
    }

    public void subtractYears(int years) {
        // The year clamps at zero rather than going negative.
        if (years > components[CYEAR]) {
            components[CYEAR] = 0;
        } else {
            components[CYEAR] -= years;
        }
    }

    public void subtractTimecode(Timecode timecode, boolean timecodeOnly, boolean framesOnly) {
        // The result is stored in this object. If this timecode is later than the argument,
        // everything is zeroed. In every other branch this timecode is not later, which the
        // day-stepping loop below relies on to reach the argument's date.
        if (this.compareTo(timecode) > 0) {
            zeroTimecode();
        } else if (timecodeOnly && !isSameDate(timecode)) {
            // The frame count is the rest of this day plus the argument's frames, plus one full
            // day for each further date stepped over. From framesPerDay - 100 to frame 50 on the
            // next date gives 100 + 50 = 150.
            int difference = timebase.framesPerDay - components[CFRAMES] + timecode.getFramesSinceMidight();
            addDays(1);
            while (!isSameDate(timecode)) {
                difference += timebase.framesPerDay;
                addDays(1);
            }

            zeroDate();
            // Whole days go into the day index unless framesOnly is set, in which case only the
            // frame remainder is kept.
            components[CFRAMES] = difference % timebase.framesPerDay;
            if (!framesOnly) {
                components[CDAY] = difference / timebase.framesPerDay;
            }
        } else {
            // This branch takes the argument's value and timebase, then subtracts this timecode's
            // original frames, borrowing days where needed. timecodeOnly then strips the date.
            int frames = components[CFRAMES];
            setTimecode(timecode);
            subtractFrames(frames);
            if (timecodeOnly) {
                zeroDate();
            }
        }
    }

    /**
     * Convert array components[year,month,day,framesSinceMidnight] into a long
     */
    public long packComponents() {
        // Year 5, month 2, day 9 and 1000 frames pack as (5 << 48) | (2 << 40) | (9 << 32) | 1000.
        long timecode = ((long) components[CYEAR]) << 48;
        timecode |= ((long) components[CMONTH]) << 40;
        timecode |= ((long) components[CDAY]) << 32;
        timecode |= components[CFRAMES];

        return timecode;
    }

    /**
     * Convert array components[year,month,day] into an integer
     */
    public int packDate() {
        // Packs only the date into one byte each for day and month and the bits above for the
        // year, which isSameDate compares.
        int date = components[CYEAR] << 16;
        date |= components[CMONTH] << 8;
        date |= components[CDAY];

        return date;
    }

    public void zeroTimecode() {
        components[CFRAMES] = components[CDAY] = components[CMONTH] = components[CYEAR] = 0;
    }

    public void zeroDate() {
        components[CDAY] = components[CMONTH] = components[CYEAR] = 0;
    }

    public void zeroFrames() {
        components[CFRAMES] = 0;
    }

    @JsonIgnore
    public boolean isSameDate(Timecode timecode) {
        return packDate() == timecode.packDate();
    }

    private int daysInMonth() {
        // Only a 28-day entry can change. It becomes 29 when the year is divisible by 4, unless
        // the year is divisible by 100 and not by 400.
        int month = standarddays[components[CMONTH]];
        if (month == 28) {
            int year = components[CYEAR];
            if ((year % 4) == 0) {
                if ((year % 100) != 0 || (year % 400) == 0) {
                    month++;
                }
            }
        }
        return month;
    }

}
