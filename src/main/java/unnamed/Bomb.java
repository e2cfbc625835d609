/*
 * Moves a bomb in a straight line from its start toward a target point at a fixed speed in
 * hundredths of a pixel per frame. It sets landed once its bottom reaches groundY plus 2. After
 * tryHit succeeds, it blinks for a few frames and then reports exploded. Each call to draw
 * advances one frame before painting, and save and the stream constructor handle the same twelve
 * fields in the same order.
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

public class Bomb {
	
    /**
     * Shared by all bombs and reassigned from the canvas by each constructor.
     */
    private static Random random;

    private static Image image = null; 
    // odwołanie do obiektu BunkerCanvas
    private BunkerCanvas canvas;
    
    // polozenie i rozmiar
    private int x, y, width, height;
    
    // predkosc
    private int dx, dy, fracX, fracY;   
    
    // miejsce, do którego bomba musi spaść
    private int targetX;
    /**
     * Landing line: the bomb has landed once its bottom edge reaches this value plus 2.
     */
    private int groundY;
    private boolean hit = false;
    // licznik migania po trafieniu
    private int timer;

    private boolean exploded = false;
    
    /**
     * Sets the speed to 270 hundredths of a pixel per frame along the line to the target. For
     * example, a start of (0,0) and a target of (30,40) give a length of 50, so dx is 162 and dy
     * is 216.
     */
    public Bomb(BunkerCanvas c, int startX, int startY, int trgtX, int trgtY) {
        canvas = c;
        random = c.randomGenerator();
        width = image.getWidth();
        height = image.getHeight();
		targetX = trgtX;
		groundY = trgtY;
        int dx = trgtX - startX;
        int dy = trgtY - startY;
        int length = sqrt(dx*dx + dy*dy);
        this.dx = 270 * dx / length;
        this.dy = 270 * dy / length;
        x = startX;
        y = startY;
        // Number of blink frames that remain after a hit.
        timer = 6;
    }
    
    public Bomb(BunkerCanvas c, DataInputStream dis) throws IOException {
        // The placeholder points only get canvas, random and size set up; every position and speed
        // field is then overwritten from the stream.
        this(c,0,0,10,10);
        x = dis.readInt();
        y = dis.readInt();
        dx = dis.readInt();
        dy = dis.readInt();
        fracX = dis.readInt();
        fracY = dis.readInt();
        targetX = dis.readInt();
        groundY = dis.readInt();
        timer = dis.readInt();
        hit = dis.readBoolean();
        exploded = dis.readBoolean();
        landed = dis.readBoolean();
    }
    
    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(x);
        dos.writeInt(y);
        dos.writeInt(dx);
        dos.writeInt(dy);
        dos.writeInt(fracX);
        dos.writeInt(fracY);
        dos.writeInt(targetX);
        dos.writeInt(groundY);
        dos.writeInt(timer);
        dos.writeBoolean(hit);
        dos.writeBoolean(exploded);
        dos.writeBoolean(landed);
    }
    
    /**
     * Inclusive bounding-box test on the current image; only the first hit returns true.
     */
    public boolean tryHit(int trajectoryX, int trajectoryY) {
    	if( (trajectoryX>=x && trajectoryX<=x+width-1) &&
    			(trajectoryY>=y && trajectoryY<=y+height-1) && !hit) {
    		
    		hit = true;
    		return true;
    	}
    	return false;     
    }
    
    /**
     * Metoda rysujaca bombe na ekranie
     */
    public void draw(Graphics g) {
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    	
    			                
    	update();
    	
    	// While hit, the image is drawn only on even timer values, which makes it blink.
    	if(!hit || timer%2==0) dg.drawImage(image, x, y, 
    			Graphics.TOP | Graphics.LEFT, 0);
    	
    }
    
    private boolean landed = false;
    
    /**
     * Sprawdza czy bomba spadla na ziemie
     * 
     * @return Bomb landed? 
     */
    public boolean hasLanded() {    	
    	return landed;
    }
    
    /**
     * Sprawdza czy wybuch trafionej bomby dobiegl konca
     * 
     * @return Czy bomba wybuchla?
     */
    public boolean isExploded() {
    	return exploded;    	
    }
    
    /**
     * Sprawdza czy Bomba zostala trafiona (wybucha w powietrzu)
     * 
     * @return Bomb is exploding? (middle-air)
     */
    public boolean isHit() {
    	return hit;
    	
    }
    
    /**
     * Metoda ustawia atrybut hit na parametr
     * 
     * @param parameter Czy bomba wybuchla
     */
    public void setHit(boolean parameter){
    	hit=parameter;
    }
    
    private void update() {
        if(hit) {
        	// Starting from 6, the seventh frame after the hit takes the timer to -1 and sets
        	// exploded.
        	if(--timer<0) exploded = true;
        } else {
        	
        	fracX += dx;
        	fracY += dy;

        	
        	// Whole pixels move out of the accumulator and the remainder keeps its sign. For
        	// example, fracX 162 moves x by 1 and leaves 62; adding 162 again gives 224, which
        	// moves x by 2 and leaves 24.
        	if(Math.abs(fracX)>=100) {
        		x += fracX/100;
        		fracX %= 100;        		
        	}
        	if(Math.abs(fracY)>=100) {
        		y += fracY/100;
        		fracY %= 100;        		
        	}

        	if(y+height >= groundY+2) {		
        		landed = true;
        	}
            
        }
    }
    static {
        try {
            image = Image.createImage("/Bomb.png");
        } catch(IOException e) {}
    }
    
    /**
     * Integer square root by Newton's method, with a fixed 30 iterations starting from half the
     * input; for example 2500 settles at 50.
     */
    private int sqrt(int a) {
        int sq = a/2;       
        int iterations = 30;
        for(int i=0;i<iterations;i++) {
            sq=(sq+a/sq)/2;
        }
        return sq;
    }

}
