package para;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.BunkerCanvas;

/**
 * Telefon w testach: ParaMIDlet uruchomiony tak, jak uruchamia go MicroEmulator
 * (bez okna, w tym samym procesie, magazyn rekordów w pamięci).
 */
class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    // to, co wypisują zastępcze klasy Nokii (wibracje, dźwięki)
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                synchronized (printed) { printed.write(b); }
                out.write(b);
            }
        }, true));
    }

    final ParaMIDlet midlet;

    private Phone() {
        midlet = (ParaMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Włącza telefon z pustym magazynem rekordów i czeka na logo. */
    static Phone start() {
        Headless.main(new String[]{"--usesystemclassloader", "para.ParaMIDlet"});
        return new Phone();
    }

    /** Uruchamia MIDlet ponownie na tym samym magazynie rekordów. */
    static Phone restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    /** Start, logo, ekran tytułowy i prawy klawisz: gra w toku. */
    static Phone play() {
        Phone phone = start();
        phone.await("title", () -> phone.state() == 5);
        phone.key(RIGHT_SOFT);
        phone.await("play", () -> phone.state() == 0);
        return phone;
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    BunkerCanvas game() {
        return (BunkerCanvas) current();
    }

    int state() {
        return current() instanceof BunkerCanvas ? BunkerCanvas.getState(game()) : -1;
    }

    void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Polecenie z klawisza ekranu, np. "Wybierz" lub "Wróc". */
    void command(String label) {
        Displayable d = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Wybiera pozycję bieżącej listy (menu, ustawienia). */
    void choose(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                command("Wybierz");
                return;
            }
        }
        throw new AssertionError("no item " + item + " on " + list.getTitle());
    }

    /** Zwraca i czyści to, co telefon wypisał. */
    static String printed() {
        synchronized (printed) {
            String s = printed.toString();
            printed.reset();
            return s;
        }
    }

    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Kończy grę bez zapisu na dysk: jak "Wyjdź". */
    void exit() {
        midlet.destroyApp(true);
    }
}
