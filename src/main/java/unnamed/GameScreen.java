/*
 * Full-screen canvas base that maps device pixels to a logical grid divided by
 * ScaledGraphics.scale and runs the frame loop. Subclasses supply the input handlers and update;
 * run calls update and WalkControl.update every frame, repaints at most every 100 ms and sleeps
 * out the rest of BossTracker.frameInterval. The loop ends when running is cleared, or when the
 * server is still not connected 5 seconds after lastInputTime unless ConnectionGuard holds the
 * connection.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import main.GameMain;
import main.GameMidlet;

// Base screen class for game rendering
public abstract class GameScreen extends Canvas implements Runnable
{
  public static boolean running = false;
  private static long lastRepaint = 0;
  public static long lastInputTime;
  
  public static void showOn(GameMidlet midlet) {
	  Display.getDisplay(midlet).setCurrent(GameMain.screen);
  }
  
  public GameScreen() {
	  setFullScreenMode(true);
	  ScaledGraphics.scale = 1;
  }
  

  public int getWidth() {
		return getCols();
	}
	public int getHeight() {
		return getRows();
	}

  public final int getCols() {
	  // Rounds up so a partial scaled column still counts; 241 pixels at scale 2 gives 121.
	  return super.getWidth() / ScaledGraphics.scale + (super.getWidth() % ScaledGraphics.scale == 0 ? 0 : 1);
  }
  
  public final int getRows() {
	  return super.getHeight() / ScaledGraphics.scale + (super.getHeight() % ScaledGraphics.scale == 0 ? 0 : 1);
  } 

  protected final void pointerDragged(int x, int y) {
	 // Pointer positions are divided with truncation into the same logical units.
	 onDrag(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
  }
  
  protected final void pointerPressed(int x, int y) {
	  onPress(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
  }
  
  protected final void pointerReleased(int x, int y) {
	  onRelease(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
  }
  
  protected abstract void onDrag(int x, int y);
  
  protected abstract void onPress(int x, int y);
  
  protected abstract void onRelease(int x, int y);
  
  protected abstract void update();
         
  public void run()
  {
	  try {
		  Thread.sleep(100);
	  }
	  catch (Exception e) {}
	  running = true;
	  while (running)
	  {
		  // Stop when still not connected 5 seconds after start
		  if (!ServerConnection.connected && !ConnectionGuard.holdConnection) {
			  if (System.currentTimeMillis() - lastInputTime >= 5000) {
				  ServerConnection.disconnect();
				  return; // Stop loop
			  }
		  }
		  long tick = System.currentTimeMillis();
		  update();
		  WalkControl.update();
		  if (GameSession.active && BossTracker.pendingRedraw) {
			  GameSession.onActivity();
		  }
		  if (System.currentTimeMillis() - lastRepaint >= 100) {
			  lastRepaint = System.currentTimeMillis();
			  repaint();
			  serviceRepaints();
		  }
		  long elapsed = System.currentTimeMillis() - tick;
		  try {
			if (elapsed < BossTracker.frameInterval) {
			  long sleepStart;
			  do {
				  sleepStart = System.currentTimeMillis();
				  // The sleep repeats until the full remaining time has passed, covering early
				  // wakeups; frameInterval 30 and a 12 ms frame sleep 18 ms.
				  Thread.sleep(BossTracker.frameInterval - elapsed);
			  }
			  while (System.currentTimeMillis() - sleepStart < BossTracker.frameInterval - elapsed);
			} 
			else {
			  // An overrunning frame still yields for 1 ms.
			  Thread.sleep(1);
			} 
		  } catch (Exception e) {
			  e.printStackTrace();
		  } 
		}
  }
}
