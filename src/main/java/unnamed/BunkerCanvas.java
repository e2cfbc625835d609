/*
 * Runs a bunker-defence shooter on a Nokia full-screen canvas. A turret at the bottom centre fires
 * along one of nineteen fixed aim offsets at helicopters that drop paratroopers and, later in each
 * level, at bomber drones that drop bombs toward the gun. An inner thread steps the simulation
 * about every 55 ms, reading and writing the canvas fields mostly through static accessor methods,
 * while keyPressed turns the barrel, fires and pauses, and paint draws the scene from the same
 * arrays. The int state field moves the screen between logo, title, play, level panel, menu
 * hand-off and game over. Fuel falls when troopers land or bombs reach the ground, refills at
 * score milestones, and ends the game at zero. saveState writes the game and the stream
 * constructor rebuilds it, so both must keep the same field order.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import para.ParaMIDlet;

/**
 * Klasa >BunkerCanvas< reprezentuje główny ekran zawierający
 * projektowaną grę.
 *
 */
public class BunkerCanvas extends FullCanvas {

    /**
     * Atrybut reprezentuje aktualny stan ekranu:
     * 0 - gra działa
     * 1 - wyświetlanie complete level
     * 2 - wyświetlanie game over
     * 3 - wyświetlanie logo
     * 4 - startowanie menu
     * 5 - wyświetlanie ekranu tytułowego.
     */
    private int state;
    /**
     * Frame countdown for the logo screen and the level panel; the loop decrements it once per
     * pass and changes state when it drops below zero, so a value of 50 lasts 51 passes.
     */
    private int transitionTimer;

    /**
     * Drawn while state is 3; the game loop sets it and titleImage to null on the first gameplay
     * frame to free memory, and because the field is static this affects every canvas.
     */
    public static Image logoImage;
    /**
     * Drawn full-screen while state is 5 and released together with logoImage once play starts.
     */
    public static Image titleImage;

    // Statyczne elementy sceny, warte przechowywania w pamięci przez cały czas
    private static Image cloudImage, mountainImage, sandImage, bunkerImage;

    /**
     * Ten slots filled by the static initializer from /digit0.png through /digit9.png.
     */
    private static Image[] digitImages = new Image[10];

    /**
     * One generator shared by all canvases, returned by both randomGenerator and sharedRandom.
     */
    private static Random random = new Random();

    // Wektory celowania - macierz punktów, wzdłuż których będzie przesuwana lufa
    private static int[][] aimVectors;

    // Aktualny indeks punktu, na który jest obrócona lufa
    private static int aimIndex;

    // Współrzędne lufy, z której wylatują pociski
    private static int gunX, gunY;

    // aktualna dana ruchu działka:
    // 0 = w lewo;
    // 1 = w prawo;
    // 2 = brak ruchu.
    private int moveDir = 2;

    // Odwołanie do klasy Midleta obsługującego zdarzenia pokazywane na ekranie
    private ParaMIDlet midlet;


    /**
     * Parametr reprezentuje wątek obsługujący grę, podczas gdy jest ona
     * włączona.
     */
    private GameLoop gameLoop;

    // Elementy poruszające się na ekranie
    private Helicopter[] planes;
    /**
     * Trooper slots, twice as many as helicopter slots; a null slot is filled by the next
     * helicopter whose canDrop is true.
     */
    private Trooper[] troopers;
    /**
     * Bomber slots for the second phase of each level, sized by initDronesAndBombs.
     */
    private Bomber[] drones;
    /**
     * One bomb slot per drone slot; a bomb already marked hit stays here until isExploded reports
     * true.
     */
    private Bomb[] bombs;
    /**
     * Player shots; a slot is reused once its shot reports it is off screen.
     */
    private Shot[] missiles;

    // Wymiary ekranu
    private int width, height;

    // Ilość samolotów lecących na ekran
    private int planesLeft, dronesLeft;

    // Pola reprezentujące informacje o grze
    private int planeTimer, level = 0, score = 0, fuel = 100;

    // Numer fali; po zdobyciu wave * 1000 punktów paliwo jest uzupełniane.
    private int wave = 1;

    // Flagi informujące, czy odpowiednie tablice są puste
    private boolean planesEmpty = true,
            troopersEmpty = true,
            dronesEmpty = true,
            bombsEmpty = true;

    // Ustawiona, gdy gra została uruchomiona z ekranem logo.
    public boolean justStarted;

    // Flaga informująca, czy wibracja ekranu logo została już włączona.
    private boolean vibrating = false;

    /**
     * Index 0 sounds on helicopter and drone hits, 1 on trooper landings, trooper hits and
     * shot-down bombs, 2 on a bomb reaching the ground.
     */
    private static Sound[] sounds;

    static {
        // Ładowanie plików graficznych
        try {
            // An IOException from any load is swallowed, so that image and every one loaded after
            // it in this block stay null.
            logoImage = Image.createImage("/Logo.png");
            titleImage = Image.createImage("/Title.png");
            cloudImage = Image.createImage("/Cloud.png");
            mountainImage = Image.createImage("/Mountain.png");
            sandImage = Image.createImage("/Sand.png");
            bunkerImage = Image.createImage("/Bunker.png");
            for (int i = 0; i < digitImages.length; i++) {
                // For example i = 3 loads /digit3.png.
                digitImages[i] = Image.createImage("/digit" + i + ".png");
            }
        } catch (IOException ex) {
        }

        // Nineteen barrel offsets from the gun point, sweeping from low left {-7,-1} through
        // straight up {0,-7} to low right {7,-1}; paint draws the barrel to the gun point plus the
        // chosen offset, and shots head toward that same tip.
        aimVectors = new int[][]{{-7, -1}, {-6, -2}, {-6, -3}, {-6, -4},
            {-5, -5}, {-4, -6}, {-3, -6},
            {-2, -6}, {-1, -7}, {0, -7}, {1, -7},
            {2, -6}, {3, -6}, {4, -6}, {5, -5},
            {6, -4}, {6, -3}, {6, -2}, {7, -1}};
        // 19 / 2 = 9, so the barrel starts at {0,-7}, straight up; being static, the index carries
        // over to any later canvas.
        aimIndex = aimVectors.length / 2;

        // Dzwięki
        sounds = new Sound[3];
        // The Nokia Sound tone constructor takes a frequency and a duration; the three tones are
        // 800, 700 and 500 Hz, each 50 ms long.
        sounds[0] = new Sound(800, 50);
        sounds[1] = new Sound(700, 50);
        sounds[2] = new Sound(500, 50);
    }

    /**
     * Wątek obsługujący pętlę gry.
     */
    private class GameLoop extends Thread {

        /**
         * Cleared by stopLoop; run finishes its current pass before the while condition sees it.
         */
        private boolean running = true;
        /**
         * Target frame length in milliseconds, roughly 18 frames a second; the paused wait sleeps
         * five times this, 275 ms.
         */
        private int frameDelay = 55;
        /**
         * Set by pauseLoop and cleared by resumeLoop; while set the loop only repaints and sleeps.
         */
        private boolean paused = false;
        /**
         * Alias of the enclosing canvas, passed to the Helicopter and Bomber constructors and to
         * getMidlet.
         */
        private BunkerCanvas self = BunkerCanvas.this;
        {
            // Sets normal priority in the instance initializer, before start is ever called.
            this.setPriority(Thread.NORM_PRIORITY);
        }

        /**
         * Each pass either waits (paused, or a state other than 0) or runs one gameplay frame,
         * then tests states 3, 5, 1, 4 and 2 in that order, so a state set during the frame is
         * handled in the same pass.
         */
        public void run() {
            while (running) {
                
                // When paused this repaints once so the pause panel shows, then sleeps in 275 ms
                // steps until resumed or stopped; for a non-zero state without a pause it only
                // repaints and falls through to the state handlers.
                if (paused || BunkerCanvas.getState(BunkerCanvas.this) != 0) {
                    repaint();
                    while (paused && running) {
                        try {
                            Thread.sleep(frameDelay * 5);
                        } catch (InterruptedException ex) {
                        }
                    }
                }else{
                
                // Any exception in the frame jumps to the empty catch at the end, skipping the
                // rest of that frame and its sleep while the thread keeps running.
                try {
                    /*
                     * Logo in Title Images should be released from memory.
                     */
                    if (titleImage != null && logoImage != null) {
                        // Only the logo and title states draw these two images, so they are
                        // dropped on the first frame of play.
                        logoImage = null;
                        titleImage = null;
                        System.gc();
                    }

                    // wyliczyc wartosc do klatkowania
                    long time = System.currentTimeMillis();

                    // zdejmuje zmienna justStarted.
                    if (justStarted == true) {
                        // justStarted stays true only until the first gameplay frame.
                        justStarted = false;
                    }

                    // aktualizuj pozycje celowniczego
                    switch (BunkerCanvas.getMoveDir(BunkerCanvas.this)) {
                        // While moveDir is 0 the barrel steps one index left each frame; at index
                        // 0 moveDir becomes 2 and turning stops.
                        case 0: // przesun w lewo
                            {
                                if (BunkerCanvas.getAimIndex() > 0) {
                                    BunkerCanvas.decAimIndex();
                                } else {
                                    BunkerCanvas.setMoveDir(BunkerCanvas.this, 2);
                                }
                                break;
                            }
                        // Mirror of the left case, stepping right until the last index, 18.
                        case 1: // przesun w prawo
                            {
                                if (BunkerCanvas.getAimIndex() < BunkerCanvas.getAimVectors().length - 1) {
                                    BunkerCanvas.incAimIndex();
                                } else {
                                    BunkerCanvas.setMoveDir(BunkerCanvas.this, 2);
                                }
                                break;
                            }
                    }

                    // Score milestones: with wave 1 the check passes at 1000 points, wave becomes
                    // 2 and the next milestone is 2000.
                    if (BunkerCanvas.getScore(BunkerCanvas.this) >= BunkerCanvas.getWave(BunkerCanvas.this) * 1000) {
                        BunkerCanvas.nextWave(BunkerCanvas.this);
                        // uzupełnij paliwo
                        if (BunkerCanvas.getFuel(BunkerCanvas.this) < 65) {
                            // Below 65 fuel gains 35, so 40 becomes 75 and the sum stays under
                            // 100; at 65 or more fuel is set straight to 100.
                            BunkerCanvas.addFuel(BunkerCanvas.this, 35);
                        } else {
                            BunkerCanvas.setFuel(BunkerCanvas.this, 100);
                        }
                        // Vibration errors are ignored so the refill still happens on devices that
                        // reject the call.
                        if (getMidlet(self).vibrationOn) {
                            try {
                                DeviceControl.startVibra(100, 100);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Helicopter phase; it runs until both flags become true, which only happens
                    // after planesLeft is used up and a rescan finds both arrays empty.
                    if (!BunkerCanvas.isTroopersEmpty(BunkerCanvas.this) || !BunkerCanvas.isPlanesEmpty(BunkerCanvas.this)) {
                        // zacznij zrzucać  i wystrzeliwać pociski
                        if (BunkerCanvas.decPlaneTimer(BunkerCanvas.this) < 0) {

                            // wstaw nowy samolot do tablicy
                            for (int i = 0; i < BunkerCanvas.getPlanes(BunkerCanvas.this).length; i++) {
                                // Only the first free slot gets a helicopter; planesLeft is
                                // decremented for each free slot tested and a helicopter is made
                                // only while the new count is positive, so with planesLeft at 1
                                // the decrement gives 0 and nothing spawns.
                                if (BunkerCanvas.getPlanes(BunkerCanvas.this)[i] == null && BunkerCanvas.decPlanesLeft(BunkerCanvas.this) > 0) {
                                    BunkerCanvas.getPlanes(BunkerCanvas.this)[i] = new Helicopter(self);
                                    break;
                                }
                            }

                            // nextInt() % 30 lies in -29..29, its absolute value in 0..29, so the
                            // next delay is 15..44 frames, about 0.8 to 2.4 s at 55 ms per frame.
                            BunkerCanvas.setPlaneTimer(BunkerCanvas.this, Math.abs(BunkerCanvas.sharedRandom().nextInt() % 30) + 15);
                        }

                        // Usuń martwe helikoptery
                        for (int i = 0; i < BunkerCanvas.getPlanes(BunkerCanvas.this).length; i++) {
                            // Dead helicopters are removed before trooper slots are filled, so
                            // they cannot drop in this frame.
                            if (BunkerCanvas.getPlanes(BunkerCanvas.this)[i] != null && BunkerCanvas.getPlanes(BunkerCanvas.this)[i].isDead()) {
                                BunkerCanvas.getPlanes(BunkerCanvas.this)[i] = null;
                            }
                        }

                        // Upuszczaj spadochroniarzy.
                        for (int i = 0; i < BunkerCanvas.getTroopers(BunkerCanvas.this).length; i++) {
                            // Each empty trooper slot searches the helicopters from index 0 and
                            // takes a trooper from the first one whose canDrop is true.
                            if (BunkerCanvas.getTroopers(BunkerCanvas.this)[i] == null) {
                                // znajdz helikopter, ktory moze zrzucic spadochroniarza
                                for (int j = 0; j < BunkerCanvas.getPlanes(BunkerCanvas.this).length; j++) {
                                    if (BunkerCanvas.getPlanes(BunkerCanvas.this)[j] != null && BunkerCanvas.getPlanes(BunkerCanvas.this)[j].canDrop()) {
                                        BunkerCanvas.getTroopers(BunkerCanvas.this)[i] = BunkerCanvas.getPlanes(BunkerCanvas.this)[j].drop();
                                        // Setting j to the array length ends the search after one
                                        // drop.
                                        j = BunkerCanvas.getPlanes(BunkerCanvas.this).length;
                                    }
                                }
                            } else {
                                // Zobacz, czy spadochroniarze wylądowali
                                if (BunkerCanvas.getTroopers(BunkerCanvas.this)[i].hasLanded()) {
                                    // A landed trooper costs 20 fuel and frees its slot at once.
                                    BunkerCanvas.reduceFuel(BunkerCanvas.this, 20);
                                    BunkerCanvas.getTroopers(BunkerCanvas.this)[i] = null;
                                    if (getMidlet(self).vibrationOn) {
                                        try {
                                            DeviceControl.startVibra(100, 100);
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (getMidlet(self).soundOn) {
                                        BunkerCanvas.getSounds()[1].play(1);
                                    }
                                }
                            }
                        }

                        // Zniszcz helikoptery uderzone pociskami
                        for (int i = 0; i < BunkerCanvas.getPlanes(BunkerCanvas.this).length; i++) {
                            // Helicopters already hit are skipped; each shot that tryHit reports
                            // as touching scores 10 and is removed, so a shot counts only once.
                            if (BunkerCanvas.getPlanes(BunkerCanvas.this)[i] != null && !BunkerCanvas.getPlanes(BunkerCanvas.this)[i].isHit()) {
                                for (int j = 0; j < BunkerCanvas.getMissiles(BunkerCanvas.this).length; j++) {
                                    if (BunkerCanvas.getMissiles(BunkerCanvas.this)[j] != null) {
                                        if (BunkerCanvas.getPlanes(BunkerCanvas.this)[i].tryHit(BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getX(), BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getY())) {
                                            BunkerCanvas.addScore(BunkerCanvas.this, 10);
                                            BunkerCanvas.getMissiles(BunkerCanvas.this)[j] = null;
                                            if (getMidlet(self).soundOn) {
                                                BunkerCanvas.getSounds()[0].play(1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Zniszcz spadochroniarzy trafionych pociskami
                        for (int i = 0; i < BunkerCanvas.getTroopers(BunkerCanvas.this).length; i++) {
                            // Same test for troopers, 5 points per hit, skipping troopers already
                            // shot.
                            if (BunkerCanvas.getTroopers(BunkerCanvas.this)[i] != null && !BunkerCanvas.getTroopers(BunkerCanvas.this)[i].isShot()) {
                                for (int j = 0; j < BunkerCanvas.getMissiles(BunkerCanvas.this).length; j++) {
                                    if (BunkerCanvas.getMissiles(BunkerCanvas.this)[j] != null) {
                                        if (BunkerCanvas.getTroopers(BunkerCanvas.this)[i].tryHit(BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getX(), BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getY())) {
                                            BunkerCanvas.addScore(BunkerCanvas.this, 5);
                                            BunkerCanvas.getMissiles(BunkerCanvas.this)[j] = null;
                                            if (getMidlet(self).soundOn) {
                                                BunkerCanvas.getSounds()[1].play(1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // zniszcz spadochroniarzy jeśli są na ziemi
                        for (int i = 0; i < BunkerCanvas.getTroopers(BunkerCanvas.this).length; i++) {
                            // Clears troopers whose isGone is true, freeing slots for new drops.
                            if (BunkerCanvas.getTroopers(BunkerCanvas.this)[i] != null && BunkerCanvas.getTroopers(BunkerCanvas.this)[i].isGone()) {
                                BunkerCanvas.getTroopers(BunkerCanvas.this)[i] = null;
                            }
                        }

                        // After the last helicopter spawn, each empty flag is rescanned while it
                        // is still false.
                        if (BunkerCanvas.getPlanesLeft(BunkerCanvas.this) <= 0) {
                            // wskazz oba tablice jako puste, jesli sa
                            if (!BunkerCanvas.isPlanesEmpty(BunkerCanvas.this)) {
                                BunkerCanvas.refreshPlanesEmpty(BunkerCanvas.this);
                            }
                            if (!BunkerCanvas.isTroopersEmpty(BunkerCanvas.this)) {
                                BunkerCanvas.refreshTroopersEmpty(BunkerCanvas.this);
                            }

                            // zacznij nadlatywac drony po ukonczeniu leceniaa helikopterow
                            if (BunkerCanvas.isTroopersEmpty(BunkerCanvas.this) && BunkerCanvas.isPlanesEmpty(BunkerCanvas.this)) {
                                // Starts the drone phase; both helicopter flags are now true, so
                                // the helicopter block is skipped on later frames.
                                BunkerCanvas.initDronesAndBombs(BunkerCanvas.this);
                            }
                        }
                    }

                    // Zacznij wysylac drony z pociskami
                    if (!BunkerCanvas.isDronesEmpty(BunkerCanvas.this) || !BunkerCanvas.isBombsEmpty(BunkerCanvas.this)) {
                        // zrzucaj rakiety oraz wystrzeliwuj pociski
                        if (BunkerCanvas.decPlaneTimer(BunkerCanvas.this) < 0) {
                            // wstaw nowy dron
                            for (int i = 0; i < BunkerCanvas.getDrones(BunkerCanvas.this).length; i++) {
                                // Same first-free-slot rule as helicopters, counted down with
                                // dronesLeft.
                                if (BunkerCanvas.getDrones(BunkerCanvas.this)[i] == null && BunkerCanvas.decDronesLeft(BunkerCanvas.this) > 0) {
                                    BunkerCanvas.getDrones(BunkerCanvas.this)[i] = new Bomber(self);
                                    break;
                                }
                            }

                            // Drone delay is the helicopter range times 3/2 in integer arithmetic:
                            // 15 gives 22 and 44 gives 66 frames.
                            BunkerCanvas.setPlaneTimer(BunkerCanvas.this, (Math.abs(BunkerCanvas.sharedRandom().nextInt() % 30) + 15) * 3 / 2);
                        }

                        // usun uzywane drony
                        for (int i = 0; i < BunkerCanvas.getDrones(BunkerCanvas.this).length; i++) {
                            // Clears drones whose isGone is true.
                            if (BunkerCanvas.getDrones(BunkerCanvas.this)[i] != null && BunkerCanvas.getDrones(BunkerCanvas.this)[i].isGone()) {
                                BunkerCanvas.getDrones(BunkerCanvas.this)[i] = null;
                            }
                        }

                        for (int i = 0; i < BunkerCanvas.getBombs(BunkerCanvas.this).length; i++) {
                            if (BunkerCanvas.getBombs(BunkerCanvas.this)[i] == null) {
                                // zobacz czy mozna rzucic bomby
                                for (int j = 0; j < BunkerCanvas.getDrones(BunkerCanvas.this).length; j++) {
                                    if (BunkerCanvas.getDrones(BunkerCanvas.this)[j] != null && BunkerCanvas.getDrones(BunkerCanvas.this)[j].canDrop()) {
                                        // The gun coordinates are passed to dropBomb; the same
                                        // first-drone search and early exit are used as for
                                        // troopers.
                                        BunkerCanvas.getBombs(BunkerCanvas.this)[i] = BunkerCanvas.getDrones(BunkerCanvas.this)[j].dropBomb(BunkerCanvas.getGunX(), BunkerCanvas.getGunY());
                                        j = BunkerCanvas.getDrones(BunkerCanvas.this).length;
                                    }
                                }
                            } else {
                                // zobacz jesli bomba wyladowala
                                if (BunkerCanvas.getBombs(BunkerCanvas.this)[i].hasLanded() && !BunkerCanvas.getBombs(BunkerCanvas.this)[i].isHit()) {
                                    // A bomb reaching the ground unhit costs 50 fuel and is marked
                                    // hit so the penalty applies only once; it keeps its slot
                                    // until isExploded.
                                    BunkerCanvas.reduceFuel(BunkerCanvas.this, 50);
                                    BunkerCanvas.getBombs(BunkerCanvas.this)[i].setHit(true);
                                    if (getMidlet(self).vibrationOn) {
                                        try {
                                            DeviceControl.startVibra(100, 100);
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (getMidlet(self).soundOn) {
                                        BunkerCanvas.getSounds()[2].play(1);
                                    }
                                } else if (!BunkerCanvas.getBombs(BunkerCanvas.this)[i].isHit()) {
                                    // wyrzuc jesli bomba dotknela pocisku
                                    for (int j = 0; j < BunkerCanvas.getMissiles(BunkerCanvas.this).length; j++) {
                                        // Shooting a falling bomb scores 10 and consumes the shot.
                                        if (BunkerCanvas.getMissiles(BunkerCanvas.this)[j] != null && BunkerCanvas.getBombs(BunkerCanvas.this)[i].tryHit(BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getX(), BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getY())) {
                                            BunkerCanvas.addScore(BunkerCanvas.this, 10);
                                            BunkerCanvas.getMissiles(BunkerCanvas.this)[j] = null;
                                            if (getMidlet(self).soundOn) {
                                                BunkerCanvas.getSounds()[1].play(1);
                                            }
                                        }
                                    }
                                } else if (BunkerCanvas.getBombs(BunkerCanvas.this)[i].isExploded()) {
                                    // usun wybuchniete bomby
                                    BunkerCanvas.getBombs(BunkerCanvas.this)[i] = null;
                                }
                            }
                        }

                        // drony uderzone przez pociski
                        for (int i = 0; i < BunkerCanvas.getDrones(BunkerCanvas.this).length; i++) {
                            // Drone hits score 15, the highest reward; drones already shot are
                            // skipped.
                            if (BunkerCanvas.getDrones(BunkerCanvas.this)[i] != null && !BunkerCanvas.getDrones(BunkerCanvas.this)[i].isShot()) {
                                for (int j = 0; j < BunkerCanvas.getMissiles(BunkerCanvas.this).length; j++) {
                                    if (BunkerCanvas.getMissiles(BunkerCanvas.this)[j] != null) {
                                        if (BunkerCanvas.getDrones(BunkerCanvas.this)[i].tryHit(BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getX(), BunkerCanvas.getMissiles(BunkerCanvas.this)[j].getY())) {
                                            BunkerCanvas.addScore(BunkerCanvas.this, 15);
                                            BunkerCanvas.getMissiles(BunkerCanvas.this)[j] = null;
                                            if (getMidlet(self).soundOn) {
                                                BunkerCanvas.getSounds()[0].play(1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The level ends once no drones are left to spawn and rescans find both
                        // drone and bomb arrays empty.
                        if (BunkerCanvas.getDronesLeft(BunkerCanvas.this) <= 0) {
                            if (!BunkerCanvas.isDronesEmpty(BunkerCanvas.this)) {
                                BunkerCanvas.refreshDronesEmpty(BunkerCanvas.this);
                            }
                            if (!BunkerCanvas.isBombsEmpty(BunkerCanvas.this)) {
                                BunkerCanvas.refreshBombsEmpty(BunkerCanvas.this);
                            }
                            if (BunkerCanvas.isDronesEmpty(BunkerCanvas.this) && BunkerCanvas.isBombsEmpty(BunkerCanvas.this)) {
                                // Przejdz nastepny poziom
                                BunkerCanvas.nextLevel(BunkerCanvas.this);
                                // Rebuilds the helicopter arrays at the new, larger size and shows
                                // the level panel (state 1) for a 50-frame countdown before play
                                // resumes.
                                BunkerCanvas.initPlanesAndTroopers(BunkerCanvas.this);
                                BunkerCanvas.setState(BunkerCanvas.this, 1);
                                // ekran znacznika poziomu trwa 50 klatek
                                BunkerCanvas.setTransitionTimer(BunkerCanvas.this, 50);
                            }
                        }
                    }
                    // Paliwo sie skonczylo
                    if (BunkerCanvas.getFuel(BunkerCanvas.this) <= 0) {
                        // Fuel at or below zero switches to game over; the state 2 handler below
                        // stops the loop in this same pass.
                        BunkerCanvas.setState(BunkerCanvas.this, 2);
                    }

                    repaint();

                    // Zarzadzaj klatkowaniem
                    time = System.currentTimeMillis() - time;
                    // Sleeps the rest of the 55 ms frame with a 1 ms floor: an update taking 20 ms
                    // sleeps 35, one taking 60 ms sleeps 1.
                    try {
                        Thread.sleep(frameDelay - time > 1 ? frameDelay - time : 1);
                    } catch (InterruptedException ex) {
                    }
                } catch (Exception e) {
                }
                }
                // Logo screen: one decrement per 55 ms pass, moving to the title screen once the
                // count goes negative, about 2.8 s from 50.
                if (BunkerCanvas.getState(BunkerCanvas.this) == 3) {

                    if (BunkerCanvas.decTransitionTimer(BunkerCanvas.this) < 0) {

                        /*
                         * Przejdz z ekranu logo do ekranu tytulowego.
                         */
                        BunkerCanvas.setTransitionTimer(BunkerCanvas.this, 36);
                        BunkerCanvas.setVibrating(BunkerCanvas.this, false);
                        // The title screen stays until a soft key in keyPressed leaves it.
                        BunkerCanvas.setState(BunkerCanvas.this, 5);
                        BunkerCanvas.setTransitionTimer(BunkerCanvas.this, 50);

                    } else {

                        // wlacz wibracje jeden raz.
                        if (!BunkerCanvas.isVibrating(BunkerCanvas.this)) {

                            try {
                                // The vibrating flag keeps this 20 ms pulse to a single start per
                                // logo screen instead of one per frame.
                                DeviceControl.startVibra(100, 20);
                            } catch (Exception e) {
                            }

                            BunkerCanvas.setVibrating(BunkerCanvas.this, true);
                        }

                        // odswiez panel. 
                        repaint();

                    }

                    try {
                        // Fixed frame sleep here, because the timed gameplay sleep only runs in
                        // state 0.
                        Thread.sleep(frameDelay);
                    } catch (InterruptedException ex) {
                    }

                }

                if (BunkerCanvas.getState(BunkerCanvas.this) == 5) {

                    // The title screen uses no timer; it clears vibrating and repaints on each
                    // pass until keyPressed moves on.
                    BunkerCanvas.setVibrating(BunkerCanvas.this, false);
                    repaint();

                }

                if (BunkerCanvas.getState(BunkerCanvas.this) == 1) {
                    // Level panel countdown; below zero play resumes with state 0.
                    if (BunkerCanvas.decTransitionTimer(BunkerCanvas.this) < 0) {
                        BunkerCanvas.setState(BunkerCanvas.this, 0);
                    }

                    repaint();
                    try {
                        Thread.sleep(frameDelay);
                    } catch (InterruptedException ex) {
                    }

                }

                if (BunkerCanvas.getState(BunkerCanvas.this) == 4) {
                    // State 4 pauses the game, resets state to 0 so play continues once resumed,
                    // and hands the display to the midlet menu.
                    pauseGame();
                    // ustaw podstawowy status ekranu.
                    BunkerCanvas.setState(BunkerCanvas.this, 0);
                    Display.getDisplay(BunkerCanvas.getMidlet(self)).setCurrent(getMidlet(self).menu);
                }

                if (BunkerCanvas.getState(BunkerCanvas.this) == 2) {
                    // Game over: draws the final frame, ends the loop after this pass and keeps
                    // the higher of the stored record and this score.
                    repaint();
                    stopLoop();

                    // odswiez high score
                    if (getMidlet(self).recordScore < BunkerCanvas.getScore(BunkerCanvas.this)) {
                        getMidlet(self).recordScore = BunkerCanvas.getScore(BunkerCanvas.this);
                    }
                }
            }
        }

        public void stopLoop() {
            // Seen at the next check of running, which can come after a full frame or a 275 ms
            // paused sleep.
            running = false;
        }

        public void pauseLoop() {
            // Only the loop flag; pauseGame also updates the midlet flag that paint reads.
            paused = true;
        }

        public void resumeLoop() {
            paused = false;
        }
    }

    /**
     * Konstruktor klasy inicjalizuje podstawowe dane o grze.
     *
     * @param midlet
     */
    public BunkerCanvas(ParaMIDlet midlet, boolean justStarted) {
        // Builds a fresh level-0 game; the loop thread is created here but only runs after
        // startLoop.
        super();
        this.midlet = midlet;
        // Utworzyć wątek gry (uruchamiany przez startLoop)
        gameLoop = new GameLoop();

        width = getWidth();
        height = getHeight();


        // First spawn delay is 0..29 frames, without the 15-frame minimum used later.
        planeTimer = Math.abs(random.nextInt() % 30);
        initPlanesAndTroopers();

        // Ustaw state ekranu na logo jesli zostanie start, lub normalny
        // gameplay state.
        if (justStarted) {
            // A fresh launch shows the logo first; otherwise play starts straight away.
            state = 3;
        } else {
            state = 0;
        }

        // Logo countdown of 50 frames; the missiles array below gets width * 3 / 4 slots, for
        // example 96 on a 128-pixel-wide screen.
        transitionTimer = 50;

        // Inicjalizuj tablice pociskow
        missiles = new Shot[width * 3 / 4];

        // Gun point centred horizontally: a width of 128 gives 63.
        gunX = width / 2 - 1;
        // One pixel above the top of the bunker image as paint places it; needs bunkerImage and
        // sandImage loaded by the static initializer.
        gunY = height - bunkerImage.getHeight() - sandImage.getHeight() - 2;

        this.justStarted = justStarted;

    }

    /**
     * Przywrocenie stanu gry za pomoca wartosci zapisanych w atrybutach
     * dodatkowych
     */
    public BunkerCanvas(ParaMIDlet midlet, DataInputStream input) throws IOException {
        // Zainicjuj inne graficzne wartosci poprzez call do konstruktora
        this(midlet, false);
        // Reads values in exactly the order saveState writes them; a change to either must be
        // mirrored in the other.
        score = input.readInt();
        level = input.readInt();
        fuel = input.readInt();
        wave = input.readInt();

        // The stored value is 0 or 2, since saveState turns any other state into 0.
        state = input.readInt();
        aimIndex = input.readInt();
        // Arrays are rebuilt after level is read so their sizes match the saved level; these calls
        // also reset planesLeft, dronesLeft and the empty flags, which is why those are read from
        // the stream afterwards.
        initPlanesAndTroopers();
        initDronesAndBombs();
        planesLeft = input.readInt();
        dronesLeft = input.readInt();
        planeTimer = input.readInt();

        planesEmpty = input.readBoolean();
        troopersEmpty = input.readBoolean();
        dronesEmpty = input.readBoolean();
        bombsEmpty = input.readBoolean();

        int length;
        // Objects were saved packed, non-null entries only, so they refill slots 0 to length-1 and
        // the rest become null; a count is in the stream only when the group's flag is false.
        if (!planesEmpty) {
            length = input.readInt();
            for (int i = 0; i < planes.length; i++) {
                if (i < length) {
                    planes[i] = new Helicopter(this, input);
                } else {
                    planes[i] = null;
                }
            }
        } else {
            for (int i = 0; i < planes.length; i++) {
                planes[i] = null;
            }
        }

        // Same count-then-records layout for troopers.
        if (!troopersEmpty) {
            length = input.readInt();
            for (int i = 0; i < troopers.length; i++) {
                if (i < length) {
                    troopers[i] = new Trooper(this, input);
                } else {
                    troopers[i] = null;
                }
            }
        } else {
            for (int i = 0; i < troopers.length; i++) {
                troopers[i] = null;
            }
        }

        // Same layout for drones.
        if (!dronesEmpty) {
            length = input.readInt();
            for (int i = 0; i < drones.length; i++) {
                if (i < length) {
                    drones[i] = new Bomber(this, input);
                } else {
                    drones[i] = null;
                }
            }
        } else {
            for (int i = 0; i < drones.length; i++) {
                drones[i] = null;
            }
        }

        // Same layout for bombs, the last group in the stream.
        if (!bombsEmpty) {
            length = input.readInt();
            for (int i = 0; i < bombs.length; i++) {
                if (i < length) {
                    bombs[i] = new Bomb(this, input);
                } else {
                    bombs[i] = null;
                }
            }
        } else {
            for (int i = 0; i < bombs.length; i++) {
                bombs[i] = null;
            }
        }
    }

    /**
     * Zapisywanie stanu gry.
     */
    public void saveState(DataOutputStream output) throws IOException {
        // Writes score, level, fuel, wave, state, aim index, both remaining counts, the spawn
        // timer, the four empty flags, then for each non-empty group a count and each object's own
        // save data.
        output.writeInt(score);
        output.writeInt(level);
        output.writeInt(fuel);
        output.writeInt(wave);

        // Any state other than game over is stored as 0 so a restored game resumes in play; this
        // also changes the live state field.
        if (state != 2) {
            state = 0;
        }
        output.writeInt(state);
        output.writeInt(aimIndex);
        output.writeInt(planesLeft);
        output.writeInt(dronesLeft);
        output.writeInt(planeTimer);

        output.writeBoolean(planesEmpty);
        output.writeBoolean(troopersEmpty);
        output.writeBoolean(dronesEmpty);
        output.writeBoolean(bombsEmpty);

        int length = 0;
        // Non-null entries are counted first so the reader knows how many records follow: slots
        // [h, null, h] write 2 and then two records.
        if (!planesEmpty) {
            for (int i = 0; i < planes.length; i++) {
                if (planes[i] != null) {
                    length += 1;
                }
            }
            output.writeInt(length);
            for (int i = 0; i < planes.length; i++) {
                if (planes[i] != null) {
                    planes[i].save(output);
                }
            }
        }
        // Same count-then-records layout for troopers, drones and bombs; nothing is written for a
        // group whose flag is true.
        if (!troopersEmpty) {
            length = 0;
            for (int i = 0; i < troopers.length; i++) {
                if (troopers[i] != null) {
                    length += 1;
                }
            }
            output.writeInt(length);
            for (int i = 0; i < troopers.length; i++) {
                if (troopers[i] != null) {
                    troopers[i].save(output);
                }
            }
        }
        if (!dronesEmpty) {
            length = 0;
            for (int i = 0; i < drones.length; i++) {
                if (drones[i] != null) {
                    length += 1;
                }
            }
            output.writeInt(length);
            for (int i = 0; i < drones.length; i++) {
                if (drones[i] != null) {
                    drones[i].save(output);
                }
            }
        }
        if (!bombsEmpty) {
            length = 0;
            for (int i = 0; i < bombs.length; i++) {
                if (bombs[i] != null) {
                    length += 1;
                }
            }
            output.writeInt(length);
            for (int i = 0; i < bombs.length; i++) {
                if (bombs[i] != null) {
                    bombs[i].save(output);
                }
            }
        }
    }

    /**
     * Uruchommienie wątku zawierającego wszystkie operacje obsługi gry.
     */
    public void startLoop() {
        // A Java thread can be started only once, so each canvas can run its loop a single time.
        gameLoop.start();
    }

    /**
     * Zatrzyma wątek gry.
     */
    public void stopGame() {
        // Keeps the score as the record if it is higher, then asks the loop to stop.
        if (midlet.recordScore < score) {
            midlet.recordScore = score;
        }

        gameLoop.stopLoop();
    }

    /**
     * Zapauzuje gre.
     */
    public void pauseGame() {
        // Does nothing if already paused or on the game-over screen; otherwise freezes the loop,
        // sets the midlet flag that paint shows as a pause panel, and saves the record.
        if (!midlet.paused) {
            if (state != 2) {
                gameLoop.pauseLoop();
                midlet.paused = true;
                if (midlet.recordScore < score) {
                    midlet.recordScore = score;
                }
            }
        }
    }

    /**
     * Wznawia zapauzowaną grę.
     */
    public void resumeGame() {
        // Acts only when the midlet reports paused, keeping the loop flag and the midlet flag
        // together.
        if (midlet.paused) {
            gameLoop.resumeLoop();
            midlet.paused = false;
        }
    }

    /**
     * Metoda inicjalizuje rozgrywkę dla helikopterów i trooperów.
     */
    private void initPlanesAndTroopers() {
        // Ile samolotów będzie lecieć na ekran (im więcej, tym trudniej)
        planesLeft = 20 + (level * 2) * 2;

        // Inicjalizuj elementy poruszające się na ekranie
        planes = new Helicopter[Math.min(4 + (level * 2), 16)];
        // Helicopter slots grow by two per level from 4 up to the cap of 16 at level 6, and
        // planesLeft grows by 4 from 20; level 2 gives 8 slots, 16 trooper slots and 28
        // helicopters to send.
        troopers = new Trooper[planes.length * 2];

        // Pokazuj, czy tablice są puste, by nie robić niepotrzebnych operacji
        planesEmpty = false;
        // Marked non-empty so the game loop enters the helicopter phase.
        troopersEmpty = false;
        System.gc();
    }

    /**
     * Metoda inicjalizuje rozgrywkę dla dronów i pocisków.
     */
    private void initDronesAndBombs() {
        // Ile samolotów będzie lecieć na ekran (im więcej, tym trudniej)
        dronesLeft = 20 + (level * 2) * 2;

        // Halved: level 0 gives 20 / 2 = 10 drones, level 3 gives 32 / 2 = 16.
        dronesLeft = dronesLeft / 2;

        // Inicjalizuj elementy poruszające się na ekranie
        drones = new Bomber[Math.min((4 + (level * 2)) / 2, 16)];

        // Pokazuj, czy tablice są puste, by nie robić niepotrzebnych operacji
        dronesEmpty = false;
        bombsEmpty = false;

        // Drone slots are min((4 + 2 * level) / 2, 16), that is 2 + level until the cap, for
        // example 2 at level 0; bombs get one slot per drone slot.
        bombs = new Bomb[drones.length];
        System.gc();
    }

    /**
     * Metoda wykorzystywana przez Canvas do wyświetlania grafiki na ekranie.
     */
    protected void paint(Graphics g) {

        // Tło.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Sky fills the inside of the one-pixel border drawn later.
        g.setColor(0, 170, 238);
        g.fillRect(1, 1, width - 2, height - 2);

        // Rysuj chmury na tle
        dg.drawImage(cloudImage, 4, 12, Graphics.TOP | Graphics.LEFT, 0);

        // Cloud positions are fixed pixel coordinates and do not depend on width.
        dg.drawImage(cloudImage, 56, 9,
                Graphics.TOP | Graphics.LEFT, 0);

        dg.drawImage(cloudImage, 98, 20,
                Graphics.TOP | Graphics.LEFT, 0);

        dg.drawImage(cloudImage, 32, 40,
                Graphics.TOP | Graphics.LEFT, 0);

        dg.drawImage(cloudImage, 75, 36,
                Graphics.TOP | Graphics.LEFT, 0);

        // Mountain and sand are anchored to the bottom edge, one pixel above the border.
        dg.drawImage(mountainImage, 1, height - mountainImage.getHeight() - 1,
                Graphics.TOP | Graphics.LEFT, 0);

        dg.drawImage(sandImage, 2, height - sandImage.getHeight() - 1,
                Graphics.TOP | Graphics.LEFT, 0);

        // Bunker centred horizontally and resting on top of the sand.
        dg.drawImage(bunkerImage, width / 2 - bunkerImage.getWidth() / 2,
                height - bunkerImage.getHeight() - sandImage.getHeight() - 1,
                Graphics.TOP | Graphics.LEFT, 0);

        // Black barrel from the gun point to the selected aim offset.
        g.setColor(0, 0, 0);
        // Rysuj cel (lufę bazy)
        g.drawLine(gunX,
                gunY,
                gunX + aimVectors[aimIndex][0],
                gunY + aimVectors[aimIndex][1]);


        // Drawing order sets overlap: troopers, then helicopters, drones, bombs and finally shots
        // on top; the empty flags skip whole arrays.
        if (!troopersEmpty) {
            for (int i = 0; i < troopers.length; i++) {
                if (troopers[i] != null) {
                    troopers[i].draw(g);
                }
            }
        }
        if (!planesEmpty) {
            for (int i = 0; i < planes.length; i++) {
                if (planes[i] != null) {
                    planes[i].paint(g);
                }
            }
        }
        // Rysuj drony
        if (!dronesEmpty) {
            for (int i = 0; i < drones.length; i++) {
                if (drones[i] != null) {
                    drones[i].draw(g);
                }
            }
        }
        // Rysuj pociski
        if (!bombsEmpty) {
            for (int i = 0; i < bombs.length; i++) {
                if (bombs[i] != null) {
                    bombs[i].draw(g);
                }
            }
        }
        // Rysuj rakiety
        for (int i = 0; i < missiles.length; i++) {
            // Shots are drawn regardless of any flag, scanning every slot.
            if (missiles[i] != null) {
                missiles[i].draw(g);
            }
        }

        // Rysuj pasek paliwa.
        drawFuelBar(g, 5, 15);

        // Rysuj punkty
        dg.setARGBColor(0xAA000000);
        // Score right-aligned 5 pixels from the right edge, in the semi-transparent black set just
        // above.
        drawLabel(g, String.valueOf(score), width - 5, 5);
        g.setColor(0, 0, 0);

        // Narysuj granicę ekranu
        g.drawRect(0,
                0,
                width - 1,
                height - 1);

        // Narysuj linię między prawdziwym ekranem a tłem
        g.drawLine(0,
                height - sandImage.getHeight() - 1,
                this.getWidth(),
                height - sandImage.getHeight() - 1);

        // Wyświetl informacje o tym, że udało misię przejść do kolejnego poziomu
        if (state == 1) {
            // The number shown is level + 1, and the panel widens with its digit count: 64 for one
            // digit, 72 for two, 80 for three; from 1000 upward no panel is drawn.
            if (level + 1 < 10) {
                drawPanel("Poziom " + (level + 1), this.getWidth() / 2 - 32, this.getHeight() / 2 - 9, 64, 23, g);
            } else if (level + 1 < 100) {
                drawPanel("Poziom " + (level + 1), this.getWidth() / 2 - 36, this.getHeight() / 2 - 9, 72, 23, g);
            } else if (level + 1 < 1000) {
                drawPanel("Poziom " + (level + 1), this.getWidth() / 2 - 40, this.getHeight() / 2 - 9, 80, 23, g);
            }
        }

        // The pause panel follows the midlet flag, which pauseGame and resumeGame maintain.
        if (midlet.paused) {
            drawPanel("Pauza", this.getWidth() / 2 - 23, this.getHeight() / 2 - 9, 47, 23, g);
        }

        if (state == 2) {
            drawPanel("Koniec gry", this.getWidth() / 2 - 36, this.getHeight() / 2 - 9, 73, 23, g);
        }

        // Logo and title are drawn last and at the origin so they cover the game scene behind
        // them.
        if (state == 3) {
            dg.drawImage(logoImage, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
        }

        if (state == 5) {

            dg.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
        }
    }

    /**
     * Zwraca standardowy generator liczb pseudolosowych.
     */
    public Random randomGenerator() {
        return random;
    }

    private void drawLabel(Graphics g, String name, int topRightX, int topRightY) {
        // Anchored at its top-right corner, so longer text extends to the left.
        g.drawString(name, topRightX, topRightY, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Rysuje paliwo.
     */
    private void drawFuelBar(Graphics g, int x, int y) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Bar height is the screen minus the sand strip and 28 pixels: a 208-pixel screen with
        // 16-pixel sand gives h = 164.
        int h = height - sandImage.getHeight() - 5 - 3 - 20;

        // Green above 70, yellow above 30, red at 30 or below.
        if (fuel > 70) {
            dg.setARGBColor(0xAA00C000);
        } else if (fuel > 30) {
            dg.setARGBColor(0xAAC0C000);
        } else {
            dg.setARGBColor(0xAAC00000);
        }

        // The fill rises from the bottom of the outline: with h = 100 and fuel 75 the top offset
        // is 100 * 25 / 100 = 25 and the filled height 75.
        g.fillRect(x, y + (h * (100 - fuel) / 100), 5, h - (h * (100 - fuel) / 100));
        dg.setARGBColor(0xAA000000);
        // Outline one pixel outside the fill, 6 wide and h + 1 tall.
        g.drawRect(x - 1, y - 1, 6, h + 1);
    }

    /**
     * Wyswietla komunikat w ramce na srodku ekranu.
     */
    private void drawPanel(String txt, int x, int y, int width, int height, Graphics g) {
        // The width and height parameters hide the canvas fields of the same names inside this
        // method.
        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);

        g.setColor(0, 0, 50);
        g.drawRect(x, y, width, height);

        g.setColor(0, 0, 50);
        // MIDP treats anchor 0 as TOP | LEFT, so the text starts 5 pixels in from the box corner.
        g.drawString(txt, x + 5, y + 5, 0);
    }

    /**
     * Sprawdza, czy tablica helikopterów jest pusta.
     */
    private void refreshPlanesEmpty() {
        // Any non-null slot makes the array count as non-empty; the result replaces the flag.
        boolean empty = true;
        for (int i = 0; i < planes.length; i++) {
            if (planes[i] != null) {
                empty = false;
            }
        }
        planesEmpty = empty;
    }

    /**
     * Sprawdza, czy tablica spadochroniarzy jest pusta.
     */
    private void refreshTroopersEmpty() {
        // Same scan for troopers.
        boolean empty = true;
        for (int i = 0; i < troopers.length; i++) {
            if (troopers[i] != null) {
                empty = false;
            }
        }
        troopersEmpty = empty;
    }

    private void refreshDronesEmpty() {
        // Same scan for drones.
        boolean empty = true;
        for (int i = 0; i < drones.length; i++) {
            if (drones[i] != null) {
                empty = false;
            }
        }
        dronesEmpty = empty;
    }

    private void refreshBombsEmpty() {
        // Same scan for bombs.
        boolean empty = true;
        for (int i = 0; i < bombs.length; i++) {
            if (bombs[i] != null) {
                empty = false;
            }
        }
        bombsEmpty = empty;
    }

    /**
     * Key handling depends on state: in play keys steer, fire and pause; on game over the soft
     * keys return to the menu; on the title screen one soft key opens the menu and the other
     * starts play; other states ignore keys.
     */
    protected void keyPressed(int keyCode) {
        if (state == 0) { // Gra w toku.
            switch (keyCode) {
                // Wyjdz z gry do menu
                case -6:
                case -7:
                    // Codes -6 and -7, the soft keys per the title-screen notes below, pause play
                    // and hand the display to the menu.
                    pauseGame();
                    Display.getDisplay(midlet).setCurrent(midlet.menu);
                    break;
                case -4:
                    // Every steering or firing key also resumes a paused game.
                    if (midlet.paused) {
                        resumeGame();
                    }
                    // Right turn is asked for only below the last index; the loop then steps the
                    // barrel one index per frame.
                    if (aimIndex < aimVectors.length - 1) {
                        moveDir = 1;
                    } else {
                        moveDir = 2;
                    }
                    break;
                case -3:
                    if (midlet.paused) {
                        resumeGame();
                    }
                    // No bound check here; the loop stops the turn at index 0.
                    moveDir = 0;
                    break;
                // Strzały
                case -1:
                    if (midlet.paused) {
                        resumeGame();
                    }
                    // Firing stops any turn; the first null slot gets a shot from the gun point
                    // toward the barrel tip, and a slot whose shot has left the screen is cleared
                    // with i-- so the same slot is tested again and reused.
                    moveDir = 2;
                    for (int i = 0; i < missiles.length; i++) {
                        if (missiles[i] == null) {
                            missiles[i] = new Shot(this, gunX, gunY, gunX + aimVectors[aimIndex][0], gunY + aimVectors[aimIndex][1]);
                            // Pushing i past the end stops after a single shot.
                            i = missiles.length;
                        } else if (missiles[i] != null && !missiles[i].isOnScreen()) {
                            // zwolnione miejsce dostaje ten strzał
                            missiles[i--] = null;
                        }
                    }

                    // Each fire press costs one point while the score is positive, whether or not
                    // a free slot was found.
                    if (score > 0) {
                        score--;
                    }
                    break;
                case KEY_NUM1:
                case KEY_NUM4:
                case KEY_NUM7:
                    if (midlet.paused) {
                        resumeGame();
                    }
                    moveDir = 0;
                    break;
                case -2:
                // Down code and key 0 toggle pause.
                case KEY_NUM0:
                    if (midlet.paused) {
                        resumeGame();
                    } else {
                        pauseGame();
                    }
                    break;
                case KEY_NUM2:
                case KEY_NUM5:
                case KEY_NUM8:
                    if (midlet.paused) {
                        resumeGame();
                    }
                    moveDir = 2;
                    // Same shot logic as the other fire key.
                    for (int i = 0; i < missiles.length; i++) {
                        if (missiles[i] == null) {
                            missiles[i] = new Shot(this, gunX, gunY, gunX + aimVectors[aimIndex][0], gunY + aimVectors[aimIndex][1]);
                            i = missiles.length;
                        } else if (missiles[i] != null && !missiles[i].isOnScreen()) {
                            // zwolnione miejsce dostaje ten strzał
                            missiles[i--] = null;
                        }
                    }

                    if (score > 0) {
                        score--;
                    }
                    break;
                case KEY_NUM3:
                case KEY_NUM6:
                case KEY_NUM9:
                    if (midlet.paused) {
                        resumeGame();
                    }
                    // Same right-turn rule as the other right key.
                    if (aimIndex < aimVectors.length - 1) {
                        moveDir = 1;
                    } else {
                        moveDir = 2;
                    }
                    break;
            }
        } else if (state == 2) {
            // End Game
            if (keyCode == -6 || keyCode == -7) {
                // Only the soft keys leave the game-over screen; the loop has already stopped.
                Display.getDisplay(midlet).setCurrent(midlet.menu);
            }
        } else if (state == 5) {
            // LeftSoftKey key2
            if (keyCode == -6) {
                Display.getDisplay(midlet).setCurrent(midlet.menu);
            // RightSoftKey key3
            } else if (keyCode == -7) {
                // The right soft key starts play; the loop picks up state 0 on its next pass.
                state = 0;
            }
        }
    }

    /**
     * Statyczne metody dostępu do pól, używane przez wątek gry.
     */

    public static int getState(BunkerCanvas bc) {
        // These static accessors let GameLoop read and change this canvas's private fields, with
        // the instance passed in explicitly.
        return bc.state;
    }

    public static int getMoveDir(BunkerCanvas bc) {
        return bc.moveDir;
    }

    public static int getAimIndex() {
        return aimIndex;
    }

    public static int decAimIndex() {
        // Pre-decrement returning the new index; callers check the bound first.
        aimIndex--;
        return aimIndex;
    }

    public static int setMoveDir(BunkerCanvas bc, int dir) {
        bc.moveDir = dir;
        return dir;
    }

    public static int[][] getAimVectors() {
        return aimVectors;
    }

    public static int incAimIndex() {
        aimIndex++;
        return aimIndex;
    }

    public static int getScore(BunkerCanvas bc) {
        return bc.score;
    }

    public static int getWave(BunkerCanvas bc) {
        return bc.wave;
    }

    public static int nextWave(BunkerCanvas bc) {
        // Post-increment, so this returns the old wave number; the loop ignores it.
        return bc.wave++;
    }

    public static int getFuel(BunkerCanvas bc) {
        return bc.fuel;
    }

    public static int addFuel(BunkerCanvas bc, int fuel) {
        // Adds with no upper bound; the loop keeps the result under 100 by adding only when fuel
        // is below 65.
        bc.fuel += fuel;
        return bc.fuel;
    }

    public static int setFuel(BunkerCanvas bc, int fuel) {
        bc.fuel = fuel;
        return fuel;
    }

    public static ParaMIDlet getMidlet(BunkerCanvas bc) {
        return bc.midlet;
    }

    public static boolean isTroopersEmpty(BunkerCanvas bc) {
        return bc.troopersEmpty;
    }

    public static boolean isPlanesEmpty(BunkerCanvas bc) {
        return bc.planesEmpty;
    }

    public static int decPlaneTimer(BunkerCanvas bc) {
        // Pre-decrement, so the caller sees the new value; reaching -1 triggers a spawn.
        return --bc.planeTimer;
    }

    public static Helicopter[] getPlanes(BunkerCanvas bc) {
        return bc.planes;
    }

    public static int decPlanesLeft(BunkerCanvas bc) {
        // The spawn check tests this new, decremented value.
        return --bc.planesLeft;
    }

    public static int setPlaneTimer(BunkerCanvas bc, int pt) {
        bc.planeTimer = pt;
        return bc.planeTimer;
    }

    public static Random sharedRandom() {
        return random;
    }

    public static Trooper[] getTroopers(BunkerCanvas bc) {
        return bc.troopers;
    }

    public static int reduceFuel(BunkerCanvas bc, int i) {
        // Subtracts with no lower bound; a result at or below zero is what the loop treats as game
        // over.
        bc.fuel -= i;
        return bc.fuel;
    }

    public static Sound[] getSounds() {
        return sounds;
    }

    public static Shot[] getMissiles(BunkerCanvas bc) {
        return bc.missiles;
    }

    public static int addScore(BunkerCanvas bc, int i) {
        // Adds the reward and returns the new total.
        bc.score += i;
        return bc.score;
    }

    public static int getPlanesLeft(BunkerCanvas bc) {
        return bc.planesLeft;
    }

    public static void refreshPlanesEmpty(BunkerCanvas bc) {
        bc.refreshPlanesEmpty();
    }

    public static void refreshTroopersEmpty(BunkerCanvas bc) {
        bc.refreshTroopersEmpty();
    }

    public static void initDronesAndBombs(BunkerCanvas bc) {
        bc.initDronesAndBombs();
    }

    public static boolean isDronesEmpty(BunkerCanvas bc) {
        return bc.dronesEmpty;
    }

    public static boolean isBombsEmpty(BunkerCanvas bc) {
        return bc.bombsEmpty;
    }

    public static Bomber[] getDrones(BunkerCanvas bc) {
        return bc.drones;
    }

    public static int decDronesLeft(BunkerCanvas bc) {
        return --bc.dronesLeft;
    }

    public static Bomb[] getBombs(BunkerCanvas bc) {
        return bc.bombs;
    }

    public static int getGunX() {
        return gunX;
    }

    public static int getGunY() {
        return gunY;
    }

    public static int getDronesLeft(BunkerCanvas bc) {
        return bc.dronesLeft;
    }

    public static void refreshDronesEmpty(BunkerCanvas bc) {
        bc.refreshDronesEmpty();
    }

    public static void refreshBombsEmpty(BunkerCanvas bc) {
        bc.refreshBombsEmpty();
    }

    public static void initPlanesAndTroopers(BunkerCanvas bc) {
        bc.initPlanesAndTroopers();
    }

    public static int nextLevel(BunkerCanvas bc) {
        // Post-increment, returning the level before the increase.
        return bc.level++;
    }

    public static int setState(BunkerCanvas bc, int i) {
        bc.state = i;
        return bc.state;
    }

    public static int setTransitionTimer(BunkerCanvas bc, int tt) {
        bc.transitionTimer = tt;
        return bc.transitionTimer;
    }

    public static int decTransitionTimer(BunkerCanvas bc) {
        // Pre-decrement; the loop compares the new value with zero.
        return --bc.transitionTimer;
    }

    public static boolean setVibrating(BunkerCanvas bc, boolean vibrating) {
        // Sets the flag that keeps the logo vibration to a single start.
        bc.vibrating = vibrating;
        return bc.vibrating;
    }

    public static boolean isVibrating(BunkerCanvas bc) {
        return bc.vibrating;
    }
}
