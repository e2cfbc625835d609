/*
 * Flies a bomber across the screen from the edge its random direction picks, wobbling vertically
 * within a band above groundY. After a random delay it may drop one bomb, which dropBomb aims at a
 * given point. It is gone once it leaves the screen or finishes blinking after being shot. draw
 * paints first and then advances one frame, and save and the stream constructor handle thirteen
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

public class Bomber {
	
    private static Random random;
    
    private static Image image;
    
	// odwołanie do obiektu klasy BunkerCanvas
    private BunkerCanvas canvas;
    
    private int width, height;
    
    /**
     * maxX is the last pixel column; groundY, at 35% of the canvas height, bounds the bottom of
     * the flight band.
     */
    private int maxX;
    private int groundY;
    
    // speedX, speedY
    private int vx, vy;
    
    // positionX, positionY
    private int x, y;
    
    // fractional X i Y
    private int fracX,  fracY;

    private int flipTimer;
    private int dropDelay;
    
    private int timer;    
    
    // nie ma go
    private boolean gone = false;
    
    private boolean dropAllowed = false;
    private boolean dropped = false;
    private boolean shot = false;

    // Constructor for Bomber
	public Bomber(BunkerCanvas c) {
		canvas = c;
		random = c.randomGenerator();
		width = image.getWidth();
		height = image.getHeight();
		maxX = c.getWidth()-1;
		groundY = c.getHeight()*35/100;

		// nextInt() % 90 gives -89 to 89 and % 45 gives -44 to 44; these are made into speeds
		// further below.
		vx = random.nextInt()%90;  	
		vy = random.nextInt()%45;
		
		// zmiana znaku z 50% szansa
		if(Math.abs(random.nextInt())%2==1) {
			vx = -vx;
		}
		
		if(Math.abs(random.nextInt())%2==0) {
			vy = -vy;
		}			

		// A right-moving bomber starts fully off the left edge at speed 86 to 174; any other
		// starts at the last column moving left at -85 to -174.
		if(vx>0) {
			x = -width;
			vx += 85;
		}
		else {
			x = maxX;
			vx -= 85;
		}

        // The vertical speed ends up between 51 and 94 in magnitude, or exactly -50 when the
        // random value was 0.
        if(vy>0) vy += 50;
        else vy -= 50;		

        // Start height runs from 17 up to groundY minus height plus 14.
        y = (Math.abs(random.nextInt()%(groundY-height-2)))+2+15;
        flipTimer = Math.abs(random.nextInt()%20);
        // Number of frames before a drop is allowed, taken as an absolute value.
        dropDelay = Math.abs(random.nextInt()%(maxX-width+1)+width);
        timer = 6;
        
    }
	
	// odtworzenie stanu z zapisu
    public Bomber(BunkerCanvas c, DataInputStream dis)	throws IOException {
        // The delegated constructor consumes random numbers and then has every state field
        // overwritten from the stream.
        this(c);
        this.vx = dis.readInt();
        this.vy = dis.readInt();
        this.x = dis.readInt();
        this.y = dis.readInt();
        this.fracX = dis.readInt();
        this.fracY = dis.readInt();
        this.flipTimer = dis.readInt();
        this.dropDelay = dis.readInt();
        this.timer = dis.readInt();
        this.gone = dis.readBoolean();
        this.dropAllowed = dis.readBoolean();
        this.dropped = dis.readBoolean();
        this.shot = dis.readBoolean(); 
    }
    
    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(vx);
        dos.writeInt(vy);
        dos.writeInt(x);
        dos.writeInt(y);
        dos.writeInt(fracX);
        dos.writeInt(fracY);
        dos.writeInt(flipTimer);
        dos.writeInt(dropDelay);
        dos.writeInt(timer);
        dos.writeBoolean(gone);
        dos.writeBoolean(dropAllowed);
        dos.writeBoolean(dropped);
        dos.writeBoolean(shot);
    }
	
	/**
	 * Hit method
	 * 
	 * @param trajectoryX
	 * @param trajectoryY
	 * @return true if target has been hit
	 */
    public boolean tryHit(int trajectoryX, int trajectoryY) {
    	if((trajectoryX>=x && trajectoryX<=x+width-1) &&
    			(trajectoryY>=y && trajectoryY<=y+height-1) && !shot) {
    		
    		shot = true;
    		return true;
    	}
    	return false;
    }
    
    public boolean isGone() {
    	return this.gone; 
    	}
    
    public boolean isShot() { 
    	return shot; 
    	}
    
    public Bomb dropBomb(int trgtX, int trgtY) {
        dropped = true;
        return new Bomb(canvas, x+width/2, y+height/2, trgtX, trgtY);
    }
    
    /**
     * Allows only one bomb, after the delay, and only while x is at least the width plus a quarter
     * of the screen away from either edge.
     */
    public boolean canDrop() {
        return ( (dropAllowed) && (!dropped) && 
        		(x>=width+canvas.getWidth()/4
        				&& x<=maxX-width-canvas.getWidth()/4) );
    }

	private void update() {
		fracX += vx;
		fracY += vy;
		
		if(shot) {
			if(--timer<0) gone = true;
		} else {			
			if( (Math.abs(fracX)>=100) ) x += fracX/100;
			
            // Moves in the direction of vy only inside the band, that is y of 17 or more when
            // rising or bottom at most groundY plus 15 when falling; otherwise it steps the
            // opposite way, back into the band.
            if( ((Math.abs(fracY)>=100) && (y>=17 && vy<0 || 
            		y+height<=groundY+15 && vy>0)) ) y += fracY/100;
            else y -= fracY/100;
            
            fracX %= 100;
            fracY %= 100;  

            // Leaving either side marks the bomber gone and skips the flip and drop timers.
            if(x+width<0 || x>maxX) {
            	gone=true;
            	return;
			}

            // Reverses vertical direction after a random first interval of 1 to 20 frames and then
            // every 21 frames.
            if(--flipTimer<0) {
                flipTimer = 20;
                vy = -vy;
            }

            if( (!dropped) && (--dropDelay<0) ) dropAllowed = true;
            
		}
	}
    
    public void draw(Graphics g) {
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    	
    	// Left-moving bombers are drawn with the image mirrored horizontally.
    	if(vx>0) {
    		if(!shot || timer%2==0) dg.drawImage(image, x, y, 
    				Graphics.TOP | Graphics.LEFT, 0);
    	}
    	else {
    		
    		if(!shot || timer%2==0) dg.drawImage(image, x, y, 
    				Graphics.TOP | Graphics.LEFT, 
    				DirectGraphics.FLIP_HORIZONTAL);
    	}
    	// Runs after painting, unlike Bomb and Trooper, which update before they paint.
    	update();
    }
    
	static {
		try {
			image = Image.createImage("/Bomber.png");
		} catch (IOException ex) {
		}
	}

}
