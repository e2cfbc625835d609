// Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas (served by no registry):
// a Canvas that takes the whole screen, here through MIDP 2's full screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, unlike Nokia's FullCanvas, which throws on addCommand.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
