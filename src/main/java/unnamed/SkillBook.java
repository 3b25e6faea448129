/*
 * Skill book entry with a static lookup by skillId. buildDescription turns its description and
 * skills into a scrollable DialogBox, listed by required level and coloured by points and
 * lockLevel. render plays short particle bursts while modeA equals modeB. setPoints and
 * setLockLevel rebuild the description, so skills and description must already be set when they
 * run.
 */
package unnamed;

public final class SkillBook {
    /**
     * A null list or no match gives null; null entries are skipped and the first match wins.
     */
    public static SkillBook findById(ObjectList list, int id) {
        if (list != null) {
            for (int index = 0; index < list.size(); ++index) {
                SkillBook book;
                if ((book = (SkillBook) list.elementAt(index)) != null && book.skillId == id) {
                    return book;
                }
            }
        }

        return null;
    }

    public byte unlocked;
    public byte modeA;
    public byte modeB;
    public byte slot;
    public int skillId;
    public int cost;
    public int cooldown;
    public String title;
    public String description;
    public byte points;
    public byte lockLevel;
    public GameContext callback;
    public Mob payload;
    public Skill[] skills;
    int[] levelThresholds;
    int pendingIndex;
    long lastTick;
    public DialogBox layout;
    private ObjectList effects;

    public SkillBook() {
        this.levelThresholds = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1};
        this.pendingIndex = 0;
        // Particles alive in this book's current burst, filled and drained by render.
        this.effects = new ObjectList("");
    }

    public final void setModes(byte modeA, byte modeB) {
        this.modeA = modeA;
        this.modeB = modeB;
    }

    public final void setPoints(byte points) {
        this.points = points;
        this.buildDescription();
    }

    public final void setLockLevel(byte lockLevel) {
        this.lockLevel = lockLevel;
        this.buildDescription();
    }

    public final void buildDescription() {
        this.layout = new DialogBox();
        String text = (new StringBuffer()).append("").append("\n|6|").append(this.description).toString();
        text = (new StringBuffer()).append(text).append("\n--").toString();
        if (this.skills != null) {
            int level = 0;
            // Levels are scanned upward from 0, stopping at the first level with no named skill.
            // Skills at levels 0, 0 and 2 give a general header with two names, then level 1 is
            // empty, so the level-2 skill is never listed.
            while (true) {
                // Stop at the first level that has no named skill
                int found = 0;
                for (int index = 0; index < this.skills.length; ++index) {
                    if (!this.skills[index].getName().equals("") && level == this.skills[index].requiredLevel) {
                        ++found;
                        break;
                    }
                }

                if (found == 0) {
                    break;
                }

                if (level == 0) {
                    text = (new StringBuffer()).append(text).append("\n|6|2|--").append(Strings.generalHeader).append("--").toString();
                } else {
                    text = (new StringBuffer()).append(text).append("\n|6|2|--").append(Strings.levelHeader).append(" Lv.").append(level).append("--").toString();
                }

                for (int index = 0; index < this.skills.length; ++index) {
                    String name;
                    if (!(name = this.skills[index].getName()).equals("") && level == this.skills[index].requiredLevel) {
                        // Colour 1 unless points is 0, or the skill needs a level above 0 and
                        // lockLevel is 0 or points is below it: with points 3 and lockLevel 1, a
                        // level-2 skill gets 1 and a level-4 skill 2.
                        String color = "1";
                        if (this.points == 0) {
                            color = "2";
                        } else if (this.skills[index].requiredLevel != 0) {
                            if (this.lockLevel == 0) {
                                color = "2";
                            } else if (this.points < this.skills[index].requiredLevel) {
                                color = "2";
                            }
                        }

                        text = (new StringBuffer()).append(text).append("\n|").append(color).append("|1|").append(name).toString();
                    }
                }

                if (found != 0) {
                    ++level;
                }
            }
        }

        DialogBox box = this.layout;
        box.width = GameConfig.textWidth;
        box.x = GameConfig.boxX;
        box.lines = Font.plain.wrap(text, box.width - 8);
        box.lifetime = 10000000;
        box.source = null;
        // Each wrapped line is 12 px, and scrolling stops at height minus the visible height,
        // floored at 0: 20 lines with a visible height of 180 give 240 and a limit of 60.
        box.height = box.lines.length * 12;
        box.y = GameConfig.boxY;
        box.textShift = 10;
        box.maxScroll = box.height - GameConfig.visibleHeight;
        if (box.maxScroll < 0) {
            box.maxScroll = 0;
        }

    }

    public final void render(ScaledGraphics graphics, int x, int y) {
        // A new burst of randomBetween(1, 5) particles at randomBetween(5, 25) offsets starts only
        // after the previous burst has fully drained; each particle waits its index times a random
        // 0 to 8 ticks before showing.
        if (this.modeA == this.modeB && this.effects.size() == 0) {
            int count = MathUtil.randomBetween(1, 5);

            for (int index = 0; index < count; ++index) {
                Particle particle = new Particle();
                particle.x = MathUtil.randomBetween(5, 25);
                particle.y = MathUtil.randomBetween(5, 25);
                particle.delay = index * MathUtil.randomBetween(0, 8);
                particle.elapsed = 0;
                particle.frame = -1;
                this.effects.addElement(particle);
            }
        }

        for (int index = 0; index < this.effects.size(); ++index) {
            Particle particle;
            if ((particle = (Particle) this.effects.elementAt(index)) != null) {
                if (particle.elapsed < particle.delay) {
                    ++particle.elapsed;
                }

                if (particle.elapsed >= particle.delay) {
                    // The frame comes from the global frame count, so all visible particles share
                    // it. The extra value equal to effectSprite.frameCount removes the particle:
                    // with 4 frames, values 0-3 draw and 4 removes. Stepping the index back keeps
                    // the next particle from being skipped.
                    particle.frame = main.GameMain.frameCount / 3 % (GameConfig.effectSprite.frameCount + 1);
                    if (particle.frame >= GameConfig.effectSprite.frameCount) {
                        this.effects.removeElementAt(index);
                        --index;
                    } else {
                        GameConfig.effectSprite.draw(particle.frame, x + particle.x, y + particle.y, 0, 3, graphics);
                    }
                }
            }
        }

    }
}
