/*
 * Runs one round of a brick-breaking game played on a stack of levels, each 10 columns by 6 rows.
 * initRound and loadSprites size the board from sprite dimensions, loadLevel decodes a level set
 * into levelGrid, update advances a per-frame state machine, and paint draws the same state.
 * Positions of balls, paddle and drops are fixed-point values in cell units, turned into pixels by
 * multiplying by cellSize and adding boardX or boardY. A ball leaving through the top moves play
 * up one level and losing every ball drops back one, with states 3, 4 and 2 scrolling out,
 * rebuilding and scrolling in. All state is static, and initRound must run before update, whose
 * animation step reads arrays that initRound creates.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/** Core gameplay state, level grid, sprite sets, and per-frame update/paint logic for a round. */
public final class GamePlay {
	/**
	 * Board origin, cell size and wall positions are pixels, while paddleY and paddleTop are
	 * fixed-point rows. initRound replaces all of these once the brick and border sprite sizes are
	 * known.
	 */
	private static int boardX = 4, boardY = 4, cellSize = 12, leftWallX = 0, rightWallX = 0, paddleY = FixedMath.toFixed(7), paddleTop = FixedMath.div(23, 3);
	/**
	 * After initRound this sits one cell below paddleY.
	 */
	public static int ballFloorY = FixedMath.toFixed(9);
	/**
	 * Ball radius in cells. ballDiag is the per-axis offset of the diagonal probe point moveBall
	 * tests, which initRound recomputes as cos(55) times the radius.
	 */
	private static int ballRadius = FixedMath.div(8, 24),
			ballDiag = FixedMath.mul(ballRadius, FixedMath.div(1, 2));
	/**
	 * hitTolerance is how far below Paddle.y a falling drop still counts as caught. loseMargin is
	 * how far past paddleTop the ball's lower edge may go before moveBall removes the ball.
	 */
	private static final int hitTolerance = FixedMath.div(2, 3), loseMargin = FixedMath.div(10, 3);
	/**
	 * Used only by the classic bounce option. For each offset the ball lies within, measured from
	 * a paddle end, the bounce angle moves 20 degrees, so hits nearer an end are steered harder.
	 */
	private static final int paddleEdgeOffsets[] =
			{FixedMath.div(2, 9), FixedMath.div(4, 9), FixedMath.div(6, 9), FixedMath.div(8, 9)};
	/**
	 * Per-frame ball travel in cells for the four steps picked by ballSpeedIndex, slightly larger
	 * when GameScreen.aspectNormal is false. moveBall moves a quarter of the value in each of its
	 * four sub-steps; for example 8/32 gives 1/16 cell per sub-step.
	 */
	private static int[] ballSpeeds =
			{GameScreen.aspectNormal ? FixedMath.div(8, 32) : FixedMath.div(10, 32),
					GameScreen.aspectNormal ? FixedMath.div(9, 32) : FixedMath.div(11, 32),
					GameScreen.aspectNormal ? FixedMath.div(10, 32) : FixedMath.div(12, 32),
					GameScreen.aspectNormal ? FixedMath.div(12, 32) : FixedMath.div(13, 32)};
	/**
	 * Row where a ball rests on the paddle, two radii above paddleY.
	 */
	private static int ballStartY = FixedMath.div(66, 10);
	/**
	 * Fixed offset added to a ball's x every time it is placed over the paddle centre.
	 */
	private static int ballOriginX = 6656;
	/**
	 * paddleFrame advances once every tickDivider frames and wraps at frameCount.
	 */
	private static int tickDivider = 0, frameCount = 0;
	/**
	 * Indexed by effect kind: effectFrames is ticks per animation frame, effectSizes the frame
	 * count; kind 3 borrows entry 1 and kind 4 borrows entry 3.
	 */
	private static int effectFrames[] = null;
	/**
	 * animTimers holds the frames between steps of each tile animation, and animFrameCounts holds
	 * that animation's length.
	 */
	static int effectSizes[] = null, animTimers[] = null, animFrameCounts[] = null;
	/**
	 * loaded is set at the end of initRound; resourcesReady is set by loadSprites and cleared by
	 * unloadSprites.
	 */
	public static boolean loaded = false, resourcesReady = false;
	private static Sprite[] ballSprites, splashSprites;
	private static Sprite[][] ballFlameSprites;
	private static Sprite[] paddleSprites, paddlePushLeft, paddlePushRight;
	private static Sprite[][] paddleGlowSprites, paddlePoseSprites;
	private static Sprite antennaSprite;
	private static Sprite[] explosionSprites, debrisSprites, iceFxSprites;
	public static Sprite[] teleportFxSprites;
	private static Sprite brickSprite, brickMetalSprite;
	private static Sprite[][] brickSprites;
	private static Sprite[] bombSprites, redBombSprites, crystalBrickSprites;
	private static Sprite[] bonusIcons, powerupSprites;
	private static Sprite[][] switchSprites;
	private static Sprite[] teleportSprites;
	/**
	 * paint draws nothing until state 4 builds a level and sets this; releaseLevel clears it.
	 */
	private static boolean levelRunning = false;
	/**
	 * Number of levels in the loaded set. The last index is the top level, the only one with a
	 * ceiling and a clear-all-bricks goal.
	 */
	private static int levelCount = 5;
	/**
	 * Indexed [level][row][col]. Each int keeps the cell type in its low bits, a power-up kind
	 * plus one in bits 8 to 15, and a switch or teleport index from bit 16 up.
	 */
	private static int[][][] levelGrid = null;
	/**
	 * Twelve ball slots allocated in state 4; a null entry is a free slot and a lost ball leaves
	 * its slot null.
	 */
	private static ModeTimer balls[];
	/**
	 * Running animations, 48 slots rebuilt for each level.
	 */
	private static Ticker effects[];
	/**
	 * One entry per type 11 cell, reached through that cell's upper bits; likewise switches holds
	 * one entry per type 7 to 9 cell.
	 */
	private static Ticker teleports[];
	/**
	 * Falling power-ups, 20 slots.
	 */
	private static Particle drops[];
	/**
	 * For each power-up sprite, the index into bonusIcons of the background drawn behind it.
	 */
	private static int powerupKinds[];
	private static CycleTimer switches[];
	/**
	 * loadLevel sets this to -1 so the first build in state 4 counts as moving upward.
	 */
	private static int currentLevel = 0;
	static int maxLevelReached = 0;
	/**
	 * nextLevel is chosen before state 4 runs. State 4 compares it with previousLevel to pick the
	 * scroll direction.
	 */
	private static int previousLevel = 0, nextLevel = 0;
	/**
	 * The four ping-pong animations each keep their own direction of +1 or -1.
	 */
	private static int animCounters[] = null, animIndices[] = null, animDirections[] = {1, 1, 1, 1};
	private static int tick = 0, paddleFrame = 0;
	/**
	 * Round state: 0 ball waiting on the paddle, 1 play, 2 scrolling a level in, 3 scrolling one
	 * out, 4 building the level in nextLevel, 5 every level of the set cleared, 6 game lost, 7 and
	 * 8 loading the next level set, 9 loading high scores and handing control back to GameScreen.
	 */
	public static int gameState = 7;
	/**
	 * Three pixel offsets used during transitions: viewOffsetY moves bricks, effects and walls,
	 * boardOffsetY moves the paddle and drops, and sideOffset moves the balls.
	 */
	private static int viewOffsetY = 0, boardOffsetY = 0, sideOffset = 0;
	/**
	 * Each offset walks toward its target (E for viewOffsetY, F for boardOffsetY, G for
	 * sideOffset) by the matching step, which is set to a twentieth of the distance but never
	 * zero.
	 */
	private static int vScrollStepE = 0, vScrollStepF = 0, vScrollStepG = 0, targetE = 0, targetF = 0,
			targetG = 0;
	/**
	 * speedStep is +baseSpeed or -baseSpeed depending on transition direction. It is summed into
	 * speedAccumulator, and whole pixels are passed on to BubbleBackground.scrollOffset.
	 */
	private static int speedAccumulator = 0, baseSpeed = FixedMath.div(1, 2), speedStep = baseSpeed;
	/**
	 * Clamped to 0..3 by triggerAction.
	 */
	public static int ballSpeedIndex = 0;
	/**
	 * Frames left in state 1 before an automatic speed-up; speedUpInterval is the value it is
	 * reloaded with.
	 */
	private static int speedUpCountdown = 500;
	static int speedUpInterval = 0;
	private static Random random = new Random();
	/**
	 * bricksDestroyed is reset by loadLevel. worldIndex names the level set and is incremented
	 * before each load.
	 */
	public static int bricksDestroyed = 0, score = 0, talliedScore = 0, worldIndex = 0;
	/**
	 * levelCleared is set when every level of a set is passed. When showIntro is false, loadLevel
	 * skips one extra block of the set.
	 */
	public static boolean levelCleared = false, showIntro = true;

	/**
	 * Loads the sprites and derives the whole board layout from their sizes, so it has to run
	 * before loadLevel, update or paint.
	 */
	public static void initRound(boolean newGame) {
		loadSprites();
		// Rebuilt here so the table follows GameScreen.aspectNormal at round start rather than its
		// value when the class was first loaded.
		ballSpeeds = new int[]{GameScreen.aspectNormal ? FixedMath.div(8, 32) : FixedMath.div(10, 32),
				GameScreen.aspectNormal ? FixedMath.div(9, 32) : FixedMath.div(11, 32),
				GameScreen.aspectNormal ? FixedMath.div(10, 32) : FixedMath.div(12, 32),
				GameScreen.aspectNormal ? FixedMath.div(12, 32) : FixedMath.div(13, 32)};
		// HUD centred horizontally on the bottom edge; Hud.originY then marks the bottom of the
		// play area.
		Hud.originX = Screen.width - Hud.panel.width >> 1;
		Hud.originY = Screen.height - Hud.panel.height;
		cellSize = brickSprite.width;
		// The shift binds after the subtraction, so with a 176 pixel screen and 16 pixel cells
		// boardX is (176 - 160) >> 1 = 8, and the right wall starts at 168.
		boardX = Screen.width - cellSize * 10 >> 1;
		boardY = cellSize >> 1;
		leftWallX = boardX - GameScreen.borders[0].width;
		rightWallX = boardX + cellSize * 10;
		// The paddle sits a cell and a quarter above the HUD, in cells: with Hud.originY 200 and
		// 16 pixel cells, paddleY is 180 / 16 = 11.25 and paddleTop is 11.65.
		paddleTop = (paddleY = FixedMath.div(Hud.originY - (cellSize + (cellSize >> 2)), cellSize))
				+ FixedMath.div(2, 5);
		ballFloorY = paddleY + FixedMath.toFixed(1);
		// A 7 pixel ball gives (6 >> 1) = 3 pixels, which is 3/16 of a cell.
		ballRadius = FixedMath.div(ballSprites[0].width - 1 >> 1, cellSize);
		ballDiag = FixedMath.mul(FixedMath.cos(55), ballRadius);
		ballStartY = paddleY - (ballRadius << 1);
		// Width of each of the three paddle sizes in cells; a 31 pixel sprite in 16 pixel cells
		// gives 32 / 16 = 2 cells.
		for (int idx = 0; idx < 3; idx++)
			Paddle.widths[idx] = FixedMath.div(FixedMath.toFixed(paddleSprites[idx].width + 1),
					FixedMath.toFixed(cellSize));
		tickDivider = 1;
		// The first paddle's glow length sets the wrap point of paddleFrame for every paddle type.
		frameCount = paddleGlowSprites[0].length;
		// Frame counts per effect kind: explosion, debris, ice debris, splash, and the two
		// teleport directions. A teleport plays three copies staggered by half the sprite count,
		// so 6 sprites give 18 - 3 = 15 frames.
		effectSizes = new int[]{explosionSprites.length, debrisSprites.length, iceFxSprites.length,
				paddleGlowSprites.length, 3 * teleportFxSprites.length - teleportFxSprites.length / 2,
				3 * teleportFxSprites.length - teleportFxSprites.length / 2};
		// Ticks per frame; the splash spreads its frames over about 10 ticks, so 5 frames get 2
		// ticks each.
		effectFrames = new int[]{3, 2, 2, 10 / effectSizes[3], 2, 2};
		// Order: brick types 2 to 5, crystal (type 6), bomb, three switch sets, red bomb. paint
		// reads animIndices at these positions.
		animFrameCounts = new int[]{brickSprites[0].length, brickSprites[1].length, brickSprites[2].length,
				brickSprites[3].length, crystalBrickSprites.length, bombSprites.length,
				switchSprites[0].length, switchSprites[1].length, switchSprites[2].length,
				redBombSprites.length};
		// The brick animations take roughly 12, 16, 20, 24 and 28 frames per sweep; with 4 frames
		// in the first set, it steps every 3 frames.
		animTimers = new int[]{12 / animFrameCounts[0], 16 / animFrameCounts[1],
				20 / animFrameCounts[2], 24 / animFrameCounts[3], 28 / animFrameCounts[4], 1, 2, 2, 2,
				2};
		GameScreen.gcAndYield();
		loaded = true;
	}

	/** Loads a single bonus sprite and infers its icon kind from the name suffix (_b, _n, _g). */
	private static void loadBonusSprite(PackLoader loader, int index, String name) {
		// A name with none of the three suffixes keeps kind 1. For example fire_g gets kind 2, so
		// drawDrops puts it on the bonus_g background.
		powerupSprites[index] = loader.loadSprite(name);
		powerupKinds[index] = 1;
		if (name.endsWith("_b"))
			powerupKinds[index] = 0;
		if (name.endsWith("_n"))
			powerupKinds[index] = 1;
		if (name.endsWith("_g"))
			powerupKinds[index] = 2;
	}

	/**
	 * Masks GameScreen's state with state 0 and the loading flag while every game sprite is read
	 * from one pack, then restores the saved state. The saved state is also copied into
	 * GameScreen.subState.
	 */
	public static void loadSprites() {
		int savedState;
		savedState = GameScreen.subState = GameScreen.state;
		GameScreen.state = 0;
		GameScreen.loadingVisible = true;
		PackLoader loader;
		ballSprites = (loader = new PackLoader("/res/game.pack", 0, 70)).loadSprites("ball");
		ballFlameSprites = new Sprite[2][];
		ballFlameSprites[0] = loader.loadSprites("ball_tf");
		ballFlameSprites[1] = loader.loadSprites("ball_it");
		splashSprites = loader.loadSprites("pls");
		paddleSprites = loader.loadSprites("pl");
		paddleGlowSprites = new Sprite[3][];
		for (int idx = 0; idx < 3; idx++)
			paddleGlowSprites[idx] = loader.loadSprites("pl" + idx + "g");
		paddlePushLeft = loader.loadSprites("plxle");
		paddlePushRight = loader.loadSprites("plxre");
		paddlePoseSprites = new Sprite[3][];
		for (int idx = 0; idx < 3; idx++)
			paddlePoseSprites[idx] = loader.loadSprites("pl" + idx + "ce");
		brickSprite = loader.loadSprite("bl0");
		brickMetalSprite = loader.loadSprite("bl1");
		brickSprites = new Sprite[4][];
		for (int idx = 0; idx < 4; idx++)
			brickSprites[idx] = loader.loadSprites("bl" + (idx + 2));
		crystalBrickSprites = loader.loadSprites("bl6");
		bombSprites = loader.loadSprites("bomb");
		redBombSprites = loader.loadSprites("rbomb");
		teleportSprites = loader.loadSprites("teleport");
		switchSprites = new Sprite[3][];
		for (int idx = 0; idx < 3; idx++)
			switchSprites[idx] = loader.loadSprites("s" + idx + "-");
		bonusIcons = new Sprite[3];
		bonusIcons[0] = loader.loadSprite("bonus_b");
		bonusIcons[1] = loader.loadSprite("bonus_n");
		bonusIcons[2] = loader.loadSprite("bonus_g");
		// The position of each power-up here is its kind: the grid stores kind plus one, drops
		// carry the kind, and triggerAction uses it as the action number, so this order must match
		// the cases there.
		powerupSprites = new Sprite[13];
		powerupKinds = new int[13];
		loadBonusSprite(loader, 0, "ghost_b");
		loadBonusSprite(loader, 1, "fire_g");
		loadBonusSprite(loader, 2, "ice_g");
		loadBonusSprite(loader, 3, "glue_n");
		loadBonusSprite(loader, 4, "speed-down_n");
		loadBonusSprite(loader, 5, "speed-up_n");
		loadBonusSprite(loader, 6, "shrink_b");
		loadBonusSprite(loader, 7, "enlarge_g");
		loadBonusSprite(loader, 8, "3balls_g");
		loadBonusSprite(loader, 9, "net_g");
		loadBonusSprite(loader, 10, "auto_n");
		loadBonusSprite(loader, 11, "clock_n");
		loadBonusSprite(loader, 12, "radio_n");
		antennaSprite = loader.loadSprite("antenna");
		explosionSprites = loader.loadSprites("fx_expl");
		debrisSprites = loader.loadSprites("fx_bl_db");
		iceFxSprites = loader.loadSprites("fx_ice_db");
		teleportFxSprites = loader.loadSprites("fx_tel");
		// Empties the loader's frames collection once all sprites have been taken from it.
		loader.frames.clear();
		GameScreen.gcAndYield();
		Hud.load(false);
		resourcesReady = true;
		GameScreen.animFrame = 100;
		// The frame clock restarts after loading, as it does after the pause on game over.
		Main.lastFrameTime = System.currentTimeMillis();
		GameScreen.loadingVisible = false;
		GameScreen.state = savedState;
		GameScreen.gcAndYield();
	}

	/**
	 * Drops the sprite references and the HUD; loadSprites must run again before paint, which
	 * reads these arrays.
	 */
	public static void unloadSprites() {
		Hud.unload();
		ballSprites = null;
		splashSprites = null;
		ballFlameSprites = null;
		paddleSprites = null;
		paddleGlowSprites = null;
		antennaSprite = null;
		explosionSprites = null;
		debrisSprites = null;
		iceFxSprites = null;
		brickSprite = null;
		brickMetalSprite = null;
		brickSprites = null;
		bombSprites = null;
		crystalBrickSprites = null;
		bonusIcons = null;
		powerupSprites = null;
		switchSprites = null;
		teleportSprites = null;
		resourcesReady = false;
	}

	/** Streams level data from levels.br2 into levelGrid, places bonus tiles, and resets paddle and animation state for the round. */
	private static void loadLevel(int setIndex, boolean skipIntro) {
		// Each level set in the file is two blocks, each led by a 16-bit little-endian length.
		// Bytes 0x2C then 0x01 give 44 | 256 = 300 bytes to skip.
		InputStream stream = Main.openResource("/res/levels.br2");
		try {
			for (int idx = 0; idx < setIndex; idx++) {
				stream.skip(stream.read() & 0xFF | stream.read() << 8 & 0xFF00);
				stream.skip(stream.read() & 0xFF | stream.read() << 8 & 0xFF00);
			}
			// Skipping the first block of the chosen set makes the second block the one read.
			if (skipIntro)
				stream.skip(stream.read() & 0xFF | stream.read() << 8 & 0xFF00);
			// Two header bytes are ignored; the next two give the number of levels and the number
			// of bonus bytes that follow the grid.
			stream.read();
			stream.read();
			levelCount = stream.read();
			int bonusCount = stream.read();
			// The old grid is dropped and collected before the new one is allocated, so both need
			// not be held at once.
			levelGrid = null;
			GameScreen.gcAndYield();
			levelGrid = new int[levelCount][6][10];
			for (int idx = 0; idx < levelCount; idx++) {
				for (int idj = 0; idj < 6; idj++) {
					// Each byte holds two cells: the low nibble is the even column and the high
					// nibble the odd one, so 0x52 gives type 2 then type 5.
					for (int idk = 0; idk < 10; idk += 2) {
						int packed;
						packed = stream.read();
						levelGrid[idx][idj][idk] = packed & 15;
						levelGrid[idx][idj][idk + 1] = (packed & 240) >> 4;
					}
				}
			}
			int level = 0;
			for (int idx = 0; idx < bonusCount; idx++) {
				int packed;
				// each nibble places one bonus on a random brick; a zero nibble moves on to the next level
				if (((packed = stream.read()) & 15) != 0) {
					for (int idl = 0; idl < 10; idl++) {
						// Math.abs turns a negative remainder positive, giving columns 0..9 and
						// rows 0..5. Only plain types 2 to 6 qualify: a cell already holding a
						// bonus is far above 6, so a cell takes at most one bonus. If all ten
						// random tries miss, the bonus is dropped.
						int col = Math.abs(random.nextInt() % 10);
						int row = Math.abs(random.nextInt() % 6);
						if (levelGrid[level][row][col] > 1
								& levelGrid[level][row][col] < 7) {
							// Both nibbles end up in bits 8 to 11: the low nibble is shifted by 8,
							// and the high one, already four bits up, by 4 more.
							levelGrid[level][row][col] |= (packed & 15) << 8;
							idl = 10;
						}
					}
				} else
					level++;
				if ((packed & 240) != 0) {
					for (int attempt = 0; attempt < 10; attempt++) {
						int col = Math.abs(random.nextInt() % 10);
						int row = Math.abs(random.nextInt() % 6);
						if (levelGrid[level][row][col] > 1
								& levelGrid[level][row][col] < 7) {
							levelGrid[level][row][col] |= (packed & 240) << 4;
							attempt = 10;
						}
					}
				} else
					level++;
				// Stops reading once every level has been passed.
				if (level == levelCount)
					idx = bonusCount;
			}
		} catch (Exception e) {
			// On a read error the message is printed and the partly filled grid is kept; the
			// stream is still closed and the round state below is still reset.
			System.out.println("Error on GamePlay::initGame(...) :\n" + e.getMessage());
		}
		try {
			stream.close();
		} catch (Exception e) {
		}
		GameScreen.gcAndYield();
		bricksDestroyed = 0;
		// Five cells is the middle of the 10-column board.
		Paddle.place(FixedMath.toFixed(5), paddleY, 1);
		Paddle.init();
		animCounters = new int[animTimers.length];
		for (int idx = 0; idx < animCounters.length; idx++)
			animCounters[idx] = 0;
		animIndices = new int[animFrameCounts.length];
		for (int idx = 0; idx < animIndices.length; idx++)
			animIndices[idx] = 0;
		tick = 0;
		paddleFrame = 0;
		levelCleared = false;
		// -1 marks that no level has been built yet; state 4 compares it with nextLevel and takes
		// the upward scroll-in.
		currentLevel = -1;
	}

	/**
	 * Clears all per-level data between level sets; with levelRunning false, paint draws nothing
	 * until state 4 rebuilds the arrays.
	 */
	private static void releaseLevel() {
		levelGrid = null;
		levelRunning = false;
		balls = null;
		effects = null;
		drops = null;
		teleports = null;
		switches = null;
		GameScreen.gcAndYield();
	}

	/** Renders falling power-ups as a background icon with the power-up symbol centred on it. */
	private static void drawDrops(Graphics g, int offsetY) {
		int halfWidth = bonusIcons[0].width >> 1;
		int halfHeight = bonusIcons[0].height >> 1;
		for (int idx = 0; idx < drops.length; idx++)
			if (drops[idx] != null) {
				// Drop coordinates are fixed-point cells; multiplying by the integer cellSize and
				// converting gives pixels, and both sprites are centred on that point.
				int dropX = FixedMath.toInt(drops[idx].x * cellSize) + boardX;
				int dropY = FixedMath.toInt(drops[idx].y * cellSize) + boardY + offsetY;
				bonusIcons[powerupKinds[drops[idx].kind]].draw(g, dropX - halfWidth, dropY - halfHeight);
				powerupSprites[drops[idx].kind].draw(g,
						dropX - (powerupSprites[drops[idx].kind].width >> 1),
						dropY - (powerupSprites[drops[idx].kind].height >> 1));
			}
	}

	/** Renders every active ball, choosing the sprite by its mode flags and drawing a trail in modes 2 and 3. */
	private static void drawBalls(Graphics g, int offsetY) {
		for (int idx = 0; idx < balls.length; idx++) {
			if (balls[idx] == null)
				continue;
			// Later checks override earlier ones, so ice beats fire, fire beats latched, and
			// latched beats ghost. The value indexes ballSprites, and look - 2 picks the flame set
			// for fire or ice.
			int look = 0;
			if (balls[idx].ghost)
				look = 1;
			if (balls[idx].latched)
				look = 4;
			if (balls[idx].fire)
				look = 2;
			if (balls[idx].ice)
				look = 3;
			if (balls[idx].fire | balls[idx].ice)
				for (int lv = 2; lv >= 0; lv--)
					ballFlameSprites[look - 2][lv].draw(g,
							FixedMath.toInt(FixedMath.mul(balls[idx].trailX[lv], FixedMath.toFixed(cellSize))) + boardX - 3
									+ (ballSprites[look].width - ballFlameSprites[look - 2][lv].width >> 1),
							FixedMath.toInt(FixedMath.mul(balls[idx].trailY[lv], FixedMath.toFixed(cellSize))) + boardY - 3
									+ offsetY + (ballSprites[look].height - ballFlameSprites[look - 2][lv].height >> 1));
			ballSprites[look].draw(g,
					FixedMath.toInt(FixedMath.mul(balls[idx].x, FixedMath.toFixed(cellSize))) + boardX - 3,
					FixedMath.toInt(FixedMath.mul(balls[idx].y, FixedMath.toFixed(cellSize))) + boardY - 3 + offsetY);
		}
	}

	/** Draws the side borders and, on the last level, a border row along the top of the board. */
	private static void drawWalls(Graphics g, int offsetY) {
		// Only the last level gets a ceiling row, which matches moveBall bouncing off the top
		// there instead of letting the ball exit.
		if (levelRunning && currentLevel == levelCount - 1) {
			int topY = -GameScreen.borders[1].height + boardY + offsetY;
			for (int x = 0; x < Screen.width; x += GameScreen.borders[1].width)
				GameScreen.borders[1].draw(g, x, topY);
		}
		// Tiles run from the screen bottom upward until one passes the top, covering the full
		// height whatever the scroll offsets are.
		for (int y = Screen.height; y > -GameScreen.borders[0].height; y -= GameScreen.borders[0].height) {
			GameScreen.borders[0].draw(g, leftWallX, y);
			GameScreen.borders[0].draw(g, rightWallX, y);
		}
		if (GameScreen.borders[2] != null) {
			int outerLeftX = leftWallX - GameScreen.borders[2].width;
			int outerRightX = rightWallX + GameScreen.borders[0].width;
			for (int y = Screen.height; y > -GameScreen.borders[2].height; y -= GameScreen.borders[2].height) {
				GameScreen.borders[2].draw(g, outerLeftX, y);
				GameScreen.borders[2].draw(g, outerRightX, y);
			}
		}
	}

	/** Compose the gameplay frame: bricks, transient effects, paddle, drops, balls, walls, and HUD overlays. */
	public static void paint(Graphics g) {
		if (!levelRunning)
			return;
		// Only states 0 to 3 draw; the build and end states leave the frame to other screens.
		switch (gameState) {
		case 0:
		case 1:
		case 2:
		case 3:
			int offsetY = viewOffsetY;
			// Cells are drawn from the bottom-right corner to the top-left, one cell step at a
			// time.
			int cellY = 5 * cellSize + boardY + offsetY;
			for (int row = 5; row >= 0; row--) {
				int cellX = 9 * cellSize + boardX;
				for (int col = 9; col >= 0; col--) {
					// The low 8 bits give the type; switch and teleport cells use bits 16 and up
					// to find their objects. Type 12 and unknown values draw nothing.
					switch (levelGrid[currentLevel][row][col] & 255) {
					case 1:
						brickSprite.draw(g, cellX, cellY);
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						brickSprites[(levelGrid[currentLevel][row][col] & 255) - 2][animIndices[(levelGrid[currentLevel][row][col]
								& 255) - 2]].draw(g, cellX, cellY);
						break;
					case 6:
						crystalBrickSprites[animIndices[4]].draw(g, cellX, cellY);
						break;
					case 7:
					case 8:
					case 9:
						switchSprites[(levelGrid[currentLevel][row][col] & 255) - 7][switches[levelGrid[currentLevel][row][col] >> 16].step]
								.draw(g, cellX, cellY);
						break;
					case 10:
						bombSprites[animIndices[5]].draw(g, cellX, cellY);
						break;
					case 11:
						if (!teleports[levelGrid[currentLevel][row][col] >> 16].finished)
							teleportSprites[0].draw(g, cellX, cellY);
						else
							teleportSprites[1].draw(g, cellX, cellY);
						break;
					case 13:
						brickMetalSprite.draw(g, cellX, cellY);
						break;
					case 14:
						redBombSprites[animIndices[9]].draw(g, cellX, cellY);
					}
					cellX -= cellSize;
				}
				cellY -= cellSize;
			}
			// Effect x and y are already pixels; only the vertical view offset is added here.
			for (int fx = 0; fx < effects.length; fx++) {
				if (effects[fx] == null)
					continue;
				switch (effects[fx].kind) {
				case 0:
					explosionSprites[effects[fx].count].draw(g,
							effects[fx].x + Layout.explosionOffsets[effects[fx].count][0],
							effects[fx].y + Layout.explosionOffsets[effects[fx].count][1] + offsetY);
					break;
				case 1:
					debrisSprites[effects[fx].count].draw(g,
							effects[fx].x + Layout.debrisOffsets[effects[fx].count][0],
							effects[fx].y + offsetY + Layout.debrisOffsets[effects[fx].count][1]);
					break;
				case 2:
					iceFxSprites[effects[fx].count].draw(g,
							effects[fx].x - (iceFxSprites[effects[fx].count].width >> 1),
							effects[fx].y - (iceFxSprites[effects[fx].count].height >> 1) + offsetY);
					break;
				// Kind 3 plays the debris frames backwards, showing a brick re-forming; when it
				// ends, update writes type 2 back into its cell.
				case 3:
					debrisSprites[effects[fx].maxCount - effects[fx].count - 1].draw(g,
							effects[fx].x
									+ Layout.debrisOffsets[effects[fx].maxCount - effects[fx].count - 1][0],
							effects[fx].y + offsetY
									+ Layout.debrisOffsets[effects[fx].maxCount - effects[fx].count - 1][1]);
					break;
				case 4:
					if (effects[fx].count < splashSprites.length)
						splashSprites[effects[fx].count].draw(g,
								effects[fx].x - (splashSprites[effects[fx].count].width >> 1), effects[fx].y + offsetY);
					break;
				case 5:
				case 6:
					Ticker teleportFx = effects[fx];
					// three staggered frames of the teleport animation, played forwards (5) or backwards (6)
					int[] frames = null;
					if (teleportFx.kind == 5)
						frames = new int[]{teleportFx.count, teleportFx.count - (teleportFxSprites.length >> 1),
								teleportFx.count - (teleportFxSprites.length >> 1 << 1)};
					if (teleportFx.kind == 6) {
						int last = effectSizes[5] - 1;
						frames = new int[]{last - teleportFx.count, last - teleportFx.count - (teleportFxSprites.length >> 1),
								last - teleportFx.count - (teleportFxSprites.length >> 1 << 1)};
					}
					// With 6 sprites and count 4, kind 5 gives frames 4, 1 and -2; any entry
					// outside the sprite range becomes -1 and is skipped.
					for (int idx2 = 0; idx2 < frames.length; idx2++)
						if (frames[idx2] < 0 | frames[idx2] >= teleportFxSprites.length)
							frames[idx2] = -1;
					for (int idx3 = 0; idx3 < frames.length; idx3++)
						if (frames[idx3] != -1)
							teleportFxSprites[frames[idx3]].draw(g,
									effects[fx].x - (teleportFxSprites[frames[idx3]].width >> 1),
									effects[fx].y - (teleportFxSprites[frames[idx3]].height >> 1) + offsetY);
					break;
				}
			}
			// The paddle, beam, antenna and glow all follow boardOffsetY, so they slide with the
			// paddle layer during transitions.
			int paddleOffset = boardOffsetY - 1;
			// The beam is steady while its timer is above Hud.fastBlinkTicks. After that it is
			// hidden on every frame where the timer is a multiple of 4, which makes it blink.
			if ((Paddle.beamOn) & ((Paddle.beamTimer > Hud.fastBlinkTicks) | ((Paddle.beamTimer & 3) != 0))) {
				int beamY = FixedMath.toInt(FixedMath.mul(paddleTop, FixedMath.toFixed(cellSize))) + boardY + paddleOffset;
				int beamX;
				// Tiles are laid from boardX, and a last tile is placed flush against the right
				// wall so the row ends exactly at rightWallX even when the width is not a whole
				// number of tiles.
				for (beamX = boardX; beamX + GameScreen.borders[1].width < rightWallX; beamX += GameScreen.borders[1].width)
					GameScreen.borders[1].draw(g, beamX, beamY);
				GameScreen.borders[1].draw(g, rightWallX - GameScreen.borders[1].width, beamY);
			}
			// Pose frame 2 lowers the paddle and its extras by one pixel.
			int poseShift = Paddle.poseFrame == 2 ? 1 : 0;
			paddleSprites[Paddle.type].draw(g,
					FixedMath.toInt(FixedMath.mul(Paddle.x, FixedMath.toFixed(cellSize))) + boardX,
					FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY + paddleOffset + poseShift);
			if (Paddle.poseFrame > -1)
				paddlePoseSprites[Paddle.type][Paddle.poseFrame].draw(g,
						FixedMath.toInt(FixedMath.mul(Paddle.x, FixedMath.toFixed(cellSize))) + boardX + Layout.poseOffsets[Paddle.type],
						FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY + paddleOffset + 11 + poseShift);
			if (Paddle.pushLeftFrame > -1)
				paddlePushLeft[Paddle.pushLeftFrame].draw(g,
						FixedMath.toInt(FixedMath.mul(Paddle.x, FixedMath.toFixed(cellSize))) + boardX + Layout.pushLeftOffsets[Paddle.type],
						FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY + paddleOffset + 6 + poseShift);
			if (Paddle.pushRightFrame > -1)
				paddlePushRight[Paddle.pushRightFrame].draw(g,
						FixedMath.toInt(FixedMath.mul(Paddle.x, FixedMath.toFixed(cellSize))) + boardX + Layout.pushRightOffsets[Paddle.type],
						FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY + paddleOffset + 6 + poseShift);
			if ((Paddle.antennaOn)
					& ((Paddle.antennaTimer > Hud.slowBlinkTicks) | ((Paddle.antennaTimer & 3) != 0)))
				antennaSprite.draw(g,
						FixedMath.toInt(
								FixedMath.mul(Paddle.x + (Paddle.width >> 1), FixedMath.toFixed(cellSize))) + boardX
								- (antennaSprite.width >> 1),
						FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY + paddleOffset
								- antennaSprite.height);
			// The glow blinks faster than the beam: below its threshold it is hidden on every even
			// timer value.
			if ((Paddle.glowOn) & ((Paddle.glowTimer > Hud.fastBlinkTicks) | ((Paddle.glowTimer & 1) != 0)))
				paddleGlowSprites[Paddle.type][paddleFrame].draw(g,
						FixedMath.toInt(FixedMath.mul(Paddle.x, FixedMath.toFixed(cellSize))) + boardX
								+ (paddleSprites[Paddle.type].width - paddleGlowSprites[Paddle.type][0].width >> 1),
						FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY + paddleOffset - 1);
			// Drops, balls and walls each take a different offset, so the three layers move
			// separately while scrolling.
			drawDrops(g, boardOffsetY);
			drawBalls(g, sideOffset);
			drawWalls(g, viewOffsetY);
			// Shown in the waiting states. The number is the levels left counting the current one,
			// so a set of 5 shows 5 on level 0; the last level shows task1Text.
			if ((gameState == 0) | (gameState == 2))
				Hud.drawLevelInfo(g,
						currentLevel + 1 != levelCount ? GameScreen.task0Text : GameScreen.task1Text,
						levelCount - currentLevel);
			break;
		}
	}

	/** Per-frame state machine for the gameplay screen. */
	public static void update() {
		boolean levelDone = false;

		switch (gameState) {
		case 0:
			// Fire or up launches the ball and hides the level banner.
			if ((KeyState.fireHeld) | KeyState.upHeld) {
				GameScreen.clearKeys();
				gameState = 1;
				Hud.showLevelInfo = false;
			}
			if (KeyState.leftSoftHeld) {
				GameScreen.clearKeys();
				GameScreen.instance.pause();
			}
			// While waiting, the ball rides the paddle: its x is recomputed over the paddle centre
			// and its trail flattened to that point so no streak is drawn.
			if ((KeyState.leftHeld) | KeyState.rightHeld) {
				Hud.showLevelInfo = false;
				updateCursor();
				if (KeyState.leftHeld)
					Paddle.moveLeft();
				if (KeyState.rightHeld)
					Paddle.moveRight();
				for (int idx = 0; idx < balls.length; idx++)
					if (balls[idx] != null) {
						balls[idx].x = ballOriginX + Paddle.x + (Paddle.width >> 1) - ballRadius;
						for (int idz = 0; idz < balls[idx].trailX.length; idz++)
							balls[idx].trailX[idz] = balls[idx].x;
					}
			} else
				Paddle.moveDir = 0;
			Paddle.update();
			break;

		case 1: {
			int activeBalls = 0;
			// on the last level the round is won once no breakable bricks remain
			if (currentLevel == levelCount - 1) {
				int remaining = 0;
				for (int idx = 0; idx < 6; idx++) {
					for (int idy = 0; idy < 10; idy++)
						if ((levelGrid[currentLevel][idx][idy] & 15) > 1
								& (levelGrid[currentLevel][idx][idy] & 15) < 7) {
							remaining++;
							// Setting both loop variables past their limits ends the scan at the
							// first breakable brick.
							idy = 10;
							idx = 6;
						}
				}
				levelDone |= remaining == 0;
			}
			int ball;
			// levelDone is passed through each call, so any ball leaving through the top sets it.
			// activeBalls counts balls alive before their move, so a ball lost this frame is only
			// missed on the next frame.
			for (ball = 0; ball < balls.length; ball++)
				if (balls[ball] != null) {
					levelDone = moveBall(ball, levelDone);
					activeBalls++;
				}
			Paddle.update();
			boolean movedLeft = false;
			boolean movedRight = false;
			// Auto-aim ignores the arrow keys and moves the paddle toward the first live ball.
			if (Paddle.autoAim) {
				KeyState.leftHeld = false;
				KeyState.rightHeld = false;
				for (ball = 0; ball < balls.length; ball++)
					if (balls[ball] != null) {
						if (balls[ball].x < Paddle.x + (Paddle.width >> 1))
							movedLeft = Paddle.moveLeft();
						if (balls[ball].x > Paddle.x + (Paddle.width >> 1))
							movedRight = Paddle.moveRight();
						ball = balls.length;
					}
			}
			if ((KeyState.leftHeld) | KeyState.rightHeld)
				updateCursor();
			else
				Paddle.moveDir = 0;
			if (KeyState.leftHeld)
				movedLeft = Paddle.moveLeft();
			if (KeyState.rightHeld)
				movedRight = Paddle.moveRight();
			// Stuck balls are carried along by the same step the paddle moved.
			if (movedLeft | movedRight) {
				for (ball = 0; ball < balls.length; ball++)
					if ((balls[ball] != null) && (balls[ball].stuck)) {
						if (movedLeft)
							balls[ball].x -= Paddle.moveStep;
						if (movedRight)
							balls[ball].x += Paddle.moveStep;
					}
			}
			// With the antenna on, up and down steer every ball by 15 degrees per frame, with the
			// angle kept in 0..359.
			if (Paddle.antennaOn)
				for (ball = 0; ball < balls.length; ball++) {
					if (balls[ball] == null)
						continue;
					if (KeyState.upHeld)
						balls[ball].angle -= 15;
					if (KeyState.downHeld)
						balls[ball].angle += 15;
					if (balls[ball].angle < 0)
						balls[ball].angle += 360;
					if (balls[ball].angle >= 360)
						balls[ball].angle -= 360;
				}
			for (ball = 0; ball < switches.length; ball++)
				switches[ball].tick(Paddle.frozen);
			// A Ticker whose advance returns true is done and its slot freed; a finished kind 3
			// effect turns its cell back into a type 2 brick.
			for (ball = 0; ball < effects.length; ball++)
				if ((effects[ball] != null) && (effects[ball].advance())) {
					if (effects[ball].kind == 3)
						levelGrid[currentLevel][effects[ball].row][effects[ball].col] = 2;
					effects[ball] = null;
				}
			for (ball = 0; ball < teleports.length; ball++)
				teleports[ball].advance();
			for (ball = 0; ball < drops.length; ball++) {
				if (drops[ball] == null)
					continue;
				// A drop is caught when its box overlaps the paddle's width and the band from
				// Paddle.y down by hitTolerance. Its kind then becomes the action, and a drop
				// whose step returns true is removed.
				if ((drops[ball].x + Particle.radius > Paddle.x) & (drops[ball].x - Particle.radius < Paddle.x + Paddle.width) & (drops[ball].y
						+ Particle.floorMargin > Paddle.y) & (drops[ball].y - Particle.floorMargin < Paddle.y + hitTolerance)) {
					triggerAction(drops[ball].kind);
					drops[ball] = null;
				}
				if ((drops[ball] != null) && (drops[ball].step()))
					drops[ball] = null;
			}
			boolean allBallsLost = false;

			if (activeBalls == 0)
				allBallsLost = true;

			if (KeyState.leftSoftHeld) {
				GameScreen.clearKeys();
				GameScreen.instance.pause();
			}

			// A finish request skips the scroll and goes straight to building the last level.
			if (Events.finishRequested) {
				GameScreen.clearKeys();
				nextLevel = levelCount - 1;
				gameState = 4;
				Events.finishRequested = false;
			}
			// Upward move: all three layers slide from 0 to Hud.originY. With Hud.originY 200 the
			// step is 10, so it takes 20 frames; a zero step is forced to plus or minus one.
			if (levelDone | Events.advanceRequested) {
				Events.advanceRequested = false;
				GameScreen.clearKeys();
				nextLevel = currentLevel + 1;
				gameState = 3;
				boardOffsetY = 0;
				sideOffset = 0;
				viewOffsetY = 0;
				targetF = Hud.originY;
				targetG = targetF;
				targetE = targetF;
				vScrollStepF = (targetG - sideOffset) / 20;
				vScrollStepG = vScrollStepF;
				vScrollStepE = vScrollStepF;
				if (vScrollStepG == 0) {
					if (targetG - sideOffset < 0) {
						vScrollStepG = (vScrollStepF = vScrollStepE = -1);
					}
					if (targetG - sideOffset > 0) {
						vScrollStepG = (vScrollStepF = vScrollStepE = 1);
					}
				}
				speedStep = baseSpeed;
				// Passing the top level ends the set through state 5.
				if (nextLevel == levelCount) {
					GameScreen.clearKeys();
					nextLevel = previousLevel = 0;
					gameState = 5;
				}
			}
			// Checked after the level-done case, so losing the last ball wins over finishing in
			// the same frame. Paddle and balls slide down by Hud.originY less the board height
			// while the bricks slide up out of view, and the background scrolls the other way.
			if (allBallsLost) {
				nextLevel = currentLevel - 1;
				gameState = 3;
				viewOffsetY = (boardOffsetY = sideOffset = 0);
				targetF = (targetG = Hud.originY - (boardY + cellSize * 6));
				vScrollStepF = (vScrollStepG = (targetG - sideOffset) / 20);
				if (vScrollStepG == 0) {
					if (targetG - sideOffset < 0) {
						vScrollStepG = (vScrollStepF = -1);
					}
					if (targetG - sideOffset > 0) {
						vScrollStepG = (vScrollStepF = 1);
					}
				}
				targetE = -(boardY + cellSize * 6);
				vScrollStepE = (targetE - viewOffsetY) / 20;
				if (vScrollStepE == 0) {
					if (targetE - viewOffsetY < 0) {
						vScrollStepE = -1;
					}
					if (targetE - viewOffsetY > 0) {
						vScrollStepE = 1;
					}
				}
				speedStep = -baseSpeed;
				// Losing on level 0 ends the game: sound 3 plays during a three second blocking
				// pause, then state 6 follows.
				if (nextLevel < 0) {
					GameScreen.clearKeys();
					nextLevel = previousLevel = 0;
					GameScreen.sound.stop();
					GameScreen.playSound(3);
					try {
						Thread.sleep(3000L);
					} catch (Exception e) {
					}
					Main.lastFrameTime = System.currentTimeMillis();
					gameState = 6;
				}
			}
			// In play the countdown reloads from speedUpInterval each time it runs out, raising
			// the ball speed one step.
			speedUpCountdown -= 1;
			if (speedUpCountdown < 0) {
				speedUpCountdown = speedUpInterval;
				triggerAction(5);
			}
			break;
		}

		case 2:
		case 3:
			// Each offset is clamped at its target so an overshooting step stops exactly on it;
			// once all three arrive, state 2 goes on to waiting and state 3 to building.
			boardOffsetY += vScrollStepF;
			if (((vScrollStepF < 0) & (boardOffsetY < targetF)) | ((vScrollStepF > 0) & (boardOffsetY > targetF)))
				boardOffsetY = targetF;
			sideOffset += vScrollStepG;
			if (((vScrollStepG < 0) & (sideOffset < targetG)) | ((vScrollStepG > 0) & (sideOffset > targetG)))
				sideOffset = targetG;
			viewOffsetY += vScrollStepE;
			if (((vScrollStepE < 0) & (viewOffsetY < targetE)) | ((vScrollStepE > 0) & (viewOffsetY > targetE)))
				viewOffsetY = targetE;
			if (((boardOffsetY == targetF) & (sideOffset == targetG)) & (viewOffsetY == targetE))
				if (gameState == 2) {
					gameState = 0;
				} else {
					gameState = 4;
				}
			speedAccumulator += speedStep;
			// baseSpeed is half a unit, so the background moves one pixel about every second
			// frame.
			if (((FixedMath.toInt(speedAccumulator) >= 1) | (FixedMath.toInt(speedAccumulator) <= -1))) {
				BubbleBackground.scrollOffset += FixedMath.toInt(speedAccumulator);
				speedAccumulator = 0;
			}
			break;

		case 4: {
			// The paddle is recentred on the board.
			Paddle.x = FixedMath.toFixed(5) - Math.abs(Paddle.width >> 1);
			if (balls == null) {
				balls = new ModeTimer[12];
				// 270 plus a remainder of -49..49 gives an angle of 221..319, always heading
				// upward.
				balls[0] = new ModeTimer(ballOriginX + Paddle.x + (Paddle.width >> 1) - ballRadius, ballStartY, 270
						+ random.nextInt() % 50);
			} else {
				// Balls above the top edge are the ones that left the previous level; they carry
				// over, cleared of ghost mode and placed on the paddle. All other balls are
				// dropped, and if none carry over a fresh ball is made.
				boolean kept = false;
				for (int ball = 0; ball < balls.length; ball++)
					if (balls[ball] != null) {
						if (balls[ball].y - ballRadius < 0) {
							balls[ball].ghost = false;
							balls[ball].x = ballOriginX + Paddle.x + (Paddle.width >> 1) - ballRadius;
							balls[ball].y = ballStartY;
							balls[ball].angle = 270 + random.nextInt() % 50;
							for (int ride = 0; ride < balls[ball].trailX.length; ride++) {
								balls[ball].trailX[ride] = balls[ball].x;
								balls[ball].trailY[ride] = balls[ball].y;
							}
							kept = true;
						} else {
							balls[ball] = null;
						}
					}
				if (!kept)
					balls[0] = new ModeTimer(ballOriginX + Paddle.x + (Paddle.width >> 1) - ballRadius, ballStartY, 270
							+ random.nextInt() % 50);
			}
			effects = new Ticker[48];
			drops = new Particle[20];
			int count = 0;
			// Switches are counted first so the array fits exactly, then numbered in the same
			// row-major order.
			for (int row = 0; row < levelGrid[0].length; row++)
				for (int ride = 0; ride < levelGrid[0][0].length; ride++)
					if ((levelGrid[nextLevel][row][ride] & 255) > 6
							& (levelGrid[nextLevel][row][ride] & 255) < 10)
						count++;
			switches = new CycleTimer[count];
			count = 0;
			// the upper 16 bits of a cell keep the index of its switch or teleport object
			for (int row = 0; row < levelGrid[0].length; row++)
				for (int ride = 0; ride < levelGrid[0][0].length; ride++)
					if ((levelGrid[nextLevel][row][ride] & 255) > 6
							& (levelGrid[nextLevel][row][ride] & 255) < 10) {
						levelGrid[nextLevel][row][ride] = (levelGrid[nextLevel][row][ride] & 255 | count << 16);
						switches[(count++)] = new CycleTimer((levelGrid[nextLevel][row][ride] & 255) - 7);
					}
			count = 0;
			for (int row = 0; row < levelGrid[0].length; row++)
				for (int ride = 0; ride < levelGrid[0][0].length; ride++)
					if ((levelGrid[nextLevel][row][ride] & 255) == 11)
						count++;
			teleports = new Ticker[count];
			count = 0;
			for (int row = 0; row < levelGrid[0].length; row++)
				for (int ride = 0; ride < levelGrid[0][0].length; ride++)
					if ((levelGrid[nextLevel][row][ride] & 255) == 11) {
						levelGrid[nextLevel][row][ride] = (levelGrid[nextLevel][row][ride] & 255 | count << 16);
						// Each teleport Ticker keeps its column and row, which hitCell uses as the
						// arrival cell.
						teleports[(count++)] = new Ticker((levelGrid[nextLevel][row][ride] & 255) - 7, ride, row, 10, 10);
					}
			Paddle.beamOn = false;
			Paddle.beamTimer = 0;
			previousLevel = currentLevel;
			maxLevelReached = (currentLevel = nextLevel) > maxLevelReached ? currentLevel : maxLevelReached;
			Hud.showLevelInfo = true;
			levelRunning = true;
			// Delay before the first automatic speed-up, for example 600 frames when processTick
			// is 50.
			speedUpCountdown = 30000 / GameScreen.processTick;
			// Going back down, the whole level rises from Hud.originY to 0. Going up, the bricks
			// fall in from one board height above while paddle and balls rise from below.
			if (previousLevel > nextLevel) {
				viewOffsetY = Hud.originY;
				boardOffsetY = viewOffsetY;
				sideOffset = viewOffsetY;
				vScrollStepF = vScrollStepG = ((targetE = targetF = targetG = 0) - sideOffset) / 20;
				vScrollStepE = vScrollStepF;
				if (vScrollStepG == 0) {
					if (targetG - sideOffset < 0) {
						vScrollStepG = (vScrollStepF = vScrollStepE = -1);
					}
					if (targetG - sideOffset > 0) {
						vScrollStepG = (vScrollStepF = vScrollStepE = 1);
					}
				}
				speedStep = -baseSpeed;
			} else {
				vScrollStepF = vScrollStepG = ((targetE = targetF = targetG = 0) - (sideOffset = boardOffsetY = Hud.originY
						- (boardY + cellSize * 6))) / 20;
				if (vScrollStepF == 0) {
					if (targetG - sideOffset < 0) {
						vScrollStepG = (vScrollStepF = -1);
					}
					if (targetG - sideOffset > 0) {
						vScrollStepG = (vScrollStepF = 1);
					}
				}
				viewOffsetY = -(boardY + cellSize * 6);
				vScrollStepE = (targetE - viewOffsetY) / 20;
				if (vScrollStepE == 0) {
					if (targetE - viewOffsetY < 0)
						vScrollStepE = -1;
					if (targetE - viewOffsetY > 0)
						vScrollStepE = 1;
				}
				speedStep = baseSpeed;
			}
			gameState = 2;
			GameScreen.gcAndYield();
			// Sound 1 for moving down a level, sound 2 for moving up.
			if (previousLevel > nextLevel)
				GameScreen.playSound(1);
			else
				GameScreen.playSound(2);
			break;
		}

		case 5:
			// GameScreen switches to state 11 and is told to return to the current state;
			// gameState 8 then loads the next set on a later update.
			GameScreen.nextState = GameScreen.state;
			GameScreen.state = 11;
			gameState = 8;
			levelCleared = true;
			break;

		case 6:
			GameScreen.nextState = GameScreen.state;
			GameScreen.state = 11;
			gameState = 9;
			// Same hand-off as above, but gameState 9 ends the game and sound is flagged off.
			GameScreen.soundOffPending = true;
			break;

		case 7:
		case 8:
			maxLevelReached = 0;
			// Stays in the set loop while worldIndex is below the number of world menu items.
			if (++worldIndex < GameScreen.worldMenu.itemEnabled.length) {
				releaseLevel();
				loadLevel(worldIndex, !showIntro);
				ballSpeedIndex = 0;
				speedUpCountdown = 500;
				gameState = 4;
				break;
			}
			// no further level set: fall through to the end of the game
		case 9:
			GameScreen.clearKeys();
			MenuScreen.loadHighScores();
			GameScreen.nextState = 7;
			GameScreen.state = 10;
			gameState = 7;
			break;
		default:
			break;
		}

		int anim;
		// The first four animations ping-pong: with 3 frames the index runs 0, 1, 2, 1, 0, 1. The
		// frame-count check keeps a one-frame animation at 0, since its direction flips twice in
		// one step.
		for (anim = 0; anim < animTimers.length; anim++) {
			animCounters[anim] += 1;
			if (animCounters[anim] == animTimers[anim]) {
				animCounters[anim] = 0;
				if (anim < 4) {
					// the first four animations run back and forth
					if (animIndices[anim] + animDirections[anim] == animFrameCounts[anim])
						animDirections[anim] = -1;
					if (animIndices[anim] + animDirections[anim] == -1)
						animDirections[anim] = 1;
					if (animFrameCounts[anim] > 1)
						animIndices[anim] += animDirections[anim];
				} else {
					animIndices[anim] += 1;
					if (animIndices[anim] == animFrameCounts[anim])
						animIndices[anim] = 0;
				}
			}
		}
		// With tickDivider set to 1 by initRound, the paddle glow advances every frame.
		tick += 1;
		if (tick == tickDivider) {
			tick = 0;
			paddleFrame += 1;
			if (paddleFrame >= frameCount)
				paddleFrame = 0;
		}
	}

	/**
	 * Spawns a bubble at the trailing end of the paddle only when the direction changes: at the
	 * right end when turning left, at the left end when turning right.
	 */
	private static void updateCursor() {
		if ((KeyState.leftHeld) && (Paddle.moveDir != -1)) {
			BubbleBackground.spawnBubble(FixedMath.toInt(FixedMath.mul(Paddle.x,
					FixedMath.toFixed(cellSize))) + boardX + paddleSprites[Paddle.type].width, FixedMath
					.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY);
			Paddle.moveDir = -1;
		}
		if ((KeyState.rightHeld) && (Paddle.moveDir != 1)) {
			BubbleBackground.spawnBubble(FixedMath.toInt(FixedMath.mul(Paddle.x, FixedMath.toFixed(cellSize)))
					+ boardX, FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY);
			Paddle.moveDir = 1;
		}
	}

	/** Advances one ball by four sub-steps of motion, resolves grid/paddle/wall collisions and tail-history. Returns true once a ball leaves through the top of a level that is not the last one. */
	private static boolean moveBall(int index, boolean exited) {
		// Starts from the caller's flag, so a true value is never cleared here.
		boolean result = exited;
		for (int step = 0; step < 4; step++) {
			if (balls[index] == null)
				continue;
			// Fire or up releases a ball held on the paddle before it moves.
			if ((KeyState.fireHeld) || (KeyState.upHeld))
				balls[index].stuck = false;
			boolean bounceY = false;
			int lost = 0;
			boolean bounceX = false;
			// Side walls reflect only a ball still heading into them. Angles 90 to 270 move left
			// because x follows cos and y follows sin, with y growing downward.
			bounceX |= ((balls[index].x - ballRadius < 0) & ((balls[index].angle > 90) & (balls[index].angle < 270)));
			bounceX |= ((balls[index].x + (ballRadius << 1) >= FixedMath.toFixed(10)) & ((balls[index].angle > 270) | (balls[index].angle < 90)));
			// On lower levels the ball may rise two cells above the board before the level counts
			// as done. On the last level it is pushed back inside and bounced.
			if (currentLevel != levelCount - 1) {
				if (balls[index].y - ballRadius < FixedMath.toFixed(-2))
					result = true;
			} else if (balls[index].y - ballRadius < 0) {
				bounceY = true;
				balls[index].y = ballRadius;
			}
			// The paddle band is tested only while the ball moves down (angle below 180) and is
			// inside the paddle's span.
			if (((balls[index].y >= ballStartY) & (balls[index].y <= ballStartY + 61166)) & (balls[index].angle < 180)) {
				boolean onPaddle = (balls[index].x >= Paddle.x) & (balls[index].x <= Paddle.x + Paddle.width);
				bounceY |= onPaddle;
				if (onPaddle) {
					balls[index].y = ballStartY;
					Paddle.hitTimer = 3;
					if (GameScreen.optionMenu.itemEnabled[0]) {
						// For a ball at the paddle's left end all four offsets apply, so angle 60
						// becomes 80, 100, 120 and 140, and the later reflection turns it into
						// 220.
						for (int edge = 0; edge < paddleEdgeOffsets.length; edge++) {
							if (((balls[index].x <= Paddle.x + paddleEdgeOffsets[edge]) & (balls[index].angle < 130)))
								balls[index].angle += 20;
							if (((balls[index].x >= Paddle.x + Paddle.width - paddleEdgeOffsets[edge]) & (balls[index].angle > 50)))
								balls[index].angle -= 20;
						}
					} else {
						// the bounce angle depends on where the ball meets the paddle
						int half = Paddle.width >> 1;
						int offset = balls[index].x - (Paddle.x + half);
						// A ball at the centre gets 90, which the reflection turns into 270,
						// straight up. At the right end it gets 10, giving 350.
						balls[index].angle = (90 - FixedMath.toInt(FixedMath.mul(FixedMath.div(offset, half), FixedMath.toFixed(80))));
					}
				}
				// A glowing paddle puts a free-moving ball into mode 5 and plays a splash just
				// above the paddle.
				if ((onPaddle & Paddle.glowOn) & (!balls[index].stuck)) {
					balls[index].setMode(5);
					spawnEffect(4,
							FixedMath.toInt(FixedMath.mul(balls[index].x + ballRadius, FixedMath.toFixed(cellSize))) + boardX,
							FixedMath.toInt(FixedMath.mul(Paddle.y, FixedMath.toFixed(cellSize))) + boardY - splashSprites[0].height);
				}
			}
			if (balls[index].y + ballRadius >= paddleTop + loseMargin)
				lost = 1;
			// The beam is a barrier at paddleTop: a descending ball whose bottom lies within one
			// cell below it bounces.
			bounceY |= ((Paddle.beamOn) & ((balls[index].y + (ballRadius << 1) >= paddleTop)
					& (balls[index].y + (ballRadius << 1) < paddleTop + FixedMath.toFixed(1)))
					& (balls[index].angle < 180));
			if ((bounceX | bounceY))
				GameScreen.playSound(8);
			// Each quadrant probes the cell ahead vertically, the cell ahead horizontally, and
			// then the diagonal. Because & does not short-circuit, the diagonal cell is always
			// probed and may be broken, but it forces a double bounce only when neither side probe
			// hit.
			if (balls[index].angle < 90) {
				bounceY |= hitCell(FixedMath.toInt(balls[index].x), FixedMath.toInt(balls[index].y + ballRadius), index);
				bounceX |= hitCell(FixedMath.toInt(balls[index].x + ballRadius), FixedMath.toInt(balls[index].y), index);
				if ((!bounceY & !bounceX) & (hitCell(FixedMath.toInt(balls[index].x + ballDiag),
						FixedMath.toInt(balls[index].y + ballDiag), index))) {
					bounceX = true;
					bounceY = true;
				}
			} else if (balls[index].angle < 180) {
				bounceY |= hitCell(FixedMath.toInt(balls[index].x), FixedMath.toInt(balls[index].y + ballRadius), index);
				bounceX |= hitCell(FixedMath.toInt(balls[index].x - ballRadius), FixedMath.toInt(balls[index].y), index);
				if ((!bounceY & !bounceX) & (hitCell(FixedMath.toInt(balls[index].x - ballDiag),
						FixedMath.toInt(balls[index].y + ballDiag), index))) {
					bounceX = true;
					bounceY = true;
				}
			} else if (balls[index].angle < 270) {
				bounceY |= hitCell(FixedMath.toInt(balls[index].x), FixedMath.toInt(balls[index].y - ballRadius), index);
				bounceX |= hitCell(FixedMath.toInt(balls[index].x - ballRadius), FixedMath.toInt(balls[index].y), index);
				if ((!bounceY & !bounceX) & (hitCell(FixedMath.toInt(balls[index].x - ballDiag),
						FixedMath.toInt(balls[index].y - ballDiag), index))) {
					bounceX = true;
					bounceY = true;
				}
			} else if (balls[index].angle < 360) {
				bounceY |= hitCell(FixedMath.toInt(balls[index].x), FixedMath.toInt(balls[index].y - ballRadius), index);
				bounceX |= hitCell(FixedMath.toInt(balls[index].x + ballRadius), FixedMath.toInt(balls[index].y), index);
				if ((!bounceY & !bounceX) & (hitCell(FixedMath.toInt(balls[index].x + ballDiag),
						FixedMath.toInt(balls[index].y - ballDiag), index))) {
					bounceX = true;
					bounceY = true;
				}
			}
			// The loss test ran before the brick probes, but the ball is only removed here; later
			// sub-steps skip the empty slot.
			if (lost != 0)
				balls[index] = null;
			else {
				// A vertical bounce negates the angle and a horizontal one mirrors it around 90.
				// For 45, a vertical bounce gives 315, and both together give 315 then 225.
				if (bounceY) {
					balls[index].angle = (-balls[index].angle);
					while (balls[index].angle < 0)
						balls[index].angle += 360;
				}
				if (bounceX) {
					balls[index].angle = (180 - balls[index].angle);
					while (balls[index].angle < 0)
						balls[index].angle += 360;
				}
				if ((bounceY | bounceX)) {
					// The remainder adds -2..2 degrees so repeated bounces do not lock into one
					// path.
					int jitter = random.nextInt() % 3;
					balls[index].angle += jitter;
					if (balls[index].angle < 0)
						balls[index].angle += 360;
					if (balls[index].angle >= 360)
						balls[index].angle -= 360;
				}
				// Step 0 also does the once-per-frame bookkeeping: it shifts the three-point
				// trail, clears latched, counts down a stuck ball, and runs the mode timers, which
				// pause while the paddle is frozen.
				if (step == 0) {
					ModeTimer ball = balls[index];
					int speed = ballSpeeds[ballSpeedIndex] >> 2;
					ball.trailX[2] = ball.trailX[1];
					ball.trailX[1] = ball.trailX[0];
					ball.trailX[0] = ball.x;
					ball.trailY[2] = ball.trailY[1];
					ball.trailY[1] = ball.trailY[0];
					ball.trailY[0] = ball.y;
					if (ball.latched) {
						ball.latched = false;
					}
					if (!ball.stuck) {
						ball.x += FixedMath.mul(FixedMath.cos(ball.angle), speed);
						ball.y += FixedMath.mul(FixedMath.sin(ball.angle), speed);
					} else if (--ball.stuckTimer == 0) {
						ball.stuck = false;
					}
					if (!Paddle.frozen) {
						if ((ball.ghost) && (--ball.ghostTimer == 0))
							ball.ghost = false;
						if ((ball.fire) && (--ball.fireTimer == 0))
							ball.fire = false;
						if ((ball.ice) && (--ball.iceTimer == 0))
							ball.ice = false;
					}
				}
				// The other three sub-steps only move the ball, for four quarter moves per frame
				// in total.
				if ((step != 0) && (!balls[index].stuck)) {
					balls[index].x += FixedMath.mul(FixedMath.cos(balls[index].angle), ballSpeeds[ballSpeedIndex] >> 2);
					balls[index].y += FixedMath.mul(FixedMath.sin(balls[index].angle), ballSpeeds[ballSpeedIndex] >> 2);
				}
			}
		}
		return result;
	}

	/**
	 * Scans every level of the set for types 2 to 6 or 14.
	 */
	public static boolean isBoardClear() {
		for (int lv = 0; lv < levelCount; lv++) {
			for (int idx = 0; idx < 6; idx++) {
				for (int idj = 0; idj < 10; idj++) {
					if (((levelGrid[lv][idx][idj] & 15) >= 2) & ((levelGrid[lv][idx][idj] & 15) <= 6)
							| ((levelGrid[lv][idx][idj] & 15) == 14))
						return false;
				}
			}
		}
		return true;
	}

	/** Resolves what a ball collision with one grid cell does (kill, scorch, explode, drop power-up, advance counters); returns true if the ball should bounce off. */
	private static boolean hitCell(int col, int row, int ballIndex) {
		// Cells outside the 10 by 6 grid never bounce; moveBall handles the walls itself.
		if ((col >= 0) & (col < 10) & (row >= 0) & (row < 6)) {
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;
			switch (levelGrid[currentLevel][row][col] & 15) {
			case 0:
				return false;
			// Types 1 and 13 bounce every ball, ghosts included.
			case 1:
			case 13:
				GameScreen.playSound(4);
				return true;
			case 2:
				if (balls[ballIndex].ghost)
					return false;
				// An ice ball does not break the brick but turns the 3 by 3 area around it into
				// crystal.
				if (balls[ballIndex].ice) {
					GameScreen.playSound(9);
					scorchArea(col, row);
					return true;
				}
				spawnDrop(col, row, balls[ballIndex].angle);
				levelGrid[currentLevel][row][col] = 0;
				spawnEffect(1, col, row);
				bricksDestroyed += 1;
				score += 10;
				GameScreen.playSound(10);
				// A fire ball destroys the brick and keeps going without bouncing.
				if (balls[ballIndex].fire)
					return false;
				return true;
			case 3:
			case 4:
			case 5:
				if (balls[ballIndex].ghost)
					return false;
				if (balls[ballIndex].ice) {
					GameScreen.playSound(9);
					scorchArea(col, row);
					return true;
				}
				if (balls[ballIndex].fire) {
					spawnDrop(col, row, balls[ballIndex].angle);
					levelGrid[currentLevel][row][col] = 0;
					spawnEffect(1, col, row);
					bricksDestroyed += 1;
					score += 10;
					GameScreen.playSound(10);
					return false;
				}
				GameScreen.playSound(4);
				// Without fire, one hit lowers the type by one, so a type 5 brick needs four hits
				// before it breaks.
				levelGrid[currentLevel][row][col] -= 1;
				return true;
			case 6:
				if (balls[ballIndex].ghost)
					return false;
				// Hitting crystal shatters it together with every crystal cell connected to it.
				igniteChain(col, row, balls[ballIndex].angle);
				GameScreen.playSound(10);
				if (balls[ballIndex].fire)
					return false;
				return true;
			case 7:
			case 8:
			case 9:
				if (balls[ballIndex].ghost)
					return false;
				// A stopped switch starts and bounces the ball; a running one lets the ball pass.
				if (switches[levelGrid[currentLevel][row][col] >> 16].stopped) {
					switches[levelGrid[currentLevel][row][col] >> 16].start();
					GameScreen.playSound(7);
					return true;
				}
				return false;
			case 10: {
				if (balls[ballIndex].ghost)
					return false;
				GameScreen.playSound(5);
				spawnEffect(0, col, row);
				levelGrid[currentLevel][row][col] = 0;
				// The blast covers the 3 by 3 block around the bomb, clamped to the grid, so a
				// bomb in column 0 reaches columns 0 and 1 only. Type 1 cells, otherwise
				// unbreakable, fall here for 25 points.
				left = col - 1 < 0 ? 0 : col - 1;
				right = col + 2 > 10 ? 10 : col + 2;
				top = row - 1 < 0 ? 0 : row - 1;
				bottom = row + 2 > 6 ? 6 : row + 2;
				for (int r = top; r < bottom; r++) {
					for (int c = left; c < right; c++) {
						switch (levelGrid[currentLevel][r][c] & 15) {
						case 1:
							levelGrid[currentLevel][r][c] = 0;
							bricksDestroyed += 1;
							score += 25;
							break;
						case 2:
						case 3:
						case 4:
						case 5:
							spawnEffect(1, c, r);
							levelGrid[currentLevel][r][c] = 0;
							bricksDestroyed += 1;
							score += 10;
							break;
						case 6:
							igniteChain(c, r, balls[ballIndex].angle);
							break;
						case 7:
						case 8:
						case 9:
							switches[(levelGrid[currentLevel][r][c] >> 16)].start();
							score += 1;
							break;
						default:
							break;
						}
					}
				}
				return true;
			}
			case 11:
				if (balls[ballIndex].ghost)
					return false;
				// Only a teleport whose animation has finished can send a ball.
				if (teleports[levelGrid[currentLevel][row][col] >> 16].finished) {
					GameScreen.playSound(6);
					spawnEffect(5, col, row);
					// pick another teleport at random, giving up after ten tries
					int target = levelGrid[currentLevel][row][col] >> 16;
					for (int tries = 0; (target == levelGrid[currentLevel][row][col] >> 16) & (tries < 10); target = Math
							.abs(random.nextInt() % teleports.length), tries++) {
					}
					// The ball lands in the middle of the chosen teleport's cell. With a single
					// teleport every pick equals the source, so after ten tries the ball returns
					// to its own cell.
					balls[ballIndex].x = FixedMath.toFixed(teleports[target].x) + (FixedMath.toFixed(1) >> 1);
					balls[ballIndex].y = FixedMath.toFixed(teleports[target].y) + (FixedMath.toFixed(1) >> 1);
					Ticker exit = teleports[target];
					// Resetting the arrival teleport makes it show as active and refuse balls
					// until its Ticker finishes again.
					exit.count = 0;
					exit.tickCounter = 0;
					exit.finished = false;
					spawnEffect(6, teleports[target].x, teleports[target].y);
				}
				// A teleport never bounces the ball.
				return false;
			case 14: {
				if (balls[ballIndex].ghost)
					return false;
				// The red bomb clears itself first, so its own cell is among the empty neighbours
				// that start a re-forming effect. Bricks of type 2 to 4 around it gain one hit, up
				// to type 5.
				levelGrid[currentLevel][row][col] = 0;
				left = col - 1 < 0 ? 0 : col - 1;
				right = col + 2 > 10 ? 10 : col + 2;
				top = row - 1 < 0 ? 0 : row - 1;
				bottom = row + 2 > 6 ? 6 : row + 2;
				bricksDestroyed += 1;
				score += 3;
				for (int r = top; r < bottom; r++) {
					for (int c = left; c < right; c++)
						if ((levelGrid[currentLevel][r][c] & 15) == 0) {
							spawnEffect(3, c, r);
						} else if (((levelGrid[currentLevel][r][c] & 15) >= 2) & ((levelGrid[currentLevel][r][c] & 15) < 5))
							levelGrid[currentLevel][r][c] += 1;
				}
				return true;
			}
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * Turns every brick of type 2 to 5 in the clamped 3 by 3 area into type 6 for 2 points each.
	 * The 65280 mask keeps the bonus bits and drops the type and any index bits.
	 */
	private static void scorchArea(int col, int row) {
		int left = col - 1 < 0 ? 0 : col - 1;
		int right = col + 2 > 10 ? 10 : col + 2;
		int top = row - 1 < 0 ? 0 : row - 1;
		int bottom = row + 2 > 6 ? 6 : row + 2;
		for (int r = top; r < bottom; r++)
			for (int c = left; c < right; c++) {
				if (((levelGrid[currentLevel][r][c] & 15) > 1) & ((levelGrid[currentLevel][r][c] & 15) < 6)) {
					levelGrid[currentLevel][r][c] &= 65280;
					levelGrid[currentLevel][r][c] |= 6;
					score += 2;
				}
			}
	}

	/** Destroys the hit cell and every type 6 cell connected to it. */
	private static void igniteChain(int col, int row, int angle) {
		// Flood fill: the hit cell is marked whatever its type, then whole-grid sweeps repeat
		// until no unmarked crystal cell touches a marked one, counting diagonals. Each marked
		// cell then drops its bonus, is cleared, shows ice debris and scores 3.
		boolean burning[][] = new boolean[levelGrid[currentLevel].length][levelGrid[currentLevel][0].length];
		burning[row][col] = true;
		boolean spread = true;
		while (spread) {
			spread = false;
			for (int r = 0; r < burning.length; r++)
				for (int c = 0; c < burning[0].length; c++)
					for (int dr = -1; dr < 2; dr++)
						for (int dc = -1; dc < 2; dc++)
							if (((r + dr >= 0) & (r + dr < burning.length) & (c + dc >= 0) & (c + dc < burning[0].length))
									&& (burning[r][c] & !burning[r + dr][c + dc] & ((levelGrid[currentLevel][r + dr][c + dc] & 255) == 6))) {
								burning[r + dr][c + dc] = true;
								spread = true;
							}
		}
		for (int r = 0; r < burning.length; r++)
			for (int c = 0; c < burning[0].length; c++)
				if (burning[r][c]) {
					spawnDrop(c, r, angle);
					levelGrid[currentLevel][r][c] = 0;
					spawnEffect(2, c, r);
					bricksDestroyed += 1;
					score += 3;
				}
	}

	/**
	 * Takes the first free slot. If all 48 are busy, slot stays 0 and the effect there is
	 * replaced.
	 */
	private static void spawnEffect(int type, int col, int row) {
		int slot = 0;

		for (int idx = 0; idx < effects.length; idx++)
			if (effects[idx] == null) {
				slot = idx;
				break;
			}
		switch (type) {
		// Kinds 0, 1, 2, 5 and 6 get a cell and are centred on it in pixels, using their own
		// counts and timings.
		case 0:
			effects[slot] = new Ticker(type, col, row, col * cellSize + boardX + (cellSize >> 1), row * cellSize + boardY
					+ (cellSize >> 1), effectSizes[type], effectFrames[type]);
			break;
		case 1:
			effects[slot] = new Ticker(type, col, row, col * cellSize + boardX + (cellSize >> 1), row * cellSize + boardY
					+ (cellSize >> 1), effectSizes[type], effectFrames[type]);
			break;
		case 2:
			effects[slot] = new Ticker(type, col, row, col * cellSize + boardX + (cellSize >> 1), row * cellSize + boardY
					+ (cellSize >> 1), effectSizes[type], effectFrames[type]);
			break;
		case 3:
			// Kind 3 reuses the debris counts and timings.
			effects[slot] = new Ticker(type, col, row, col * cellSize + boardX + (cellSize >> 1), row * cellSize + boardY
					+ (cellSize >> 1), effectSizes[1], effectFrames[1]);
			break;
		case 4:
			// type 4 is given screen coordinates directly
			effects[slot] = new Ticker(type, col, row, col, row, effectSizes[3], effectFrames[3]);
			break;
		case 5:
			effects[slot] = new Ticker(type, col, row, col * cellSize + boardX + (cellSize >> 1), row * cellSize + boardY
					+ (cellSize >> 1), effectSizes[4], effectFrames[4]);
			break;
		case 6:
			effects[slot] = new Ticker(type, col, row, col * cellSize + boardX + (cellSize >> 1), row * cellSize + boardY
					+ (cellSize >> 1), effectSizes[5], effectFrames[5]);
			break;
		default:
			break;
		}
	}

	/**
	 * Kind is the cell's bonus bits minus one, so a cell without a bonus gives -1 and no drop. The
	 * drop starts at the cell's corner with the ball's angle and current speed. If all 20 slots
	 * are taken, it is lost.
	 */
	private static void spawnDrop(int col, int row, int angle) {
		int kind;
		if ((kind = (levelGrid[currentLevel][row][col] >> 8 & 255) - 1) < 0)
			return;
		for (int idx = 0; idx < drops.length; idx++)
			if (drops[idx] == null) {
				drops[idx] = new Particle(FixedMath.toFixed(col), FixedMath.toFixed(row), angle, ballSpeeds[ballSpeedIndex],
						kind);
				idx = drops.length;
			}
	}

	/**
	 * The action number is the power-up kind: 0 to 2 set ball modes 1 to 3, 4 and 5 change speed,
	 * 6 and 7 resize the paddle, 8 splits balls, and 3 and 9 to 12 set paddle states.
	 */
	private static void triggerAction(int action) {
		boolean[] hadBall;
		int placed;

		switch (action) {
		case 0:
		case 1:
		case 2:
			for (int idx = 0; idx < balls.length; idx++)
				if (balls[idx] != null)
					balls[idx].setMode(action + 1);
			break;
		case 5:
			ballSpeedIndex += 1;
			if (ballSpeedIndex > 3)
				ballSpeedIndex = 3;
			break;
		case 4:
			ballSpeedIndex -= 1;
			if (ballSpeedIndex < 0)
				ballSpeedIndex = 0;
			break;
		case 6:
			Paddle.shrink();
			break;
		case 7:
			Paddle.grow();
			break;
		case 3:
			Paddle.setState(0);
			break;
		case 9:
			Paddle.setState(2);
			break;
		case 10:
			Paddle.setState(1);
			break;
		case 11:
			Paddle.setState(3);
			break;
		case 12:
			Paddle.setState(4);
			break;
		case 8:
			// every existing ball spawns two copies, 15 degrees to either side
			hadBall = new boolean[balls.length];
			// Snapshotting which slots were filled keeps the copies made in this pass from being
			// split again.
			for (int idx = 0; idx < balls.length; idx++)
				hadBall[idx] = balls[idx] != null;
			for (int source = 0; source < balls.length; source++)
				if (hadBall[source]) {
					placed = 0;
					// The first free slot gets angle - 15 and the second angle + 15, both wrapped,
					// so a ball at 10 degrees adds balls at 355 and 25. A copy takes all four mode
					// flags and timers of its source, and if only one slot is free, only one copy
					// is made.
					for (int free = 0; free < hadBall.length; free++)
						if (balls[free] == null) {
							if (placed == 0) {
								balls[free] = new ModeTimer(balls[source].x, balls[source].y, balls[source].angle - 15 < 0 ? balls[source].angle + 345
										: balls[source].angle - 15);
								balls[free].fire = balls[source].fire;
								balls[free].stuck = balls[source].stuck;
								balls[free].ghost = balls[source].ghost;
								balls[free].ice = balls[source].ice;
								balls[free].fireTimer = balls[source].fireTimer;
								balls[free].stuckTimer = balls[source].stuckTimer;
								balls[free].ghostTimer = balls[source].ghostTimer;
								balls[free].iceTimer = balls[source].iceTimer;
								placed = 1;
							} else {
								balls[free] = new ModeTimer(balls[source].x, balls[source].y, balls[source].angle + 15 >= 360 ? balls[source].angle - 345
										: balls[source].angle + 15);
								balls[free].fire = balls[source].fire;
								balls[free].stuck = balls[source].stuck;
								balls[free].ghost = balls[source].ghost;
								balls[free].ice = balls[source].ice;
								balls[free].fireTimer = balls[source].fireTimer;
								balls[free].stuckTimer = balls[source].stuckTimer;
								balls[free].ghostTimer = balls[source].ghostTimer;
								balls[free].iceTimer = balls[source].iceTimer;
								free = hadBall.length;
								placed = 1;
							}
						}
				}
		}
	}
}
