/*
 * Checks that leaving through the menu entry "Wyjdź" stores the record, the settings and the game,
 * and that a MIDlet restarted on the same in-memory record store reads them back. Phone.restart
 * reinitialises the MIDlet without clearing the store, so each test runs play, exit and restart in
 * turn. Game state is compared through the streams written by saveState and Helicopter.save, read
 * back as ints in the order the assertions expect.
 */
package para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.BunkerCanvas;
import unnamed.Helicopter;

public class SaveTest {

    private static DataInputStream saved(BunkerCanvas game) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream starts with score, level and fuel, which is the order the test reads them in.
        game.saveState(new DataOutputStream(bytes));
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    // prędkość i położenie helikopterów w locie
    private static List<int[]> inFlight(BunkerCanvas game) throws IOException {
        List<int[]> flying = new ArrayList<>();
        for (Helicopter h : BunkerCanvas.getPlanes(game)) {
            if (h == null) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            h.save(new DataOutputStream(bytes));
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            // Only the first four ints are kept; the test uses index 0 as the speed and indexes 2
            // and 3 as the position.
            flying.add(new int[]{in.readInt(), in.readInt(), in.readInt(), in.readInt()});
        }
        return flying;
    }

    @Test
    public void exitSavesRecordSettingsAndGameAndTheNextStartGoesOn() throws IOException {
        Phone phone = Phone.play();
        BunkerCanvas game = phone.game();
        // Waiting for a second helicopter means that more than one flight is compared after the
        // restart.
        phone.await("two helicopters", () -> BunkerCanvas.getPlanes(game)[1] != null);
        BunkerCanvas.addScore(game, 300);
        BunkerCanvas.reduceFuel(game, 30);
        // Score 300, fuel 100 - 30 = 70 and one level up are the values read back from the
        // restored game.
        BunkerCanvas.nextLevel(game);
        phone.key(Phone.LEFT_SOFT);
        phone.awaitMenu();
        phone.choose("Ustawienia");
        phone.await("settings", () -> phone.current() != phone.midlet.menu);
        // Only sound is toggled off; vibration stays on.
        phone.choose("Dźwięk");
        phone.command("Wróc");
        phone.awaitMenu();
        int planesLeft = BunkerCanvas.getPlanesLeft(game);
        // The counts and positions are captured just before "Wyjdź" saves them.
        List<int[]> helicopters = inFlight(game);
        phone.choose("Wyjdź");

        Phone next = Phone.restart();
        assertEquals(300, next.midlet.recordScore);
        assertTrue(next.midlet.vibrationOn);
        // The record and settings are already loaded when the restarted MIDlet is first read.
        assertFalse(next.midlet.soundOn);
        next.await("title", () -> next.state() == 5);
        next.key(Phone.LEFT_SOFT);
        next.awaitMenu();
        next.choose("Rekord");
        next.await("Rekord", () -> next.current() instanceof Form);
        assertEquals("300", ((StringItem) ((Form) next.current()).get(0)).getText());
        next.command("Wróc");
        next.awaitMenu();
        // wyjście przed kontynuacją zostawia zapisaną grę
        next.choose("Wyjdź");

        Phone last = Phone.restart();
        last.await("title", () -> last.state() == 5);
        // gra z ekranu tytułowego, pauza w menu, potem zapisana gra
        last.key(Phone.RIGHT_SOFT);
        last.await("play", () -> last.state() == 0);
        last.key(Phone.LEFT_SOFT);
        last.awaitMenu();
        last.choose("Kontynuacja");
        // The saved game replaces the fresh one: it is another canvas object, in play state.
        last.await("the saved game", () -> last.current() instanceof BunkerCanvas && last.current() != game && last.state() == 0);
        BunkerCanvas restored = last.game();
        assertTrue("paused", last.midlet.paused);
        Phone.sleep(300); // klatka sprzed pauzy
        Phone.aimUp();
        BunkerCanvas.setMoveDir(restored, 0);
        Phone.sleep(300);
        // With the restored game paused, index 9 and move direction 0 hold for 300 ms, so the loop
        // does not turn the gun.
        assertEquals("the paused game's gun stays", 9, BunkerCanvas.getAimIndex());
        DataInputStream state = saved(restored);
        assertEquals("score", 300, state.readInt());
        assertEquals("level", 1, state.readInt());
        assertEquals("fuel", 70, state.readInt());
        // The helicopter counter is compared on the canvas because the restored stream is read
        // only up to fuel.
        assertEquals("helicopters left", planesLeft, BunkerCanvas.getPlanesLeft(restored));
        List<int[]> restoredHelicopters = inFlight(restored);
        assertEquals("in flight", helicopters.size(), restoredHelicopters.size());
        for (int i = 0; i < helicopters.size(); i++) {
            int[] was = helicopters.get(i), is = restoredHelicopters.get(i);
            // The speed must match exactly, while the position may differ by up to 8 pixels.
            assertEquals("speed", was[0], is[0]);
            // po przywróceniu ekran rysuje się kilka razy, a każde rysowanie przesuwa helikopter
            assertTrue("place", Math.abs(was[2] - is[2]) <= 8 && Math.abs(was[3] - is[3]) <= 8);
        }
        // The exit saves this game again into the shared store.
        last.exit();
    }

    @Test
    public void aSavedEndedGameContinuesEnded() {
        Phone phone = Phone.play();
        BunkerCanvas game = phone.game();
        BunkerCanvas.setFuel(game, 0);
        phone.await("Koniec gry", () -> BunkerCanvas.getState(game) == 2);
        phone.key(Phone.LEFT_SOFT);
        phone.awaitMenu();
        phone.choose("Wyjdź");

        Phone next = Phone.restart();
        next.await("title", () -> next.state() == 5);
        next.key(Phone.LEFT_SOFT);
        next.awaitMenu();
        next.choose("Kontynuacja");
        // The restored game is a new canvas that shows the ended state again and is not paused.
        next.await("Koniec gry", () -> next.current() != game && next.state() == 2);
        assertFalse("not paused", next.midlet.paused);
        next.exit();
    }
}
