/*
 * Boots the game once per MIDlet instance. startApp clears the pause flag and calls initGame,
 * which loads account data, connects to the server, starts the GameMain loop on its own thread,
 * wires both socket clients to the shared message handler, installs a StartScreen as the current
 * state and shows the canvas. The static initialized flag makes later startApp calls, such as a
 * resume after pauseApp, skip this setup.
 */
package main;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.MessageHandler;
import unnamed.ServerConnection;
import unnamed.SocketClient;
import unnamed.StartScreen;

public class GameMidlet extends MIDlet
{
	public static GameMidlet instance;
	private static GameMain gameLoop;
	private static boolean initialized;
	
	public static String VERSION = "1.1.7";
	
	// ============================================================
	// SERVER CONFIGURATION
	// ============================================================
	// Game server
	public static String IP = "203.0.113.10";
	public static int PORT = 14445;
	
	public static String IP2;
	public static int PORT2;
	// ============================================================
	
	public static boolean paused = false;
	
	public GameMidlet() {
		instance = this;
	}
	
	protected void destroyApp(boolean unconditional) {
	}
	
	protected void pauseApp() {
		paused = true;
	}
	

	public void startApp() {
		paused = false;
		initGame();
	}

	public final void exit() {
		GameScreen.running = false;
		// Clearing GameScreen.running ends the canvas loop at its next check before the MIDlet
		// reports itself destroyed.
		System.gc();
		notifyDestroyed();
	}
	
	public void initGame() {
		if(initialized)
			return;
		GameSession.loadAccountData();
		instance = this;
		ServerConnection.connect();		
		GameScreen.lastInputTime = System.currentTimeMillis();
		gameLoop = new GameMain();
		new Thread(gameLoop).start();
		SocketClient.getInstance().setListener(MessageHandler.getInstance());
		SocketClient.getSecondaryInstance().setListener(MessageHandler.getInstance());
		// Only the secondary client has resetOnConnect turned off; the primary keeps its default.
		SocketClient.getSecondaryInstance().resetOnConnect = false;
		StartScreen.init();
		GameMain.state = new StartScreen();
        GameScreen.showOn(instance);
        initialized = true;
	}
}
