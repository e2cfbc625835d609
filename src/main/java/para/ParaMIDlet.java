/*
 * Runs the game's MIDlet lifecycle around a BunkerCanvas. The constructor first restores the best
 * score, the vibration and sound flags and any saved game from the record store. It then builds
 * the menu, the settings list and three text forms, all of which report to commandAction. On the
 * first start the fresh canvas is shown and its loop started; later starts show the menu instead.
 * From the menu the player can swap in the restored game, start a new one or toggle settings, and
 * destroyApp writes the score, the flags and the game state back as a single record.
 */
package para;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BunkerCanvas;

/**
 * application class for Para game
 *
 */
public class ParaMIDlet extends MIDlet implements CommandListener {

    /**
     * The canvas that the menu's back command returns to; it is replaced when a new game starts or
     * when the restored game is swapped in.
     */
    private BunkerCanvas game;
    /**
     * The game rebuilt by loadRecord from the stored record, kept aside until menu entry 0 swaps
     * it in; null when nothing was stored or once it has been used.
     */
    private BunkerCanvas savedGame;
    public boolean paused = false;
    
    /**
     * Both flags are read from and written to the record and flipped from the settings list.
     */
    public boolean vibrationOn;
    public boolean soundOn;

    public List menu;
    private String[] menuItems;
    private Command backCommand;
    private Command selectCommand;
    private Form instructionsForm;
    private Form recordForm;
    
    private List settingsList;    
    private String settingsItems[];
    
    /**
     * Best score, stored as the first int of the record and shown as the single item of
     * recordForm.
     */
    public int recordScore;
    
    /**
     * Tells the first startApp call apart from later ones that follow pauseApp.
     */
    private boolean started = false;
    private boolean recordBusy = false;
       
    /**
     * Index 0 marks an enabled setting and index 1 a disabled one in the settings list.
     */
    public static Image[] checkImages;
    /**
     * One icon per menu entry, in the same order as menuItems, because the List constructor pairs
     * them by index.
     */
    public static Image[] menuIcons;
    
    private Form aboutForm;

    public ParaMIDlet() {
        
        // Must run first, because recordForm and the settings list below read recordScore,
        // vibrationOn and soundOn, which it sets.
        loadRecord();
        // The startup canvas is created with true, while a new game chosen from the menu is
        // created with false.
        game = new BunkerCanvas(this, true);
        
        // The indices 0 to 6 are the case numbers that commandAction switches on, so reordering
        // these strings means reordering those cases and menuIcons too.
        menuItems = new String[7];
        menuItems[0] = "Kontynuacja";
        menuItems[1] = "Nowa gra";
        menuItems[2] = "Ustawienia";
        menuItems[3] = "Rekord";
        menuItems[4] = "Instrukcje";
        menuItems[5] = "O grze";
        menuItems[6] = "Wyjdź";
   
        // If any image fails to load, the exception is ignored and that array is not assigned.
        try {
           checkImages = new Image[]{Image.createImage("/yes.png"), Image.createImage("/no.png")};
           
           menuIcons = new Image[]{Image.createImage("/menu1.png"), Image.createImage("/menu0.png"),
                   Image.createImage("/menu4.png"), Image.createImage("/menu3.png"), Image.createImage("/menu2.png"),
                   Image.createImage("/menu5.png"), Image.createImage("/menu6.png")};
            
        } catch (IOException ex) {}
        
        menu = new List("Menu", Choice.IMPLICIT, menuItems, menuIcons); 
        // The same back and select commands are shared by every screen; commandAction tells
        // screens apart by the Displayable it receives.
        backCommand = new Command("Wróc", Command.EXIT, 1);
        selectCommand = new Command("Wybierz", Command.OK, 1);
        
        menu.addCommand(backCommand);
        menu.addCommand(selectCommand);
        menu.setCommandListener(this);

        instructionsForm = new Form("Instrukcje");
        instructionsForm.append("Gra polega na obronie bunkra przed nalotem wrogich helikopterów i bombowców."
        		+ " Każdy helikopter może w dowolnym momencie zrzucić spadochroniarza, a każdy bombowiec - bombę."
        		+ " Każdy spadochroniarz, który zdoła wylądowąć lub każda bomba, która trafi w bunkier, osłabią Twoje umocnienia. "
        		+ "Nie dopuść do tego i staraj się zestrzelić wszystko, co tylko możesz." 
       			+ " Uważaj jednak, gdyż za każdy oddany strzał tracisz jeden cenny punkt, więc strzelanie na ślepo nie ma sensu."
       			+ " Po każdym tysiącu punktów część umocnień jest odnawiana.\n\n1,4,7 - w lewo\n3,6,9 - w prawo\n2,5,8 - stop/strzal\n0 - pauza");
        instructionsForm.addCommand(backCommand);
        instructionsForm.setCommandListener(this);
        
        recordForm = new Form("Rekord");
        recordForm.addCommand(backCommand);
        recordForm.setCommandListener(this);
        // recordForm holds exactly one item, the score text, which case 3 of commandAction
        // replaces.
        recordForm.append(String.valueOf(recordScore));
        
        aboutForm = new Form("O grze");
        aboutForm.append("Gra wyprodukowana przez Nordsoft\n\n"
        		+ "www.nordsoft.example\n\nWszystkie prawa zastrzeżone\n\n"
        		+ "autor: Jan Kowalski");
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
        
        settingsItems = new String[2];
        // Item 0 is vibration and item 1 is sound, matching the cases in commandAction; each icon
        // shows the flag that loadRecord set.
        settingsList = new List("Ustawienia", Choice.IMPLICIT);
        if(vibrationOn) settingsList.append("Wibracje", checkImages[0]);
        else settingsList.append("Wibracje", checkImages[1]);
        if(soundOn) settingsList.append("Dźwięk", checkImages[0]);
        else settingsList.append("Dźwięk", checkImages[1]);
        settingsList.addCommand(backCommand);
        settingsList.addCommand(selectCommand);
        settingsList.setCommandListener(this);
        
        paused = false;
        
    }

    protected void startApp() {
    	// czy aplikacja uruchamiana przy starcie
    	
        if(!started) {
            // Switches the backlight on at full level; destroyApp sets it back to 0.
            DeviceControl.setLights(0, 100);
            Display.getDisplay(this).setCurrent(game);
            // The loop is started here only on the first start; later starts go through the menu
            // instead.
            game.startLoop();
            started = true;
        } else {
            // After a pause the player returns to the menu rather than straight into the game.
            Display.getDisplay(this).setCurrent(menu);
        }
        
    }

    protected void pauseApp() {
        game.pauseGame();
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) {
        // The canvas is stopped and the backlight turned off before the record is saved and the
        // platform is told the MIDlet has ended.
        game.stopGame();
        DeviceControl.setLights(0, 0);
        saveRecord();
        notifyDestroyed();
    }

    /**
     * Dispatches first on the screen and then on the command; any pair not listed below is
     * ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if(d == menu) {
            if(c == selectCommand) {
                switch(menu.getSelectedIndex()) {
                    case 0:
                        // When a restored game exists, the running canvas is stopped and the
                        // restored one becomes current with its own loop, so only one loop runs.
                        if(savedGame != null) {
                            game.stopGame();
                            game = savedGame;
                            savedGame = null;
                            System.gc();
                            paused = false;
                            game.startLoop();
                        }
                        // Whichever branch was taken, the game is paused before it is shown.
                        game.pauseGame();
                        Display.getDisplay(this).setCurrent(game);
                        break;
                    case 1:
                        // Stops any restored game that is still waiting, so that saveRecord later
                        // writes the new game rather than the old one.
                        if(savedGame != null) {
                            savedGame.stopGame();
                            savedGame = null;
                        }
                        game.stopGame();
                        game = new BunkerCanvas(this, false);
                        game.startLoop();
                        System.gc();
                        paused = false;
                        Display.getDisplay(this).setCurrent(game);
                        break;
                    case 2:
                        Display.getDisplay(this).setCurrent(settingsList);
                        break;
                    case 3:
                        // Adding the current score and then deleting item 0 leaves the form with
                        // one item holding the up-to-date score.
                        recordForm.append(String.valueOf(recordScore));
                        recordForm.delete(0);
                        Display.getDisplay(this).setCurrent(recordForm);
                        break;
                    case 4:
                        Display.getDisplay(this).setCurrent(instructionsForm);
                        break;
                    case 5:
                        Display.getDisplay(this).setCurrent(aboutForm);
                        break;
                    case 6:
                        // destroyApp also calls notifyDestroyed, so choosing this entry ends the
                        // MIDlet.
                        destroyApp(true);
                        break;
                }
            } else if(c == backCommand) {
                // Back from the menu shows the current game; when its justStarted flag is set,
                // resumeGame is called first.
                if(!game.justStarted) {
	                Display.getDisplay(this).setCurrent(game);
                }
	            else {
	                game.resumeGame();
	                Display.getDisplay(this).setCurrent(game);
                }
            }
        } else if(d == instructionsForm && c == backCommand) {
            Display.getDisplay(this).setCurrent(menu);
        } else if(d == recordForm && c == backCommand) {
            Display.getDisplay(this).setCurrent(menu);
        } else if(d == settingsList) {
            if(c == backCommand) {
                Display.getDisplay(this).setCurrent(menu);
            } else if(c == selectCommand) {
                switch(settingsList.getSelectedIndex()) {                    
                    case 0:
                        // The flag and its icon change at once, but the new value reaches the
                        // record store only when saveRecord runs from destroyApp.
                        vibrationOn = !vibrationOn;
                        if(vibrationOn) settingsList.set(0, "Wibracje", checkImages[0]);
                        else settingsList.set(0, "Wibracje", checkImages[1]);
                        break;
                    case 1:
                        soundOn = !soundOn;
                        if(soundOn) settingsList.set(1, "Dźwięk", checkImages[0]);
                        else settingsList.set(1, "Dźwięk", checkImages[1]);
                        break;
                }
            }
        } else if(d == aboutForm && c == backCommand) {
            Display.getDisplay(this).setCurrent(menu);
        }
    }
    
    /**
     * Record layout: int score, boolean vibration, boolean sound, then the game's own state;
     * loadRecord reads in the same order, so both must change together.
     */
    private void saveRecord() {
        recordBusy = true;
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(recordScore);
            dos.writeBoolean(vibrationOn);
            dos.writeBoolean(soundOn);
            (savedGame != null ? savedGame : game).saveState(dos);
        } catch(IOException e) {}
        
        byte[] recordData = baos.toByteArray();
        
        try {
            RecordStore rs = RecordStore.openRecordStore("BUNKIER", true);
            // Keeps one record: it deletes the ID just below getNextRecordID, the most recently
            // added record, and then adds a new one. For example, after the first save with ID 1
            // the next ID is 2, so the next save deletes 1 and adds 2.
            if(rs.getNumRecords() != 0) rs.deleteRecord(rs.getNextRecordID()-1);
            rs.addRecord(recordData, 0, recordData.length);
            rs.closeRecordStore();
        } catch(RecordStoreException e) {}
        
        recordBusy = false;
    }
    
    /**
     * Reads the newest record; an empty store gives score 0, both flags on and no restored game.
     */
    private void loadRecord() {
        recordBusy = true;
        byte[] recordData = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("BUNKIER", true);
            if(rs.getNumRecords() != 0) recordData = rs.getRecord(rs.getNextRecordID()-1);
            rs.closeRecordStore();
        } catch(RecordStoreException e) {}
        
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        if(recordData != null) bais = new ByteArrayInputStream(recordData);
        if(bais != null) dis = new DataInputStream(bais);
        try {
            if(dis != null) {
                recordScore = dis.readInt();                 
                vibrationOn = dis.readBoolean();
                soundOn = dis.readBoolean();
                
                // The rest of the stream is handed to BunkerCanvas, which rebuilds the game from
                // what saveState wrote.
                savedGame = new BunkerCanvas(this, dis);
            } else {                
                recordScore = 0;
                vibrationOn = true;
                soundOn = true;
                
                savedGame = null;
            }
        } catch(IOException e) {}
        
        recordBusy = false;
    }
}
