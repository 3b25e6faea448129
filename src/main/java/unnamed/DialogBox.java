/*
 * Shows text boxes over the game screen. The factories size a box to the screen and its wrapped
 * text and add it to the effect list. update places the box and counts it down, draw paints it,
 * and handleInput scrolls it and presses its buttons, whose actions come back to onAction to turn
 * the pages of a talk, close the dialog, or open a link and exit. Much state is static and so
 * shared by every box: the current talk box, the queued message, the reward flag, the page-turn
 * cooldown, the scroll offset and the countdown clock. A box with a speaker stays up only while
 * GameContext.activeDialog points at it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameMain;
import main.GameMidlet;

public final class DialogBox extends Effect implements ActionHandler{
	/**
	 * Updates left before removal; update lowers it by one on each call and removes the box once
	 * it is zero, so a box created with 0 goes on its first update.
	 */
	public int lifetime;
	public Speaker source;
	/**
	 * width starts at 100, but both factories overwrite it from the screen size.
	 */
	public int x, y, width = 100, height;
	public String[] lines;
	/**
	 * maxScroll caps scrollOffset, so while it stays 0 the text cannot scroll; textTop shifts the
	 * text down, is subtracted from the computed height, and is eased toward 1 by update.
	 */
	public int maxScroll, textTop;
	public MenuButton okButton, cancelButton, extraButton;
	/**
	 * filledIcons is the number of slot outlines drawn under the text, and iconCount is how many
	 * of them are shown filled.
	 */
	public byte filledIcons = 0, iconCount = 0;
	/**
	 * Message held by queueDialog while a talk box is open; it is shown once the last page is
	 * passed.
	 */
	private static String text;
	private static Speaker pendingSource;
	public static Overlay overlay;
	/**
	 * Set by each factory from the box's speaker and read on close, so only the newest box's
	 * speaker counts.
	 */
	private static boolean hasReward;
	private int iconId;
	/**
	 * Updates left before OK may turn another page; each factory sets it to 10.
	 */
	private static int cooldown;

	/**
	 * Slot index from which filled markers in the second row switch to the bonus image.
	 */
	public static int iconColumns = 7;
	private int bottomRowCount = 0, topRowCount = 0, filledBottom = 0;
	private Image markerImage;

	public int textShift;

	/**
	 * Clock for the countdown lines, shared by every box.
	 */
	private static long now, lastSeconds;

	/**
	 * Countdown shown on a line starting with "<"; 0 means reload it from the line.
	 */
	private int revealed;
	private int pageIndex;
	private String[] pages;

	public boolean scrollable = false;
	/**
	 * Pixel scroll of the text, shared by all boxes and kept between 0 and maxScroll.
	 */
	public static int scrollOffset;
	/**
	 * A prevPageY of 0 means no drag is in progress.
	 */
	private int scrollDelta = 0, prevPageY = 0;


	public static void queueDialog(String msg, Speaker s){
		text = msg; pendingSource = s; //save until later
		// With no talk box open the message is shown at once; otherwise it waits in text until
		// onAction passes the last page.
		if (current == null) {showMessage(text); text = null; pendingSource = null;} //show now
	}
	
	/**
	 * An NPC's talk, "//" between its pages: a timed box a page with the speaker's portrait, whose
	 * OK button (8000) turns the page. A speaker of type 5 gets a close button (1001) that
	 * releases its rewards; a link gets one too, beside a button (1000) that opens the link.
	 */
	public static DialogBox talk(String s, Speaker speaker, String link) {
		// Only the first page is built now; onAction builds each later page when OK is pressed.
		String[] p = MathUtil.split(s, "//", 0);
		GameContext.getPlayer().activeSpeaker = speaker;
		GameContext.dialogOpen = true;
		DialogBox d = createTimed(p[0], 1000, speaker);
		d.pages = p;
		d.okButton = new MenuButton("OK", d, 8000, null);
		// link must not be null, and an empty link adds no link button.
		if (speaker.type == 5 || link.length() > 0) d.cancelButton = new MenuButton(Strings.closeLabel, d, 1001, null);
		// The link button's label is the link's first eight characters.
		if (link.length() > 0) d.extraButton = new MenuButton(link.substring(0, Math.min(8, link.length())), d, 1000, link);
		current = d;
		return d;
	}

	public static void showMessage(String s){
		// A message that checkSystemMessage accepts is not added to the message list.
		if (WalkControl.checkSystemMessage(s)) return;
		GameState.getInstance().addMessage(s, 0);
	}
	
	public static DialogBox createTimed(String s, int timeVal, Speaker context) {
		MathUtil.seedRandom();
		cooldown = 10;
		DialogBox d = new DialogBox();
		// A 240-pixel screen with no side panel gives 210, with text wrapped to 200; text under 10
		// characters gets 64, and a 128-pixel screen always gets 128 because that check comes
		// last.
		d.width = GameMain.screenWidth - 30 - (GameMain.sidePanel.active ? GameMain.sidePanel.width : 0);
		if (d.width > 320) d.width = 320;
		if (s.length() < 10) d.width = 64;
		if (GameMain.screenWidth == 128) d.width = 128;
		d.lines = Font.standard.wrap(s, d.width - 10);
		d.lifetime = timeVal;
		d.source = context;
		GameContext.activeDialog = d;
		// Height is 15 plus 12 per line plus 10, minus textTop: 3 lines give 61 when textTop is 0,
		// capped so that 80 pixels of screen stay free.
		d.height = 15 - d.textTop + d.lines.length * 12 + 8+2;
		if (d.height > GameMain.screenHeight - 80) d.height = GameMain.screenHeight - 80;
		effect2List.addElement(d);
		hasReward = false;
		// A type 5 speaker marks the box as giving a reward and adds an empty type 1 entry to the
		// message list.
		if (d.source != null && d.source.type == 5) {
			hasReward = true;
			GameState.getInstance().addMessage("", 1);
		}
		// Resetting the clock makes the first countdown tick come a full second after the box
		// opens.
		now = lastSeconds = ImageLoader.time();
		return d;
	}
	
	public static DialogBox createIcon(String s, Speaker context) {
		MathUtil.seedRandom();
		cooldown = 10;
		DialogBox d = new DialogBox();
		d.width = GameMain.screenWidth - 30 - (GameMain.sidePanel.active ? GameMain.sidePanel.width : 0);
		if (d.width > 320) d.width = 320;
		if (s.length() < 10) d.width = 64;
		if (GameMain.screenWidth == 128) d.width = 128;
		d.lines = Font.standard.wrap(s, d.width - 10);
		// Icon boxes live far longer than timed ones and carry a fixed icon, drawn in the extra 15
		// pixels added to the height below.
		d.lifetime = 100000;
		d.source = context;
		d.iconId = 5820;
		GameContext.activeDialog = d;
		d.height = 15 - d.textTop + d.lines.length * 12 + 8+2;
		if (d.height > GameMain.screenHeight - 80) d.height = GameMain.screenHeight - 80;
		effect2List.addElement(d);
		hasReward = false;
		if (d.source != null && d.source.type == 5) {
			hasReward = true;
			GameState.getInstance().addMessage("", 1);
		}
		d.height += 15;
		now = lastSeconds = ImageLoader.time();
		return d;
	}
	
	public final void update() {
		GameState.getInstance().redraw = true;
		// The box is recentred on every update, so changes to the screen size or the side panel
		// take effect at once.
		if (GameMain.sidePanel.active)
			{
				textShift = 0;
				x = GameMain.screenWidth/2 - width/2 -1;
				y = GameMain.sidePanel.top - height;
			} 
		else
			{
				textShift = 0;
				// The cast expects the current screen to be a GameState. With no menu or buttons
				// on that screen or this box, the box sits 5 pixels above the bottom; otherwise it
				// is raised 15 more to clear the buttons, and its text moves up 5.
				if (((GameState)GameState.currentScreen()).menu == null &&
					GameState.currentScreen().okButton == null &&
					GameState.currentScreen().cancelButton == null && okButton == null && cancelButton == null)
					{
						x = GameMain.screenWidth/2 - width/2 - 1;
						y = GameMain.screenHeight - 5 - height;
					}
				else
					{
						textShift = 5;
						x = GameMain.screenWidth/2 - width/2 - 1;
						y = GameMain.screenHeight - 8 - height - 12;
					}
			}
		if (lifetime > 0) lifetime--;
		if (cooldown > 0) cooldown--;
		if (textTop > 1) textTop--;
		// A box with a speaker goes away once another dialog becomes active or the active dialog
		// is cleared; a box without one lives only until lifetime runs out.
		if (source != null && GameContext.activeDialog != null && GameContext.activeDialog != this
				|| source != null && GameContext.activeDialog == null || lifetime == 0) {
			effect2OutList.removeElement(this);
			effect2List.removeElement(this);
		}
	}
	
	public final void draw(ScaledGraphics g) {
		// Nothing is drawn while the current screen is both busy and hidden.
		if (GameState.currentScreen().busy && GameState.currentScreen().hidden ){
		} else 
		{
			GameMain.resetClip(g);
			int left = x;
			int top = y;
			int w = width + 2;
			int h = height;
			if (left > 0 && top > 0 || GameMain.screen.active) {
				Popup.drawPopup(g, left, top, w, h, 16777215, false);
				if (source != null)
					ItemRenderer.drawIcon(g, source.portrait, x + 14, y, 0,Colors.portraitTint);
				
				if (iconId != 0){
					ItemRenderer.drawIcon(g, iconId, x + w/2, y + height - 15, 0,Colors.iconTint);
				}
				
				int ox = 0, oy = 0;
				// Scrolled text is clipped to the box minus its bottom 17 pixels and moved up by
				// scrollOffset; the origin is saved so the shift can be undone afterwards.
				if (scrollable) {
					ox = g.getOriginX();
					oy = g.getOriginY();
					g.setClip(left, top+1, w, h-17);
					g.translate(0, -scrollOffset);
				}

				// The style from a "|" line carries over to the plain lines after it, because
				// order lives outside the loop.
				int order=-1;
				for (int i = 0; i < lines.length; ++i) {
					if (lines[i].startsWith("--")) {
						g.setColor(0);
						g.fillRectScaled(left + 10, y + textTop + i * 12+6, 
								w-20,1);
					} else {
						Font f = Font.plain;
						int aln = 2;
						String txt = lines[i];
						// The markup "|style|text" or "|style|align|text" sets the font index and,
						// in the longer form, the alignment; a style with no case, such as 6,
						// falls back to the plain font.
						if (lines[i].startsWith("|")){
							String [] c = MathUtil.split(lines[i], "|",0);
							if (c.length == 3){
								txt  = c[2];
							}
							if (c.length == 4){
								txt = c[3];
								aln = Integer.parseInt(c[2]);
							}
							order = Integer.parseInt(c[1]);
						}
						switch(order){
						case (-1): f = Font.plain; break;
						case 0: f = Font.bold; break;
						case 1: f = Font.title; break;
						case 2: f = Font.highlight; break;
						case 3: f = Font.standard; break;
						case 4: f = Font.warning; break;
						case 5: f = Font.bonus; break;
						case 7: f = Font.small; break;
						case 8: f = Font.tiny; break;
						case 9: f = Font.tiny; break;					
						}
						// A "<...>" line is a countdown: a number taken from the line loads
						// revealed when it is 0, then falls by one each second and is drawn before
						// the rest of the line's text.
						if (lines[i].startsWith("<")){
							String[] pageTxt = MathUtil.split(MathUtil.split(lines[i], "<",0)[1],">", 1);
							if (revealed == 0){
								revealed = Integer.parseInt(pageTxt[1]);
							} else {
								if ((now = ImageLoader.time()) - lastSeconds >= 1000){
									lastSeconds = now;
									revealed--;
								}
							} 
							f.drawString(g,revealed + " " +pageTxt[2],
									this.x + this.width / 2, y + textTop + i
											* 12+12 - textShift, aln);
						} else {
							// Only alignments 2 and 1 are drawn: 2 is anchored at the box's middle
							// and 1 five pixels inside its right edge, and any other value draws
							// nothing.
							if (aln == 2)
								f.drawString(g,txt,
									this.x + this.width / 2, y + textTop + i
											* 12+12 - textShift, aln);
							if (aln == 1)
								f.drawString(g,txt,
										this.x + this.width - 5, y + textTop + i
												* 12+12 - textShift, aln);
							
						}
					}
				}
				if (scrollable) {
					GameMain.resetClip(g);
					g.translate(ox - g.getOriginX(), oy - g.getOriginY());
				}
				
				// More than four slots are split into two rows, 20 pixels apart and centred: the
				// row at h-17 takes the larger half and the row at h-8 the rest, so 7 slots give 4
				// and 3.
				if(filledIcons > 4)
				{
					bottomRowCount = (filledIcons+1)/2;
					topRowCount = filledIcons-bottomRowCount;
					for (int i = 0; i < bottomRowCount; i++){
						g.drawImage(Icons.emptySlot,left + w/2 - (bottomRowCount * 20)/2 + i * 20 + ScaledGraphics.getImageWidth(Icons.emptySlot), top + h - 17, 3);
					}
					for (int i = 0; i < topRowCount; i++){
						g.drawImage(Icons.emptySlot,left+ w/2 - (topRowCount * 20)/2 + i * 20 + ScaledGraphics.getImageWidth(Icons.emptySlot), top + h - 8, 3);
					}
					
					if (iconCount > 0){
						markerImage = Icons.filledSlot;
						// When the filled count covers the first row, that row is filled and the
						// excess goes to the second row, where markers whose overall index reaches
						// iconColumns use the bonus image. With 10 slots and 8 filled, the rows
						// hold 5 and 5 and three markers fill the second row; the third of those
						// has index 7 and is a bonus.
						if (iconCount >= bottomRowCount){
							filledBottom = iconCount-bottomRowCount;
							for (int i = 0; i < bottomRowCount; i++){
								g.drawImage(markerImage,left + w/2 - (bottomRowCount * 20)/2 + i * 20 + ScaledGraphics.getImageWidth(markerImage), top + h - 17, 3);
							}
							for (int i = 0; i < filledBottom; i++){
								if(i+bottomRowCount >= iconColumns)
									markerImage = Icons.bonusSlot;
								g.drawImage(markerImage,left+ w/2 - (topRowCount * 20)/2 + i * 20 + ScaledGraphics.getImageWidth(markerImage), top + h - 8, 3);
							}
						} else {
							for (int i = 0; i < iconCount; i++){
								g.drawImage(markerImage,left + w/2 - (bottomRowCount * 20)/2 + i * 20 + ScaledGraphics.getImageWidth(markerImage), top + h - 17, 3);
							}
						}
					}
				}else {
					// Up to four slots sit in a single row at h-13.
					for (int i = 0; i < filledIcons; i++){
						g.drawImage(Icons.emptySlot,left + w/2 - (filledIcons * 20)/2 + i * 20 + ScaledGraphics.getImageWidth(Icons.emptySlot), top + h - 13, 3);
					}
					if (iconCount > 0){
						for (int i = 0; i < iconCount; i++){
							g.drawImage(Icons.filledSlot,left + w/2 - (filledIcons * 20)/2 + i * 20 + ScaledGraphics.getImageWidth(Icons.filledSlot), top + h - 13, 3);
						}
					}
				}
				// Origin and clip are reset to the full screen so the buttons are drawn
				// unscrolled.
				g.translate(-g.getOriginX(), -g.getOriginY());
				g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
				if (okButton != null)
					ButtonRenderer.drawButtons( g, null, okButton, null );
				if (cancelButton != null)
				{
					ButtonRenderer.drawButtons( g, cancelButton, null, extraButton );
				}
			}
		}
	}
	
	/**
	 * Draws only the text lines, moved up by yy, with its own fonts and with baselines 12 pixels
	 * higher than in draw; it draws no frame, icons or buttons, and it shares revealed and the
	 * countdown clock with draw.
	 */
	public final void renderOffset(ScaledGraphics g, int yy) {
		int left = x + 0;
		int top = y + 0;
		int w = width;
		int ox = g.getOriginX(), oy = g.getOriginY();
		g.translate(0, -yy);
		if (left > 0 && top > 0 || GameMain.screen.active) {
			int order=-1;
			for (int i = 0; i < lines.length; ++i) {
				// Rules sit 6 pixels above the row and use a different colour from draw.
				if (lines[i].startsWith("--")) {
					g.setColor(16777215);
					g.fillRectScaled(left + 10, y + textTop + i * 12 -6, 
							w-20,1);
				} else {
					Font f = Font.light;
					int aln = 2;
					String txt = lines[i];
					if (lines[i].startsWith("|")){
						String [] c = MathUtil.split(lines[i], "|",0);
						if (c.length == 3){
							txt  = c[2];
						}
						if (c.length == 4){
							txt = c[3];
							aln = Integer.parseInt(c[2]);
						}
						order = Integer.parseInt(c[1]);
					}
					switch(order){
					case (-1): f = Font.light; break;
					case 0: f = Font.heading; break;
					case 1: f = Font.title; break;
					case 2: f = Font.small; break;
					}
					if (lines[i].startsWith("<")){
						String[] pageTxt = MathUtil.split(MathUtil.split(lines[i], "<",0)[1],">", 1);
						if (revealed == 0){
							revealed = Integer.parseInt(pageTxt[1]);
						} else {
							if ((now = ImageLoader.time()) - lastSeconds >= 1000){
								lastSeconds = now;
								revealed--;
							}
						} 
						f.drawString(g,revealed + " " +pageTxt[2],
								this.x + this.width / 2, y + textTop + i
										* 12 - textShift, aln);
					} else {
						if (aln == 2)
							f.drawString(g,txt,
								this.x + this.width / 2, y + textTop + i
										* 12 - textShift, aln);
						if (aln == 1)
							f.drawString(g,txt,
									this.x + this.width - 5, y + textTop + i
											* 12 - textShift, aln);
						
					}
				}
			}	
			GameMain.resetClip(g);
		}
		// Restores the origin the caller had.
		g.translate(ox - g.getOriginX(), oy - g.getOriginY());
	}

	/**
	 * Scrolls by whole 12-pixel lines and then clamps: an offset of 6 scrolled back one line gives
	 * -6, which becomes 0.
	 */
	private void scrollBy(int n) {
		scrollOffset += n * 12;
		if (scrollOffset < 0) scrollOffset = 0;
		if (scrollOffset > maxScroll) scrollOffset = maxScroll;
	}

	public final void handleInput() {
		if (scrollable) {
			// Key 8 scrolls one line down and key 2 one line up; each key is cleared so that one
			// press moves only once.
			if (GameMain.keys[8]) {
				GameMain.keys[8] = false;
				scrollBy(1);
			}
			if (GameMain.keys[2]) { 
				GameMain.keys[2] = false;
				scrollBy(-1);
			}
			// pointer drag check
			if (GameMain.isInside(x, y, width + 2, height)) {
				// A drag adds the pointer's upward travel to the offset, so dragging up shows
				// later lines; the first contact only records the start, and a release inside the
				// box ends the drag.
				if (GameMain.pointerDown) {
					if (prevPageY == 0) prevPageY = GameMain.pointerY;
					scrollDelta = prevPageY - GameMain.pointerY;
					if (scrollDelta != 0) {
						scrollOffset += scrollDelta;
						prevPageY = GameMain.pointerY;
					}
					if (scrollOffset < 0) scrollOffset = 0;
					if (scrollOffset > maxScroll) scrollOffset = maxScroll;
				} else {
					prevPageY = 0;
				}
			}
		}

		// Key 5 and a tap on the ok button press the first button present: ok, then cancel, then
		// extra.
		if (GameMain.keys[5] || BaseScreen.isTapped(okButton)) {
			GameMain.keys[5] = false;
			BaseScreen.focusIndex = -1;
			if (okButton != null) okButton.activate();
			else if (cancelButton != null) cancelButton.activate();
			else if (extraButton != null) extraButton.activate();
		}
		
		// keys[5] was cleared above, so key 5 cannot press cancel a second time; here cancel
		// reacts to key 12 or a tap, and clearing the pointer flags consumes the tap.
		if (cancelButton != null && (GameMain.keys[12] 
				|| GameMain.keys[5] || BaseScreen.isTapped(cancelButton))) {
			GameMain.keys[12] = false;
			GameMain.keys[5] = false;
			GameMain.pointerPressed = false;
			GameMain.pointerReleased = false;
			cancelButton.activate();
			BaseScreen.focusIndex = -1;
		}
		// Key 13 or a tap presses the extra button.
		if (extraButton != null && (GameMain.keys[13] || BaseScreen.isTapped(extraButton))) {
			GameMain.keys[13] = false;
			GameMain.pointerPressed = false;
			GameMain.pointerReleased = false;
			extraButton.activate();
			BaseScreen.focusIndex = -1;
		}
	}

	public final void onAction(int id, Object target) {
		// Opens the link through the MIDlet's platformRequest, then exits the application whether
		// or not that call failed.
		if (id == 1000) {
			try {
				GameMidlet.instance.
						platformRequest((String) target);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameMidlet.instance.
					notifyDestroyed();
			GameMain.shutdown();
		}
		if (id == 1001) {
			// Clearing the active dialog makes update remove any box with a speaker on its next
			// call; with a reward, the message queue offset returns to 0 and the last entry's
			// timer drops to 10.
			overlay = null;
			GameContext.activeDialog = null;
			pending = null;
			GameState.getInstance().redraw = true;
			GameContext.dialogOpen = false;
			if (hasReward) {
				GameMain.messageQueue.offset = 0;
				GameMain.messageQueue.lastEntry.timer = 10;
			}
		}

		if (id == 8000) { //dialog text
			// Ignored until 10 updates after the current page was built.
			if (cooldown > 0) return;
			// Works on the static current box rather than this one, because later pages reuse the
			// first page's OK button, whose handler is still the first box.
			int next = current.pageIndex; ++next;
			if (next >= current.pages.length) {
				GameContext.activeDialog = null;
				current = null;
				GameState.getInstance().redraw = true;
				GameContext.dialogOpen = false;
				// Past the last page, a queued message is shown now; otherwise, with a reward,
				// entries still at the 10000000 timer get 10.
				if (text != null){
					showMessage(text);
					text = null; pendingSource = null;
				} else {
					if (hasReward) {
						GameMain.messageQueue.offset = 0;
						for (int i = 0; i < GameMain.messageQueue.entries.size(); ++i) {
							if (((InfoEntry) GameMain.messageQueue.entries.elementAt(i)).timer == 10000000)
								((InfoEntry) GameMain.messageQueue.entries.elementAt(i)).timer = 10;
						}
					}
				}
				return;
			}
			// The new page replaces activeDialog, so update removes the old page's box; it keeps
			// the pages, lifetime, speaker and OK button, but not the close or link buttons.
			DialogBox d = createTimed(current.pages[next], current.lifetime, current.source);
			d.pageIndex = next;
			d.pages = current.pages;
			d.okButton = current.okButton;
			current = d;
		}
	}

	/**
	 * current is the talk box that page turns advance; pending is only ever cleared here.
	 */
	public static DialogBox current, pending;
}
