package com.echat.matisse.engine;

/**
 * Stand-in for the Matisse image picker's thumbnail loader (see com.echat.matisse.Matisse). The
 * system picker that the stand-in hands on to draws its own thumbnails, so nothing is asked of it.
 */
public interface ImageEngine {
}
