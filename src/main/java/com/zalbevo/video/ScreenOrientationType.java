/*
 * Selects which of an AdItem's two video paths the dialog plays.
 */
package com.zalbevo.video;

enum ScreenOrientationType {
    LANDSCAPE, PORTRAIT
}
