/*
 * A checked exception that holds only a message and no cause, thrown for WAV format problems.
 */
package com.quamemex.siphorsepowerdynofree.wav;

/**
 * A WAV file that is not RIFF/WAVE PCM, or a call that does not fit its format. Checked, and not an
 * IOException, so callers can tell a bad file from a failed read.
 */
public class WavFileException extends Exception {

    public WavFileException(String message) {
        super(message);
    }
}
