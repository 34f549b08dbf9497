import javax.microedition.lcdui.Image;

/**
 * A sprite of Get To The Gig. Kinds: 6 the player, 0 a band member, 1 and 4 the press, 2 a drink,
 * 3 a hidden hazard. posX and posY are the foot point in map pixels.
 */
public class Actor {
	private static final long FOLLOW_TIME = 30000L;
	private static final long DRINK_TIME = 10000L;
	private static final long TALK_TIME = 3000L;
	private static final long FREEZE_TIME = 5000L;
	private static final long INVINCIBLE_TIME = 2000L;
	private static final int GOAL_RANGE = 5;
	private static final int CHASE_RANGE = 4;

	private FestivalScreen screen;
	public int kind;
	public String text;
	public boolean isPlayer;
	public int posX, posY, tileX, tileY;
	/**
	 * Absolute end of a band member's follow, in ms.
	 */
	public long timer = 0L;
	public int directionIndex = 0;
	/**
	 * Absolute end of a press member's freeze in ms; 0 while not frozen.
	 */
	public long freezeTime = 0L;
	public long invincibleUntil = 0L;
	/**
	 * Cell of the walking sheet: frameCol is the step (0-3), frameRow the direction (1-4) in the
	 * order of the screen's directions table.
	 */
	public int frameCol = 0, frameRow = 4;

	private int speed;
	private Image[] frames = null;
	private boolean moving = true;
	private int animationCounter = 0;
	private boolean following = false;
	private boolean finished = false;
	private long pausedTimeLeft = -1L;
	private long talkUntil = 0L;
	private int wanderX = 0, wanderY = 0, wanderSteps = 0;

	public Actor(FestivalScreen screen, int kind, String text, int x, int y, int speed) {
		this.screen = screen;
		this.kind = kind;
		this.text = text;
		this.isPlayer = kind == 6;
		this.speed = speed;
		placeAt(x, y);
	}

	private void placeAt(int x, int y) {
		posX = x;
		posY = y;
		tileX = posX / screen.tileWidth;
		tileY = posY / screen.tileHeight;
	}

	public void setImage(Image image) {
		frames = image == null ? null : new Image[] { image };
	}

	public Image[] getFrames() {
		return frames;
	}

	private boolean isWalker() {
		return kind == 0 || kind == 1 || kind == 4 || kind == 6;
	}

	public int getWidth() {
		if (frames == null) {
			return 0;
		}
		return isWalker() ? frames[0].getWidth() >> 2 : frames[0].getWidth();
	}

	public int getHeight() {
		if (frames == null) {
			return 0;
		}
		return isWalker() ? frames[0].getHeight() >> 2 : frames[0].getHeight();
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * A following band member's time left as 0 to 10; -1 for any other actor.
	 */
	public int getProgress() {
		if (!following) {
			return -1;
		}
		long left = pausedTimeLeft >= 0 ? pausedTimeLeft : timer - System.currentTimeMillis();
		left = Math.max(0L, Math.min(FOLLOW_TIME, left));
		return (int) (left * 10 / FOLLOW_TIME);
	}

	public void pause() {
		if (following) {
			pausedTimeLeft = timer - System.currentTimeMillis();
		}
	}

	public void resume(long pausedMs) {
		timer += pausedMs;
		pausedTimeLeft = -1L;
	}

	/**
	 * Called while the player is within touching distance of this actor.
	 */
	public void onTouched() {
		long now = System.currentTimeMillis();
		if (kind == 0) {
			if (!following && !finished && screen.pokedSprite == null) {
				following = true;
				timer = now + FOLLOW_TIME;
			}
		} else if (kind == 2) {
			screen.addToTimers += DRINK_TIME;
		} else if ((kind == 1 || kind == 4) && freezeTime == 0L && screen.pokedSprite == null
			&& screen.player.invincibleUntil <= now) {
			screen.pokedSprite = this;
			screen.isPlayerHurt = true;
			talkUntil = now + TALK_TIME;
		}
	}

	/**
	 * One playing frame.
	 */
	public void update() {
		long now = System.currentTimeMillis();
		boolean stepped = false;
		if (isPlayer) {
			stepped = updatePlayer();
		} else if (kind == 0) {
			stepped = updateBandMember(now);
		} else if (kind == 1 || kind == 4) {
			stepped = updatePress(now);
		}
		if (moving || stepped) {
			frameCol = (++animationCounter >> 1) & 3;
		} else {
			frameCol = 0;
		}
	}

	private boolean updatePlayer() {
		int dx = screen.isMovingLeft ? -1 : (screen.isMovingRight ? 1 : 0);
		int dy = screen.isMovingUp ? -1 : (screen.isMovingDown ? 1 : 0);
		int step = screen.powerupId == 1 ? speed >> 1 : speed;
		boolean stepped = (dx != 0 || dy != 0) && moveBy(dx * step, dy * step);
		face(dx, dy);
		screen.cameraX = clamp((screen.viewWidth >> 1) - posX, screen.viewWidth - screen.mapWidth, 0);
		screen.cameraY = clamp((screen.viewHeight >> 1) - posY, screen.viewHeight - screen.mapHeight, 0);
		return stepped;
	}

	private boolean updateBandMember(long now) {
		if (finished || !following) {
			return false;
		}
		if (now >= timer) {
			// Time ran out: wait here until touched again
			following = false;
			return false;
		}
		boolean stepped;
		int[] goal = nearestGoal();
		if (goal != null) {
			stepped = walkTo(goal[0] * screen.tileWidth + (screen.tileWidth >> 1), goal[1] * screen.tileHeight + (screen.tileHeight >> 1));
		} else {
			int[] direction = screen.directions[directionIndex];
			stepped = walkTo(screen.player.posX + direction[0] * screen.tileWidth, screen.player.posY + direction[1] * screen.tileHeight);
		}
		if (screen.tiles[tileY][tileX] < 0) {
			finished = true;
			following = false;
		}
		return stepped;
	}

	/**
	 * The closest goal tile (negative) within GOAL_RANGE tiles, as {column, row}, or null.
	 */
	private int[] nearestGoal() {
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int row = tileY - GOAL_RANGE; row <= tileY + GOAL_RANGE; row++) {
			for (int col = tileX - GOAL_RANGE; col <= tileX + GOAL_RANGE; col++) {
				if (row >= 0 && row < screen.tiles.length && col >= 0 && col < screen.tiles[0].length
					&& screen.tiles[row][col] < 0) {
					int distance = Math.abs(row - tileY) + Math.abs(col - tileX);
					if (distance < bestDistance) {
						bestDistance = distance;
						best = new int[] { col, row };
					}
				}
			}
		}
		return best;
	}

	private boolean updatePress(long now) {
		if (freezeTime > 0L) {
			if (now < freezeTime) {
				return false;
			}
			freezeTime = 0L;
		}
		Actor player = screen.player;
		if (screen.pokedSprite == this) {
			if (now >= talkUntil) {
				screen.pokedSprite = null;
				screen.isPlayerHurt = false;
				freezeTime = now + FREEZE_TIME;
				player.invincibleUntil = now + INVINCIBLE_TIME;
				return false;
			}
			return walkTo(player.posX + screen.tileWidth, player.posY);
		}
		if (player.invincibleUntil <= now
			&& Math.abs(player.posX - posX) < CHASE_RANGE * screen.tileWidth
			&& Math.abs(player.posY - posY) < CHASE_RANGE * screen.tileHeight) {
			return walkTo(player.posX, player.posY);
		}
		if (wanderSteps <= 0) {
			int[] direction = screen.directions[GameUtils.randomInt(screen.directions.length)];
			wanderX = direction[0];
			wanderY = direction[1];
			wanderSteps = 10 + GameUtils.randomInt(20);
		}
		wanderSteps--;
		face(wanderX, wanderY);
		if (!moveBy(wanderX * speed, wanderY * speed)) {
			wanderSteps = 0;
			return false;
		}
		return true;
	}

	/**
	 * Steps up to speed pixels towards x, y, one axis at a time, where the map allows it.
	 */
	private boolean walkTo(int x, int y) {
		int dx = clamp(x - posX, -speed, speed);
		int dy = clamp(y - posY, -speed, speed);
		boolean stepped = dx != 0 && moveBy(dx, 0);
		stepped = (dy != 0 && moveBy(0, dy)) || stepped;
		face(dx, dy);
		return stepped;
	}

	private boolean moveBy(int dx, int dy) {
		int x = posX + dx;
		int y = posY + dy;
		if (x < 0 || y < 0 || !screen.canMoveTo(this, tileX, tileY, x / screen.tileWidth, y / screen.tileHeight)) {
			return false;
		}
		placeAt(x, y);
		return true;
	}

	/**
	 * Turns the sheet row to the direction of travel: rows 1-4 are up, left, right, down.
	 */
	private void face(int dx, int dy) {
		if (dx == 0 && dy == 0) {
			return;
		}
		if (Math.abs(dx) >= Math.abs(dy)) {
			frameRow = dx < 0 ? 2 : 3;
		} else {
			frameRow = dy < 0 ? 1 : 4;
		}
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
