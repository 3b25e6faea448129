/*
 * Drives an automated boss hunt through updateBoss, which picks the visible listed boss with the
 * lowest positive hp as currentBoss, handles targeting and a one-time skill-slot setup, then on
 * every 20th frame runs a five-state machine whose indices match stateNames. The states walk to
 * queued maps, scan their zones in steps of zoneStep, move into a reported boss zone and, from
 * state 4, broadcast the location to clientIds. Sightings arrive two ways: parseBossMessage queues
 * maps from announcement text into waitingZones, and handleMessage turns an isboss private message
 * into bossLocation. All state is static and is also read by drawDebugInfo.
 */
package unnamed;

import java.util.Vector;

import main.GameMain;

public final class BossTracker {
	private static BossTracker instance;
	/**
	 * Decremented once per countdown second in updateBoss; reaching zero forces both sockets to
	 * disconnect, after which it is reset to 15.
	 */
	public static int lagCounter = 30;
	/**
	 * Target frame length in milliseconds that GameScreen.run sleeps toward.
	 */
	public static long frameInterval = 30;
	/**
	 * Index into stateNames: 0 waits, 1 travels to the first queued map, 2 scans its zones, 3
	 * moves to bossLocation, 4 reports the found boss.
	 */
	private static int state = 0;
	/**
	 * Zone that state 1 requests on arriving at a queued map; state 2 starts only once zoneId
	 * equals it.
	 */
	public static int targetZone = -1;
	public static boolean autoEnabled = true;
	public static boolean pendingRedraw = false;
	

	// State variables
	private static int countdown = 30;
	/**
	 * Item template ids that processTimers uses again whenever their status effect is not active,
	 * polled at most every 3 seconds.
	 */
	public static int[] autoItemIds = new int[0];
	private static long lastReportTime = 0;
	private static long lastCheckTime = 0;
	private static long lastStatusTime = 0;
	private static long lastItemPollTime = 0;
	private static long lastCountdownTime = 0;
	private static long lastStateTime = 0;
	/**
	 * State 2 requests zoneId + zoneStep each step, so with 3 and a start in zone 0 it visits 3,
	 * 6, 9 until the next value reaches the zone list length.
	 */
	public static int zoneStep = 3;
	private static long lastStateTick = 0;
	/**
	 * Reassigned on every updateBoss call; null when no matching boss with positive hp is in
	 * GameState.characters.
	 */
	public static GameContext currentBoss = null;
	
	// State names for display
	private static String[] stateNames = {
		"Wait Boss",
		"Về khu",
		"Dò khu", 
		"Vào khu",
		"Send khu"
	};

	// Names of the tracked bosses
	private static String[] bossNames = {
		"Bojack",
		"Yangya",
		"Bido",
		"Kogu",
		"Super Bojack",
		"Bujin"
	};
	  
	// Boss tracking

	private static IntPair bossLocation = null; // x = map, y = zone
	public static boolean mapUnlocked = true;
	/**
	 * Character ids that receive the isboss private message on each 3-second step of state 4.
	 */
	public static long[] clientIds = new long[0];
	private static long lastBossCheck = 0;

	// Maps waiting to be searched
	private static Vector waitingZones = new Vector();
	public static long maxTime = 100000000L;
	public static int mode = 0;
	// The isnhat setting
	public static int counter = 0;

	public static BossTracker getInstance() {
		if (instance == null) {
			instance = new BossTracker();
		}
		return instance;
	}

	

	public static void onTick() {

	}

	/**
	 * Sends message 2007 as quantity_mapId, where quantity comes from the last inventory slot
	 * holding template 457, or 0 if none; 12 of that item on map 5 sends 12_5.
	 */
	private static void reportStatus() {
		int zone = 0;
		int map = MapUtil.mapId;

		// Take the quantity of item 457
		for (int i = 0; i < GameContext.getPlayer().items.length; i++) {
			Item item = GameContext.getPlayer().items[i];
			if (item != null && item.template.index == 457) {
				zone = item.quantity;
			}
		}

		// Send status to server
		ServerConnection.sendUserMessage(2007, zone + "_" + map);
	}

	/**
	 * True while in state 4 with a boss present, or whenever mapUnlocked is false.
	 */
	public static boolean isMapLocked() {
		// Locked while sending a found boss, or when map movement is disabled
		if ((currentBoss != null && state == 4) || !mapUnlocked) {
			return true;
		}

		return false;
	}

	/**
	 * Linear scan of the player's inventory; returns the first slot whose template index equals
	 * id, or null.
	 */
	public static Item findItem(int id) {
		for (int i = 0; i < GameContext.getPlayer().items.length; i++) {
			Item item = GameContext.getPlayer().items[i];
			if (item != null && item.template.index == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * For each id in autoItemIds that is in the inventory with an inactive status key, sends item
	 * action (0, 1, slot index, -1); an empty list skips the poll entirely.
	 */
	private static void processTimers(long currentTime) {
		if (autoItemIds.length > 0 && currentTime - lastItemPollTime > 3000) {
			lastItemPollTime = currentTime;
			
			// Check all autoitem ids in sequence
			for (int i = 0; i < autoItemIds.length; i++) {
				Item item = findItem(autoItemIds[i]);
				if (item != null && !StatusCheck.isActive(item.template.statusKey)) {
					MobManager.getInstance().sendItemAction((byte)0, (byte)1, (byte)item.index, (short)-1);
				}
			}
		}
	}

	/**
	 * Saves the current map and zone, so states 3 and 4 treat the spot where currentBoss was seen
	 * as the target.
	 */
	private static void createMapState() {
		bossLocation = new IntPair(MapUtil.mapId, MapUtil.zoneId);
	}
	
	/**
	 * Takes the boss name between BOSS and the spawn phrase and the map name after the last
	 * marker, so BOSS Bujin vừa xuất hiện tại X yields Bujin and X. Any exception, such as
	 * substring failing on a missing marker, is printed and the text ignored.
	 */
	public static void parseBossMessage(String msg) {
		try {
			String text = msg;
			int bossIndex = text.indexOf("BOSS ");
			int spawnIndex = text.indexOf(" vừa xuất hiện tại");
			String bossString = text.substring(bossIndex + 5, spawnIndex);
			String zoneString = text.substring(text.indexOf("tại ") + 4).trim();
			boolean isSuperBojack = bossString.equals("Super Bojack");
			
			// Only Bujin and Super Bojack are tracked
			if (!bossString.equals("Bujin") && !isSuperBojack) return;
			
			GameState.getInstance().addMessage(
					"Boss " + bossString + " tại " + zoneString, 0);
			int zoneId = -1;
			// Map names are matched case-insensitively; a name not in MapUtil.mapNames queues
			// nothing.
			for (int i = 0; i < MapUtil.mapNames.length; i++) {
				if (MapUtil.mapNames[i].equalsIgnoreCase(zoneString)) {
					zoneId = i;
					break;
				}
			}

			if (zoneId != -1) {
				// Map 39 is handled as map 42
				if (zoneId == 39) {
					zoneId = 42;
				}
				Integer zoneObj = new Integer(zoneId);
				boolean alreadyInList = waitingZones.contains(zoneObj);
				// A map already queued is skipped only for Super Bojack; a repeated Bujin
				// announcement adds the same map again.
				if (alreadyInList && isSuperBojack) return;
				waitingZones.addElement(zoneObj);
			}
		} catch (Exception e) {
			// Parse error
			e.printStackTrace();
		}
	}

	/**
	 * Peeks the head of the queue without removing it; -1 when empty.
	 */
	private static int getWaitingZone() {
		if (waitingZones.size() == 0) {
			return -1;
		}

		// Return first zone in the list
		return ((Integer) waitingZones.elementAt(0)).intValue();
	}

	/**
	 * removeElement drops only the first entry equal to the current map, so duplicates stay
	 * queued; state returns to 1 if entries remain, else 0.
	 */
	private static void removeWaiting() {
		if (waitingZones.size() == 0) {
			state = 0;
			return;
		}

		// Remove the current map from the list
		waitingZones.removeElement(new Integer(MapUtil.mapId));
		if (waitingZones.size() > 0) {
			state = 1;
		} else {
			state = 0;
		}
	}

	/**
	 * Does nothing while auto-walk runs, so each walk finishes before the next decision. States 0
	 * and 4 share lastStateTick, states 1 to 3 share lastStateTime; 0 to 3 act at most once per
	 * second, 4 once per 3 seconds.
	 */
	private static void updateState(long currentTime) {
		if (WalkControl.autoWalking) return;

		// Minimum delay between state steps
		long MIN_COMPACT_STATE_DELAY = 1000;

		switch (state) {
		// Checks run in order and the last match wins: a queued map overrides bossLocation, which
		// overrides a visible boss, though createMapState has already saved that boss's spot.
		case 0: {// Wait Boss
			if (currentTime - lastStateTick > MIN_COMPACT_STATE_DELAY) {
				lastStateTick = currentTime;
				if(currentBoss != null) {
					createMapState();
					state = 4;
				}
				
				if(bossLocation != null) {
					state = 3;
				}
				
				
				int zone = getWaitingZone();
				if (zone != -1) {
					state = 1;
				}
			}
		}
			break;
		// Priority is a known bossLocation, then a visible boss, then the queue; walking or a zone
		// request returns so the next step rechecks arrival.
		case 1: { // Về khu
			if (currentTime - lastStateTime > MIN_COMPACT_STATE_DELAY) {
				lastStateTime = currentTime;
				
				if(bossLocation!= null && state != 3) {
					state = 3;
					return;
				}
				
				if(currentBoss != null) {
					createMapState();
					state = 4;
					return;
				}
				
				int waitingZone = getWaitingZone();
				if (waitingZone == -1) {
					state = 0;
					break;
				}

				if (MapUtil.mapId != waitingZone) {
					WalkControl.startWalking(waitingZone);
				} else {
					// Check if in correct zone
					if (MapUtil.zoneId != targetZone) {
						MobManager.getInstance().requestZone(targetZone);
					} else {
						state = 2;
					}
				}
				return;
			}
		}
			break;
		// Scanning ends in removeWaiting once the next zone index passes the zone list, which is
		// requested first if not yet loaded.
		case 2: { // Dò khu
			if (currentTime - lastStateTime > MIN_COMPACT_STATE_DELAY) {
				lastStateTime = currentTime;
				int waitingZone = getWaitingZone();
				if (waitingZone == -1) {
					state = 0;
					break;
				}

				if (MapUtil.mapId != waitingZone) {
					WalkControl.startWalking(waitingZone);
					return;
				}
				
				if(bossLocation!= null && state != 3) {
					state = 3;
					return;
				}
				
				if(currentBoss != null) {
					createMapState();
					state = 4;
					return;
				}
				
				int nextZone = MapUtil.zoneId + zoneStep;

				if (GameState.getInstance().zoneList == null
						|| GameState.getInstance().zoneList.length == 0) {
					MobManager.getInstance().requestZoneList();
					return;
				}

				// With 10 zones and zoneStep 3, zone 6 gives 9, which is requested; zone 9 gives
				// 12 >= 10, so the map leaves the queue.
				if (nextZone >= GameState.getInstance().zoneList.length) {
					removeWaiting();
					return;
				}

				// Advance to the next zone
				if (MapUtil.zoneId != nextZone) {
					MobManager.getInstance().requestZone(nextZone);
				}
			}
			return;
		}
		// Walks to bossLocation's map, requests its zone and, once both match, moves to state 4
		// with lastStateTime restarted.
		case 3: {// Vào khu
			if (currentTime - lastStateTime > MIN_COMPACT_STATE_DELAY) {
				lastStateTime = currentTime;
				if(bossLocation == null) {
					if (state == 3) {
						state = 1;
						return;
					}

					reportStatus();
					return;
				} 
				
				int map = bossLocation.first;
				int zone = bossLocation.second;
				
				if (MapUtil.mapId != map) {
					WalkControl.startWalking(map);
					return;
				}

				// Move to the boss zone
				if (MapUtil.zoneId != zone) {
					MobManager.getInstance().requestZone(zone);
				}else {
					state = 4;
					lastStateTime = currentTime;
				}
			}
			return;
		}
		
		// First returns to bossLocation if away from it. With a boss visible it whispers isboss
		// map zone random to every client id; once none is seen it clears bossLocation, drops the
		// map from the queue when AutoNav finds no item, and reports status.
		case 4: {// Send khu
			if (currentTime - lastStateTick > 3000) {
				lastStateTick = currentTime;
				if(bossLocation != null) {
					int map = bossLocation.first;
					int zone = bossLocation.second;
					
					if (MapUtil.mapId != map) {
						WalkControl.startWalking(map);
						return;
					}
					
					if(MapUtil.zoneId != zone) {
						MobManager.getInstance().requestZone(zone);
						return;
					}
				}
				
				if(currentBoss == null) {
					if(clientIds == null ) {
						if(!GameContext.getPlayer().name.equals("")) {
							if (currentTime - lastReportTime > 3000) {
								lastReportTime = currentTime;
								ServerConnection.sendCommand(1, (new StringBuffer())
										.append("sv").append(GameSession.serverId)
										.append("-")
										.append(GameContext.getPlayer().charId).toString());
							}
						}
					}else {
						if(bossLocation != null) {
							bossLocation = null;	
						}
						
						if(AutoNav.findBestItem() == null) {
							removeWaiting();
						}
						reportStatus();
					}
				}else {
					for (int i = 0; i < clientIds.length; i++) {
						MobManager.getInstance().sendPrivateMessage((new StringBuffer())
								.append("isboss ").append(MapUtil.mapId)
								.append(" ").append(MapUtil.zoneId)
								.append(" ")
								.append(MathUtil.randomBetween(0, 1999999999))
								.toString(), (int)clientIds[i]);
					}
				}
			}
			return;
		}
		
		}
	}

	/**
	 * Always returns true. Text from the player's own character id is ignored; an isboss message
	 * is split on spaces and fields 1 and 2 become map and zone, so |2|isboss 42 7 123 gives map
	 * 42, zone 7 and state 3. A location already held is kept.
	 */
	public static boolean handleMessage(String text, int srcIndex) {
		if (srcIndex == GameContext.getPlayer().charId) {
			// Skip our own messages
			return true;
		}
		if (text.startsWith("|2|isboss")) {
			if(bossLocation == null) {
				// Split the message on spaces
				Vector partList = new Vector();
				int start = 0;
				int space;
				while ((space = text.indexOf(' ', start)) != -1) {
					partList.addElement(text.substring(start, space));
					start = space + 1;
				}
				partList.addElement(text.substring(start));
				String[] parts = new String[partList.size()];
				partList.copyInto(parts);
				int x = Integer.parseInt(parts[1]);
				int y = Integer.parseInt(parts[2]);
				bossLocation = new IntPair(x, y);
				state = 3;
			}
			return true;
		}
		return true;
	}

	public static void updateBoss() {
		
		try {
			GameContext boss = null;
			
			long bossTime = Long.MAX_VALUE;
			// Keeps the candidate with the smallest hp above zero, so bosses at 500 and 200 hp
			// make the second one currentBoss.
			for (int i = 0; i < GameState.characters.size(); i++) {
				GameContext mob = (GameContext) GameState.characters.elementAt(i);
				if (mob == null) {
					continue;
				}

				String name = mob.name;
				boolean isBoss = false;

				// Check for normal bosses
				for (int j = 0; j < bossNames.length; j++) {
					if (bossNames[j].equals(name)) {
						isBoss = true;
						break;
					}
				}

				// Accept a listed boss of type 5 OR Super Bojack
				if (isBoss && mob.charType == 5 || mob.name.equals("Super Bojack")) {
					// Track the boss with the lowest positive hp
					if (mob.hp > 0 && mob.hp < bossTime) {
						bossTime = mob.hp;
						boss = mob;
					}
				}
			}
			
			
			currentBoss = boss;
			
			long stamp = System.currentTimeMillis();
			if(!WalkControl.autoWalking) {
			
				// Race 2 attacks the boss itself at most every 2 seconds through skill slot 0;
				// other races hand movement to AutoNav.update.
				if(GameContext.getPlayer().race == 2) {
					if (stamp - lastBossCheck > 2000 && boss != null) {
						lastBossCheck = stamp;
						bossSkill: {
							try {
								if (GameContext.getPlayer().target != boss) {
									GameContext.getPlayer().target = boss;
								}
								Skill entry = GameState.skillSlots[0];
								if(entry != null) {
									// The slot is ready once 200 ms beyond its cooldown have
									// passed since lastUsed.
									if (System.currentTimeMillis()
											- entry.lastUsed >= 200
											+ entry.cooldown) {
										// Slot 0 must hold the skill with id 23; otherwise it is
										// refilled from skillTemplates[6] and the attack waits for
										// a later check, as it also does after reselecting the
										// skill.
										if(entry.info.id != 23) {
											GameState.skillSlots[0] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[6]);
											break bossSkill;
										}
										
										if (GameContext.getPlayer().selectedSkill != entry) {
											GameContext.getPlayer().selectedSkill = entry;
											MobManager.getInstance()
													.selectSkill(entry.info.id);
											break bossSkill;
										}
										
										AutoNav.setTarget(boss.posX, boss.posY);

										sendBossCheck();
										break bossSkill;									
									}									
								}
								
								if(entry == null) {
									GameState.skillSlots[0] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[6]);
								}
							} catch (Exception e) {
							}	
						}
					}
				}else {
					AutoNav.update();
				}
		
			}
			// Runs once after the player has a name: autoEnabled is cleared, an sv server-charId
			// command is sent and skill slots are filled by race from fixed template indices; a
			// failing lookup only stops the filling.
			if (autoEnabled && !GameContext.getPlayer().name.equals("")) {
				autoEnabled = false;
				ServerConnection.sendCommand(1, (new StringBuffer()).append("sv")
						.append(GameSession.serverId).append("-")
						.append(GameContext.getPlayer().charId)
						.toString());
				try {
					switch (GameContext.getPlayer().race) {
					case 1:
						GameState.skillSlots[0] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[5]);
						GameState.skillSlots[1] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[1]);
						GameState.skillSlots[2] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[0]);
						GameState.skillSlots[3] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[4]);
						GameState.skillSlots[4] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[7]);
						break;
					case 2:
						GameState.skillSlots[0] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[6]);
						GameState.skillSlots[1] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[1]);
						GameState.skillSlots[2] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[5]);
						GameState.skillSlots[3] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[3]);
						GameState.skillSlots[4] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[2]);
						GameState.skillSlots[5] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[0]);
						break;
					default:
						GameState.skillSlots[0] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[0]);
						GameState.skillSlots[1] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[1]);
						GameState.skillSlots[2] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[5]);
						GameState.skillSlots[3] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[3]);
						GameState.skillSlots[4] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[2]);
						GameState.skillSlots[5] = GameContext.getPlayer().getSkill(GameContext.getPlayer().classInfo.skillTemplates[6]);
						break;
					}

				} catch (Exception e) {
				}
			}

			// Update navigation every frame
			AutoNav.updateNavigation(stamp);

			// Run state machine and timers every 20 frames
			if (GameMain.frameCount % 20 != 0) return;
			// Reached only on frames divisible by 20, so the state machine, 3-second zone list
			// polling, item use and revive all run at that rate.
			updateState(stamp);
			

			if (stamp - lastStatusTime > 3000) {
				lastStatusTime = stamp;
				MobManager.getInstance().requestZoneList();
			}

			long now = stamp;
            processTimers(now);
            // Fires when a revive is pending and the player is dead or a second has passed since
            // the last one; the local character is then reset to full hp and mp, status 1 and zero
            // motion.
            if (GameContext.getPlayer().pendingRevive && (GameContext.getPlayer().hp <= 0 || now - lastCheckTime > 1000)) {
                lastCheckTime = now;
                MobManager.getInstance().sendRevive();
                GameContext.getPlayer().pendingRevive = false;
                GameContext.getPlayer().status = 1;
                GameContext.getPlayer().hp = GameContext.getPlayer().maxHp;
                GameContext.getPlayer().mp = GameContext.getPlayer().maxMp;
                GameContext.getPlayer().stateTime = GameContext.getPlayer().speedY = GameContext.getPlayer().speedX = 0;
                EffectPlayer.play(109, GameContext.getPlayer(), 2);
                GameState.getInstance().focus = null;
                GameState.refreshNeeded = true;
            }

            // countdown is held at 60 while there is no target location or the player stands on
            // it, so only time spent elsewhere counts down.
            if (bossLocation == null || (bossLocation != null && MapUtil.mapId == bossLocation.first && MapUtil.zoneId == bossLocation.second)) {
                countdown = 60;
            }
            // Each second in the in-game state, countdown and lagCounter both drop; either
            // reaching zero disconnects both sockets and refreshes images. With countdown held and
            // lagCounter reset to 15, that repeats every 15 seconds.
            if (stamp - lastCountdownTime >= 1000 && GameMain.state == GameState.instance) {
                --countdown;
                if (--lagCounter <= 0 || countdown <= 0) {
                    SocketClient.getInstance().disconnect();
                    SocketClient.getSecondaryInstance().disconnect();
                    ImageLoader.refresh(true);
                    lagCounter = 15;
                }
                lastCountdownTime = stamp;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onChatMessage( String text) {
		// Only texts beginning with this phrase are acted on.
		if (text.startsWith("Không đủ KI")) {
            GameState.getInstance().handleLowKi();
        }
	}

	/**
	 * Draws rows 10 units apart, centred on the screen width; any exception, such as a map id
	 * outside mapNames, is printed and stops the remaining rows.
	 */
	public static void drawDebugInfo(ScaledGraphics g) {
		try {
			String temp = (new StringBuffer()).append("Xu: ").append(
					ImageLoader.formatNumber(GameContext.getPlayer().coins)).toString();
			Font.largeFont.drawString(g, temp, GameMain.screenWidth / 2, 10, 2);
			
			temp = (new StringBuffer())
			.append("[")
			.append(MapUtil.mapId)
			.append("]")
			.append(MapUtil.mapNames[MapUtil.mapId])
			.append(" -  Khu: [")
			.append(MapUtil.zoneId)
			.append("]")
			.toString();
			Font.largeFont.drawString(g, temp, GameMain.screenWidth / 2, 20, 2);
			
			
			temp = (new StringBuffer()).append("Lag: ").append(lagCounter).append(" client: ").append(BossTracker.clientIds.length).toString();
			Font.mediumFont.drawString(g, temp, GameMain.screenWidth / 2, 30, 2);
			
			
			
			temp = (new StringBuffer()).append("State: ").append(stateNames[state]).toString();
			Font.mediumFont.drawString(g, temp, GameMain.screenWidth / 2, 40, 2);
			
			if(bossLocation != null) {
				temp = (new StringBuffer()).append("map: ")
						.append(bossLocation.first)
						.append(" zone:")
						.append(bossLocation.second)
						.toString();
				
				Font.mediumFont.drawString(g, temp,
						GameMain.screenWidth / 2, 50, 2);
			}
			temp = currentBoss != null ? "Has Boss" : "";
			Font.smallFont.drawString(g, temp, GameMain.screenWidth / 2, 60, 2);
			
			temp = isMapLocked() ? "Map Locking": "Unlocking";
			Font.smallFont.drawString(g, temp, GameMain.screenWidth / 2, 70, 2);
			
			temp = (new StringBuffer()).append("Danh sách chờ: ")
					.append(waitingZones.size()).toString();
			Font.smallFont.drawString(g, temp, GameMain.screenWidth / 2, 80, 2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stamps the selected skill as just used, then sends an attack on the current target alone
	 * with an empty first list and argument 2; exceptions are swallowed, so a null skill or target
	 * only skips the send.
	 */
	public static void sendBossCheck() {
		try {
			GameContext.getPlayer().selectedSkill.lastUsed = System
					.currentTimeMillis();
			try {
				ObjectList chars = new ObjectList("vChar");
				chars.addElement(GameContext.getPlayer()
						.target);
				MobManager.getInstance().sendAttack(new ObjectList(),
						chars, 2);
			} catch (Exception e) {}
			

		} catch (Exception e) {
		}
	}
}
