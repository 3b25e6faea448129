/*
 * Holds one map mob's position, health, AI state and animation, and shares per-type sprite data
 * across instances through the static mobTypes table, which must be filled before any mob is
 * constructed. Each frame, update applies pending frame tables, spawns status particles, fires at
 * characters in animation state 32, counts down charging, drops the shadow onto the ground below,
 * then runs a state machine keyed on state: 0 inactive, 1 dying, 2 waiting, 3 attacking, 4 waiting
 * before a lift, 5 hovering, 6 falling, 7 hit reaction. setTarget or setTargetMob enters state 3,
 * where walk approaches, strikes or fires, then glides home and falls back to state 2. render
 * draws the shadow, the sprite or item icon, and the locked-target health bar.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameMain;
import main.GameMidlet;

// Base class for map mobs
public class Mob implements Tickable
{
    // mob type definitions
    public static MobType[] mobTypes;
    // draw an item icon instead of the sprite
    boolean showItem;
    // item icon id
    short itemId;
    // mob state flags
    public boolean lockMove;
    /**
     * Together with lockMove, these two flags gate the glide home in walk, which moves the mob
     * only when all three are false; the dying state clears all three.
     */
    public boolean lockAttack;
    public boolean lockSkill;
    // charge / effect state
    public boolean charging = false;
    /**
     * Counted down once per wall-clock second while charging; charging ends once it drops below
     * zero.
     */
    public int chargeTime;
    /**
     * System time in milliseconds of the last chargeTime decrement. If it is stale when charging
     * starts, the first decrement happens on the very next update.
     */
    public long chargeStamp;
    /**
     * When nonzero, particles of this id appear below the mob every 5 frames, and states 2 to 5
     * return early without running any AI.
     */
    public int effectId;
    public boolean selected;
    // health
    public long hp;
    public long maxHp;
    // position
    public int posX;
    public int posY;
    /**
     * +1 means facing right and -1 means facing left. It multiplies the muzzle offset in shots and
     * the flinch push, and render mirrors the sprite when it is not 1.
     */
    public int facing = 1;
    // AI state
    public int state;
    /**
     * Its meaning depends on the state: a frame counter in states 2, 4 and 6, the approach/return
     * phase flag (0 or 1) in state 3, and the vertical speed while dying.
     */
    public int stateTimer;
    /**
     * In walk it counts approach frames; while dying it is the horizontal speed in pixels per
     * frame.
     */
    public int velocity;
    /**
     * In state 3, 0 means the target was in reach (melee, walk frames) and 1 means ranged (idle
     * frames). While dying it is the 16-frame countdown to reset, and the sprite blinks while it
     * is above zero.
     */
    public int cooldown;
    /**
     * homeX and homeY are the spawn point; walk glides back to them, and knockback and range
     * checks measure from them.
     */
    public int homeX;
    public int homeY;
    // sprite half-dimensions
    public int halfWidth;
    public int halfHeight;
    // pause between actions
    public int pauseTimer;
    // instance id
    public int mobId;
    /**
     * Set when the dying cooldown reaches zero; the next dying frame consumes it and performs the
     * reset.
     */
    private boolean resetPending;
    // move list
    private ObjectList moveQueue = new ObjectList("vMobMove");
    /**
     * Index into mobTypes; every type lookup in this class depends on it being in bounds.
     */
    public int typeId;
    // active targeting
    public GameContext target;
    /**
     * targetPosX and targetPosY are passed unchanged to takeHit and Shooter.fire; nothing in this
     * class assigns them.
     */
    public long targetPosX;
    public long targetPosY;
 
    public int tick;

    /**
     * A positive value makes isActive true and turns on the attack sound cadence in update.
     */
    public byte kind;
    public boolean isAttacking;
    /**
     * On reset, a leader removes entries with its own mobId from GameState.mobs.
     */
    public boolean isLeader;
    /**
     * Gets the type id string each time a type's data is created, so a type that is evicted and
     * loaded again appears more than once.
     */
    public static ObjectList lastMobs = new ObjectList("lastMob");
    /**
     * Holds type id strings seen by the constructor, deduplicated by isRegistered.
     */
    public static ObjectList newMobs = new ObjectList("newMob");
    /**
     * shadowX and shadowY are where the shadow is drawn: shadowX tracks posX each frame, and
     * shadowY is searched downward to the ground.
     */
    public int shadowX;
    public int shadowY;
    /**
     * Kept between frames: set when the shadow's tile is empty, cleared when the shadow snaps back
     * to the mob, and it drives the downward search.
     */
    private boolean blocked;
    /**
     * Steps taken by the downward shadow search this frame, capped at 10.
     */
    private int climbCount;

    /**
     * Gates both the shadow search in update and the shadow drawing in render.
     */
    private boolean drawable = true;
    /**
     * Cursor into the active frame sequence. advanceFrame wraps it, and walk treats frameIndex ==
     * frames.length as "animation finished".
     */
    private int frameIndex;
    public int currentFrame;
    public static Image mobHpImage = ImageLoader.load("/mainImage/myTexture2dmobHP.png");
    /**
     * swayDir, swayTimer, swayOffset and swaySteps drive the charging hover of moveType 4;
     * swayOffset shifts the sprite vertically in render.
     */
    private boolean swayDir;
    private int swayTimer;

    private int swayOffset;
    private int swaySteps;
    /**
     * Picks the sound cadence in playSoundTick: 0 every 25 frames, 1 every 4, 2 every 7.
     */
    public int attackType;
    /**
     * True means the current attack's hit has not been delivered yet. update delivers it in any
     * state but 3, and walk delivers it when the attack fires; either way it is then cleared.
     */
    public boolean hitPending;
    /**
     * Waiting animation sequence; the default shows frame 0 for 8 steps, then frame 1 for 4.
     */
    private int[] frameSeq = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 };
    private int[] walkFrames;
    private int[] idleFrames;
    private int[] specialFrames;
    /**
     * hpPercent is the current health in whole percent. hpDisplay is the white trail that render
     * drains toward it, and hpFade is the growing drain step, capped at 3.
     */
    public int hpPercent;
    private int hpDisplay;
    public Image hpBarImage;
    private int hpFade;
    /**
     * The attacker whose speed sets the direction of knockback, the dying drift and the facing
     * once the hit reaction ends; it is cleared when the reaction finishes.
     */
    public GameContext chaseTarget;
    /**
     * Together with chaseTarget, makes the hit reaction end in dying rather than hovering; onDeath
     * sets it.
     */
    public boolean chasing;
    private Mob mobTarget;
    /**
     * Set to 50 by wake. While positive, state 2 counts it down and holds the mob in state 2.
     */
    private int restTimer;
    public boolean frozen;
    public boolean stunned;

    /**
     * Per-state frame rows; refreshFrames replaces it for format-2 type data.
     */
    private int[][] frameTable;

    /**
     * Stays true until refreshFrames installs a format-2 table.
     */
    private boolean needsFrames;

    /**
     * True for instances of the four subclasses Enemy, Npc, Turret and Summon.
     */
    public final boolean isSpecialMob()
    {
        if ( (this instanceof Enemy) || (this instanceof Npc) || (this instanceof Turret) || (this instanceof Summon))
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the same animation defaults as the full constructor but no type, position or hp. With
     * state 0, hasData is false, so update stops before the shadow and the AI.
     */
    public Mob()
    {
        hitPending = true;
        walkFrames = new int[] { 4, 5, 6 };
        idleFrames = new int[] { 7, 8, 9 };
        specialFrames = new int[1];
        hpPercent = 100;
        hpDisplay = 100;
        hpFade = 0;
        chasing = false;
        frameTable = new int[][] { { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 },
            { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 } };
        needsFrames = true;
    }

    /**
     * Loads a type's shared data the first time any mob of that type calls it: from the jar when
     * the resource "/Mob/<typeId>" exists, otherwise through MobManager. Frame sizes are copied
     * into this mob only when the data already exists.
     */
    public final void loadMobData()
    {
        if (mobTypes[typeId].data == null)
        {
            mobTypes[typeId].data = new MobData();
            String path = "/Mob/" + this.typeId;

            // check if mob resources are bundled in jar
            if ("".getClass().getResourceAsStream(path) != null)
            {
                // load from jar
                mobTypes[this.typeId].data.load(path + "/data");
                mobTypes[this.typeId].data.image = ImageLoader.load(path + "/img.png");
            }
            else
            {
                // request elsewhere
                MobManager.getInstance().requestLoad(this.typeId);
            }
            // Recorded only on the branch that creates the data, not on later calls.
            lastMobs.addElement(String.valueOf(typeId));
        }
        else
        {
            // Values are copied as-is from the type data.
            this.halfWidth = mobTypes[typeId].data.frameWidth;
            this.halfHeight = mobTypes[typeId].data.frameHeight;
        }
    }

    /**
     * Until clearItem is called, render draws this item icon 14 px above the sway position in
     * place of the sprite.
     */
    public void setItem(short itemId)
    {
        this.showItem = true;
        this.itemId = itemId;
    }

    public void clearItem()
    {
        this.showItem = false;
    }

    /**
     * flag1, flag2 and flag3 become lockMove, lockAttack and lockSkill; hp and maxHp are stored,
     * and the spawn position becomes home and the initial shadow.
     */
    public Mob( int id, boolean flag1, boolean flag2, boolean flag3, int typeId, int tick, long hp, long maxHp, short posX, short posY, byte state, byte kind)
    {
        hitPending = true;
        walkFrames = new int[] { 4, 5, 6 };
        idleFrames = new int[] { 7, 8, 9 };
        specialFrames = new int[1];
        hpPercent = 100;
        hpDisplay = 100;
        hpFade = 0;
        chasing = false;
        frameTable = new int[][] { { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 },
            { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 }, { 0, 0, 0, 0, 1, 1, 1, 1 } };
        needsFrames = true;
        lockMove = flag1;
        lockAttack = flag2;
        lockSkill = flag3;
        this.tick = tick;
        this.mobId = id;
        this.typeId = typeId;
        this.hp = hp;
        // The spawn point also becomes home (homeX/homeY). Walk returns to it, and the range
        // and knockback checks measure from it.
        this.homeX = this.posX = posX;
        this.homeY = this.posY = posY;
        this.state = state;

        // For type 70 the constructor neither evicts nor loads type data.
        if (typeId != 70)
        {
            // Eviction runs before loading, so the new type's data is added after the cut and is
            // never itself evicted here. With ten types loaded, five are released and this one
            // becomes the sixth.
            unloadExcess();
            loadMobData();
        }

        // Registered only once per type id string.
        if (!isRegistered(String.valueOf(typeId)))
        {
            newMobs.addElement(String.valueOf(typeId));
        }

        this.maxHp = maxHp;
        this.kind = kind;
        // Has to run after maxHp is assigned above, since it divides by maxHp.
        updateHpBar();

        resetPending = false;

        this.shadowX = posX;
        this.shadowY = posY;

        // configure sprite frames based on mob type
        {

            // Type 76 gets a 17-step waiting cycle over frames 0 to 2; types 73 and above are
            // large; 58 to 65, 67 and 68 are flyers; every other type keeps the default short
            // cycles.
            if (isBossType())
            {
                frameSeq = new int[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2 };
                walkFrames = new int[] { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5 };
                idleFrames = new int[] { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5 };
            }
            else if (isLargeType())
            {
                frameSeq = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 };
                walkFrames = new int[] { 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6 };
                idleFrames = new int[] { 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9 };
            }
            else if (isFlyer())
            {
                frameSeq = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 };
                walkFrames = new int[] { 5, 6, 7, 8, 9, 10, 11, 12 };
                idleFrames = new int[] { 5, 12, 13, 14 };
            }
            else
            {
                frameSeq = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 };
                walkFrames = new int[] { 4, 5, 6 };
                idleFrames = new int[] { 7, 8, 9 };
            }
        }

        // Runs on every construction, not once.
        MathUtil.init();
    }

    /**
     * Back to a still, peaceful mob: no timers, no speed, no target.
     */
    public void resetState()
    {
        // Leaves state, position and hp untouched, so the caller picks the next state.
        this.stateTimer = 0;
        this.velocity = 0;
        this.cooldown = 0;
        this.pauseTimer = 0;
        this.isAttacking = false;
        this.target = null;
        this.mobTarget = null;
    }

    /**
     * Linear scan of newMobs using equals on the string form of the type id.
     */
    public static boolean isRegistered(String name)
    {
        for (int index = 0; index < newMobs.size(); index++)
        {
            if ( ( (String)newMobs.elementAt(index)).equals(name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Caps the shared sprite cache. With 10 or more types loaded, it scans mobTypes from index 0
     * and nulls data until 5 remain. For example, 12 loaded types lose the 7 with the lowest
     * indices, whatever their use. Mobs of an evicted type fail hasData until their data is loaded
     * again.
     */
    private static void unloadExcess()
    {
        // count loaded mob sprites
        int count = 0;

        for (int i = 0; i < mobTypes.length; i++)
        {
            if (mobTypes[i].data != null)
            {
                count++;
            }
        }

        // if too many loaded, release some
        if (count >= 10)
        {
            // reduce to 5 by nulling out older entries
            for (int i = 0; i < mobTypes.length; i++)
            {
                if (mobTypes[i].data != null && count > 5)
                {
                    mobTypes[i].data = null;
                    count--;
                }
            }
        }
    }

    /**
     * The wrap check runs before the read, so an index left past the end by a longer earlier
     * sequence restarts at 0. For example, with seq length 3 and frameIndex 3, it shows seq[0] and
     * leaves frameIndex at 1.
     */
    public void advanceFrame(int[] seq)
    {
        if (this.frameIndex > seq.length - 1)
        {
            this.frameIndex = 0;
        }
        this.currentFrame = seq[this.frameIndex];
        this.frameIndex++;
    }

    /**
     * Called from update only when kind > 0; the sound plays on frames where frameCount is a
     * multiple of the cadence chosen by attackType.
     */
    public void playSoundTick()
    {
        if (attackType == 0 && GameMain.frameCount % 25 == 0)
        {
            EffectPlayer.play(114, this);
        }
        if (attackType == 1 && GameMain.frameCount % 4 == 0)
        {
            EffectPlayer.play(132, this);
        }
        if (attackType == 2 && GameMain.frameCount % 7 == 0)
        {
            EffectPlayer.play(131, this);
        }
    }

    /**
     * Runs once per frame. Particles and charging always run, but everything from the shadow
     * search on needs loaded type data and a nonzero state. States 2 to 5 return early while an
     * effect, charge, freeze or stun is active, which pauses their timers.
     */
    public void update()
    {
        // Runs first so that format-2 frame tables are in place before any frame is chosen this
        // update.
        refreshFrames();

        // frozen particles
        if (this.frozen)
        {
            if (GameMain.frameCount % 5 == 0)
            {
                EffectPlayer.play(113, this.posX, this.posY, 1);
            }
        }

        // stun particles
        if (this.stunned)
        {
            if (GameMain.frameCount % 10 == 0)
            {
                EffectManager.addEffect(new EffectInfo(41, this.posX, this.posY, 3, 1, 1));
            }
        }

        // periodically shoot at players in animation state 32
        if (!GameMidlet.paused && this.state != 1 && this.state != 0)
        {
            if (!GameMidlet.paused)
            {
                // The period varies per mob; for example, mobId 3 fires every 21 frames, so mobs
                // do not all shoot on the same frame.
                if (GameMain.frameCount % (15 + (this.mobId << 1)) == 0)
                {
                    for (int ptr = 0; ptr < GameState.characters.size(); ptr++)
                    {
                        GameContext target;
                        if ( (target = (GameContext) GameState.characters.elementAt(ptr)) != null && target.alive && target.animState == 32)
                        {
                            // A fresh GameContext carries only the aim point, the character's
                            // position raised by its height, so the shot aims at the top of the
                            // character.
                            GameContext copy = new GameContext();
                            copy.posX = target.posX;
                            copy.posY = target.posY - target.height;

                            if (target.flag == 0)
                            {
                                // The shot starts at the mob's leading edge; -100L is passed for
                                // both target coordinates, with 25 as the delay argument.
                                Shooter.fire(this.posX + this.facing * this.halfWidth, this.posY, this.isActive(), -100L, -100L, copy, 25);
                            }
                        }
                    }

                    // also the local player
                    if (GameContext.getPlayer().alive && GameContext.getPlayer().animState == 32)
                    {
                        GameContext self = new GameContext();
                        self.posX = GameContext.getPlayer().posX;
                        self.posY = GameContext.getPlayer().posY - GameContext.getPlayer().height;

                        if (GameContext.getPlayer().flag == 0)
                        {
                            Shooter.fire(this.posX + this.facing * this.halfWidth, this.posY, this.isActive(), -100L, -100L, self, 25);
                        }
                    }
                }
            }
        }

        // periodic effect particles
        if (this.effectId != 0)
        {
            if (GameMain.frameCount % 5 == 0)
            {
                EffectManager.addEffect(new EffectInfo(this.effectId, this.posX, this.posY + 24, 3, 5, 1));
            }
        }

        // charging state — count down and play effect
        if (this.charging)
        {
            if (GameMain.frameCount % 5 == 0)
            {
                EffectPlayer.play(113, this.posX, this.posY, 1);
            }

            // Wall-clock based, so it is independent of frame rate. With chargeTime 3, charging
            // ends after about four seconds (3, 2, 1, 0, then -1).
            long now;
            if ( (now = System.currentTimeMillis()) - this.chargeStamp >= 1000L)
            {
                this.chargeTime--;
                this.chargeStamp = now;
                if (this.chargeTime < 0)
                {
                    this.charging = false;
                    this.chargeTime = 0;
                }
            }

            // set special frame based on mob type
            if (this.usesAltSprite())
            {
                this.currentFrame = this.specialFrames[GameMain.frameCount % this.specialFrames.length];
            }
            else if (this.isBossType())
            {
                this.currentFrame = this.walkFrames[GameMain.frameCount % this.walkFrames.length];
            }
            else if (this.isLargeType())
            {
                if (GameMain.frameCount % 20 > 5)
                {
                    this.currentFrame = 11;
                }
                else
                {
                    this.currentFrame = 10;
                }
            }
            else if (this.isFlyer())
            {
                if (GameMain.frameCount % 20 > 5)
                {
                    this.currentFrame = 1;
                }
                else
                {
                    this.currentFrame = 15;
                }
            }
            else if (GameMain.frameCount % 20 > 5)
            {
                this.currentFrame = 11;
            }
            else
            {
                this.currentFrame = 10;
            }
        }

        // validate mob data is loaded
        if (!this.hasData())
        {
            return;
        }

        // find the ground below the mob for the shadow
        if (this.drawable)
        {
            byte tileSize;
            int spriteH = (tileSize = MapUtil.tileSize);
            // The shadow follows posX every frame. shadowY is its ground line and is kept
            // between frames.
            int col = this.shadowX = this.posX;

            this.climbCount = 0;

            // The search starts only when the shadow already has a positive y and its point is
            // clear. An empty tile there starts the descent; a filled tile without a collision
            // snaps the shadow back onto the mob.
            if (this.shadowY > 0 && !MapUtil.collides(col, this.shadowY, 2))
            {
                if (MapUtil.tileAt(col / tileSize, this.shadowY / spriteH) == 0)
                {
                    this.blocked = true;
                }
                else if (MapUtil.tileAt(col / tileSize, this.shadowY / spriteH) != 0 && !MapUtil.collides(col, this.shadowY, 2))
                {
                    this.shadowX = (col = this.posX);
                    this.shadowY = this.posY;
                    this.blocked = false;
                }

                // Steps down 24 px at a time until a collision is found, at most 10 steps, and
                // snaps to the top of that 24 px row. Ground more than 240 px below is not reached
                // in one frame.
                while (this.blocked && this.climbCount < 10)
                {
                    this.climbCount++;

                    // The step is applied inside the call. For example, shadowY 100 becomes 124;
                    // if that collides, 124 % 24 = 4 snaps it to 120.
                    if (MapUtil.collides(this.shadowX, this.shadowY += 24, 2))
                    {
                        if (this.shadowY % 24 != 0)
                        {
                            this.shadowY -= this.shadowY % 24;
                        }
                        break;
                    }
                }
            }
        }

        // AI state machine
        if (this.moveQueue != null || mobTypes[this.typeId].range == 0)
        {
            // Delivers a hit that is still owed when the mob has left state 3 before walk fired
            // it, so an interrupted attack still lands once.
            if (this.state != 3)
            {
                if (this.hitPending)
                {
                    if (this.target != null)
                    {
                        this.target.takeHit(this.targetPosX, this.targetPosY, false, true);
                    }
                    else if (this.mobTarget != null)
                    {
                        this.mobTarget.flinch();
                    }
                    this.hitPending = false;
                }
            }

            if (this.kind > 0)
            {
                this.playSoundTick();
            }

            // Only states 1 to 7 have cases; state 0 never reaches here because hasData fails.
            switch (this.state)
            {

                case 2:
                    // idle state — wait/attack decisions
                    if (this.effectId != 0)
                    {
                        return;
                    }
                    else if (this.charging)
                    {
                        return;
                    }
                    else if (this.frozen)
                    {
                        return;
                    }
                    else if (this.stunned)
                    {
                        return;
                    }
                    else
                    {
                        // Waiting resets pauseTimer and loops frameSeq. Once the target is absent
                        // or more than 80 px away horizontally, it moves to hovering after 10 +
                        // mobId%10 frames, or after mobId%3 for moveTypes 4 and 5.
                        this.pauseTimer = 0;
                        this.advanceFrame(frameSeq);
                        switch (mobTypes[this.typeId].moveType)
                        {

                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.stateTimer++;
                                // For example, mobId 7 leaves on the 18th waiting frame
                                // (stateTimer > 17). stateTimer is not reset on this transition.
                                if (this.stateTimer > 10 + this.mobId % 10 && (this.target == null || MathUtil.abs(this.target.posX - this.posX) > 80) && (this.mobTarget == null || MathUtil.abs( this.mobTarget.posX - this.posX) > 80))
                                {
                                    this.state = 5;
                                }
                                break;
                            case 4:
                            case 5:
                                this.stateTimer++;
                                if (this.stateTimer > this.mobId % 3 && (this.target == null || MathUtil.abs(this.target.posX - this.posX) > 80) && (this.mobTarget == null || MathUtil.abs( this.mobTarget.posX - this.posX) > 80))
                                {
                                    this.state = 5;
                                }
                                break;
                            default:
                                break;
                        }

                        // target facing
                        if (this.target != null && GameMain.frameCount % (10 + this.stateTimer % 20) == 0)
                        {
                            int f;
                            if (this.target.posX > this.posX)
                            {
                                f = 1;
                            }
                            else
                            {
                                f = -1;
                            }
                            this.facing = f;
                        }
                        else if (this.mobTarget != null && GameMain.frameCount % (10 + this.stateTimer % 20) == 0)
                        {
                            int f2;
                            if ( this.mobTarget.posX > this.posX)
                            {
                                f2 = 1;
                            }
                            else
                            {
                                f2 = -1;
                            }
                            this.facing = f2;
                        }

                        // After wake, this overrides any switch to state 5 made above for 50
                        // frames, keeping the mob waiting.
                        if (this.restTimer > 0)
                        {
                            this.restTimer--;
                            this.state = 2;
                        }

                    }
                    break;

                case 3:
                    // attacking the target
                    if (this.effectId != 0)
                    {
                        return;
                    }
                    else if (this.frozen)
                    {
                        return;
                    }
                    else if (this.stunned)
                    {
                        return;
                    }
                    else if (this.charging)
                    {
                        return;
                    }
                    else
                    {
                        // All approach, attack and return logic for state 3 is in walk.
                        this.walk();
                        break;
                    }

                case 4:
                    // wait, then move up
                    if (this.effectId != 0)
                    {
                        return;
                    }
                    else if (this.frozen)
                    {
                        return;
                    }
                    else if (this.stunned)
                    {
                        return;
                    }
                    else if (this.charging)
                    {
                        return;
                    }
                    else
                    {
                        this.pauseTimer = 0;
                        this.stateTimer++;
                        // Waits just over 40 + mobId%5 frames, lifts the mob 2 px and hands over
                        // to hovering with a fresh timer.
                        if (this.stateTimer > 40 + this.mobId % 5)
                        {
                            this.posY -= 2;
                            this.state = 5;
                            this.stateTimer = 0;
                            break;
                        }
                        else
                        {
                            break;
                        }
                    }

                case 5:
                    // sway / hover
                    if (this.effectId != 0)
                    {
                        return;
                    }
                    else if (this.frozen)
                    {
                        return;
                    }
                    else if (this.stunned)
                    {
                        return;
                    }
                    else if (this.charging)
                    {
                        // For moveType 4, swayOffset moves 1 px per frame and reverses every 10
                        // frames, so it swings between 0 and 10 starting from 0. Other move types
                        // stay still while charging.
                        if (mobTypes[this.typeId].moveType == 4)
                        {
                            this.swaySteps++;
                            this.swayTimer++;
                            this.swayOffset += !this.swayDir ? 1 : -1;
                            if (this.swayTimer == 10)
                            {
                                this.swayTimer = 0;
                                this.swayDir = !this.swayDir;
                            }
                            return;
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        this.pauseTimer = 0;
                        // idle() is empty in this class, so hovering here only clears pauseTimer.
                        this.idle();
                    }
                    break;

                case 6:
                    // falling/landing
                    this.pauseTimer = 0;
                    this.stateTimer++;
                    // Fall speed grows by 1 per frame, so after n frames the mob has dropped
                    // n(n+1)/2 px (15 px after 5 frames). It is clamped to homeY on landing.
                    this.posY += this.stateTimer;
                    if (this.posY >= this.homeY)
                    {
                        this.posY = this.homeY;
                        this.stateTimer = 0;
                        this.state = 5;
                        break;
                    }
                    else
                    {
                        break;
                    }

                case 1:
                    // dying: bounce, blink, then reset
                    this.lockSkill = false;
                    this.lockAttack = false;
                    this.lockMove = false;
                    // stateTimer is the vertical speed. onDeath sets it to -3, so the mob rises 3,
                    // 2, then 1 px before falling faster each frame.
                    this.posY += this.stateTimer;
                    if (GameMain.frameCount % 2 == 0)
                    {
                        // On every second frame the horizontal speed decays by 1 toward ±1 but
                        // never stops; a speed of 0 stays 0.
                        if (this.velocity > 1)
                        {
                            this.velocity--;
                        }
                        else if (this.velocity < -1)
                        {
                            this.velocity++;
                        }
                    }
                    this.posX += this.velocity;
                    if (this.usesAltSprite())
                    {
                        this.currentFrame = this.specialFrames[GameMain.frameCount % this.specialFrames.length];
                    }
                    else if (this.isBossType())
                    {
                        this.currentFrame = this.walkFrames[GameMain.frameCount % this.walkFrames.length];
                    }
                    else if (!this.isLargeType() && this.isFlyer())
                    {
                        this.currentFrame = 15;
                    }
                    else
                    {
                        this.currentFrame = 11;
                    }

                    // The reset happens on the frame after the countdown ends: position 0,0, type
                    // base hp and state 0, which hides the mob and stops its AI.
                    if (this.resetPending)
                    {
                        this.resetPending = false;

                        if (this.isLeader)
                        {
                            for (int i = 0; i < GameState.mobs.size(); i++)
                            {
                                if ( ( (Mob)GameState.mobs.elementAt(i)).mobId == this.mobId)
                                {
                                    GameState.mobs.removeElementAt(i);
                                }
                            }
                        }

                        this.stateTimer = 0;
                        this.posX = this.posY = this.velocity = 0;
                        this.hp = this.getMobType().baseHp;
                        this.state = 0;
                        this.pauseTimer = 0;
                        break;
                    }

                    // Bit 2 of the tile flags under the mob counts as ground. Landing bounces
                    // upward at up to 4 px per frame (a fall speed of 7 becomes -4, and 3 becomes
                    // -3), and the first landing starts the 16-frame countdown.
                    int block = MapUtil.tileFlags(this.posX, this.posY);
                    int mask = 2;
                    if ( (block & mask) == mask)
                    {
                        this.stateTimer = this.stateTimer > 4 ? -4 : -this.stateTimer;

                        if (this.cooldown == 0)
                        {
                            this.cooldown = 16;
                        }
                    }
                    else
                    {
                        this.stateTimer++;
                    }
                    // The countdown runs on every dying frame after the first landing, bounces
                    // included, and render blinks the sprite during it.
                    if (this.cooldown > 0)
                    {
                        this.cooldown--;
                        if (this.cooldown == 0)
                        {
                            this.resetPending = true;
                            return;
                        }
                    }
                    break;

                case 7:
                    // hit reaction
                    if (!this.hitPending && GameMain.frameCount % 4 == 0)
                    {
                        if (this.usesAltSprite())
                        {
                            this.currentFrame = this.specialFrames[GameMain.frameCount % this.specialFrames.length];
                        }
                        else if (this.isBossType())
                        {
                            this.currentFrame = this.walkFrames[GameMain.frameCount % this.walkFrames.length];
                        }
                        else if (this.isLargeType())
                        {
                            if (this.currentFrame != 10)
                            {
                                this.currentFrame = 10;
                            }
                            else
                            {
                                this.currentFrame = 11;
                            }
                        }
                        else if (this.isFlyer())
                        {
                            if (this.currentFrame != 1)
                            {
                                this.currentFrame = 1;
                            }
                            else
                            {
                                this.currentFrame = 15;
                            }
                        }
                        else if (this.currentFrame != 10)
                        {
                            this.currentFrame = 10;
                        }
                        else
                        {
                            this.currentFrame = 11;
                        }
                    }

                    // flinch starts this at 4.
                    this.pauseTimer--;

                    // check if hit reaction is done
                    if (this.pauseTimer <= 0)
                    {
                        // The reaction ends only after the timer runs out and, for types without a
                        // special row or the boss row, only while the second hit frame is showing,
                        // so the toggle always completes.
                        if (this.usesAltSprite() || this.isBossType() || (this.isLargeType() && this.currentFrame == 11) || (this.isFlyer() && this.currentFrame == 15) || (this.typeId < 58 && this.currentFrame == 11))
                        {
                            // Ends in dying when hit by a chasing attacker or when hp is 0,
                            // drifting at twice the attacker's speed. It reads chaseTarget.speed,
                            // so chaseTarget must be set on this path.
                            if (this.chaseTarget != null && this.chasing || this.hp == 0L)
                            {
                                this.state = 1;
                                this.velocity = this.chaseTarget.speed << 1;
                                this.stateTimer = -3;
                                this.cooldown = 0;
                            }
                            else
                            {
                                // Otherwise it resumes hovering, facing opposite to the attacker's
                                // speed, or waiting if the attacker is within 24 px.
                                this.state = 5;
                                if (this.chaseTarget != null)
                                {
                                    this.facing = -this.chaseTarget.speed;
                                    if (MathUtil.abs(this.posX - this.chaseTarget.posX) < 24)
                                    {
                                        this.state = 2;
                                    }
                                }

                                this.cooldown = 0;
                                this.velocity = 0;
                                this.stateTimer = 0;
                                this.pauseTimer = 0;
                            }

                            this.chaseTarget = null;
                            return;
                        }
                    }

                    // knockback while within range of home
                    if (mobTypes[this.typeId].moveType != 0)
                    {
                        if (this.chaseTarget != null)
                        {
                            // The shift is -2 times the attacker's speed, and it is subtracted
                            // from posX. For example, speed 3 gives -6, so posX grows by 6 per
                            // frame while inside home ± range.
                            int knockback = -this.chaseTarget.speed << 1;
                            if (this.posX > this.homeX - mobTypes[this.typeId].range && this.posX < this.homeX + mobTypes[this.typeId].range)
                            {
                                this.posX = this.posX - knockback;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Ignored when hp is 0 or while attacking. It starts a 4-frame hit reaction, and mobs that can
     * move are pushed 10 px against their facing when within 30 px of home.
     */
    public void flinch()
    {
        // apply knockback from being hit
        if (this.hp > 0L && this.state != 3)
        {
            // hit reaction for 4 frames
            this.state = 7;

            this.pauseTimer = 4;
            if (this.getMobType().moveType != 0)
            {
                if (MathUtil.abs(this.posX - this.homeX) < 30)
                {
                    this.posX -= 10 * this.facing;
                }
            }
        }
    }

    /**
     * Returns the first Turret in GameState.mobs order, or null if none.
     */
    public static Turret findTurret()
    {
        // find Turret in mob list
        ObjectList mobs = GameState.mobs;
        int index = 0;

        while (index < mobs.size())
        {

            Object mob = mobs.elementAt(index);
            if (mob instanceof Turret)
            {
                return (Turret)mob;
            }
            ++index;

        }

        // not found
        return null;

    }

    /**
     * Returns the first Enemy in GameState.mobs order, or null if none.
     */
    public static Enemy findBoss()
    {
        // find Enemy in mob list
        ObjectList mobs = GameState.mobs;
        int index = 0;

        while (index < mobs.size())
        {

            Object mob = mobs.elementAt(index);
            if (mob instanceof Enemy)
            {

                return (Enemy)mob;
            }
            ++index;
        }
        return null;
    }

    /**
     * Returns null when the entry at that index is not a Summon; the byte index limits it to
     * positions up to 127.
     */
    public static Summon getSummonAt(byte index)
    {
        // get mob at specific index if type matches
        Object mob = GameState.mobs.elementAt(index);
        return mob instanceof Summon ?
            (Summon)mob : null;
    }

    /**
     * Starts an attack on a character and resets the approach. The target is in reach when it is
     * within twice the half-width horizontally and twice the half-height vertically; the mob then
     * snaps to one half-width from it on its own side and attacks in melee. For example, with
     * halfWidth 12 and the target 20 px to the right, posX becomes targetX - 12. Otherwise the
     * attack is ranged.
     */
    public void setTarget(GameContext target)
    {
        hitPending = true;
        this.mobTarget = null;
        this.target = target;
        this.stateTimer = 0;
        this.velocity = 0;
        this.state = 3;
        this.frameIndex = 0;
        this.facing = target.posX > this.posX ? 1 : -1;

        // check if we are close enough to attack
        int targetX = target.posX;
        int targetY = target.posY;
        if (MathUtil.abs(targetX - this.posX) < this.halfWidth << 1 && MathUtil.abs(targetY - this.posY) < this.halfHeight << 1)
        {
            if (this.posX < targetX)
            {
                this.posX = targetX - this.halfWidth;
            }
            else
            {
                this.posX = targetX + this.halfWidth;
            }
            this.cooldown = 0;
        }
        else
        {
            this.cooldown = 1;
        }
    }

    /**
     * Type ids 58 to 65, 67 and 68.
     */
    boolean isFlyer()
    {
        if (typeId >= 58 && typeId <= 65 || typeId == 67 || typeId == 68)
        {
            return true;
        }
        return false;
    }

    private boolean isBossType()
    {
        if (typeId == 76)
        {
            return true;
        }
        return false;
    }

    /**
     * Every type id from 73 up except the boss type 76.
     */
    private boolean isLargeType()
    {
        if (typeId >= 73 && !isBossType())
        {
            return true;
        }
        return false;
    }

    /**
     * Drives state 3. In the approach phase (stateTimer 0) it counts frames, then strikes or
     * fires; in the return phase (stateTimer 1) it glides home. Each frame advances the animation
     * only while frameIndex is below the sequence length, so the animation plays once and stops at
     * length, which the home check requires.
     */
    public void walk()
    {
        // select frame pattern based on cooldown state
        int[] frames = this.cooldown == 0 ? this.walkFrames : idleFrames;

        // advance frame animation
        if (this.frameIndex < frames.length)
        {
            this.advanceFrame(frames);
            // The step sound plays only for melee approaches inside the camera's horizontal span,
            // on every second frame.
            if (this.posX >= Camera.x && this.posX <= Camera.x + Camera.width && this.cooldown == 0 && GameMain.frameCount % 2 == 0)
            {
                SoundPlayer.play();
            }
        }

        // attack phase
        if (this.stateTimer == 0)
        {
            // Uses mobTarget when target is null, so one of them must be set, as setTarget and
            // setTargetMob ensure.
            int targetX = this.target != null ? this.target.posX : this.mobTarget.posX;
            int targetY = this.target != null ? this.target.posY : this.mobTarget.posY;

            // Outside home ± range, stateTimer becomes 1, which sends this same frame into the
            // attack branch below; large types skip this check.
            if (!isLargeType())
            {
                // set stop timer when we overshoot
                if (this.posX > this.homeX + mobTypes[this.typeId].range)
                {
                    this.stateTimer = 1;
                }
                if (this.posX < this.homeX - mobTypes[this.typeId].range)
                {
                    this.stateTimer = 1;
                }
            }

            if (mobTypes[this.typeId].moveType == 4 || mobTypes[this.typeId].moveType == 5)
            {
                if (!this.lockMove)
                {
                    // Moves one twentieth of the vertical gap per frame; for example, a 100 px gap
                    // moves 5 px.
                    this.posY += (targetY - this.posY) / 20;
                }
            }

            // advance walk or stop
            this.velocity++;

            // The attack fires on the frame where velocity reaches the sequence length; for the
            // default walk frames {4, 5, 6}, that is the third frame.
            if (this.velocity <= frames.length - 1 && this.stateTimer != 1)
            {
                this.facing = this.posX < targetX ? 1 : -1;
            }
            else
            {
                // just walked too far or timed out — attack
                this.stateTimer = 1;

                // cooldown 0 means setTarget or setTargetMob found the target already in reach, so
                // the hit is applied directly; otherwise a projectile is fired. hitPending is
                // cleared either way, so update does not deliver the same hit again.
                if (this.cooldown == 0)
                {
                    // melee attack mode
                    if (this.target != null)
                    {
                        this.target.takeHit(this.targetPosX, this.targetPosY, false, true);
                    }
                    else
                    {
                        this.mobTarget.flinch();
                    }

                    this.hitPending = false;
                }
                else
                {
                    // ranged attack mode — shoot projectile
                    if (this.target != null)
                    {
                        // A ranged shot starts from the mob's leading edge, with the type's
                        // attackDelay as the delay argument.
                        Shooter.fire(this.posX + this.facing * this.halfWidth, this.posY, this.isActive(), this.targetPosX, this.targetPosY, this.target, this.getMobType().attackDelay);
                    }
                    else
                    {
                        // A mob target is wrapped in a throwaway GameContext holding its position,
                        // with animFrame set to -100.
                        GameContext stub = new GameContext();
                        stub.posX = this.mobTarget.posX;
                        stub.posY = this.mobTarget.posY;
                        stub.animFrame = -100;
                        Shooter.fire(this.posX + this.facing * this.halfWidth, this.posY, this.isActive(), this.targetPosX, this.targetPosY, stub, this.getMobType().attackDelay);
                    }

                    this.hitPending = false;
                }

                this.facing = this.posX < targetX ? 1 : -1;
            }
        }
        else if (this.stateTimer == 1)
        {
            // return to home position
            if (mobTypes[this.typeId].moveType != 0)
            {
                if (!this.lockMove && !this.lockAttack && !this.lockSkill)
                {
                    // Covers a quarter of the remaining distance per frame, for example 40 px then
                    // 10, then 30 then 7. Integer division stops the step at under 4 px, which
                    // passes the 5 px check below.
                    this.posX += (this.homeX - this.posX) / 4;
                    this.posY += (this.homeY - this.posY) / 4;
                }
            }

            // reached home? transition to idle
            if (MathUtil.abs(this.homeX - this.posX) < 5 && MathUtil.abs(this.homeY - this.posY) < 5 && this.frameIndex == frames.length)
            {
                this.state = 2;
                this.stateTimer = this.velocity = this.frameIndex = 0;
            }
        }
    }

    public void idle()
    {
    }

    public final MobType getMobType()
    {
        // return mob type definition
        return mobTypes[this.typeId];
    }

    /**
     * Requires posX inside the camera span, posY inside it or up to 30 px below, loaded type data
     * with an image, and a nonzero state.
     */
    public boolean isVisible()
    {
        // check if mob is within viewport
        if (posX >= Camera.x && posX <= Camera.x + Camera.width &&
            posY >= Camera.y && posY <= Camera.y + Camera.height + 30 &&
            mobTypes[typeId] != null && mobTypes[typeId].data != null &&
            mobTypes[typeId].data.image != null && state != 0)
        {
            return true;
        }
        return false;

    }

    public boolean hasData()
    {
        if (mobTypes[typeId] != null && mobTypes[typeId].data != null && state != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Passed to Shooter.fire as the shooter flag; it is true when attacking or when kind is
     * positive.
     */
    public boolean isActive()
    {
        if (!this.isAttacking && this.kind <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * For example, hp 45 of 150 gives 30 percent, which shows the yellow bar since red is below
     * 30. hpDisplay jumps only when health is full; otherwise render drains it down to hpPercent,
     * and hpFade restarts at 0 so the drain starts slowly.
     */
    public final void updateHpBar()
    {
        int h;

        // update hp percentage
        this.hpPercent = h = (int) (hp * 100L / maxHp);

        if (h >= 100)
        {
            this.hpDisplay = h;
        }
        this.hpFade = 0;

        // set hp bar image based on health
        if (this.hpPercent < 30)
        {
            this.hpBarImage = GameState.hpRedImage;
        }
        else if (this.hpPercent < 60)
        {
            this.hpBarImage = GameState.hpYellowImage;
        }
        else
        {
            this.hpBarImage = GameState.hpGreenImage;
        }
    }

    /**
     * Draws in three layers: the shadow, clipped near its ground tile; the sprite or item icon,
     * offset by barOffset; then the health bar when this mob is the player's locked target.
     */
    public void render(ScaledGraphics g)
    {
        int tileSize;
        int spriteH;
        int col;
        int row;

        // draw the shadow, clipped to the ground tile
        if (this.drawable)
        {
            if (this.state == 0)
            {
                return;
            }

            spriteH = tileSize = MapUtil.tileSize;
            col = this.shadowX;
            row = this.shadowY;

            // The clip rectangle starts at the tile column of the shadow and 30 px above its tile
            // row, one tile or 100 px wide depending on the collision and the neighbouring tiles,
            // so the shadow is cut off at ledge edges.
            if (MapUtil.collides(col + tileSize / 2, row + 1, 4))
            {
                g.setClip( col / spriteH * spriteH, (row - 30) / spriteH * spriteH, tileSize, 100);
            }
            else if (MapUtil.tileAt((col - tileSize / 2) / spriteH, (row + 1) / spriteH) == 0)
            {
                g.setClip( col / spriteH * spriteH, (row - 30) / spriteH * spriteH, 100, 100);
            }
            else if (MapUtil.tileAt((col + tileSize / 2) / spriteH, (row + 1) / spriteH) == 0)
            {
                g.setClip( col / spriteH * spriteH, (row - 30) / spriteH * spriteH, tileSize, 100);
            }
            else if (MapUtil.collides(col - tileSize / 2, row + 1, 8))
            {
                g.setClip( col / 24 * spriteH, (row - 30) / spriteH * spriteH, tileSize, 100);
            }
            // Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the shadow is centred on its
            // point.
            g.drawImage(MapUtil.shadowImage, this.shadowX, this.shadowY, 3);

            // Restores the camera clip, widened by barOffset above and below.
            g.setClip(Camera.x, Camera.y - GameMain.barOffset, Camera.width, Camera.height + 2 * GameMain.barOffset);
        }

        // blink while dying
        if (!this.isVisible())
        {
            return;
        }
        else if (this.state == 1 && this.cooldown > 0)
        {
            if (GameMain.frameCount % 3 == 0)
            {
                return;
            }
        }

        // draw the mob sprite
        g.translate(0, GameMain.barOffset);
        if (!this.showItem)
        {
            // normal sprite render
            mobTypes[this.typeId].data.draw(g, this.currentFrame, this.posX, this.posY + this.swayOffset, this.facing == 1 ? 0 : 1, 2);
        }
        else
        {
            // item sprite render
            ItemRenderer.drawImage(g, this.itemId, this.posX, this.posY + this.swayOffset - 14, 0, 3);
        }
        g.translate(0, -GameMain.barOffset);

        // draw hp bar if mob is locked target
        if (GameContext.getPlayer().lockedMob != null && GameContext.getPlayer().lockedMob.equals(this) && this.state != 1 && this.hp > 0L && this.hpBarImage != null)
        {
            // hp bar size based on percentage
            int barW = ScaledGraphics.getImageWidth(this.hpBarImage);
            int barH = ScaledGraphics.getImageHeight(this.hpBarImage);
            // The bar width is scaled by health; for example, a 40 px bar at 55 percent shows 22
            // px.
            int hpWidth = barW * this.hpPercent / 100;
            int trailWidth = hpWidth;

            // smooth fade toward actual hp
            if (this.hpDisplay >= this.hpPercent)
            {
                // The post-increment returns the old hpFade, so the drain step grows 0, 1, 2, 3
                // over frames where frameCount%6 > 3 and is capped at 3. hpDisplay is then clamped
                // so it never falls below hpPercent.
                int fadeSteps = GameMain.frameCount % 6 > 3 ? this.hpFade++ : this.hpFade;
                this.hpDisplay -= fadeSteps;
                trailWidth = barW * this.hpDisplay / 100;

                if (this.hpDisplay <= 0)
                {
                    this.hpDisplay = 0;
                }
                if (this.hpDisplay < this.hpPercent)
                {
                    this.hpDisplay = this.hpPercent;
                }
                if (this.hpFade >= 3)
                {
                    this.hpFade = 3;
                }
            }

            // draw hp bar background
            g.drawImage(GameState.hpBarBack, this.posX - (barW >> 1), this.posY - this.halfHeight - 5, 20);

            // white trail for recently lost hp
            g.setColor(16777215);
            g.fillRectScaled(this.posX - (barW >> 1), this.posY - this.halfHeight - 5, trailWidth, 2);

            // draw current hp
            g.drawRegion(this.hpBarImage, 0, 0, hpWidth, barH, 0, this.posX - (barW >> 1), this.posY - this.halfHeight - 5, 20);
        }
    }

    /**
     * Starts the dying state: hp 0, an upward hop of -3, drift opposite the facing, and chasing
     * set, so a later hit reaction also ends in dying.
     */
    public void onDeath()
    {
        this.hp = 0L;
        this.chasing = true;
        this.state = 1;
        this.stateTimer = -3;
        this.velocity = -this.facing;
        this.cooldown = 0;
    }

    /**
     * Same as setTarget but aimed at another mob, whose hit is delivered through flinch instead of
     * takeHit.
     */
    public void setTargetMob(Mob target)
    {
        // mark that we should chase this mob
        this.mobTarget = target;
        this.hitPending = true;
        this.target = null;
        this.stateTimer = 0;
        this.velocity = 0;
        this.state = 3;
        this.frameIndex = 0;
        this.facing = target.posX > this.posX ? 1 : -1;

        // check if target is close enough to melee
        int targetX = target.posX;
        int targetY = target.posY;
        if (MathUtil.abs(targetX - this.posX) < this.halfWidth << 1 && MathUtil.abs(targetY - this.posY) < this.halfHeight << 1)
        {
            if (this.posX < targetX)
            {
                this.posX = targetX - this.halfWidth;
            }
            else
            {
                this.posX = targetX + this.halfWidth;
            }
            this.cooldown = 0;
        }
        else
        {
            this.cooldown = 1;
        }
    }

    public int getX()
    {
        return this.posX;
    }

    public int getY()
    {
        return this.posY;
    }

    public int getHalfHeight()
    {
        return this.halfHeight;
    }

    public int getHalfWidth()
    {
        return this.halfWidth;
    }

    /**
     * Only wakes a hovering mob, holding it in waiting for 50 frames with its attack counters
     * cleared.
     */
    public void wake()
    {
        if (this.state == 5)
        {
            this.state = 2;
            this.restTimer = 50;
            this.stateTimer = 0;
            this.velocity = 0;
            this.cooldown = 0;
        }
    }

    /**
     * True for inactive or dying mobs, not for waiting ones.
     */
    public boolean isIdle()
    {
        if (this.state == 0 || this.state == 1)
        {
            return true;
        }
        return false;
    }

    public void clearBlock()
    {
        // Clearing effectId stops the particles and lets states 2 to 5 run again.
        if (this.effectId != 0)
        {
            this.effectId = 0;
        }
    }

    public void stopCharge()
    {
        // Clears frozen only; charging ends on its own countdown.
        this.frozen = false;
    }

    public void stopStun()
    {
        this.stunned = false;
    }

    /**
     * Succeeds once per mob, and only after format-2 data has loaded; until then it is retried
     * each frame. MessageHandler must then hold a table for this type id with rows 0, 3, 4 and 5.
     */
    public void refreshFrames()
    {
        if (this.needsFrames)
        {
            if (this.usesAltSprite())
            {
                if (mobTypes[this.typeId].data != null)
                {
                    this.frameTable = (int[][])MessageHandler.cache.get(String.valueOf(this.typeId));

                    // Rows 1 and 2 of the table are not read here.
                    this.frameSeq = this.frameTable[0];

                    this.walkFrames = this.frameTable[3];
                    this.idleFrames = this.frameTable[4];
                    this.specialFrames = this.frameTable[5];
                    this.needsFrames = false;
                }
            }
        }
    }

    /**
     * False until the type's data exists, so format-2 behaviour starts only after loading.
     */
    private boolean usesAltSprite()
    {
        if (mobTypes[this.typeId].data == null)
        {
            return false;
        }
        else if (mobTypes[this.typeId].data.format == 2)
        {
            return true;
        }
        return false;
    }
}
