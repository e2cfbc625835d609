package para;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.Bomb;
import unnamed.Bomber;
import unnamed.BunkerCanvas;
import unnamed.Helicopter;
import unnamed.Trooper;

/**
 * Telefon w testach: ParaMIDlet uruchomiony tak, jak uruchamia go MicroEmulator
 * (bez okna, w tym samym procesie, magazyn rekordów w pamięci).
 */
class Phone {

    /**
     * Negative codes for the soft and arrow keys. Digit keys are passed as their chars, e.g. '0'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, RIGHT = -4;

    // to, co wypisują zastępcze klasy Nokii (wibracje, dźwięki)
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static {
        // Keeps the real output, so everything printed still shows in the test log.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                // The game loop writes while the test thread reads and resets the buffer, so both
                // lock on the same object.
                synchronized (printed) { printed.write(b); }
                out.write(b);
            }
        }, true));
    }

    final ParaMIDlet midlet;

    private Phone() {
        // Takes whichever MIDlet the emulator last started, so it is only valid right after start
        // or restart.
        midlet = (ParaMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Włącza telefon z pustym magazynem rekordów. */
    static Phone start() {
        fresh();
        // The system class loader makes the MIDlet use the test's classes. The statics the tests
        // read and set are the ones the game uses.
        Headless.main(new String[]{"--usesystemclassloader", "para.ParaMIDlet"});
        return new Phone();
    }

    /** Uruchamia MIDlet ponownie na tym samym magazynie rekordów. */
    static Phone restart() {
        fresh();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    // Na telefonie każdy start to nowa maszyna wirtualna, a gra zwalnia logo i tytuł.
    private static boolean booted;

    private static void fresh() {
        // The first start finds the images still loaded. Only later starts reload those the game
        // set to null.
        if (!booted) {
            booted = true;
            return;
        }
        try {
            if (BunkerCanvas.logoImage == null) BunkerCanvas.logoImage = Image.createImage("/Logo.png");
            if (BunkerCanvas.titleImage == null) BunkerCanvas.titleImage = Image.createImage("/Title.png");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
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
        // -1 for any screen other than the canvas, such as menu, list or form. The tests use 3 for
        // logo, 5 for title, 0 for play, 1 for the level banner and 2 for game over.
        return current() instanceof BunkerCanvas ? BunkerCanvas.getState(game()) : -1;
    }

    void key(int keyCode) {
        // Press and release together, as one tap.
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
                // Calls the command's handler directly, as if its screen key were pressed. Labels
                // must match exactly.
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    void awaitMenu() {
        await("menu", () -> current() == midlet.menu);
    }

    /** Wybiera pozycję bieżącej listy (menu, ustawienia). */
    void choose(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                // The item must be selected before "Wybierz", which acts on the selected item.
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
            // Reset under the same lock, so no byte written between toString and reset is lost.
            printed.reset();
            return s;
        }
    }

    /** Pauza klawiszem 0 i chwila, by pętla gry stanęła. */
    void pause() {
        key('0');
        await("pause", () -> midlet.paused);
        // Lets the loop finish the frame it is in before the test changes the fields.
        sleep(200);
    }

    /** Lufa pionowo w górę: strzał leci w x = gunX. */
    static void aimUp() {
        while (BunkerCanvas.getAimIndex() > 9) BunkerCanvas.decAimIndex();
        while (BunkerCanvas.getAimIndex() < 9) BunkerCanvas.incAimIndex();
    }

    /** Pierwsze miejsce na polu dla celu, reszta dla obiektu stojącego z boku. */
    static void fill(Object[] field, Object first, Object rest) {
        // Slot 0 gets first, every other slot gets rest. A null rest empties them.
        for (int i = 0; i < field.length; i++) field[i] = i == 0 ? first : rest;
    }

    /** Koniec helikopterów: pętla gry wysyła bombowce. */
    void toBombers(BunkerCanvas game) {
        pause();
        while (BunkerCanvas.getPlanesLeft(game) > 0) BunkerCanvas.decPlanesLeft(game);
        fill(BunkerCanvas.getPlanes(game), null, null);
        fill(BunkerCanvas.getTroopers(game), null, null);
        key('0');
        await("bombers", () -> !BunkerCanvas.isDronesEmpty(game));
    }

    // obiekty z ich własnego zapisu: nieruchome, bez zrzutów
    static Helicopter helicopter(BunkerCanvas c, int x, int y) throws IOException {
        // Ints and booleans in the order the constructor reads them. Position x, y sits at indexes
        // 2 and 3.
        return new Helicopter(c, saved(new int[]{0, 0, x, y, 0, 0, 999, 999, 6, 0}, false, false, true, false));
    }

    static Trooper trooper(BunkerCanvas c, int x, int y, int openDelay) throws IOException {
        return new Trooper(c, saved(new int[]{x, y, 0, 0, openDelay, 6}, false, false, false, false));
    }

    static Bomber bomber(BunkerCanvas c, int x, int y) throws IOException {
        return new Bomber(c, saved(new int[]{0, 0, x, y, 0, 0, 999, 999, 6}, false, false, true, false));
    }

    static Bomb bomb(BunkerCanvas c, int x, int y, int dy, int groundY) throws IOException {
        return new Bomb(c, saved(new int[]{x, y, 0, dy, 0, 0, x, groundY, 6}, false, false, false));
    }

    private static DataInputStream saved(int[] ints, boolean... flags) throws IOException {
        // writeInt gives 4 bytes each and writeBoolean 1, the same layout the constructors read
        // back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i : ints) out.writeInt(i);
        for (boolean b : flags) out.writeBoolean(b);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    static void sleep(long ms) {
        try {
            // An interrupt only ends the wait early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Czeka, aż telefon wypisze te wiersze. */
    void awaitPrinted(String... lines) {
        // printed() clears the buffer on each poll, so the output is collected here until every
        // line has appeared.
        StringBuilder seen = new StringBuilder();
        await(String.join(", ", lines), () -> {
            seen.append(printed());
            for (String line : lines) if (seen.indexOf(line) < 0) return false;
            return true;
        });
    }

    void await(String what, BooleanSupplier condition) {
        // Fails after 30 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Kończy grę jak "Wyjdź": zapis do magazynu rekordów w pamięci. */
    void exit() {
        midlet.destroyApp(true);
    }
}
