/*
 * Walks the start sequence: one canvas reports the state awaited as "logo", then the one awaited
 * as "title". From the title, the left soft key opens the menu and "Wróc" returns to the same
 * canvas, while the right soft key starts play and helicopters arrive.
 */
package para;

import org.junit.Test;

import unnamed.BunkerCanvas;

public class StartTest {

    @Test
    public void logoThenTitleThenMenuOrPlay() {
        Phone phone = Phone.start();
        phone.await("logo", () -> phone.state() == 3);
        BunkerCanvas game = phone.game();
        phone.await("title", () -> phone.state() == 5);

        phone.key(Phone.LEFT_SOFT);
        phone.await("menu", () -> phone.current() == phone.midlet.menu);
        phone.command("Wróc");
        phone.await("title again", () -> phone.current() == game);

        phone.key(Phone.RIGHT_SOFT);
        phone.await("play", () -> phone.state() == 0);
        phone.await("helicopters", () -> BunkerCanvas.getPlanes(game)[0] != null);
        phone.exit();
    }
}
