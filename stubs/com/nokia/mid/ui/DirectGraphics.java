package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Stand-in for the Nokia phone's DirectGraphics: draws an image flipped, through MIDP 2.0
// drawRegion.
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 1;

    private Graphics graphics;

    DirectGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Drawing the whole image, mirrored left to right when manipulation holds FLIP_HORIZONTAL
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if ((manipulation & FLIP_HORIZONTAL) != 0) {
            transform = Sprite.TRANS_MIRROR;
        }
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
