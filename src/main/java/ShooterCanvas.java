/*
 * Runs a vertical-scrolling shooter inside a fixed 128x128 play field centred on the canvas.
 * gameLoop does all the per-frame work on the calling thread, in this order: apply any pending
 * state from nextState, paint the background, read input, then move and draw stars, map tiles,
 * enemies, shots, enemy bullets, the boss laser and the homing beams, and finally the HUD and the
 * black mask around the field, pacing each frame with waitFrame. onEvent only writes the static
 * fields lastKey, nextState and paused, and the loop reads them on its next pass. showScreen loads
 * the images at start-up, loads a stage map when a stage begins, and runs the title loop until a
 * key is pressed. Game states are 0 playing, 1 title, 2 stage intro, 3 ship lost, 4 stage clear
 * and 5 continue prompt.
 */
import ui.BaseMidlet;
import ui.BufferedCanvas;
import ui.ScreenManager;

import com.nokia.mid.sound.Sound;

import graphics.GraphicsUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every game object is a slot in parallel int arrays local to gameLoop. A value of zero or below,
 * in a Y or type array, marks a slot as free, so no objects are allocated while a stage runs.
 */
class ShooterCanvas extends BufferedCanvas implements Runnable {
    private final int screenWidth = getWidth();
    private final int screenHeight = getHeight();
    /**
     * Left and top margins that centre the 128-pixel field. gameLoop translates the buffer
     * graphics by these, so field coordinates start at 0,0. A 176-pixel-wide screen gives (176 -
     * 128) / 2 = 24.
     */
    private final int offsetX = (this.getWidth() - 128) / 2;
    private final int offsetY = (this.getHeight() - 128) / 2;
    private long lastFrameTime;
    private long frameDelay;
    /**
     * deltaX and deltaY together give 16 compass directions of length about 10, turning clockwise.
     * Index 0 is (0,-10) up, 4 is (10,0) right, 8 is (0,10) down and 12 is (-10,0) left. Bullets,
     * the boss laser and the player beams all store a direction as an index into these tables.
     */
    private final static int[] deltaY = new int[] {-10,-9,-7,-4,0,4,7,9,10,9,7,4,0,-4,-7,-9};
    private final static int[] deltaX = new int[] {0,4,7,9,10,9,7,4,0,-4,-7,-9,-10,-9,-7,-4};
    /**
     * One byte for each 16 pixels of scroll. The tens digit is the enemy type to spawn and the
     * units digit is its column, so 23 spawns type 2 in column 3. Zero means no spawn.
     */
    private static byte[] spawnSchedule;
    /**
     * One entry per map row, each an index into tileSet. It has the same length as spawnSchedule.
     */
    private static byte[] scrollRows;
    /**
     * Tile rows of 10 columns, 16 pixels each. A tile code c is drawn as images[c + 6], and code 0
     * draws nothing.
     */
    private static byte[][] tileSet;
    private static Random random = new Random();
    /**
     * Filled by loadImages from /images/0.png up to /images/70.png. The game draws only by index.
     */
    private static Image[] images = new Image[71];
    /**
     * State requested for the next frame, or -1 for none. It starts at 1 so that the first frame
     * enters the title screen. Setting gameState directly skips the reset of frameCount and
     * lastKey that a nextState change performs.
     */
    private static int nextState = 1;
    private static int gameState;
    /**
     * The last key pressed, written by onEvent. -222 means no key. The title and the end-of-state
     * checks treat any value of 0 or more as "a key was pressed".
     */
    private static int lastKey;
    private static int stageIndex;
    public static int highScore;

    public int score;
    private static boolean paused;
    private static String[] messages = { "http://games.example/sdm/",
        "?uid=NULLGWDOCOMO", "scratchpad:///0;pos=", "1.YES", "9.NO",
        "PAUSE", "scratchpad:///0", "resource:///", "STAGE", "CLEAR",
        "START", "CONTINUE", "sht/g.dat" };
    /**
     * A star slot is free while its starY is 0.
     */
    private static int[] starX = new int[10];
    private static int[] starY = new int[10];
    private Sound shotSound;
    private Sound explosionSound;
    private Sound hitSound;
    private Sound bonusSound;
    private Sound alarmSound;
    private Sound currentSound;

	/**
	 * Sleeps for whatever is left of a 50 ms frame, measured from the end of the last call, which
	 * caps the loop at about 20 frames per second. A frame that took 60 ms gives a delay of -10
	 * and no sleep.
	 */
	private void waitFrame() throws Exception {
        frameDelay = 50L - (System.currentTimeMillis() - lastFrameTime);
        if (frameDelay > 0L)
            Thread.sleep(frameDelay);
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Runs until an exception ends it, so it holds the calling thread for the life of the game.
     * Each pass is one frame. Everything ends up drawn into the buffer graphics and is then shown
     * with repaint and serviceRepaints.
     */
    public void gameLoop() {
        (new Thread(this)).start();
        Graphics graphics = getBufferGraphics();
        // Zero padding for the score. drawChars takes the first 7 - digits of these characters.
        char leadingZeros[] = {'0','0','0','0','0','0'};
        score = 0;
        int playerX = 0;
        int scrollX = 0;
        // Player shots, eight slots. A slot is free while its Y is 0 or less.
        int [] playerShotX = new int [8];
        int [] playerShotY = new int [8];
        // Four homing beams, each with a five-point trail. Index 0 is the head, and the trail is
        // drawn as a polyline.
        int playerBeamX[][] = new int [4][5];
        int playerBeamY[][] = new int [4][5];
        int playerBeamState[] = new int [4];
        int playerBeamTargetIdx[] = new int [4];
        // Ten enemy slots. Slots 0 to 6 hold flying enemies and the boss. Slots 7 to 9 hold
        // objects fixed to the map, which scroll 4 pixels per frame and shift sideways with the
        // map. A negative type is an explosion counting up to 0.
        int enemyX[] = new int [10];
        int enemyY[] = new int [10];
        int enemyType[] = new int [10];
        // Per-enemy movement phase, only for slots 0 to 6. For bosses, the range the value falls
        // in selects a behaviour: 0 entry, 1..19 move, 30..39 open, 40..49 laser volley, 50..79
        // sweep beam, 80..89 close.
        int enemyPhase[] = new int [7];
        // Enemy bullets, eight slots. bulletDir indexes deltaX and deltaY. A slot is free while
        // its Y is 0 or less.
        int bulletX[] = new int [8];
        int bulletY[] = new int [8];
        int bulletDir[] = new int [8];
        // Five-point trail of the boss homing laser, head at index 0. Only one laser exists at a
        // time.
        int laserBeamX[] = new int [5];
        int laserBeamY[] = new int [5];
        // Direction index of the boss laser head, or -1 when no laser is in flight.
        int bossBeamState = 0;
        int livesLeft =  0;
        int frameCount =  0;
        // 0 before the first stage of a game, 99 while the boss has not yet appeared, otherwise
        // the boss's remaining hit points. Stage setup and the boss spawn both test for these
        // values.
        int bossHealth =  0;
        int soundCycle =  0;
        graphics.translate(offsetX, offsetY);
        showScreen(0);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        try {
            do {
                // A pending state change resets the frame counter and clears the key, so a key
                // pressed earlier does not satisfy the next state's "press a key" check.
                if (nextState >= 0) {
                    gameState = nextState;
                    nextState = -1;
                    frameCount = 0;
                    lastKey = -222;
                    // Title: new game with two spare lives. showScreen(1) blocks in its own loop
                    // and sets gameState to 2 on a key. Because the next test is a separate if and
                    // not an else, the stage is set up in this same pass.
                    if (gameState == 1) {
                        score = 0;
                        livesLeft = 2;
                        bossHealth = 0;
                        showScreen(1);
                    }
                    // Stage intro: loads the map, places the ship at the centre and clears every
                    // slot.
                    if (gameState == 2) {
                        showScreen(2);
                        playerX = 64;
                        scrollX = 160;
                        // A fresh stage starts at the end of the map (length * 16 - 32). If the
                        // ship was lost during a boss fight, scrollX starts at 160 instead, so the
                        // boss returns after (160 + 32) / 4 = 48 frames of scrolling.
                        if (bossHealth <= 0 || bossHealth == 99)
                            scrollX = scrollRows.length * 16 - 32;
                        // Frees every enemy, star, shot and bullet slot, and sets every beam to -1
                        // (free).
                        for (int idx = 9; idx >= 0; idx--) {
                            enemyType[idx] = 0;
                            if (idx < 10)
                                starY[idx] = 0;
                            if (idx < 4)
                                playerBeamState[idx] = -1;
                            if (idx < 8) {
                                playerShotY[idx] = 0;
                                bulletY[idx] = 0;
                            }
                        }

                        // Setting 99 here marks the boss as not yet spawned. The scroll wrap below
                        // spawns it and replaces 99 with its real hit points.
                        bossBeamState = -1;
                        bossHealth = 99;
                        soundCycle = 4;
                    }
                }
                // Background colour by stage, cycling every five stages: black, black, blue, grey,
                // and a pulsing red for the fifth.
                if (stageIndex % 5 <= 1)
                    graphics.setColor(GraphicsUtil.rgb(0, 0, 0));
                else
                if (stageIndex % 5 == 2)
                    graphics.setColor(GraphicsUtil.rgb(0, 60, 220));
                else
                if (stageIndex % 5 == 3)
                    graphics.setColor(GraphicsUtil.rgb(50, 50, 50));
                else {
                    // frameCount % 10 folded to run 0..5..0, so red steps by 50 up to 250 and
                    // back. Frame 7 gives 10 - 7 = 3 and a red of 150.
                    int pulse = frameCount % 10;
                    if (pulse > 5)
                        pulse = 10 - pulse;
                    graphics.setColor(GraphicsUtil.rgb(pulse * 50, 0, 0));
                }
                // Clears the whole field. Everything below redraws it each frame.
                graphics.fillRect(0, 0, 0x80, 0x80);
                if (gameState == 0) {
                    int keyFlags = consumeKeyState();
                    // Moves the ship 4 pixels within 8..120. The map offset is (64 - playerX) / 4
                    // - 16, so a 4-pixel move changes it by 1. The map objects in slots 7 to 9
                    // shift 1 pixel the other way to stay on their tiles.
                    if ((keyFlags & 0x10002) != 0 && playerX > 8) {
                        playerX -= 4;
                        for (int i = 9; i >= 7; i--)
                            enemyX[i]++;
                    } else
                    if ((keyFlags & 0x40004) != 0 && playerX < 120) {
                        playerX += 4;
                        for (int k = 9; k >= 7; k--)
                            enemyX[k]--;
                    }
                    // While fire is held, every live enemy within 18 pixels of the ship
                    // horizontally gets a free beam, set to lock-on state 20, unless a live beam
                    // already targets it. At most four targets can be held.
                    if ((keyFlags & 1) != 0) {
                        for (int k = 9; k >= 0; k--)
                            if (enemyType[k] > 0 && Math.abs(playerX - enemyX[k]) <= 18) {
                                boolean alreadyTargeted = false;
                                for (int w = 3; w >= 0; w--)
                                    if (playerBeamState[w] >= 0 && playerBeamTargetIdx[w] == k) {
                                        alreadyTargeted = true;
                                        break;
                                    }

                                // Takes the highest free beam slot. If all four are busy, the
                                // enemy is not locked.
                                if (!alreadyTargeted)
                                    for (int z = 3; z >= 0; z--)
                                        if (playerBeamState[z] == -1) {
                                            playerBeamTargetIdx[z] = k;
                                            playerBeamState[z] = 20;
                                            currentSound = hitSound;
                                            break;
                                        }

                            }

                    } else {
                        // releasing fire launches every locked-on beam
                        for (int w = 3; w >= 0; w--) {
                            // This branch runs on every frame in which fire is not held, so beams
                            // launch on the first frame after release. Only beams that have
                            // finished the lock-on animation (state 22) are launched.
                            if (playerBeamState[w] == 22) {
                                // The launch direction sets the starting curve. Even beams start
                                // at index 5 (right and a little down) and odd beams at 11 (left
                                // and a little down), so pairs spread out to both sides.
                                playerBeamState[w] = 5 + w % 2 * 6;
                                for (int z = 4; z >= 0; z--) {
                                    playerBeamX[w][z] = playerX;
                                    // Beams 0 and 1 start at y 104 and beams 2 and 3 at y 106. All
                                    // five trail points start at the head.
                                    playerBeamY[w][z] = 104 + w / 2 * 2;
                                }

                                currentSound = bonusSound;
                            }
                        }

                    }
                    // Star and hash fire one shot per press; clearing lastKey stops a held key
                    // from repeating. Shots start at y 104 and climb 10 px per frame.
                    if (lastKey == ScreenManager.KEY_HASH || lastKey == ScreenManager.KEY_STAR) {
                        lastKey = -222;
                        for (int z = 7; z >= 0; z--)
                            if (playerShotY[z] <= 0) {
                                playerShotX[z] = playerX;
                                playerShotY[z] = 104;
                                currentSound = shotSound;
                                break;
                            }

                    }
                }
                if (stageIndex % 5 <= 2) {
                    graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                    // One random value from 0 to 399 per frame. A free star slot takes it as X
                    // only when it is below 128, which is about a third of frames. It is then set
                    // to 128 so that no other slot spawns in the same frame.
                    int m = (random.nextInt() >>> 1) % 400;
                    for (int x = 9; x >= 0; x--)
                        if (starY[x] > 0) {
                            // Star speed: 4 pixels per frame, 8 on the first two stages of each
                            // cycle, and 8 more during the stage intro. Stars freeze at the
                            // continue prompt.
                            if (gameState != 5) {
                                starY[x] += 4;
                                if (stageIndex % 5 <= 1)
                                    starY[x] += 4;
                                if (gameState == 2)
                                    starY[x] += 8;
                            }
                            graphics.fillRect(starX[x], starY[x], 1, 1);
                            if (starY[x] > 128)
                                starY[x] = 0;
                        } else
                        if (m < 128) {
                            starX[x] = m;
                            starY[x] = 1;
                            m = 128;
                        }

                }
                // The map scrolls 4 pixels per frame. The intro and stage-clear states subtract
                // another 4 below, and the continue prompt adds 4 back.
                scrollX -= 4;
                // 160 is ten rows of 16 pixels. Wrapping by that amount moves the row index by
                // exactly 10, so the picture does not jump and the first ten map rows repeat while
                // the boss is fought. The first wrap spawns the boss in slot 0 with 30 + 10 *
                // stageIndex hit points.
                if (scrollX <= -32) {
                    scrollX += 160;
                    if (bossHealth == 99) {
                        bossHealth = 30 + stageIndex * 10;
                        enemyX[0] = 64;
                        enemyY[0] = -30;
                        enemyType[0] = 100 + stageIndex % 5;
                        enemyPhase[0] = 0;
                    }
                }
                // Horizontal parallax for the 160-pixel-wide map. The ship at 64 gives -16, at 8
                // gives -2 and at 120 gives -30.
                int mapOffsetX = (64 - playerX) / 4 - 16;
                // Sub-row pixel offset. scrollX 160 gives -(216 % 16) = -8, so the top row starts
                // 8 pixels above the field.
                int scrollOffsetY = -(scrollX - 104 + 160) % 16;
                for (int m = 8; m >= 0; m--)
                    for (int x = 9; x >= 0; x--) {
                        // Map row for screen row m. For scrollX 160, the first term is 216 / 16 =
                        // 13, so screen rows 0 to 8 show map rows 3 to 11. A lower scrollX means
                        // lower rows, so the map moves down the screen.
                        int row = (scrollX - 104 + 160) / 16 + m - 10;
                        // Near the wrap point the index goes negative, and adding 10 keeps it
                        // within rows 0 to 9. scrollX never falls below -28 when the map is drawn,
                        // so the first term stays non-negative.
                        if (row < 0)
                            row += 10;
                        // Columns are drawn only where they overlap the field, from -16 to 127.
                        byte tileType = tileSet[scrollRows[row]][x];
                        if (tileType != 0 && -16 < mapOffsetX + x * 16 && mapOffsetX + x * 16 < 128)
                            graphics.drawImage(images[tileType + 6], mapOffsetX + x * 16, scrollOffsetY + m * 16, Graphics.TOP | Graphics.LEFT);
                    }

                // Moves and draws every live enemy, and counts down explosions. Slots are walked
                // from 9 down to 0.
                for (int x = 9; x >= 0; x--) {
                    if (enemyType[x] > 0) {
                        // Map objects move with the scroll, at 4 pixels per frame, and are dropped
                        // below y 136. They take no part in the collision check with the ship.
                        if (x >= 7) {
                            enemyY[x] += 4;
                            if (enemyY[x] > 136)
                                enemyType[x] = 0;
                        } else
                        if (gameState == 0 && distanceSquared(playerX, 104, enemyX[x], enemyY[x]) <= 121) {
                            // A flying enemy within 11 pixels of the ship (squared distance up to
                            // 121) destroys it, but only while playing. Enemies keep moving in the
                            // other states.
                            nextState = 3;
                            currentSound = explosionSound;
                        }
                        // Type 1 sweeps across at 4 pixels per frame. At each edge it steps down 1
                        // pixel and then keeps descending 1 pixel per frame until Y is a multiple
                        // of 20, so each pass lowers it by one 20-pixel band.
                        if (enemyType[x] == 1) {
                            if (enemyPhase[x] == 0) {
                                enemyX[x] += 4;
                                if (enemyX[x] >= 120) {
                                    enemyY[x]++;
                                    enemyPhase[x] = 1;
                                }
                            } else {
                                enemyX[x] -= 4;
                                if (enemyX[x] < 8) {
                                    enemyY[x]++;
                                    enemyPhase[x] = 0;
                                }
                            }
                            if (enemyY[x] % 20 != 0)
                                enemyY[x]++;
                            if (enemyY[x] >= 136)
                                enemyType[x] = 0;
                            graphics.drawImage(images[60], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                        } else
                        if (enemyType[x] == 2) {
                            // Type 2 dives at 6 pixels per frame to y 104, then climbs at 4 pixels
                            // per frame, drifting right if it dived left of centre or at the
                            // centre (phase 1) and left otherwise (phase 2). It is dropped above y
                            // -8.
                            if (enemyPhase[x] == 0) {
                                enemyY[x] += 6;
                                if (enemyY[x] >= 104) {
                                    enemyPhase[x] = 1;
                                    if (enemyX[x] > 64)
                                        enemyPhase[x] = 2;
                                }
                            } else {
                                enemyY[x] -= 4;
                                if (enemyPhase[x] == 1)
                                    enemyX[x]++;
                                else
                                    enemyX[x]--;
                                if (enemyY[x] < -8)
                                    enemyType[x] = 0;
                            }
                            graphics.drawImage(images[65], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                        } else
                        if (enemyType[x] == 3) {
                            // Type 3 enters at y 40 from a side, moving 2 pixels per frame toward
                            // the ship. Phase 0 comes from the left and phase 1 from the right.
                            // Once it passes the ship's X, phase 2 makes it drop 3 pixels per
                            // frame.
                            if (enemyPhase[x] == 0) {
                                enemyX[x] += 2;
                                if (playerX <= enemyX[x])
                                    enemyPhase[x] = 2;
                            } else
                            if (enemyPhase[x] == 1) {
                                enemyX[x] -= 2;
                                if (playerX >= enemyX[x])
                                    enemyPhase[x] = 2;
                            } else {
                                enemyY[x] += 3;
                                if (enemyY[x] >= 136)
                                    enemyType[x] = 0;
                            }
                            graphics.drawImage(images[61], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                        } else
                        if (enemyType[x] == 4) {
                            // Type 4 rises from the bottom at 1 pixel per frame, then at 6 pixels
                            // per frame once it is above y 60.
                            enemyY[x]--;
                            if (enemyY[x] < 60)
                                enemyY[x] -= 5;
                            if (enemyY[x] < -8)
                                enemyType[x] = 0;
                            graphics.drawImage(images[61], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                        } else
                        if (enemyType[x] == 5) {
                            // Type 5 falls at 5 pixels per frame. Shots and beams score nothing
                            // for it, and it never fires.
                            enemyY[x] += 5;
                            if (enemyY[x] >= 136)
                                enemyType[x] = 0;
                            graphics.drawImage(images[62], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                        } else
                        if (enemyType[x] <= 7) {
                            // Types 6 and 7 are map objects. Type 7 also follows the ship's X by 1
                            // pixel per frame, with a 5-pixel dead zone.
                            if (enemyType[x] == 7) {
                                if (enemyX[x] < playerX - 5)
                                    enemyX[x]++;
                                if (playerX + 5 < enemyX[x])
                                    enemyX[x]--;
                            }
                            graphics.drawImage(images[63], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                        } else
                        if (enemyType[x] == 8) {
                            graphics.drawImage(images[64], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // Boss types 100 to 104 (stageIndex % 5 added to 100). o is a
                            // per-frame random roll in the move phases. In the other phases it is
                            // a part-spread amount, which only type 103's drawing uses.
                            int o = 0;
                            // Entry: the boss descends 3 pixels per frame until it is below y 35.
                            if (enemyPhase[x] == 0) {
                                enemyY[x] += 3;
                                if (enemyY[x] > 35)
                                    enemyPhase[x] = 1;
                            } else
                            if (enemyPhase[x] < 20) {
                                // A roll from 0 to 99. Each boss type compares it against
                                // thresholds to pick its next attack.
                                o = (random.nextInt() >>> 1) % 100;
                                if (enemyType[x] == 100) {
                                    if (enemyX[x] < playerX)
                                        enemyX[x]++;
                                    if (enemyX[x] > playerX)
                                        enemyX[x]--;
                                    if (o < 5)
                                        enemyPhase[x] = 50;
                                } else
                                if (enemyType[x] == 102) {
                                    // Type 102 circles (64,50) with radius 20, one of the 16 table
                                    // directions per frame. After each full circle it has a 33
                                    // percent chance to go to the laser phases.
                                    enemyX[x] = 64 + deltaX[enemyPhase[x] - 1] * 2;
                                    enemyY[x] = 50 + deltaY[enemyPhase[x] - 1] * 2;
                                    enemyPhase[x]++;
                                    if (enemyPhase[x] > 16) {
                                        enemyPhase[x] = 1;
                                        if (o < 33)
                                            enemyPhase[x] = 40;
                                    }
                                    // Type 102 also fires into the first free bullet slot from 4
                                    // down to 0 every frame. Its direction is 5 + o % 7, from 5 to
                                    // 11, which is a downward fan.
                                    for (int p = 4; p >= 0; p--)
                                        if (bulletY[p] <= 0) {
                                            bulletX[p] = enemyX[x];
                                            bulletY[p] = enemyY[x];
                                            bulletDir[p] = 5 + o % 7;
                                            break;
                                        }

                                } else {
                                    // Types 101, 103 and 104 patrol between x 30 and 98 at 1 pixel
                                    // per frame. Phase 1 moves left and phase 2 moves right.
                                    if (enemyPhase[x] == 1) {
                                        enemyX[x]--;
                                        if (enemyX[x] < 30)
                                            enemyPhase[x] = 2;
                                    } else {
                                        enemyX[x]++;
                                        if (enemyX[x] > 98)
                                            enemyPhase[x] = 1;
                                    }
                                    // Type 103 fires straight down (direction 8) each frame,
                                    // alternating between 8 pixels left and 8 pixels right of its
                                    // centre. It has a 5 percent chance to open its parts (phase
                                    // 30).
                                    if (enemyType[x] == 103) {
                                        for (int q = 7; q >= 0; q--)
                                            if (bulletY[q] <= 0) {
                                                bulletX[q] = enemyX[x] - 8 + 16 * (frameCount % 2);
                                                bulletY[q] = enemyY[x];
                                                bulletDir[q] = 8;
                                                break;
                                            }

                                        // Resetting o keeps type 103's parts closed while it
                                        // moves.
                                        if (o < 5)
                                            enemyPhase[x] = 30;
                                        o = 0;
                                    } else
                                    if (enemyType[x] == 104) {
                                        // Type 104 rolls 10 percent for a laser volley and 3
                                        // percent for a sweep beam. The sweep test comes second,
                                        // so it wins when both apply.
                                        if (o < 10)
                                            enemyPhase[x] = 40;
                                        if (o < 3)
                                            enemyPhase[x] = 50;
                                    }
                                }
                            } else
                            if (enemyPhase[x] < 40) {
                                // Opening: o grows from 0 to 9 over ten frames. Phase 40 then
                                // starts the laser volley.
                                o = enemyPhase[x] - 30;
                                enemyPhase[x]++;
                            } else
                            if (enemyPhase[x] < 50) {
                                // Laser volley: each time the laser is idle, one is launched from
                                // the boss. After four launches (phases 40 to 43), the boss goes
                                // to phase 60 (type 103) or back to 1.
                                o = 10;
                                // The start height alternates between the boss's Y and 8 pixels
                                // above it, in steps of two phases.
                                if (bossBeamState < 0) {
                                    for (int q = 4; q >= 0; q--) {
                                        laserBeamX[q] = enemyX[x];
                                        laserBeamY[q] = enemyY[x] - enemyPhase[x] / 2 % 2 * 8;
                                    }

                                    // Even phases launch the laser heading right (4) and odd
                                    // phases heading left (12). The laser curves toward the ship
                                    // later.
                                    bossBeamState = 4 + enemyPhase[x] % 2 * 8;
                                    enemyPhase[x]++;
                                    if (enemyPhase[x] >= 44) {
                                        enemyPhase[x] = 60;
                                        if (enemyType[x] != 103)
                                            enemyPhase[x] = 1;
                                    }
                                }
                            } else
                            if (enemyPhase[x] < 80) {
                                // Sweep beam: the phase counts up from 50 or 60. From 65 a thin
                                // beam is shown as a warning. From 75 it is 12 pixels wide and
                                // destroys the ship within 15 pixels horizontally.
                                enemyPhase[x]++;
                                if (enemyPhase[x] >= 65) {
                                    // Half width of the beam. It is 1 during the warning and 6
                                    // once the beam becomes deadly.
                                    int sweepHalfWidth = 1;
                                    if (enemyPhase[x] >= 75) {
                                        sweepHalfWidth = 6;
                                        if (enemyPhase[x] >= 80 && enemyType[x] != 103)
                                            enemyPhase[x] = 1;
                                        // Phase 80 ends the sweep for every type but 103, which
                                        // falls through to the closing phases.
                                        if (gameState == 0 && Math.abs(playerX - enemyX[x]) <= 15) {
                                            currentSound = explosionSound;
                                            nextState = 3;
                                        }
                                    }
                                    graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                                    graphics.fillRect(enemyX[x] - sweepHalfWidth, enemyY[x] + 15, sweepHalfWidth * 2, 128);
                                    graphics.setColor(GraphicsUtil.rgb(132, 173, 224));
                                    graphics.drawLine(enemyX[x] - sweepHalfWidth, enemyY[x] + 15, enemyX[x] - sweepHalfWidth, 128);
                                    graphics.drawLine(enemyX[x] + sweepHalfWidth, enemyY[x] + 15, enemyX[x] + sweepHalfWidth, 128);
                                }
                                o = 10;
                            } else {
                                // Closing: o shrinks from 10 to 1 over phases 80 to 89, then the
                                // boss returns to phase 1.
                                o = 90 - enemyPhase[x];
                                enemyPhase[x]++;
                                if (enemyPhase[x] >= 90)
                                    enemyPhase[x] = 1;
                            }
                            // The boss is drawn from several sprites around its centre. The part
                            // offsets are fixed except on type 103.
                            if (enemyType[x] == 100) {
                                graphics.drawImage(images[67], enemyX[x] - 18, enemyY[x] - 4, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[68], enemyX[x] + 2, enemyY[x] - 4, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[66], enemyX[x] - 10, enemyY[x] - 12, Graphics.TOP | Graphics.LEFT);
                            } else
                            if (enemyType[x] == 101) {
                                // Type 101 fires a seven-bullet fan (directions 5 to 11) every 50
                                // frames, overwriting bullet slots 0 to 6 whether they are free or
                                // not.
                                if (frameCount % 50 == 0) {
                                    for (int q = 6; q >= 0; q--) {
                                        bulletX[q] = enemyX[x];
                                        bulletY[q] = enemyY[x];
                                        bulletDir[q] = q + 5;
                                    }

                                }
                                // 128 out of 2560 gives a 5 percent chance per frame to drop a
                                // type 5 faller at a random X. It goes into a free slot from 6
                                // down to 0.
                                int p = (random.nextInt() >>> 1) % 2560;
                                if (p < 128) {
                                    for (int q = 6; q >= 0; q--)
                                        if (enemyType[q] == 0) {
                                            enemyType[q] = 5;
                                            enemyX[q] = p;
                                            enemyY[q] = -8;
                                            enemyPhase[q] = 0;
                                            break;
                                        }

                                }
                                graphics.drawImage(images[67], enemyX[x] - 8 - 30, enemyY[x] - 40, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[68], enemyX[x] - 8 + 30, enemyY[x] - 40, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[66], enemyX[x] - 10, enemyY[x] - 22, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[66], enemyX[x] - 10 - 18, enemyY[x] - 27, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[66], enemyX[x] - 10 + 18, enemyY[x] - 27, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[21], enemyX[x] - 8 - 8, enemyY[x] - 30, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[22], (enemyX[x] - 8) + 8, enemyY[x] - 30, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[60], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                            } else
                            if (enemyType[x] == 102) {
                                graphics.drawImage(images[67], enemyX[x] - 8 - 5, enemyY[x] - 32, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[68], enemyX[x] - 8 + 5, enemyY[x] - 32, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[61], enemyX[x] - 8 - 10, enemyY[x] - 2, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[61], enemyX[x] - 8 + 10, enemyY[x] - 2, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[66], enemyX[x] - 10, enemyY[x] - 14, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[60], enemyX[x] - 8 - 16, enemyY[x] - 10, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[60], enemyX[x] - 8 + 16, enemyY[x] - 10, Graphics.TOP | Graphics.LEFT);
                            } else
                            if (enemyType[x] != 103) {
                                // The remaining boss branch, type 104, launches type 2 divers on
                                // two of every eight frames, into slots 3 down to 0 only.
                                if (frameCount % 8 <= 1) {
                                    for (int q = 3; q >= 0; q--)
                                        if (enemyType[q] == 0) {
                                            enemyType[q] = 2;
                                            // frameCount % 8 is 0 or 1 here, so divers start at x
                                            // 16 or x 112.
                                            enemyX[q] = 16 + frameCount % 8 * 96;
                                            enemyY[q] = -8;
                                            enemyPhase[q] = 0;
                                            break;
                                        }

                                }
                                graphics.drawImage(images[69], enemyX[x] - 8 - 7, enemyY[x] - 16, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[70], (enemyX[x] - 8) + 7, enemyY[x] - 16, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[61], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                            } else {
                                // Type 103's side parts move out by o * 2 pixels, up to 20 when o
                                // is 10.
                                graphics.drawImage(images[67], enemyX[x] - 8 - 4 - o * 2, enemyY[x] - 24, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[68], (enemyX[x] - 8) + 4 + o * 2, enemyY[x] - 24, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[69], enemyX[x] - 8 - 10 - o * 2, enemyY[x] - 4, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[70], (enemyX[x] - 8) + 10 + o * 2, enemyY[x] - 4, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[21], enemyX[x] - 8 - 8, enemyY[x] - 12, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[22], enemyX[x] - 8 + 8, enemyY[x] - 12, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[19], enemyX[x] - 8 - 8, enemyY[x] + 4, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[20], enemyX[x] - 8 + 8, enemyY[x] + 4, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[66], enemyX[x] - 10, (enemyY[x] - 6) + o, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(images[60], enemyX[x] - 8, enemyY[x] - 8, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        // small enemies in the upper half fire at the player now and then
                        if (enemyType[x] <= 7 && enemyType[x] != 5 && enemyY[x] <= 64 && (random.nextInt() >>> 1) % 80 < stageIndex) {
                            // Small flying enemies in the upper half fire with a chance of
                            // stageIndex in 80 per frame, so the first stage has none and the
                            // fifth has 5 percent.
                            for (int q = 7; q >= 0; q--)
                                if (bulletY[q] <= 0) {
                                    bulletX[q] = enemyX[x];
                                    bulletY[q] = enemyY[x];
                                    bulletDir[q] = 8;
                                    // Aims down-right (6) if the ship is more than 8 pixels to the
                                    // right, down-left (10) if it is more than 8 pixels to the
                                    // left, and otherwise straight down (8).
                                    if (enemyX[x] - playerX < -8) {
                                        bulletDir[q] = 6;
                                        break;
                                    }
                                    if (enemyX[x] - playerX > 8)
                                        bulletDir[q] = 10;
                                    break;
                                }

                        }
                    } else
                    if (enemyType[x] < 0) {
                        // Explosions: the type counts up by one each frame and frees the slot at
                        // 0. A normal kill (-2) lasts two frames, drawing images[6] and then
                        // images[5], because -1 % 2 is -1 in Java.
                        int drawX = enemyX[x];
                        int drawY = enemyY[x];
                        // A boss kill starts at -16. From -16 to -3 the sprite jumps around the
                        // boss position, taking a new random offset every other frame, before the
                        // last two frames.
                        if (enemyType[x] < -2) {
                            if (enemyType[x] % 2 == 0)
                                enemyPhase[x] = (random.nextInt() >>> 1) % 1600;
                            // The random value runs 0..1599. % 40 and / 40 split it into X and Y
                            // offsets, each from -20 to 19.
                            drawX += enemyPhase[x] % 40 - 20;
                            drawY += enemyPhase[x] / 40 - 20;
                            if (soundCycle == 4)
                                soundCycle = 0;
                        }
                        // Picks images[6] or images[5] from the parity of the counter, so the
                        // explosion flickers between two frames.
                        graphics.drawImage(images[enemyType[x] % 2 + 6], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        enemyType[x]++;
                    }
                }

                graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                if (gameState == 0) {
                    // Spawning is tied to the scroll. Each time scrollX reaches 120 + 16 * i while
                    // moving down by 4, schedule entry i is read once.
                    if ((scrollX - 104 - 16) % 16 == 0 && scrollX - 104 - 16 >= 0 && spawnSchedule[(scrollX - 104 - 16) / 16] != 0) {
                        // Types up to 5 take the first free flying slot from 6 down to 0, at x = 6
                        // + 12 * column. Entry 23 gives type 2 at x 42. If no slot is free, the
                        // spawn is lost.
                        int enemyToSpawn = spawnSchedule[(scrollX - 104 - 16) / 16] / 10;
                        int column = spawnSchedule[(scrollX - 104 - 16) / 16] % 10;
                        if (enemyToSpawn <= 5) {
                            for (int x = 6; x >= 0; x--) {
                                if (enemyType[x] != 0)
                                    continue;
                                enemyType[x] = enemyToSpawn;
                                enemyX[x] = 6 + 12 * column;
                                enemyY[x] = -8;
                                enemyPhase[x] = 0;
                                // Type 3 ignores the column value for X. Column 0 enters from the
                                // left at -8 and any other column from the right at 136, both at y
                                // 40.
                                if (enemyType[x] == 3) {
                                    enemyX[x] = -8;
                                    if (column != 0) {
                                        enemyX[x] = 136;
                                        enemyPhase[x] = 1;
                                    }
                                    enemyY[x] = 40;
                                }
                                // Type 4 starts below the field so that it can rise.
                                if (enemyType[x] == 4)
                                    enemyY[x] = 136;
                                break;
                            }

                        } else
                        for (int x = 9; x >= 7; x--)
                            if (enemyType[x] == 0) {
                                enemyType[x] = enemyToSpawn;
                                // Map objects are placed at the centre of their tile column, using
                                // the same offset the map is drawn with, so they stay lined up
                                // with the tiles.
                                enemyX[x] = (64 - playerX) / 4 - 16 + column * 16 + 8;
                                enemyY[x] = -8;
                                break;
                            }

                    }
                    // Enemy bullets and the boss laser flash yellow on even frames and stay white
                    // on odd ones.
                    if (frameCount % 2 == 0)
                        graphics.setColor(GraphicsUtil.rgb(255, 210, 0));
                    // One pass handles shot slot x and bullet slot x together, since both arrays
                    // have eight slots.
                    for (int x = 7; x >= 0; x--) {
                        if (playerShotY[x] > 0) {
                            graphics.drawImage(images[3], playerShotX[x] - 7, playerShotY[x] - 3, Graphics.TOP | Graphics.LEFT);
                            for (int r = 6; r >= 0; r--) {
                                // A shot hits a live enemy in slots 0 to 6 within 10 pixels
                                // (squared distance up to 100). Map objects in slots 7 to 9 can
                                // only be hit by beams.
                                if (enemyType[r] <= 0 || distanceSquared(playerShotX[x], playerShotY[x], enemyX[r], enemyY[r]) > 100)
                                    continue;
                                if (soundCycle == 4)
                                    soundCycle = 0;
                                // A shot takes 1 hit point from the boss. The kill scores 100 *
                                // (stageIndex + 1), asks for state 4 and starts the boss
                                // explosion.
                                if (enemyType[r] >= 100) {
                                    graphics.drawImage(images[4], playerShotX[x] - 3, playerShotY[x], Graphics.TOP | Graphics.LEFT);
                                    bossHealth--;
                                    if (bossHealth <= 0) {
                                        score += 100 * (stageIndex + 1);
                                        nextState = 4;
                                        enemyType[r] = -16;
                                    }
                                } else {
                                    // A shot scores 10 for a small enemy, and nothing for type 5.
                                    if (enemyType[r] != 5)
                                        score += 10;
                                    enemyType[r] = -2;
                                }
                                playerShotY[x] = 0;
                                break;
                            }

                            // Shots climb 10 pixels per frame and free their slot at y 0.
                            playerShotY[x] -= 10;
                        }
                        // A bullet is drawn before it moves, and it is checked against the ship at
                        // its old position.
                        if (bulletY[x] > 0) {
                            graphics.fillRect(bulletX[x] - 1, bulletY[x] - 1, 3, 3);
                            // Bullets destroy the ship within 4 pixels, since the squared distance
                            // must be below 25.
                            if (distanceSquared(playerX, 104, bulletX[x], bulletY[x]) < 25) {
                                currentSound = explosionSound;
                                nextState = 3;
                            }
                            // Bullets move at a third of the table X step and half of the Y step.
                            // Direction 8 moves (0,5) and direction 6 moves (2,3).
                            bulletX[x] += deltaX[bulletDir[x]] / 3;
                            bulletY[x] += deltaY[bulletDir[x]] / 2;
                            if (bulletX[x] < 0 || 128 < bulletX[x] || 128 < bulletY[x])
                                bulletY[x] = 0;
                        }
                    }

                    // Boss laser: the head is checked, the trail shifts one point back, and a new
                    // head is placed 10 pixels on in the current direction.
                    if (bossBeamState >= 0) {
                        // The laser ends when its head leaves the field, or when it comes within 8
                        // pixels of the ship, which destroys the ship.
                        if (laserBeamX[0] < 0 || 128 < laserBeamX[0] || laserBeamY[0] < 0 || 128 < laserBeamY[0]) {
                            bossBeamState = -1;
                        } else
                        if (distanceSquared(playerX, 104, laserBeamX[0], laserBeamY[0]) <= 64) {
                            bossBeamState = -1;
                            currentSound = explosionSound;
                            nextState = 3;
                        } else {
                            System.arraycopy(laserBeamX, 0, laserBeamX, 1, 4);
                            System.arraycopy(laserBeamY, 0, laserBeamY, 1, 4);
                            // The laser steers only while its head is above y 45 + 5 * (stageIndex
                            // % 5), which is 45 on the first stage and 65 on the fifth. Below that
                            // it flies straight.
                            if (laserBeamY[0] < 45 + stageIndex % 5 * 5) {
                                int bestDist = distanceSquared(playerX, 104, laserBeamX[1] + deltaX[bossBeamState], laserBeamY[1] + deltaY[bossBeamState]);
                                int nextDir = (bossBeamState + 1) % 16;
                                int prevDir = (bossBeamState + 15) % 16;
                                int nextDist = distanceSquared(playerX, 104, laserBeamX[1] + deltaX[nextDir], laserBeamY[1] + deltaY[nextDir]);
                                // Of the current, next and previous directions, the laser takes
                                // whichever brings the head closest to the ship, so it turns at
                                // most one step (22.5 degrees) per frame. Heading straight down
                                // (8) always forces a turn, to 9 or 7.
                                if (bossBeamState == 8 || nextDist < bestDist) {
                                    bossBeamState = nextDir;
                                    bestDist = nextDist;
                                }
                                if (distanceSquared(playerX, 104, laserBeamX[1] + deltaX[prevDir], laserBeamY[1] + deltaY[prevDir]) < bestDist)
                                    bossBeamState = prevDir;
                            }
                            // Each step adds a vector of length about 10, the same as a table
                            // entry.
                            laserBeamX[0] = laserBeamX[1] + deltaX[bossBeamState];
                            laserBeamY[0] = laserBeamY[1] + deltaY[bossBeamState];
                        }
                        GraphicsUtil.drawPolyline(graphics, laserBeamX, laserBeamY, 5);
                    }
                    graphics.setColor(GraphicsUtil.rgb(0, 190, 110));
                    // Player beam states: -1 free; 20, 21 and 22 are lock-on, with 22 waiting for
                    // fire to be released; 0..15 is flight, the value being the current index into
                    // deltaX/deltaY; -10..-2 is fading after a hit, after leaving the area, or once
                    // the target is gone, so a beam never scores on a dead target.
                    // While fading, the head stays put and the trail shifts onto it each frame, so
                    // it takes nine frames to reach -1 and free the beam.
                    for (int r = 3; r >= 0; r--)
                        if (playerBeamState[r] != -1 && playerBeamState[r] < 16) {
                            if (playerBeamState[r] >= 0) {
                                // A beam ends (and fades) when its target slot is empty or
                                // exploding, or when its head goes more than 30 pixels outside the
                                // field.
                                if (enemyType[playerBeamTargetIdx[r]] <= 0 || playerBeamX[r][0] < -30 || 158 < playerBeamX[r][0] || playerBeamY[r][0] < -30 || 158 < playerBeamY[r][0]) {
                                    playerBeamState[r] = -10;
                                } else
                                if (distanceSquared(enemyX[playerBeamTargetIdx[r]], enemyY[playerBeamTargetIdx[r]], playerBeamX[r][0], playerBeamY[r][0]) <= 400) {
                                    // A beam hits within 20 pixels (squared distance up to 400).
                                    // It takes 2 from the boss, or scores 20 for a small enemy
                                    // (none for type 5, and 30 for type 8).
                                    playerBeamState[r] = -10;
                                    if (soundCycle == 4)
                                        soundCycle = 0;
                                    if (enemyType[playerBeamTargetIdx[r]] >= 100) {
                                        graphics.drawImage(images[4], playerBeamX[r][0], playerBeamY[r][0], Graphics.TOP | Graphics.LEFT);
                                        bossHealth -= 2;
                                        if (bossHealth <= 0) {
                                            score += 100 * (stageIndex + 1);
                                            enemyType[playerBeamTargetIdx[r]] = -16;
                                            nextState = 4;
                                        }
                                    } else {
                                        if (enemyType[playerBeamTargetIdx[r]] != 5)
                                            score += 20;
                                        if (enemyType[playerBeamTargetIdx[r]] == 8)
                                            score += 10;
                                        enemyType[playerBeamTargetIdx[r]] = -2;
                                    }
                                } else {
                                    // Steering uses the same nearest-of-three rule as the boss
                                    // laser, but toward the target enemy.
                                    System.arraycopy(playerBeamX[r], 0, playerBeamX[r], 1, 4);
                                    System.arraycopy(playerBeamY[r], 0, playerBeamY[r], 1, 4);
                                    int bestDist = distanceSquared(enemyX[playerBeamTargetIdx[r]], enemyY[playerBeamTargetIdx[r]], playerBeamX[r][1] + deltaX[playerBeamState[r]], playerBeamY[r][1] + deltaY[playerBeamState[r]]);
                                    int nextDir = (playerBeamState[r] + 1) % 16;
                                    int prevDir = (playerBeamState[r] + 15) % 16;
                                    int nextDist = distanceSquared(enemyX[playerBeamTargetIdx[r]], enemyY[playerBeamTargetIdx[r]], playerBeamX[r][1] + deltaX[nextDir], playerBeamY[r][1] + deltaY[nextDir]);
                                    if (playerBeamState[r] == 8 || nextDist < bestDist) {
                                        playerBeamState[r] = nextDir;
                                        bestDist = nextDist;
                                    }
                                    if (distanceSquared(enemyX[playerBeamTargetIdx[r]], enemyY[playerBeamTargetIdx[r]], playerBeamX[r][1] + deltaX[prevDir], playerBeamY[r][1] + deltaY[prevDir]) < bestDist)
                                        playerBeamState[r] = prevDir;
                                    // A beam that keeps its heading jumps 30 pixels. A beam that
                                    // turns moves only 10, so beams speed up on straight runs and
                                    // slow down in curves.
                                    if (playerBeamState[r] != nextDir && playerBeamState[r] != prevDir) {
                                        playerBeamX[r][0] = playerBeamX[r][1] + deltaX[playerBeamState[r]] * 3;
                                        playerBeamY[r][0] = playerBeamY[r][1] + deltaY[playerBeamState[r]] * 3;
                                    } else {
                                        playerBeamX[r][0] = playerBeamX[r][1] + deltaX[playerBeamState[r]];
                                        playerBeamY[r][0] = playerBeamY[r][1] + deltaY[playerBeamState[r]];
                                    }
                                }
                            } else {
                                // Fading: the head stays where it is and the trail shifts onto it.
                                System.arraycopy(playerBeamX[r], 0, playerBeamX[r], 1, 4);
                                System.arraycopy(playerBeamY[r], 0, playerBeamY[r], 1, 4);
                                playerBeamState[r]++;
                            }
                            GraphicsUtil.drawPolyline(graphics, playerBeamX[r], playerBeamY[r], 5);
                        }

                    // Lock-on animation over two frames: a 20-pixel white box (state 20), then a
                    // 16-pixel white box (21), then a green 16-pixel box (22) held until fire is
                    // released.
                    for (int r = 3; r >= 0; r--)
                        if (playerBeamState[r] == 20) {
                            graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                            graphics.drawRect(enemyX[playerBeamTargetIdx[r]] - 10, enemyY[playerBeamTargetIdx[r]] - 10, 20, 20);
                            playerBeamState[r] = 21;
                        } else
                        if (playerBeamState[r] == 21) {
                            graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                            graphics.drawRect(enemyX[playerBeamTargetIdx[r]] - 8, enemyY[playerBeamTargetIdx[r]] - 8, 16, 16);
                            playerBeamState[r] = 22;
                        } else
                        if (playerBeamState[r] == 22) {
                            graphics.setColor(GraphicsUtil.rgb(0, 190, 110));
                            graphics.drawRect(enemyX[playerBeamTargetIdx[r]] - 8, enemyY[playerBeamTargetIdx[r]] - 8, 16, 16);
                            // If the target dies while still locked, the beam is freed without
                            // launching.
                            if (enemyType[playerBeamTargetIdx[r]] <= 0)
                                playerBeamState[r] = -1;
                        }

                    // The ship is always drawn at y 96, with its centre at playerX and y 104, the
                    // point every collision test measures from.
                    graphics.drawImage(images[1], playerX - 8, 96, Graphics.TOP | Graphics.LEFT);
                } else
                if (gameState == 4) {
                    // Stage clear: the ship holds for 30 frames, and keys are ignored for the
                    // first 20.
                    if (frameCount < 30)
                        graphics.drawImage(images[1], playerX - 8, 96, Graphics.TOP | Graphics.LEFT);
                    if (frameCount < 20) {
                        lastKey = -222;
                    } else {
                        // From frame 20 the map scrolls at double speed. From frame 30 the ship
                        // flies up 15 pixels per frame.
                        scrollX -= 4;
                        if (frameCount >= 30)
                            graphics.drawImage(images[1], playerX - 8, 96 + (30 - frameCount) * 15, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(messages[8], 49, 30, Graphics.LEFT | Graphics.BASELINE);
                        graphics.drawString(messages[9], 49, 43, Graphics.LEFT | Graphics.BASELINE);
                        // A key after frame 20, or frame 50, starts the next stage. stageIndex
                        // keeps growing, and % 5 picks the map and colours.
                        if (lastKey >= 0 || frameCount >= 50) {
                            stageIndex++;
                            nextState = 2;
                        }
                    }
                } else
                if (gameState == 3) {
                    // Ship lost: the explosion sprites images[6] and images[5] show on the first
                    // two frames only.
                    if (frameCount < 2) {
                        if (soundCycle == 4)
                            soundCycle = 0;
                        graphics.drawImage(images[6 - frameCount], playerX - 8, 96, Graphics.TOP | Graphics.LEFT);
                    }
                    if (frameCount < 20) {
                        lastKey = -222;
                    } else {
                        // With no spare lives, "GAME OVER" shows from frame 20.
                        if (livesLeft == 0) {
                            graphics.drawString("GAME", 52, 30, Graphics.LEFT | Graphics.BASELINE);
                            graphics.drawString("OVER", 52, 43, Graphics.LEFT | Graphics.BASELINE);
                        }
                        if (lastKey >= 0 || frameCount >= 50) {
                            // Sets state 5 directly instead of through nextState, so frameCount is
                            // not reset. lastKey is cleared by hand so the key that ended this
                            // state does not answer the prompt.
                            if (livesLeft == 0) {
                                gameState = 5;
                                lastKey = -222;
                            } else {
                                livesLeft--;
                                nextState = 2;
                            }
                        }
                    }
                } else
                if (gameState == 5) {
                    graphics.drawString(messages[11], 37, 30, Graphics.LEFT | Graphics.BASELINE);
                    graphics.drawString(messages[3], 49, 43, Graphics.LEFT | Graphics.BASELINE);
                    graphics.drawString(messages[4], 49, 56, Graphics.LEFT | Graphics.BASELINE);
                    // Key 1 continues: the score and lives reset, but stageIndex and bossHealth
                    // are kept, so play resumes on the same stage, near the boss if it had
                    // appeared.
                    if (lastKey == ScreenManager.KEY_1) {
                        score = 0;
                        livesLeft = 2;
                        nextState = 2;
                    }
                    // Key 9 or the left soft key returns to the title. Main.checkHighScore is
                    // called at the same time.
                    if (lastKey == ScreenManager.KEY_9 || lastKey == ScreenManager.EVENT_SOFT_LEFT) {
                        nextState = 1;
                        ((Main)BaseMidlet.getInstance()).checkHighScore();
                    }
                    // Cancels this frame's scroll, so the map stands still behind the prompt.
                    scrollX += 4;
                } else {
                    // Stage intro: the map scrolls at double speed while the ship rises 2 pixels
                    // per frame from y 136. It reaches y 96 at frame 20, which is the point where
                    // play begins.
                    scrollX -= 4;
                    // At frame 20, 136 - 40 = 96 is the normal ship row, so play starts with no
                    // jump.
                    graphics.drawImage(images[1], playerX - 8, 136 - frameCount * 2, Graphics.TOP | Graphics.LEFT);
                    if (frameCount > 5) {
                        graphics.drawString(messages[8], 49, 30, Graphics.LEFT | Graphics.BASELINE);
                        graphics.drawString(String.valueOf(stageIndex % 5 + 1), 61, 43, Graphics.LEFT | Graphics.BASELINE);
                        graphics.drawString(messages[10], 49, 56, Graphics.LEFT | Graphics.BASELINE);
                    }
                    // Switches to play directly, without a nextState reset, so frameCount keeps
                    // counting.
                    if (frameCount >= 20)
                        gameState = 0;
                }
                graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                String scoreStr = String.valueOf(score);
                // The score is right-aligned in 7 characters of 6 px each, with leading zeros
                // before it. Score 120 draws "120" at x 29 and four zeros from x 5.
                graphics.drawString(scoreStr, 5 + (7 - scoreStr.length()) * 6, 13, Graphics.LEFT | Graphics.BASELINE);
                graphics.drawChars(leadingZeros, 0, 7 - scoreStr.length(), 5, 13, Graphics.LEFT | Graphics.BASELINE);
                graphics.drawString(String.valueOf(livesLeft), 116, 13, Graphics.LEFT | Graphics.BASELINE);
                graphics.drawImage(images[2], 106, 6, Graphics.TOP | Graphics.LEFT);
                // 1000 is a multiple of 2, 8, 10 and 50, so wrapping here keeps every frameCount %
                // n pattern in the loop continuous.
                frameCount++;
                if (frameCount > 999)
                    frameCount = 0;
                graphics.setColor(GraphicsUtil.rgb(0, 0, 0));
                // Paints the four margins outside the field black. Stars, the sweep beam and map
                // objects can draw past the 128-pixel edge, and this hides them.
                graphics.fillRect(-offsetX, -offsetY, this.screenWidth, this.offsetY);
                graphics.fillRect(-offsetX, 0x80, this.screenWidth, this.offsetY);
                graphics.fillRect(-offsetX, 0, this.offsetX, 0x80);
                graphics.fillRect(0x80, 0, this.offsetX, 0x80);
                graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                // A one-pixel white frame around the field.
                graphics.drawRect(-1, -1, 130, 130);
                repaint();
                serviceRepaints();
                waitFrame();
                // While paused, the loop only redraws and shows messages[5] every 100 ms.
                // lastFrameTime is then stale, so the first frame after resuming does not sleep.
                while (paused) {
                    graphics.drawString(messages[5], 49, 75, Graphics.LEFT | Graphics.BASELINE);
                    repaint();
                    serviceRepaints();
                    Thread.sleep(100L);
                }
            } while (true);
        }
        catch (Exception ex) {
            // Any exception, including an interrupted sleep or an array index error, ends the loop
            // and returns from gameLoop.
            return;
        }
    }

    /**
     * Ordinal 0 is the start-up load, 1 the title loop and 2 the stage map. Any exception jumps
     * past the early return to the error screen below.
     */
    private void showScreen(int ordinal) {
        Graphics graphics = getBufferGraphics();
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        try {
        // Clears the whole canvas, not just the field, before images load, since the margins have
        // not been painted yet.
        if (ordinal == 0) {
            graphics.setColor(GraphicsUtil.rgb(0, 0, 0));
            graphics.fillRect(-offsetX, -offsetY, this.screenWidth, this.screenHeight);
            graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
            graphics.drawRect(-1, -1, 130, 130);
            loadImages();
            setSoftKey(RIGHT_SOFTKEY, "");
        }

        if (ordinal == 2) {
        	// Map file: a two-byte big-endian count N, N spawn bytes, N row bytes (each an index
        	// into tileSet), a one-byte count T, then T rows of 10 tile bytes. A missing or
        	// truncated file leads to the error screen.
        	DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream("/maps/" + (stageIndex % 5 + 1)));
        	// The count is built from two single-byte reads as 256 * high + low.
        	spawnSchedule = new byte[256 * inputStream.read() + inputStream.read()];
            scrollRows = new byte[spawnSchedule.length];
            inputStream.readFully(spawnSchedule);
            inputStream.readFully(scrollRows);
            tileSet = new byte[inputStream.read()][10];
            for (int idx = 0; idx < tileSet.length; idx++)
                inputStream.readFully(tileSet[idx]);

            inputStream.close();
            // A new stage starts unpaused, with Back on the right soft key and Pause on the left.
            paused = false;
            setSoftKey(RIGHT_SOFTKEY, ((Main)BaseMidlet.getInstance()).strings.getStrings("cmdBack")[0]);
            setSoftKey(LEFT_SOFTKEY, ((Main)BaseMidlet.getInstance()).strings.getStrings("cmdPause")[0]);
        }

        // Title loop. It blocks the caller at 100 ms per frame until onEvent delivers a key.
        if (ordinal == 1) {
        	stageIndex = 0;
            setSoftKey(RIGHT_SOFTKEY, "");
            setSoftKey(LEFT_SOFTKEY, ((Main)BaseMidlet.getInstance()).strings.getStrings("cmdMenu")[0]);
            int colors[] = { 255, 223, 191, 159, 127, 95, 63, 31, 0, 31, 63, 95, 127, 159, 191, 223 };
            int shade = 0;
            // onEvent writes lastKey from the input side. This loop exits once it sees a value of
            // 0 or more.
            while (gameState == 1) {
                graphics.setColor(GraphicsUtil.rgb(0, 0, 0));
                graphics.fillRect(0, 0, 0x80, 0x80);
                graphics.drawImage(images[0], 7, 10, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                // Centres the high score within 80 pixels, at 6 pixels per digit. A high score of
                // 1500 gives (80 - 24) / 2 = 28.
                graphics.drawString("HISCORE " + highScore, (80 - 6 * String.valueOf(highScore).length()) / 2, 124, Graphics.LEFT | Graphics.BASELINE);
                // The prompt fades from white to black and back over 16 frames. shade & 0xf wraps
                // the index from 15 back to 0.
                graphics.setColor(colors[shade], colors[shade], colors[shade]);
                graphics.drawString("Push key to start!", 64, 105, Graphics.HCENTER | Graphics.BASELINE);
                shade++;
                shade &= 0xf;
                graphics.setColor(GraphicsUtil.rgb(0, 0, 0));
                graphics.fillRect(-offsetX, -offsetY, this.screenWidth, this.offsetY);
                graphics.fillRect(-offsetX, 0x80, this.screenWidth, this.offsetY);
                graphics.fillRect(-offsetX, 0, this.offsetX, 0x80);
                graphics.fillRect(0x80, 0, this.offsetX, 0x80);
                graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
                graphics.drawRect(-1, -1, 130, 130);
                repaint();
                serviceRepaints();
                Thread.sleep(100L);
                // Sets gameState, not nextState, so gameLoop's following gameState == 2 test
                // handles stage setup in the same pass.
                if (lastKey >= 0)
                	gameState = 2;
            }

        }
        return;
        } catch (Exception ex) { }
        // Error screen, reached only from the catch above. It shows a message inside the framed
        // field, sets the title state, and then yields forever, so the calling thread never
        // returns.
        graphics.setColor(GraphicsUtil.rgb(0, 0, 0));
       	graphics.fillRect(-offsetX, -offsetY, this.screenWidth, this.screenHeight);
       	graphics.setColor(GraphicsUtil.rgb(255, 255, 255));
       	graphics.drawRect(-1, -1, 130, 130);
       	if (ordinal == 4) {
       		graphics.drawString("Autorisierung/Zulassung misslungen", 10, 23, Graphics.LEFT | Graphics.BASELINE);
       		graphics.drawString("Eintritt in Spielportal 7", 20, 53, Graphics.LEFT | Graphics.BASELINE);
       		graphics.drawString("Eintritt ist notwendig", 20, 66, Graphics.LEFT | Graphics.BASELINE);
       	} else
       		graphics.drawString("Übertragung ist misslungen", 10, 23, Graphics.LEFT | Graphics.BASELINE);
       	repaint();
       	serviceRepaints();
       	gameState = 1;
       	// Keeps the thread alive without advancing, so the error message stays on screen.
       	do Thread.yield(); while(true);
    }

    /**
     * Only key presses count. The right soft key returns to the title and lifts pause. The left
     * soft key opens the menu on the title screen, is left to the continue prompt in state 5, and
     * elsewhere toggles pause and swaps the soft key label.
     */
    public void onEvent(int type, int key) {
        // Runs on the input side while gameLoop reads the same static fields each frame.
        if (type == ScreenManager.EVENT_KEYPRESS) {
            lastKey = key;
            if (key == ScreenManager.EVENT_SOFT_RIGHT) {
                nextState = 1;
                paused = false;
            }
            if (key == ScreenManager.EVENT_SOFT_LEFT) {
                if (gameState == 1) {
                    // Overwriting the key with -1 keeps the title loop's lastKey >= 0 test from
                    // taking the menu key as a start.
                    lastKey = -1;
                    ((Main)BaseMidlet.getInstance()).showMenu();
                } else if (gameState != 5) {
                    paused = !paused;
                    if (paused)
                        setSoftKey(LEFT_SOFTKEY, ((Main)BaseMidlet.getInstance()).strings.getStrings("cmdContinue")[0]);
                    else
                        setSoftKey(LEFT_SOFTKEY, ((Main)BaseMidlet.getInstance()).strings.getStrings("cmdPause")[0]);
                }
            }
        }
    }

    /**
     * Squared Euclidean distance, which avoids a square root. Callers compare it with the square
     * of a radius, so 121 means 11 pixels.
     */
    private static int distanceSquared(int lhsX, int lhsY, int rhsX, int rhsY) {
        return (rhsX - lhsX) * (rhsX - lhsX) + (rhsY - lhsY) * (rhsY - lhsY);
    }

    /**
     * Loads all 71 images in index order and advances a progress bar after each one. A missing
     * image throws out to showScreen's error screen.
     */
    private void loadImages() throws IOException {
        int count = images.length;
        int index = 0;
        Graphics g = getBufferGraphics();
        // 60 / 71 is 0, so the step is raised to 1 pixel per image.
        int unit = 60 / count;
        if (unit == 0)
            unit = 1;

        // The bar is the fill length plus 3 pixels of border. With 71 images that is 74 pixels.
        int barWidth = unit * count + 1 + 2;
        int barHeight = 8;
        // Centres the text and the bar vertically together. A 14-pixel font gives (128 - 14 - 2 -
        // 8) / 2 = 52.
        int messageBaseY = (0x80 - g.getFont().getHeight() - 2 - barHeight) / 2;
        int messageHeight = g.getFont().getHeight();
        g.setColor(0,0,0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(255,255,255);
        for (int i = 0; i < count; i++) {
            // Each image is loaded before its progress step is drawn, so the bar shows finished
            // loads.
            images[i] = Image.createImage("/images/" + i + ".png");
            index++;
            g.drawString("Loading ...", 64, messageBaseY, Graphics.HCENTER | Graphics.TOP);
            g.drawRect((128 - barWidth) / 2, messageBaseY + messageHeight + 2, barWidth, barHeight);
            g.fillRect(((128 - barWidth) / 2) + 2, messageBaseY + messageHeight + 2 + 2, unit * index, (barHeight - 1) - 2);
            repaint();
            serviceRepaints();
        }
        // Requests a collection once all images are in memory.
        System.gc();
    }

    /**
     * Reads a whole resource into a byte array, 1 KB at a time, until read returns -1.
     */
    private byte[] readResource(String fileName) throws IOException {
        InputStream inputStream = getClass().getResourceAsStream(fileName);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte [] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1)
            byteArrayOutputStream.write(buffer, 0, length);
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Entry point of the thread started at the top of gameLoop. The body is empty, so that thread
     * finishes at once.
     */
    public void run() {
    }

}
