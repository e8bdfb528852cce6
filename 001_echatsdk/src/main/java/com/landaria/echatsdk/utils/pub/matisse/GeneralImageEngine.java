package com.landaria.echatsdk.utils.pub.matisse;

import com.echat.matisse.engine.ImageEngine;

/**
 * The picker's thumbnail loader. The picker that the SDK hands on to draws its own thumbnails,
 * so it asks nothing of this one.
 */
public class GeneralImageEngine implements ImageEngine {
}
