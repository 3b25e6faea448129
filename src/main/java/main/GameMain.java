package main;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseScreen;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.GameState;
import unnamed.MapUtil;
import unnamed.MessageHandler;
import unnamed.Overlay;
import unnamed.Prefs;
import unnamed.ScaledGraphics;
import unnamed.StartScreen;

/**
 * The game canvas and loop: GameScreen.run calls update, then repaints. paint draws the current
 * state, then the screens stacked over it. Keys and pointer land in the static input fields.
 */
public class GameMain extends GameScreen
{
	public static GameMain screen;
	public static BaseScreen state;
	public static StartScreen stateLogin;
	public static GameState stateGame;
	public static int menuIndex;

	public static int frameCount;
	public static int screenWidth = 176;
	public static int screenHeight = 176;
	// Vertical shift of sprites drawn over the map
	public static int barOffset = 0;
	public static boolean dialogMode;

	// Key slots: 0-9 digits, 2/4/6/8 also the arrows, 5 fire, 12 left soft, 13 right soft
	public static boolean[] keys = new boolean[14];
	public static boolean pointerDown, pointerPressed, pointerReleased;
	public static int pointerX, pointerY;

	public static Overlay messageQueue = new Overlay();
	public static Overlay sidePanel = new Overlay();

	public boolean active;
	private ScaledGraphics graphics;

	public GameMain() {
		screen = this;
		dialogMode = hasPointerEvents();
		screenWidth = getWidth();
		screenHeight = getHeight();
		messageQueue.enabled = true;
	}

	protected void showNotify() {
		active = true;
	}

	protected void hideNotify() {
		active = false;
	}

	/** The top of GameState.screens, else the current state. */
	public static BaseScreen topScreen() {
		if (!GameState.screens.empty()) {
			return (BaseScreen) GameState.screens.peek();
		}
		return state;
	}

	protected void update() {
		frameCount++;
		screenWidth = getWidth();
		screenHeight = getHeight();
		MessageHandler.getInstance().process();
		BaseScreen top = topScreen();
		if (top == null) {
			return;
		}
		try {
			if (!GameMidlet.paused) {
				top.update();
			}
			top.handleInput();
			GameSession.monitorStall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		if (graphics == null) {
			graphics = new ScaledGraphics();
		}
		graphics.setGraphics(g);
		resetClip(graphics);
		graphics.setColor(0);
		graphics.fillRectScaled(0, 0, screenWidth, screenHeight);
		try {
			if (state != null) {
				state.render(graphics);
			}
			for (int i = 0; i < GameState.screens.size(); i++) {
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				resetClip(graphics);
				((BaseScreen) GameState.screens.elementAt(i)).render(graphics);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void keyPressed(int keyCode) {
		lastInputTime = System.currentTimeMillis();
		BaseScreen top = topScreen();
		if (top != null) {
			top.onKey(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		int index = keyIndex(keyCode);
		if (index >= 0) {
			keys[index] = false;
		}
	}

	/** Maps a key code to its slot in keys, or -1. */
	public int keyIndex(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return keyCode - KEY_NUM0;
		}
		if (keyCode == -6) {
			return 12;
		}
		if (keyCode == -7) {
			return 13;
		}
		try {
			switch (getGameAction(keyCode)) {
			case UP: return 2;
			case DOWN: return 8;
			case LEFT: return 4;
			case RIGHT: return 6;
			case FIRE: return 5;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	protected void onPress(int x, int y) {
		lastInputTime = System.currentTimeMillis();
		pointerX = x;
		pointerY = y;
		pointerDown = true;
		pointerPressed = true;
		pointerReleased = false;
	}

	protected void onDrag(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	protected void onRelease(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerPressed = false;
		pointerReleased = true;
	}

	public static boolean isInside(int x, int y, int w, int h) {
		return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
	}

	/** Clears keys and pointer flags so one press is handled once. */
	public static void consumeInput() {
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
		}
		pointerDown = false;
		pointerPressed = false;
		pointerReleased = false;
	}

	public static void resetClip(ScaledGraphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** Stores where the character stands in the record store. */
	public static void saveProgress() {
		Prefs.put("map", String.valueOf(MapUtil.mapId));
		Prefs.put("zone", String.valueOf(MapUtil.zoneId));
	}

	public static void shutdown() {
		GameScreen.running = false;
	}
}
