/*
 * Four media commands: INIT, PLAY, PAUSE and STOP.
 */
package com.calberio.paperboy.datatypes;

public enum MediaOperations {
    INIT,
    PLAY,
    PAUSE,
    STOP
}
