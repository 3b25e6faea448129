/*
 * Shows ItemOption.options as a scrolling list under a preview of the player. open centres a 170
 * by 170 panel, places the buttons in dialog mode and builds the scrollBar overlay. draw renders
 * only the rows in view, shifted by scrollBar.offset. onAction closes the screen on button 2, or
 * sends the selected option's id through MobManager on button 1.
 */
package unnamed;

import main.GameMain;

public final class ItemListScreen implements ActionHandler
{
    int left;

    private int top;

    int width;

    private int height;

    int hoverIndex;

    int selectedIndex;

    MenuButton selectButton;

    MenuButton closeButton;

    private int rowHeight = 24;

    public int itemCount = 0;

    private int listMargin = 50;

    public static Overlay scrollBar;

    public int scrollY;

    public int scrollOffset;

    public int touchX;

    public int touchY;

    public boolean isOpen;

    public boolean isBusy;

    public String title;

    public final void open()
    {
        this.isOpen = true;
        this.isBusy = false;
        this.width = 170;
        this.height = 170;
        this.left = GameMain.screenWidth / 2 - this.width / 2;
        this.top = GameMain.screenHeight / 2 - this.height / 2;
        // Screens shorter than 240 pixels lift the panel 10 pixels higher.
        if (GameMain.screenHeight < 240)
            this.top -= 10;
        // draw translates by -scrollOffset, so right after open the panel is shifted left by its
        // own left margin.
        this.scrollOffset = this.left;
        this.scrollY = 0;
        // draw reads options up to this count, so the list must hold at least this many entries
        // while the screen is drawn.
        this.itemCount = ItemOption.options.size();
        if (GameMain.dialogMode)
        {
            this.selectButton.x = this.left;
            this.selectButton.y = this.top + this.height + 5;
            this.closeButton.x = this.left + this.width - 68;
            this.closeButton.y = this.top + this.height + 5;
        }
        (scrollBar = new Overlay()).setup(this.itemCount, this.rowHeight, this.left, this.top + this.listMargin, this.width, this.height - this.listMargin);
    }

    private void updateScroll()
    {
        // Called before closing and before a selection request.
        this.scrollY = this.left + this.width;
    }

    public ItemListScreen()
    {
        this.selectButton = new MenuButton(Strings.selectLabel, this, 1, null);
        this.closeButton = new MenuButton(Strings.closeLabel, this, 2, null);
    }

    public final void draw(ScaledGraphics g)
    {
        g.translate(-this.scrollOffset, 0);
        Popup.drawPopup(g, this.left, this.top - 17, this.width, this.height + 17, -1, true);
        Font.titleFont.drawString(g, Strings.itemListTitle, this.left + this.width / 2, this.top - 7, 2);
        int descX;
        int descY;
        Font f;
        // Outfit parts of the selected option are drawn on the player preview first, then the
        // player is drawn at the same spot.
        if (this.selectedIndex >= 0 && this.selectedIndex <= ItemOption.options.size() - 1)
        {
            ItemOption info;
            if ((info = (ItemOption) ItemOption.options.elementAt(this.selectedIndex)).partIds != null)
                GameContext.getPlayer().drawWithParts(g, info.partIds, GameMain.screenWidth / 2, this.top + 45, 1, false);
        }
        GameContext.getPlayer().drawAt(g, GameMain.screenWidth / 2, this.top + 45, 1, GameContext.getPlayer().facing, false);
        // The clip stops 10 pixels short of the panel bottom.
        g.setClip(this.left, this.top + this.listMargin, this.width, this.height - this.listMargin - 10);
        if (scrollBar != null)
            g.translate(0, -scrollBar.offset);
        for (int i = 0; i < this.itemCount; i++)
        {
            descX = this.left + 10;
            // Rows are tested after subtracting the scroll offset. With top 35 and offset 100, row
            // 3 has descY 157, which shifts to 57, and 57 + 24 = 81 is below the list top of 85,
            // so the row is skipped.
            if ((descY = this.top + i * this.rowHeight + this.listMargin) + this.rowHeight - (scrollBar != null ? scrollBar.offset : 0) >= this.top + this.listMargin && descY - (scrollBar != null ? scrollBar.offset : 0) <= this.top + this.listMargin + this.height)
            {
                ItemOption entry = (ItemOption) ItemOption.options.elementAt(i);
                f = Font.normalFont;
                if (i == this.selectedIndex)
                    f = Font.selectedFont;
                if (entry.name != null)
                    f.drawString(g, entry.name, descX + 20, descY, 0);
                // amount wins over altAmount, and neither is shown when both are zero or less.
                if (entry.amount > 0)
                    f.drawString(g, entry.amount + " " + Strings.unitLabel, descX + this.width - 20, descY, 1);
                else if (entry.altAmount > 0)
                    f.drawString(g, entry.altAmount + " " + Strings.altUnitLabel, descX + this.width - 20, descY, 1);
                if (entry.partIds != null)
                    ItemRenderer.drawImage(g, entry.partIds[0], descX, descY, 0, 0);
            }
        }
        // Removes the vertical scroll translation before the buttons are drawn; the horizontal one
        // stays.
        g.translate(0, -g.getOriginY());
        g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        ButtonRenderer.drawButtons(g, this.selectButton, null, this.closeButton);
    }

    public final void onAction(int id, Object ob)
    {
        if (id == 2)
        {
            this.updateScroll();
            this.isOpen = false;
        }
        // The option id is cast to byte, and the screen stays open after a selection. A player
        // without a partner sends request 2 with the title; otherwise request 4 is sent with an
        // empty string.
        if (id == 1 && this.selectedIndex >= 0 && this.selectedIndex < ItemOption.options.size())
        {
            this.updateScroll();
            if (GameContext.getPlayer().partner == null)
                MobManager.getInstance().request((byte) 2, (byte) ((ItemOption) ItemOption.options.elementAt(this.selectedIndex)).id, this.title);
            else
                MobManager.getInstance().request((byte) 4, (byte) ((ItemOption) ItemOption.options.elementAt(this.selectedIndex)).id, "");
        }
    }
}
