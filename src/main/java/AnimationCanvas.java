/*
 * Base full-screen canvas that runs a frame loop on its own thread. Showing the canvas starts the
 * thread, and hiding it calls onStop and then ends the loop. Each pass calls update with a rising
 * frame counter, then repaints. It waits until paint has run render and set frameDone, then sleeps
 * out the rest of the frame interval.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

abstract public class AnimationCanvas extends Canvas implements Runnable {
	private Thread thread = null;
	private boolean frameDone = false;
	private int frameIntervalMs = 40;
	private int width;
	private int height;
	
	public AnimationCanvas() {
		this.setFullScreenMode(true);
		width = this.getWidth();
		height = this.getHeight();
	}
	
	public AnimationCanvas(int screenWidth, int screenHeight) {
		this.setFullScreenMode(true);
		width = screenWidth;
		height = screenHeight;
	}

	public final void showNotify() {
		this.start();
	}

	public final void hideNotify() {
		this.onStop();
		this.stop();
	}
	
	final public void start() {
		if(thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}	
	
	final public void stop() {
		// The loop in run continues only while this field still names its own thread, so clearing
		// it ends that loop after its current frame, and a later start creates a new thread.
		thread = null;
	}
	
	final public void run() {
		try {
			int animationFrame = 0;
			this.onStart();
			Thread currentThread = Thread.currentThread();
			while(thread == currentThread) {
				long startTime = System.currentTimeMillis();
				this.update(animationFrame ++);
				frameDone = false;
				this.repaint();
				this.serviceRepaints();			
				// Wait until paint() has rendered the frame
				while(!frameDone) {
					Thread.sleep(5);
				}
				long endTime = System.currentTimeMillis();
				// For example, with the 40 ms interval a frame that took 15 ms sleeps 25 ms, and
				// one that took 40 ms or more does not sleep.
				if(endTime - startTime < frameIntervalMs) { 
					Thread.sleep(frameIntervalMs - (endTime - startTime));
				}
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	final public void paint(Graphics g) {
		this.setFullScreenMode(true);
		width = this.getWidth();
		height = this.getHeight();
		this.render(g, width, height);
		frameDone = true;
	}
	
	public void onStart() {	}

	public void onStop() { }

	public abstract void update(int animationFrame);

	public abstract void render(Graphics g, int width, int height);

}
