/*
 * Covers the pause keys, the soft-key menu and its entries, the settings toggles and the record,
 * reading the MIDlet's fields paused, recordScore, vibrationOn, soundOn and menu next to the
 * canvas accessors. Entries are picked by their Polish labels through Phone.choose, which selects
 * the item and issues "Wybierz", and "Wróc" leaves a screen. Each test keeps its Phone in the
 * field so the @After hook can end the MIDlet.
 */
package para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import unnamed.BunkerCanvas;

public class MenuTest {

    private Phone phone;

    @After
    public void exit() {
        if (phone != null) phone.exit();
    }

    private String formText() {
        // Returns the text of item 0 on the shown screen; a ClassCastException follows if that
        // screen is not a Form whose first item is a StringItem.
        return ((StringItem) ((Form) phone.current()).get(0)).getText();
    }

    @Test
    public void zeroOrDownPausesAndResumesAGameKeyResumesASoftKeyOpensTheMenu() {
        phone = Phone.play();
        BunkerCanvas game = phone.game();
        phone.key('0');
        phone.await("Pauza", () -> phone.midlet.paused);
        // Key '0' toggles: the same key resumes.
        phone.key('0');
        phone.await("resumed", () -> !phone.midlet.paused);
        // DOWN pauses as well.
        phone.key(Phone.DOWN);
        phone.await("Pauza", () -> phone.midlet.paused);
        phone.key('4');
        // A game key both resumes the game and is acted on: the move direction reads 0 afterwards.
        phone.await("resumed by a game key", () -> !phone.midlet.paused && BunkerCanvas.getMoveDir(game) == 0);
        phone.key(Phone.RIGHT_SOFT);
        // The right soft key opens the menu and leaves the game paused.
        phone.awaitMenu();
        assertTrue(phone.midlet.paused);
    }

    @Test
    public void noFuelEndsTheGameAndRaisesTheRecordOnlyIfHigher() {
        phone = Phone.play();
        BunkerCanvas game = phone.game();
        BunkerCanvas.addScore(game, 500);
        BunkerCanvas.setFuel(game, 0);
        // Zero fuel moves the game to the state awaited as "Koniec gry".
        phone.await("Koniec gry", () -> BunkerCanvas.getState(game) == 2);
        // The 500 points become the record once the game ends.
        phone.await("record", () -> phone.midlet.recordScore == 500);
        BunkerCanvas.setFuel(game, 10);
        BunkerCanvas.addScore(game, 1000);
        Phone.sleep(300);
        // Had the loop still run, the 1000 points would have repaired the fuel; it stays 10 after
        // 300 ms.
        assertEquals("the game has stopped", 10, BunkerCanvas.getFuel(game));
        // The score goes back to 500 before the next game is compared against the record.
        BunkerCanvas.addScore(game, -1000);
        phone.key('0');
        phone.key(Phone.LEFT_SOFT);
        phone.awaitMenu();
        // On an ended game, '0' and the left soft key open the menu without setting paused.
        assertFalse("not paused", phone.midlet.paused);

        phone.choose("Nowa gra");
        phone.await("a new game", () -> phone.current() instanceof BunkerCanvas && phone.current() != game);
        BunkerCanvas next = phone.game();
        BunkerCanvas.addScore(next, 100);
        BunkerCanvas.setFuel(next, 0);
        phone.await("Koniec gry", () -> BunkerCanvas.getState(next) == 2);
        Phone.sleep(200);
        // A later game ending on 100 leaves the higher record of 500 in place.
        assertEquals(500, phone.midlet.recordScore);
    }

    @Test
    public void menuContinuesTheGameStartsANewOneOrGoesBack() {
        phone = Phone.play();
        BunkerCanvas game = phone.game();
        BunkerCanvas.addScore(game, 50);
        phone.key(Phone.LEFT_SOFT);
        phone.awaitMenu();
        phone.command("Wróc");
        // "Wróc" returns to the same canvas object.
        phone.await("back to the game", () -> phone.current() == game);
        phone.key(Phone.RIGHT_SOFT);
        phone.awaitMenu();
        phone.choose("Kontynuacja");
        phone.await("the paused game", () -> phone.current() == game);
        // "Kontynuacja" shows the paused game, and '0' resumes it.
        assertTrue(phone.midlet.paused);
        phone.key('0');
        phone.await("resumed", () -> !phone.midlet.paused);
        // The score added before the menu trips is still there.
        assertEquals(50, BunkerCanvas.getScore(game));

        phone.key(Phone.LEFT_SOFT);
        phone.awaitMenu();
        // The game-loop threads are taken by class name before the new game starts, so the check
        // below can watch them end.
        Thread[] loops = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("unnamed.BunkerCanvas$GameLoop")).toArray(Thread[]::new);
        phone.choose("Nowa gra");
        phone.await("a new game", () -> phone.current() instanceof BunkerCanvas && phone.current() != game);
        // Starting a new game from the menu must let the old loop thread finish rather than leave
        // it running.
        phone.await("the paused game's loop ends", () -> Arrays.stream(loops).noneMatch(Thread::isAlive));
        BunkerCanvas next = phone.game();
        assertEquals(0, BunkerCanvas.getScore(next));
        assertEquals(100, BunkerCanvas.getFuel(next));
        assertFalse(phone.midlet.paused);
        // The new game starts at score 0, fuel 100, unpaused, and its helicopters arrive.
        phone.await("helicopters", () -> BunkerCanvas.getPlanes(next)[0] != null);
    }

    @Test
    public void settingsToggleWithCheckMarksAndSilenceThePhone() throws Exception {
        // start() rather than play(), so the settings are changed from the title screen's menu.
        phone = Phone.start();
        phone.await("title", () -> phone.state() == 5);
        phone.key(Phone.LEFT_SOFT);
        phone.awaitMenu();
        phone.choose("Ustawienia");
        // The settings screen is a List, but not the menu's List.
        phone.await("settings", () -> phone.current() instanceof List && phone.current() != phone.midlet.menu);
        List settings = (List) phone.current();
        phone.choose("Wibracje");
        assertFalse(phone.midlet.vibrationOn);
        // Index 1 of checkImages marks an option off and index 0 marks it on, as the toggles show.
        assertSame(ParaMIDlet.checkImages[1], settings.getImage(0));
        phone.choose("Wibracje");
        assertTrue(phone.midlet.vibrationOn);
        assertSame(ParaMIDlet.checkImages[0], settings.getImage(0));
        phone.choose("Wibracje");
        // The third toggle leaves vibration off before sound is switched off too.
        phone.choose("Dźwięk");
        assertFalse(phone.midlet.soundOn);
        assertSame(ParaMIDlet.checkImages[1], settings.getImage(1));
        phone.command("Wróc");
        phone.awaitMenu();

        phone.choose("Nowa gra");
        phone.await("play", () -> phone.state() == 0);
        BunkerCanvas game = phone.game();
        phone.pause();
        Phone.fill(BunkerCanvas.getPlanes(game), null, Phone.helicopter(game, 0, 30));
        Phone.fill(BunkerCanvas.getTroopers(game), Phone.trooper(game, 20, 200, 0), null);
        Phone.printed();
        phone.key('0');
        phone.await("landing", () -> BunkerCanvas.getFuel(game) == 80);
        // The wait after the fuel reaches 80 gives late output time to appear; the same landing
        // printed vibra and sound in GameTest.
        Phone.sleep(300);
        String printed = Phone.printed();
        assertFalse(printed, printed.contains("vibra") || printed.contains("sound"));
    }

    @Test
    public void recordInstructionsAndAboutShowTheirTexts() {
        phone = Phone.play();
        BunkerCanvas.addScore(phone.game(), 120);
        phone.key(Phone.LEFT_SOFT);
        phone.awaitMenu();
        phone.choose("Rekord");
        phone.await("Rekord", () -> phone.current() instanceof Form);
        // The record screen already shows the running game's 120 points, although that game has
        // not ended.
        assertEquals("120", formText());
        phone.command("Wróc");
        phone.awaitMenu();
        phone.choose("Instrukcje");
        phone.await("Instrukcje", () -> phone.current() instanceof Form);
        // The instructions list the key mapping.
        assertTrue(formText().contains("1,4,7 - w lewo"));
        phone.command("Wróc");
        phone.awaitMenu();
        phone.choose("O grze");
        phone.await("O grze", () -> phone.current() instanceof Form);
        // The about form is checked for a fixed string.
        assertTrue(formText().contains("Nordsoft"));
        phone.command("Wróc");
        phone.awaitMenu();
    }
}
