/*
 * Models one enemy helicopter that enters from a side edge, crosses the screen with sub-pixel
 * horizontal speed while bouncing vertically, and may release a Trooper once its drop delay runs
 * out. The canvas calls paint each frame, which draws the current frame and then advances state
 * through update. After tryHit succeeds the helicopter stops moving and blinks until deathTimer
 * runs out, when isDead turns true. save and the stream constructor write and read the same fields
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

// Enemy helicopters with randomized directions
public class Helicopter 
{
   private BunkerCanvas canvas;
   
   /**
    * Static but reassigned by every constructor, so all instances share the most recently supplied
    * generator.
    */
   static private Random rnd;
   
   private int speedX;
   private int speedY;
   
   private int x;
   private int y;
   
   // Sub-pixel accumulators in 1/100ths of a pixel
   private int subX;
   private int subY;
   private int flipTimer;
   
   private int dropDelay;
   
   private int deathTimer;
   
   static private Image[] frames;
   private int frame = 0;
   private int width;
   private int height;
   
   private int maxX;
   
   private int groundY;
   
   private boolean dead   = false;
   private boolean readyToDrop = false;
   private boolean dropped = false;
   private boolean hit    = false;
   
   /**
    * Loads the four animation frames once for all instances.
    */
   static
   {
      try
      {
         frames = new Image[4];
         for (int i=0; i<frames.length; ++i)
         {
            frames[i] = Image.createImage("/Heli"+i+".png");
         }         
      }
      catch (IOException ioEx)
      {
      }
   }
   
   public Helicopter(BunkerCanvas parent)
   {
      canvas = parent;
      
      rnd = canvas.randomGenerator();
      
      width  = frames[0].getWidth();
      height = frames[0].getHeight();
      
      maxX = canvas.getWidth()-1;
         
      // 35% of screen height
      groundY = canvas.getHeight()*35/100;
      
      // The remainders span -59..59 and -29..29; after the random sign and the 85 or 50 offset
      // added below, horizontal speed is 85..144 hundredths of a pixel per update.
      speedX = rnd.nextInt()%60;
      speedY = rnd.nextInt()%30;
         
      if (Math.abs(rnd.nextInt()) % 2 == 1)
         speedX = -speedX;
         
      if (Math.abs(rnd.nextInt()) % 2 == 0)
         speedY = -speedY;
         
      // A zero speed takes the else branch, so it starts at the right edge moving left.
      if (speedX>0) 
      {
         x = -width;
         speedX = speedX+85;
      }
      else          
      {
         x = maxX;
         speedX = speedX-85;
      }
         
      if (speedY>0) 
         speedY = speedY+50;
      else 
         speedY = speedY-50;
      
      // Start at least 22 pixels from the top
      y = Math.abs(rnd.nextInt()%(groundY-height-2)) + 2 + 20;
         
      flipTimer = Math.abs(rnd.nextInt()%(20));
         
      // Random delay up to the screen width
      dropDelay = Math.abs(rnd.nextInt()%(maxX-width+1) + width);
         
      deathTimer = 6;
      
      dropped = false;
      readyToDrop = false;
      hit     = false;
      dead    = false;
   }
   
   // Deserializer with reinitialization
   public Helicopter(BunkerCanvas parent, DataInputStream dis) throws IOException
   {
      // Runs the random initialization first, then overwrites every saved field from the stream.
      this(parent);
      speedX      = dis.readInt();
      speedY      = dis.readInt();
      x           = dis.readInt();
      y           = dis.readInt();
      subX        = dis.readInt();
      subY        = dis.readInt();
      flipTimer   = dis.readInt();
      dropDelay   = dis.readInt();
      deathTimer  = dis.readInt();
      frame       = dis.readInt();
      dead        = dis.readBoolean();
      readyToDrop = dis.readBoolean();
      dropped     = dis.readBoolean();
      hit         = dis.readBoolean();
   }
   
   // Serializer
   public void save(DataOutputStream dos) throws IOException
   {
      dos.writeInt(speedX);
      dos.writeInt(speedY);
      dos.writeInt(x);
      dos.writeInt(y);
      dos.writeInt(subX);
      dos.writeInt(subY);
      dos.writeInt(flipTimer);
      dos.writeInt(dropDelay);
      dos.writeInt(deathTimer);
      dos.writeInt(frame);
      dos.writeBoolean(dead);
      dos.writeBoolean(readyToDrop);
      dos.writeBoolean(dropped);
      dos.writeBoolean(hit);
   }
   
   public boolean tryHit(int tx, int ty)
   {
      // Inclusive box test; only the first hit returns true, so each helicopter scores once.
      if (tx>=x && tx<=(x+width-1) && ty>=y && ty<=(y+height-1) && !hit)
      {
         hit = true;
         return true;
      }
      else
         return false;
   }
   
   public boolean isDead()
   {
      return dead;
   }
   
   public boolean isHit()
   {
      return hit;
   }
   
   public Trooper drop()
   {
      dropped = true;
      return new Trooper(x + width/2, y+height/2, canvas);
   }
   
   public boolean canDrop()
   {
      // Requires a full sprite width of margin from each side edge.
      return (readyToDrop && !dropped && x>=width && x <=(maxX-width));
   }
   
   private void update()
   {
      subX += speedX;
      subY += speedY;
      
      if (hit)
      {
         if (--deathTimer<0)
         {
            dead = true;
         }
      }
      else
      {
         // Move by whole pixels taken from the sub-pixel accumulators
         if (Math.abs(subX)>=100) x += subX/100;
         // Since && binds tighter than ||, this is (moving up and y>=22 with a full pixel pending)
         // or (moving down with its bottom above groundY+20); otherwise the step is applied
         // reversed, pushing it back inside that band.
         if ((Math.abs(subY)>=100) && ((y>= 22) && (speedY<0)) || ((y+height<=(groundY+20)) && (speedY>0))) 
            y += subY/100;
         else
            y -= subY/100;
               
         // Keeps the signed remainder, e.g. subX=-230 moves x by -2 and leaves -30.
         subX %= 100;
         subY %= 100;
         
         // Leaving the screen also marks it dead, without a hit.
         if ((x+width<0) || (x>maxX))
         {  
            dead = true;
            return;
         }
         
         // Vertical direction reverses every 21 updates after a random first interval of 0..19.
         if (--flipTimer<0)
         {
            flipTimer = 20;
            speedY = -speedY;
         }
         
         if (!dropped && --dropDelay<0) 
            readyToDrop = true;
      }
   }
   
   public void paint(Graphics g)
   {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      
      // Cycles frames 0..3 while flying; freezes on the frame held when hit.
      frame = (!hit) ? (frame+1)%4 : frame;      
      
      // Image flipped horizontally when moving left; blinks while hit
      if (speedX>0)
      {
         // deathTimer parity shows the sprite on alternate updates, producing the blink.
         if (!hit || (deathTimer%2==0))
            dg.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT, 0);
      }
      else
      {
         if (!hit || (deathTimer%2==0))
            dg.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
      }
      
      // State advances after drawing, so each frame shows the position from the previous update.
      update();
   }
}
