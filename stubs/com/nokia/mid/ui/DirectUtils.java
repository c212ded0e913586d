package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

// Stand-in for the Nokia phone's DirectUtils: hands out the DirectGraphics of a Graphics.
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
