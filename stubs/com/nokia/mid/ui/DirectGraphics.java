// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics (served by no registry):
// draws on a MIDP Graphics, mirroring images with MIDP 2's drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 1;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    // MIDP Graphics has no alpha: the colour is set, its alpha dropped
    public void setARGBColor(int argbColor) {
        g.setColor(argbColor & 0xFFFFFF);
    }
}
