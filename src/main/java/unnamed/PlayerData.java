/*
 * Player profile holder: name strings start empty, maxHp at 50, the two paths at null, and every
 * other number, hp included, at 0.
 */
package unnamed;

public final class PlayerData {
    public String nickname = "";
    public int exp;
    public String guildName = "";
    public int gold;
    public int stamina;
    public String avatarPath;
    public String portraitPath;
    public int rank;
    public int maxHp;
    public int hp;
    public int mp;

    public PlayerData() {
        this.exp = 0;
        this.stamina = 0;
        this.maxHp = 50;
    }
}
