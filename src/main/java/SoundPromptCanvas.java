import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <code>SoundPromptCanvas</code> shows a 'Would you like to enable sounds?' prompt screen.
 * 
 * @see MobilePet
 *
 */
public class SoundPromptCanvas extends Canvas {
	
	private MobilePet pet = null;
	
	/**
	 * Constructor - initialises the sound prompt screen. 
	 */
	public SoundPromptCanvas(MobilePet owner) {
		this.setFullScreenMode(true);
		pet = owner;
	}
	
	public void onShow() {
		
	}
	
	public void collectGarbage() {
		System.gc();
	}

	/**
	 * Method used for rendering the sound prompt screen.
	 * @param g Graphics object used for rendering purposes
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g) {
		this.setFullScreenMode(true);
		int w = this.getWidth();
		int h = this.getHeight();
		
		// The header band runs from the top down to headerHeight, and the body gradient fills the
		// rest.
		int y = GameUtils.headerHeight;
		
		// Draw the background
		GameUtils.drawGradient(0x979083, 0xBBB19F, g, 0, 0, w, y);
		GameUtils.drawGradient(0x737373, 0xCCCCCC, g, 0, y, w, h - y);
		
		if (GameUtils.defaultBackground != null) {
			// With the BOTTOM|LEFT anchor and this x, the image sits flush with the right edge,
			// its bottom 11 px below the header.
			g.drawImage(GameUtils.defaultBackground, w -GameUtils.defaultBackground.getWidth(), y +  11, Graphics.BOTTOM |Graphics.LEFT);
		}
		
		GameUtils.drawFrame(g, (getWidth() - GameUtils.boxWidth) >> 1, (getHeight() - GameUtils.boxHeight) >> 1, GameUtils.boxWidth, GameUtils.boxHeight, Graphics.LEFT | Graphics.TOP);

		GameUtils.drawRightLabel(g, this, GameStrings.commandNo);
		GameUtils.drawLeftLabel(g, this, GameStrings.commandYes);
		
		// Wrapping to boxWidth - 10 leaves a margin inside the frame drawn above.
		String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(GameStrings.msgEnableSound, GameUtils.boxWidth - 10));
		// Centres the text block using a line pitch of font height + 3. For example, 3 lines at
		// height 12 on a 320 px screen give 45 px, starting at y 137.
		y = (getHeight() - (lines.length * (GameUtils.plainFont.getHeight() + 3))) >> 1;
		
		for(int i = 0; i < lines.length; i++) {
			GameUtils.plainFont.drawString(g, lines[i], (getWidth() - GameUtils.plainFont.stringWidth(lines[i])) >> 1, y);
			y += GameUtils.plainFont.getHeight() + 3;
		}
	}

	/**
	 * Processes key press events.
	 * @param keyCode Key code to process
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public void keyPressed(int keyCode) {
		if(GameUtils.isCancelKey(keyCode)) {
			GameUtils.soundEnabled = false;
			pet.onSoundPromptAnswered();
		} else if(GameUtils.isSelectKey(keyCode)) {
			// Enable sounds:
			GameUtils.soundEnabled = true;
			pet.onSoundPromptAnswered();
		}
		// This check runs after the one above regardless of its outcome. FIRE or 5 always ends
		// with sound enabled and the answer reported, and any other key only repaints.
		if (this.getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			GameUtils.soundEnabled = true;
			pet.onSoundPromptAnswered();
		} else {
			this.repaint();
		}
	}
}
