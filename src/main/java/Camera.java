//视口类，负责控制视口模块的逻辑

//屏幕(视口)图形控制
public final class Camera {
	private GameMap world;
	private int target;
	private int clampedX;
	private int clampedY;
	private int mode;
	/**
	 * Bits 0 and 1 record the target's movement direction and are updated only while the view is
	 * off the clamp edges.
	 */
	private int flags;
	public int viewX;
	public int viewY;
	/**
	 * Holds the last applied view x and y, then the fixed width 320 and height 240.
	 */
	private int[] lastView;
	private int maxX;
	private int maxY;
	private int minX;
	private int minY;
	/**
	 * Static, so every new Camera resets it to 160; it is the vertical extent used when computing
	 * the Y bounds.
	 */
	public static int viewHeight;

	public Camera(GameMap world) {
		this.world = world;
		clampedX = -1;
		clampedY = -1;
		mode = -1;
		lastView = new int[4];
		lastView[2] = 320;
		lastView[3] = 240;
		viewHeight = 160;
		target = -1;
	}

	public final void initCamera() {
		// Resetting mode forces setViewCentered to recompute the bounds even when it was already
		// 5.
		mode = -1;
		target = world.heroIndex;
		setViewCentered(5);
	}

	/**
	 * Uses the bounds from the last setViewCentered call, so call initCamera first.
	 */
	public final void followEntity(int target) {
		this.target = target;
		clampedX = Math.min(Math.max(world.objects[this.target].posX - 160, minX), maxX);
		clampedY = Math.min(Math.max(world.objects[this.target].posY - 120, minY), maxY);
		flags = 0;
		viewX = clampedX;
		viewY = clampedY;
		lastView[0] = viewX;
		lastView[1] = viewY;
	}

	private void setViewCentered(int newMode) {
		if (newMode != mode) {
			if ((mode = newMode) == 5) {
				// For a map narrower than 320 the bounds collapse to one centered value; for
				// example, 10 tiles shifted by 4 gives 160 pixels, and (160 - 320) >> 1 = -80.
				if (world.mapWidth << world.tileShift >= 320) {
					minX = 0;
					maxX = (world.mapWidth << world.tileShift) - 320;
				} else {
					maxX = minX = ((world.mapWidth << world.tileShift) - 320) >> 1;
				}
				if (world.mapHeight << world.tileShiftY >= viewHeight) {
					minY = -40;
					maxY = (world.mapHeight << world.tileShiftY) - viewHeight - 40;
				} else {
					maxY = minY = (((world.mapHeight << world.tileShiftY) - viewHeight) >> 1) - 40;
				}
				clampedX = Math.min(Math.max(world.objects[target].posX - 160, minX), maxX);
				clampedY = Math.min(Math.max(world.objects[target].posY - 120, minY), maxY);
				flags = 0;
				viewX = clampedX;
				viewY = clampedY;
				lastView[0] = viewX;
				lastView[1] = viewY;
			}
		}
	}

	public final void updateCamera() {
		viewX = Math.min(Math.max(world.objects[target].posX - 160, minX), maxX);
		viewY = Math.min(Math.max(world.objects[target].posY - 120, minY), maxY);
		if (viewX != minX && viewX != maxX) {
			// Moving right leaves 1 in the low two bits, moving left sets 3, and standing still
			// clears both. The vertical step below rewrites bit 1 alone, so it overrides the
			// horizontal value of that bit.
			if (world.objects[target].posX > world.objects[target].prevX)
				flags = flags & ~3 | 1;
			else if (world.objects[target].posX < world.objects[target].prevX)
				flags = flags & ~1 | 3;
			else
				flags = flags & ~1 & ~3;
		}
		if (viewY != minY && viewY != maxY) {
			if (world.objects[target].posY > world.objects[target].prevY)
				flags |= 2;
			else if (world.objects[target].posY < world.objects[target].prevY)
				flags &= ~2;
			else
				flags &= ~2;
		}
		if (lastView[0] != viewX || lastView[1] != viewY) {
			lastView[0] = viewX;
			lastView[1] = viewY;
		}
	}
}
