/**
 * Short-lived floating image effect: type, position, velocity and remaining frames
 */
public class FestivalEffect {
	//Object parameters
	public int type;//Which effect image to show
	/**
	 * Counts down once per step. The screen drops the effect when it reaches 0.
	 */
	public int frameCounter;//How many frames left to play
	public int x, y;
	public int velocityX, velocityY;

	/**
	 * Create new effect object
	 * @param owner Screen that shows the effect
	 * @param t Type int
	 * @param f How many frames the effect will play before removing
	 * @param x Horizontal position
	 * @param y Vertical position
	 * @param vx Horizontal velocity
	 * @param vy Vertical velocity
	 */
	public FestivalEffect(FestivalScreen owner, int t, int f, int x, int y, int vx, int vy){
		//Set defaults
		this.type = -1;//Zero is a valid type, so use -1
		this.frameCounter = 0;
		this.x = 0;
		this.y = 0;
		this.velocityX = 0;
		this.velocityY = 0;
		this.type = t;
		this.frameCounter = f;
		this.x = x;
		this.y = y;
		this.velocityX = vx;
		this.velocityY = vy;
	}

	/**
	 * Advance position by the current velocity
	 * and reduce the effect's frameCounter
	 */
	public void step(){
		// Example: with f = 30 and vy = -1, the counter reaches 0 after 30 steps, with the effect
		// 30 pixels higher.
		this.frameCounter--;
		this.x += this.velocityX;
		this.y += this.velocityY;
	}

	/**
	 * Used for debugging
	 * @return String with formatted representation of effect
	 */
	@Override
	public String toString() {
		return "type="+this.type+" pos="+this.x+","+this.y+" vel="+this.velocityX+","+this.velocityY+" counter="+this.frameCounter;
	}
}
