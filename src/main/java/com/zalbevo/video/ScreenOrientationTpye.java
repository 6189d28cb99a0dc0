package com.zalbevo.video;

enum ScreenOrientationTpye {
    LANDSCAPE, PORTRAIT
}
