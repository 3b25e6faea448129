package unnamed;

/**
 * A character on the map: the player, another player or a boss. getPlayer is the player.
 */
public class GameContext {
    private static GameContext player = new GameContext();

    public static DialogBox activeDialog;
    public static boolean dialogOpen;
    // Logged in and in the game
    public static boolean online;
    public static boolean spritesHidden;

    public int charId;
    public String name = "";
    public int charType;
    public byte race;
    public ClassInfo classInfo = new ClassInfo();
    public long hp;
    public long maxHp;
    public long mp;
    public long maxMp;
    public long coins;
    public int posX;
    public int posY;
    public int width = 24;
    public int height = 40;
    public int facing = 1;
    public int speed = 1;
    public int speedX;
    public int speedY;
    public int stateTime;
    public int status;
    public int mode;
    public int busy;
    public boolean alive = true;
    public int animState;
    public int animFrame;
    public int flag;
    public boolean pendingRevive;
    public Item[] items = new Item[0];
    public Skill[] skills = new Skill[0];
    public Skill selectedSkill;
    public GameContext target;
    public Object pendingTarget;
    public GameContext partner;
    public GameContext hoverTarget;
    public Mob lockedMob;
    public Mob targetMob;
    public GameContext targetChar;
    public Tracker tracker;
    public Speaker activeSpeaker;
    // Chat bubble over the character
    public InfoPopup bubble = new InfoPopup();

    public static GameContext getPlayer() {
        return player;
    }

    /** The skill this character has of the template, or null. */
    public final Skill getSkill(SkillTemplate template) {
        for (int i = 0; i < this.skills.length; i++) {
            if (this.skills[i] != null && this.skills[i].info.id == template.id) {
                return this.skills[i];
            }
        }
        return null;
    }

    /**
     * A hit on this character: hp and mp go down, never below 0, and at 0 hp it dies.
     */
    public final void takeHit(long damage, long mpDamage, boolean critical, boolean fromPlayer) {
        this.hp -= damage;
        this.mp -= mpDamage;
        if (this.mp < 0) {
            this.mp = 0;
        }
        if (this.hp <= 0) {
            this.hp = 0;
            die();
        }
        EffectPlayer.play(critical ? 103 : 102, this.posX, this.posY - this.height / 2, 1);
    }

    /** Dead (status 14): the player waits to revive. */
    public final void die() {
        this.hp = 0;
        this.status = 14;
        if (this == player) {
            this.pendingRevive = true;
        }
    }

    /** The homing shot has reached its target: a hit effect there. */
    public final void onTrackEnd() {
        if (this.targetMob != null) {
            EffectPlayer.play(102, this.targetMob);
        } else if (this.targetChar != null) {
            EffectPlayer.play(102, this.targetChar.posX, this.targetChar.posY - this.targetChar.height / 2, 1);
        }
    }

    public final void drawAt(ScaledGraphics g, int x, int y, int anchor, int facing, boolean selected) {
        g.setColor(this.hp > 0 ? (this == player ? 0x2255ff : 0xdd3333) : 0x777777);
        g.fillRectScaled(x - this.width / 2, y - this.height, this.width, this.height);
        g.setColor(0xffcc99);
        g.fillRectScaled(x - 6 + facing * 3, y - this.height + 3, 12, 10);
        if (selected) {
            g.setColor(0xffff00);
            g.fillRectScaled(x - 3, y - this.height - 8, 6, 4);
        }
        Font.light.drawString(g, this.name, x, y - this.height - 14, 2);
    }

    /** Draws the character wearing the given parts (icon ids), as a preview. */
    public final void drawWithParts(ScaledGraphics g, short[] partIds, int x, int y, int anchor, boolean selected) {
        drawAt(g, x, y, anchor, this.facing, selected);
        for (int i = 0; i < partIds.length; i++) {
            ItemRenderer.drawImage(g, partIds[i], x, y - this.height + i * 12, 0, 3);
        }
    }
}
