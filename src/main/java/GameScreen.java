/*
 * Drives the game's front end on a MIDP Canvas laid out for a fixed 240x320 full screen: a logo, a
 * music prompt, the title menu, a scrolling intro, per-level dialogue, a unit store with a stage
 * list, a loading bar that hands the display to the BattleCanvas, and the ending credits. The
 * integer field state picks the screen. keyPressed changes state on input. The run thread advances
 * frameCount and animTick each tick and asks for a repaint. paint draws the screen that state
 * names, and some branches switch state themselves when a timer runs out. Each state change is
 * followed by loadImages, which frees the images for the new state and then loads what that screen
 * draws. Gold lives in session.score and the current level in session.level; both are shared with
 * the battle canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable, so one object is both the visible screen and the body of gameThread.
 * keyPressed runs on the platform's event thread and run on gameThread, and both read and write
 * the same public state fields.
 */
public final class GameScreen extends Canvas implements Runnable
{
    /**
     * Owning MIDlet. It is used to show help and about, to exit, to switch the display to the
     * battle canvas, and to reach its settings object that plays and mutes music.
     */
    public GameMain midlet; 
    /**
     * Battle canvas created in the constructor. Its level picks the dialogue and the stage list
     * shown here, and its score is the gold spent in the store.
     */
    public BattleCanvas session;
    /**
     * Lives only while a saved record is read on Restart or Continue, and is set back to null
     * right after.
     */
    public SaveStore saveStore; 
    /**
     * Loader for backgrounds, portraits, logos and the arrow. It is cleared on every screen
     * change, and again on each paint during the second logo phase.
     */
    public ResourceLoader imageCache; 
    /**
     * Loader used only for the store's star, level and selector icons. It is cleared together with
     * imageCache.
     */
    public ResourceLoader spriteCache; 
    public Thread gameThread;
    public int screenWidth; 
    public int screenHeight;
    /**
     * Screen code: 9 logo, 8 music prompt, 4 title menu, 5 intro scroll, 6 dialogue, 7 store, 2
     * loading bar, 10 ending credits, 1 good-game screen that exits. State 0 has key handling and
     * an image set, but paint only fills it black.
     */
    public int state;
    /**
     * Tick counter, reset to 0 on most screen changes. run increments it in states 1, 2, 5, 9 and
     * 10, where it serves as a timer; in states 5 and 10 paint also uses it as a scroll offset in
     * pixels.
     */
    public int frameCount; 
    /**
     * Shared selection index. It is the title row 0-4, the sub-menu row 0-1, and in the store the
     * unit index 0-14 into unitNames, unitLevels, unitAttacks and unitPrices.
     */
    public int cursor; 
    /**
     * Store bottom-bar button, 0 to 2: open the purchase prompt, open the stage list, start the
     * battle.
     */
    public int subCursor;
    /**
     * Choice in the purchase prompt: 0 is Yes and 1 is No.
     */
    public int subSelection;
    /**
     * Purchase prompt phase: 0 asks Yes/No, 1 means the unit is already at level 3, 2 means too
     * little gold, 3 means bought. Any nonzero value closes the prompt on the next confirm.
     */
    public int buyState; 
    /**
     * Blink counter that run cycles from 0 to 9 in states 2, 4 and 7. paint tests it modulo 2 or 4
     * to make text flash.
     */
    public int animTick;
    /**
     * One row per dialogue line, parallel to dialogueLines. Column 0 is the speaker index into
     * characterNames and, when below 5, into girlImages.
     */
    public int[][] dialogueData;
    public int dialogueIndex;
    /**
     * Gates title-menu input in state 4. It is cleared when leaving for the intro or a battle and
     * set again when the ending returns to the title.
     */
    public boolean inMenu;
    public boolean running; 
    public boolean introPlaying;
    /**
     * True while the title shows its press-any-key prompt. The first key in state 4 only clears it
     * and moves the menu into view.
     */
    public boolean waitingForKey;
    /**
     * Turned off when the battle canvas takes the display, so any later paint on this canvas
     * returns at once.
     */
    public boolean paintEnabled;
    /**
     * True while the Yes/No purchase prompt for the unit at cursor is open; store arrows then
     * drive that prompt.
     */
    public boolean storeOpen;
    /**
     * True while the stage list overlay is shown; arrows then move the list bound instead of
     * browsing units.
     */
    public boolean stageListOpen;
    /**
     * True while loadImages runs; keyPressed ignores every key during that time.
     */
    public boolean loading; 
    /**
     * True while the title shows the two-row Restart/Continue choice instead of the five-row main
     * list.
     */
    public boolean subMenu;
    /**
     * Tells the music prompt whether it was reached from the title menu, where the title images
     * are still loaded, or from the logo sequence, where they must be loaded.
     */
    public boolean settingsOpened; 
    /**
     * Answer given at the music prompt. It is applied again to the settings when the battle
     * starts.
     */
    public boolean musicOn; 
    /**
     * Five portraits, girl1.png to girl5.png. Dialogue shows one only when the speaker index is 0
     * to 4.
     */
    public Image[] girlImages;
    public Image[] menuImages;
    public Image titleImage; 
    public Image battleBackground;
    public Image storeBackground; 
    public Image starIcon; 
    public Image levelIcon; 
    public Image arrowIcon; 
    public Image logoImage; 
    public Image logo1Image; 
    public Image selectorIcon;
    public Font font;
    public String introText;
    public String[] dialogueLines; 
    /**
     * Eight speaker names, indexed by dialogueData column 0 (values 0 to 7).
     */
    public String[] characterNames = {"Xiang", "Shawn", "Hans", "Ming", 
                                       "Baoma", "Capt.", "Baihe", "Xiaolin"};
    /**
     * Fifteen unit names. Index i lines up with unitLevels[i], unitAttacks[i] and unitPrices[i],
     * and stageUnits holds such indices.
     */
    public String[] unitNames = {"DBoy", "RA", "doctor", "SAC", "F-plane", "chariot", "AR-car",
        "auto-gun", "RA", "bomb plan", "battleplan", "ocean boat", "ack-ack", "frigate", "pigboat"};  
    /**
     * Upgrade level per unit, from 1 to 3. The store refuses to raise a unit past 3, and paint
     * draws one level icon per level.
     */
    public int[] unitLevels; 
    /**
     * Shown in the store as "Attack:+" followed by this value for the unit at cursor.
     */
    public int[] unitAttacks; 
    /**
     * Base price per unit. An upgrade costs the base price times the unit's current level.
     */
    public int[] unitPrices; 
    /**
     * Unit indices that the stage list shows, one row per level 1 to 6, read as row session.level
     * - 1. Level 7 ends in the credits rather than the store, so no seventh row is read.
     */
    public int[][] stageUnits; 
    /**
     * Set while the level-1 dialogue covers the screen with its interlude card at line index 4.
     * The next confirm clears it.
     */
    public boolean lateMessageShown;
    /**
     * When this equals 10 at battle handoff, the battle canvas is switched into victory mode.
     */
    public int stageIndex; 
    public int startStage;
    /**
     * Cleared when run hands the display to the battle canvas.
     */
    public boolean startPending = true;
            
    /**
     * Builds the title flow in state 9 (logo) and starts the tick thread before the store tables
     * are filled. Screen size is set as 240x320 rather than read from the Canvas.
     */
    public GameScreen(GameMain midlet)
    {
        inMenu        = true;
        running       = true;
        // Created here but started only once both loaders and session exist.
        gameThread    = new Thread(this);
        
        imageCache = new ResourceLoader('z', 50);
                
                this.spriteCache = new ResourceLoader('y', 50);
                
                // Every coordinate in paint assumes this size, for example centring with
                // (screenWidth - 100) / 2.
                this.screenWidth = 240; this.screenHeight = 320;
                this.state = 9;
                this.introPlaying = true;
                this.dialogueIndex = 0;
                this.waitingForKey = true;
                this.paintEnabled = true;
                
                font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                this.cursor = 0;
                this.subCursor = 0;
                this.introText = "In 5050 A.D, the alliance country and radical country had launched a long time battle for the ownership of odyssey mainland. The alliance country has gained this war by the weak superiority. After the war, the commander Elva and her young girl group were dispatched to Aze archipelago to investigate the high-purity energy response event, however, three months went by, there was no word from them.";
                this.subSelection = 0; 
                this.buyState = 0;
                this.animTick = 0; 
                this.loading = false;
                this.subMenu = false;
                this.settingsOpened = false;                
                
                this.midlet = midlet;
                this.session = new BattleCanvas(this.midlet); 
                   
                // From here run ticks in parallel; in state 9 each tick only adds one to
                // frameCount and repaints. Setting frameCount to 5 just below starts the logo
                // timer partway, so the first logo shows until tick 30.
                gameThread.start();
                
                frameCount = 5;
                // In state 9, unloadImages nulls nothing and only clears the two loaders, then
                // logo.png is loaded.
                loadImages();
                this.setFullScreenMode(true);

                // A new game starts at level 1 with no gold and all 15 units at level 1.
                this.session.level = 1;
                this.session.score  = 0;
                this.unitLevels = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
                this.unitAttacks = new int[] { 11, 12, 10, 14, 14, 
                        16, 13, 17, 16, 16, 
                        16, 16, 16,15, 17 }; 
                this.unitPrices = new int[] { 120, 180, 180, 300, 360, 
                        360, 240, 360, 300, 420, 
                        420, 420, 300, 360, 480 }; 
                this.storeOpen = false;
                // Row 0 serves level 1. Row lengths are 4, 5, 8, 6, 12 and 14, which also set how
                // far DOWN can move in the stage list.
                this.stageUnits = new int[][]
                {{0,1,2,3},
                {0,1,2,3,5},
                {0,1,2,3,5,7,13,14},
                { 12, 4, 9, 10, 13, 11 },
                { 0, 1, 2, 6, 5, 7, 8, 9, 4, 10, 13, 11 },
                { 0, 1, 2, 3, 5, 7, 8, 12, 10, 9, 4, 11, 13, 14 } };
                this.stageListOpen = false;
                this.musicOn = false;
                this.stageIndex = 0;
                this.startStage = 3;
    }
    
    /**
     * Swaps the loaded images for the current state. unloadImages first nulls the images tied to
     * state and calls clear on both loaders; then the branch for state loads what that screen
     * paints. Callers therefore set state before calling it. States 2, 5, 8 and 10 have no loading
     * branch, so they keep only what unloadImages left.
     */
    public final void loadImages()
    {
        // Blocks key input while images load. Both the normal path and the catch set it back to
        // false, so input resumes even after a failed load.
        loading = true;
        try
        {
                            // Runs first so that the images loaded below are the only ones the new
                            // screen holds after the loaders are cleared.
                            unloadImages();
                    // States 0, 4 and 6 each build a fresh five-entry portrait array, named
                    // girl1.png to girl5.png with 1-based numbers.
                    if(this.state == 0)
                    {
                        girlImages = new Image[5];
                        for(int i = 0; i < 5; i++)
                        {
                            girlImages[i] = imageCache.loadImage("girl" + String.valueOf(i + 1) + ".png");
                        }
                        menuImages = new Image[5];
                        for(int i = 0; i < 5; i++)
                        {
                            menuImages[i] = imageCache.loadImage("menu" + String.valueOf(i + 1) + ".png");
                        }
                    } else if(this.state == 4)
                    {
                        girlImages = new Image[5];
                        for(int i = 0; i < 5; i++)
                        {
                            girlImages[i] = imageCache.loadImage("girl" + String.valueOf(i + 1) + ".png");
                        }
                        // Title art; paint centres it as if it were 120 pixels wide.
                        titleImage = imageCache.loadImage("jzzi.png");
                    } else if(this.state == 2)
                    {
                        
                    } else if(this.state == 6)
                    {
                        girlImages = new Image[5];
                        for(int i = 0; i < 5; i++)
                        {
                            girlImages[i] = imageCache.loadImage("girl" + String.valueOf(i + 1) + ".png");
                        }
                        // Dialogue backdrop, drawn at the top-left corner beneath the portrait and
                        // text box.
                        battleBackground = imageCache.loadImage("zzhsh.png");
                    } else if(this.state == 7)
                    {
                        // Store assets. The star, level and selector icons come from spriteCache
                        // and the rest from imageCache.
                        storeBackground = imageCache.loadImage("zhbsh.png");
                        starIcon = spriteCache.loadImage("biao10.png");
                        levelIcon = spriteCache.loadImage("biao9.png");
                        // A single image; paint shows two 6-pixel-high slices of it through
                        // separate clip windows.
                        arrowIcon = imageCache.loadImage("jt.png");
                        selectorIcon = spriteCache.loadImage("sztb.png");
                    } else if(this.state == 9)
                    {
                        logoImage = imageCache.loadImage("logo.png");
                    }
                    loading = false;
        }
        catch(Exception ex)
        {
            System.out.println("sdgsdgds");
            loading = false;
        }
    }
    
    /**
     * Nulls image references according to the state being entered, not the one being left.
     * Entering 7 drops battleBackground and girlImages, which the dialogue before it used.
     * Entering 4 drops menuImages and girlImages, and loadImages then reloads the portraits for
     * the title. It ends by calling clear on both loaders and asking the VM for a collection.
     */
    private void unloadImages()
    {
                if(this.state == 0)
                  {
                      this.logoImage = null;
                      this.logo1Image = null;
                  } else if(this.state == 4)
                     {
                           this.menuImages = null;
                           this.girlImages = null;
                      } else if(this.state == 2)
                      {
                             this.storeBackground = null;
                             this.starIcon = null;
                             this.levelIcon = null;
                             this.arrowIcon = null;
                             this.selectorIcon = null;
                      } else if(this.state == 5)
                      {
                             this.girlImages = null;
                             this.titleImage = null;
                      } else if(this.state == 6)
                      {
                             this.girlImages = null;
                             this.titleImage = null;
                      } else if(this.state == 7)
                      {
                             this.battleBackground = null; 
                             this.girlImages = null;
                      } else if(this.state == 10)
                      {
                             this.battleBackground = null; 
                             this.girlImages = null;
                      } else if(this.state == 8)
                      {
                          this.logoImage = null;
                          this.logo1Image = null;
                      }
                      imageCache.clear();
                      spriteCache.clear();
                      System.gc();
    }

    // Confirm keys are -5, -6 and '5'; -7 acts as back/no.
    public final void keyPressed(int keyCode)
    {
        int gameAction = getGameAction(keyCode);
        if(!this.loading)          
        {
            // Any confirm on screen 0 goes to the title and loads its images.
            if(this.state == 0)
                {
                    if((keyCode == -5) || (keyCode == -6) || (keyCode == KEY_NUM5))
                    {
                        this.state = 4;
                        this.frameCount = 0;
                        this.loadImages();
                        return;
                    }
                }
                else if(this.state == 4)
                {  
                        // Title input is handled only while inMenu is set.
                        if (this.inMenu) {
							// The first key only dismisses the press-any-key prompt and does not
							// move the cursor.
							if (this.waitingForKey) {
								this.waitingForKey = false;
								return;
							}
							// The main list wraps over rows 0 to 4, so UP on row 0 goes to 4. The
							// two-row sub-menu toggles between 0 and 1 in either direction.
							switch (gameAction) {
								case Canvas.UP:
									if (!this.subMenu) {
										cursor = ((cursor == 0) ? 4 : (--cursor));
									} else if (this.subMenu) {
										cursor = ((cursor == 0) ? 1 : 0);
									}
									break;
								case Canvas.DOWN:
									if (!this.subMenu) {
										cursor = ((cursor < 4) ? (++cursor) : 0);
									} else if (this.subMenu) {
										cursor = ((cursor == 1) ? 0 : 1);
									}
									break;
							}
							if ((keyCode == -5) || (keyCode == -6) || (keyCode == KEY_NUM5)) {
								if (!this.subMenu) {
									// Row 0 opens the Restart/Continue choice with its first row
									// selected.
									if (this.cursor == 0) {
										this.subMenu = true;
										this.cursor = 0;
										return;
									}
									// Shows the music prompt without loading images;
									// settingsOpened makes the prompt return here without
									// reloading either.
									if (this.cursor == 1) {
										this.settingsOpened = true;
										this.state = 8;
										return;
									}
									if (this.cursor == 2) {
										this.midlet.showHelp();
										return;
									}
									if (cursor == 3) {
										this.midlet.showAbout();
										return;
									}
									if (cursor == 4) {
										this.midlet.exit();
										return;
									}
								} else if (this.subMenu) {
									// Restart: if a saved record exists it is loaded first, then
									// level, gold and every unit level are set to 1, 0 and 1
									// before the intro plays.
									if (this.cursor == 0) {
										this.saveStore = new SaveStore(this);
										if (this.saveStore.hasSavedRecord()) {
											this.saveStore.load();
										}
										this.saveStore = null;
										if (this.session != null) {
											this.session.level = 1;
											this.session.score = 0;
											for (int i = 0; i < 15; ++i) {
												this.unitLevels[i] = 1;
											}
											this.unitLevels = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
										}
										// frameCount goes back to 0 because both the intro scroll
										// position and its 240-tick timer count from it.
										this.state = 5;
										this.loadImages();
										this.frameCount = 0;
										this.inMenu = false;
										this.subMenu = false;
										this.cursor = 0;
										return;
									}
									// Continue: loads the saved record when one exists. A save at
									// level 1 replays the intro, and any other level goes straight
									// to that level's dialogue.
									if (this.cursor == 1) {
										this.saveStore = new SaveStore(this);
										if (this.saveStore.hasSavedRecord()) {
											this.saveStore.load();
											this.subMenu = false;
											this.cursor = 0;
										}
										this.saveStore = null;
										if (this.session.level == 1) {
											this.state = 5;
											this.loadImages();
											this.frameCount = 0;
											this.inMenu = false;
										} else {
											this.state = 6;
											this.loadImages();
											this.loadDialogue();
											this.dialogueIndex = 0;
										}
										return;
									}
								}
							} else if (keyCode == -7 && this.subMenu) {
								this.subMenu = false;
								this.cursor = 0;
								return;
							}
						}
                }
                else if(this.state == 5) 
                {
                       // Confirm skips the rest of the intro scroll and opens the level's dialogue
                       // at its first line, the same steps run takes at tick 240.
                       if ((keyCode == -5) || (keyCode == -6) || (keyCode == KEY_NUM5)) {
                           this.state = 6;
                           this.loadImages();
                           this.loadDialogue();
                           this.dialogueIndex = 0;
                           return;
                       }
                 }
                 else if(this.state == 6)
                 {                   
                            // Advances the dialogue. On level 1, the confirm at index 4 first sets
                            // lateMessageShown so paint shows the interlude card, and only the
                            // next confirm moves on. Trace: index 4 with the flag false sets the
                            // flag; the next confirm sees the flag true, goes to 5 and clears it;
                            // later indices advance one per confirm.
                            if((keyCode == -5) || (keyCode == -6) || (keyCode == KEY_NUM5)){
                                  if(this.dialogueIndex < (this.dialogueLines.length - 1)){
                                        if(!lateMessageShown){
                                               if((this.session.level == 1) && (this.dialogueIndex == 4)){
                                                     lateMessageShown = true;
                                                    } else {
                                                            this.dialogueIndex++;
                                                    }
                                             } else {
                                                     this.dialogueIndex++;
                                                     lateMessageShown = false;
                                             }
                                     }else if(this.session.level == 7)
                                     {
                                      this.dialogueIndex = 0;
                                             this.state = 10;
                                             this.loadImages();
                                             this.frameCount = 0;
                                      }else{
                                            this.dialogueIndex = 0;
                                            this.state = 7;
                                            this.loadImages();
                                            this.frameCount = 0;
                                      }
                             }
                  }
               else if(this.state == 7)
                {
                   // Two modes. With storeOpen false, arrows browse units, move the stage list or
                   // pick a bottom button; with it true, they drive the Yes/No purchase prompt.
                   if(!this.storeOpen) 
                   { 
                           switch(gameAction)
                           {
                                   case Canvas.UP:
                                           // In the stage list UP stops at 0, while unit browsing
                                           // wraps from 0 back to 14 over the 15 units.
                                           if(stageListOpen){
                                                
                                                  if(this.cursor > 0)
                                                  {
                                                       this.cursor--;
                                                   }
                                    }else {
                                                if(this.cursor == 0)
                                                  {
                                                      this.cursor = 14;
                                                   } else {
                                                              this.cursor--;
                                                   }
                                      }
                                   break;
                                  
                                   case Canvas.DOWN:  if(stageListOpen) {
                                                  // The upper bound is (stage unit count - 6) / 2 with
                                                  // Java integer division. Level 3 has 8 units, giving
                                                  // 1; level 6 has 14, giving 4. Levels 1 and 2 give
                                                  // -1 and 0, so DOWN never moves there.
                                                  if(this.cursor < ((stageUnits[(this.session.level - 1)].length - 6) / 2)) 
                                                  {
                                                              this.cursor++;
                                                   }
                                            } else {
                                                               if(this.cursor < 14)
                                                              {
                                                                             this.cursor++;
                                                               } else {
                                                                             this.cursor = 0;
                                                              }
                                            }
                                    break;           
                                   // LEFT and RIGHT cycle subCursor over the three buttons,
                                   // wrapping at both ends, and are ignored while the stage list
                                   // is open.
                                   case Canvas.LEFT:  if(!stageListOpen)
                                           {
                                                    if(this.subCursor == 0) {
                                                             this.subCursor = 2;
                                                          } else {
                                                                  this.subCursor--;
                                                    }
                                            }
                                    break;
                                    
                                   case Canvas.RIGHT: if(!stageListOpen){
                                                   if(this.subCursor < 2){
                                                         this.subCursor++;
                                                    } else {
                                                            this.subCursor = 0;
                                                       }
                                           }
                                   break;  
                           }
                           
                           // Confirm acts on the highlighted button. The back check below still
                           // runs for the same key afterwards.
                           if((keyCode == -5) || (keyCode == -6) || (keyCode == KEY_NUM5)){
                                    if(subCursor == 0) {
                                              // Opens the purchase prompt for the unit currently
                                              // at cursor, with Yes preselected since subSelection
                                              // is 0.
                                              this.storeOpen = true;
                                           } else if(subCursor == 1){
                                                     // Shows the stage list and resets cursor to 0, so
                                                     // the unit shown behind it returns to unit 0.
                                                     stageListOpen = true;
                                                     this.cursor = 0;
                                            } else if(subCursor == 2)
                                                   {
                                                          // Starts the loading screen. Music is muted here,
                                                          // loadImages drops the store images, and run builds
                                                          // the battle over the next 25 ticks.
                                                          this.state = 2;
                                                          this.midlet.settings.setMusicOn(false);  
                                                          this.loadImages();
                                                          this.frameCount = 0;
                                                          this.subCursor = 0;
                                                          this.inMenu = false;
                                              }
                               }
                           
                           // Back closes the stage list and resets cursor to 0 whether or not the
                           // list was open.
                           if(keyCode == -7){
                               stageListOpen = false;
                               this.cursor = 0;
                             return;
                             }
                    
                     } else {
                                // With only two choices, LEFT and RIGHT both simply flip between
                                // Yes and No.
                                switch(gameAction)
                                {
                                         case Canvas.RIGHT:
                                                      this.subSelection = ((this.subSelection == 0) ? 1 : 0);
                                                break;
                                                
                                        case Canvas.LEFT:
                                                     this.subSelection = ((this.subSelection == 1) ? 0 : 1);
                                          break;
                           }
                              
                                               
                                if((keyCode == -6) || (keyCode == -5) || (keyCode == KEY_NUM5))
                                {
                                          if(this.subSelection == 0)
                                          {
                                                    // The cost is the base price times the current
                                                    // level, checked against gold in session.score. For
                                                    // example, unitPrices[3] is 300, so raising unit 3
                                                    // from level 1 costs 300 and from level 2 costs 600;
                                                    // at level 3 buyState 1 is shown instead of
                                                    // charging.
                                                    if(this.buyState == 0) {
                                                                    if(this.unitLevels[this.cursor] == 3) {
                                                                                this.buyState = 1;
                                                                             } else {
                                                                                    if(this.session.score < (this.unitPrices[this.cursor] * this.unitLevels[this.cursor])) {
                                                                                              this.buyState = 2;
                                                                                       } else {
                                                                                                          this.session.score -= (this.unitPrices[this.cursor] * this.unitLevels[this.cursor]);
                                                                                                          this.unitLevels[this.cursor]++;
                                                                                                          this.buyState = 3;
                                                                                    } 
                                                                    } 
                                                   } else if(this.buyState != 0) 
                                                     { 
                                                              this.storeOpen = false;
                                                              this.subSelection = 0;
                                                              this.subCursor = 0;
                                                              this.buyState = 0;
                                                    }
                                              } 
                                             else if(this.subSelection == 1)
                                                    {
                                                           // No closes the prompt without buying and leaves
                                                           // gold and levels unchanged.
                                                           this.storeOpen = false;
                                                           this.subSelection = 0;
                                                           this.subCursor = 0;
                                                           this.buyState = 0;
                                                    }
                                    } 
                                   // Back closes the prompt from any phase with the same resets as
                                   // No.
                                   if(keyCode == -7){
                                               this.storeOpen = false;
                                           this.subSelection = 0;
                                           this.subCursor = 0;
                                            this.buyState = 0;
                                         return;
                                      }
                         }

            } else if(this.state == 8){
                // Yes starts /caidan.mid looping and turns music on. Both answers return to the
                // title, but images are loaded only when the prompt came from the logo sequence,
                // because a visit from the title menu kept the title images.
                if ((keyCode == -6) || (keyCode == -5) || (keyCode == KEY_NUM5)) { 
                    this.midlet.settings.playTrack("/caidan.mid", true);
                    this.midlet.settings.setMusicOn(true);
                    musicOn=true;
                    if (!settingsOpened) {
                       this.state = 4;                        
                          this.loadImages();
                        this.frameCount = 0;
                        } else {
                            this.state = 4;
                        } 
                    }                    
                // No mutes music; musicOn records the choice so it is applied again when a battle
                // starts.
                if(keyCode == -7){
                    this.midlet.settings.setMusicOn(false);
                    musicOn=false;
                    if (!settingsOpened) {
                        this.state = 4;   
                        this.loadImages();
                        this.frameCount = 0;
                        return;
                    } else {
                        this.state = 4;
                    }
                     }
            }      
        }
    }

    /**
     * Fills dialogueLines and dialogueData for session.level 1 to 7 as equal-length parallel
     * arrays, so dialogueIndex indexes both. Both are nulled first, so any other level leaves them
     * null. Column 0 names the speaker: {5,0,0} shows characterNames[5] with no portrait, since
     * only indices below 5 have one, while {1,7,1} shows characterNames[1] with girlImages[1].
     */
    public final void loadDialogue()
    {
        this.dialogueLines = null;
        this.dialogueData = null;
        if(this.session.level == 1)
        {
                // Level 1 has 20 lines. Index 4 is where keyPressed inserts the full-screen
                // interlude card before going on to index 5.
                this.dialogueLines = new String[] { "Xiang,where is other one.", 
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
                        "but don’t coneback.",
                        "Fish is very bad", 
                        "we\'l1 get 5 days tohter,",
                        "but wo must go now!", 
                        "Good!",
                        "They are biology man.",
                        "Don’t like this,they are nice!",
                        "Stop!let is go!", 
                        "Yes sir!" };
        // The 20 rows match the 20 lines one-to-one; row i gives the speaker of line i.
        this.dialogueData = new int[][] { { 5, 0, 0 }, 
                { 0, 0, 4 }, 
                { 5, 0, 0 }, 
                { 5, 0, 0 }, 
                { 0, 0, 4 }, 
                { 5, 0, 0 }, 
                { 5, 0, 0 }, 
                { 1, 7, 1 }, 
                { 5, 0, 0 }, 
                { 3, 49, 1 }, 
                { 5, 0, 0 }, 
                { 5, 0, 0 }, 
                { 4, 42, 32 }, 
                { 5, 0, 0 }, 
                { 5, 0, 0 }, 
                { 1, 7, 1 }, 
                { 2, 16, 1 }, 
                { 1, 7, 1 }, 
                { 5, 0, 0 }, 
                { 0, 0, 4 } };
    } else if(this.session.level == 2){
                // Level 2 has 17 lines and 17 rows; after its last line the store opens with
                // stageUnits row 1.
                this.dialogueLines = new String[] { "Fuck,I think have nice girl,but is enemy.", 
                        "Sir,who is enemy?why I never see them before.", 
                        "I don’t know.", 
                        "If new man meet they maybe lost.", 
                        "Yes, they win 20%.", 
                        "You are barbarity.", 
                        "We don't talk this time.", 
                        "we find some enemy,", 
                        "maybe xiaolin is here.", 
                        "Go go!", 
                        "Hey Shawn,let’s go", 
                        "... ...", 
                        "Enemy have auto-big gun,be carefull!", 
                        "Don’t worry!", 
                        "Kill them!!", 
                        "Good. Let’s go!", 
                        "Yes sir!" };
        this.dialogueData = new int[][] { { 1, 7, 1 }, 
                { 0, 0, 4 }, 
                { 5, 0, 0 }, 
                { 4, 42, 32 }, 
                { 2, 16, 1 }, 
                { 1, 7, 1 },
                { 3, 49, 1 }, 
                { 5, 0, 0 }, 
                        { 5, 0, 0 }, 
                { 1, 7, 1 }, 
                { 5, 0, 0 }, 
                { 1, 7, 1 }, 
                { 5, 0, 0 },
                { 4, 42, 32 }, 
                { 4, 42, 32 }, 
                { 5, 0, 0 }, 
                { 0, 0, 4 } };
    } else if(this.session.level == 3){
                // Level 3 has 22 lines. Speaker 6 appears here; like 5 and 7 it gets a name in the
                // box but no portrait.
                this.dialogueLines   = new String[] { "...Where am I... Where is Xiaolin?",
                        "Are you Xiaolin's girl? I'm your commander ", 
                        "Shawn,do you know where is Xiaolin", 
                        "?", 
                        "Oh! My god! They isn't here.", 
                        "They got the very importain things,", 
                        "so let me here.",
                        "It is good,we get u,and we know where is Xiaolin!", 
                        "Sir,we must help they.",
                        "We can’t help them now,", 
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
                        "Yes,sir" };
        this.dialogueData = new int[][] { { 6, 0, 0 }, 
                { 5, 0, 0 }, 
                { 5, 0, 0 }, 
                { 5, 0, 0 }, 
                { 6, 0, 0 }, 
                { 6, 0, 0 }, 
                { 6, 0, 0 }, 
                { 1, 7, 1 }, 
                { 0, 0, 4 }, 
                { 5, 0, 0 }, 
                        { 5, 0, 0 }, 
                { 3, 49, 1 }, 
                { 3, 49, 1 }, 
                { 4, 42, 32 }, 
                        { 4, 42, 32 }, 
                        { 1, 7, 1 }, 
                        { 4, 42, 32 },  
                        { 2, 16, 1 }, 
                        { 2, 16, 1 },
                        { 5, 0, 0 }, 
                        { 5, 0, 0 }, 
                        { 0, 0, 4 } };
        } else if(this.session.level == 4){
                // Level 4 has 21 lines and 21 rows.
                this.dialogueLines = new String[] { "Nice job,we get islands", 
                        " and islets,here have air plane.", 
                        "Haha easy job.", 
                        "Yes yes.All is your contribution.", 
                        "You died without Jie.", 
                        "I don't anything,we ave contribution.",
                        "On air I am king!", 
                        "I finish other enmey.", 
                        "Ok Ming,It\'s your time.",
                        "And Hans,air defence!", 
                        "Ok, Sir!", 
                        "It\'s show time!",
                        "I think I am king.", 
                        "Fuck Shawn,You think is game?", 
                        "Shawn,if you like this,you can win 10%.", 
                        "Hans,sop your gab!I know you ",
                        "want do something in girl face.", 
                        "QQ,ha-ha!",
                        "stop,ready!", 
                        "Fight tomorrow 5 Clock\'s", 
                        "Yes sir!" };
        this.dialogueData = new int[][] { { 5, 0, 0 }, 
                { 5, 0, 0 },
                { 1, 7, 1 }, 
                { 4, 42, 32 }, 
                { 4, 42, 32 },
                { 0, 0, 4 }, 
                { 3, 49, 1}, 
                { 3, 49, 1 }, 
                { 5, 0, 0 },
                { 5, 0, 0 }, 
                { 2, 16, 1 }, 
                { 2, 16, 1 }, 
                { 1, 7, 1 }, 
                { 5, 0, 0 }, 
                { 2, 16, 1 }, 
                { 1, 7, 1 }, 
                { 1, 7, 1 }, 
                { 6, 0, 0 }, 
                { 5, 0, 0 }, 
                { 5, 0, 0 }, 
                { 0, 0, 4 } };
        } else if(this.session.level == 5){
                // Level 5 has 8 lines and 8 rows.
                this.dialogueLines   = new String[] { "This time,it is very easy.", 
                        "Yes,enemy is 70%.",  
                        "Enemy maybe scared!", 
                        "Idiot! Shawn,don’t say it again.", 
                        "sir, I get news back.in frion maybe have enemy!", 
                        "Maybe enemy isattempt.", 
                        "Sir,we get here,we cann’t go back.",  
                        "Yes,we are ready,1hourlater,we get attack!" };
        this.dialogueData = new int[][] { { 4, 42, 32}, 
                        { 2, 16, 1 }, 
                        { 1, 7, 1 }, 
                        { 5, 0, 0 }, 
                        { 0, 0, 4 }, 
                        { 5, 0, 0 }, 
                        { 4, 42, 32 },  
                        { 5, 0, 0 } };
        } else if(this.session.level == 6){
                // Level 6 has 12 lines and 12 rows. After this level the store shows stageUnits
                // row 5, its longest list.
                this.dialogueLines   = new String[] { "Nice job we take this space,  ", 
                        "next we attack island remember", 
                        "we mast take Xiaolin and her grils out.", 
                        "Please request everone to do it !", 
                        "Don’t worry!", 
                        "Baihe don’t worry, we can take them out.", 
                        "Kill the enemy I do it, take them out you do.", 
                        "We take this space ,equip is good ,", 
                        "but why enemy make space in here?", 
                        "Come on,we need take them out first.", 
                        "We mast take out xiaolin and girls .", 
                        "We get ever thing now,we attack 1 hour later" };
        this.dialogueData =        new int[][] { { 5, 0, 0}, 
                        { 5, 0, 0 }, 
                        { 5, 0, 0 }, 
                        { 6, 0, 0 }, 
                        { 1, 7, 1 }, 
                        { 0, 0, 4 }, 
                        { 4, 42, 32 },  
                        { 2, 16, 1 }, 
                        { 2, 16, 1 },
                        { 1, 7, 1 },  
                        { 5, 0, 0 }, 
                        { 5, 0, 0 } };
                } else if(this.session.level == 7){
                        // Level 7 has 10 lines and 10 rows. Finishing this dialogue leads to the
                        // ending credits instead of the store.
                        this.dialogueLines   = new String[] { "Xiaolin …….everone is ok?", 
                                "Baihe,don’t worry.we need take break.", 
                                "Thank you,sir.", 
                                "Who sneak attack you, I never see them befor.", 
                                "I don’t know , I just get order came here", 
                                "I find the energy is moving.", 
                                "Moving?", 
                                "Yes ,we find this space come here ,enemy attack us.", 
                                "This enemy with this things have some connection.", 
                                "Other things we talk it go back." };
        this.dialogueData =        new int[][] { { 6, 0, 0}, 
                        { 7, 0, 0 }, 
                        { 7, 0, 0 }, 
                        { 5, 0, 0 }, 
                        { 7, 0, 0 }, 
                        { 7, 0, 0 }, 
                        { 5, 0, 0}, 
                        { 7, 0, 0 },  
                        { 5, 0, 0 }, 
                        { 5, 0, 0 } };
        }
    }   

    /**
     * Breaks s into at most three lines of screenWidth / charWidth characters each, counting
     * characters rather than measuring width. Each line sits lineHeight + 2 pixels below the last
     * and is drawn white with a grey outline. With charWidth 6 a line holds 40 characters: a
     * 30-character string draws once, a 60-character one as 0-39 and 40-59, and a 100-character
     * one as 0-39, 40-79 and 80-99.
     */
    public final void drawWrappedText(Graphics g, String s, int lineHeight, int charWidth, int x, int y)
    {

        if(s.length() < (this.screenWidth / charWidth)){
                   drawOutlinedText(g, s, x, y,125,125,125, this.font);         
        } else {
                if((s.length() > (this.screenWidth / charWidth)) && (s.length() < ((this.screenWidth / charWidth) * 2))){
                       drawOutlinedText(g, s.substring(0, (this.screenWidth / charWidth)), x, y,125,125,125, this.font); 
                       drawOutlinedText(g, s.substring((this.screenWidth / charWidth), s.length()), x, y + (lineHeight + 2),125,125,125, this.font); 
                       return;
                  } else {
                           drawOutlinedText(g, s.substring(0, (this.screenWidth / charWidth)), x, y,125,125,125, this.font); 
                           drawOutlinedText(g, s.substring((this.screenWidth / charWidth), ((this.screenWidth / charWidth) * 2)), x, y + (lineHeight + 2),125,125,125, this.font); 
                           drawOutlinedText(g, s.substring(((this.screenWidth / charWidth) * 2), s.length()), x, y + ((lineHeight + 2) * 2),125,125,125, this.font); 
                   }                 
        }
    }

    /**
     * Draws s in the caller's current colour, in fixed chunks of charsPerLine characters,
     * lineSpacing pixels apart. When more than two full chunks fit, each full chunk gets a line
     * and the remainder goes on the next. For example, a 100-character string at 28 per line draws
     * 0-27, 28-55 and 56-83, then 84-99 at y + 3 * lineSpacing. paint uses it for the rising intro
     * text.
     */
    private void drawSplitText(Graphics g, String s, int x, int y, int lineSpacing, int charsPerLine){
              g.setFont(this.font);
              if((s.length() / charsPerLine) > 2){
                 for(int i = 0; i < (s.length() / charsPerLine); i++){
                         g.drawString(s.substring((charsPerLine * i), (charsPerLine * i)+ charsPerLine), x, y + (lineSpacing * i), 0);
                      }
                   g.drawString(s.substring(charsPerLine * (s.length() / charsPerLine), s.length()), x, y + (lineSpacing * (s.length() / charsPerLine)), 0);
                  return;
              } else  {
                            if((s.length() / charsPerLine) == 2)            {

                              g.drawString(s.substring(0, charsPerLine), x, y, 0);
                              g.drawString(s.substring(charsPerLine, (charsPerLine * 2) + 1), x, y + lineSpacing, 0);
                              g.drawString(s.substring((charsPerLine * 2) + 1, s.length()), x, y + (lineSpacing * 2), 0);
                              return;
                          } else {
                                   if((s.length() / charsPerLine) == 1)   {
                                      g.drawString(s.substring(0, charsPerLine), x, y, 0);
                                      g.drawString(s.substring(charsPerLine, s.length()), x, y + lineSpacing, 0);
                                      return;
                                  } else if((s.length() / charsPerLine) == 0){
                                g.drawString(s.substring(0, s.length()), x, y + lineSpacing, 0);
                      }
                  }
           }
     }

    /**
     * Two-line form of drawWrappedText: the first screenWidth / charWidth characters on one line
     * and everything else on the next, whatever its length. Dialogue passes the width of "a" as
     * charWidth, so a narrower font fits more characters per line.
     */
    private void drawTwoLineText(Graphics g, String s, int lineHeight, int charWidth, int x, int y){
        if(s.length() < (this.screenWidth / charWidth)){
                  drawOutlinedText(g, s, x, y,125,125,125, this.font); 
        } else {
                      drawOutlinedText(g, s.substring(0, (this.screenWidth / charWidth)), x, y,125,125,125, this.font); 
                      drawOutlinedText(g, s.substring((this.screenWidth / charWidth), s.length()), x, y + (lineHeight + 2),125,125,125, this.font);
            }
    }
    
    /**
     * Draws s four times shifted one pixel left, right, up and down in colour (r, gb, b), then
     * once in white at (x, y) on top, giving white text with a one-pixel coloured outline. It
     * leaves font f and white as the current colour. Anchor 0 is the MIDP shorthand for TOP|LEFT.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int r, int gb, int b, Font f)
    {
        g.setFont(f);
        g.setColor(r, gb, b);
        g.drawString("" + s + "", x - 1, y, 0);
        g.drawString("" + s + "", x + 1, y, 0);
        g.drawString("" + s + "", x, y - 1, 0);
        g.drawString("" + s + "", x, y + 1, 0);
        g.setColor(255, 255, 255);
        g.drawString("" + s + "", x, y, 0);
    }

    /**
     * Clears to black and draws the screen that state names. Some branches also drive the state
     * machine from frameCount: state 1 exits after 30 ticks, state 9 moves to the music prompt at
     * tick 60, and state 10 returns to the title after 150 ticks. These checks happen only when a
     * paint actually runs.
     */
    public final void paint(Graphics g)
    {					
        // Off once the battle canvas has the display, so late repaints draw nothing.
        if(!paintEnabled){
            return;
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if(state == 0){
        } else if(state == 1){
                    // Shows two centred thank-you lines for 30 ticks, then exits the MIDlet from
                    // inside paint.
                    if(frameCount < 30) {
                                g.setColor(255, 255, 255);
                                g.drawString("Good Game", screenWidth / 2, (screenHeight / 2) - 30, Graphics.HCENTER | Graphics.TOP);
                                g.drawString("Thank you very much!", screenWidth / 2, ((screenHeight / 2) - 30) + 15, Graphics.HCENTER | Graphics.TOP);
                        } else {
                                  midlet.exit();
                        }
        } else if(state == 2){
                         // Loading bar: a 100x8 frame at (70, 156), filled red frameCount * 4
                         // pixels wide, which reaches 96 at tick 24. At tick 25 run hands over to
                         // the battle.
                         if(frameCount < 25) {
                                  g.setColor(255, 0, 0);
                                  g.fillRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, frameCount * 4, 8);                                
                                  g.setColor(255, 255, 255);
                                  g.drawRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, 100, 8);
                           }
        } else if(state == 4){
                             // 64 bands of 5 pixels cover all 320 rows. They fade from
                             // (250,250,250) at the top to (61,124,187) at i = 63, since red falls
                             // by 3, green by 2 and blue by 1 per band.
                             for (int i = 0; i < 64; i++){
                                      g.setColor(250 - 3 * i, 250 - 2 * i, 250 - i);
                                      g.fillRect(0, 0 + 5 * i, this.screenWidth, 5);
                               }
                             g.drawImage(this.titleImage, (this.screenWidth - 120) / 2, 30, 0);
                                if(!this.waitingForKey){
                                                      if(!subMenu){
                                                            // The selected row is drawn 4 pixels left of centre.
                                                            // Centring uses the font's measured string width, so
                                                            // each label is centred on its own.
                                                            if(cursor == 0){
                                                                drawOutlinedText(g, "Game Start", (screenWidth - font.stringWidth("Game Start")) / 2 - 4, 100,0,0,255, this.font);
                                                            } else {
                                                                drawOutlinedText(g, "Game Start", (screenWidth - font.stringWidth("Game Start")) / 2, 100,0,0,255,this.font);
                                                            }
                                                           
                                                            if(cursor == 1){
                                                                drawOutlinedText(g, "Setting", (screenWidth - font.stringWidth("Setting")) / 2 - 4, 120,0,0,255, this.font);
                                                            } else {
                                                                drawOutlinedText(g, "Setting", (screenWidth - font.stringWidth("Setting")) / 2, 120,0,0,255,this.font);
                                                            }
                                                           
                                                            if(cursor == 2){
                                                                drawOutlinedText(g, "Help", (screenWidth - font.stringWidth("Help")) / 2 - 4, 140,0,0,255, this.font);
                                                            } else {
                                                                drawOutlinedText(g, "Help", (screenWidth - font.stringWidth("Help")) / 2, 140,0,0,255,this.font);
                                                            }
                                                           
                                                            if(cursor == 3){
                                                                drawOutlinedText(g, "About", (screenWidth - font.stringWidth("About")) / 2 - 4, 160,0,0,255, this.font);
                                                            } else {
                                                                drawOutlinedText(g, "About", (screenWidth - font.stringWidth("About")) / 2, 160,0,0,255,this.font);
                                                            }

                                                            if(cursor == 4){
                                                                drawOutlinedText(g, "Exit", (screenWidth - font.stringWidth("Exit")) / 2 - 4, 180,0,0,255, this.font);
                                                            } else {
                                                                drawOutlinedText(g, "Exit", (screenWidth - font.stringWidth("Exit")) / 2, 180,0,0,255,this.font);
                                                            }
                                                   } else if(subMenu){
                                                                // In the sub-menu the selected row blinks instead of
                                                                // shifting: it is drawn only on even animTick
                                                                // values, so it appears every other tick.
                                                                if((cursor != 0) || (animTick % 2 == 0)){
                                                                        drawOutlinedText(g, "Restart", (screenWidth - font.stringWidth("Restart")) / 2, 160,0,0,255, font);
                                                                    }
                                                                if((cursor != 1) || (animTick % 2 == 0)){
                                                                        drawOutlinedText(g, "Continute", (screenWidth - font.stringWidth("Continute")) / 2, 160 + 45,0,0,255, font);
                                                                    }
                                                  }
                                     g.setClip(0, 0, screenWidth, screenHeight);
                           } else {
                                      // The prompt is visible while animTick % 4 is 0 or 1, which
                                      // is on ticks 0, 1, 4, 5, 8 and 9 of the 0-9 cycle.
                                      if(((animTick % 4) == 0) || ((animTick % 4) == 1)){
                                                      g.setColor(255, 255, 255);
                                                      g.drawString("ever key continue", (screenWidth - font.stringWidth("ever key continue")) / 2, 260, 0);
                                               }
                                   }
        } else if(state == 5){
                            g.setColor(255, 255, 255);
                          // The intro starts at the bottom edge and rises one pixel per tick. At
                          // tick 240, when run switches to dialogue, its first line is at y = 80.
                          drawSplitText(g, introText, 0, 0 - frameCount + screenHeight,  font.getHeight() + 2, 28);

        } else if(state == 6){
                              g.drawImage(this.battleBackground, 0, 0, 0);
                              // Portraits exist only for speakers 0 to 4; speakers 5 to 7 show
                              // just their name.
                              if(this.dialogueData[this.dialogueIndex][0] < 5){
                             g.drawImage(girlImages[dialogueData[this.dialogueIndex][0]], 112, 171, 0);
                         }
                 
                              g.setColor(235, 235, 236);
                              // Two nested frames form the name tab at the left; the two lines
                              // below separate it from the spoken text.
                              g.drawRect(-2, 215, 42, 22);
                              g.setColor(188, 182, 203);
                              g.drawRect(-2, 216, 41, 20);
                  
                              g.setColor(235, 235, 236);
                              g.drawLine(0, 237, this.screenWidth, 237);
                              g.setColor(188, 182, 203);
                              g.drawLine(0, 238, this.screenWidth, 238);
                     
                              g.setColor(255, 255, 255);
                              g.drawString(this.characterNames[this.dialogueData[this.dialogueIndex][0]], 3, 218, 0);
                                // The spoken line starts at (1, 240), under the separator, and
                                // wraps onto a second line when it is longer than one screen width
                                // of "a" characters.
                                drawTwoLineText(g, this.dialogueLines[this.dialogueIndex], this.font.getHeight(), this.font.stringWidth("a"), 1, 240);                       
                   
                             // The interlude card is drawn last, so it covers the whole dialogue
                             // screen. Its text is centred as if it were 15 "a" widths wide.
                             if(this.lateMessageShown){
                                        g.setColor(0, 0, 0);
                                        g.fillRect(0, 0, screenWidth, screenHeight);
                               
                                        g.setColor(255, 255, 255);
                                        g.drawString("10 minutes late", (screenWidth - (this.font.stringWidth("a") * 15)) / 2 , 120, 0);
                            }
        } else if(state == 7){
                            // Three button slots 54 pixels wide at x = 10, 75 and 140, 65 apart.
                            // The slot matching subCursor is filled yellow; the buttons are drawn
                            // only while the purchase prompt is closed.
                            if(!this.storeOpen){
                                        g.setColor(155, 153, 154);
                                  for(int i = 0; i < 3; i++){
                                            g.fillRect(10 + (65 * i), 268, 54, 30);
                                   }  
                  
                                 if(subCursor == 0){
                                            g.setColor(237, 237, 0);
                                            g.fillRect(10, 268, 54, 30);
                                } else {
                                            if(subCursor == 1){
                                                    g.setColor(237, 237, 0);
                                                   g.fillRect(75, 268, 54, 30);
                                            } else {
                                                        if(subCursor == 2){
                                                                        g.setColor(237, 237, 0);
                                                                        g.fillRect(140, 268, 54, 30);
                                                            }
                                            }
                                   }
                        }
                          g.drawImage(storeBackground, 0, 0, 0);
                
                    // Shows the name of the unit at cursor; cursor must stay within 0 to 14 for
                    // these lookups.
                    drawOutlinedText(g, unitNames[this.cursor], 23, 120, 125, 125, 125, font);
                
                   // Each clip window shows a 9x6 slice of arrowIcon. The first draws the image at
                   // y 106, so its rows 6-11 appear at y 112; the second shows rows 0-5 at y 140.
                   // The clip is then reset to the full screen so later drawing is not cut off.
                   g.setClip(28, 112, 9, 6);
                   g.drawImage(this.arrowIcon, 28, 106, 0);
                   g.setClip(28, 140, 9, 6);
                   g.drawImage(this.arrowIcon, 28, 140, 0);
                   g.setClip(0, 0, this.screenWidth, this.screenHeight);
                
                   drawOutlinedText(g, "Lvl:", 84, 118, 125, 125, 125, font);
                
                   // Three star icons at x 132, 148 and 164, then one level icon drawn over each
                   // of the first unitLevels[cursor] slots. At level 2 the icons cover 132 and
                   // 148.
                   for(int i = 0; i < 3; i++){
                               g.drawImage(this.starIcon, 122 + (16 * i) + 10, 119, 0);
                    }
                   for(int i = 0; i < this.unitLevels[this.cursor]; i++){
                                g.drawImage(this.levelIcon, 122 + (16 * i) + 10, 119, 0); 
                   }
                   drawOutlinedText(g, "Price:", 84, 157, 125, 125, 125, font);        
                
                   // Shows the next upgrade cost, base price times level. A unit already at level
                   // 3 shows twice its base price instead, for example 960 for unit 14.
                   if(this.unitLevels[this.cursor] != 3){
                                drawOutlinedText(g, "" + (this.unitPrices[this.cursor] * this.unitLevels[this.cursor]), 134, 159, 125, 125, 125, this.font);
                        } else  {
                                drawOutlinedText(g, "" + (this.unitPrices[this.cursor] * 2), 134, 159, 125, 125, 125, this.font);
                         }
                   drawOutlinedText(g, "Attack:+", 84, 196, 125, 125, 125, this.font);
                   // The value's x is 64 + label width + 20, which places it right after the
                   // "Attack:+" label that starts at x 84.
                   drawOutlinedText(g, "" + this.unitAttacks[this.cursor], (64 + this.font.stringWidth("Attack:+")) + 20, 196, 125, 125, 125, this.font);
                   if(this.storeOpen){
                              // The prompt area shows Yes/No while asking, or the message for
                              // buyState 1, 2 or 3. The selector sits at x 53 or 81, 7 pixels left
                              // of "Yes" or "No".
                              if(this.buyState == 0)  {
                                  drawOutlinedText(g, "Yes", 60, 251, 125, 125, 125, this.font); 
                                  drawOutlinedText(g, "No", 88, 251, 125, 125, 125, this.font);
                      
                                  g.drawImage(this.selectorIcon, 53 + (subSelection * 28), 255, 0);
                  } else if(this.buyState == 1){
                             drawOutlinedText(g, "Five-star!", 60, 251, 125, 125, 125, this.font); 
                  } else if(this.buyState == 2){
                             drawOutlinedText(g, "No Gold!", 60, 251, 125, 125, 125, this.font); 
                  } else if(this.buyState == 3){
                             drawOutlinedText(g, "Success!", 60, 251, 125, 125, 125, this.font); 
                  }
              }
              // Gold shown is session.score, the same value purchases deduct from.
              drawOutlinedText(g, "Gold:", 20, 46,  125, 125, 125, this.font); 
              drawOutlinedText(g, "" + this.session.score, 100, 45, 125, 125, 125, this.font);
              if(stageListOpen){
                  // 80 pairs of 2-pixel bands spread up and down from y = 160, darkening outward
                  // from (0,86,184) to (0,7,26) at i = 79.
                  for(int i = 0; i < 80; i++)
                  {
                        g.setColor(0, 86-(i*1), 184-(i*2));
                        g.fillRect(0, 160-(i*2), screenWidth, 2);
                        g.fillRect(0, 160+(i*2), screenWidth, 2);
                  }
                  // Lists the current level's units in two columns at x 37 and 157, rows 40 pixels
                  // apart from y 50. Level 2's five units land at y 50, 50, 90, 90 and 130.
                  for(int i = 0; i < stageUnits[(this.session.level - 1)].length; i++){
                           drawOutlinedText(g, unitNames[stageUnits[(this.session.level - 1)][i]], 37 + ((i % 2) * 120), 50 + ((i / 2) * 40), 125, 125, 125, font);
                }  
                drawOutlinedText(g, "Back", this.screenWidth - 40, this.screenHeight - 25, 255, 0, 0, font);
            }
        } else if(this.state == 8){
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            
            // The heading is centred as if it were six "a" widths wide. Yes and No sit at the left
            // and right softkey corners, matching the confirm and back keys.
            drawOutlinedText(g, "Music?", (screenWidth - (font.stringWidth("a") * 6)) / 2, 100,60,40,80, this.font);
            
            drawOutlinedText(g, "Yes", 10, this.screenHeight - 60, 200, 100, 0, this.font);
            drawOutlinedText(g, "No", this.screenWidth - 28, this.screenHeight - 60, 0, 200, 100, this.font);
        } else if(state == 9){
                        // The logo screen has a white background that the black fill above is
                        // painted over.
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        // For ticks below 30, the first logo is centred as a 128x160 image.
                        if(frameCount < 30) {
                             g.drawImage(this.logoImage, (screenWidth - 128) / 2, (screenHeight - 160) / 2, 0);
                        } else {
                                // For ticks 30 to 59, each paint drops logoImage, loads logo1.png,
                                // clears the loader and asks for a collection, then draws it on
                                // black at y 137 if it loaded.
                                if (frameCount < 60) {
                                     this.logoImage = null;
                                     this.logo1Image = imageCache.loadImage("logo1.png");
                                     imageCache.clear();
                                     System.gc();
                                     if(this.logo1Image != null) {
                                                 g.setColor(0);                                            
                                              g.fillRect(0, 0, screenWidth, screenHeight);
                                              g.drawImage(this.logo1Image, (screenWidth - 240) / 2, 137, 0);
                                      }
                                     } else {
                                     // At tick 60 the music prompt follows. loadImages for state 8
                                     // nulls both logo references.
                                     this.state = 8;
                                     this.loadImages();
                                     this.frameCount = 0;
                             }
                         }
        } else if(state == 10){
                      // Credits rise one pixel per tick from y 204 and 224, ending at 54 and 74 by
                      // tick 150. Then the title returns with inMenu set and the level back to 1.
                      if(frameCount < 150) {
                              drawOutlinedText(g, "Good Game", (screenWidth - (font.stringWidth("a") * 9)) / 2, 204 - frameCount,125,125,125, this.font);  
                              drawOutlinedText(g, "Tank you very much!", (screenWidth - (font.stringWidth("a") * 15)) / 2, (220 + 4) - frameCount,125,125,125, this.font);  
                      } else {
                             // state is set before loadImages so the title's portraits and title
                             // image are loaded.
                             this.state = 4;
                             this.frameCount = 0;
                             this.loadImages();
                                 this.inMenu = true;
                                this.session.level = 1;
                      }
        }
        // A collection is requested after every frame.
        System.gc();
    }

    /**
     * Tick loop: each pass advances the current state's counters, fires timed transitions and
     * requests a repaint. Holding the gameThread monitor is what allows gameThread.wait(50), which
     * acts as a 50 ms pause unless notified. Any exception in a tick is swallowed, and the loop
     * continues while running is true.
     */
    public final void run()
    {
        synchronized (this.gameThread){
        while(this.running)
        {
            try{
                       if(this.state == 0){
                        } else if(this.state == 1){
                                  this.frameCount++;  
                        } else if(this.state == 2){
                                  if(this.animTick < 9){
                                          this.animTick++;
                                   } else {
                                          this.animTick = 0;
                                   }
                    
                                  this.frameCount++;  
                                  if(this.frameCount == 2){
                                             if(this.session == null){
                                                     this.session = new BattleCanvas(midlet);
                                                }
                                  } else if (this.frameCount == 5){
                                             this.session.loadMap(this.session.level);
                                             this.session.loadLevel();
                                             this.session.loadStage();
                                   } else if ((this.frameCount > 6) && (this.frameCount < 22)){
                                             this.session.loadImages();
                                             if(this.session.level == 1){
                                                     // Level 1 begins with zero gold, set again on each
                                                     // of those loading ticks.
                                                     this.session.score = 0;
                                              }
                                   } else if(this.frameCount == 22){
                                               this.midlet.settings.playTrack("/sound.mid", true);
                                   } else if(this.frameCount == 24){
                                               this.session.pauseMenuOpen = false;
                                   } else if(this.frameCount >= 25){
                                               // Handover: this canvas stops painting, the display
                                               // switches to the session, and music follows the
                                               // prompt answer. running goes false, so the loop
                                               // ends after this pass. state is left at 4, and
                                               // unloadImages for state 4 drops the menu and
                                               // portrait arrays.
                                               this.paintEnabled = false;
                                               this.introPlaying = false;
                                               this.midlet.show(this.session);
                                               if(stageIndex == 10) {
                                               session.victoryMode = true;  
                                               }
                                    
                                               startPending = false;
                                               if(this.musicOn){
                                                  midlet.settings.setMusicOn(true);
                                            } else {
                                                midlet.settings.setMusicOn(false);
                                            }
                                    
                                          this.frameCount = 0;
                                           this.state = 4;
                                           this.running = false;
                                           this.gameThread = null;
                                           this.unloadImages();
                                           // These repaints come after paintEnabled was cleared,
                                           // so paint returns without drawing.
                                           serviceRepaints();
                                           repaint(); 
                                           serviceRepaints();
                                      }
                      } else if(this.state == 4){
                                      // The title keeps animTick cycling 0 to 9 for the blinking
                                      // prompt and sub-menu row.
                                      if(animTick < 9){
                                              animTick++;
                                       } else {
                                              animTick = 0;
                                       }
                      } else if(this.state == 5){
                                      frameCount++;
                  
                                      // After 240 ticks the intro advances to dialogue on its own,
                                      // taking the same steps as a confirm in keyPressed.
                                      if(frameCount == 240){
                                      this.state = 6;
                         
                                      this.loadImages();
                                      this.loadDialogue();
                                      this.dialogueIndex = 0;
                              }
                  } else if(this.state == 7){
                             // The store advances animTick too, although its paint branch does not
                             // read it.
                             if(animTick < 9){
                                     animTick++;
                              } else {
                                     animTick = 0;
                             }
                   } else if (this.state == 9) {
                               // The logo timer; paint acts on ticks 30 and 60.
                               frameCount++;                                
                   } else if(this.state == 10){
                               frameCount++;
                    }
                // Every tick asks for a repaint, whatever the state.
                repaint();
                // About a 50 ms pause between ticks; it is legal only because the loop runs inside
                // synchronized (gameThread).
                this.gameThread.wait(50);
             } catch(Exception e)
              {
                    }
         }
      }
   }
}
