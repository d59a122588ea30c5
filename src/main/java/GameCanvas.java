/*
 * Drives the game's front-end screens: logo, title menu, story scroll, dialogue for each stage,
 * ship upgrade shop, music prompt, loading bar and ending, with the integer screenId choosing
 * which one is active. A background thread started in the constructor advances the timers about
 * every 50 ms and requests repaints. keyPressed moves between screens on input, and paint draws
 * the current screen and also makes some timed transitions itself. Every screen change sets
 * screenId first and then calls loadImages, which drops the images named for the entered screen
 * before loading the new ones. The loading screen runs a tick schedule that prepares the
 * BattleCanvas session, passes it to GameMain.show, stops the loop and releases the menu images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The same object is the body of gameThread. The loop in run ends only when running becomes false,
 * which in this class happens at tick 25 of loading screen 2.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // 场景ID: 0=初始, 1=Good Game, 2=loading, 4=游戏入口菜单, 5=剧情滚动,
    //         6=对话, 7=战舰升级, 8=音乐开关, 9=logo, 10=结束语

    // ==================== 核心引用 ====================
    public GameMain game;
    /**
     * Created in the constructor and used throughout. session.level is the stage number, 1 to 7,
     * and session.score is the gold spent in the shop.
     */
    public BattleCanvas session;
    /**
     * Exists only while Restart or Continue is handled, and is set back to null straight after the
     * save is read.
     */
    public SaveStore saveStore;
    /**
     * imageLoader loads backgrounds, portraits and logos. iconLoader loads the shop's small icons.
     * releaseImages clears both on every screen change.
     */
    public ResourceLoader imageLoader;
    /**
     * The second constructor argument is 50 for both loaders, the same as imageLoader's.
     */
    public ResourceLoader iconLoader;
    /**
     * Also the monitor for run's synchronized block and timed wait. It is set to null at hand-over
     * to the game.
     */
    public Thread gameThread;

    // ==================== 画面状态 ====================
    public int screenW;          // 屏幕宽度 (176)
    /**
     * Fixed sizes rather than getWidth and getHeight. Every hard-coded coordinate in paint assumes
     * 176 by 204.
     */
    public int screenH;          // 屏幕高度 (204)
    /**
     * Read by keyPressed, paint, run, loadImages and releaseImages. loadImages picks what to load
     * from this value, so set it before calling loadImages.
     */
    public int screenId;         // 当前场景ID

    // ==================== 计时器与选择 ====================
    public int timerTick;        // 场景计时
    /**
     * Its meaning depends on the screen. It is 0 to 3 on the main menu and 0 to 1 on the
     * Restart/Continue menu. In the shop it is 0 to 14 and indexes unitNames, unitLevels, attack
     * and prices, so opening or closing the ship list resets it to 0.
     */
    public int menuIdx;          // 菜单/战舰选中项
    /**
     * Matches the three shop buttons left to right: 0 opens the buy dialog, 1 shows the ship list
     * and 2 starts loading.
     */
    public int buttonIdx;          // 升级界面底部按钮 0-2
    /**
     * LEFT and RIGHT both flip it between 0 and 1, so with two choices the direction does not
     * matter.
     */
    public int buyIdx;           // 购买对话框选中项 (0=Yes, 1=No)
    /**
     * 0 waits for Yes or No. 1 means the ship is already level 3, 2 means too little gold and 3
     * means bought. With any nonzero status, the next confirm closes the dialog.
     */
    public int buyStatus;        // 购买状态 0-3
    /**
     * Cycles 0 to 9, advanced by run on screens 2, 4 and 7. The menu uses it modulo 4 and modulo 2
     * for blinking.
     */
    public int animTick;         // 动画帧计时 0-9
    public long frameTime;       // 本帧开始时间

    // ==================== 对话 ====================
    public int[][] dialogAnims;  // 对话参数，[0]为说话角色在names中的索引
    /**
     * Indexes dialogs and dialogAnims together. It is reset to 0 each time screen 6 is entered or
     * left.
     */
    public int dialogIdx;               // 当前对话索引

    // ==================== 状态标志 ====================
    public boolean inMenu;  // 游戏入口菜单处理按键
    /**
     * The loop condition in run. Only the loading hand-over sets it to false.
     */
    public boolean running;      // 主循环运行
    public boolean canvasActive;
    /**
     * Only the constructor sets it to true, so the press-key prompt appears once per canvas. After
     * that, the first key on screen 4 only clears it.
     */
    public boolean showPressKey; // 显示"ever key continue"
    /**
     * Set to false at hand-over, after which paint returns before clearing the screen.
     */
    public boolean allowPaint;   // 允许绘制
    public boolean buyDialogOpen;      // 购买确认对话框
    public boolean showList;     // 显示本关战舰列表
    /**
     * Set for the length of loadImages. keyPressed ignores every key while it is true.
     */
    public boolean dataLoading;  // 数据加载中
    /**
     * When true, screen 4 shows Restart/Continue in place of the four main options, and menuIdx is
     * limited to 0 and 1.
     */
    public boolean subMenu;      // Restart/Continue子菜单
    /**
     * When true, both answers on screen 8 switch to the menu without calling loadImages, so the
     * menu draws with whatever images are already loaded.
     */
    public boolean keepImages;   // 离开音乐界面时不重新加载图片
    public boolean musicOn;      // 音乐开关

    // ==================== UI资源 ====================
    public Image[] imgs;         // 人物图片
    /**
     * Loaded only on screen 0, and dropped by releaseImages when screen 4 is entered.
     */
    public Image[] imgs_menu;    // 菜单图片
    /**
     * paint centres it assuming a width of 120 px: (176 - 120) / 2 puts it at x 28.
     */
    public Image titleImage;          // 标题图
    public Image dialogBackground;          // 对话背景
    public Image shopBackground;          // 升级界面背景
    public Image levelMarkEmpty;          // 等级标记空心
    public Image levelMarkFull;          // 等级标记实心
    public Image arrowImage;          // 箭头
    public Image logoImage;          // logo
    public Image logo1Image;        // logo第二张
    public Image selectorImage;          // 选择标记

    // ==================== 字体 ====================
    public Font font_s;

    // ==================== 数据 ====================
    public String storyText;          // 游戏故事文本
    /**
     * Replaced by loadDialogs for each stage. paint reads it at dialogIdx alongside dialogAnims.
     */
    public String[] dialogs;     // 对话文本

    // 角色名字
    public String[] names = {
        "Xiang", "Shawn", "Hans", "Ming", "Baoma",
        "Capt.", "Baihe", "Xiaolin"
    };
    // 战舰名字
    public String[] unitNames = {
        "DBoy", "R-DBoy", "doctor", "SAC", "F-plane",
        "chariot", "AR car", "auto-gun", "RA", "bomb plan",
        "battleplan", "ocean boat", "ack-ack", "frigate", "pigboat"
    };
    /**
     * Ship levels, 1 to 3. The next upgrade costs prices[i] * unitLevels[i], so SAC at level 2
     * costs 300 * 2 = 600.
     */
    public int[] unitLevels;            // 各舰种等级
    /**
     * Shown in the shop as "Attack:+N". No method here changes it when a ship is upgraded.
     */
    public int[] attack;         // 各舰种攻击力加成
    public int[] prices;         // 各舰种基础价格
    /**
     * One row per stage 1 to 6, read at session.level - 1. Each value is an index into unitNames.
     */
    public int[][] levelUnits;   // 每关可用舰种
    /**
     * Set after line index 4 of stage 1. While true, paint covers the dialogue with a black card.
     */
    public boolean showMsg;      // 显示"10 minutes late"
    public int sfxIdx;
    public int play_sfx;
    /**
     * Cleared at the first hand-over to the game.
     */
    public boolean firstLoad = true;

    /**
     * 构造函数
     * @param game GameMain实例
     */
    public GameCanvas(GameMain game) {
        // ==================== 基础变量初始化 ====================
        imageLoader = new ResourceLoader('z', 50);
        // Loads the shop's small icons, separately from imageLoader.
        iconLoader = new ResourceLoader('y', 50);
        screenW = 176;
        screenH = 204;
        // The first screen is the logo. run then counts timerTick on screen 9 and paint moves on
        // to the menu.
        screenId = 9;  // 开始显示logo
        dialogIdx = 0;
        menuIdx = 0;
        buttonIdx = 0;
        buyIdx = 0;
        buyStatus = 0;
        animTick = 0;

        // ==================== 数组初始化 ====================

        // ==================== 状态变量初始化 ====================
        inMenu = true;
        canvasActive = true;
        running = true;
        showPressKey = true;
        allowPaint = true;
        dataLoading = false;
        subMenu = false;
        keepImages = false;

        font_s = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // ==================== 故事文本 ====================
        storyText = new String(
            "In 5050 A.D, the alliance country and radical country had launched a long time " +
            "battle for the ownership of odyssey mainland. The alliance country has gained this " +
            "war by the weak superiority. After the war, the commander Elva and her young girl " +
            "group were dispatched to Aze archipelago to investigate the high-purity energy " +
            "response event, however, three months went by, there was no word from them."
        );

        // ==================== 创建主对象 ====================
        this.game = game;
        // The session exists before the thread starts, so the tick-2 null check on the loading
        // screen only matters if session is later set to null.
        session = new BattleCanvas(this.game);
        // The thread starts before loadImages and before the ship arrays below are assigned. On
        // screen 9 run only increments timerTick, and paint draws the logo image.
        gameThread = new Thread(this);
        gameThread.start();
        // Starting at 5 shortens the first logo: it shows for ticks 5 to 29, about 25 frames or
        // 1.25 s at 50 ms per tick, before the second logo appears at 30.
        timerTick = 5;

        // 初始加载图片
        loadImages();
        setFullScreenMode(true);
        // Stage 1 with no gold is the state a new game starts from until a save is loaded.
        session.level = 1;
        session.score = 0;

        // ==================== 战舰数据初始化 ====================
        // 等级
        unitLevels = new int[] {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        };

        // 攻击力加成
        attack = new int[] {
            11, 12, 10, 14, 14, 16, 13, 17, 16, 16, 16, 16, 16, 15, 17
        };

        // 价格 120-480
        prices = new int[] {
            120, 180, 180, 300, 360, 360, 240, 360, 300, 420, 420, 420, 300, 360, 480
        };

        buyDialogOpen = false;

        // ==================== 每关舰种 ====================
        levelUnits = new int[][] {
            {0, 1, 2, 3},
            {0, 1, 2, 3, 5},
            {0, 1, 2, 3, 5, 7, 13, 14},
            {12, 4, 9, 10, 13, 11},
            {0, 1, 2, 6, 5, 7, 8, 9, 4, 10, 13, 11},
            {0, 1, 2, 3, 5, 7, 8, 12, 10, 9, 4, 11, 13, 14}
        };

        showList = false;
        musicOn = false;
        sfxIdx = 0;
        play_sfx = 3;
    }

    public final void loadImages() {
        // Set before any work so that key presses that arrive during loading are dropped.
        dataLoading = true;
        try {
            // Releases the images named for the screen being entered, then clears both loader
            // caches before anything new loads.
            releaseImages();

            // Screen 0 loads the five portraits and five menu images, girl1 to girl5 and menu1 to
            // menu5.
            if (screenId == 0) {
                imgs = new Image[5];
                for (int i = 0; i < 5; i++) {
                    imgs[i] = imageLoader.loadImage("girl" + String.valueOf(i + 1) + ".png");
                }

                imgs_menu = new Image[5];
                for (int j = 0; j < 5; j++) {
                    imgs_menu[j] = imageLoader.loadImage("menu" + String.valueOf(j + 1) + ".png");
                }

            } else if (screenId == 4) {//游戏入口
                // The menu reloads the five portraits, so they are in memory when dialogue or the
                // story follow.
                imgs = new Image[5];
                for (int j = 0; j < 5; j++) {
                    imgs[j] = imageLoader.loadImage("girl" + String.valueOf(j + 1) + ".png");
                }

                // The title image drawn at the top of screen 4.
                titleImage = imageLoader.loadImage("jzzi.png");

            } else if (screenId != 2) {
                if (screenId == 6) {//对话
                    // Five portraits, one for each names index 0 to 4. Higher indices only show a
                    // name.
                    imgs = new Image[5];
                    for (int j = 0; j < 5; j++) {
                        imgs[j] = imageLoader.loadImage("girl" + String.valueOf(j + 1) + ".png");
                    }
                    // The dialogue background, drawn first each frame on screen 6.
                    dialogBackground = imageLoader.loadImage("zzhsh.png");
                } else if (screenId == 7) {//战舰升级
                    // The shop background is loaded with imageLoader. The level marks and the
                    // Yes/No selector come from iconLoader.
                    shopBackground = imageLoader.loadImage("zhbsh.png");

                    // Empty level mark, drawn three times.
                    levelMarkEmpty = iconLoader.loadImage("biao10.png");

                    // Full level mark, drawn once per level over the empty marks.
                    levelMarkFull = iconLoader.loadImage("biao9.png");

                    // One image whose top and bottom halves are shown separately through 9 by 6
                    // clip windows in paint.
                    arrowImage = imageLoader.loadImage("jt.png");

                    // Selector drawn beside Yes or No in the buy dialog.
                    selectorImage = iconLoader.loadImage("sztb.png");

                } else if (screenId == 9) {//logo
                    // The first logo. The second, logo1.png, is loaded from paint.
                    logoImage = imageLoader.loadImage("logo.png");
                }
            }

            // Screens 1, 5, 8 and 10 match no branch above and load nothing after the release.
            dataLoading = false;
            // The normal path ends here with dataLoading cleared.
            return;
        } catch (Exception ex) {
            // A failed load ends the same way as a good one. Images loaded before the failure
            // stay, and the rest stay null.
            System.out.println("sdgsdgds");
            // Clearing the flag here too means one missing image cannot lock out key input.
            dataLoading = false;
            return;
        }
    }

    /**
     * This is keyed on the screen being entered, not the one being left, and drops what the
     * previous screen held. Going from 4 to 5 drops imgs and titleImage, and going from 6 to 7 drops
     * dialogBackground and imgs. Both loader caches are cleared on every call, and a collection is requested
     * before the next screen's images load.
     */
    private void releaseImages() {
        // Entering screen 0 drops both logos.
        if (screenId == 0) {
            logoImage = null;
            logo1Image = null;
        } else if (screenId == 4) {
            // Entering the menu drops the menu images and the portraits. loadImages then reloads
            // the portraits for screen 4.
            imgs_menu = null;
            imgs = null;
        } else if (screenId == 2) {
            shopBackground = null;
            levelMarkEmpty = null;
            levelMarkFull = null;
            arrowImage = null;
            selectorImage = null;
        } else if (screenId == 5) {
            imgs = null;
            titleImage = null;
        } else if (screenId == 6) {
            imgs = null;
            titleImage = null;
        } else if (screenId == 7) {
            dialogBackground = null;
            imgs = null;
        } else if (screenId == 10) {
            dialogBackground = null;
            imgs = null;
        } else if (screenId == 8) {
            logoImage = null;
            logo1Image = null;
        }

        // Runs whatever branch matched, including for ids that match none.
        imageLoader.clear();
        iconLoader.clear();
        System.gc();
    }

    /**
     * 按键处理总入口
     */
    public final void keyPressed(int keyCode) {
        // Confirm is any of 21, 20 or KEY_NUM5. 22 is the right soft key and cancels.
        int gameAction = getGameAction(keyCode);  // 获取游戏动作
        // Makes a negative key code match the same numbers as a positive one, so 20, 21 and 22 are
        // recognised with either sign.
        int key = Math.abs(keyCode);              // 绝对值(用于软键)

        // 数据加载中不处理按键
        if (dataLoading) return;

        // ========== 场景0：初始 ==========
        if (screenId == 0) {
            // 确认键：进入游戏入口
            if (key == 21 || key == 20 || key == KEY_NUM5) {
                // Leaving screen 0 goes straight to the menu, with the menu images loaded by
                // loadImages.
                screenId = 4;
                timerTick = 0;
                loadImages();
                return;
            }
        }
        // ========== 场景4：游戏入口菜单 ==========
        else if (screenId == 4) {
            // Cleared by Restart and by the shop's loading button, and set again by the ending.
            // Screen 4 ignores keys while it is false.
            if (inMenu) {
                // 首次进入，按任意键显示菜单
                if (showPressKey) {
                    // The key that clears the prompt does nothing else, even if it is a confirm
                    // key.
                    showPressKey = false;
                    return;
                }

                // Navigation runs before the confirm check below. On the main menu UP wraps 0 to 3
                // and DOWN wraps 3 to 0, while on the two-item menu both keys flip between 0 and
                // 1.
                switch (gameAction) {
                    case UP:
                        if (!subMenu) {
                            if (menuIdx == 0) {
                                menuIdx = 3;
                                break;
                            }
                            menuIdx--;
                            break;
                        }
                        if (subMenu) {
                            // Two items, so UP simply toggles.
                            menuIdx = menuIdx == 0 ? 1 : 0;
                        }
                        break;
                    case DOWN:
                        if (!subMenu) {
                            if (menuIdx < 3) {
                                menuIdx++;
                                break;
                            }
                            menuIdx = 0;
                            break;
                        }
                        if (subMenu) {
                            // Two items, so DOWN simply toggles, which matches UP.
                            menuIdx = menuIdx == 1 ? 0 : 1;
                        }
                        break;
                    default:
                        break;
                }
                // Reached after navigation for every key. A non-confirm key does nothing more
                // unless it is 22 with the sub-menu open.
                if (key != 21 && key != 20 && key != KEY_NUM5) {
                    // 右软键：取消子菜单
                    if (key == 22 && subMenu) {
                        // Key 22 backs out to the four main options and puts the highlight on Game
                        // Start.
                        subMenu = false;
                        menuIdx = 0;
                        return;
                    }
                } else if (!subMenu) {
                    // 第一阶段：选项选择
                    if (menuIdx == 0) {
                        // Start
                        subMenu = true;
                        // Opening the sub-menu highlights Restart first.
                        menuIdx = 0;
                        return;
                    }
                    // Help and About are handled by GameMain. screenId does not change.
                    if (menuIdx == 1) {
                        // Help
                        game.showHelp();
                        return;
                    }
                    if (menuIdx == 2) {
                        // About
                        game.showAbout();
                        return;
                    }
                    // Exit leaves through GameMain.exit.
                    if (menuIdx == 3) {
                        // Exit
                        game.exit();
                        return;
                    }
                } else if (subMenu) {
                    // 第二阶段：Restart/Continue
                    if (menuIdx == 0) {
                        // Restart
                        saveStore = new SaveStore(this);
                        // The save is read only if a record exists. The level, gold and ship-level
                        // resets below then run after it.
                        if (saveStore.hasSavedRecord()) {
                            saveStore.load();
                        }
                        saveStore = null;

                        // 重置为第一关初始状态
                        if (session != null) {
                            // Stage, gold and ship levels are reset after the save is read. So
                            // with session present, Restart begins at stage 1 with no gold and
                            // all 15 ships at level 1.
                            session.level = 1;
                            // Gold goes back to 0 at the same time as the stage.
                            session.score = 0;
                            // Each of the 15 entries is set to 1, and the next line then puts a
                            // fresh array of fifteen 1s in place.
                            for (int k = 0; k < 15; k++) {
                                unitLevels[k] = 1;
                            }
                            unitLevels = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                        }

                        // Restart always continues with the story scroll.
                        screenId = 5;
                        loadImages();
                        timerTick = 0;
                        inMenu = false;
                        subMenu = false;
                        menuIdx = 0;
                        return;
                    }
                    // Continue without a saved record leaves subMenu open and session.level
                    // unchanged, so at start-up, with level 1, it goes to the story as Restart
                    // does.
                    if (menuIdx == 1) {
                        // Continue
                        saveStore = new SaveStore(this);
                        // A record exists, so load may set session.level, and that decides the
                        // destination below.
                        if (saveStore.hasSavedRecord()) {
                            saveStore.load();
                            subMenu = false;
                            menuIdx = 0;
                        }
                        // Drops the store once the record has been read.
                        saveStore = null;
                        // 根据进度进入不同场景
                        if (session.level == 1) {
                            // Stage 1 opens with the story scroll. This path also clears inMenu.
                            screenId = 5;
                            loadImages();
                            timerTick = 0;
                            inMenu = false;
                            return;
                        }
                        // Later stages go straight to that stage's dialogue. inMenu is left as it
                        // was on this path.
                        screenId = 6;
                        loadImages();
                        loadDialogs();
                        dialogIdx = 0;
                        return;
                    }
                }
            }
        }
        // ========== 场景5：剧情滚动 ==========
        else if (screenId == 5) {
            // 确认键：进入对话
            if (key == 21 || key == 20 || key == KEY_NUM5) {
                // Confirm skips the rest of the story scroll. run makes the same switch on its own
                // at tick 240.
                screenId = 6;
                loadImages();
                loadDialogs();
                dialogIdx = 0;
                return;
            }
        }
        // ========== 场景6：对话 ==========
        else if (screenId == 6) {
            // Only confirm keys advance dialogue. All other keys are ignored on screen 6.
            if (key == 21 || key == 20 || key == KEY_NUM5) {
                // 还有更多文本
                if (dialogIdx < dialogs.length - 1) {
                    // On the last line, dialogIdx equals dialogs.length - 1, and the branch
                    // further down leaves dialogue.
                    if (!showMsg) {
                        // 第一关第5句后显示提示
                        if (session.level == 1 && dialogIdx == 4) {
                            // In stage 1, with dialogIdx 4 and the card not yet shown, one confirm
                            // only sets showMsg while dialogIdx stays at 4. The next confirm comes
                            // through the lines below: dialogIdx goes to 5 and showMsg clears.
                            showMsg = true;
                            return;
                        }
                        // Each confirm moves on by exactly one line.
                        dialogIdx++;
                        return;
                    }
                    // 关闭提示，继续对话
                    dialogIdx++;
                    // Closing the card and advancing happen on the same key press.
                    showMsg = false;
                    return;
                }
                // 对话结束
                if (session.level == 7) {
                    // 进入结束语
                    dialogIdx = 0;
                    // Stage 7's dialogue ends in the scrolling ending instead of the shop.
                    screenId = 10;
                    loadImages();
                    timerTick = 0;
                    return;
                }
                // 进入战舰升级
                dialogIdx = 0;
                // After the dialogue of stages 1 to 6 comes the shop. Its rows in levelUnits run
                // from 0 to 5.
                screenId = 7;
                loadImages();
                timerTick = 0;
                return;
            }
        }
        // ========== 场景7：战舰升级 ==========
        else if (screenId == 7) {
            // While the buy dialog is open, the code below handles only LEFT, RIGHT, confirm and
            // key 22.
            if (!buyDialogOpen) {
                // With the ship list open, UP and DOWN change menuIdx between 0 and a limit from
                // the stage's row, and LEFT and RIGHT do nothing. With the list closed, UP and
                // DOWN wrap through the 15 ships and LEFT and RIGHT wrap through the 3 buttons.
                switch (gameAction) {
                    case UP:
                        if (showList) {
                            // UP with the list open stops at 0 and does not wrap.
                            if (menuIdx > 0) {
                                menuIdx--;
                            }
                            break;
                        }
                        if (menuIdx == 0) {
                            // Wraps from the first ship to the last, index 14.
                            menuIdx = 14;
                            break;
                        }
                        menuIdx--;
                        break;
                    case LEFT:
                        if (!showList) {
                            // LEFT wraps from the first button to the third.
                            if (buttonIdx == 0) {
                                buttonIdx = 2;
                                break;
                            }
                            buttonIdx--;
                        }
                        break;
                    case RIGHT:
                        if (!showList) {
                            // RIGHT wraps from the third button back to the first.
                            if (buttonIdx < 2) {
                                buttonIdx++;
                                break;
                            }
                            buttonIdx = 0;
                        }
                        break;
                    case DOWN:
                        if (showList) {
                            // Scroll limit is (units - 6) / 2 with Java's truncating division.
                            // Stage 6 has 14 units, so the limit is 4. Stage 5 gives 3, stage 3
                            // gives 1, and stage 4 gives 0. Stage 1 gives -1 and stage 2 gives 0,
                            // so menuIdx stays. paint draws the list without menuIdx.
                            if (menuIdx < (levelUnits[session.level - 1].length - 6) / 2) {
                                // The list scroll goes up by one while it is under the limit
                                // computed above.
                                menuIdx++;
                            }
                            break;
                        }
                        // Selection wraps over the 15 ship types, one per entry of unitNames,
                        // unitLevels, attack and prices.
                        if (menuIdx < 14) {
                            // DOWN moves to the next ship up to index 14. From 14 the line below
                            // wraps it to 0.
                            menuIdx++;
                            break;
                        }
                        menuIdx = 0;
                        break;
                    default:
                        break;
                }
                // 确认键：执行选定操作
                if (key == 21 || key == 20 || key == KEY_NUM5) {
                    // Confirm acts on buttonIdx even while the list is open. With buttonIdx 1 that
                    // only reopens the list and resets menuIdx.
                    if (buttonIdx == 0) {
                        // 购买
                        buyDialogOpen = true;
                    } else if (buttonIdx == 1) {
                        // 舰种列表
                        showList = true;
                        // menuIdx becomes a scroll position while the list is open. Resetting it
                        // here and again on close keeps it inside 0 to 14 for the shop's arrays.
                        menuIdx = 0;
                    } else if (buttonIdx == 2) {
                        // 进入loading
                        screenId = 2;
                        // Entering screen 2 releases the shop images, and loadImages loads nothing
                        // for loading. run then carries out the tick schedule.
                        loadImages();
                        timerTick = 0;
                        buttonIdx = 0;
                        inMenu = false;
                    }
                }
                // Key 22 closes the ship list and puts the selection back on the first ship.
                if (key == 22) {
                    // Key 22 also resets menuIdx when the list is already closed, so it moves the
                    // selection back to the first ship.
                    showList = false;
                    menuIdx = 0;
                    return;
                }
            } else {
                // 购买确认对话
                switch (gameAction) {
                    // Both directions flip the choice.
                    case LEFT:
                        buyIdx = buyIdx == 0 ? 1 : 0;
                        break;
                    case RIGHT:
                        buyIdx = buyIdx == 1 ? 0 : 1;
                        break;
                    default:
                        break;
                }
                // 确认购买
                if (key == 21 || key == 20 || key == KEY_NUM5) {
                    // Confirm with Yes either makes the purchase or closes a result already shown.
                    // Confirm with No closes at once.
                    if (buyIdx == 0) {
                        if (buyStatus == 0) {
                            // Level 3 is the maximum, and the shop draws three marks.
                            if (unitLevels[menuIdx] == 3) {
                                // 已满级
                                buyStatus = 1;
                            } else if (session.score < prices[menuIdx] * unitLevels[menuIdx]) {
                                // 金币不足
                                buyStatus = 2;
                            } else {
                                // 购买成功
                                session.score -= prices[menuIdx] * unitLevels[menuIdx];
                                // Example: DBoy at level 1 with 150 gold costs 120 * 1 = 120,
                                // leaving 30 gold and level 2. The next upgrade then costs 240.
                                unitLevels[menuIdx]++;
                                // The result stays on screen until the next confirm or key 22.
                                buyStatus = 3;
                            }
                        } else if (buyStatus != 0) {
                            // 关闭对话框
                            buyDialogOpen = false;
                            // Closing the dialog resets buttonIdx to 0 as well, so the highlight
                            // goes back to Buy.
                            buyIdx = 0;
                            buttonIdx = 0;
                            buyStatus = 0;
                        }
                    } else if (buyIdx == 1) {
                        // 取消
                        buyDialogOpen = false;
                        buyIdx = 0;
                        buttonIdx = 0;
                        buyStatus = 0;
                    }
                }
                // 右软键：关闭
                if (key == 22) {
                    // Key 22 closes the dialog whatever buyStatus is, with the same resets as a
                    // confirm.
                    buyDialogOpen = false;
                    buyIdx = 0;
                    buttonIdx = 0;
                    buyStatus = 0;
                    return;
                }
            }
        }
        // ========== 场景8：音乐开关 ==========
        else if (screenId == 8) {
            // Confirm answers Yes and key 22 answers No. Both leave for the menu.
            if (key == 21 || key == 20 || key == KEY_NUM5) {
                // 确认：播放音乐
                musicOn = true;

                // With keepImages set, the menu is entered without releasing or loading images.
                if (!keepImages) {
                    screenId = 4;
                    loadImages();
                    timerTick = 0;
                } else {
                    screenId = 4;
                }
            }
            // This check also runs after a confirm, but a confirm key is never 22, so it does
            // nothing then.
            if (key == 22) {  // 右软键
                // 取消：不播放音乐
                musicOn = false;

                // No returns to the menu the same way Yes does, differing only in musicOn.
                if (!keepImages) {
                    screenId = 4;
                    loadImages();
                    timerTick = 0;
                    return;
                }
                screenId = 4;
            }
        }
    }

    /**
     * 根据关卡加载对话文本和对话参数
     * dialogAnims[i][0]: 说话角色在names中的索引，小于5时绘制立绘
     */
    public final void loadDialogs() {
        // Both arrays are cleared first, so a session.level outside 1 to 7 leaves them null.
        dialogs = null;
        // Each branch below sets both arrays with the same length: 20, 17, 22, 21, 8, 12 and 10
        // lines for stages 1 to 7.
        dialogAnims = null;

        // The first value of each dialogAnims row indexes names. 0 to 4 also draw a portrait,
        // while 5, 6 and 7 show only the name.
        if (session.level == 1) {
            // 第1关
            dialogs = new String[] {
                "Xiang,where is other one.",
                "Sir,they are sleep.",
                "!!...Fuck,you are spy,you are sleep?",
                "Xiang,ask they come here get meeting.",
                "Yes sir",
                "Fuck! You are spy,are you sleep?",
                "Do you want to win?",
                "Sir is sir!",
                "This assignment is very exigence.",
                "Sir,what is this assignment?",
                "Some one go there,",
                "but don\u2019t coneback.",
                "Fish is very bad",
                "we'l1 get 5 days tohter,",
                "but wo must go now!",
                "Good!",
                "They are biology man.",
                "Don\u2019t like this,they are nice!",
                "Stop!let is go!",
                "Yes sir!"
            };

            // There is one row per dialogs line, in the same order. paint indexes both arrays with
            // dialogIdx, so the two must always have equal length.
            dialogAnims = new int[][] {
                {5, 0, 0},
                {0, 0, 4},
                {5, 0, 0},
                {5, 0, 0},
                {0, 0, 4},
                {5, 0, 0},
                {5, 0, 0},
                {1, 7, 1},
                {5, 0, 0},
                {3, 49, 1},
                {5, 0, 0},
                {5, 0, 0},
                {4, 42, 32},
                {5, 0, 0},
                {5, 0, 0},
                {1, 7, 1},
                {2, 16, 1},
                {1, 7, 1},
                {5, 0, 0},
                {0, 0, 4}
            };
            // Each stage's branch returns after setting its arrays, so only one stage's text is
            // ever kept.
            return;
        }
        // 第2关
        if (session.level == 2) {
            // Stage 2 has 17 lines.
            dialogs = new String[] {
                "Fuck,I think have nice girl,but is enemy.",
                "Sir,who is enemy?why I never see them before.",
                "I don\u2019t know.",
                "If new man meet they maybe lost.",
                "Yes, they win 20%.",
                "You are barbarity.",
                "We don't talk this time.",
                "we find some enemy,",
                "maybe xiaolin is here.",
                "Go go!",
                "Hey Shawn,let\u2019s go",
                "... ...",
                "Enemy have auto-big gun,be carefull!",
                "Don\u2019t worry!",
                "Kill them!!",
                "Good. Let\u2019s go!",
                "Yes sir!"
            };

            // 17 rows, one for each stage 2 line.
            dialogAnims = new int[][] {
                {1, 7, 1},
                {0, 0, 4},
                {5, 0, 0},
                {4, 42, 32},
                {2, 16, 1},
                {1, 7, 1},
                {3, 49, 1},
                {5, 0, 0},
                {5, 0, 0},
                {1, 7, 1},
                {5, 0, 0},
                {1, 7, 1},
                {5, 0, 0},
                {4, 42, 32},
                {4, 42, 32},
                {5, 0, 0},
                {0, 0, 4}
            };
            return;
        }
        // 第3关
        if (session.level == 3) {
            // Stage 3 has 22 lines. Several speakers here use names indices 6 and 7, which have no
            // portrait.
            dialogs = new String[] {
                "...Where am I... Where is Xiaolin?",
                "Are you Xiaolin's girl? I'm your commander ",
                "Shawn,do you know where is Xiaolin",
                "?",
                "Oh! My god! They isn't here.",
                "They got the very importain things,",
                "so let me here.",
                "It is good,we get u,and we know where is Xiaolin!",
                "Sir,we must help they.",
                "We can\u2019t help them now,",
                "enemy so hot!",
                "Sir,we get news,",
                "inhere have dockyard",
                "Sir,we can get it,",
                "you can have a lot equip.",
                "If we want take this islands and islets,we need you!",
                "In my team,have you!",
                "Sir,we need plan,",
                "Now!",
                "Yes,we need plan,two hours,go back here",
                "two hours,go back here.",
                "Yes,sir"
            };

            // 22 rows, matching the 22 stage 3 lines.
            dialogAnims = new int[][] {
                {6, 0, 0},
                {5, 0, 0},
                {5, 0, 0},
                {5, 0, 0},
                {6, 0, 0},
                {6, 0, 0},
                {6, 0, 0},
                {1, 7, 1},
                {0, 0, 4},
                {5, 0, 0},
                {5, 0, 0},
                {3, 49, 1},
                {3, 49, 1},
                {4, 42, 32},
                {4, 42, 32},
                {1, 7, 1},
                {4, 42, 32},
                {2, 16, 1},
                {2, 16, 1},
                {5, 0, 0},
                {5, 0, 0},
                {0, 0, 4}
            };
            return;
        }
        // 第4关
        if (session.level == 4) {
            // Stage 4 has 21 lines.
            dialogs = new String[] {
                "Nice job,we get islands",
                " and islets,here have air plane.",
                "Haha easy job.",
                "Yes yes.All is your contribution.",
                "You died without Jie.",
                "I don't anything,we ave contribution.",
                "On air I am king!",
                "I finish other enmey.",
                "Ok Ming,It's your time.",
                "And Hans,air defence!",
                "Ok, Sir!",
                "It's show time!",
                "I think I am king.",
                "Fuck Shawn,You think is game?",
                "Shawn,if you like this,you can win 10%.",
                "Hans,sop your gab!I know you ",
                "want do something in girl face.",
                "QQ,ha-ha!",
                "stop,ready!",
                "Fight tomorrow 5 Clock's",
                "Yes sir!"
            };

            // 21 rows. Row 17 uses index 6, which shows a name only.
            dialogAnims = new int[][] {
                {5, 0, 0},
                {5, 0, 0},
                {1, 7, 1},
                {4, 42, 32},
                {4, 42, 32},
                {0, 0, 4},
                {3, 49, 1},
                {3, 49, 1},
                {5, 0, 0},
                {5, 0, 0},
                {2, 16, 1},
                {2, 16, 1},
                {1, 7, 1},
                {5, 0, 0},
                {2, 16, 1},
                {1, 7, 1},
                {1, 7, 1},
                {6, 0, 0},
                {5, 0, 0},
                {5, 0, 0},
                {0, 0, 4}
            };
            return;
        }
        // 第5关
        if (session.level == 5) {
            // Stage 5 has 8 lines, the shortest dialogue.
            dialogs = new String[] {
                "This time,it is very easy.",
                "Yes,enemy is 70%.",
                "Enemy maybe scared!",
                "Idiot! Shawn,don\u2019t say it again.",
                "sir, I get news back.in frion maybe have enemy!",
                "Maybe enemy isattempt.",
                "Sir,we get here,we cann\u2019t go back.",
                "Yes,we are ready,1hourlater,we get attack!"
            };

            // 8 rows, one for each stage 5 line.
            dialogAnims = new int[][] {
                {4, 42, 32},
                {2, 16, 1},
                {1, 7, 1},
                {5, 0, 0},
                {0, 0, 4},
                {5, 0, 0},
                {4, 42, 32},
                {5, 0, 0}
            };
            return;
        }
        // 第6关
        if (session.level == 6) {
            // Stage 6 has 12 lines.
            dialogs = new String[] {
                "Nice job we take this space,  ",
                "next we attack island remember",
                "we mast take Xiaolin and her grils out.",
                "Please request everone to do it !",
                "Don\u2019t worry!",
                "Baihe don\u2019t worry, we can take them out.",
                "Kill the enemy I do it, take them out you do.",
                "We take this space ,equip is good ,",
                "but why enemy make space in here?",
                "Come on,we need take them out first.",
                "We mast take out xiaolin and girls .",
                "We get ever thing now,we attack 1 hour later"
            };

            // 12 rows. Index 6 appears once, which shows a name only.
            dialogAnims = new int[][] {
                {5, 0, 0},
                {5, 0, 0},
                {5, 0, 0},
                {6, 0, 0},
                {1, 7, 1},
                {0, 0, 4},
                {4, 42, 32},
                {2, 16, 1},
                {2, 16, 1},
                {1, 7, 1},
                {5, 0, 0},
                {5, 0, 0}
            };
            return;
        }
        // 第7关
        if (session.level == 7) {
            // Stage 7 is the last dialogue. keyPressed sends it to the ending instead of the shop.
            dialogs = new String[] {
                "Xiaolin \u2026\u2026.everone is ok?",
                "Baihe,don\u2019t worry.we need take break.",
                "Thank you,sir.",
                "Who sneak attack you, I never see them befor.",
                "I don\u2019t know , I just get order came here",
                "I find the energy is moving.",
                "Moving?",
                "Yes ,we find this space come here ,enemy attack us.",
                "This enemy with this things have some connection.",
                "Other things we talk it go back."
            };

            // 10 rows, mostly speaker index 7. That index has no portrait, so these lines draw
            // only a name.
            dialogAnims = new int[][] {
                {6, 0, 0},
                {7, 0, 0},
                {7, 0, 0},
                {5, 0, 0},
                {7, 0, 0},
                {7, 0, 0},
                {5, 0, 0},
                {7, 0, 0},
                {5, 0, 0},
                {5, 0, 0}
            };
        }
    }

    // 按屏宽折行，最多三行
    public final void drawText(Graphics g, String text, int lineHeight, int charWidth, int x, int y) {
        // Line capacity is screenW / charWidth, using integer division. With charWidth 6 that is
        // 176 / 6 = 29 characters, so any text of up to 29 characters fits on one line.
        if (text.length() <= screenW / charWidth) {
            drawOutlined(g, text, x, y, 125, 125, 125, font_s);
            return;
        }
        // Two lines for texts longer than one line and shorter than twice the capacity. A text of
        // exactly 58 characters with capacity 29 falls through to three lines, the last one empty.
        if (text.length() > screenW / charWidth && text.length() < screenW / charWidth * 2) {
            // Lines are cut at a fixed character count, which may be in the middle of a word.
            drawOutlined(g, text.substring(0, screenW / charWidth), x, y, 125, 125, 125, font_s);
            drawOutlined(g, text.substring(screenW / charWidth, text.length()), x, y + (lineHeight + 2), 125, 125, 125, font_s);
            return;
        }
        // The third line takes everything after twice the capacity and is not cut down to fit the
        // screen width.
        drawOutlined(g, text.substring(0, screenW / charWidth), x, y, 125, 125, 125, font_s);
        drawOutlined(g, text.substring(screenW / charWidth, screenW / charWidth * 2), x, y + (lineHeight + 2), 125, 125, 125, font_s);
        drawOutlined(g, text.substring(screenW / charWidth * 2, text.length()), x, y + (lineHeight + 2) * 2, 125, 125, 125, font_s);
    }

    // 每行charsPerLine个字符，逐行绘制故事文本
    private void drawStory(Graphics g, String text, int x, int y, int lineSpacing, int charsPerLine) {
        // The font is set once, and every line of the story uses the current colour set by the
        // caller.
        g.setFont(font_s);
        // Full lines of charsPerLine characters come first, then the remainder on one last line. With
        // 28 characters per line, storyText always takes this branch.
        if (text.length() / charsPerLine > 2) {
            // Example with 28 characters per line: a 300-character text gives 300 / 28 = 10 full
            // lines, drawn at y to y + 9 * lineSpacing.
            for (int i = 0; i < text.length() / charsPerLine; i++) {
                g.drawString(text.substring(charsPerLine * i, charsPerLine * i + charsPerLine), x, y + lineSpacing * i, 0);
            }
            // The remainder goes on the next line. For 300 characters that is characters 280 to
            // 299 at y + 10 * lineSpacing, and an exact multiple of 28 draws an empty string.
            g.drawString(text.substring((text.length() / charsPerLine) * charsPerLine, text.length()), x, y + lineSpacing * (text.length() / charsPerLine), 0);
            return;
        }
        if (text.length() / charsPerLine == 2) {
            // Cases of two full lines or fewer do not occur for storyText at 28 characters per
            // line.
            g.drawString(text.substring(0, charsPerLine), x, y, 0);
            g.drawString(text.substring(charsPerLine, charsPerLine * 2 + 1), x, y + lineSpacing, 0);
            g.drawString(text.substring(charsPerLine * 2 + 1, text.length()), x, y + lineSpacing * 2, 0);
            return;
        }
        if (text.length() / charsPerLine == 1) {
            // One full line plus the remainder.
            g.drawString(text.substring(0, charsPerLine), x, y, 0);
            g.drawString(text.substring(charsPerLine, text.length()), x, y + lineSpacing, 0);
            return;
        }
        if (text.length() / charsPerLine == 0) {
            // A text shorter than one line is drawn one line down, at y + lineSpacing, not at y.
            g.drawString(text.substring(0, text.length()), x, y + lineSpacing, 0);
        }
    }

    // 按屏宽折行，最多两行
    private void drawDialog(Graphics g, String text, int lineHeight, int charWidth, int x, int y) {
        // The test is a strict less-than, so a text exactly as long as the capacity takes the
        // two-line path with an empty second line. With a width of 5 px for "a", the capacity is
        // 176 / 5 = 35.
        if (text.length() < screenW / charWidth) {
            drawOutlined(g, text, x, y, 125, 125, 125, font_s);
            return;
        }
        // The first line is cut at the capacity, with no regard for word breaks.
        drawOutlined(g, text.substring(0, screenW / charWidth), x, y, 125, 125, 125, font_s);
        // Everything after the capacity goes on one second line, however long. There is no third
        // line.
        drawOutlined(g, text.substring(screenW / charWidth, text.length()), x, y + (lineHeight + 2), 125, 125, 125, font_s);
    }

    // 带描边的白色文字
    public static void drawOutlined(Graphics g, String text, int x, int y, int r, int g2, int b, Font font) {
        // The font is set here, so the caller's font choice is replaced for the rest of paint.
        g.setFont(font);
        g.setColor(r, g2, b);
        // The given colour is drawn at four 1-px offsets to make the outline. "" + text turns a
        // null into the string "null" instead of throwing.
        g.drawString("" + text, x - 1, y, 0);
        g.drawString("" + text, x + 1, y, 0);
        g.drawString("" + text, x, y - 1, 0);
        g.drawString("" + text, x, y + 1, 0);

        g.setColor(255, 255, 255);
        // Drawing white last puts the fill on top of the outline.
        g.drawString("" + text, x, y, 0);
    }

    /**
     * 绘图主方法 - 根据当前场景绘制对应内容
     */
    public final void paint(Graphics g) {
        // After the hand-over to the game, this canvas draws nothing, not even the black clear.
        if (!allowPaint) return;

        // 清屏
        g.setColor(0, 0, 0);
        // Every screen starts from a full black frame.
        g.fillRect(0, 0, screenW, screenH);
        // ========== 场景0：不绘制 ==========
        if (screenId == 0) {
            // Screen 0 is left blank, and keyPressed moves on from it on confirm.
            return;
        }
        // ========== 场景1：Good Game ==========
        else if (screenId == 1) {
            // At 50 ms per tick, the message stays for about 1.5 s before paint calls exit.
            if (timerTick < 30) {
                g.setColor(255, 255, 255);
                g.drawString("Good Game", screenW / 2, screenH / 2 - 30, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Thank you very much!", screenW / 2, screenH / 2 - 30 + 15, Graphics.HCENTER | Graphics.TOP);
            } else {
                game.exit();
            }
        }
        // ========== 场景2：loading进度条 ==========
        else if (screenId == 2) {
            // The bar grows 4 px per tick: at tick 10 it is 40 px wide, and at tick 25 it would
            // fill the 100 px frame. The frame is drawn only before tick 25.
            if (timerTick < 25) {
                g.setColor(255, 0, 0);
                g.fillRect(38, 80, timerTick * 4, 8);
                g.setColor(255, 255, 255);
                g.drawRect(38, 80, 100, 8);
            }
        }
        // ========== 场景4：游戏入口菜单 ==========
        else if (screenId == 4) {
            // 50 bands of 5 px cover 250 px, more than the 204 px screen. Band i has colour
            // (250-3i, 250-2i, 250-i), so band 49 is (103, 152, 201).
            for (int i = 0; i < 50; i++) {
                g.setColor(250 - i * 3, 250 - i * 2, 250 - i);
                g.fillRect(0, i * 5, screenW, 5);
            }
            g.drawImage(titleImage, (screenW - 120) / 2, 30, Graphics.TOP | Graphics.LEFT);
            if (showPressKey) {
                // 首次进入，闪烁显示提示
                if (animTick % 4 == 0 || animTick % 4 == 1) {
                    g.setColor(255, 255, 255);
                    String key_msg = "ever key continue";
                    g.drawString(key_msg, (screenW - font_s.stringWidth(key_msg)) / 2, 180, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (!subMenu) {
                    // The highlighted item is drawn 4 px left of centre. Each item is its own
                    // test, so exactly one moves.
                    if (menuIdx == 0) {
                        drawOutlined(g, "Game Start", (screenW - font_s.stringWidth("Game Start")) / 2 - 4, 110, 0, 0, 255, font_s);
                    } else {
                        drawOutlined(g, "Game Start", (screenW - font_s.stringWidth("Game Start")) / 2, 110, 0, 0, 255, font_s);
                    }
                    if (menuIdx == 1) {
                        drawOutlined(g, "Help", (screenW - font_s.stringWidth("Help")) / 2 - 4, 130, 0, 0, 255, font_s);
                    } else {
                        drawOutlined(g, "Help", (screenW - font_s.stringWidth("Help")) / 2, 130, 0, 0, 255, font_s);
                    }
                    if (menuIdx == 2) {
                        drawOutlined(g, "About", (screenW - font_s.stringWidth("About")) / 2 - 4, 150, 0, 0, 255, font_s);
                    } else {
                        drawOutlined(g, "About", (screenW - font_s.stringWidth("About")) / 2, 150, 0, 0, 255, font_s);
                    }
                    if (menuIdx == 3) {
                        drawOutlined(g, "Exit", (screenW - font_s.stringWidth("Exit")) / 2 - 4, 170, 0, 0, 255, font_s);
                    } else {
                        drawOutlined(g, "Exit", (screenW - font_s.stringWidth("Exit")) / 2, 170, 0, 0, 255, font_s);
                    }
                } else if (subMenu) {
                    // The highlighted choice blinks, hidden when animTick is odd. The other choice
                    // is always drawn.
                    if (menuIdx != 0 || animTick % 2 == 0) {
                        drawOutlined(g, "Restart", (screenW - font_s.stringWidth("Restart")) / 2, 85, 0, 0, 255, font_s);
                    }
                    if (menuIdx != 1 || animTick % 2 == 0) {
                        drawOutlined(g, "Continute", (screenW - font_s.stringWidth("Continute")) / 2, 130, 0, 0, 255, font_s);
                    }
                }
                // Resets the clip after the menu text is drawn.
                g.setClip(0, 0, screenW, screenH);
            }
        }
        // ========== 场景5：剧情滚动 ==========
        else if (screenId == 5) {
            g.setColor(255, 255, 255);
            // y starts at 204 and falls by 1 px per tick. At tick 240 the first line is at -36,
            // and run switches to dialogue then.
            int y = screenH - timerTick;  // 滚动效果
            // A line spacing of the font height plus 2 and 28 characters per line lead to the
            // first branch of drawStory.
            drawStory(g, storyText, 0, y, font_s.getHeight() + 2, 28);
        }
        // ========== 场景6：对话 ==========
        else if (screenId == 6) {
            g.drawImage(dialogBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Only speakers 0 to 4 have a portrait among the five entries in imgs.
            if (dialogAnims[dialogIdx][0] < 5) {
                // 绘制对话角色立绘
                g.drawImage(imgs[dialogAnims[dialogIdx][0]], 112, 91, Graphics.TOP | Graphics.LEFT);
            }
            // 名字框
            g.setColor(235, 235, 236);
            // The name box and divider are outlined in light and dark colours and have no fill.
            g.drawRect(-2, 135, 42, 22);
            g.setColor(188, 182, 203);
            g.drawRect(-2, 136, 41, 20);

            g.setColor(235, 235, 236);
            g.drawLine(0, 157, screenW, 157);
            g.setColor(188, 182, 203);
            g.drawLine(0, 158, screenW, 158);
            // 名字和对话内容
            g.setColor(255, 255, 255);
            g.drawString(names[dialogAnims[dialogIdx][0]], 3, 138, Graphics.TOP | Graphics.LEFT);
            // The width of "a" stands in for every character when the line capacity is worked out,
            // which only approximates a proportional font.
            drawDialog(g, dialogs[dialogIdx], font_s.getHeight(), font_s.stringWidth("a"), 1, 160);
            // The card is drawn last, so it hides the background, portrait, name and text drawn
            // above.
            if (showMsg) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenW, screenH);
                g.setColor(255, 255, 255);
                // Centred on 15 times the width of "a", which matches the 15 characters of "10
                // minutes late".
                g.drawString("10 minutes late", (screenW - font_s.stringWidth("a") * 15) / 2, 80, Graphics.TOP | Graphics.LEFT);
            }
        }
        // ========== 场景7：战舰升级 ==========
        else if (screenId == 7) {
            if (!buyDialogOpen) {
                // Three 44 px buttons sit at x 7, 60 and 113. The one matching buttonIdx is yellow.
                // They are drawn before shopBackground and are not drawn while the buy dialog is open.
                g.setColor(155, 153, 154);
                for (int i = 0; i < 3; i++) {
                    g.fillRect(7 + 53 * i, 174, 44, 16);
                }
                if (buttonIdx == 0) {
                    g.setColor(237, 237, 0);
                    g.fillRect(7, 174, 44, 16);
                } else if (buttonIdx == 1) {
                    g.setColor(237, 237, 0);
                    g.fillRect(60, 174, 44, 16);
                } else if (buttonIdx == 2) {
                    g.setColor(237, 237, 0);
                    g.fillRect(113, 174, 44, 16);
                }
            }
            // The background is drawn after the buttons, so the buttons appear only where the
            // image lets them through.
            g.drawImage(shopBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            // menuIdx must be 0 to 14 here. keyPressed keeps it in range by resetting it when the
            // list opens or closes.
            drawOutlined(g, unitNames[menuIdx], 4, 107, 125, 125, 125, font_s);
            // 箭头
            g.setClip(9, 99, 9, 6);
            // The image is placed at y 93 with the clip starting at y 99, so this shows image rows
            // 6 to 11.
            g.drawImage(arrowImage, 9, 93, Graphics.TOP | Graphics.LEFT);
            g.setClip(9, 127, 9, 6);
            // Here image and clip both start at y 127, so this shows image rows 0 to 5 of the same
            // image.
            g.drawImage(arrowImage, 9, 127, Graphics.TOP | Graphics.LEFT);
            // The full-screen clip is restored before the text below.
            g.setClip(0, 0, screenW, screenH);
            drawOutlined(g, "Lvl:", 73, 90, 125, 125, 125, font_s);
            // 空心等级标记
            for (int i = 0; i < 3; i++) {
                // Three empty marks at x 126, 142 and 158. The full marks in the next loop land on
                // the same positions.
                g.drawImage(levelMarkEmpty, 86 + 16 * i + 40, 94, Graphics.TOP | Graphics.LEFT);
            }
            // 实心等级标记 - 根据当前等级显示
            for (int i = 0; i < unitLevels[menuIdx]; i++) {
                // A level-2 ship fills the first two positions and leaves the third empty.
                g.drawImage(levelMarkFull, 86 + 16 * i + 40, 94, Graphics.TOP | Graphics.LEFT);
            }
            drawOutlined(g, "Price:", 73, 111, 125, 125, 125, font_s);
            // Below level 3, the price shown is the cost of the next upgrade, the same formula the
            // purchase code charges.
            if (unitLevels[menuIdx] != 3) {
                drawOutlined(g, "" + prices[menuIdx] * unitLevels[menuIdx], 126, 110, 125, 125, 125, font_s);
            } else {
                // At the maximum level the price of the last upgrade, level 2 to 3, is shown. For
                // a frigate that is 360 * 2 = 720.
                drawOutlined(g, "" + prices[menuIdx] * 2, 126, 110, 125, 125, 125, font_s);
            }
            // 攻击力加成
            drawOutlined(g, "Attack:+", 73, 137, 125, 125, 125, font_s);
            drawOutlined(g, "" + attack[menuIdx], 73 + font_s.stringWidth("Attack:+") + 5, 137, 125, 125, 125, font_s);
            // The dialog text overlays the lower part of the shop, where the buttons are left out
            // while it is open.
            if (buyDialogOpen) {
                // 购买对话框
                if (buyStatus == 0) {
                    // The text matches the value of buyStatus that keyPressed sets.
                    drawOutlined(g, "Yes", 60, screenH - 25, 125, 125, 125, font_s);
                    drawOutlined(g, "No", 128, screenH - 25, 125, 125, 125, font_s);
                    // The selector moves 58 px per choice, from x 53 for Yes to x 111 for No.
                    g.drawImage(selectorImage, 53 + buyIdx * 58, screenH - 22, Graphics.TOP | Graphics.LEFT);
                } else if (buyStatus == 1) {
                    drawOutlined(g, "Five-star!", 60, screenH - 25, 125, 125, 125, font_s);
                } else if (buyStatus == 2) {
                    drawOutlined(g, "No Gold!", 60, screenH - 25, 125, 125, 125, font_s);
                } else if (buyStatus == 3) {
                    drawOutlined(g, "Success!", 60, screenH - 25, 125, 125, 125, font_s);
                }
            }
            drawOutlined(g, "Gold:", 20, 46, 125, 125, 125, font_s);
            // Shows the session's gold, the same value purchases take from.
            drawOutlined(g, "" + session.score, 100, 45, 125, 125, 125, font_s);
            // 本关舰种列表
            if (showList) {
                // 52 pairs of 2-px strips spread up and down from y 102, covering y 0 to 205.
                // Strip i has colour (0, 56-i, 184-3i), so the outermost are (0, 5, 31).
                for (int i = 0; i < 52; i++) {
                    g.setColor(0, 56 - i, 184 - i * 3);
                    g.fillRect(0, 102 - i * 2, screenW, 2);
                    g.fillRect(0, 102 + i * 2, screenW, 2);
                }
                // session.level must be 1 to 6 here. Stage 7 goes to the ending and never reaches
                // the shop.
                for (int i = 0; i < levelUnits[session.level - 1].length; i++) {
                    // Two columns at x 4 and 104, with rows 20 px apart from y 5. Stage 6's 14
                    // ships fill 7 rows, the last at y 125.
                    drawOutlined(g, unitNames[levelUnits[session.level - 1][i]], i % 2 * 100 + 4, i / 2 * 20 + 5, 125, 125, 125, font_s);
                }
                // A label for key 22, which closes the list.
                drawOutlined(g, "Back", 20, screenH - 25, 255, 0, 0, font_s);
            }
        }
        // ========== 场景8：音乐开关 ==========
        else if (screenId == 8) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenW, screenH);

            // A question with Yes and No placed over the left and right soft keys.
            drawOutlined(g, "Music?", 52, 100, 60, 40, 80, font_s);
            // 左软键YES
            drawOutlined(g, "Yes", 10, 178, 200, 100, 0, font_s);
            // 右软键NO
            drawOutlined(g, "No", screenW - 28, 178, 0, 200, 100, font_s);
        }
        // ========== 场景9：logo ==========
        else if (screenId == 9) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenW, screenH);
            // Ticks 5 to 29 show logo.png on white, ticks 30 to 59 the second logo on black, and
            // at tick 60 the menu.
            if (timerTick < 30) {
                // 第一张logo
                g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (timerTick >= 60) {
                // 进入菜单
                screenId = 4;
                // paint itself makes this change. The next frame draws the menu with the images
                // loaded here.
                loadImages();
                // The menu's timer starts from 0.
                timerTick = 0;
            } else {
                // 第二张logo
                logoImage = null;
                // During ticks 30 to 59, logo1.png is loaded again on every paint and the cache is
                // cleared right after, so only logo1Image keeps it.
                logo1Image = imageLoader.loadImage("logo1.png");
                // The cache is cleared right away, so only logo1Image keeps the second logo.
                imageLoader.clear();
                System.gc();
                // If the load fails, the white background stays for that frame.
                if (logo1Image != null) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenW, screenH);
                    // (176 - 176) / 2 is 0, so the image is drawn flush left at y 79.
                    g.drawImage(logo1Image, (screenW - 176) / 2, 79, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // ========== 场景10：结束语 ==========
        else if (screenId == 10) {
            // The two lines start at y 204 and 224 and rise 1 px per tick. At tick 150, after
            // about 7.5 s, paint returns to the menu.
            if (timerTick < 150) {
                drawOutlined(g, "Good Game", (screenW - font_s.stringWidth("a") * 9) / 2, screenH - timerTick, 125, 125, 125, font_s);
                // Centred on 15 times the width of "a", as the dialogue card is.
                drawOutlined(g, "Tank you very much!", (screenW - font_s.stringWidth("a") * 15) / 2, 224 - timerTick, 125, 125, 125, font_s);
            } else {
                // 回到菜单
                screenId = 4;
                // The menu's timer starts from 0.
                timerTick = 0;
                // Entering screen 4 drops the dialogue background and loads the menu images again.
                loadImages();
                inMenu = true;
                // Resetting to stage 1 means a following Restart or a Continue without a save
                // starts from the story.
                session.level = 1;
            }
        }
    }

    /**
     * 游戏主循环，每50ms执行一次
     */
    public final void run() {
        // wait needs the monitor of gameThread, so the whole loop holds it. keyPressed and paint
        // do not synchronize on it.
        synchronized (gameThread) {
            while (running) {
                try {
                    // Recorded at the start of every pass.
                    frameTime = System.currentTimeMillis();

                    // ==================== 场景帧处理 ====================
                    if (screenId != 0) {
                        // Screen 1 only counts ticks, and paint calls exit at 30.
                        if (screenId == 1) {
                            // Counts toward paint's 30-tick exit on screen 1.
                            timerTick++;

                        } else if (screenId == 2) {
                            // 加载动画
                            if (animTick < 9) {
                                // Drives the animation counter while the loading bar is shown.
                                animTick++;
                            } else {
                                // Wraps after 9, so the counter stays in 0 to 9.
                                animTick = 0;
                            }
                            // The bar width in paint and the schedule below both follow this
                            // count.
                            timerTick++;

                            // Loading schedule in ticks of about 50 ms. Tick 2 makes sure session
                            // exists. Tick 5 loads and starts the stage. Ticks 7 to 21 call
                            // loadImages fifteen times. Tick 24 clears session.pauseMenuOpen, and tick 25
                            // hands over to the game. Ticks 6, 22 and 23 do nothing.
                            if (timerTick == 2) {
                                // Recreates the session only if it was set to null.
                                if (session == null) {
                                    // A new session has the constructor's default level and score,
                                    // not the ones the shop left.
                                    session = new BattleCanvas(game);
                                }
                            } else if (timerTick == 5) {
                                // 加载关卡数据
                                session.loadMap(session.level);
                                // The stage loading calls run in the order loadMap, loadLevel,
                                // loadStage, all on tick 5.
                                session.loadLevel();
                                // Last of the three stage-loading calls on tick 5.
                                session.loadStage();
                            } else if (timerTick > 6 && timerTick < 22) {
                                // Called once per tick from 7 to 21, which is 15 calls.
                                session.loadImages();

                                // Stage 1 gold is forced back to 0 after every loading step, so
                                // once the last step has run it is 0 whatever loadImages did.
                                if (session.level == 1) {
                                    // Runs after each of the 15 loadImages calls, not only once.
                                    session.score = 0;
                                }
                            } else if (timerTick == 24) {
                                // Tick 24 clears the session's pause-menu flag just before the
                                // hand-over.
                                session.pauseMenuOpen = false;
                            } else if (timerTick >= 25) {
                                // 加载完成，交给游戏
                                allowPaint = false;
                                // With allowPaint and canvasActive both false, this canvas stops
                                // drawing after the hand-over.
                                canvasActive = false;

                                // GameMain now shows the session in place of this canvas.
                                game.show(session);

                                // Cleared here at the hand-over and not set again in this class.
                                firstLoad = false;
                                // Resets the timer for any later use of this canvas.
                                timerTick = 0;
                                // Leaves the canvas on the menu screen. releaseImages below uses
                                // this id.
                                screenId = 4;

                                // 结束本线程
                                running = false;
                                // The loop condition fails after this pass, so run returns.
                                gameThread = null;

                                // With screenId already 4, this drops imgs_menu and imgs and
                                // clears both loader caches.
                                releaseImages();

                                // Flushes repaints around the final repaint, which paint now skips
                                // because allowPaint is false.
                                serviceRepaints();
                                // The last repaint request from this loop.
                                repaint();
                                // Second flush of the final repaint.
                                serviceRepaints();
                            }
                        } else if (screenId == 4) {
                            // The menu blink relies on this counter cycling 0 to 9.
                            if (animTick < 9) animTick++;
                            else animTick = 0;
                        } else if (screenId == 5) {
                            // At one tick per 50 ms, the story scrolls for about 12 s before
                            // dialogue starts on its own.
                            timerTick++;
                            // The same change as confirm in keyPressed, made when no key is
                            // pressed.
                            if (timerTick == 240) {
                                // The screen is switched before loadImages, so the dialogue images
                                // are loaded.
                                screenId = 6;
                                loadImages();
                                loadDialogs();
                                dialogIdx = 0;
                            }
                        } else if (screenId == 7) {
                            // Counts for the shop, looping 0 to 9.
                            if (animTick < 9) animTick++;
                            else animTick = 0;
                        } else if (screenId == 9) {
                            // The logo timings in paint depend on this count.
                            timerTick++;
                        } else if (screenId == 10) {
                            // The ending scroll in paint moves by this count.
                            timerTick++;
                        }
                    }
                    // 触发重绘
                    serviceRepaints();
                    // serviceRepaints before and after repaint means each frame is drawn before
                    // the 50 ms wait begins.
                    repaint();
                    // Finishes the frame's repaint before the wait.
                    serviceRepaints();

                    // 50ms延时
                    gameThread.wait(50L);
                } catch (Exception ex) {
                    // 捕获异常，防止线程崩溃
                }
            }
        }
    }
}
