/*
 * Drops a trooper from a spawn point: it falls fast until a random delay opens its parachute, then
 * drifts slower until its bottom reaches groundY, where the parachute closes and it reports
 * landed. Each call to draw advances one frame before painting. After tryHit succeeds, it blinks
 * for deathTimer frames and then isGone is true. save and the stream constructor handle ten fields
 * in the same order.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Trooper {
	
	private static Random random;
	
	/**
	 * Index 0 is the image without a parachute and index 1 the image with one; imageIndex selects
	 * between them.
	 */
	private static Image[] 
			images = new Image[2];
	
	// canvas - referencja do obiektu klasy BunkerCanvas
	// uzyte dla generatora liczb losowych i wysokosci ekranu
	private BunkerCanvas canvas;
	
	private int x, y, width, height;
	
	/**
	 * Czy spadochron jest otwarty, czy zamkniety?
	 */
	private boolean parachuteOpen;
	
	private int imageIndex;
	
	// poziom ziemi
	private int groundY;
	
	private int fracY;
	private int openDelay;
	
	private boolean 
		landed = false,
		shot = false;
	
	private int deathTimer;
	
	private boolean gone = false;
	
	/**
	 * groundY lies 3 pixels above the bottom row of the canvas.
	 */
	public Trooper(int x, int y, BunkerCanvas c) {
		this.x = x;
		this.y = y;
		canvas = c;
		random = c.randomGenerator();
		parachuteOpen = false;
		imageIndex = 0;
		loadSize();
		groundY = c.getHeight()-1-3;
		// Frames of free fall before the parachute opens. For example, with groundY 200 and y 20,
		// the remainder is 0 to 180, two thirds of it is 0 to 120, and adding 29 gives 29 to 149.
		openDelay = (Math.abs(random.nextInt()%(groundY-y+1)))*2/3+29;
		deathTimer = 6;
	}
	
	public Trooper(BunkerCanvas c, DataInputStream dis) throws IOException {
        // The delegated constructor consumes one random number; loadSize runs again afterwards
        // because the restored imageIndex may select the parachute image.
        this(0, 0, c);
        this.x = dis.readInt();
        this.y = dis.readInt();
        this.imageIndex = dis.readInt();
        this.fracY = dis.readInt();
        this.openDelay = dis.readInt();
        this.deathTimer = dis.readInt();
        this.parachuteOpen = dis.readBoolean();
        this.landed = dis.readBoolean();
        this.shot = dis.readBoolean();
        this.gone = dis.readBoolean();
        loadSize();
    }
	
    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(x);
        dos.writeInt(y);
        dos.writeInt(imageIndex);
        dos.writeInt(fracY);
        dos.writeInt(openDelay);
        dos.writeInt(deathTimer);
        dos.writeBoolean(parachuteOpen);
        dos.writeBoolean(landed);
        dos.writeBoolean(shot);
        dos.writeBoolean(gone);
    }
    
    public boolean tryHit(int trajectoryX, int trajectoryY) {
    	if( (trajectoryX>=x && trajectoryX<=x+width-1) &&
    			(trajectoryY>=y && trajectoryY<=y+height-1) && !shot) {
       		
    		shot = true;
    		return true;
    	}
    	return false;
    }
    
    public void draw(Graphics g) {
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    	
    	
    	
    	update();
    	
    	if(!shot || deathTimer%2==0) dg.drawImage(images[imageIndex], x, y, 
    			Graphics.TOP | Graphics.LEFT, 0);
    }
    
    public boolean isGone() { return gone; }
    public boolean isShot() { return shot; }
    
    public boolean hasLanded() {    	
    	return landed; 
    	}

    public void openParachute() {
    	if(!parachuteOpen) {
    		imageIndex = 1;
    		parachuteOpen = true;
    		int width = images[imageIndex].getWidth();
    		int height = images[imageIndex].getHeight();
    		// Keeps the trooper centred and its bottom fixed. For example, going from 8x10 to
    		// 16x20 moves x by -4 and y by -10.
    		this.x += (this.width-width)/2;
    		this.y += this.height-height;
    		this.width = width;
    		this.height = height;    		
    	}
    }
     
    public void closeParachute() {
    	if(parachuteOpen) {
    		imageIndex = 0;
    		parachuteOpen = false;
    		int width = images[imageIndex].getWidth();
    		int height = images[imageIndex].getHeight();
    		this.x += (this.width-width)/2;
    		this.y += this.height-height;
    		this.width = width;
    		this.height = height;    		
    	}
    }
    
    private void update() {
    	if(shot) {
    		if(--deathTimer<0) {
    			gone = true;
    		}
    	} else {
	    	// The parachute slows the fall from 90 to 30 hundredths of a pixel per frame.
	    	if(parachuteOpen) fracY += 30;
	    	else fracY += 90;
	    	
	    	if(fracY>=100) {
	    		// The position stops advancing once the bottom reaches groundY, while the fraction
	    		// is still reduced.
	    		if(y+height<groundY) y += fracY/100;
	        	fracY %= 100;
	    	}
	    	
	    	if(--openDelay<0 && !parachuteOpen) openParachute();
	    	
	    	// Landing is counted only with an open parachute, so a trooper that reaches the ground
	    	// first waits there until openDelay runs out.
	    	if(parachuteOpen && y+height >= groundY) {
	    		closeParachute();
	    		landed = true;	    		
	    	}
    	}
    }

	static {

		try {
			images[0] = Image.createImage("/Trooper_no_para.png");
			images[1] = Image.createImage("/Trooper_para.png");
		} catch (IOException ex) {
	    } 

	}
    
	/**
	 * The hit box and the parachute placement both use this size, taken from the current image.
	 */
	private void loadSize() {
		width = images[imageIndex].getWidth();
		height = images[imageIndex].getHeight();
	}
	
}
