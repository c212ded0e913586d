package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

// Stand-in for the Nokia phone's FullCanvas: a canvas that takes the whole screen, so the
// soft keys reach keyPressed (left -6, right -7) instead of showing commands.
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
