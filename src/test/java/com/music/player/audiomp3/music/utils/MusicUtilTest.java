/*
 * Checks MusicUtil's text for durations given in milliseconds, one under an hour and one over.
 */
package com.music.player.audiomp3.music.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MusicUtilTest {

    @Test
    public void durationsReadAsMinutesAndSecondsOrHours() {
        assertEquals("3:05", MusicUtil.getReadableDurationString(185_000));
        // 3,725,000 ms is 3,725 s, which is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", MusicUtil.getReadableDurationString(3_725_000));
    }
}
