/*
 * Runs the application's screen flow. loadResources reads one config, shows timed splash images,
 * wraps dialog texts, builds the main, option and world menus and restores saved settings, leaving
 * the shared static state at 7. After that, render and update dispatch on state each frame, and
 * the code sets state directly when moving between menus, gameplay, dialogs and SMS screens.
 * render never loads anything: when a menu or game screen lacks its resources it sets a pending
 * flag, and the next update frees the other resource set, collects garbage and loads. Settings,
 * unlocked worlds and the player name go into one record-store record that loadSaveData and
 * saveData must read and write in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static, so render, update and pause read and write the same fields that the
 * static helpers change; only checksumEnabled and lastChoice belong to the instance.
 */
final class GameScreen {
  
    /**
     * Set by the constructor so other code can reach the one screen object.
     */
    static GameScreen instance; 
    /**
     * Starts as Main.tickMs at class initialisation; loadResources then replaces it with
     * GAME_DRAW_TICK.
     */
    private static int drawTick = Main.tickMs;
    /**
     * Replaced by GAME_PROCESS_TICK and used as the divisor for GamePlay.speedUpInterval, so the
     * config value must not be zero.
     */
    static int processTick = Main.tickMs;
    /**
     * Holds the start timestamp while update runs and, once update finishes normally, the time
     * update took in milliseconds.
     */
    private static long drawTimer = 0; 
    /**
     * A sound's position in this array is the id passed to SoundPlayer.play, so id 0 is the first
     * entry, which update starts after its delay.
     */
    private static final String[] soundNames = new String[] { "/res/intro", "/res/game_start", "/res/in_the_end", "/res/game_over", "/res/snd_hit_01", "/res/snd_bomb", "/res/snd_tel", "/res/snd_no", "/res/snd_hit_02", "/res/snd_hit_ice", "/res/snd_hit_db" };
    static SoundPlayer sound;
    /**
     * Read from SOUND_PRIORITY and applied to each new SoundPlayer, so a player rebuilt after
     * pause keeps the same priority.
     */
    private static String soundPriority = "";
    /**
     * When true, pause stops sound at once; when false, it leaves the stop to the next update
     * through soundStopPending.
     */
    private static boolean stopSndInPause = true;
    private static boolean soundStopPending = false;
    /**
     * Asks update to restart sound 0 once more than one second has passed; set at startup, after
     * pause and when sound is switched on in options.
     */
    static boolean soundOffPending = false;
    /**
     * Read from reinitSndInPause; when true, each pause asks update to rebuild the SoundPlayer.
     */
    private static boolean reinitSndInPause = false;
    private static boolean reinitSndPending = false;
    /**
     * When true, playSound stops whatever is playing before it starts a new sound.
     */
    private static boolean stopSndOnLoad = false;
    /**
     * A value of -1 means the one-second restart delay has not started; otherwise it holds the
     * time that the delay began.
     */
    private static long soundOffStart = -1;
    /**
     * Selects what render draws and what update runs. For example, 0 is the loading bar, 1 and 2
     * are splash screens, 6 is gameplay, 7 the main menu, 8 options, 9 the world menu, and 13 to
     * 21 are text dialogs.
     */
    static int state = 0; 
    /**
     * The state entered after the world menu confirms a choice or after the stats screen (state
     * 11) finishes; the world menu resets it to 7 after use.
     */
    static int nextState = 0;
    /**
     * Default SMS text and number for unlocking a world; loadResources replaces both when the
     * config has SBLNum.
     */
    private static String sblText = "life++";
    private static String sblNum = "4445";
    private static long startTime;
    private static Image background;
    private static Image platformLogo;
    private static Image headerImage;
    private static Image[] progressBars;
    /**
     * Fill colour behind the provider splash in state 2, read from ProvColor.
     */
    private static int providerColor = 0;
    private static MenuScreen mainMenu;
    static MenuScreen optionMenu;
    static MenuScreen worldMenu;
    /**
     * Label of the last option-menu item, taken from its first text.
     */
    static String backLabel;
    static String noLabel;
    static String yesLabel;
    static String versionText;
    static String okLabel;
    static String cancelLabel;
    static String deleteLabel;
    static String enterNameLabel;
    static String[] worldNames;
    static String[] resultLabels;
    static String helpText;
    static String aboutText;
    static String resultText;
    static String scoreLabel;
    private static String[] wapOpenItems;
    private static String[] quitAppItems;
    private static String[] quitGameItems;
    static String task0Text;
    static String task1Text;
    private static String[] sendSmsItems;
    private static String[] sblItems;
    static String buyLabel;
    private static String[] sblFailItems;
    private static String[] smsOkItems;
    private static String[] smsFailItems;
    private static String smsNumber;
    private static String smsPrefix;
    private static String[] helpItems;
    /**
     * Cleared when C32 is 0; when set, score SMS messages get a "++" marker (without PartnerID)
     * and a Hasher suffix.
     */
    private boolean checksumEnabled = true;
    /**
     * Divided by 14 in render to choose how many progress segments are lit; this file only reads
     * it.
     */
    static int animFrame = 0;
    /**
     * State 0 draws nothing until this is true.
     */
    static boolean loadingVisible = false;
    private static boolean gameLoadPending = false;
    private static boolean menuLoadPending = false;
    /**
     * From LAG; when set, update skips unloading the other resource set before it loads menus or
     * gameplay.
     */
    private static boolean lagMode = false;
    static Sprite[] borders; 
    /**
     * Answer from the quit-game dialog: 1 for yes, 0 for no, and -1 after a pause. The main menu's
     * new-game item asks for confirmation again unless it is 1.
     */
    private int lastChoice = -1;
    static boolean aspectNormal = true;
    /**
     * Set by pause so that state 0 repaints its background once, chosen by subState.
     */
    private static boolean redrawPending = false;
    /**
     * In state 0, chooses the background to redraw: 3 draws the header, 6 the main menu over
     * bubbles, and 4 the bubbles alone.
     */
    static int subState = 0;
    private static String wapLink;
    private static String exitUrl;
    /**
     * True when HURL holds something other than its own key name; this sends the high-score flow
     * to the exit-link dialog (state 17) instead of the list (state 5).
     */
    private static boolean hasHurl = false;
    /**
     * Set when SBL purchase settings were found; only then does choosing a locked world open the
     * purchase dialog.
     */
    static boolean sblAvailable = false;
    static boolean highScoreEnabled = true;
    /**
     * Set at the very end of loadResources, so a pause that comes earlier skips the sound and menu
     * handling that needs the loaded objects.
     */
    private static boolean started = false;

    /**
     * State 0 keeps render down to the optional loading bar until loadResources sets other states.
     */
    GameScreen() {
        instance = this;
        state = 0; 
    }


    private static void initSound() {
        // Each call builds a new player, so the previous one must already have been released.
        sound = new SoundPlayer(soundNames);
        sound.setPriority(soundPriority);
        System.out.println("initSnd");
    }

  
    /**
     * Runs once, in phases. Each phase sets state and calls Main.screen.flush so its picture shows
     * before slow work continues. Start times bracket each splash so it stays up for at least 1500
     * ms, and each splash image is nulled and garbage collected before the next one loads. The
     * method ends in state 7 with soundOffPending set, so update starts the first sound one second
     * later.
     */
    final void loadResources() {
        startTime = System.currentTimeMillis(); 
        Config config = new Config("/res/cfg.dat", true);
        providerColor = config.getInt("ProvColor", 0xFFFFFF); 
        BitmapFont.useSystemFont = config.getInt("DFVAL", 0) == 1;
        BitmapFont.load(Main.instance, "/res/");
        // If a provider image exists it is shown first in state 2 on providerColor; otherwise the
        // other splash is shown in state 1 on white.
        if ((background = loadImage("/res/prov")) != null) {
            state = 2;
        } else {
            background = loadImage("/res/herocraft"); 
            state = 1; 
        }
        Main.screen.flush();
        aspectNormal = config.getInt("ASP_NORM", 0) == 0;
        // Frame, unlit segment and lit segment images. A failed load leaves later entries null,
        // and render checks only the frame entry.
        progressBars = new Image[3]; 
        try {
            progressBars[0] = PackLoader.load("progressBar", "/res/progress.pack");
            progressBars[1] = PackLoader.load("progressBarOff", "/res/progress.pack");
            progressBars[2] = PackLoader.load("progressBarOn", "/res/progress.pack");
        } catch (Exception ex) {
        }
        soundPriority = config.getString("SOUND_PRIORITY");
        stopSndOnLoad = config.getInt("bStopSnd", 0) == 1;
        initSound();
        Main.sleepTime = config.getInt("SLP_TIME", 3000);
        drawTick = config.getInt("GAME_DRAW_TICK", 30);
        processTick = config.getInt("GAME_PROCESS_TICK", 30);
        // Counts process ticks in 30 seconds; for example, a 30 ms tick gives 30000 / 30 = 1000.
        GamePlay.speedUpInterval = 30000 / processTick;
        stopSndInPause = config.getInt("stopSndInPause", 1) == 1;
        reinitSndInPause = config.getInt("reinitSndInPause", 0) == 1;
        Main.tickMs = config.getInt("TICK", 70);
        KeyState.softLeftCode = config.getInt("LSK1", -6);
        KeyState.softLeftAlt = config.getInt("LSK2", 0);
        KeyState.softRightCode = config.getInt("RSK1", -7);
        KeyState.softRightAlt = config.getInt("RSK2", 0);
        resultLabels = Config.split(config.getString("STR_RESULTS"), ';');
        helpText = config.getString("STR_HELP");
        aboutText = config.getString("STR_ABOUT");
        resultText = config.getString("STR_RESULT");
        scoreLabel = config.getString("STR_SCORE");
        noLabel = config.getString("STR_NO");
        yesLabel = config.getString("STR_YES");
        versionText = config.getString("STR_VERSION");
        okLabel = config.getString("STR_OK");
        // The result is read and thrown away.
        config.getString("STR_LOADING");
        cancelLabel = config.getString("STR_CANCEL");
        deleteLabel = config.getString("STR_DELETE");
        enterNameLabel = config.getString("STR_ENTER_NAME");
        task0Text = config.getString("STR_TASK_0");
        task1Text = config.getString("STR_TASK_1");
        worldNames = Config.split(config.getString("WORLD_NAME"), ';');
        MenuScreen.redrawAllowed = config.getInt("REDRAW_INFO", 1) == 1;
        lagMode = config.getInt("LAG", 0) != 0;
        Screen.wapJava = config.getInt("WapJava", 0) == 1;
        SmsSender.enabled = config.getInt("SmsJava", 0) == 1;
        smsPrefix = config.getString("SMS_PREFIX");
        String sendSmsRaw = config.getString("STR_SEND_SMS");
        // A '#' in the config text becomes a line break before the text is wrapped for the SMS
        // dialog.
        String sendSmsStr = sendSmsRaw.replace('#', '\n');
        String mcc = System.getProperty("System.MCC");
        // CMCC lists network country codes separated by '|'. The index of the one matching
        // System.MCC picks the SMS prefix and message variant. For example, CMCC "250|255",
        // SMS_PREFIX "A|B" and MCC "255" give index 1 and prefix "B".
        String[] cmccs = Config.split(config.getString("CMCC"), '|');
        String[] prefixes = null; 
        if (smsPrefix.indexOf("|") != -1) {
            prefixes = Config.split(smsPrefix, '|');
        }
        String[] msgVariants = null; 
        if (sendSmsStr.indexOf("|") != -1) {
            msgVariants = Config.split(sendSmsStr, '|');
        }
        boolean hasCmccList = true;
        // A split that yields one empty entry counts as no list, so the SMS settings stay as
        // configured and SMS is not disabled.
        if (cmccs.length == 1 && cmccs[0].equals("")) {
            hasCmccList = false;
        }
        if (hasCmccList) {
            boolean mccFound = false; 
            for (int idx = 0; idx < cmccs.length; idx++) {
                if (cmccs[idx].equals(mcc)) {
                    if (prefixes != null) {
                        // The prefix is replaced only when both lists have the same length. A
                        // message list shorter than the index falls back to its first variant, and
                        // variants are applied only when the prefix held several values.
                        if (cmccs.length == prefixes.length) {
                            smsPrefix = prefixes[idx];
                        }
                        if (msgVariants != null) {
                            if (idx < msgVariants.length) {
                                sendSmsStr = msgVariants[idx];
                            }
                            else {
                                sendSmsStr = msgVariants[0];
                            }
                        }
                    }
                    mccFound = true;
                    break;
                }
            }
            // When a country list exists but the phone's MCC is not in it, score SMS sending is
            // switched off.
            if (!mccFound) {
                SmsSender.enabled = false;
            }
        }
        wapLink = config.getString("WapLink");
        String wapUjad = config.getString("WAP_UJAD");
        // WAP_UJAD can name an application property that replaces WapLink; the literal values
        // "FALSE" or "WAP_UJAD" mean no override, and a missing property keeps WapLink.
        if (!wapUjad.equals("FALSE") && !wapUjad.equals("WAP_UJAD")) {
            String prop = Main.instance.getAppProperty(wapUjad);
            if (prop != null) {
                wapLink = prop;
            }
        }
        exitUrl = config.getString("HURL");
        if (!exitUrl.equals("HURL")) {
            hasHurl = true;
        }
        if (config.getInt("DFHS", 1) == 0) {
            highScoreEnabled = false;
        }
        // The result is read and thrown away.
        config.getInt("MB", Layout.pathSteps.length); 
        // startTime now holds the time the loading took. For example, after 400 ms of loading the
        // provider splash sleeps 1100 ms more; when the provider splash was not shown there is no
        // wait here.
        startTime = System.currentTimeMillis() - startTime; 
        if (startTime < 1500L & state == 2) {
            try {
                Thread.sleep(1500L - startTime);
            } catch (InterruptedException ex) {
            }
        }
        // Leaving the splash state before nulling the image lets the garbage collection below free
        // it.
        state = 0;
        background = null;
        System.gc();
        startTime = System.currentTimeMillis();
        // This second splash is always shown, again for at least 1500 ms.
        background = loadImage("/res/herocraft"); 
        state = 1; 
        Main.screen.flush();
        startTime = System.currentTimeMillis() - startTime;
        if (startTime < 1500L) {
            try {
                Thread.sleep(1500L - startTime);
            } catch (InterruptedException ex) {
            }
        }
        state = 0;
        background = null;
        System.gc();
        // State 3 with subState 3 draws the header screen while menus and texts are built;
        // subState also makes a later paused state 0 redraw the same screen.
        state = 3;
        subState = 3;
        background = loadImage("/res/back");
        platformLogo = loadImage("/res/platform");
        try {
            headerImage = PackLoader.load("header0", "/res/menu.pack");
        } catch (Exception ex) {
        }
        Main.screen.flush();
        state = 0; 
        borders = new Sprite[3];
        try {
            borders[0] = new Sprite(PackLoader.load("border-v", "/res/game.pack")); 
            borders[1] = new Sprite(PackLoader.load("border-h", "/res/game.pack")); 
            borders[2] = new Sprite(PackLoader.load("borderV", "/res/game.pack")); 
        } catch (Exception ex) {
        }
        // Must run before the wrapText calls, which wrap lines to MenuScreen.textArea[2].
        MenuScreen.layout(false);
        quitGameItems = MenuScreen.wrapText(MenuScreen.textArea[2], config.getString("STR_QUIT_GAME")); 
        wapOpenItems = MenuScreen.wrapText(MenuScreen.textArea[2], config.getString("STR_WAP_OPEN")); 
        quitAppItems = MenuScreen.wrapText(MenuScreen.textArea[2], config.getString("STR_QUIT_APP")); 
        sendSmsItems = MenuScreen.wrapText(MenuScreen.textArea[2], sendSmsStr); 
        // The purchase block runs only when SBLNum is present. With no SBL_SMSC, or "n/a", single
        // values are used; otherwise the phone's SMSC number chooses one value from each '|' list.
        if (config.values.get("SBLNum") != null) {  
            String smscList = (String) config.values.get("SBL_SMSC");
            if (smscList != null && smscList.equals("n/a")) {
                smscList = null;
            }
            if (smscList == null) {
                String cost = config.getString("SBLCost");
                String[] parts = Config.split(config.getString("STR_SBL_Text"), '{');
                // STR_SBL_Text is split at '{' and the cost goes where the placeholder was. For
                // example, "Pay {0} now" gives "Pay " and "0} now", the first two characters are
                // dropped, and the result is "Pay " + cost + " now".
                parts[1] = parts[1].substring(2);
                sblItems = MenuScreen.wrapText(MenuScreen.textArea[2], parts[0] + cost + parts[1]);
                sblNum = config.getString("SBLNum");
                sblText = config.getString("SBLText");
                buyLabel = config.getString("STR_BUY");
                sblAvailable = true;
            } else {
                String[] smscPrefixes = Config.split(smscList, '|');
                String carrierStr = System.getProperty("wireless.messaging.sms.smsc");
                // A leading '+' is removed so that the SMSC number can be compared with digit
                // prefixes.
                if (carrierStr.startsWith("+")) {
                    carrierStr = carrierStr.substring(1);
                }
                // The loop does not break, so if several prefixes match, the last match sets the
                // number, text and cost.
                for (int idx = 0; idx < smscPrefixes.length; idx++) {
                    if (carrierStr.startsWith(smscPrefixes[idx])) {
                        String[] nums = Config.split(config.getString("SBLNum"), '|');
                        String[] texts = Config.split(config.getString("SBLText"), '|');
                        String[] costs = Config.split(config.getString("SBLCost"), '|');
                        String[] parts = Config.split(config.getString("STR_SBL_Text"), '{');
                        // Only one character of the text after '{' is dropped here before the
                        // indexed cost is put in.
                        parts[1] = parts[1].substring(1);
                        sblItems = MenuScreen.wrapText(MenuScreen.textArea[2], parts[0] + costs[idx] + parts[1]);
                        sblNum = nums[idx];
                        sblText = texts[idx];
                        buyLabel = config.getString("STR_BUY");
                        sblAvailable = true;
                    }
                }
            }
        }
        smsOkItems = MenuScreen.wrapText(MenuScreen.textArea[2], config.getString("STR_SMS_OK")); 
        smsFailItems = MenuScreen.wrapText(MenuScreen.textArea[2], config.getString("STR_SMS_FL")); 
        sblFailItems = MenuScreen.wrapText(MenuScreen.textArea[2], config.getString("STR_SBL_FAIL")); 
        smsNumber = config.getString("SmsNumb");
        if (config.getInt("C32", 1) == 0) {
            checksumEnabled = false;
        }
        String htxtKey = "STR_HTXT";
        // Without WAP support the exit-link dialog uses STR_HTXT1, and render then shows only an
        // OK key.
        if (!Screen.wapJava) {
            htxtKey = "STR_HTXT1";
        }
        helpItems = MenuScreen.wrapText(MenuScreen.textArea[2], config.getString(htxtKey)); 
        // The splash and logo images are released; once background and platformLogo are null,
        // drawHeader draws only the header image.
        background = null;
        platformLogo = null;
        System.gc();
        BubbleBackground.load();
        // SPRESENT "FALSE" clears MenuScreen.active, and the options screen then will not toggle
        // sound.
        if (config.getString("SPRESENT").equals("FALSE")) { 
            MenuScreen.active = false;
        }
        mainMenu = new MenuScreen();
        mainMenu.parseItems(config.getString("MENU_MAIN")); 
        // Item 1 is continue; it stays disabled until a game is left through pause or the
        // quit-game dialog.
        mainMenu.itemEnabled[1] = false;
        optionMenu = new MenuScreen();
        // Starting option toggles; loadSaveData replaces them when a saved record exists.
        boolean[] optionDefaults = new boolean[] { true, false, true, true }; 
        optionMenu.setItems(config.getString("MENU_OPTION"), optionDefaults); 
        backLabel = optionMenu.itemTexts[optionMenu.itemTexts.length - 1][0];
        worldMenu = new MenuScreen();
        worldMenu.parseItems(config.getString("WORLD_NAME")); 
        // Must come after the option and world menus exist, because it writes their itemEnabled
        // arrays.
        loadSaveData();
        // Keeps the sound item in step with SoundPlayer.enabled, which loadSaveData may have
        // changed.
        optionMenu.itemEnabled[1] = SoundPlayer.enabled;
        soundOffPending = true;
        state = 7; 
        subState = 0;
        started = true;
    }

    
    static void release() {
        // Saving comes first because saveData reads the menu flags that clearItems is about to
        // clear.
        saveData();
        sound.release(); 
        sound = null; 
        mainMenu.clearItems();
        optionMenu.clearItems();
        worldMenu.clearItems();
        BubbleBackground.unload();
    }

    static void dispose() {
        GamePlay.unloadSprites();
        MenuScreen.unloadResources();
        progressBars = null;
        headerImage = null;
        borders = null;
        // After releasing the game, menu, progress, header and border images, this collects
        // garbage and pauses briefly.
        gcAndYield();
    }

    /**
     * Draws the centred background at the top (anchor 17 is HCENTER|TOP) if one is loaded;
     * otherwise, when both header and logo are loaded, it draws bubbles under them.
     */
    private static void drawHeader(Graphics graphics) {
        if (background != null) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawImage(background, Screen.width >> 1, 0, 17); 
        } else if (headerImage != null & platformLogo != null) {
            BubbleBackground.draw(graphics); 
        }
        int menuHeaderX = 0; 
        int platformHeaderX = Screen.width; 
        // On screens under 160 px tall that have a logo, the header stays at x 0 and the logo at
        // the right edge. Otherwise both are centred. Shifts bind looser than subtraction, so the
        // header's x is (width - w) / 2, and the logo's bottom-right anchor (40) is at (width + w)
        // / 2. For example, width 240 and logo 100 put its right edge at 170.
        if (!(Screen.height < 160) || platformLogo == null) {
            if (headerImage != null) {
                menuHeaderX = Screen.width - headerImage.getWidth() >> 1;
            }
            if (platformLogo != null) {
                platformHeaderX = Screen.width + platformLogo.getWidth() >> 1;
            }
        }
        if (platformLogo != null) {
            graphics.drawImage(platformLogo, platformHeaderX, Screen.height, 40);
        }
        if (headerImage != null) {
            graphics.drawImage(headerImage, menuHeaderX, 0, 20);
        }
    }

   
    /**
     * Paints one frame for the current state; it only flags missing resources and never loads
     * them.
     */
    final void render(Graphics graphics) {
        // Any state that draws with menu resources returns before drawing while they are unloaded.
        // That frame stays blank and update loads them next.
        if ((state == 7 | state == 8 | state == 9 | state == 4 | state == 11 | state == 12 | state == 5 | state == 10 | state == 16) & !MenuScreen.loaded) {
            menuLoadPending = true;
            return;
        }
        // Gameplay waits the same way for its resources unless GamePlay.gameState is 9, when
        // nothing game-specific is drawn.
        if (state == 6 & !GamePlay.resourcesReady & GamePlay.gameState != 9) {
            gameLoadPending = true;
            return;
        }
        // Every state above 3 draws the bubble background first.
        if (state > 3) {
            BubbleBackground.draw(graphics); 
        }
        switch (state) {
            case 0:
                if (!loadingVisible) {
                    break;
                }
                // After a pause, the background chosen by subState is drawn once behind the
                // loading bar.
                if (redrawPending) {
                    if (subState == 3) {
                    
                    	drawHeader(graphics);
                    } else if (subState == 6) {
                        BubbleBackground.draw(graphics);
                        mainMenu.paint(graphics);
                    } else if (subState == 4) {
                        BubbleBackground.draw(graphics);
                    }
                    redrawPending = false;
                }
                // Seven segments sit 8 px apart, starting 14 px into the bar frame, and segments
                // up to animFrame / 14 use the lit image. For example, animFrame 42 gives 3, so
                // segments 0 to 3 are lit and 4 to 6 are not; Layout.progressOffsets sets each
                // image's vertical offset.
                if (progressBars[0] != null) {
                    int frame = animFrame / 14;
                    int barX = Screen.width - progressBars[0].getWidth() >> 1; 
                    int barY = Screen.height - progressBars[0].getHeight();
                    graphics.drawImage(progressBars[0], barX, barY, 20);
                    int drawX = barX + 14;
                    int curFrame = 0; 
                    while (curFrame < 7) { 
                        int imgIdx = curFrame <= frame ? 2 : 1;
                        graphics.drawImage(progressBars[imgIdx], drawX, barY + Layout.progressOffsets[imgIdx], 20);
                        curFrame++;
                        drawX += 8;
                    }
                }
                break;
            case 1:
                graphics.setColor(0xFFFFFF);
                graphics.setClip(0, 0, Screen.width, Screen.height);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                if (background != null) {
                    // Anchor 3 (HCENTER|VCENTER) centres the splash on the screen.
                    graphics.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3); 
                }
                break;
            case 2:
                graphics.setColor(providerColor);
                graphics.setClip(0, 0, Screen.width, Screen.height);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                if (background != null) {
                    graphics.drawImage(background, Screen.width >> 1, Screen.height >> 1, 3);
                }
                break;
            case 3:
                drawHeader(graphics);
                break;
            case 4:
            case 5:
            case 11:
            case 12:
                MenuScreen.drawMenu(graphics);
                break;
            case 6:
                if (GamePlay.gameState == 9) {
                    break;
                }
                GamePlay.paint(graphics);
                Hud.draw(graphics);
                break;
            case 7:
                mainMenu.paint(graphics);
                break;
            case 8:
                optionMenu.paint(graphics);
                break;
            case 9:
                worldMenu.paint(graphics);
                break;
            case 10:
                if (MenuScreen.hiScoreValues != null) {
                    // The name entry is drawn only when the score beats the last, lowest,
                    // high-score value.
                    if (MenuScreen.hiScoreValues[MenuScreen.hiScoreValues.length - 1] < GamePlay.score) {
                        MenuScreen.drawNameEntry(graphics);
                    }
                }
                break;
            case 13:
                MenuScreen.title = "";
                MenuScreen.drawLines(graphics, wapOpenItems);
                break;
            case 14:
                MenuScreen.title = "";
                MenuScreen.drawLines(graphics, quitGameItems);
                break;
            case 15:
                MenuScreen.title = "";
                MenuScreen.drawLines(graphics, quitAppItems);
                break;
            case 16:
                MenuScreen.title = ""; //title disabled
                MenuScreen.drawLines(graphics, sendSmsItems);
                break;
            case 17:
                MenuScreen.title = ""; //title disabled
                // With WAP support the exit-link dialog offers yes and no; without it, only OK.
                String leftKey = yesLabel;
                String rightKey = noLabel;
                if (!Screen.wapJava) {
                    leftKey = okLabel;
                    rightKey = null;
                }
                MenuScreen.drawLinesWithKeys(graphics, helpItems, leftKey, rightKey);
                break;
            case 18:
                MenuScreen.title = ""; //title disabled
                MenuScreen.drawLinesWithKeys(graphics, smsOkItems, okLabel, null);
                break;
            case 19:
                MenuScreen.title = ""; //title disabled
                MenuScreen.drawLines(graphics, smsFailItems);
                break;
            case 20:
                MenuScreen.title = ""; //title disabled
                MenuScreen.drawLines(graphics, sblItems);
                break;
            case 21:
                MenuScreen.title = ""; //title disabled
                MenuScreen.drawLinesWithKeys(graphics, sblFailItems, okLabel, null);
                break;
        }
    }

    
    /**
     * Handles at most one pending resource load per frame and, when one runs, skips sound and
     * state logic for that frame. Otherwise it does at most one sound task, animates the bubbles
     * and runs the logic for the current state.
     */
    final void update() {
        drawTimer = System.currentTimeMillis();
        if (menuLoadPending) {
            // Unless lagMode is on, the gameplay sprites are freed before the menus load, so both
            // sets are not in memory at once.
            if (!lagMode) {
                GamePlay.unloadSprites();
                gcAndYield();
            }
            MenuScreen.loadResources();
            // Main.lastFrameTime is stamped after the load.
            Main.lastFrameTime = System.currentTimeMillis();
            menuLoadPending = false;
            gcAndYield();
        } else if (gameLoadPending) {
            if (!lagMode) {
                MenuScreen.unloadResources();
                gcAndYield();
            }
            // A round already loaded only gets its sprites back; otherwise a new round starts.
            if (GamePlay.loaded) {
                GamePlay.loadSprites();
            } else {
                GamePlay.initRound(false);
            }
            Main.lastFrameTime = System.currentTimeMillis();
            gameLoadPending = false;
            gcAndYield();
        } else {
            // The sound tasks are checked in order, so pause first rebuilds the player (if asked),
            // on the next frame stops the sound, and on later frames starts the delayed restart.
            if (reinitSndPending) {
                if (sound != null) {
                    sound.stop();
                }
                sound.release();
                sound = null;
                System.gc();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
                initSound();
                reinitSndPending = false;
            } else if (soundStopPending) {
                if (sound != null) {
                    sound.stop();
                }
                soundStopPending = false;
            } else if (soundOffPending) {
                // The first frame only records the time; the restart happens on the first frame
                // more than 1000 ms later. For example, a delay started at 5000 ms plays sound 0
                // on the first frame after 6000 ms.
                if (soundOffStart == -1L) {
                    soundOffStart = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - soundOffStart > 1000L) {
                    sound.stop();
                    sound.play(0, -1);
                    soundOffPending = false;
                    soundOffStart = -1L;
                }
            }
            BubbleBackground.update();
            switch (state) {
                case 4:
                    // The help screen stays until loadHelp returns true.
                    if (MenuScreen.loadHelp()) {
                        state = 7;
                    }
                    break;
                case 5: //highscore list
                    // The high-score list returns to the main menu when runHighScores returns 0.
                    if (MenuScreen.runHighScores() == 0) {
                        state = 7;
                    }
                    break;
                case 6: //game
                    GamePlay.update();
                    break;
                case 7: //mainmenu
                    // Events are processed only while a game can be continued.
                    if (mainMenu.itemEnabled[1]) {
                        Events.process();
                    }
                    if (mainMenu.update()) {
                        switch (mainMenu.selectedIndex) {
                            case 0: 
                                // When a game is in progress and the last quit-game answer was not
                                // yes, the confirmation dialog opens; the break leaves the case
                                // without going to the world menu.
                                if (mainMenu.itemEnabled[1]) {
                                    if (lastChoice != 1 && mainMenu.itemEnabled[1]) {
                                        state = 14;
                                        break;
                                    } 
                                    mainMenu.itemEnabled[1] = false;
                                    GamePlay.gameState = 7;
                                }
                                // A new game goes to the world menu, with gameplay as the state to
                                // enter after a world is chosen.
                                state = 9;
                                nextState = 6;
                                break;
                            case 1: //continue
                                if (mainMenu.itemEnabled[1]) {
                                    mainMenu.itemEnabled[1] = false;
                                    // Continuing returns straight to gameplay and stops the menu
                                    // sound.
                                    state = 6;
                                    sound.stop();
                                }
                                break;
                            case 2: //options
                                state = 8;
                                break;
                            case 3: 
                                // Item 3 opens the exit-link dialog when HURL is set, otherwise
                                // the high-score list.
                                state = hasHurl ? 17 : 5;
                                break;
                            case 4:
                                MenuScreen.textLines = null;
                                state = 4;
                                break;
                            case 5:
                                state = 12;
                                break;
                            case 6:
                                // Item 6 opens the WAP-link dialog when WAP is supported,
                                // otherwise the quit dialog.
                                if (Screen.wapJava) {
                                    state = 13;
                                }
                                else {
                                    state = 15;
                                }
                                break;
                            case 7: //quit
                                state = 15; //quit
                                break;
                        }
                    }
                    // The right soft key first moves the selection to the last item; pressed again
                    // while that item is selected, it opens the quit dialog.
                    if (KeyState.rightSoftHeld) {
                        if (mainMenu.selectedIndex != mainMenu.itemEnabled.length - 1) {
                            mainMenu.selectItem(mainMenu.itemEnabled.length - 1);
                        } else {
                            state = 15; //To exit screen on right soft tap
                        }
                    }
                    // Keys are cleared every frame so that one press is not handled twice.
                    clearKeys();
                    break;
                case 8: //options
                    if (optionMenu.update()) {
                        // Item 0 only flips its flag. Item 1 flips sound when MenuScreen.active is
                        // set: switching on arms the delayed restart, and switching off stops
                        // sound at once.
                        if (optionMenu.selectedIndex == 0) {
                            optionMenu.itemEnabled[0] = !optionMenu.itemEnabled[0];
                        } else if (optionMenu.selectedIndex == 1 && MenuScreen.active) {
                            optionMenu.itemEnabled[optionMenu.selectedIndex] = SoundPlayer.enabled = !SoundPlayer.enabled;
                            if (SoundPlayer.enabled) {
                                soundOffPending = true;
                            } else {
                                sound.stop();
                            }
                        }
                        // The second-to-last item toggles GamePlay.showIntro, and the last item
                        // saves and goes back; the right soft key also saves and goes back.
                        if (optionMenu.selectedIndex == optionMenu.itemTexts.length - 2) { 
                            optionMenu.itemEnabled[optionMenu.selectedIndex] = !optionMenu.itemEnabled[optionMenu.selectedIndex];
                            GamePlay.showIntro = optionMenu.itemEnabled[optionMenu.selectedIndex];
                        } else if (optionMenu.selectedIndex == optionMenu.itemTexts.length - 1) { //back
                            saveData();
                            state = 7;
                        }
                    }
                    if (KeyState.rightSoftHeld) {
                        saveData();
                        state = 7;
                    }
                    clearKeys();
                    break;
                case 9: 
                    Events.process();
                    // An unlock request enables every world item.
                    if (Events.unlockRequested) {
                        int idx = 0; 
                        while (idx < worldMenu.itemEnabled.length) {
                            worldMenu.itemEnabled[idx] = true;
                            idx++;
                        }
                        Events.unlockRequested = false;
                    }
                    if (worldMenu.update()) {
                        // World item n sets GamePlay.worldIndex to n - 1, resets the score and
                        // stops the menu sound. A locked item opens the purchase dialog only when
                        // purchase settings were found.
                        if (worldMenu.itemEnabled[worldMenu.selectedIndex]) {
                            if (nextState == 6) {
                                GamePlay.worldIndex = worldMenu.selectedIndex - 1;
                                GamePlay.score = 0;
                                GamePlay.talliedScore = 0;
                                sound.stop();
                            }
                            state = nextState;
                            nextState = 7;
                        } else if (sblAvailable) {
                            state = 20;
                        }
                    }
                    if (KeyState.rightSoftHeld) {
                        state = 7;
                    }
                    clearKeys();
                    break;
                case 10: 
                    // A score above the lowest high score goes through name entry first. After
                    // that, the score-SMS dialog is offered when SMS is enabled; otherwise the
                    // flow continues to the exit-link dialog or the list.
                    if (MenuScreen.hiScoreValues[MenuScreen.hiScoreValues.length - 1] < GamePlay.score) {
                        if (MenuScreen.updateNameEntry()) {
                            MenuScreen.addHighScore(MenuScreen.playerName, GamePlay.score);
                            state = hasHurl ? 17 : 5;
                            if (SmsSender.isEnabled()) {
                                state = 16;
                                return;
                            }
                        }
                    } else {
                        state = hasHurl ? 17 : 5;
                        if (SmsSender.isEnabled()) {
                            state = 16;
                            return;
                        }
                    }
                    break;
                case 11:
                    if (MenuScreen.loadStats()) {
                        // A cleared level enables world item worldIndex + 1 if the menu has that
                        // many items. Progress is saved before nextState is entered.
                        if (GamePlay.levelCleared & worldMenu.itemEnabled.length > GamePlay.worldIndex + 1) {
                            worldMenu.itemEnabled[GamePlay.worldIndex + 1] = true;
                        }
                        saveData();
                        state = nextState;
                        clearKeys();
                    }
                    break;
                case 12:
                    if (MenuScreen.loadAbout()) {
                        // The about logo is released when the about screen closes.
                        MenuScreen.logoImage = null;
                        System.gc();
                        state = 7;
                        clearKeys();
                    }
                    break;
                case 13: 
                    int wapChoice = MenuScreen.handleBack();
                    // handleBack returns 0 while no answer has been given, 1 for the left or yes
                    // choice and other positive values for no. Opening the link successfully stops
                    // the application.
                    if (wapChoice > 0) {
                        state = 7;
                        clearKeys();
                        if (wapChoice == 1) {
                            if (Screen.openUrl(wapLink)) {
                                Main.running = false;
                            }
                        }
                    }
                    break;
                case 14: 
                    int quitGameChoice = MenuScreen.handleBack();
                    if (quitGameChoice > 0) {
                        // The answer is recorded so that a yes lets the main menu start a new game
                        // without asking again.
                        lastChoice = 0;
                        state = 7;
                        clearKeys();
                        if (quitGameChoice == 1) {
                            lastChoice = 1;
                            mainMenu.itemEnabled[1] = false;
                            GamePlay.gameState = 7;
                            state = 9;
                            nextState = 6;
                        } else {
                            // A no goes back to the main menu with continue enabled and selected.
                            mainMenu.itemEnabled[1] = true;
                            mainMenu.update();
                            mainMenu.selectItem(1);
                        }
                    }
                    break;
                case 15: // exit dialog
                    int quitAppChoice = MenuScreen.handleBack();
                    if (quitAppChoice > 0) {
                        state = 7;
                        clearKeys();
                        if (quitAppChoice == 1) {
                            Main.running = false;
                        }
                    }
                    break;
                case 16: 
                    // The text scrolls when its line count times the font height is more than a
                    // third of panelArea[0] + panelArea[2]. For example, 10 lines of 12 px give
                    // 120, which is more than (20 + 280) / 3 = 100.
                    if (sendSmsItems.length * BitmapFont.getHeight2() > (MenuScreen.panelArea[0] + MenuScreen.panelArea[2]) / 3) {
                        MenuScreen.navigateText(false);
                    }
                    int sendSmsChoice = MenuScreen.handleBack();
                    if (sendSmsChoice > 0) {
                        clearKeys();
                        if (sendSmsChoice == 1) {
                            String smsContent;
                            // With a PartnerID property the message is prefix + id + " HBR2 " +
                            // score + " "; otherwise it is prefix + score, with "++" when the
                            // checksum is on. In both cases the Hasher result of the whole text is
                            // then appended when the checksum is on. For example, prefix "HS ",
                            // score 1200 and checksum on gives "HS 1200++" followed by the hash.
                            String partnerId = Main.instance.getAppProperty("PartnerID");
                            if (partnerId != null) {
                                smsContent = smsPrefix + partnerId + " HBR2 " + GamePlay.score + " ";
                            } else {
                                smsContent = smsPrefix + GamePlay.score;
                                if (checksumEnabled) {
                                    smsContent = smsContent + "++";
                                }
                            }
                            if (checksumEnabled) {
                                smsContent = smsContent + Hasher.hash(smsContent);
                            }
                            System.out.println(smsContent);
                            // A successful send shows the confirmation dialog; a failed one shows
                            // the retry dialog.
                            if (SmsSender.send(smsNumber, smsContent)) {
                                state = 18;
                            } else {
                                state = 19;
                            }
                        } else {
                            // Declining skips the SMS and goes on to the exit-link dialog, or
                            // prepares and opens the high-score list.
                            state = hasHurl ? 17 : 5;
                            if (!hasHurl) {
                                MenuScreen.showHighScores();
                            }
                        }
                    }
                    break;
                case 17: 
                    int choice = MenuScreen.handleBack();
                    // With WAP support, 1 opens the exit link and stops the application if the
                    // link opens, and 2 returns to the menu; without WAP support, only 1 returns.
                    if (Screen.wapJava) {
                        if (choice == 1) {
                            if (Screen.openUrl(exitUrl)) {
                                Main.running = false;
                            }
                            break;
                        }
                        if (choice == 2) {
                            state = 7;
                        }
                    } else {
                        if (choice == 1) {
                            state = 7;
                        }
                    }
                    break;
                case 18: 
                    if (MenuScreen.handleBack() > 0) {
                        state = hasHurl ? 17 : 5;
                        if (!hasHurl) {
                            MenuScreen.showHighScores();
                        }
                    }
                    break;
                case 19: 
                    int smsFailChoice = MenuScreen.handleBack();
                    if (smsFailChoice > 0) {
                        // Answer 1 goes back to the SMS dialog to retry; any other answer
                        // continues to the exit-link dialog or the high scores.
                        if (smsFailChoice == 1) {
                            state = 16;
                        } else {
                            state = hasHurl ? 17 : 5;
                            if (!hasHurl) {
                                MenuScreen.showHighScores();
                            }
                        }
                    }
                    break;
                case 20: 
                    // Scrolls long purchase text the same way as the SMS dialog. A successful
                    // purchase SMS unlocks the world item still selected in the world menu.
                    if (sblItems.length * BitmapFont.getHeight2() > (MenuScreen.panelArea[0] + MenuScreen.panelArea[2]) / 3) {
                        MenuScreen.navigateText(false);
                    }
                    int choice_sbl2;
                    if ((choice_sbl2 = MenuScreen.handleBack()) > 0) {
                        clearKeys();
                        if (choice_sbl2 == 1) {
                            if (SmsSender.send(sblNum, sblText)) {
                                worldMenu.itemEnabled[worldMenu.selectedIndex] = true;
                                state = 9;
                            } else {
                                state = 21;
                            }
                        } else {
                            state = 9;
                        }
                    }
                    break;
                case 21: 
                    int choice_smsfail;
                    // Only answer 1 leaves the purchase-failure dialog, returning to the world
                    // menu.
                    if ((choice_smsfail = MenuScreen.handleBack()) > 0 && choice_smsfail == 1) {
                        state = 9;
                    }
                    break;
            }
        }
        drawTimer = System.currentTimeMillis() - drawTimer;
    }

    /**
     * Before loadResources has finished, this only clears keys and sets the flags. After it, sound
     * stops now or is queued, the quit-game answer is forgotten, and a running game is left for
     * the main menu with continue selected.
     */
    final void pause() {
        if (started) {
            if (stopSndInPause) {
                if (sound != null) {
                    sound.stop();
                }
            } else {
                soundStopPending = true;
            }
            lastChoice = -1;
            if (state == 6) {
                mainMenu.itemEnabled[1] = true;
                mainMenu.update();
                mainMenu.selectItem(1);
                state = 7;
            }
        }
        clearKeys();
        // Set whatever stopSndInPause says, so update stops sound on the next frame and then
        // restarts sound 0 after a second.
        soundStopPending = true;
        soundOffPending = true;
        MenuScreen.needsRedraw = true;
        redrawPending = true;
        if (reinitSndInPause) {
            reinitSndPending = true;
        }
    }

    
    /**
     * Tries name + ".png", then name + ".jpg", and returns null when both fail, so callers must
     * check for null.
     */
    static Image loadImage(String name) {
        Image img = null; 
        try {
            img = Image.createImage(name + ".png");
        } catch (Exception ex) { 
            try {
                img = Image.createImage(name + ".jpg");
            } catch (Exception ex2) { 
            }
        } 
        return img;
    }

    /**
     * Plays a sound.
     * @param sound sound id
     */
    static void playSound(int sound) {
        // Sound ids are indexes into soundNames.
        if (stopSndOnLoad) {
            GameScreen.sound.stop();
        }
        GameScreen.sound.play(sound, 1);
    }

    /**
     * Clears the key states.
     */
    static void clearKeys() {
        KeyState.anyHeld = false;
        KeyState.rightSoftHeld = false;
        KeyState.leftSoftHeld = false;
        KeyState.upHeld = false;
        KeyState.downHeld = false;
        KeyState.rightHeld = false;
        KeyState.leftHeld = false;
        KeyState.fireHeld = false;
        KeyState.lastKey = 0;
    }

    /**
     * Loads options, unlocked worlds and the player name from the "CFG" RecordStore.
     */
    private static void loadSaveData() {
        // Record 1 holds the option-0 flag, the sound flag, the intro flag, one flag per world
        // item from index 1, a name length byte and that many chars. For example, four world items
        // and the name "Ann" give 3 + 3 + 1 + 3 × 2 = 13 bytes. Any read error stops the load,
        // keeping the values read up to that point.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("CFG", true);
            // With an empty store, sound is off and every world item except index 0 is locked.
            if (store.getNumRecords() != 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                optionMenu.itemEnabled[0] = dis.readBoolean();
                optionMenu.itemEnabled[1] = SoundPlayer.enabled = dis.readBoolean();
                optionMenu.itemEnabled[2] = GamePlay.showIntro = dis.readBoolean();
                for (int i = 1; i < worldMenu.itemEnabled.length; i++) {
                    worldMenu.itemEnabled[i] = dis.readBoolean();
                }
                // readByte is signed, so a stored length above 127 reads as negative and leaves
                // the name empty.
                byte nameLen = dis.readByte();
                MenuScreen.playerName = "";
                for (int i = 0; i < nameLen; i++) {
                    MenuScreen.playerName = MenuScreen.playerName + dis.readChar();
                }
            } else {
                optionMenu.itemEnabled[1] = SoundPlayer.enabled = false;
                for (int i = 1; i < worldMenu.itemEnabled.length; i++) {
                    worldMenu.itemEnabled[i] = false;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Saves options, unlocked worlds and the player name to the "CFG" RecordStore.
     */
    static void saveData() {
        // Writes fields in the order loadSaveData reads them; the sound flag comes from
        // SoundPlayer.enabled itself rather than from the menu item.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("CFG", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(optionMenu.itemEnabled[0]);
            dos.writeBoolean(SoundPlayer.enabled);
            dos.writeBoolean(optionMenu.itemEnabled[2]);
            for (int i = 1; i < worldMenu.itemEnabled.length; i++) {
                dos.writeBoolean(worldMenu.itemEnabled[i]);
            }
            // writeByte keeps only the low 8 bits of the length.
            dos.writeByte(MenuScreen.playerName.length());
            for (int i = 0; i < MenuScreen.playerName.length(); i++) {
                dos.writeChar(MenuScreen.playerName.charAt(i));
            }
            // DataOutputStream passes bytes straight to the byte-array stream, so the array is
            // complete before close.
            byte[] data = baos.toByteArray();
            dos.close();
            // In a new store the first added record gets id 1, which later saves overwrite and
            // loadSaveData reads.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Runs garbage collection and sleeps the thread slightly.
     */
    static void gcAndYield() {
        // The collection and the 100 ms sleep give memory a chance to be reclaimed before the next
        // large load.
        System.gc();
        try {
            Thread.yield();
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
        }
    }
}
