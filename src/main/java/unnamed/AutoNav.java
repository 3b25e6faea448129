package unnamed;

/**
 * Static auto-battle state: the pause fields gate update(), and lastSendTime throttles how often
 * the move target is resent.
 */
public final class AutoNav
{
  private static long lastSendTime;
    private static AutoNav instance;
    private static boolean waiting;
    private static long pauseStart;
    private static long pauseLength;

    /**
     * Blocks update() until ms milliseconds have passed since this call. A later call replaces the
     * current pause instead of adding to it.
     */
    public static void pauseFor(final int ms) {
        waiting = true;
        pauseStart = System.currentTimeMillis();
        pauseLength = ms;
    }

    /**
     * Clears any pending target first, so the move sent next uses x and y.
     */
    public static void setTarget(final int x, final int y) {
        GameContext.getPlayer().pendingTarget = null;
        GameContext.getPlayer().posX = x;
        GameContext.getPlayer().posY = y;
        MobManager.getInstance().sendMove();
    }

    public static AutoNav getInstance() {
        if (instance == null) {
            instance = new AutoNav();
        }
        return instance;
    }

    /**
     * Returns an item on the map whose info id is 457 or 861. Items of the player's, or with id -1,
     * are preferred over any others in the list. Within a pass the last match in scan order wins,
     * so searchFromStart decides which of several matches is picked. mapUnlocked ends false only
     * when a match is returned; it ends true otherwise, including on an exception.
     */
    public static MapItem findBestItem() {
        MapItem best = null;
        try {
            int counter = 0;
            if (searchFromStart) {
                for (counter = 0; counter < GameState.mapItems.size(); ++counter) {
                    final MapItem m = (MapItem)GameState.mapItems.elementAt(counter);
                    if (m != null && (m.id == -1 || m.ownerId == GameContext.getPlayer().charId)) {
                        if (m.info.index == 457) {
                            best = m;
                        }
                        if (m.info.index == 861) {
                            best = m;
                        }
                        BossTracker.mapUnlocked = false;
                    }
                }
                if (best != null) {
                    return best;
                }
                for (counter = 0; counter < GameState.mapItems.size(); ++counter) {
                    final MapItem m = (MapItem)GameState.mapItems.elementAt(counter);
                    if (m != null) {
                        if (m.info.index == 457) {
                            best = m;
                        }
                        if (m.info.index == 861) {
                            best = m;
                        }
                        BossTracker.mapUnlocked = false;
                    }
                }
                if (best != null) {
                    return best;
                }
            }
            else {
                for (counter = GameState.mapItems.size() - 1; counter >= 0; --counter) {
                    final MapItem m = (MapItem)GameState.mapItems.elementAt(counter);
                    if (m != null && (m.id == -1 || m.ownerId == GameContext.getPlayer().charId)) {
                        if (m.info.index == 457) {
                            best = m;
                        }
                        if (m.info.index == 861) {
                            best = m;
                        }
                        BossTracker.mapUnlocked = false;
                    }
                }
                if (best != null) {
                    return best;
                }
                for (counter = GameState.mapItems.size() - 1; counter >= 0; --counter) {
                    final MapItem m = (MapItem)GameState.mapItems.elementAt(counter);
                    if (m != null) {
                        if (m.info.index == 457) {
                            best = m;
                        }
                        if (m.info.index == 861) {
                            best = m;
                        }
                        BossTracker.mapUnlocked = false;
                    }
                }
                if (best != null) {
                    return best;
                }
            }
        }
        catch (Exception e) {
            BossTracker.mapUnlocked = true;
            return null;
        }
        BossTracker.mapUnlocked = true;
        return null;
    }
    
    private static long lastNavTime = 0;
    
    /**
     * Runs at most once per 200 ms. A call exactly 200 ms after the last run is still skipped
     * because the test is <=.
     */
    public static void updateNavigation(long now) {
         if (now - lastNavTime <= 200L) return;
         lastNavTime = now;
        
        final int oldX = GameContext.getPlayer().posX;
        final int oldY = GameContext.getPlayer().posY;
        
        MapItem m = findBestItem();
        if (m != null) {
            // Distance is measured from where the player stood when this call began.
            int distance = MathUtil.between(oldX, oldY, m.x, m.y);
            
            if (distance > 50) { // Close approach threshold
                // Move to the target, attack, then return to the previous position
                setTarget(m.x, m.y);
                MobManager.getInstance().pickItem(m.id);
                // oldX and oldY were read before the first setTarget, so this restores the target
                // in force when this call began.
                setTarget(oldX, oldY);
            } else {
                MobManager.getInstance().pickItem(m.id);
            }
        }
     }
    public static boolean searchFromStart = true;
    /**
     * Main tick. It returns early while a pause is active. Paths that cast set a pause; a tick
     * that casts nothing pauses 300 ms.
     */
    public static void update() {
        if (waiting && System.currentTimeMillis() - pauseStart >= pauseLength) {
            waiting = false;
        }
        if (waiting) {
            return;
        }
        final GameContext player = GameContext.getPlayer();
        // Stops the game at or below 20% of hp or mp, and does nothing more this tick. For
        // example, maxHp 5000 gives a cutoff of 1000. The L suffixes keep the product in long.
        if (player.hp <= player.maxHp * 20L / 100L || player.mp <= player.maxMp * 20L / 100L || player.hp <= 0L || player.mp <= 0L) {
            GameState.getInstance().stop();
            return;
        }
        // State 14 or dead: no action and no pause, so the next call checks again.
        if (player.status == 14 || player.hp <= 0L) {
            return;
        }
        // A current boss overrides any other target. With no boss, a null target stays null.
        if (player.target == null || (BossTracker.currentBoss != null && player.target != BossTracker.currentBoss)) {
            player.target = BossTracker.currentBoss;
        }
        if (player.target != null && player.target.hp > 0L) {
            final GameContext target = player.target;
            final long timenow = System.currentTimeMillis();
            // Resends the target's position at least once a second, and sooner when the two
            // positions differ by 40 or more on either axis.
            if (timenow - AutoNav.lastSendTime >= 1000L) {
                AutoNav.lastSendTime = timenow;
                setTarget(target.posX, target.posY);
            }
            else if (Math.abs(player.posX - target.posX) >= 40 || Math.abs(player.posY - target.posY) >= 40) {
                setTarget(target.posX, target.posY);
            }
            final long timeMillis = System.currentTimeMillis();
            Skill mpSkill = null;
            // The mp skill in slot 3 is only tried while busy is nonzero. It needs info id 12 or
            // 13, enough mp per getMpCost, and 5 s past its cooldown.
            if (player.busy != 0) {
                final Skill mpSkill2 = GameState.skillSlots[3];
                if (mpSkill2 != null && (mpSkill2.info.id == 12 || mpSkill2.info.id == 13) && player.mp >= getMpCost(mpSkill2) && timeMillis - mpSkill2.lastUsed >= mpSkill2.cooldown + 5000 && !mpSkill2.locked) {
                    mpSkill = mpSkill2;
                }
            }
            if (mpSkill != null) {
                if (GameContext.getPlayer().selectedSkill != mpSkill) {
                    GameState.getInstance().useSkill(mpSkill);
                }
                GameState.getInstance().useSkill(mpSkill);
                pauseFor(1000);
                return;
            }
            Skill skill = null;
            // Boss branch: the player must not be busy, and the target's hp must be above 500000
            // and no more than BossTracker.maxTime. Only slots 2 then 1 are tried. If neither is off
            // cooldown, this returns without a pause.
            if (player.busy == 0 && BossTracker.maxTime >= target.hp && target.hp > 500000L) {
                for (int i = 2; i > 0; --i) {
                    final Skill bossSkill = GameState.skillSlots[i];

                    if (bossSkill != null  && System.currentTimeMillis() - bossSkill.lastUsed >= bossSkill.cooldown ) {
                        // The first pass only selects the skill. The boss check goes out on a
                        // later tick once the skill is current.
                        if (GameContext.getPlayer().selectedSkill != bossSkill) {
                            GameContext.getPlayer().selectedSkill = bossSkill;
                            MobManager.getInstance().selectSkill(bossSkill.info.id);
                            pauseFor(200);
                            return;
                        }
                        BossTracker.sendBossCheck();
                        pauseFor(200);
                        return;
                    }
                }
                return;
            }
            else {
                // Takes the first slot in index order with info id 0, 17 or 4, mp strictly above
                // getMpCost, and 30 ms past cooldown. A locked first match stops the search, so
                // later slots are not tried.
                for (int j = 0; j < GameState.skillSlots.length; ++j) {
                    final Skill mainSkill = GameState.skillSlots[j];
                    if (mainSkill != null && (mainSkill.info.id == 0 || mainSkill.info.id == 17 || mainSkill.info.id == 4) && GameContext.getPlayer().mp > getMpCost(mainSkill) && System.currentTimeMillis() - mainSkill.lastUsed >= mainSkill.cooldown + 30) {
                        skill = mainSkill;
                        break;
                    }
                }
                if (skill != null && !skill.locked) {
                    if (GameContext.getPlayer().selectedSkill != skill) {
                        GameContext.getPlayer().selectedSkill = skill;
                        MobManager.getInstance().selectSkill(skill.info.id);
                    }
                    BossTracker.sendBossCheck();
                    pauseFor(80);
                    return;
                }
            }
        }
        pauseFor(300);
    }
    
    /**
     * Mp needed for a skill. Kind 2 needs 1. Kind 1 needs mpCost percent of maxMp, computed in
     * long and rounded down; for example, 15 with maxMp 2000 gives 300. Any other kind uses
     * mpCost as is.
     */
    private static int getMpCost(final Skill s) {
        if (s.info.kind == 2) {
            return 1;
        }
        if (s.info.kind == 1) {
            return (int) (s.mpCost * GameContext.getPlayer().maxMp / 100);
        }
        return s.mpCost;
    }
}
