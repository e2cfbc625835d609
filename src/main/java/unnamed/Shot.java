package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Single-pixel projectile that moves in hundredths of a pixel per frame.
 */
public class Shot {
		
	// referencja do BunkerCanvasa
	// potrzebna do szerokości/wysokości ekranu
    private BunkerCanvas canvas; 
    
	// położenie strzału
    private int x;
    private int y;
    
    // prędkość w setnych piksela na klatkę
    public int dx;
    public int dy;
    
    // część ułamkowa położenia (setne piksela)
    private int fracX;
    private int fracY;
    
/**
 * Constructor
 * 
 * @param game - Bunker Canvas object
 * @param fromX - x of the point the flight direction starts from
 * @param fromY - y of the point the flight direction starts from
 * @param toX - x of the shot's starting point, the direction runs from fromX to toX
 * @param toY - y of the shot's starting point, the direction runs from fromY to toY
 */

    public Shot(BunkerCanvas game, int fromX, int fromY, int toX, int toY) {
        this.canvas = game;
        
        int dx = toX - fromX;
        int dy = toY - fromY;
        // For example, from (60,100) to (60,90) gives length 10 and speed (0,-220), which is 2.2
        // pixels up per frame. The points must differ, or sqrt divides by zero.
        int length = sqrt(dx*dx + dy*dy);
        
        // 220 - prędkość strzału
        this.dx = 220 * dx / length;
        this.dy = 220 * dy / length;
        this.x = toX;
        this.y = toY;
    }
    
    // pierwiastek kwadratowy metodą Newtona (30 iteracji)
    private int sqrt(int a) {
    	//1/2 of the source value
        int sq = a/2;       
        int iterations=30;
        
        for(int i=0;i<iterations;i++) {
            sq=(sq+a/sq)/2;
        }
        return sq;
    }
    
    public int getX() { return x; }
    public int getY() { return y; }

    private void move() {
    	
        fracX += dx;
        fracY += dy;
        
        // Division and % keep the sign, so leftward and upward motion keeps its remainder.
        if(Math.abs(fracX)>=100) {
            this.x += fracX/100;
            fracX %= 100;
        }
        if(Math.abs(fracY)>=100) {
            this.y += fracY/100;
            fracY %= 100;
        }   
    }
    
    public void draw(Graphics g) {
        // The pixel uses the current colour, and the colour is restored afterwards.
        int prevColor = g.getColor();
        
		// narysowanie punktu
        g.drawLine(this.x, this.y, this.x, this.y);
        g.setColor(prevColor);
        // Moves after drawing, so the first frame shows the start point itself.
        move();
    }
    
    public boolean isOnScreen() {
    	
        // The outermost rows and columns count as off screen.
        if(x > 0 && x < canvas.getWidth()-1 && y>0 && y<canvas.getHeight()-1)
        	{ return true; } 
        else 
        	{ return false; }
    }
}
