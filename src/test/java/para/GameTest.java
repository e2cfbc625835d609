/*
 * Plays a running game through the Phone helper: each test presses keys or calls the canvas's
 * static accessors, then polls until the game loop shows the result. Each test starts with play(),
 * which stores the Phone so the @After hook can end the MIDlet. The tests that plant helicopters,
 * troopers, bombers or bombs pause the game first, so the loop cannot move or replace them during
 * setup, and resume it with key '0'. Output from the stubbed vibration and sound classes is
 * cleared with Phone.printed() before the action and then awaited.
 */
package para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.Bomb;
import unnamed.BunkerCanvas;
import unnamed.Shot;

public class GameTest {

    /**
     * Assigned by play(); it stays null if a test fails before play() returns.
     */
    private Phone phone;

    @After
    public void exit() {
        // The @After hook runs whether the test passed or failed, and the null check covers a test
        // that never reached play().
        if (phone != null) phone.exit();
    }

    /**
     * Starts the MIDlet, waits past the logo and the title until the state awaited as "play", and
     * returns the canvas then shown.
     */
    private BunkerCanvas play() {
        phone = Phone.play();
        return phone.game();
    }

    private static Shot lastShot(BunkerCanvas game) {
        Shot last = null;
        // The loop walks the whole array, so it returns the non-null shot at the highest index, or
        // null when every slot is empty.
        for (Shot s : BunkerCanvas.getMissiles(game)) if (s != null) last = s;
        return last;
    }

    @Test
    public void gunTurnsToTheEndOfItsArcAndShootsAlongTheBarrel() {
        BunkerCanvas game = play();
        phone.key('1');
        // Key '1' turns the gun left until index 0, where the move direction reads 2, the value
        // this test also expects at the right end.
        phone.await("left end", () -> BunkerCanvas.getAimIndex() == 0 && BunkerCanvas.getMoveDir(game) == 2);
        phone.key(Phone.RIGHT);
        // Waiting for index 3 or more proves the gun has left the end before '5' fires.
        phone.await("turning right", () -> BunkerCanvas.getAimIndex() >= 3);
        phone.key('5');
        phone.await("a shot", () -> lastShot(game) != null);
        int aim = BunkerCanvas.getAimIndex();
        Phone.sleep(200);
        // The same index 200 ms after the shot shows that firing stopped the turn.
        assertEquals("stopped", aim, BunkerCanvas.getAimIndex());
        // An index below 9, the value Phone.aimUp uses for straight up, must send the shot left
        // and up, so both dx and dy are negative.
        assertTrue("along the barrel", aim < 9 && lastShot(game).dx < 0 && lastShot(game).dy < 0);
        // A shot costs one point (see the 5 to 4 step below), but at a score of 0 the score stays
        // 0.
        assertEquals("never below 0", 0, BunkerCanvas.getScore(game));

        BunkerCanvas.addScore(game, 5);
        phone.key(Phone.UP);
        // 5 points minus one for the shot fired by UP gives 4.
        phone.await("a point for the shot", () -> BunkerCanvas.getScore(game) == 4);
        phone.key('9');
        // Key '9' turns the gun right to index 18, the other end of the arc.
        phone.await("right end", () -> BunkerCanvas.getAimIndex() == 18 && BunkerCanvas.getMoveDir(game) == 2);

        // wszystkie miejsca zajęte przez strzały, które wyleciały poza ekran
        Shot gone = new Shot(game, 0, 0, -10, -10);
        // No slot is null, so the next shot can only land in slot 0 if the game frees that slot;
        // the check requires a shot there other than gone.
        Phone.fill(BunkerCanvas.getMissiles(game), gone, gone);
        phone.key('5');
        phone.await("a shot in the freed place", () -> BunkerCanvas.getMissiles(game)[0] != null && BunkerCanvas.getMissiles(game)[0] != gone);
    }

    @Test
    public void helicoptersDropParatroopersWhoseLandingCostsFuel() throws Exception {
        BunkerCanvas game = play();
        // The first trooper shows that helicopters are dropping, so the pause below stops a loop
        // already in play.
        phone.await("a paratrooper", () -> BunkerCanvas.getTroopers(game)[0] != null);
        phone.pause();
        // Slot 0 is empty and every other slot gets a helicopter at (0, 30) built from
        // hand-written saved state.
        Phone.fill(BunkerCanvas.getPlanes(game), null, Phone.helicopter(game, 0, 30));
        // spadochron otwiera się od razu; bez niego nie wyląduje
        Phone.fill(BunkerCanvas.getTroopers(game), Phone.trooper(game, 20, 200, 0), null);
        // Clears earlier output so awaitPrinted sees only what the landing prints.
        Phone.printed();
        phone.key('0');
        phone.await("landing", () -> BunkerCanvas.getTroopers(game)[0] == null);
        // One landing takes the fuel from 100 to 80.
        assertEquals(80, BunkerCanvas.getFuel(game));
        phone.awaitPrinted("vibra 100 ms", "sound 700 Hz 50 ms");
    }

    @Test
    public void shotHelicopterScoresTenAndParatrooperFive() throws Exception {
        BunkerCanvas game = play();
        phone.pause();
        Phone.aimUp();
        int x = BunkerCanvas.getGunX(), y = BunkerCanvas.getGunY();
        // aimUp sends the shot along x = gunX, so a helicopter at x - 8, 40 pixels above the gun
        // is in its path.
        Phone.fill(BunkerCanvas.getPlanes(game), Phone.helicopter(game, x - 8, y - 40), Phone.helicopter(game, 0, 30));
        Phone.fill(BunkerCanvas.getTroopers(game), null, null);
        phone.key('2');
        phone.await("helicopter hit", () -> BunkerCanvas.getScore(game) == 10);
        BunkerCanvas.getTroopers(game)[0] = Phone.trooper(game, x - 1, y - 30, 999);
        phone.key('2');
        // The second shot takes the score from 10 to 9, and the trooper adds 5.
        phone.await("paratrooper hit", () -> BunkerCanvas.getScore(game) == 9 + 5);
        phone.await("paratrooper gone", () -> BunkerCanvas.getTroopers(game)[0] == null);
        // Fuel is still 100 because nothing reached the bunker.
        assertEquals(100, BunkerCanvas.getFuel(game));
    }

    @Test
    public void bombersComeAfterTheHelicoptersAndBombTheBunker() {
        BunkerCanvas game = play();
        // toBombers empties the helicopter and trooper arrays and the helicopter counter, then
        // resumes until bombers exist.
        phone.toBombers(game);
        Phone.printed();
        phone.await("a bomber", () -> BunkerCanvas.getDrones(game)[0] != null);
        phone.await("a bomb", () -> BunkerCanvas.getBombs(game)[0] != null);
        phone.await("bomb on the bunker", () -> BunkerCanvas.getFuel(game) < 100);
        // The first drop below 100 lands at exactly 50, so one bomb costs 50 fuel.
        assertEquals(50, BunkerCanvas.getFuel(game));
        // A bomb hit plays 500 Hz, while a landing plays 700 Hz.
        phone.awaitPrinted("vibra 100 ms", "sound 500 Hz 50 ms");
    }

    @Test
    public void shotBomberScoresFifteenAndBombTen() throws Exception {
        BunkerCanvas game = play();
        phone.toBombers(game);
        phone.pause();
        Phone.aimUp();
        int x = BunkerCanvas.getGunX(), y = BunkerCanvas.getGunY();
        Phone.fill(BunkerCanvas.getDrones(game), Phone.bomber(game, x - 10, y - 40), Phone.bomber(game, 0, 30));
        Phone.fill(BunkerCanvas.getBombs(game), null, null);
        phone.key('2');
        // A bomber hit is worth 15.
        phone.await("bomber hit", () -> BunkerCanvas.getScore(game) == 15);
        Bomb bomb = Phone.bomb(game, x - 1, y - 30, 0, 999);
        BunkerCanvas.getBombs(game)[0] = bomb;
        phone.key('2');
        // The second shot takes 15 to 14 and the bomb adds 10.
        phone.await("bomb hit", () -> BunkerCanvas.getScore(game) == 14 + 10);
        phone.await("bomb exploded", () -> BunkerCanvas.getBombs(game)[0] == null);
        // The exploded flag is set on the bomb object even after its slot is cleared.
        assertTrue(bomb.isExploded());
        assertEquals(100, BunkerCanvas.getFuel(game));
    }

    @Test
    public void nextLevelComesWithMoreHelicopters() {
        BunkerCanvas game = play();
        // The helicopter array length is read before the level changes, for the comparison after
        // it.
        int helicopters = BunkerCanvas.getPlanes(game).length;
        phone.toBombers(game);
        phone.pause();
        while (BunkerCanvas.getDronesLeft(game) > 0) BunkerCanvas.decDronesLeft(game);
        Phone.fill(BunkerCanvas.getDrones(game), null, null);
        Phone.fill(BunkerCanvas.getBombs(game), null, null);
        phone.key('0');
        // The state awaited as "Poziom 2" comes first, then play resumes in state 0.
        phone.await("Poziom 2", () -> BunkerCanvas.getState(game) == 1);
        phone.await("level 2", () -> BunkerCanvas.getState(game) == 0);
        assertTrue(BunkerCanvas.getPlanes(game).length > helicopters);
        assertTrue(BunkerCanvas.getPlanesLeft(game) > 20);
        assertFalse(BunkerCanvas.isPlanesEmpty(game));
    }

    @Test
    public void everyThousandPointsRepairsTheBunker() {
        BunkerCanvas game = play();
        BunkerCanvas.setFuel(game, 40);
        Phone.printed();
        BunkerCanvas.addScore(game, 1000);
        // 1000 points repair 35: fuel goes from 40 to 75.
        phone.await("35 back", () -> BunkerCanvas.getFuel(game) == 75);
        phone.awaitPrinted("vibra 100 ms");
        BunkerCanvas.setFuel(game, 65);
        Phone.sleep(200);
        // Fuel set to 65 stays 65 with the score still at 1000, so the repair happens once per
        // thousand, not while the score is at or above it.
        assertEquals("once a thousand", 65, BunkerCanvas.getFuel(game));
        BunkerCanvas.addScore(game, 1000);
        // The second thousand brings 65 + 35, exactly 100.
        phone.await("filled from 65", () -> BunkerCanvas.getFuel(game) == 100);
    }
}
