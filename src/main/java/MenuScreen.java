import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// class: MenuScreen — menu and dialog renderer.
// Menu items are stacked vertically and shifted horizontally by the sine of an angle that advances 60° per item.
// Supports keyboard navigation with smooth scroll-to-center animation,
// paginated text display for help/about/stats, high scores and name entry with multi-tap input.
final class MenuScreen {

    public static boolean active = true;
    // static flag: true when resources have been loaded
    public static boolean loaded = false;

    private boolean highlightEnabled = false;

    // menu header, item background, and LED indicator sprites
    private static Sprite[] headerImages, itemImages, ledNoneImages, ledOffImages;
    // LED animation frames and selection arrow frames
    private static Sprite[][] ledOnFrames, itemOnImages;
    // info panel decoration sprites
    private static Sprite[] infoImages;
    // scroll arrow sprites for the text panel
    private static Sprite infoScrollImage, infoScrollUpImage, infoScrollDownImage;
    private static Sprite[] softKeyImages;
    // help page sprites (0=hlp0, 1=bl0, 2=bl1, 3=bl20, 4=bl30, 5=bl40, 6=bl50, 7=bl60, 8=bomb0, 9=rbomb0, 10=teleport1)
    private static Sprite[] helpImages;

    public String[][] itemTexts;    // [itemIndex][labelIndex] — label and optional alternative label per item
    public boolean[] itemEnabled;   // enabled/disabled state per item (false = grayed out)
    private boolean[] itemFlags;    // custom highlight flags per item

    private int[] itemLeftX,        // left edge X of each item's left part
        itemMidX,                   // start X of each item's center (stretchable) part
        itemRightX,                 // left edge X of each item's right part
        itemY,                      // default Y of each item
        itemLineCounts,             // how many center-part tiles each item needs for its text width
        itemCenterX,                // center X of each item
        itemTextY;                  // Y position of text within each item

    private int[][] itemBounds;     // [0=leftmost, 1=rightmost] X bounds for the animated selection

    private static int rowOffset = 15,  // Y offset of the lower LED row
        itemFrame = 0,                  // current frame for selected item arrows
        ledFrame = 0;                   // current frame for LED glow animation

    private int scrollX = 0,            // current horizontal scroll position of the menu
        scrollY = 0,                    // current vertical scroll position of the menu
        scrollStepX = 0,                // horizontal scroll increment per frame during transition
        scrollStepY = 0,                // vertical scroll increment per frame during transition
        selectedItem = 0,               // target item index during selection transition
        moveState = 0,                  // -1 while a transition is running, 0 = idle
        moveSteps = 0;                  // remaining frames for the current scroll transition
    /**
     * -1 lasts until the transition reaches its target.
     */
    public int selectedIndex = 0;       // currently selected item index; -1 = in transition; -2 = re-center
    private int[] currentXs = {0, 0};   // [0=left arrow + item left edge, 1=right arrow + item right edge]
    private int currentY = 0;           // current Y of the animated selection indicator
    private int[] stepXs = {0, 0};      // horizontal movement per step for arrows
    private int stepY = 0;              // vertical movement per step for the indicator
    private boolean pendingSelect = false,  // true when user confirmed selection
        movingDown = false;             // direction of last scroll (used for background bubble scroll)
    private static boolean showScrollUp = false, showScrollDown = false;
    private static int[][] headerPositions; // [headerIndex][x,y] precomputed header positions
    private static int menuY;              // Y position where the selected item settles

    // text content area: {x, y, width, height}
    public static int[] textArea = {0, 0, 0, 0};
    // panel (outer) area: {x, y, width, height}
    public static int[] panelArea = {0, 0, 0, 0};
    private static int[] infoXs, infoYs;    // x,y positions of info panel decoration sprites
    private static int infoRepeats = 1;     // number of times to repeat the horizontal edge sprite

    // paginated text browser state for help/about/stats screens
    private static int textScroll = 0,      // scroll offset into textLines array
        visibleLines = 0,                   // how many text lines fit on screen
        firstVisibleY = 0,                  // Y position of the first visible item
        itemsAbove = 0,                     // how many items are scrolled above the visible area
        scrollbarY = 0;                     // Y position of scroll arrow UI

    // name entry state
    private static int blinkTimer = 0,      // ticks left before the pending character is committed
        lastKey = 0,                        // last key code pressed
        keyRepeatIndex = -1,                // index into current character cycle
        cursorFrame = 0,                    // frame counter for blinking cursor
        keyRepeatDelay = 500 / GameScreen.processTick,  // ticks to wait before committing a character
        maxNameLength = 8;

    /**
     * True until the first update of a name entry. Set again when the entry is confirmed.
     */
    private static boolean nameInitialized = true;

    // multi-tap key mappings: index 1-9 correspond to keys 1-9, index 10 to key 0
    private static String[] keyCharSets = {"ENG", ".,!:()1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " +-=0"};
    private static String[] scoreLines = null;
    public static String[] textLines = null;
    private static String[] secondColumn = null;
    private static boolean hasSecondColumn = false;
    // title shown in the info panel
    public static String title = "";
    public static boolean needsRedraw = true, redrawAllowed = true;
    public static Image logoImage;  // logo image for the about screen

    // high score data
    private static String[] hiScoreNames = null;
    public static int[] hiScoreValues = null;

    // current player name for name entry
    public static String playerName = "NEMO";

    public MenuScreen() {
    }

    // layout — compute all panel/text area positions based on screen dimensions
    public static void layout(boolean force) {
        // Resources are reloaded on every layout call, because the positions below depend on the
        // sprite sizes.
        loadResources();
        // The selected item's text settles one item height below the screen's middle.
        menuY = (Screen.height >> 1) + itemImages[0].height;
        if (headerImages != null) {
            // header: centered first part; with three parts, the middle one at the left and the last right-aligned
            headerPositions = new int[][]{{(Screen.width - headerImages[0].width >> 1) + (headerImages.length == 3 ? -2 : 0), headerImages.length == 3 ? headerImages[1].height - headerImages[0].height >> 1 : 0}, {0, 0}, {headerImages.length == 3 ? Screen.width - headerImages[2].width : 0, 0}};
        }
        if (infoImages != null) {
            infoXs = new int[6];
            infoYs = new int[6];
            // compute info panel decoration positions using Layout.frameOffsets
            infoXs[0] = Layout.frameOffsets[0][0];
            infoXs[1] = Layout.frameOffsets[1][0];
            infoXs[2] = Screen.width + Layout.frameOffsets[2][0];
            infoXs[3] = Screen.width + Layout.frameOffsets[3][0];
            infoXs[4] = Layout.frameOffsets[4][0];
            infoXs[5] = Screen.width + Layout.frameOffsets[5][0];
            infoYs[0] = Layout.frameOffsets[0][1];
            infoYs[1] = Layout.frameOffsets[1][1];
            infoYs[2] = Layout.frameOffsets[2][1];
            infoYs[3] = Layout.frameOffsets[3][1];
            infoYs[4] = Screen.height + Layout.frameOffsets[4][1];
            infoYs[5] = Screen.height + Layout.frameOffsets[5][1];
            // repeat the edge sprite until it covers the gap between decorations 1 and 2
            while (infoXs[2] - infoXs[1] - infoRepeats * infoImages[1].width > 0) {
                infoRepeats++;
            }
            // calculate panel and text areas from Layout offsets
            panelArea[0] = Layout.cornerOffsets[0][0];
            panelArea[1] = Layout.cornerOffsets[0][1];
            // The second corner offset is measured from the screen's bottom-right corner, so width
            // and height follow from the screen size.
            panelArea[2] = Screen.width - Layout.cornerOffsets[0][0] + Layout.cornerOffsets[1][0];
            panelArea[3] = Screen.height - Layout.cornerOffsets[0][1] + Layout.cornerOffsets[1][1];
            textArea[0] = Layout.bottomOffsets[0][0];
            textArea[1] = Layout.bottomOffsets[0][1];
            textArea[2] = Screen.width - Layout.bottomOffsets[0][0] + Layout.bottomOffsets[1][0];
            textArea[3] = Screen.height - Layout.bottomOffsets[0][1] + Layout.bottomOffsets[1][1];
        } else {
            // no panel art: derive the areas from the corner offsets
            panelArea[0] = -Layout.cornerOffsets[1][0];
            panelArea[1] = -Layout.cornerOffsets[1][1];
            panelArea[2] = Screen.width - panelArea[0] + Layout.cornerOffsets[1][0];
            panelArea[3] = Screen.height - panelArea[1] + Layout.cornerOffsets[1][1];
            // Insets of 8 px on each side, plus 16 px more at the top for the title line.
            textArea[0] = panelArea[0] + 8;
            textArea[1] = panelArea[1] + 8 + 16;
            textArea[2] = panelArea[2] - 16;
            textArea[3] = panelArea[3] - 32;
        }
        // vertical offset of the lower LED row
        rowOffset = itemImages[0].height - ledNoneImages[2].height;
    }

    // loadResources — load all menu UI sprites (header, items, LEDs, info panel, help images)
    public static void loadResources() {
        int prevState = GameScreen.state;
        // State 0 with loadingVisible shows the loading screen while sprites load. The caller's
        // state is restored at the end.
        GameScreen.state = 0;
        GameScreen.loadingVisible = true;

        // load menu header and item background parts
        PackLoader menuPack = new PackLoader("/res/menu.pack", 0, 40);
        headerImages = menuPack.loadSprites("header");
        // load 3 parts for menu item background: left cap, center tile, right cap
        itemImages = new Sprite[3];
        itemImages[0] = menuPack.loadSprite("itemSteelL");
        itemImages[1] = menuPack.loadSprite("itemSteelC");
        itemImages[2] = menuPack.loadSprite("itemSteelR");
        ledNoneImages = menuPack.loadSprites("ledNone");
        ledOffImages = menuPack.loadSprites("ledOff");

        // load 4 LED frames for glow animation cycle
        ledOnFrames = new Sprite[4][];
        int li = 0;
        while (li < ledOnFrames.length) {
            ledOnFrames[li] = menuPack.loadSprites("ledOn" + li + "-");
            li++;
        }

        // load selection arrow frames (left and right arrows)
        itemOnImages = new Sprite[2][];
        itemOnImages[0] = menuPack.loadSprites("itemLOn");
        itemOnImages[1] = menuPack.loadSprites("itemROn");

        // info panel decorations
        infoImages = menuPack.loadSprites("info");
        infoScrollImage = menuPack.loadSprite("infoScroll");
        infoScrollUpImage = menuPack.loadSprite("infoScrollLU");
        infoScrollDownImage = menuPack.loadSprite("infoScrollLD");

        // soft key sprites for button labels (left and right)
        softKeyImages = new Sprite[2];
        softKeyImages[0] = menuPack.loadSprite("softLeft");
        // A pack without a side-specific soft key sprite falls back to the shared "softKey" sprite
        // for that side.
        if (softKeyImages[0] == null) {
            softKeyImages[0] = menuPack.loadSprite("softKey");
        }
        softKeyImages[1] = menuPack.loadSprite("softRight");
        if (softKeyImages[1] == null) {
            softKeyImages[1] = menuPack.loadSprite("softKey");
        }

        // index 0 = hlp0 from the menu pack, 1-13 = game sprites, 14-26 = composed bonus icons
        helpImages = new Sprite[27];
        helpImages[0] = menuPack.loadSprite("hlp0");
        // The menu pack's frames are freed before the game pack is opened, so both packs are never
        // held in memory at once.
        menuPack.frames.clear();
        GameScreen.gcAndYield();
        PackLoader gamePack = new PackLoader("/res/game.pack", 45, 90);
        helpImages[3] = gamePack.loadSprite("bl20");
        helpImages[4] = gamePack.loadSprite("bl30");
        helpImages[5] = gamePack.loadSprite("bl40");
        helpImages[6] = gamePack.loadSprite("bl50");
        helpImages[7] = gamePack.loadSprite("bl60");
        helpImages[1] = gamePack.loadSprite("bl0");
        helpImages[2] = gamePack.loadSprite("bl1");
        helpImages[8] = gamePack.loadSprite("bomb0");
        helpImages[9] = gamePack.loadSprite("rbomb0");
        helpImages[11] = gamePack.loadSprite("s0-0");
        helpImages[12] = gamePack.loadSprite("s1-0");
        helpImages[13] = gamePack.loadSprite("s2-0");
        helpImages[10] = gamePack.loadSprite("teleport1");
        helpImages[14] = loadBonusIcon(gamePack, "net_g");
        helpImages[15] = loadBonusIcon(gamePack, "ice_g");
        helpImages[16] = loadBonusIcon(gamePack, "fire_g");
        helpImages[17] = loadBonusIcon(gamePack, "speed-up_n");
        helpImages[18] = loadBonusIcon(gamePack, "speed-down_n");
        helpImages[19] = loadBonusIcon(gamePack, "enlarge_g");
        helpImages[20] = loadBonusIcon(gamePack, "shrink_b");
        helpImages[21] = loadBonusIcon(gamePack, "ghost_b");
        helpImages[22] = loadBonusIcon(gamePack, "radio_n");
        helpImages[23] = loadBonusIcon(gamePack, "3balls_g");
        helpImages[24] = loadBonusIcon(gamePack, "glue_n");
        helpImages[25] = loadBonusIcon(gamePack, "clock_n");
        helpImages[26] = loadBonusIcon(gamePack, "auto_n");
        gamePack.frames.clear();
        GameScreen.gcAndYield();
        GameScreen.animFrame = 100;
        Main.screen.flush();
        GameScreen.loadingVisible = false;

        GameScreen.state = prevState;
        loaded = true;
    }

    private static Sprite loadBonusIcon(PackLoader pack, String name) {
        // load bonus icon sprite
        Sprite bonus = pack.loadSprite(name);
        Sprite bonusBall = null;
        // create a new empty base image
        Sprite result = new Sprite();
        // pick the bonus background sprite by the name suffix
        if (name.endsWith("_b")) {
            bonusBall = pack.loadSprite("bonus_b");
        } else if (name.endsWith("_n")) {
            bonusBall = pack.loadSprite("bonus_n");
        } else {
            bonusBall = pack.loadSprite("bonus_g");
        }
        // compose: black fill, bonus background sprite, then the icon centered on top
        result.image = Image.createImage(bonusBall.width, bonusBall.height);
        result.width = bonusBall.width;
        result.height = bonusBall.height;
        Graphics g = result.image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, result.width, result.height);
        bonusBall.draw(g, 0, 0);
        bonus.draw(g, bonusBall.width - bonus.width >> 1, bonusBall.height - bonus.height >> 1);
        return result;
    }

    // unloadResources — null all menu sprite references and mark as not loaded
    public static void unloadResources() {
        headerImages = null;
        itemImages = null;
        ledNoneImages = null;
        ledOffImages = null;
        ledOnFrames = null;
        itemOnImages = null;
        infoImages = null;
        infoScrollImage = null;
        infoScrollUpImage = null;
        infoScrollDownImage = null;
        softKeyImages = null;
        helpImages = null;
        loaded = false;
    }

    // setItems — set menu items from a string (items separated by ';', alternative labels by '/') and highlight flags
    public final void setItems(String translatedTitle, boolean[] translatedItems) {
        itemFlags = translatedItems;
        highlightEnabled = true;
        parseItems(translatedTitle);
    }

    // parseItems — parse the menu item string into text arrays and compute layout positions
    public final void parseItems(String translatedTitle) {
        // split by ';' to get individual items, then split each by '/' for alternative labels
        String[] strings = Config.split(translatedTitle, ';');
        itemTexts = new String[strings.length][];
        int i = 0;
        while (i < strings.length) {
            itemTexts[i] = Config.split(strings[i], '/');
            i++;
        }
        // initialize layout arrays for all items
        itemEnabled = new boolean[itemTexts.length];
        itemLeftX = new int[itemTexts.length];
        itemMidX = new int[itemTexts.length];
        itemRightX = new int[itemTexts.length];
        itemY = new int[itemTexts.length];
        itemLineCounts = new int[itemTexts.length];
        itemCenterX = new int[itemTexts.length];
        itemTextY = new int[itemTexts.length];
        itemBounds = new int[2][itemTexts.length];
        // find the widest item to determine the radius of the horizontal offset
        int maxLines = 0;
        int itemIdx = 0;
        while (itemIdx < itemTexts.length) {
            itemEnabled[itemIdx] = true;
            int maxLineWidth = 0;
            int lineIdx = 0;
            while (lineIdx < itemTexts[itemIdx].length) {
                if (BitmapFont.getStringWidth(itemTexts[itemIdx][lineIdx]) > maxLineWidth) {
                    maxLineWidth = BitmapFont.getStringWidth(itemTexts[itemIdx][lineIdx]);
                }
                lineIdx++;
            }
            itemLineCounts[itemIdx] = 1;
            int candidateLines = 1;
            // Finds the tile count with maxLineWidth <= 30 + tileWidth * count. The count lags one
            // step behind candidateLines, so the first check runs twice. With a 20 px tile and a
            // 75 px label, 50 and 50 fail, 70 fails, and 90 passes, giving 3 tiles.
            while (maxLineWidth > 30 + itemImages[1].width * itemLineCounts[itemIdx]) {
                itemLineCounts[itemIdx] = candidateLines;
                candidateLines++;
            }
            if (itemLineCounts[itemIdx] > maxLines) {
                maxLines = itemLineCounts[itemIdx];
            }
            itemIdx++;
        }
        // radius based on the widest item
        int radius = (itemImages[0].width << 1) + itemImages[1].width * maxLines + (itemOnImages[0][0].width << 2) >> 2;
        // shift items horizontally by the sine of an angle advancing 60° per item
        int offsetY = 0;
        int idx = 0;
        while (idx < itemTexts.length) {
            // Item angles run 20, 80, 140, 200, 260, 320, then wrap to 20. The sine makes the
            // items zigzag left and right of the screen centre.
            int angle = 20 + idx * 60;
            while (angle >= 360) {
                angle -= 360;
            }
            // center X = screenWidth/2 + sin(angle) * radius
            itemCenterX[idx] = (Screen.width >> 1) + FixedMath.toInt(FixedMath.sin(angle) * radius);
            // left edge = centerX - half of the total width
            itemLeftX[idx] = itemCenterX[idx] - ((itemImages[0].width << 1) + itemImages[1].width * itemLineCounts[idx] >> 1);
            itemMidX[idx] = itemLeftX[idx] + itemImages[0].width;
            itemRightX[idx] = itemMidX[idx] + itemImages[1].width * itemLineCounts[idx];
            itemBounds[0][idx] = itemLeftX[idx] - itemOnImages[0][0].width;
            // The right bound is the right cap's X plus one cap width, which is where the right
            // selection arrow rests.
            itemBounds[1][idx] = itemRightX[idx] + itemImages[0].width;
            // Y at three quarters of the accumulated spacing; text sits 8px lower
            itemTextY[idx] = (itemY[idx] = offsetY * 3 / 4) + 8;
            offsetY = offsetY + (itemImages[0].height << 1);
            idx++;
        }
        // select the first item by default
        selectItem(0);
        System.gc();
    }

    // clearItems — release all item data structures
    final void clearItems() {
        itemTexts = null;
        itemEnabled = null;
        GameScreen.gcAndYield();
    }

    // paint — draw the full menu screen: items, borders, header, soft keys
    final void paint(Graphics g) {
        // Nothing is drawn while the sprites are unloaded.
        if (itemOnImages == null) {
            return;
        }
        boolean sblVisible = false;
        // advance animation frames for arrow glow and LED glow
        itemFrame = (itemFrame + 1 < itemOnImages[0].length ? itemFrame + 1 : 0);
        ledFrame = (ledFrame + 1 < ledOnFrames.length ? ledFrame + 1 : 0);
        // vary the arrow gap during the scroll animation
        int arrowGap = 0;
        // The gap follows the transition's countdown: 5 pulls the arrows to half an arrow width, 4
        // widens them to one width, 3 to 1 give one and a half, and 0 gives one width again. At
        // rest moveSteps is -1 and 6 is the first step, so both take the default of no gap.
        switch (moveSteps) {
            case 0:
            case 4: {
                arrowGap = itemOnImages[0][0].width;
                break;
            }
            case 1:
            case 2:
            case 3: {
                arrowGap = itemOnImages[0][0].width + (itemOnImages[0][0].width >> 1);
                break;
            }
            case 5: {
                arrowGap = itemOnImages[0][0].width >> 1;
                break;
            }
            default: {
                break;
            }
        }
        // draw the animated selection arrows
        itemOnImages[0][itemFrame].draw(g, currentXs[0] - arrowGap + scrollX, currentY + scrollY);
        itemOnImages[1][itemFrame].draw(g, currentXs[1] + arrowGap + scrollX, currentY + scrollY);
        itemsAbove = 0;
        firstVisibleY = -Screen.height;
        // draw all menu items with scroll offset
        int i = 0;
        while (i < itemTexts.length) {
            int drawY = itemY[i] + scrollY;
            if (itemY[i] + scrollY + itemImages[0].height >= 0 && itemY[i] + scrollY < Screen.height) {
                String label = itemTexts[i][0];
                // -Screen.height means no visible item has been found yet in this paint.
                if (firstVisibleY == -Screen.height) {
                    firstVisibleY = drawY;
                }
                // draw item background: left cap, center tiles (line count), right cap
                itemImages[0].draw(g, itemLeftX[i] + scrollX, drawY);
                int midX = itemMidX[i] + scrollX;
                int j = 0;
                while (j < itemLineCounts[i]) {
                    itemImages[1].draw(g, midX, drawY);
                    j++;
                    midX += itemImages[1].width;
                }
                itemImages[2].draw(g, itemRightX[i] + scrollX, drawY);
                // up arrow indicator if this is selected and there's a previous item above
                if (((i > 0 ? 1 : 0) & ((i == selectedIndex) ? 1 : 0)) != 0) {
                    infoScrollUpImage.draw(g, itemCenterX[i] + scrollX - (infoScrollUpImage.width >> 1), drawY - infoScrollUpImage.height - 1);
                }
                // down arrow indicator if this is selected and there are more items below
                if (((i < itemTexts.length - 1 ? 1 : 0) & ((i == selectedIndex) ? 1 : 0)) != 0) {
                    infoScrollDownImage.draw(g, itemCenterX[i] + scrollX - (infoScrollUpImage.width >> 1), drawY + 1 + itemImages[0].height);
                }
                // choose the LED set depending on enabled state and highlight flag
                boolean highlighted = highlightEnabled;
                boolean active;
                // A flag counts only when setItems enabled highlighting and the array covers this
                // item.
                if (itemFlags != null) {
                    if (itemFlags.length > i) {
                        active = (highlighted & itemFlags[i]);
                    } else {
                        active = false;
                    }
                } else {
                    active = false;
                }
                Sprite[] leds;
                // Disabled items without a highlight flag use the unlit LED set; all others use
                // the current glow frame.
                if (((!itemEnabled[i] ? 1 : 0) & ((!active) ? 1 : 0)) != 0) {
                    leds = ledNoneImages;
                } else {
                    leds = ledOnFrames[ledFrame];
                }
                // A disabled item shows its alternative label when it has one.
                if (!itemEnabled[i] && itemTexts[i].length == 2) {
                    label = itemTexts[i][1];
                }
                // In state 9, with sblAvailable, a selected disabled item turns the left soft key
                // into the buy label.
                if (GameScreen.state == 9 && GameScreen.sblAvailable && i == selectedIndex && !itemEnabled[i]) {
                    sblVisible = true;
                }
                // full LED set when selected, or for disabled items without highlight
                if (((i == selectedIndex ? 1 : 0) | ((!itemEnabled[i] ? 1 : 0) & ((!active) ? 1 : 0) & (i != selectedIndex ? 1 : 0))) != 0) {
                    leds[0].draw(g, itemLeftX[i] + scrollX + 2, drawY);
                    leds[0].draw(g, itemRightX[i] + scrollX + itemImages[2].width - 2 - leds[0].width, drawY);
                    int ledX = itemMidX[i] + scrollX + 6;
                    int n = 0;
                    while (n < itemLineCounts[i]) {
                        leds[1].draw(g, ledX, drawY);
                        n++;
                        ledX += itemImages[1].width;
                    }
                    // upper left and right LEDs
                    leds[2].draw(g, itemLeftX[i] + scrollX + 10, drawY);
                    leds[2].draw(g, itemRightX[i] + scrollX + itemImages[2].width - 10 - leds[2].width, drawY);
                    // lower left and right LEDs (offset by rowOffset)
                    leds[3].draw(g, itemLeftX[i] + scrollX + 10, drawY + rowOffset);
                    leds[3].draw(g, itemRightX[i] + scrollX + itemImages[2].width - 10 - leds[3].width, drawY + rowOffset);
                } else {
                    // other items only show the off LEDs
                    ledOffImages[0].draw(g, itemLeftX[i] + scrollX + 2, drawY);
                    ledOffImages[0].draw(g, itemRightX[i] + scrollX + itemImages[2].width - 2 - ledOffImages[0].width, drawY);
                }
                // draw the item label text centered on the item
                BitmapFont.drawString(g, label, itemCenterX[i] + scrollX, itemTextY[i] + scrollY, 65);
            } else if (itemY[i] + scrollY + itemImages[0].height < 0) {
                itemsAbove++;
            }
            i++;
        }
        // draw decorative bottom and side borders
        int bx = 0;
        while (bx < Screen.width) {
            GameScreen.borders[1].draw(g, bx, Screen.height - GameScreen.borders[1].height);
            bx += GameScreen.borders[1].width;
        }
        int sy = 0;
        while (sy < Screen.height) {
            GameScreen.borders[0].draw(g, 0, sy);
            GameScreen.borders[0].draw(g, Screen.width - GameScreen.borders[0].width, sy);
            sy += GameScreen.borders[0].height;
        }
        // draw header sprite(s) at their precomputed positions
        if (headerImages != null) {
            if (headerImages.length == 3) {
                headerImages[1].draw(g, headerPositions[1][0], headerPositions[1][1]);
                headerImages[2].draw(g, headerPositions[2][0], headerPositions[2][1]);
            }
            headerImages[0].draw(g, headerPositions[0][0], headerPositions[0][1]);
        }
        // draw soft key labels at the bottom corners
        if (sblVisible) {
            drawLeftSoftKey(g, GameScreen.buyLabel);
        } else {
            drawLeftSoftKey(g, GameScreen.okLabel);
        }
        // State 7 labels the right soft key as cancel instead of back.
        if (GameScreen.state == 7) {
            drawRightSoftKey(g, GameScreen.cancelLabel);
            return;
        }
        drawRightSoftKey(g, GameScreen.backLabel);
    }

    // update — handle keyboard input for menu navigation and selection
    // returns true when the user has confirmed a selection
    final boolean update() {
        // A confirmed item is snapped to its final place and re-selected. Because the positions
        // already match the target, every step increment is zero and only the arrow gap animation
        // replays.
        if (pendingSelect) {
            // snap to the target item and restart its selection
            scrollX = (Screen.width >> 1) - itemCenterX[selectedItem];
            scrollY = menuY - itemTextY[selectedItem];
            currentXs[0] = itemBounds[0][selectedItem];
            currentXs[1] = itemBounds[1][selectedItem];
            currentY = itemY[selectedItem];
            selectItem(selectedIndex);
            pendingSelect = false;
        }
        // re-center on first item if selection is reset to -2
        if (selectedIndex == -2) {
            scrollX = (Screen.width >> 1) - itemCenterX[0];
            scrollY = menuY - itemTextY[0];
            currentXs[0] = itemBounds[0][0];
            currentXs[1] = itemBounds[1][0];
            currentY = itemY[0];
            selectItem(0);
        }
        if (selectedIndex == -1) {
            if (moveSteps > 0) {
                // during scroll transition: update positions gradually toward target
                if (movingDown) {
                    BubbleBackground.scrollOffset += 2;
                } else {
                    BubbleBackground.scrollOffset -= 2;
                }
                scrollX += scrollStepX;
                scrollY += scrollStepY;
                currentXs[0] += stepXs[0];
                currentXs[1] += stepXs[1];
                currentY += stepY;
            } else {
                // animation finished: snap to target
                scrollX = (Screen.width >> 1) - itemCenterX[selectedItem];
                scrollY = menuY - itemTextY[selectedItem];
                currentXs[0] = itemBounds[0][selectedItem];
                currentXs[1] = itemBounds[1][selectedItem];
                currentY = itemY[selectedItem];
                // spawn background bubbles at the arrow positions
                BubbleBackground.spawnBubble(currentXs[0] + itemOnImages[0][0].width + scrollX, menuY);
                BubbleBackground.spawnBubble(currentXs[1] + scrollX, menuY);
                selectedIndex = selectedItem;
                moveState = 0;
            }
            // Keeps counting down after the snap, so moveSteps is -1 once idle.
            moveSteps--;
        }
        if (moveState == 0) {
            // idle: handle up/down/fire/soft-key input
            if (KeyState.upHeld) {
                if (selectedIndex > 0) {
                    selectItem(selectedIndex - 1);
                }
                movingDown = true;
            } else if (KeyState.downHeld) {
                if (selectedIndex < itemTexts.length - 1) {
                    selectItem(selectedIndex + 1);
                }
                movingDown = false;
            } else if (KeyState.fireHeld | KeyState.leftSoftHeld) {
                pendingSelect = true;
            }
        } else if (KeyState.upHeld) {
            // while scrolling: allow rapid up navigation
            movingDown = true;
            if (selectedItem > 0) {
                selectItem(selectedItem - 1);
            }
        } else if (KeyState.downHeld) {
            if (selectedItem < itemTexts.length - 1) {
                selectItem(selectedItem + 1);
            }
            movingDown = false;
        }
        return pendingSelect;
    }

    // selectItem — initialize animation parameters for scrolling to the given item
    public final void selectItem(int index) {
        selectedIndex = -1;
        selectedItem = index;
        // 6 steps when starting from idle, 5 when a transition is already running
        moveSteps = (moveState != -1 ? 6 : 5);
        moveState = -1;
        // compute per-step increments for smooth animation
        scrollStepX = ((Screen.width >> 1) - itemCenterX[selectedItem] - scrollX) / moveSteps;
        scrollStepY = (menuY - itemTextY[selectedItem] - scrollY) / moveSteps;
        stepXs[0] = (itemBounds[0][selectedItem] - currentXs[0]) / moveSteps;
        stepXs[1] = (itemBounds[1][selectedItem] - currentXs[1]) / moveSteps;
        stepY = (itemY[selectedItem] - currentY) / moveSteps;
    }

    // drawBackground — draw the menu panel background with border decorations and title
    private static void drawBackground(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0);
        if (infoImages != null) {
            // with panel art: fill panel area and draw decorative sprites
            g.fillRect(panelArea[0], panelArea[1], panelArea[2], panelArea[3]);
            int i = 0;
            while (i < infoImages.length) {
                if (i != 1) {
                    infoImages[i].draw(g, infoXs[i], infoYs[i]);
                } else {
                    // repeat horizontal edge sprite to fill gaps
                    int repeatX = infoXs[i];
                    int n = 0;
                    while (n < infoRepeats) {
                        infoImages[i].draw(g, repeatX, infoYs[i]);
                        n++;
                        repeatX += infoImages[i].width;
                    }
                }
                i++;
            }
            // draw panel title at the layout offset
            BitmapFont.drawString(g, title, Screen.width + Layout.titlePos[0], Layout.titlePos[1], 65);
            return;
        }
        // without panel art: draw a rounded rectangle panel
        g.fillRoundRect(panelArea[0], panelArea[1], panelArea[2], panelArea[3], 4, 4);
        // centered horizontally
        BitmapFont.drawString(g, title, Screen.width >> 1, panelArea[1] + 12, 65);
    }

    // drawLeftSoftKey — draw the left soft key label in the bottom-left corner
    private static void drawLeftSoftKey(Graphics g, String label) {
        if (label != null) {
            softKeyImages[0].draw(g, 0, Screen.height - softKeyImages[0].height);
            BitmapFont.drawString(g, label, Layout.leftLabelPos[0], Screen.height + Layout.leftLabelPos[1], 65);
        }
    }

    // drawRightSoftKey — draw the right soft key label in the bottom-right corner
    private static void drawRightSoftKey(Graphics g, String label) {
        if (label != null) {
            softKeyImages[1].draw(g, Screen.width - softKeyImages[0].width, Screen.height - softKeyImages[0].height);
            BitmapFont.drawString(g, label, Screen.width + Layout.rightLabelPos[0], Screen.height + Layout.rightLabelPos[1], 65);
        }
    }

    // padCentered — pad a string with spaces on both sides until it fills the given width
    private static String padCentered(int width, String text, char padChar) {
        String pad;
        // Spaces are added equally on both sides until the padded text plus one more space on each
        // side reaches width. Text already wider than width gets no padding.
        for (pad = ""; BitmapFont.getStringWidth(pad + ' ' + text + pad + ' ') < width; pad = pad + ' ') {
        }
        return pad + text + pad;
    }

    // drawMenu — draw a paginated text page with only the OK label
    public static void drawMenu(Graphics g) {
        drawTextPage(g, GameScreen.okLabel, null);
    }

    // drawTextPage — core renderer for text-based screens (help, about, stats, messages)
    // left and right soft key labels are passed in so the same renderer can handle all contexts
    private static void drawTextPage(Graphics g, String label, String label2) {
        if (textLines != null) {
            if (!needsRedraw) {
                return;
            }
            // redraw on the next frame only if redrawAllowed is set
            needsRedraw = redrawAllowed;
            drawBackground(g);
            int i = 0;
            // draw the decorative bottom border strip
            while (i < Screen.width) {
                GameScreen.borders[1].draw(g, i, Screen.height - GameScreen.borders[1].height);
                i += GameScreen.borders[1].width;
            }
            // draw soft key labels
            drawLeftSoftKey(g, label);
            drawRightSoftKey(g, label2);
            // draw scroll bar when content exceeds visible area
            if (textLines.length - visibleLines > 0) {
                int scrollOffset = textScroll;
                int maxScroll = textLines.length - visibleLines;
                int scrollBarHeight = textArea[3] - infoScrollImage.height;
                // The thumb moves over the area height minus its own height. An area of 100, a
                // thumb of 10, maxScroll 20 and scroll 10 give textArea[1] + 45.
                scrollbarY = textArea[1] + scrollOffset * scrollBarHeight / maxScroll;
                infoScrollImage.draw(g, textArea[0] + textArea[2], scrollbarY);
                if (showScrollUp) {
                    infoScrollUpImage.draw(g, textArea[0] + textArea[2], textArea[1] + textScroll * scrollBarHeight / maxScroll);
                }
                if (showScrollDown) {
                    infoScrollDownImage.draw(g, textArea[0] + textArea[2], textArea[1] + textScroll * scrollBarHeight / maxScroll + infoScrollImage.height - infoScrollDownImage.height);
                }
            }
            // draw each visible text line (or inline image from the image array)
            i = 0;
            int currentY = 0;
            while (i < visibleLines) {
                // Rows past the end of the text or holding null are left empty. "_img+" rows match
                // neither image prefix and draw nothing.
                if (i + textScroll < textLines.length && textLines[i + textScroll] != null) {
                    if (!textLines[i + textScroll].startsWith("_img")) {
                        // normal text line: draw left aligned at top
                        BitmapFont.drawString(g, textLines[i + textScroll], textArea[0], textArea[1] + currentY, 20);
                        // scores show value on right side
                        if (hasSecondColumn) {
                            BitmapFont.drawString(g, secondColumn[i + textScroll], textArea[0] + textArea[2], textArea[1] + currentY, 24);
                        }
                    } else if (textLines[i + textScroll].startsWith("_img_l_")) {
                        // inline image drawn left-aligned
                        helpImages[Integer.parseInt(textLines[i + textScroll].substring(7))].draw(g, textArea[0], textArea[1] + currentY);
                    } else if (textLines[i + textScroll].startsWith("_img_c_")) {
                        int imgIdx = Integer.parseInt(textLines[i + textScroll].substring(7));
                        // Image 0 centred shows the logo when one was loaded, otherwise
                        // helpImages[0].
                        if (imgIdx == 0 && logoImage != null) {
                            // draw loaded logo image
                            g.drawImage(logoImage, Screen.width - logoImage.getWidth() >> 1, textArea[1] + currentY, 20);
                        } else {
                            helpImages[imgIdx].draw(g, Screen.width - helpImages[Integer.parseInt(textLines[i + textScroll].substring(7))].width >> 1, textArea[1] + currentY);
                        }
                    }
                }
                i++;
                currentY += BitmapFont.getHeight2();
            }
        }
    }

    // navigateText — handle scroll input for paginated text;
    // returns 0 = closed with fire/left soft, 1 = right soft pressed, -1 = no exit key pressed
    public static int navigateText(boolean allowExit) {
        showScrollUp = false;
        showScrollDown = false;
        // Exit code 0 clears the page, so the next loader call builds it again. Code 1 keeps
        // textLines.
        if (allowExit) {
            if (KeyState.fireHeld | KeyState.leftSoftHeld) {
                // exit on fire or left soft key
                hasSecondColumn = false;
                textLines = null;
                secondColumn = null;
                GameScreen.clearKeys();
                textScroll = 0;
                System.gc();
                needsRedraw = true;
                return 0;
            } else if (KeyState.rightSoftHeld) {
                // exit on right soft key
                GameScreen.clearKeys();
                return 1;
            }
        }
        if (KeyState.downHeld) {
            // scroll down, skipping past image continuation lines
            needsRedraw = true;
            showScrollDown = true;
            // The first step is taken only while lines remain below the page. The loop that
            // follows may then move further.
            if (textScroll + visibleLines < textLines.length) {
                textScroll++;
            }
            boolean navDone = false;
            while (!navDone) {
                // An image spans its marker line plus the "_img+" lines after it. Scrolling
                // continues while the top visible line is a continuation or the line just below
                // the page is one, so an image is not shown cut at either edge.
                if (textScroll + visibleLines < textLines.length) {
                    // skip over image markers while scrolling down
                    if (textLines[textScroll].startsWith("_img+")) {
                        textScroll++;
                    } else if (textLines[textScroll + visibleLines].startsWith("_img+")) {
                        textScroll++;
                    } else {
                        navDone = true;
                    }
                } else {
                    navDone = true;
                }
            }
        }
        if (KeyState.upHeld) {
            // scroll up with image skip logic
            needsRedraw = true;
            showScrollUp = true;
            if (textScroll - 1 >= 0) {
                textScroll--;
            }
            boolean navDone = false;
            while (!navDone) {
                // The same rule applies when scrolling up, but stops at the top of the text.
                if (textScroll - 1 >= 0) {
                    // skip over image markers while scrolling up
                    if (textLines[textScroll].startsWith("_img+")) {
                        textScroll--;
                    } else if (textLines[textScroll + visibleLines].startsWith("_img+")) {
                        textScroll--;
                    } else {
                        navDone = true;
                    }
                } else {
                    navDone = true;
                }
            }
        }
        // -1: no exit key pressed
        return -1;
    }

    // loadHelp — read hlp.dat (line by line), tokenize words, wrap into lines, and enter browse mode
    public static boolean loadHelp() {
        if (textLines == null) {
            needsRedraw = true;
            String helpPath = "/res/hlp";
            // save and switch state for loading display
            int savedState = GameScreen.subState = GameScreen.state;
            GameScreen.state = 0;
            GameScreen.loadingVisible = true;
            GameScreen.animFrame = 5;
            Main.screen.flush();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            title = GameScreen.helpText;
            String rawText = "";
            try {
                DataInputStream in = new DataInputStream(Main.openResource(helpPath + ".dat"));
                try {
                    String line;
                    while ((line = Config.readLine(in, true)) != null) {
                        // Every line of the file ends with " _br ", so line breaks in the file
                        // become break tokens after splitting on spaces.
                        rawText = rawText + line + " _br ";
                    }
                } catch (EOFException ex) {
                }
                in.close();
            } catch (Exception ex) {
            }
            GameScreen.animFrame = 30;
            Main.screen.flush();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            // split raw text into tokens (words, _br markers, _img markers)
            String[] tokens = Config.split(rawText, ' ');
            System.gc();
            // first pass: count how many lines the help text will need
            int lineCount = 0;
            int lineWidth = 0;
            int i = 0;
            while (i < tokens.length) {
                if (i == tokens.length >> 1) {
                    GameScreen.animFrame = 45;
                    Main.screen.flush();
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ex) {
                    }
                }
                if (tokens[i].startsWith("_br")) {
                    lineCount++;
                    lineWidth = 0;
                } else if (tokens[i].startsWith("_img")) {
                    // _img marker: reserve lines for the image plus a line before and after
                    lineCount++;
                    // The marker format is "_img_l_N" or "_img_c_N". The seven-character prefix is
                    // dropped and N indexes helpImages, so N must lie within 0..26.
                    lineCount += helpImages[Integer.parseInt(tokens[i].substring(7))].height / BitmapFont.getHeight2() + 1;
                    lineCount++;
                    lineWidth = 0;
                } else {
                    // normal word: check if it fits on current line
                    int wordWidth = lineWidth + BitmapFont.getStringWidth(tokens[i] + " ");
                    // A word that overflows starts the next line, and its width, trailing space
                    // included, becomes the new line width. A word wider than the whole area still
                    // takes a line of its own.
                    if (wordWidth > textArea[2]) {
                        lineCount++;
                        lineWidth = BitmapFont.getStringWidth(tokens[i] + " ");
                    } else {
                        lineWidth = wordWidth;
                    }
                }
                i++;
            }
            // count final partial line
            if (lineWidth != 0) {
                lineCount++;
            }
            GameScreen.animFrame = 60;
            Main.screen.flush();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            // allocate line array and fill it with word content (second pass)
            textLines = new String[lineCount + 3];
            int j = 0;
            while (j < textLines.length) {
                textLines[j] = "";
                j++;
            }
            lineCount = 0;
            lineWidth = 0;
            int k = 0;
            while (k < tokens.length) {
                if (k == tokens.length >> 1) {
                    GameScreen.animFrame = 80;
                    Main.screen.flush();
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ex) {
                    }
                }
                if (tokens[k].startsWith("_br")) {
                    // line break → advance line index, reset line width
                    lineCount++;
                    lineWidth = 0;
                } else if (tokens[k].startsWith("_img")) {
                    // image marker: store marker string and fill subsequent lines with "_img+" sentinel
                    lineCount++;
                    // Two increments move past the current text line onto a blank line and then
                    // onto the marker line. Together with the continuation lines and the increment
                    // below, the total matches the first pass: 2 + (imgLines - 1) + 1.
                    textLines[++lineCount] = tokens[k];
                    int imgLines = helpImages[Integer.parseInt(tokens[k].substring(7))].height / BitmapFont.getHeight2() + 1;
                    int n = 1;
                    while (n < imgLines) {
                        // "_img+" marks a row covered by the image above it. The row draws nothing
                        // and tells navigateText not to stop the page there.
                        textLines[++lineCount] = "_img+";
                        n++;
                    }
                    lineCount++;
                    lineWidth = 0;
                } else {
                    // normal word: check fit, then append to textLines at current index
                    int wordWidth = lineWidth + BitmapFont.getStringWidth(tokens[k] + " ");
                    if (wordWidth > textArea[2]) {
                        // word doesn't fit → wrap to next line
                        lineCount++;
                        lineWidth = BitmapFont.getStringWidth(tokens[k] + " ");
                        textLines[lineCount] = textLines[lineCount] + tokens[k] + " ";
                    } else {
                        lineWidth = wordWidth;
                        textLines[lineCount] = textLines[lineCount] + tokens[k] + " ";
                    }
                }
                k++;
            }
            // how many lines can fit on screen
            visibleLines = textArea[3] / BitmapFont.getHeight2();
            System.gc();
            GameScreen.animFrame = 100;
            Main.screen.flush();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            GameScreen.loadingVisible = false;
            GameScreen.state = savedState;
            Main.lastFrameTime = System.currentTimeMillis();
        }
        // true once the page is closed with fire/left soft
        if (navigateText(true) == 0) {
            return true;
        }
        return false;
    }

    // loadStats — build and display the end-level statistics screen
    public static boolean loadStats() {
        if (textLines == null) {
            hasSecondColumn = true;
            title = GameScreen.resultText;
            textLines = new String[16];
            secondColumn = new String[16];
            int i = 0;
            while (i < textLines.length) {
                textLines[i] = "";
                secondColumn[i] = "";
                i++;
            }
            boolean win = GamePlay.isBoardClear();
            // line 0: level name centered
            textLines[0] = padCentered(textArea[2], GameScreen.worldNames[GamePlay.worldIndex], ' ');
            textLines[2] = "  " + GameScreen.resultLabels[0] + ":";
            // line 4: score gained since the last tally
            textLines[4] = GameScreen.resultLabels[1];
            secondColumn[4] = "" + (GamePlay.score - GamePlay.talliedScore);
            // level bonus: (maxLevel + clearedBonus) * 100
            int levelBonus = (GamePlay.maxLevelReached + (GamePlay.levelCleared ? 1 : 0)) * 100;
            textLines[5] = GameScreen.resultLabels[2];
            secondColumn[5] = "" + levelBonus;
            // clear bonus: 5000 if board fully cleared + 250 if level cleared
            int clearBonus = (win ? 5000 : 0) + (GamePlay.levelCleared ? 250 : 0);
            textLines[6] = GameScreen.resultLabels[3];
            secondColumn[6] = "" + clearBonus;
            // line 8: total = gained score + clear bonus + level bonus
            textLines[8] = GameScreen.resultLabels[4];
            // This must use the same values as the addition below, so the shown total equals what
            // is added to score.
            secondColumn[8] = "" + (GamePlay.score - GamePlay.talliedScore + clearBonus + levelBonus);
            textLines[10] = "  " + GameScreen.resultLabels[5] + ":";
            textLines[12] = GameScreen.resultLabels[6];
            secondColumn[12] = "" + GamePlay.bricksDestroyed;
            textLines[13] = GameScreen.resultLabels[7] + ":";
            secondColumn[13] = "" + levelBonus;
            textLines[14] = GameScreen.resultLabels[8];
            secondColumn[14] = GamePlay.levelCleared ? GameScreen.yesLabel : GameScreen.noLabel;
            // accumulate total score into GamePlay.score
            GamePlay.talliedScore = GamePlay.score += clearBonus + levelBonus;
            visibleLines = textArea[3] / BitmapFont.getHeight2();
            System.gc();
        }
        // true once the page is closed with fire/left soft
        if (navigateText(true) == 0) {
            return true;
        }
        return false;
    }

    // loadAbout — build and display the about/credits screen
    public static boolean loadAbout() {
        if (textLines == null) {
            visibleLines = textArea[3] / BitmapFont.getHeight2();
            title = GameScreen.aboutText;
            // logo takes 1 + imageHeight / lineHeight lines
            int logoLines = 1 + helpImages[0].height / BitmapFont.getHeight2();
            if ((logoImage = GameScreen.loadImage("/res/alogo")) != null) {
                logoLines = 1 + logoImage.getHeight() / BitmapFont.getHeight2();
            }
            int infoLines = 4;
            // Short screens reserve 8 info lines instead of 4, leaving room for the line that
            // splits in two.
            if (Screen.height < 128) {
                infoLines = 8;
            }
            // The array holds at least one full page, so the centring offset above stays inside
            // it.
            textLines = new String[logoLines + infoLines < visibleLines ? visibleLines : logoLines + infoLines];
            int i = 0;
            while (i < textLines.length) {
                textLines[i] = " ";
                i++;
            }
            // center the content vertically when it is shorter than the page
            int start2 = logoLines + infoLines < visibleLines ? visibleLines - (logoLines + infoLines) >> 1 : 0;
            textLines[start2] = "_img_c_0";
            int j = 0;
            int k = 1;
            while (k < logoLines) {
                textLines[start2 + k] = "_img+";
                k++;
            }
            // read version from MIDlet descriptor
            String version;
            // Falls back to "1.0.0" when the descriptor has no MIDlet-Version.
            if ((version = Main.instance.getAppProperty("MIDlet-Version")) == null) {
                version = "1.0.0";
            }
            j = start2 + logoLines;
            // line 1: game name
            textLines[j] = padCentered(textArea[2], "BALL RUSH 2 XMAS", ' ');
            // line 2: version
            textLines[j + 1] = padCentered(textArea[2], GameScreen.versionText + " " + version, ' ');
            // line 3 (or 3+4): support email, split if too wide for single line
            if (BitmapFont.getStringWidth("SUPPORT@STUDIO.EXAMPLE") < textArea[2]) {
                textLines[j + 2] = padCentered(textArea[2], "SUPPORT@STUDIO.EXAMPLE", ' ');
            } else {
                textLines[j + 2] = padCentered(textArea[2], "SUPPORT@", ' ');
                textLines[j + 3] = padCentered(textArea[2], "STUDIO.EXAMPLE", ' ');
            }
        }
        // true once the page is closed with fire/left soft
        if (navigateText(true) == 0) {
            return true;
        }
        return false;
    }

    // loadHighScores — read high scores from RMS, falling back to defaults if none exist
    public static void loadHighScores() {
        hiScoreNames = null;
        hiScoreValues = null;
        System.gc();
        if (!readHighScores()) {
            String defaultNames = "ZEUS,POSEIDON,HADES,ATHENA,APOLLO,ARES,HERMES,APHRODITE,DEMETRA,HERACLES";
            hiScoreNames = Config.split(defaultNames, ',');
            hiScoreValues = new int[hiScoreNames.length];
            int i = 0;
            while (i < hiScoreNames.length) {
                // default value decreases by 10 per rank: 100, 90, 80, ...
                hiScoreValues[i] = 100 - i * 10;
                // With the feature off, the default table holds empty names and zero scores.
                if (!GameScreen.highScoreEnabled) {
                    // if high score feature is disabled, empty all entries
                    hiScoreNames[i] = "";
                    hiScoreValues[i] = 0;
                }
                i++;
            }
            GameScreen.gcAndYield();
        }
        visibleLines = textArea[3] / BitmapFont.getHeight2();
    }

    // addHighScore — insert a score before the first lower entry (or replace the last one) and save
    public static void addHighScore(String name, int score) {
        // A new score goes before the first strictly lower entry, so a tie is placed after the
        // existing equal scores. The lists shift down one place and the last entry drops off. The
        // lists must already be loaded and non-empty.
        for (int i = 0; i < hiScoreNames.length - 1; i++) {
            if (hiScoreValues[i] < score) {
                System.arraycopy(hiScoreValues, i, hiScoreValues, i + 1, hiScoreValues.length - i - 1);
                System.arraycopy(hiScoreNames, i, hiScoreNames, i + 1, hiScoreNames.length - i - 1);
                hiScoreNames[i] = name;
                hiScoreValues[i] = score;
                saveHighScores();
                return;
            }
        }
        // Reached when no entry before the last one is lower. The last slot is overwritten without
        // comparing against it.
        hiScoreNames[hiScoreNames.length - 1] = name;
        hiScoreValues[hiScoreNames.length - 1] = score;
        saveHighScores();
    }

    // showHighScores — populate text lines from loaded high score data
    public static void showHighScores() {
        if (hiScoreNames == null) {
            loadHighScores();
        }
        hasSecondColumn = true;
        title = GameScreen.scoreLabel;
        textLines = new String[hiScoreNames.length];
        secondColumn = new String[hiScoreNames.length];
        int i = 0;
        while (i < hiScoreNames.length) {
            // each line: rank number + name, second column: score value
            textLines[i] = "" + (i + 1) + "." + hiScoreNames[i];
            secondColumn[i] = "" + hiScoreValues[i];
            i++;
        }
        visibleLines = textArea[3] / BitmapFont.getHeight2();
    }

    // runHighScores — high scores screen: load if needed, then navigate
    public static int runHighScores() {
        // The table is reloaded from the record store each time the page is opened, not on every
        // frame.
        if (textLines == null) {
            loadHighScores();
            showHighScores();
        }
        // same result codes as navigateText
        return navigateText(true);
    }

    // readHighScores — read high score data from RMS record 1; returns true if data exists
    private static boolean readHighScores() {
        RecordStore rs = null;
        boolean success = false;
        try {
            rs = RecordStore.openRecordStore("hs", true);
            if (rs.getNumRecords() != 0) {
                // read format: [numEntries][name1UTF, score1][name2UTF, score2]...
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                // The entry count is a single byte. At end of stream read() returns -1, the array
                // allocation throws, and the catch turns that into a false result, so defaults are
                // used.
                int count = in.read();
                hiScoreNames = new String[count];
                hiScoreValues = new int[count];
                int i = 0;
                while (i < count) {
                    hiScoreNames[i] = in.readUTF();
                    hiScoreValues[i] = in.readInt();
                    i++;
                }
                in.close();
                // Reached only after every entry was read. A partial read leaves success false and
                // loadHighScores replaces the arrays with defaults.
                success = true;
            }
        } catch (Exception ex) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
                GameScreen.gcAndYield();
            }
        }
        return success;
    }

    // saveHighScores — write high score data to RMS record 1
    private static void saveHighScores() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("hs", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // write entry count
            out.write(hiScoreNames.length);
            // write each (name, score) pair
            int i = 0;
            while (i < hiScoreNames.length) {
                out.writeUTF(hiScoreNames[i]);
                out.writeInt(hiScoreValues[i]);
                i++;
            }
            byte[] data = baos.toByteArray();
            // update existing record or append if DB is empty
            if (rs.getNumRecords() != 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            // Exceptions are swallowed, so a failed save leaves the in-memory table changed but
            // unsaved.
            out.close();
        } catch (Exception ex) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
                GameScreen.gcAndYield();
            }
        }
    }

    // drawNameEntry — draw the name entry screen: score lines, player name with cursor
    public static void drawNameEntry(Graphics g) {
        if (scoreLines == null) {
            title = GameScreen.scoreLabel;
            scoreLines = new String[4];
            scoreLines[0] = GameScreen.resultLabels[0] + ": " + GamePlay.score;
            scoreLines[1] = "";
            scoreLines[2] = GameScreen.enterNameLabel + ":";
        }
        drawBackground(g);
        drawLeftSoftKey(g, GameScreen.okLabel);
        drawRightSoftKey(g, GameScreen.deleteLabel);
        int centerX = Screen.width >> 1;
        int lineHeight = BitmapFont.getHeight2();
        // vertically center the 4 lines (score, blank, prompt, player name)
        int startY = textArea[1] + ((visibleLines - 4) * lineHeight >> 1);
        // The pending multi-tap character is shown appended before it is committed.
        scoreLines[3] = playerName + currentChar();
        int i = 0;
        int currentY = startY;
        while (i < scoreLines.length) {
            BitmapFont.drawString(g, scoreLines[i], centerX, currentY, 17);
            // The cursor shows only when no character is pending, on 4 of every 8 frames. It sits
            // after the centred name, half the name's width right of centre.
            if (i == 3 && ((currentChar().length() == 0 ? 1 : 0) & ((++cursorFrame & 7) < 4 ? 1 : 0)) != 0) {
                BitmapFont.drawString(g, "|", centerX + (BitmapFont.getStringWidth(scoreLines[3]) >> 1), currentY, 20);
            }
            i++;
            currentY += lineHeight;
        }
    }

    // currentChar — get the current multi-tap character for the last pressed key
    private static String currentChar() {
        String ch = "";
        int keyIndex = 0;
        if (lastKey != 0) {
            // map key codes '1'-'9' to 1-9 and '0' to 10
            switch (lastKey) {
                case 48: {
                    keyIndex = 10;
                    break;
                }
                case 49: {
                    keyIndex = 1;
                    break;
                }
                case 50: {
                    keyIndex = 2;
                    break;
                }
                case 51: {
                    keyIndex = 3;
                    break;
                }
                case 52: {
                    keyIndex = 4;
                    break;
                }
                case 53: {
                    keyIndex = 5;
                    break;
                }
                case 54: {
                    keyIndex = 6;
                    break;
                }
                case 55: {
                    keyIndex = 7;
                    break;
                }
                case 56: {
                    keyIndex = 8;
                    break;
                }
                case 57: {
                    keyIndex = 9;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // cycle through the character set for the key based on rapid-press count
        if (((keyIndex > 0 ? 1 : 0) & ((keyIndex < 11) ? 1 : 0) & ((keyRepeatIndex >= 0) ? 1 : 0)) != 0) {
            // The press count cycles through the key's characters. With key 2 ("ABC2"), presses
            // one to five give A, B, C, 2, A. Index 0 ("ENG") is never reached, because keyIndex
            // is always 1 to 10 here.
            ch = ch + keyCharSets[keyIndex].charAt(keyRepeatIndex % keyCharSets[keyIndex].length());
        }
        return ch;
    }

    // updateNameEntry — handle key input for name entry
    // returns true when name entry is complete (OK pressed)
    public static boolean updateNameEntry() {
        // On the first call of an entry, a key code left over from the previous screen is dropped
        // so it is not typed. scoreLines are rebuilt with the current score.
        if (nameInitialized) {
            KeyState.lastKey = 0;
            nameInitialized = false;
            scoreLines = null;
        }
        if (!KeyState.anyHeld) {
            KeyState.lastKey = 0;
        }
        // timeout: when expired, auto-commit current character
        if (blinkTimer < 1) {
            playerName = playerName + currentChar();
            keyRepeatIndex = -1;
            lastKey = 0;
            blinkTimer = keyRepeatDelay;
        }
        if (KeyState.lastKey != 0 && blinkTimer > 0) {
            // Pressing the same key again within the delay advances the cycle and restarts the
            // timer instead of committing.
            if (lastKey == KeyState.lastKey) {
                keyRepeatIndex++;
                blinkTimer = keyRepeatDelay;
            } else {
                // A different key first commits the character pending from the previous key, then
                // starts a new cycle at its first character.
                playerName = playerName + currentChar();
                keyRepeatIndex = 0;
                lastKey = KeyState.lastKey;
                blinkTimer = keyRepeatDelay;
            }
        }
        if (KeyState.rightSoftHeld) {
            // delete (backspace): first commit pending char, then remove last character
            GameScreen.clearKeys();
            // The pending character is committed first, so delete removes the character just being
            // chosen rather than the one before it.
            playerName = playerName + currentChar();
            keyRepeatIndex = -1;
            lastKey = 0;
            blinkTimer = keyRepeatDelay;
            if (playerName.length() > 0) {
                playerName = playerName.substring(0, playerName.length() - 1);
            }
        }
        // truncate name to max length
        if (playerName.length() > maxNameLength) {
            playerName = playerName.substring(0, maxNameLength);
        }
        // left soft: OK → finish, falling back to the default name when empty
        if (KeyState.leftSoftHeld) {
            GameScreen.clearKeys();
            if (playerName.length() == 0) {
                playerName = "NEMO";
            }
            // Re-arms the reset for the next name entry.
            nameInitialized = true;
            return true;
        }
        blinkTimer--;
        KeyState.lastKey = 0;
        GameScreen.clearKeys();
        return false;
    }

    // wrapText — split a long string into lines that fit within maxWidth pixels
    // words are split on spaces, and the font is used for width measurement
    public static String[] wrapText(int maxWidth, String text) {
        Vector result = new Vector();
        String currentLine = "";
        boolean done = false;
        int lastPos = 0,
                t = 0,
                currentLineWidth = 0;
        while (!done) {
            // find next space
            int spaceIdx;
            // With no space left, the rest of the text is the final word and done ends the loop
            // once it is placed.
            if ((spaceIdx = text.indexOf(' ', lastPos)) == -1) {
                spaceIdx = text.length();
                done = true;
            }
            String word = text.substring(lastPos, spaceIdx);
            int newWidth;
            // The first word on a line is measured without a leading space, so a line never starts
            // with a space.
            if (currentLineWidth == 0) {
                // first word on a line: no leading space needed
                newWidth = currentLineWidth + BitmapFont.getStringWidth(word);
            } else {
                // subsequent word: include preceding space in width check
                newWidth = currentLineWidth + BitmapFont.getStringWidth(" " + word);
            }
            if (newWidth <= maxWidth) {
                // word fits on current line
                if (currentLineWidth == 0) {
                    currentLine = currentLine + word;
                } else {
                    currentLine = currentLine + " " + word;
                }
                currentLineWidth = newWidth;
                if (done) {
                    addLine(result, currentLine);
                }
            } else {
                // line is full → flush it, start a new line
                addLine(result, currentLine);
                // A single word wider than maxWidth is cut one character at a time until the
                // prefix fits. done is cleared so the rest of the word is handled on the next
                // pass, even when this was the last word.
                if ((t = BitmapFont.getStringWidth(word)) > maxWidth) {
                    // word too long even alone: hard-break it
                    while (t > maxWidth) {
                        spaceIdx--;
                        word = text.substring(lastPos, spaceIdx);
                        t = BitmapFont.getStringWidth(word);
                        done = false;
                    }
                    // This extra decrement cancels the +1 applied to lastPos below. Scanning then
                    // resumes at the first character not placed on this line, so no character is
                    // skipped.
                    spaceIdx--;
                }
                currentLine = word;
                currentLineWidth = BitmapFont.getStringWidth(word);
                if (done) {
                    addLine(result, currentLine);
                }
            }
            lastPos = spaceIdx + 1;
        }
        String[] array = new String[result.size()];
        result.copyInto(array);
        return array;
    }

    // addLine — add a line to the vector, handling embedded newlines (each '\n' ends a line)
    private static void addLine(Vector vector, String line) {
        int idx = 0;
        while ((idx = line.indexOf(10)) != -1) {
            String part = line.substring(0, idx);
            vector.addElement(part);
            if (part.length() > 0) {
                // append empty line after a non-empty newline-terminated line
                vector.addElement("");
            }
            line = line.substring(idx + 1, line.length());
        }
        vector.addElement(line);
    }

    // drawLines — draw a text page with yes/no labels
    public static void drawLines(Graphics g, String[] lines) {
        drawLinesWithKeys(g, lines, GameScreen.yesLabel, GameScreen.noLabel);
    }

    // drawLinesWithKeys — core text page renderer with custom left/right soft key labels
    public static void drawLinesWithKeys(Graphics g, String[] lines, String leftLabel, String rightLabel) {
        // The short layout is used while the lines' total height is under a third of the panel's
        // right edge X. The first line starts at the text area's vertical middle.
        if (lines.length * BitmapFont.getHeight2() < (panelArea[0] + panelArea[2]) / 3) {
            // short text: draw it directly from the middle of the text area
            drawBackground(g);
            int i = 0;
            while (i < Screen.width) {
                GameScreen.borders[1].draw(g, i, Screen.height - GameScreen.borders[1].height);
                i += GameScreen.borders[1].width;
            }
            drawLeftSoftKey(g, leftLabel);
            drawRightSoftKey(g, rightLabel);
            int j = 0;
            while (j < lines.length) {
                BitmapFont.drawString(g, lines[j], textArea[0] + (textArea[2] >> 1), textArea[1] + (textArea[3] >> 1) + BitmapFont.getHeight2() * j, 17);
                j++;
            }
        } else {
            // if text is too tall, fall back to paginated text browser
            textLines = lines;
            visibleLines = textArea[3] / BitmapFont.getHeight2();
            drawTextPage(g, leftLabel, rightLabel);
        }
    }

    // handleBack — check if fire, left soft, or right soft is held to exit the current screen;
    // returns 0=no exit, 1=left/fire exit, 2=right soft exit
    public static int handleBack() {
        // clear keys and return exit mode when any key for this screen is pressed
        int exitCode = 0;
        // The right soft key takes priority when it is held together with fire or the left soft
        // key.
        if (KeyState.fireHeld | KeyState.leftSoftHeld | KeyState.rightSoftHeld) {
            exitCode = KeyState.rightSoftHeld ? 2 : 1;
            // Clearing the page makes the next text loader rebuild it.
            textLines = null;
            GameScreen.clearKeys();
            GameScreen.gcAndYield();
        }
        return exitCode;
    }
}
