/*
 * Runs a two-player game in which two spring-linked unicorns, steered by the arrow keys and W, A,
 * S and D, dodge bad bubbles, pop good ones for sweets and catch flocking glitter over a sky that
 * scrolls down and to the left. SugarHeist loads every image and sound and passes each frame and
 * input event to the GameMode object held in gameMode; assigning a new mode switches screens.
 * During play, UnicornGame owns a GameWorld whose animate runs acceleration, velocity, position
 * and collision passes over one object list, then removes and respawns objects, while UI draws
 * hearts, height and the rainbow meter. GameWorld.gameOver stores the scores that GameEndsMode
 * shows.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.LinkedList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.opengl.PJOGL;

/*
 * Main class. Inherits from PApplet.
 */
public class SugarHeist extends PApplet {
  /**
   * The active screen. Every PApplet callback below forwards to it. A replaced mode object gets no
   * further calls, so anything it started keeps running unless the switching code stops it.
   */
  GameMode gameMode;
  //world pics
  PImage lolli;
  PImage bonbon;
  PImage schoki;
  PImage skyPink;
  PImage skyLightBlue;
  PImage skyDarkBlue;
  PImage universeSky;
  PImage glitter;
  PImage glitterRepulsion;
  PImage horizontalClouds;
  PImage verticalClouds;
  PImage goodBubble;
  PImage badBubble;
  PImage heightBackground;
  PImage pressPause;
  PImage loadingScreen;
  PImage pauseScreen;
  PImage credits;
  //Arrays
  PImage[] menu = new PImage[7];
  /**
   * Each array's length fixes how many numbered files, from 0.png upward, are read from its folder
   * in loadFiles, setup or CustomizeMode. The handbook length is also the page count after which
   * Handbook returns to the menu.
   */
  PImage[] handbook = new PImage[7];
  PImage[] customizeScreen = new PImage[2];
  PImage[] gameOverScreen = new PImage[3];
  /**
   * Digit images indexed by the digit's value, used by drawScore, UI.displayScore and the rainbow
   * countdown.
   */
  PImage[] numbers = new PImage[10];
  /**
   * drawScore and UI.displayScore draw index 6 as the unit letter after each number.
   */
  PImage[] letters = new PImage[12];
  /**
   * Filled by the CustomizeMode constructor rather than by loadFiles; unicornsSmall is filled in
   * setup. Both are indexed by indexPlayer1 and indexPlayer2, so the two arrays must list the
   * unicorns in the same order and have the same length.
   */
  PImage[] unicornsBig = new PImage[14];
  PImage[] unicornsSmall = new PImage[14];
  /**
   * Nine animation frames. Unicorn.draw steps a counter by 20 and resets it once it passes 850, so
   * counter/100 runs from 0 to 8. UI indexes rainbowMeterMode the same way.
   */
  PImage[] rainbowUnicorn = new PImage[9];
  /**
   * Indices 0 to 4 show a glitterScore of 0 to 4. Index 5 is the full meter, which pulses once
   * glitterScore reaches maxGlitterScore.
   */
  PImage[] rainbowMeter = new PImage[6];
  PImage[] rainbowMeterMode = new PImage[9];
  /**
   * Index 8 is the heart drawn once for each remaining life. Lower indices are the sweet-progress
   * icon chosen by GameWorld.bubbleScore, which drops back to 0 when it reaches 7.
   */
  PImage[] lives = new PImage[9];
  //soundFiles
  Minim minim;
  AudioPlayer popBubble;
  AudioPlayer glitterSound;
  AudioPlayer badBubblePlop;
  AudioPlayer yay;
  AudioPlayer gameOver;
  AudioPlayer lostHeart;
  AudioPlayer rainbowMeterDing;
  AudioPlayer homeScreen;
  AudioPlayer ingame;
  AudioPlayer unicornMode;
  AudioPlayer nightSky_ingame;
  AudioPlayer heartFragment;
  //highscoreArray, rolling array
  int finalScore;
  int indexScoreArray = 0;
  /**
   * Next free slot in allScores. GameWorld.gameOver writes there and advances it. Once it has
   * reached 30, the write goes to slot 0 instead and counting restarts at 1.
   */
  int indexAllScores = 0;
  int highScore = 0;
  /**
   * The three most recent final heights, newest at index 0. gameOver shifts the older ones down
   * one place and drops the oldest.
   */
  int[] scoreArray = new int[3];
  /**
   * Every final height, kept as a ring of 30 slots that is filled through indexAllScores.
   */
  int[] allScores = new int[30];
  //choosing unicorns
  int indexPlayer1 = 0;
  /**
   * Player indices into both unicorn image arrays. They start out different, and CustomizeMode
   * keeps them different.
   */
  int indexPlayer2 = 1;
  /**
   * Each new GameWorld copies these into its unicorns when it is built, so a change made in
   * CustomizeMode shows from the next game on.
   */
  PImage player1Icon;
  PImage player2Icon;

  /*
   * Handle processing initialization before setup is called.
   */
  @Override
  public void settings() {
    // The window icon is one of the small unicorn images. The sketch then runs full screen on the
    // P2D (OpenGL) renderer.
    PJOGL.setIcon(new String[]{"unicornsSmall/11.png"});
    fullScreen(P2D);
  }

  /*
   * Is called once when the applet started to initialize the applet.
   */
  @Override
  public void setup() {
    // Only what the first screen needs is loaded here: the loading screen, the small unicorn icons
    // and the menu music. Everything else is loaded by the first draw call, with the loading
    // screen already showing.
    noCursor();
    frameRate(60);
    surface.setTitle("SugarHeist");
    // preload loadingScreen
    loadingScreen = loadImage("loadScreen.png");
    image(loadingScreen, 0, 0, width, height);
    for (int i = 0; i < unicornsSmall.length; i++) {
      unicornsSmall[i] = loadImage("unicornsSmall/" + i + ".png");
    }
    // The icons are taken from unicornsSmall, so they can only be read after the loop above has
    // filled it.
    player1Icon = unicornsSmall[indexPlayer1];
    player2Icon = unicornsSmall[indexPlayer2];
    // Load Music
    minim = new Minim(this);
    homeScreen = minim.loadFile("sounds/buddy.mp3");
    // Minim gain is in decibels, so a negative value plays the track quieter than the file.
    homeScreen.setGain(-15);
    // Start in HomeMode
    gameMode = new HomeMode();
    homeScreen.play();
    homeScreen.loop();
   
  }

  /**
   * Stays true until the first draw call has loaded the remaining assets. draw then clears it, so
   * the loading runs only once.
   */
  boolean needsToPreload = true;
  /**
   * Glitter and Unicorn treat a distance or a quadratic coefficient below this threshold as zero,
   * which keeps them from dividing by near-zero values.
   */
  static final float MIN_COLLISION_EPSILON = 0.0001f;

  @Override
  public void draw() {
    // The first frame loads everything before the mode draws. HomeMode.draw needs menu[] from
    // loadFiles, so swapping these steps would make the menu draw images that are not loaded yet.
    if (needsToPreload) {
      image(loadingScreen, 0, 0, width, height);
      loadFiles();
      preloadImages();
      needsToPreload = false;
    }
    gameMode.draw();
  }

  @Override
  public void mouseClicked() {
    gameMode.mouseClicked();
  }

  @Override
  public void keyPressed() {
    gameMode.keyPressed();
  }

  @Override
  public void keyReleased() {
    gameMode.keyReleased();
  }

  @Override
  public void mousePressed() {
    gameMode.mousePressed();
  }

  @Override
  public void mouseReleased() {
    gameMode.mouseReleased();
  }

  // preload images by drawing each of them once in a tiny size
  public void preloadImages() {
    // Drawing each image once at 0.01 pixels makes the renderer handle it now rather than at its
    // first real use. loadFiles must have run first, because these arrays are still empty before
    // it.
    for (int i = 0; i < numbers.length; i++) {
      image(numbers[i], 0, 0, 0.01f, 0.01f);
    }
    // The loading screen is painted over after each group so that the tiny specks stay covered.
    image(loadingScreen, 0, 0, width, height);
    for (int i = 0; i < letters.length; i++) {
      image(letters[i], 0, 0, 0.01f, 0.01f);
    }
    image(loadingScreen, 0, 0, width, height);
    for (int i = 0; i < rainbowUnicorn.length; i++) {
      image(rainbowUnicorn[i], 0, 0, 0.01f, 0.01f);
    }
    image(loadingScreen, 0, 0, width, height);
    for (int i = 0; i < rainbowMeter.length; i++) {
      image(rainbowMeter[i], 0, 0, 0.01f, 0.01f);
    }
    image(loadingScreen, 0, 0, width, height);
    for (int i = 0; i < lives.length; i++) {
      image(lives[i], 0, 0, 0.01f, 0.01f);
    }
    image(loadingScreen, 0, 0, width, height);
    for (int i = 0; i < rainbowMeterMode.length; i++) {
      image(rainbowMeterMode[i], 0, 0, 0.01f, 0.01f);
    }
    image(loadingScreen, 0, 0, width, height);
    for (int i = 0; i < gameOverScreen.length; i++) {
      image(gameOverScreen[i], 0, 0, 0.01f, 0.01f);
    }
    image(loadingScreen, 0, 0, width, height);
  }

  // load Images and Sound-files
  public void loadFiles() {
    // loadImage and minim.loadFile resolve these paths against the sketch's data folder. minim
    // must already exist from setup.
    bonbon = loadImage("bonbon.png");
    lolli = loadImage("lolli.png");
    schoki = loadImage("schoki.png");
    skyPink = loadImage("rosaSky.jpg");
    skyLightBlue = loadImage("blueSky.jpg");
    skyDarkBlue = loadImage("nightSky.jpg");
    universeSky = loadImage("universeSky.jpg");
    heightBackground = loadImage("heightBackground.png");
    pressPause = loadImage("pressPause.png");
    pauseScreen = loadImage("pauseScreen.png");
    credits = loadImage("menu/credits.png");
    glitter = loadImage("glitter.png");
    glitterRepulsion = loadImage("glitterRepulsion.png");
    horizontalClouds = loadImage("horizontalClouds.png");
    verticalClouds = loadImage("verticalClouds.png");
    badBubble = loadImage("badBubble.png");
    goodBubble = loadImage("goodBubble.png");
    // Numbered frames are read in index order into arrays whose sizes were fixed when they were
    // declared.
    for (int i = 0; i < rainbowUnicorn.length; i++) {
      rainbowUnicorn[i] = loadImage("rainbowUnicorn/" + i + ".png");
    }
    for (int i = 0; i < rainbowMeter.length; i++) {
      rainbowMeter[i] = loadImage("rainbowMeter/" + i + ".png");
    }
    for (int i = 0; i < lives.length; i++) {
      lives[i] = loadImage("lives/" + i + ".png");
    }
    for (int i = 0; i < rainbowMeterMode.length; i++) {
      rainbowMeterMode[i] =
        loadImage("rainbowMeter/rainbowMeterMode/" + i + ".png");
    }
    for (int i = 0; i < numbers.length; i++) {
      numbers[i] = loadImage("numbers/" + i + ".png");
    }
    for (int i = 0; i < letters.length; i++) {
      letters[i] = loadImage("letters/" + i + ".png");
    }
    for (int i = 0; i < menu.length; i++) {
      menu[i] = loadImage("menu/" + i + ".png");
    }
    for (int i = 0; i < handbook.length; i++) {
      handbook[i] = loadImage("handbook/" + i + ".png");
    }
    for (int i = 0; i < gameOverScreen.length; i++) {
      gameOverScreen[i] = loadImage("gameOver/" + i + ".png");
    }
    for (int i = 0; i < customizeScreen.length; i++) {
      customizeScreen[i] = loadImage("customizeScreen/" + i + ".png");
    }
    // Load Sound
    popBubble = minim.loadFile("sounds/plop.mp3");
    // Positive gains lift the pop and the cheer above the file's level, while the music tracks are
    // turned down.
    popBubble.setGain(12);
    glitterSound = minim.loadFile("sounds/glitter.mp3");
    glitterSound.setGain(-20);
    badBubblePlop = minim.loadFile("sounds/badBubbleplop.mp3");
    unicornMode = minim.loadFile("sounds/PFUDOR_.mp3");
    unicornMode.setGain(-11);
    ingame = minim.loadFile("sounds/sunny.mp3");
    ingame.setGain(-15);
    yay = minim.loadFile("sounds/yay.mp3");
    yay.setGain(20);
    gameOver = minim.loadFile("sounds/gameOver.mp3");
    gameOver.setGain(-15);
    lostHeart = minim.loadFile("sounds/losing_a_heart.mp3");
    lostHeart.setGain(-10);
    rainbowMeterDing = minim.loadFile("sounds/airplane_beep.mp3");
    rainbowMeterDing.setGain(-9);
    nightSky_ingame = minim.loadFile("sounds/cute.mp3");
    nightSky_ingame.setGain(-10);
    heartFragment = minim.loadFile("sounds/heartFragment.mp3");
    heartFragment.setGain(-6);
  }

  // base class for the screens, receives the mouse and key events
  abstract class GameMode {
    /**
     * Every event method is an empty default, so a screen overrides only the events it reacts to
     * and silently ignores the rest.
     */
    public void draw() {
    }

    public void mouseClicked() {
    }

    public void keyPressed() {
    }

    public void keyReleased() {
    }

    public void mousePressed() {
    }

    public void mouseReleased() {
    }
  }

  // gameStartsMode with handling of input from the Player to show credits or to selector for
  // menuelements
  class HomeMode extends GameMode {
    /**
     * While this is true, the credits image covers the menu and the next key press only closes it.
     */
    boolean showsCredits = false;
    /**
     * The highlighted entry, from 1 to 5. It is also the index of the menu image drawn for the
     * highlight.
     */
    int selection = 1;

    @Override
    public void draw() {
      // Layers from bottom to top: the menu[0] background, the menu[6] overlay, the highlight
      // image for the current selection, and then the credits if they are open.
      image(menu[0], 0, 0, width, height);
      image(menu[6], 0, 0, width, height);
      image(menu[selection], 0, 0, width, height);
      if (showsCredits) {
        image(credits, 0, 0, width, height);
      }
    }

    @Override
    public void keyPressed() {
      // Any key closes the credits and does nothing else.
      if (showsCredits) {
        showsCredits = false;
        return;
      }
      // DOWN and UP wrap around: DOWN on 5 gives 1, and UP on 1 gives 5.
      if (keyCode == DOWN) {
        selection++;
        if (selection > 5) {
          selection = 1;
        }
      } else if (keyCode == UP) {
        selection--;
        if (selection < 1) {
          selection = 5;
        }
      } else if (keyCode == ENTER) {
        // 1 starts a game through the loading screen, 2 opens the handbook, 3 opens the unicorn
        // chooser, 4 shows the credits and 5 quits. The menu music keeps playing until
        // UnicornGame's constructor pauses it.
        switch (selection) {
          case 1:
            gameMode = new GameLoadsMode();
            break;
          case 2:
            gameMode = new Handbook();
            break;
          case 3:
            gameMode = new CustomizeMode();
            break;
          case 4:
            showsCredits = true;
            break;
          case 5:
            exit();
            break;
        }
      }
    }
  }

  // loading screen between homeMode and the game, the game starts when a key is released
  class GameLoadsMode extends GameMode {
    int counter = 0;

    @Override
    public void draw() {
      image(loadingScreen, 0, 0, width, height);
    }

    @Override
    public void keyReleased() {
      // Any key release starts the game. The Enter press that opened this screen from HomeMode, or
      // the R from the pause menu, is released here, so the loading screen stays up until that key
      // is let go. delay first blocks the sketch thread for 300 ms.
      delay(300);
      gameMode = new UnicornGame();
    }
  }

  //handleMouse(Key)Events for gameOverMode
  class GameEndsMode extends GameMode {
    int selection = 1;

    /**
     * GameWorld.gameOver builds this in the middle of a game frame. Both in-game tracks are
     * stopped and rewound, and the game-over jingle plays.
     */
    GameEndsMode() {
      ingame.pause();
      ingame.rewind();
      nightSky_ingame.pause();
      nightSky_ingame.rewind();
      gameOver.play();
      gameOver.rewind();
    }

    @Override
    public void draw() {
      // gameOverScreen[0] is the backdrop, and selection 1 or 2 picks the highlighted button image
      // drawn over it. The scores are drawn last.
      image(gameOverScreen[0], 0, 0, width, height);
      switch (selection) {
        case 1:
          image(gameOverScreen[selection], 0, 0, width, height);
          break;
        case 2:
          image(gameOverScreen[selection], 0, 0, width, height);
          break;
      }
      imageMode(CENTER);
      displayScore();
      imageMode(CORNER);
    }

    @Override
    public void keyPressed() {
      // LEFT and RIGHT toggle between the two buttons, wrapping at both ends.
      if (keyCode == LEFT) {
        selection--;
        if (selection < 1) {
          selection = 2;
        }
      }
      if (keyCode == RIGHT) {
        selection++;
        if (selection > 2) {
          selection = 1;
        }
      }
      // Enter on 1 starts a new UnicornGame at once, skipping the loading screen. Enter on 2
      // returns to the menu and restarts the menu music from the beginning. In both cases the 500
      // ms delay blocks the sketch thread first.
      if (keyCode == ENTER) {
        switch (selection) {
          case 1:
            delay(500);
            gameMode = new UnicornGame();
            break;
          case 2:
            delay(500);
            gameMode = new HomeMode();
            homeScreen.rewind();
            homeScreen.play();
            homeScreen.loop();
            break;
        }
      }
    }
  }

  // handleMouse(Key)Events for Handbook
  class Handbook extends GameMode {
    /**
     * Page index into handbook. There is no upper clamp, because stepping past the last page
     * leaves the screen.
     */
    int selection = 0;

    @Override
    public void draw() {
      image(handbook[selection], 0, 0, width, height);
    }

    @Override
    public void keyPressed() {
      // LEFT stops at the first page.
      if (keyCode == LEFT) {
        selection--;
        if (selection < 0) {
          selection = 0;
        }
      }
      if (keyCode == RIGHT) {
        selection++;
      }
      // This check runs in the same key event, so reaching handbook.length (7) switches to
      // HomeMode before draw could index past the array.
      if (selection >= handbook.length) {
        gameMode = new HomeMode();
      }
    }
  }

  // method to select unicorns for team in CustomizeMode
  class CustomizeMode extends GameMode {
    int selection1;
    int selection2;

    /**
     * Works on copies of the player indices, and the only way out is Enter, which commits them.
     * The big images are read from disk each time the chooser opens.
     */
    CustomizeMode() {
      selection1 = indexPlayer1;
      selection2 = indexPlayer2;
      for (int i = 0; i < unicornsBig.length; i++) {
        unicornsBig[i] = loadImage("unicornsBig/" + i + ".png");
      }
    }

    @Override
    public void draw() {
      image(customizeScreen[0], 0, 0, width, height);
      image(customizeScreen[1], 0, 0, width, height);
      imageMode(CENTER);
      // selection1 (player 1) is centred at three quarters of the width and selection2 at one
      // quarter. Both sit a little below mid-height, and each is width/4.8 pixels square.
      image(unicornsBig[selection1], width / 4 + width / 2,
        height / 12 + height / 2, width / 4.8f, width / 4.8f);
      image(unicornsBig[selection2], width / 4,
        height / 12 + height / 2, width / 4.8f, width / 4.8f);
      imageMode(CORNER);
    }

    @Override
    public void keyPressed() {
      // selection1 is drawn on the right and selection2 on the left. The skip over the other
      // player's index is tested before and after the wrap-around.
      if (keyCode == RIGHT) {
        // Example with 14 unicorns, selection2 = 0 and selection1 = 13: RIGHT makes 14, which is
        // not 0, so it wraps to 0. That equals selection2 and is bumped to 1. The second test
        // catches a clash that the wrap itself creates.
        selection1++;
        if (selection1 == selection2) {
          selection1++;
        }
        if (selection1 > unicornsBig.length - 1) {
          selection1 = 0;
        }
        if (selection1 == selection2) {
          selection1++;
        }
      }
      if (keyCode == LEFT) {
        selection1--;
        if (selection1 == selection2) {
          selection1--;
        }
        if (selection1 < 0) {
          selection1 = unicornsBig.length - 1;
        }
        if (selection1 == selection2) {
          selection1--;
        }
      }
      // Player 2 uses D and A. The keyCode of a letter key is its upper-case character, so 'D' and
      // 'A' match here; dPressed and aPressed are the sketch's shared letter codes.
      if (keyCode == dPressed || keyCode == 'D') {
        selection2++;
        if (selection2 == selection1) {
          selection2++;
        }
        if (selection2 > unicornsBig.length - 1) {
          selection2 = 0;
        }
        if (selection2 == selection1) {
          selection2++;
        }
      }
      if (keyCode == aPressed || keyCode == 'A') {
        selection2--;
        if (selection2 == selection1) {
          selection2--;
        }
        if (selection2 < 0) {
          selection2 = unicornsBig.length - 1;
        }
        if (selection2 == selection1) {
          selection2--;
        }
      }
      // Enter stores both choices and refreshes the in-game icons before returning to the menu.
      if (keyCode == ENTER) {
        indexPlayer1 = selection1;
        indexPlayer2 = selection2;
        player1Icon = unicornsSmall[indexPlayer1];
        player2Icon = unicornsSmall[indexPlayer2];
        gameMode = new HomeMode();
      }
    }
  }

  // displays the high score and the last three scores
  public void displayScore() {
    // All positions and sizes are fractions of the window in pixels, because GameEndsMode draws
    // without the meter scaling. The high score comes first, then the three latest scores in
    // shrinking sizes.
    drawScore(highScore, width / 3.12f, height / 1.136f, width / 27.42f);
    drawScore(scoreArray[0], width / 5.2f, height / 5.14f, width / 29.54f);
    drawScore(scoreArray[1], width / 13.24f, height / 2.117f, width / 34.91f);
    drawScore(scoreArray[2], width / 4, height / 1.66f, width / 42.6666f);
  }

  // digits are drawn with pictures of numbers
  public void drawScore(int scoreValue, float x, float y, float size) {
    // single digits of the value
    int thirdNumber = (scoreValue % 10) / 1;
    // Digits of scoreValue, units first. Subtracting the lower digits without scaling them still
    // works, because integer division drops the leftover. Example 4735: third is 5, second is
    // (35-5)/10 = 3, first is (735-5-3)/100 = 7, and fourth is (4735-5-3-7)/1000 = 4.
    int secondNumber = ((scoreValue % 100) - thirdNumber) / 10;
    int firstNumber = ((scoreValue % 1000) - thirdNumber - secondNumber) / 100;
    int fourthNumber =
      ((scoreValue % 10000) - thirdNumber - secondNumber -
      firstNumber) / 1000;
    int fiftNumber =
      ((scoreValue % 100000) - thirdNumber - secondNumber - firstNumber -
      fourthNumber) / 10000;
    // Initialize positions of graphics representing the numbers
    float x1 = x + (size - size / 4) * 5;
    // Digits run from right to left in steps of 0.75·size, and the unit letter sits 4.8·size from
    // x. With size 40, the units go at x+150 and the tens at x+120, down to x+30 for the fifth
    // digit, with the letter at x+192.
    float x2 = x + (size - size / 4) * 4;
    float x3 = x + (size - size / 4) * 3;
    float x4 = x + (size - size / 4) * 2;
    float x5 = x + (size - size / 4);
    // position of the letter "m" (meters)
    float xm = x + (size - size / 5) * 6;
    imageMode(CENTER);
    image(letters[6], xm, y, size, size);
    // For values from 0 to 99999, exactly one branch runs and draws as many digits as the value
    // has. From 100000 up, only the unit letter is drawn.
    if (scoreValue < 10) {
      image(numbers[thirdNumber], x1, y, size, size);
    }
    if (scoreValue < 100 && scoreValue >= 10) {
      image(numbers[thirdNumber], x1, y, size, size);
      image(numbers[secondNumber], x2, y, size, size);
    }
    if (scoreValue < 1000 && scoreValue >= 100) {
      image(numbers[thirdNumber], x1, y, size, size);
      image(numbers[secondNumber], x2, y, size, size);
      image(numbers[firstNumber], x3, y, size, size);
    }
    if (scoreValue < 10000 && scoreValue >= 1000) {
      image(numbers[thirdNumber], x1, y, size, size);
      image(numbers[secondNumber], x2, y, size, size);
      image(numbers[firstNumber], x3, y, size, size);
      image(numbers[fourthNumber], x4, y, size, size);
    }
    if (scoreValue < 100000 && scoreValue >= 10000) {
      image(numbers[thirdNumber], x1, y, size, size);
      image(numbers[secondNumber], x2, y, size, size);
      image(numbers[firstNumber], x3, y, size, size);
      image(numbers[fourthNumber], x4, y, size, size);
      image(numbers[fiftNumber], x5, y, size, size);
    }
    imageMode(CORNER);
  }

  /**
   * Shared counter for GameObject ids across all games; each new object takes the next value. The
   * Unicorn collision code uses this id order so that each unicorn pair is handled only once.
   */
  static int lastUsedObjectID = 0;
  //wasd-keysPressed on keyboard
  int wPressed = 119;
  int aPressed = 97;
  int sPressed = 115;
  int dPressed = 100;
  /**
   * Left at 0 and passed to move as the "no key" value, which adds the idle drift.
   */
  int noPressed;
  // arrows-keysPressed on keyboard
  int downPressed = 40;
  /**
   * These equal Processing's UP, DOWN, RIGHT and LEFT keyCode values.
   */
  int upPressed = 38;
  int rightPressed = 39;
  int leftPressed = 37;

  abstract class GameObject {
    /**
     * The owning world, whose shared counters, players and object list the subclasses read and
     * change.
     */
    GameWorld gameWorld;
    /**
     * Set once from lastUsedObjectID, so ids rise in creation order.
     */
    int objectID;

    GameObject(GameWorld _gameWorld) {
      objectID = SugarHeist.lastUsedObjectID++;
      gameWorld = _gameWorld;
    }

    /**
     * GameWorld.animate runs each phase across the whole object list before starting the next:
     * every updateA, then every updateV, then every updateS, then every handleCollisions. A phase
     * can therefore rely on all objects having finished the previous one.
     */
    public void updateA(float deltaTimeSeconds) {
    }

    public void updateV(float deltaTimeSeconds) {
    }

    public void updateS(float deltaTimeSeconds) {
    }

    public void handleCollisions(float deltaTimeSeconds) {
    }

    public abstract void draw();
  }

  abstract class SphericalGameObject extends GameObject {
    /**
     * Position s, velocity v and acceleration a, in world meters and seconds.
     */
    PVector s, v, a, gravity, gravity_TO_PLAYER;
    /**
     * Defaults that subclasses can hide with their own fields of the same name; Unicorn and
     * Glitter each declare their own mass.
     */
    float radius, dampingFactor = 0.15f, mass = 0.01f;
    int sphereColor;

    SphericalGameObject(GameWorld _gameWorld, float x, float y, float _radius) {
      super(_gameWorld);
      radius = _radius;
      s = new PVector(x, y);
      v = new PVector(0, 0);
      a = new PVector(0, 0);
      gravity = new PVector(-0.00098f, 0.00098f);
    }

    @Override
    public void updateA(float deltaTimeSeconds) {
    }

    //dampingFactor describes the time it takes until there is a noticable slow down, can be calculated using half-life
    @Override
    public void updateV(float deltaTimeSeconds) {
      // Velocity decays by a factor of 0.15 per second of elapsed time, whatever the frame rate.
      // That is about 0.969 per frame at 60 fps, halving roughly every 0.37 s.
      v.add(PVector.mult(a, deltaTimeSeconds));
      v.mult(pow(dampingFactor, deltaTimeSeconds));
    }

    @Override
    public void updateS(float deltaTimeSeconds) {
      // Uses the velocity that was just updated and subtracts half of a·dt² from the step.
      s.add(PVector.mult(v, deltaTimeSeconds)).add(
        PVector.mult(a, -0.5f * deltaTimeSeconds * deltaTimeSeconds));
    }

    @Override
    public void handleCollisions(float deltaTimeSeconds) {
      // Each object is tested against every object in the list, itself included, so the overriding
      // handlers must filter by type.
      for (GameObject o : gameWorld.gameObjects) {
        if (o instanceof WorldBoundary) {
          handleWorldBoundaryCollision( (WorldBoundary) o, deltaTimeSeconds);
          continue;
        }
        if (o instanceof SphericalGameObject) {
          handleSphericalGameObjectCollision( (SphericalGameObject) o, deltaTimeSeconds);
          continue;
        }
        if (o instanceof Glitter) {
          handleSphericalGameObjectCollision( (Glitter) o, deltaTimeSeconds);
        }
      }
    }

    public void handleSphericalGameObjectCollision(SphericalGameObject sgo,
      float deltaTimeSeconds) {

    }

    // unicorns bounce off the upper and right border and are pushed back if they got through
    public void handleWorldBoundaryCollision(WorldBoundary wb,
      float deltaTimeSeconds) {
      // Only unicorns react to the two boundaries; for every other spherical object this method
      // does nothing.
      if (this instanceof Unicorn) {
        // wb's normal tells the top edge (pointing down) from the right one (pointing left)
        boolean top = wb.n.y > 0;
        // A bounce needs the unicorn within 0.05 m of the edge that the boundary stands for: y
        // below 0.05 for the top, or x beyond worldWidthMeters - 0.05 (3.95) for the right.
        if (top && this.s.y < 0.05f
          || !top && this.s.x > gameWorld.worldWidthMeters - 0.05f) {
          // normalize() rescales v in place, so after a bounce v has length 0.5 whatever its speed
          // before. The normal component flips and doubles before the final rescale.
          final float vdotn = PVector.dot(v.normalize().mult(0.5f), wb.n);
          PVector vold = v.copy().normalize().mult(0.5f);
          // Example at the top edge (n = (0,1)) with v = (0.3,-0.4): v already has length 0.5, so
          // vdotn is -0.4. v becomes (0.3,0.8), and the rescale below then turns it into about
          // (0.18,0.47).
          v.sub(PVector.mult(wb.n, 3 * vdotn));
          this.s.add(PVector.mult(vold, -deltaTimeSeconds));
          this.s.add(PVector.mult(v.normalize().mult(0.5f), deltaTimeSeconds));
        }
        // Hard clamps behind the bounce. A unicorn that still reaches 0.04 m from the top is set
        // to y = 0.25, and one past 3.96 m on the right is set to x = 3.75.
        if (this.s.y < 0.04f) {
          this.s.y = 0.25f;
        }
        if (this.s.x > gameWorld.worldWidthMeters - 0.04f) {
          this.s.x = gameWorld.worldWidthMeters - 0.25f;
        }
      }
    }
  }

  //basic properties which bubbles are sharing
  abstract class Bubble extends SphericalGameObject {
    /**
     * Frame counter for the size pulse in updateS, cycling from 1 to 500.
     */
    int counter = 0;
    boolean popped;
    float startSpeed;

    Bubble(GameWorld _gameWorld, float x, float y, float _radius,
      boolean popped) {
      super(_gameWorld, x, y, _radius);
      this.popped = popped;
      this.startSpeed = 0.05f;
    }

    @Override
    public void updateA(float deltaTimeSeconds) {
      // updateV rebuilds this same value and replaces it before updateS reads it.
      a = new PVector(-0.5f * gameWorld.updateSpeed,
        0.5f * gameWorld.updateSpeed);
    }

    //the bubbles drift diagonally, their speed is limited by the current game speed
    @Override
    public void updateV(float deltaTimeSeconds) {
      //bubbles become faster with higher gamesSpeed
      gameWorld.speed = startSpeed * gameWorld.updateSpeed;
      // The drift is diagonal, down and to the left on screen, and is scaled twice by updateSpeed.
      // gameWorld.speed is shared scratch that Background and Unicorn.move also write, but it is
      // read straight after being written here. With updateSpeed 2, a = (-0.06, 0.06) and the
      // speed is capped at 0.05·2 = 0.1 m/s.
      a = new PVector(-0.5f * gameWorld.updateSpeed,
        0.5f * gameWorld.updateSpeed);
      a.mult(0.03f * gameWorld.updateSpeed);
      v.add(PVector.mult(a, deltaTimeSeconds));
      if (v.mag() > gameWorld.speed) {
        v.setMag(gameWorld.speed);
      }
    }

    @Override
    public void updateS(float deltaTimeSeconds) {
      s.add(PVector.mult(v, deltaTimeSeconds).add(
        PVector.mult(a, 0.5f).mult(deltaTimeSeconds).mult(deltaTimeSeconds)));
      // The pulse counts frames, not time. Frames 1-250 shrink the radius by 0.0002 each (0.05 in
      // total) and frames 251-500 grow it back, so a bubble of 0.25 swings between 0.20 and 0.25.
      counter++;
      //animation for the bubble, bubble becomes slightly bigger and smaller again.
      if (counter <= 500 && counter > 250) {
        radius += 0.0002f;
        if (counter == 500) {
          counter = 0;
        }
      }
      if (counter <= 250) {
        radius -= 0.0002f;
      }
    }

    @Override
    public abstract void draw();
  }

  //the 'good' bubble, it carries a sweet which helps the player to regain a heart
  class GoodBubble extends Bubble {
    Sweet sweet;

    GoodBubble(GameWorld _gameWorld, float x, float y, float _radius,
      boolean _popped, Sweet _sweet) {
      super(_gameWorld, x, y, _radius, _popped);
      sweet = _sweet;
    }

    @Override
    public void handleSphericalGameObjectCollision(SphericalGameObject sgo,
      float deltaTimeSeconds) {
      if (sgo instanceof Unicorn && !this.popped) {
        // A hit needs the centres closer than the sum of the radii minus 0.09. For a unicorn and a
        // 0.25 bubble that is 0.17 + 0.25 - 0.09 = 0.33 m. popped keeps this from firing twice,
        // and destroyBubbleOutOfBounds does the removal later.
        if (PVector.dist(sgo.s, s) < sgo.radius + radius - 0.09f) {
          this.popped = true;
          sweet.withoutBubble = true;
          // Releasing the sweet starts its flight to the top-left collection corner. bubbleCounter
          // falls so that a replacement is spawned.
          gameWorld.bubbleCounter--;
          popBubble.play();
          popBubble.rewind();
        }
        return;
      }
    }

    @Override
    public void draw() {
      noStroke();
      imageMode(CENTER);
      image(goodBubble, s.x, s.y, radius + 0.2f, radius + 0.2f);
      imageMode(CORNER);
      // The sweet follows the bubble only through this call. Once the popped bubble is removed and
      // no longer drawn, the sweet moves by its own physics. The sweet comes later in gameObjects
      // than its bubble, so it is drawn on top at the fresh position.
      sweet.updatePos(s.x, s.y);
    }
  }

  //the 'bad' bubble, losing one heart by bumping into a bubble
  class BadBubble extends Bubble {
    BadBubble(GameWorld _gameWorld, float x, float y, float _radius,
      boolean _popped) {
      super(_gameWorld, x, y, _radius, _popped);
    }

    @Override
    public void handleSphericalGameObjectCollision(SphericalGameObject sgo,
      float deltaTimeSeconds) {
      if (sgo instanceof Unicorn && !this.popped) {
        // No hit counts while saveRespawn is on, and the bubble stays intact.
        if (PVector.dist(sgo.s, s) < sgo.radius + radius - 0.09f
          && !gameWorld.saveRespawn) {
          this.popped = true;
          gameWorld.bubbleCounter--;
          // In rainbow mode the bubble still pops but costs no life; otherwise one life is lost.
          if (!gameWorld.rainbowMode) {
            badBubblePlop.play();
            badBubblePlop.rewind();
            gameWorld.lives--;
            lostHeart.play();
            lostHeart.rewind();
          } else {
            popBubble.play();
            popBubble.rewind();
          }
        }
        return;
      }
    }

    @Override
    public void draw() {
      imageMode(CENTER);
      image(badBubble, s.x, s.y, radius + 0.2f, radius + 0.2f);
      imageMode(CORNER);
    }
  }

  /* the sweet inside a goodBubble, it moves along with the bubble
   * once the bubble is popped the sweet flies to the upper left corner, where it is collected
   */
  class Sweet extends SphericalGameObject {
    /**
     * Uniform in [0, 3). The integer part picks lolli, schoki or bonbon in draw.
     */
    float randomIcon;
    /**
     * While false, the sweet rides its GoodBubble: the physics methods below do nothing and the
     * bubble's draw places it. GoodBubble sets this to true when it pops.
     */
    boolean withoutBubble;

    Sweet(GameWorld _gameWorld, float x, float y, float _radius) {
      super(_gameWorld, x, y, _radius);
      randomIcon = random(0, 3);
      withoutBubble = false;
    }

    public void updatePos(float x, float y) {
      // s is the top-left corner of the image, which is drawn in CORNER mode, so shifting by half
      // the size centres the sweet on the bubble. With radius 0.3 the shift is 0.15 m.
      s.x = x - radius / 2;
      s.y = y - radius / 2;
    }

    @Override
    public void updateA(float deltaTimeSeconds) {
      if (withoutBubble) {
        // A constant 4 m/s² pull toward (0.15, 0.15), re-aimed every frame.
        // destroyBubbleOutOfBounds collects the sweet once both of its coordinates are below 0.22.
        a = new PVector(0.15f - s.x, 0.15f - s.y).normalize().mult(4);
      }
    }

    //dampingFactor describes the time it takes until there is a noticable slow down, can be calculated using half-life
    @Override
    public void updateV(float deltaTimeSeconds) {
      // Uses the same damped integration as SphericalGameObject, but only once the sweet has left
      // its bubble.
      if (withoutBubble) {
        v.add(PVector.mult(a, deltaTimeSeconds));
        v.mult(pow(dampingFactor, deltaTimeSeconds));
      }
    }

    @Override
    public void updateS(float deltaTimeSeconds) {
      if (withoutBubble) {
        s.add(PVector.mult(v, deltaTimeSeconds)).add(
          PVector.mult(a, -0.5f * deltaTimeSeconds * deltaTimeSeconds));
      }
    }

    @Override
    public void draw() {
      //Sweet randomly either a Schoki, Lolli or Bonbon
      if (randomIcon < 1) {
        image(lolli, s.x, s.y, radius, radius);
      } else if (randomIcon < 2) {
        image(schoki, s.x, s.y, radius, radius);
      } else if (randomIcon < 3) {
        image(bonbon, s.x, s.y, radius, radius);
      }
    }
  }

  class Background extends GameObject {
    /**
     * Top-left corner of the sky images; startPos is the point the sky jumps back to.
     */
    PVector s, v, a, startPos;
    float repeatWidth;
    /**
     * updateV multiplies this by updateSpeed and by the world size. At updateSpeed 1 the sky moves
     * at (-0.08, 0.045) m/s, which is down and to the left.
     */
    float startSpeed = 0.02f;
    /**
     * Opacity of each sky layer. Once a layer's height threshold is passed, draw lowers its value
     * by one per frame, so the layer fades out over about 256 frames (roughly 4.3 s at 60 fps). It
     * is not restored during the game.
     */
    int alphaPink = 255;
    int alphaLightBlue = 255;
    int alphaDarkBlue = 255;
    //pink sky disappears bit by bit
    int lightBlueHeight = 350;
    //light blue sky disappears bit by bit
    int darkBlueHeight = 1100;
    //dark blue sky disappears bit by bit, the universe appears
    int starHeight = 2000;

    Background(GameWorld _gameWorld, PVector _startPos) {
      super(_gameWorld);
      startPos = _startPos.copy();
      s = startPos.copy();
      v = new PVector(0, 0);
      a = new PVector(0, 0);
      // The reset distance equals the world height, while each image is twice that tall.
      repeatWidth = gameWorld.worldHeightMeters;
    }

    @Override
    public void updateV(float deltaTimeSeconds) {
      //the background moves faster with higher game speed
      gameWorld.speed = startSpeed * gameWorld.updateSpeed;
      // v is rebuilt every frame and a stays zero, so updateS is a plain v·dt step.
      v = new PVector(-gameWorld.speed * gameWorld.worldWidthMeters,
        gameWorld.speed * gameWorld.worldHeightMeters);
    }

    @Override
    public void updateS(float deltaTimeSeconds) {
      s.add(PVector.mult(v, deltaTimeSeconds).add(
        PVector.mult(a, 0.5f).mult(deltaTimeSeconds).mult(deltaTimeSeconds)));
    }

    //the dynamic background changes according to the current height the unicorns reached
    @Override
    public void draw() {
      // first: background disappears dynamically so that the lower backgrounds "appear"
      image(universeSky, s.x, s.y - gameWorld.worldHeightMeters,
        2 * gameWorld.worldWidthMeters, 2 * gameWorld.worldHeightMeters);
      // Layers are painted back to front: universe, dark blue, light blue, pink. Fading an upper
      // layer reveals the one beneath it: pink fades from height 350, light blue from 1100 and
      // dark blue from 2000.
      if (gameWorld.gameHeight >= starHeight) {
        tint(255, alphaDarkBlue);
        // tint applies to the next image drawn, so it must be set before the layer it fades.
        if (alphaDarkBlue >= 0) {
          alphaDarkBlue--;
        }
      }
      // displays background with nightsky
      image(skyDarkBlue, s.x, s.y - gameWorld.worldHeightMeters,
        2 * gameWorld.worldWidthMeters, 2 * gameWorld.worldHeightMeters);
      //lowering the volume of the ingame music around the change of background
      if (gameWorld.gameHeight == darkBlueHeight - 4) {
        // These equality tests fire on every frame whose integer height equals the value. Across
        // heights 1096 to 1104 they step the day music down from -16 dB to -40 dB.
        ingame.setGain(-16);
      }
      if (gameWorld.gameHeight == darkBlueHeight - 2) {
        ingame.setGain(-22);
      }
      if (gameWorld.gameHeight == darkBlueHeight) {
        ingame.setGain(-28);
      }
      if (gameWorld.gameHeight == darkBlueHeight + 2) {
        ingame.setGain(-34);
      }
      if (gameWorld.gameHeight == darkBlueHeight + 4) {
        ingame.setGain(-40);
      }
      //at the height of darkBlueHeight, the gameTrack "nightSky" starts
      if (gameWorld.gameHeight == darkBlueHeight) {
        // gameHeight holds each value for about 50/updateSpeed frames, so these calls repeat while
        // the height stays at 1100. If rainbow mode is running, the night track is muted at once,
        // matching setRainbowModeTrue.
        nightSky_ingame.play();
        nightSky_ingame.loop();
        if (gameWorld.rainbowMode) {
          nightSky_ingame.mute();
        }
      }
      // displays background with lightBlue sky
      if (gameWorld.gameHeight >= darkBlueHeight) {
        // While this layer fades, the day track is paused and rewound on every frame, and its gain
        // is set back to -10 for the next game.
        tint(255, alphaLightBlue);
        if (alphaLightBlue >= 0) {
          alphaLightBlue--;
          // Runs once per fading frame, about 256 times in all, not just once.
          ingame.pause();
          ingame.setGain(-10);
          ingame.rewind();
        }
      }
      image(skyLightBlue, s.x, s.y - gameWorld.worldHeightMeters,
        2 * gameWorld.worldWidthMeters, 2 * gameWorld.worldHeightMeters);
      noTint();
      //displays background with pink sky
      if (gameWorld.gameHeight >= lightBlueHeight) {
        tint(255, alphaPink);
        if (alphaPink >= 0) {
          alphaPink--;
        }
      }
      image(skyPink, s.x, s.y - gameWorld.worldHeightMeters,
        2 * gameWorld.worldWidthMeters, 2 * gameWorld.worldHeightMeters);
      noTint();
      //endless loop
      if (s.y > startPos.y + repeatWidth) {
        // Each image is 8 by 4.5 m, drawn from (s.x, s.y - 2.25). x moves 4/2.25 times as fast as
        // y, so by the time y has gained 2.25 m, x has lost 4 m. The image therefore still covers
        // the 4 by 2.25 screen right up to the jump back to the start.
        s = startPos.copy();
      }
    }
  }

  // world for unicorns, bubbles, sweets and glitter to spawn
  class WorldBoundary extends GameObject {
    /**
     * End points, unit normal, and the line's distance d from the origin along n.
     */
    PVector pA, pB, n;
    float d;

    WorldBoundary(GameWorld _gameWorld, PVector _pA, PVector _pB) {
      super(_gameWorld);
      pA = _pA.copy();
      pB = _pB.copy();
      // n is u turned a quarter turn. For the top boundary, from (4,0) to (0,0), u = (-4,0) and n
      // = (0,1), pointing down into the world. For the right boundary, from (3.9,2.25) to (3.9,0),
      // n = (-1,0). handleWorldBoundaryCollision tells them apart by the sign of n.y.
      PVector u = PVector.sub(pB, pA);
      n = new PVector(u.y, -u.x);
      n.normalize();
      d = PVector.dot(n, pA);
    }

    /**
     * Both cloud strips are drawn at fixed world coordinates: the horizontal one along the top and
     * the vertical one from x = 2.3.
     */
    @Override
    public void draw() {
      // border clouds horizontal
      image(horizontalClouds, 0, -1.4f, 4,
        gameWorld.worldHeightMeters);
      // border clouds vertical
      image(verticalClouds, 2.3f, 0, 4, gameWorld.worldHeightMeters);
    }
  }

  //connecting unicorns like a spring
  class Spring extends GameObject {
    PVector anchor;
    float len;
    /**
     * Spring stiffness, reset on every update: 0.18 normally and 25 in rainbow mode.
     */
    float k = 0.18f;
    Unicorn a;
    Unicorn b;

    Spring(GameWorld _gameWorld, Unicorn unicorn1, Unicorn unicorn2,
      float restLength) {
      super(_gameWorld);
      a = unicorn1;
      b = unicorn2;
      len = restLength;
    }

    public void update(float deltaTimeSeconds) {
      // Reading rainbowMode every frame makes the stiff link start and end together with the mode.
      if (gameWorld.rainbowMode) {
        k = 25;
      } else {
        k = 0.18f;
      }
      // Example: unicorns 0.35 m apart with a rest length of 0.15 give a stretch of 0.2 and a
      // force of 0.18·0.2·0.01 = 0.00036 pulling a toward b. GameWorld builds two springs over the
      // same pair, one in each order, so the pull is applied twice per frame.
      PVector force = PVector.sub(a.s, b.s);
      float d = force.mag();
      float stretch = d - len;
      // Calculate force according to Hooke's Law: F = k * stretch
      force.normalize();
      force.mult(-1 * k * stretch * 0.01f);
      a.applyForce(force, deltaTimeSeconds);
      force.mult(-1);
      b.applyForce(force, deltaTimeSeconds);
    }

    @Override
    public void draw() {

    }
  }

  class Glitter extends SphericalGameObject {
    /**
     * These hide SphericalGameObject's s, v, a and radius. Glitter's own methods move these
     * copies. Code that holds a Glitter through a SphericalGameObject reference reads the
     * inherited fields instead, which keep the constructor's start values.
     */
    PVector s, v, a;
    float radius;
    int glitterColor;
    float mass = 0.1f;
    boolean popped;
    PImage glitterImage;
    PVector destination;
    /**
     * turnRate is in radians per second, maxAcceleration in m/s² and maxVelocity in m/s. updateV
     * and attractionAndRepulsion clamp to these limits.
     */
    float turnRate = .5f, maxAcceleration = .6f;
    float repulsionAmount = 2f, attractionAmount = 2f;
    /**
     * Within 1 m of a unicorn the glitter flees, and beyond 2 m it is pulled toward it; in
     * between, a unicorn has no effect. The 2 m radius also bounds which other glitter counts for
     * alignment.
     */
    float repulsionVisibilityRadius = 1.0f;
    float attractionVisibilityRadius = 2.0f;
    /**
     * A cosine of -1 lets every direction pass the view test, since no cosine is smaller than -1.
     */
    float cosAngleOfMaximalVisibility = -1;
    float directionalInfluence = .01f;
    float destinationAcceleration = 1;
    float maxVelocity = .35f;
    int currentStatus = 0;
    final int ATTRACTION = 0;
    final int REPULSION = 1;
    PVector alignmentOfNearbyGlitter;

    Glitter(GameWorld _gameWorld, float x, float y, float _radius,
      PImage _glitterImage) {
      super(_gameWorld, x, y, _radius);
      radius = _radius;
      s = new PVector(x, y);
      float angle = random(TAU);
      // Starts at 0.001 m/s in a random direction; limitTurnRate turns from this heading.
      v = new PVector(cos(angle) * 0.001f, sin(angle) * 0.001f);
      a = new PVector(0, 0);
      alignmentOfNearbyGlitter = new PVector(0, 0);
      glitterImage = _glitterImage;
      // A random point in the world that the glitter steers toward until a close unicorn makes it
      // pick a new one.
      destination = new PVector(random(gameWorld.worldWidthMeters),
        random(gameWorld.worldHeightMeters));
    }

    public void updateColor(int currentStatus) {
      // ATTRACTION shows the normal image and REPULSION the repulsion image. While a unicorn is
      // between 1 and 2 m away, the image stays as it was last set.
      switch(currentStatus) {
      case ATTRACTION: 
        glitterImage = glitter;
        glitterColor = 0;
        break;
      case REPULSION: 
        glitterImage = glitterRepulsion;
        break;
      }
    }

    @Override
    public void updateA(float deltaTimeSeconds) {
      // Alignment is gathered first so that updateV can use it. a then starts as the offset to the
      // destination, and each unicorn adds its push or pull.
      computeOtherBoidsAlignment();
      a = PVector.sub(destination, s);
      a.mult(destinationAcceleration);
      PVector localDir1 = PVector.sub(gameWorld.player1.s, s);
      float distance1 = PVector.sub(gameWorld.player1.s, s).mag();
      // localDir1 is passed by reference and scaled in place inside attractionAndRepulsion; it is
      // not used again here.
      attractionAndRepulsion(localDir1, distance1);
      PVector localDir2 = PVector.sub(gameWorld.player2.s, s);
      float distance2 = PVector.sub(gameWorld.player2.s, s).mag();
      attractionAndRepulsion(localDir2, distance2);
    }

    public void attractionAndRepulsion(PVector direction, float length) {
      // Skips a unicorn at the glitter's exact position, before the division and the inverse
      // powers below.
      if (length <= MIN_COLLISION_EPSILON) {
        return;
      }
      // Dividing by its own magnitude turns direction into a unit vector.
      direction.mult(1 / length);
      PVector orientation = direction.copy().normalize();
      float cosBetweenOrientations = orientation.dot(v.copy().normalize());
      // Example at 0.5 m: the push is 2·0.5⁻⁴ = 32 m/s² away from the unicorn. At 3 m, the pull is
      // 2/9 ≈ 0.22 m/s² toward it.
      if (cosBetweenOrientations >= cosAngleOfMaximalVisibility
        && length <= repulsionVisibilityRadius) {
        // The unicorn is close: flee from it and pick a new destination.
        a.add(PVector.mult(direction, -1 * attractionAmount * pow(length, -4f)));
        // While a unicorn stays within 1 m, this picks a new destination every frame.
        destination = new PVector(random(gameWorld.worldWidthMeters),
          random(gameWorld.worldHeightMeters));
        updateColor(REPULSION);
      } else if (cosBetweenOrientations >= cosAngleOfMaximalVisibility
        && length >= attractionVisibilityRadius) {
        // The unicorn is far away: get pulled towards it.
        a.add(PVector.mult(direction, repulsionAmount * pow(length, -2f)));
        // The ATTRACTION image is set again on every frame the unicorn stays beyond 2 m.
        updateColor(ATTRACTION);
      }
      // Caps |a| at 0.6 m/s² after each unicorn. If a is zero the ratio is infinite, and min keeps
      // the factor at 1.
      a.mult(min(1f, maxAcceleration / a.mag()));
    }

    @Override
    public void updateV(float deltaTimeSeconds) {
      // The candidate velocity is v + a·dt plus the summed neighbour headings scaled by 0.01·|v|.
      // This mult changes alignmentOfNearbyGlitter in place, and updateA rebuilds it next frame.
      limitTurnRate(
        PVector.add(v, PVector.mult(a, deltaTimeSeconds)).add(
        alignmentOfNearbyGlitter.mult(directionalInfluence * v.mag())), deltaTimeSeconds);
      // The length is then capped at 0.35 m/s.
      v.mult(min(1f, maxVelocity / v.mag()));
    }

    @Override
    public void updateS(float deltaTimeSeconds) {
      s.add(PVector.mult(v, deltaTimeSeconds)).add(
        PVector.mult(a, -0.5f * deltaTimeSeconds * deltaTimeSeconds));
    }

    public void computeOtherBoidsAlignment() {
      // Cleared and refilled each frame with the sum of the unit velocities of every other glitter
      // within 2 m. The glitter itself sits at distance 0, so the distance check skips it.
      alignmentOfNearbyGlitter.x = 0;
      alignmentOfNearbyGlitter.y = 0;
      for (GameObject o : gameWorld.gameObjects) {
        if (o instanceof Glitter) {
          Glitter b = (Glitter)o;
          PVector localDir = PVector.sub(s, b.s);
          float localLength = localDir.mag();
          if (localLength > MIN_COLLISION_EPSILON && localLength <= attractionVisibilityRadius) {
            PVector orientation = localDir.copy().normalize();
            float cosBetweenOrientations = orientation.dot(v.copy().normalize());
            if (cosBetweenOrientations >= cosAngleOfMaximalVisibility) {
              alignmentOfNearbyGlitter.add(b.v.copy().normalize());
            }
          }
        }
      }
    }
  

    @Override
    public void handleSphericalGameObjectCollision(SphericalGameObject sgo,
      float deltaTimeSeconds) {
      if (sgo instanceof Unicorn && !this.popped) {
        // With a unicorn radius of 0.17 and a glitter radius of 0.15, the centres must come within
        // 0.19 m. Nothing is caught during saveRespawn.
        if (PVector.dist(sgo.s, s) < sgo.radius + radius - 0.13f
          && !gameWorld.saveRespawn) {
          this.popped = true;
          gameWorld.glitterCounter--;
          // With a full meter (5), glitter still pops and is respawned, but it adds no score and
          // plays no sound.
          if (gameWorld.glitterScore < gameWorld.maxGlitterScore) {
            gameWorld.glitterScore++;
            //soundeffect glittering
            glitterSound.play();
            glitterSound.rewind();
          }
        }
        return;
      }
    }

    public void limitTurnRate(PVector newV, float deltaTimeSeconds) {
      // Rotates the current heading toward newV by at most turnRate·dt and gives it newV's length.
      PVector desiredOrientation = newV.copy().normalize();
      float desiredLength = newV.mag();
      float desiredOrientationAngle =
        atan2(desiredOrientation.y, desiredOrientation.x);
      float orientationAngle = atan2(v.y, v.x);
      float delta = desiredOrientationAngle - orientationAngle;
      // Wraps the angle difference into [-π, π] so the shorter turn is taken. A desired 170° from
      // a current -170° gives 340°, which wraps to -20°.
      if (delta > PI) {
        delta += -TAU;
      } else if (delta < -PI) {
        delta += TAU;
      }
      // At 60 fps the limit is 0.5/60 ≈ 0.0083 rad, about half a degree per frame.
      delta = min(max(delta, -turnRate * deltaTimeSeconds), turnRate * deltaTimeSeconds);
      orientationAngle += delta;
      v.x = cos(orientationAngle) * desiredLength;
      v.y = sin(orientationAngle) * desiredLength;
    }
    

    @Override
    public void draw() {
      imageMode(CENTER);
      image(glitterImage, s.x, s.y, radius, radius);
      imageMode(CORNER);
    }
  }

  //Basic World
  class GameWorld {
    /**
     * World size in meters. UnicornGame.draw scales it to the window; a 1920×1080 screen gives 480
     * pixels per meter on both axes.
     */
    final float worldWidthMeters = 4;
    final float worldHeightMeters = 2.25f;
    final float HOOKES_CONSTANT = .05f;
    /**
     * The probability of a bad bubble. In the constructor, indices below 14·0.4 = 5.6 (indices
     * 0-5) become bad, giving 6 bad and 8 good. spawnNewBubble uses it as a chance, and
     * addBubbleRatio raises it by 0.03 per step.
     */
    float goodBadBubbleRatio = 0.4f;
    /**
     * Bad bubbles and leaving the screen lower lives. Every seventh sweet raises it while it is
     * below maxLives.
     */
    int lives = 3, maxLives = 3;
    /**
     * numberOfBubbles is the refill target and bubbleCounter the live count. bubbleScore counts
     * sweets toward the next heart, and bubbleRatioCounter is the next 400-height step for
     * addBubbleRatio.
     */
    int numberOfBubbles = 14, bubbleScore = 0, bubbleCounter = 0, bubbleRatioCounter = 1;
    /**
     * Start and respawn points (2, 1.125) and (1.333, 1.125), which are also kept clear of bubbles
     * at the start.
     */
    PVector startPosP1 = new PVector(worldWidthMeters / 2, worldHeightMeters / 2);
    PVector startPosP2 = new PVector(worldWidthMeters / 3, worldHeightMeters / 2);
    /**
     * Held-key table, filled by UnicornGame's key handlers with both key and keyCode, so a single
     * letter press marks two entries.
     */
    boolean keys[] = new boolean[256];
    // wasd-keysPressed on keyboard
    int wPressed = 119;
    int aPressed = 97;
    int sPressed = 115;
    int dPressed = 100;
    int noPressed;
    // arrows-keysPressed on keyboard
    int upPressed = 38;
    int downPressed = 40;
    int leftPressed = 37;
    int rightPressed = 39;
    // saveRespawn makes the unicorns invincible for a while after the start and after losing a life
    float saveRespawnTime = 0;
    /**
     * Set on each respawn, together with saveRespawnTime in millis. UnicornGame.draw clears it
     * after 3000 ms, and also holds it on for the first 2.5 s of play.
     */
    boolean saveRespawn = false;
    // rainbowMode: the unicorns are invincible and faster for a limited time
    boolean rainbowMode = false;
    /**
     * Added to gameSpeed while rainbow mode is on, so everything moves faster and the height
     * climbs faster.
     */
    int rainbowSpeed = 8;
    //time in milliseconds when the rainbowMode started
    float rainbowTime = 0;
    // pulse animation of the full rainbowMeter
    int pulseCounter = 0;
    // indicates how much glitter is collected before rainbowMode is possible.
    int glitterScore = 0; 
    /**
     * glitterScore counts up to this cap. Reaching it fills the meter and lets rainbow mode start.
     */
    int maxGlitterScore = 5;
    // regulates the numberOfGlitter floating around
    int glitterCounter = 0;
    /**
     * Refill target for glitter. While glitterCounter is below it, destroyBubbleOutOfBounds spawns
     * at most one new glitter per frame.
     */
    int maxAmountOfGlitter = 18;
    // reached height, used as score
    int gameHeight = 0;
    /**
     * Game speed factor, at least 1. UnicornGame.updateSpeed sets it each frame, and the bubbles
     * and background read it.
     */
    float updateSpeed = 1;
    /**
     * Milliseconds spent paused since rainbow mode started, subtracted from its 12 s run.
     */
    float gamePausedTime = 0;
    /**
     * Scratch speed overwritten by Background, by each Bubble and by Unicorn.move, so its value
     * depends on which of them ran last.
     */
    float speed = 0;
    /**
     * This order is the draw and update order. The background comes first so it is painted behind
     * everything, followed by bubbles with their sweets, glitter, springs, players and the two
     * boundaries. Objects spawned later are appended after the boundaries.
     */
    LinkedList<GameObject> gameObjects = new LinkedList<GameObject>();
    Spring s1, s2;
    Unicorn player1, player2;
    Sweet[] sweets;
    Background background;

    GameWorld() {
      // The Unicorns built here read player1Icon and player2Icon, so the choice made in
      // CustomizeMode applies to each new world.
      background =
        new Background(this, new PVector(0, 0));
      player1 =
        new Unicorn(this, startPosP1.x, startPosP1.y, player1Icon);
      player2 =
        new Unicorn(this, startPosP2.x, startPosP2.y, player2Icon);
      s1 = new Spring(this, player1, player2, 0.15f);
      s2 = new Spring(this, player2, player1, 0.15f);
      GameObject o;

      gameObjects.add(background);
      //loop to add new bubbles away from other bubbles and the start positions of the unicorns
      for (int i = 0; i < numberOfBubbles; i++) {
        println(i);
        float x = random(worldWidthMeters);
        float y = random(worldHeightMeters);
        float radius = random(0.2f, 0.3f);
        // Up to 20 positions are tried for each bubble. If every one is too close, that bubble is
        // skipped, and destroyBubbleOutOfBounds fills the gap later, one bubble per frame.
        int attempts = 0;
        while (attempts < 20) {
          boolean tooClose = false;
          for (GameObject b : gameObjects) {
            if (b instanceof Bubble) {
              Bubble c = (Bubble) b;
              double d1 =
                Math.sqrt((c.s.x - x) * (c.s.x - x) + (c.s.y - y)
                * (c.s.y - y));
              double d2 =
                Math
                .sqrt((startPosP1.x - x) * (startPosP1.x - x) + (startPosP1.y - y)
                * (startPosP1.y - y));
              double d3 =
                Math
                .sqrt((startPosP2.x - x) * (startPosP2.x - x) + (startPosP2.y - y)
                * (startPosP2.y - y));
              // Too close means within the two radii plus 0.05 m of another bubble, or within the
              // radii plus 0.25 m of either start position.
              if (d1 <= radius + c.radius + 0.05f
                || d2 <= radius + player1.radius + 0.25f
                || d3 <= radius + player2.radius + 0.25f) {
                x = random(worldWidthMeters);
                y = random(worldHeightMeters);
                attempts++;
                tooClose = true;
                break;
              }
            }
          }
          // the start positions are kept clear for the first bubble too, when no other is there yet
          if (!tooClose && (dist(startPosP1.x, startPosP1.y, x, y) <= radius + player1.radius + 0.25f
            || dist(startPosP2.x, startPosP2.y, x, y) <= radius + player2.radius + 0.25f)) {
            x = random(worldWidthMeters);
            y = random(worldHeightMeters);
            attempts++;
            continue;
          }
          // retry with the new position
          if (tooClose) {
            continue;
          }
          // the first bubbles are bad bubbles, the rest carry a sweet
          if (i < numberOfBubbles * goodBadBubbleRatio) {
            o = new BadBubble(this, x, y, radius, false);
            gameObjects.add(o);
            bubbleCounter++;
          } else {
            // The sweet's position here is only a start; the bubble's first draw moves it to the
            // bubble's centre.
            Sweet s = new Sweet(this, x + radius/2, y - radius/2, 0.3f);
            o = new GoodBubble(this, x, y, radius, false, s);
            gameObjects.add(o);
            gameObjects.add(s);
            bubbleCounter++;
          }
          break;
        }
      }

      //initialize Glitter
      for (int i = 0; i < maxAmountOfGlitter; i++) {
        // Glitter is placed without any spacing checks, and glitterCounter tracks how many exist.
        float x = random(worldWidthMeters);
        float y = random(worldHeightMeters);
        float radius = 0.15f;
        o = new Glitter(this, x, y, radius, glitter);
        gameObjects.add(o);
        // regulates the numberOfGlitter floating around
        glitterCounter++;
      }

      // The springs stay in the list even though animate calls their update directly; their phase
      // methods do nothing.
      gameObjects.add(s1);
      gameObjects.add(s2);
      gameObjects.add(player1);
      gameObjects.add(player2);
      // The top boundary runs from (4,0) to (0,0) and the right boundary stands at x = 3.9. The
      // direction of each point pair sets which way its normal faces.
      gameObjects.add(new WorldBoundary(this, new PVector(worldWidthMeters, 0),
          new PVector(0, 0)));
      gameObjects
        .add(new WorldBoundary(this,
          new PVector(worldWidthMeters-0.1f, worldHeightMeters),
            new PVector(worldWidthMeters-0.1f, 0)));
    }

    public void animate(float deltaTSeconds) {
      // Spring forces go in first, straight into the unicorns' accelerations, and then the four
      // phases run over every object. Removal and respawn come last, after all objects have moved.
      s1.update(deltaTSeconds);
      s2.update(deltaTSeconds);
      for (GameObject o : gameObjects) {
        o.updateA(deltaTSeconds);
      }
      for (GameObject o : gameObjects) {
        o.updateV(deltaTSeconds);
      }
      for (GameObject o : gameObjects) {
        o.updateS(deltaTSeconds);
      }
      for (GameObject o : gameObjects) {
        o.handleCollisions(deltaTSeconds);
      }
      // This runs after the collisions, so objects popped in this frame are removed in the same
      // frame.
      destroyBubbleOutOfBounds();
      handleUnicornOutOfScreen();
      addBubbleRatio();
    }

    public void draw() {
      // Game over is checked before drawing. Switching gameMode does not stop the rest of this
      // frame, which still paints the world and the UI.
      checkForGameOver();
      for (GameObject o : gameObjects) {
        o.draw();
      }
    }

    //setting booleans for rainbowMode to false
    public void setRainbowModeFalse() {
      // Resetting glitterScore empties the meter, so rainbow mode needs five new glitter before it
      // can start again.
      rainbowMode = false;
      glitterScore = 0;
      pulseCounter = 0;
      unicornMode.pause();
      ingame.unmute();
      nightSky_ingame.unmute();
    }

    //setting booleans for rainbowMode to true
    public void setRainbowModeTrue() {
      rainbowMode = true;
      // rainbowTime and gamePausedTime together define the 12 s run that UI.displayRainbowMeter
      // checks.
      gamePausedTime = 0;
      rainbowMeterDing.pause();
      rainbowMeterDing.rewind();
      ingame.mute();
      nightSky_ingame.mute();
      unicornMode.play();
      unicornMode.loop();
      unicornMode.rewind();
      rainbowTime = millis();
    }

    //if a unicorn leaves the display, a life is lost and both unicorns are reset to their start positions
    public void handleUnicornOutOfScreen() {
      // Only the left and bottom edges cost a life here; the boundaries handle the top and right.
      // With radius 0.17, a unicorn is lost when its x drops below -0.08 or its y passes 2.33.
      if (player1.s.x + player1.radius-0.09f < 0
        || player1.s.y - player1.radius+0.09f >  worldHeightMeters
        || player2.s.x + player2.radius-0.09f < 0
        || player2.s.y - player2.radius+0.09f >  worldHeightMeters) {
        lives--;
        if (rainbowMode) {
          setRainbowModeFalse();
        }
        lostHeart.play();
        lostHeart.rewind();
        // Both unicorns return to their start points, but their velocity and acceleration are
        // kept. saveRespawn then gives 3 s of protection.
        player1.s = startPosP1.copy();
        player2.s = startPosP2.copy();
        saveRespawn = true;
        saveRespawnTime = millis();
      }
    }
    
    //ends the game when no lives are left
    public void checkForGameOver() {
      // lives can fall by more than one in a single frame, which is why the test is ≤ 0 rather
      // than == 0.
      if (lives <= 0) {
        gameOver();
      }
    }
    
    //saves the score and switches to the game over screen
    public void gameOver() {
      // Both branches store the final height the same way. The else branch first wraps
      // indexAllScores to 0 once all 30 slots are used, so the 31st game overwrites slot 0.
      if (indexAllScores < allScores.length) {
        finalScore = gameHeight;
        //shift the last scores
        for (int i = scoreArray.length-2; i >=0; i--) {
          // Example: scoreArray [a, b, c] becomes [a, a, b] here, and then [new, a, b].
          scoreArray[i+1] = scoreArray[i];
        }
        scoreArray[0] = finalScore;
        //save score in allScores and increase array index
        allScores[indexAllScores] = finalScore;
        indexAllScores++;
        //update best reached score
        if (highScore < finalScore) {
          highScore = finalScore;
        }
      } else {
        indexAllScores = 0;
        finalScore = gameHeight;
        for (int i = scoreArray.length-2; i >=0; i--) {
          scoreArray[i+1] = scoreArray[i];
        }
        scoreArray[0] = finalScore;
        allScores[indexAllScores] = finalScore;
        indexAllScores++;
        if (highScore < finalScore) {
          highScore = finalScore;
        }
      }
      
      gameMode = new GameEndsMode();
    }


    public void moveUnicorn(int pressedKey) {
      // Letters drive player2 and arrows drive player1. Each accepted code sets isMoving and adds
      // one impulse through move. noPressed clears isMoving and adds drift to both unicorns.
      if (pressedKey == wPressed || pressedKey == 'w' || pressedKey == 'W') {
        player2.isMoving = true;
        player2.move(wPressed);
      }
      if (pressedKey == sPressed || pressedKey == 's' || pressedKey == 'S') {
        player2.isMoving = true;
        player2.move(sPressed);
      }
      if (pressedKey == aPressed || pressedKey == 'a' || pressedKey == 'A') {
        player2.isMoving = true;
        player2.move(aPressed);
      }
      if (pressedKey == dPressed || pressedKey == 'd' || pressedKey == 'D') {
        player2.isMoving = true;
        player2.move(dPressed);
      }
      if (pressedKey == noPressed) {
        player2.isMoving = false;
        player2.move(noPressed);
      }
      if (pressedKey == upPressed) {
        player1.isMoving = true;
        player1.move(upPressed);
      }
      if (pressedKey == downPressed) {
        player1.isMoving = true;
        player1.move(downPressed);
      }
      if (pressedKey == leftPressed) {
        player1.isMoving = true;
        player1.move(leftPressed);
      }
      if (pressedKey == rightPressed) {
        player1.isMoving = true;
        player1.move(rightPressed);
      }
      if (pressedKey == noPressed) {
        player1.isMoving = false;
        player1.move(noPressed);
      }
    }

    public void destroyBubbleOutOfBounds() {
      // Removals are collected first and applied after the loop, because removing from a
      // LinkedList while a for-each loop iterates over it throws ConcurrentModificationException.
      LinkedList<GameObject> objectsToRemove = new LinkedList<GameObject>();
      for (GameObject o : gameObjects) {
        if (o instanceof SphericalGameObject) {
          SphericalGameObject sgo = (SphericalGameObject) o;
          //if player didn't collide with goodBubble, the sweet dies too
          if (sgo instanceof Bubble) {
            Bubble b = (Bubble) sgo;
            // A bubble counts as gone only once it is fully outside an edge. Its sweet goes with
            // it if the sweet was never freed.
            if (b.s.y - b.radius > worldHeightMeters
              || b.s.x - b.radius > worldWidthMeters || b.s.y + b.radius < 0
              || b.s.x + b.radius < 0) {
              objectsToRemove.add(b);
              bubbleCounter--;
              if (b instanceof GoodBubble) {
                GoodBubble gb = (GoodBubble) b;
                objectsToRemove.add(gb.sweet);
              }
            }
            // Popped bubbles are always removed. A popped good bubble's sweet is removed with it
            // only when lives are full; otherwise the sweet stays and flies to the corner.
            if (b.popped) {
              objectsToRemove.add(b);
              if (b instanceof GoodBubble && lives == maxLives) {
                GoodBubble gb = (GoodBubble) b;
                objectsToRemove.add(gb.sweet);
              }
            }
          }
          //collected sweets count towards a new heart while lives are missing, seven sweets give one heart
          if (sgo instanceof Sweet) {
            Sweet s = (Sweet) sgo;
            // A sweet is collected when its corner is within 0.22 m of the top-left on both axes,
            // where UI draws the sweet-progress icon.
            if (s.withoutBubble && s.s.y < 0.22f && s.s.x < 0.22f) {
              objectsToRemove.add(s);
              if (lives < maxLives) {
                bubbleScore++;
                if (bubbleScore < 7) {
                  heartFragment.play();
                  heartFragment.rewind();
                } else if (bubbleScore >= 7) {
                  // Example: with a life missing and bubbleScore at 6, the next sweet makes 7,
                  // restores one life and resets the count. Sweets collected while lives are full
                  // score nothing.
                  lives++;
                  bubbleScore = 0;
                  yay.play();
                  yay.rewind();
                }
              }
            }
          }
          //Glitter can pop only by collision with a unicorn
          if (sgo instanceof Glitter) {
            Glitter g = (Glitter) sgo;
            if (g.popped) {
              objectsToRemove.add(g);
            }
          }
        }
      }
      //missing Glitter and Bubbles are spawned again
      gameObjects.removeAll(objectsToRemove);
      // At most one bubble and one glitter are spawned per frame, and only while the count is
      // below its target.
      if (bubbleCounter < numberOfBubbles) {
        spawnNewBubble();
      }
      if (glitterCounter < maxAmountOfGlitter) {
        spawnNewGlitter();
      }
    }

    public void addBubbleRatio() {
      // Each time gameHeight passes the next multiple of 400, bad bubbles become 0.03 more likely
      // and the target count drops by one, down to 8. Heights 400 to 2400 take the target from 14
      // to 8 and the ratio to 0.58. Lowering the target removes no existing bubble.
      if (bubbleRatioCounter * 400 < gameHeight && goodBadBubbleRatio < 0.64f) {
        goodBadBubbleRatio+=0.03f;
        if (numberOfBubbles > 8) {
          numberOfBubbles--;
        }
        bubbleRatioCounter++;
      }
    }

    // spawns a new glitter away from other glitter and the unicorns, gives up after 20 attempts
    public void spawnNewGlitter() {
      // Up to 20 positions are tried. If all fail, nothing spawns this frame and the next frame
      // tries again.
      float x = random(worldWidthMeters);
      float y = random(worldHeightMeters);
      float radius = 0.15f;
      int attempts = 0;
      while (attempts < 20) {
        boolean tooClose = false;
        // The unicorn distances are tested only inside this loop, once per existing glitter, so
        // with no glitter left the first position is accepted unchecked.
        for (GameObject b : gameObjects) {
          if (b instanceof Glitter) {
            Glitter c = (Glitter) b;
            //loop for glitter to avoid glitter or unicorns
            double d1 =
              Math.sqrt((c.s.x - x) * (c.s.x - x) + (c.s.y - y)
              * (c.s.y - y));
            double d2 =
              Math
              .sqrt((player1.s.x - x) * (player1.s.x - x) + (player1.s.y
              - y) * (player1.s.y - y));
            double d3 =
              Math
              .sqrt((player2.s.x - x) * (player2.s.x - x) + (player2.s.y
              - y) * (player2.s.y - y));
            // Required gaps beyond the radii: 0.05 m from other glitter, 0.2 m from player1 and
            // 0.42 m from player2.
            if (d1 <= radius + c.radius + 0.05f || d2 <= radius + player1.radius + 0.2f
              || d3 <= radius + player2.radius + 0.42f) {
              x = random(worldWidthMeters);
              y = random(worldHeightMeters);
              attempts++;
              tooClose = true;
              break;
            }
          }
        }
        // retry with the new position
        if (tooClose) {
          continue;
        }
        GameObject g = new Glitter(this, x, y, radius, glitter);
        gameObjects.add(g);
        glitterCounter++;
        return;
      }
    }

    public void spawnNewBubble() {
      // Drawn once per call. A value below goodBadBubbleRatio gives a bad bubble, so at the
      // starting 0.4 there is a 40% chance.
      float random = random(0, 1);
      float x = random(worldWidthMeters);
      float y = random(worldHeightMeters);
      float radius = random(0.2f, 0.3f);
      int attempts = 0;
      while (attempts < 20) {
        boolean tooClose = false;
        for (GameObject b : gameObjects) {
          if (b instanceof Bubble) {
            Bubble c = (Bubble) b;
            //loop for bubble to avoid collision with other bubbles or unicorns
            double d1 =
              Math.sqrt((c.s.x - x) * (c.s.x - x) + (c.s.y - y)
              * (c.s.y - y));
            double d2 =
              Math
              .sqrt((player1.s.x - x) * (player1.s.x - x) + (player1.s.y
              - y) * (player1.s.y - y));
            double d3 =
              Math
              .sqrt((player2.s.x - x) * (player2.s.x - x) + (player2.s.y
              - y) * (player2.s.y - y));
            // The gaps are larger than in the start layout: 0.1 m from other bubbles and 0.4 m
            // from each unicorn. As with glitter, the unicorn gaps are checked only when some
            // bubble already exists.
            if (d1 <= radius + c.radius + 0.1f
              || d2 <= radius + player1.radius + 0.4f
              || d3 <= radius + player2.radius + 0.4f) {
              x = random(worldWidthMeters);
              y = random(worldHeightMeters);
              attempts++;
              tooClose = true;
              break;
            }
          }
        }
        // retry with the new position
        if (tooClose) {
          continue;
        }
        //goodBadBubbleRatio is the chance for a BadBubble
        if (random < goodBadBubbleRatio) {
          Bubble b = new BadBubble(this, x, y, radius, false);
          gameObjects.add(b);
          bubbleCounter++;
        } else {
          // The sweet starts at the bubble's centre and is re-centred on the bubble's first draw.
          GoodBubble b =
            new GoodBubble(this, x, y, radius, false, new Sweet(this, x,
            y, 0.3f));
          gameObjects.add(b);
          bubbleCounter++;
          gameObjects.add(b.sweet);
        }
        return;
      }
    }
  }

  boolean extraHeart = false;

  class UI {
    GameWorld gameWorld;

    UI(GameWorld _gameWorld) {
      gameWorld = _gameWorld;
    }

    /**
     * This runs inside UnicornGame's meter scaling, so all coordinates here are world meters.
     */
    public void draw() {
      displayLives();
      displayScore();
      displayRainbowMeter();
      image(pressPause, gameWorld.worldWidthMeters - 1.4f, -0.05f, 0.45f, 0.3f);
    }

    //handles Lives
    public void displayLives() {
      // Up to three hearts are centred at the top, 0.25 m apart. Lives cannot go above 3, because
      // sweets add a life only while lives are below maxLives.
      float size = 0.2f;
      imageMode(CENTER);
      if (gameWorld.lives >= 1) {
        image(lives[8], gameWorld.worldWidthMeters/2 - (size+0.05f), 0.1f, size, size);
      }
      if (gameWorld.lives >= 2) {
        image(lives[8], gameWorld.worldWidthMeters/2, 0.1f, size, size);
      }
      if (gameWorld.lives >= 3) {
        image(lives[8], gameWorld.worldWidthMeters/2 + (size+0.05f), 0.1f, size, size);
      }
      imageMode(CORNER);
      // The sweet-progress icon, 0.4 m square, sits at the top-left over the corner where sweets
      // are collected.
      image(lives[gameWorld.bubbleScore], 0.1f, 0.1f, size+0.2f, size+0.2f);
      if (gameWorld.bubbleScore >= 7) {
        extraHeart = true;
      }
    }
    
    //displays the reached height as score
    public void displayScore() {
      // Uses the same digit split as drawScore, laid out from the right edge: units at 3.74 m,
      // each further digit 0.13 m to the left, and the unit letter at 3.9 m.
      float size = 0.2f;
      // single digits of the height
      int thirdNumber = (gameWorld.gameHeight % 10) / 1;
      int secondNumber =
        ((gameWorld.gameHeight % 100) - thirdNumber) / 10;
      int firstNumber =
        ((gameWorld.gameHeight % 1000) - thirdNumber - secondNumber) / 100;
      int fourthNumber =
        ((gameWorld.gameHeight % 10000) - thirdNumber - secondNumber - firstNumber) / 1000;
      int fiftNumber =
        ((gameWorld.gameHeight % 100000) - thirdNumber - secondNumber - firstNumber - fourthNumber) / 10000;
      float x1 = gameWorld.worldWidthMeters - (size-0.07f) * 2;
      float x2 = gameWorld.worldWidthMeters - (size-0.07f) * 3;
      float x3 = gameWorld.worldWidthMeters - (size-0.07f) * 4;
      float x4 = gameWorld.worldWidthMeters - (size-0.07f) * 5;
      float x5 = gameWorld.worldWidthMeters - (size-0.07f) * 6;
      // The backing plate is centred on the letter and is 0.4 m wider for each digit, so it
      // reaches 0.2 m further left per digit. Three digits give a 1.2 m plate spanning 3.3 to 4.5
      // m.
      float xm = gameWorld.worldWidthMeters - (size-0.1f);
      float y = size-0.05f;
      imageMode(CENTER);
      if (gameWorld.gameHeight < 10) {
        image(heightBackground, xm, y, size * 2, size+0.1f);
        image(numbers[thirdNumber], x1, y, size, size);
      }
      if (gameWorld.gameHeight < 100 && gameWorld.gameHeight >= 10) {
        image(heightBackground, xm, y, size * 4, size+0.1f);
        image(numbers[thirdNumber], x1, y, size, size);
        image(numbers[secondNumber], x2, y, size, size);
      }
      if (gameWorld.gameHeight < 1000 && gameWorld.gameHeight >= 100) {
        image(heightBackground, xm, y, size * 6, size+0.1f);
        image(numbers[thirdNumber], x1, y, size, size);
        image(numbers[secondNumber], x2, y, size, size);
        image(numbers[firstNumber], x3, y, size, size);
      }
      if (gameWorld.gameHeight < 10000 && gameWorld.gameHeight >= 1000) {
        image(heightBackground, xm, y, size * 8, size+0.1f);
        image(numbers[thirdNumber], x1, y, size, size);
        image(numbers[secondNumber], x2, y, size, size);
        image(numbers[firstNumber], x3, y, size, size);
        image(numbers[fourthNumber], x4, y, size, size);
      }
      if (gameWorld.gameHeight < 100000 && gameWorld.gameHeight >= 10000) {
        image(heightBackground, xm, y, size * 10, size+0.1f);
        image(numbers[thirdNumber], x1, y, size, size);
        image(numbers[secondNumber], x2, y, size, size);
        image(numbers[firstNumber], x3, y, size, size);
        image(numbers[fourthNumber], x4, y, size, size);
        image(numbers[fiftNumber], x5, y, size, size);
      }
      image(letters[6], xm, y, size, size);
      imageMode(CORNER);
    }
    
    int animationCounter = 0;

    //displays the RainbowMeter and draws the RainbowMode
    public void displayRainbowMeter() {
      // The meter sits at the right edge, vertically centred, 1 m wide and half the world height
      // tall. The countdown digits appear at the centre of the world.
      float x = gameWorld.worldWidthMeters - 0.2f;
      float y = gameWorld.worldHeightMeters / 2;
      // Rainbow mode lasts 12000 ms of unpaused time.
      int rainbowModeLength = 12000;
      float size = 1f;
      float numberX = gameWorld.worldWidthMeters / 2;
      float numberY = gameWorld.worldHeightMeters / 2;
      imageMode(CENTER);
      if (gameWorld.glitterScore >= gameWorld.maxGlitterScore) {
        // play is called at the start of each 60-frame pulse, while the meter is full and rainbow
        // mode is off.
        if (gameWorld.pulseCounter == 0 && !gameWorld.rainbowMode) {
          rainbowMeterDing.play();
        }
        gameWorld.pulseCounter++;
        // Pulse cycle of 60 frames: frames 1-40 draw the full meter solid, frames 41-60 draw it at
        // alpha 100, and then the counter restarts.
        if (gameWorld.pulseCounter <= 60 && gameWorld.pulseCounter > 40) {
          tint(255, 100);
          image(rainbowMeter[5], x, y, size, gameWorld.worldHeightMeters / 2);
          noTint();
          if (gameWorld.pulseCounter >= 60) {
            gameWorld.pulseCounter = 0;
          }
        } else if (gameWorld.pulseCounter <= 40) {
          image(rainbowMeter[5], x, y, size, gameWorld.worldHeightMeters / 2);
        }
        if (!gameWorld.rainbowMode) {
          // Holding the key stored at keys[32] while the meter is full starts rainbow mode.
          if (gameWorld.keys[32]) {
            gameWorld.setRainbowModeTrue();
          }
        } else if (gameWorld.rainbowMode) {
          // glitterScore stays at the cap during rainbow mode, because Glitter adds nothing once
          // the cap is reached and only setRainbowModeFalse resets it. This branch therefore keeps
          // running until the time is up.
          animationCounter+=20;
          if (animationCounter > 850) {
            animationCounter = 0;
          }
          image(rainbowMeterMode[animationCounter/100], x, y, size, gameWorld.worldHeightMeters / 2);
  
          //count down
          float timeRainbowModeIsOn = millis()-(gameWorld.rainbowTime + gameWorld.gamePausedTime);
          // Example: 9500 ms into the run shows 3, 10500 ms shows 2 and 11500 ms shows 1; at 12000
          // ms the mode ends.
          if (timeRainbowModeIsOn > (rainbowModeLength - 3000)
            && timeRainbowModeIsOn < (rainbowModeLength - 2000)) {
            image(numbers[3], numberX, numberY, size, size);
          }
          if (timeRainbowModeIsOn > (rainbowModeLength - 2000)
            && timeRainbowModeIsOn < (rainbowModeLength - 1000)) {
            image(numbers[2], numberX, numberY, size, size);
          }
          if (timeRainbowModeIsOn > (rainbowModeLength - 1000)
            && timeRainbowModeIsOn < rainbowModeLength) {
            image(numbers[1], numberX, numberY, size, size);
          }
          if (timeRainbowModeIsOn >= rainbowModeLength) {
            gameWorld.setRainbowModeFalse();
          }
        }
      } else {
        // Below the cap, the meter image index equals glitterScore, from 0 to 4.
        switch(gameWorld.glitterScore) {
        case 0:
          image(rainbowMeter[0], x, y, size, gameWorld.worldHeightMeters / 2);
          break;
        case 1:
          image(rainbowMeter[1], x, y, size, gameWorld.worldHeightMeters / 2);
          break;
        case 2:
          image(rainbowMeter[2], x, y, size, gameWorld.worldHeightMeters / 2);
          break;
        case 3:
          image(rainbowMeter[3], x, y, size, gameWorld.worldHeightMeters / 2);
          break;
        case 4:
          image(rainbowMeter[4], x, y, size, gameWorld.worldHeightMeters / 2);
          break;
        }
      }
      imageMode(CORNER);
    }
  }

  class Unicorn extends SphericalGameObject {
    /**
     * Hides SphericalGameObject's mass of 0.01; both the collision response and applyForce use
     * this 0.1.
     */
    float mass = 0.1f;
    boolean isMoving = false;
    PImage icon;
    /**
     * move sets this to the per-press impulse: 0.012 m/s normally, or 0.02 in rainbow mode.
     */
    float startSpeed = 0;
    /**
     * Blink cycle for the protected state, 60 frames long.
     */
    int counter = 0;
    int rainbowCounter = 0;
    int animationCounter = 0;
    int rainbowColor = 0;

    Unicorn(GameWorld _gameWorld, float x, float y, PImage _icon) {
      super(_gameWorld, x, y, 0.17f);
      icon = _icon;
    }

    @Override
    public void draw() {
      stroke(0xff785151);
      strokeWeight(0.01f);
      imageMode(CENTER);
      // While protected outside rainbow mode, the icon blinks: solid for frames 1-40 and faded to
      // alpha 100 for frames 41-60. Only player1 draws the connecting line, so the line is drawn
      // once per frame.
      if (gameWorld.saveRespawn && !gameWorld.rainbowMode) {
        counter++;
        if (counter <= 60 && counter > 40) {
          tint(255, 100);
          stroke(0xff770000, 50);
          if (this == gameWorld.player1) {
            line(gameWorld.player1.s.x, gameWorld.player1.s.y,
              gameWorld.player2.s.x, gameWorld.player2.s.y);
          }
          image(icon, s.x, s.y, radius, radius);
          noTint();
          if (counter >= 60) {
            counter = 0;
          }
        }
        if (counter <= 40) {
          if (this == gameWorld.player1) {
            line(gameWorld.player1.s.x, gameWorld.player1.s.y,
              gameWorld.player2.s.x, gameWorld.player2.s.y);
          }
          image(icon, s.x, s.y, radius, radius);
        }
      } else if (gameWorld.rainbowMode) {
        // Each unicorn keeps its own frame counter, stepped once per draw.
        rainbowCounter++;
        animationCounter+=20;
        if (animationCounter > 850) {
          animationCounter = 0;
        }
          if (this == gameWorld.player1) {
            line(gameWorld.player1.s.x, gameWorld.player1.s.y,
              gameWorld.player2.s.x, gameWorld.player2.s.y);
          }
        image(rainbowUnicorn[animationCounter/100], s.x, s.y, radius, radius);
      } else {
        noTint();
        if (this == gameWorld.player1) {
          line(gameWorld.player1.s.x, gameWorld.player1.s.y,
            gameWorld.player2.s.x, gameWorld.player2.s.y);
        }
        image(icon, s.x, s.y, radius, radius);
      }
      imageMode(CORNER);
    }

    /**
     * moveUnicorn calls this several times per frame. Each call adds a fixed velocity step that
     * does not scale with frame time.
     */
    public void move(int pressedKey) {
      //slight drift while no key is pressed
      if (pressedKey == noPressed) {
        // With no keys held, UnicornGame.draw makes eight noPressed calls per frame, and each one
        // moves both unicorns by (-0.001, 0.001) m/s. Together they add a drift of 0.008 m/s per
        // axis per frame, down and to the left, before damping.
        v.add(PVector.mult(new PVector(-1, 1), 0.001f));
      }
      //unicorns are faster in rainbowMode
      if (gameWorld.rainbowMode) {
        // Writes the shared gameWorld.speed, which the lines below read as the impulse size.
        startSpeed = 0.02f;
        gameWorld.speed = startSpeed;
      } else {
        startSpeed = 0.012f;
        gameWorld.speed = startSpeed;
      }

      // wasd-keysPressed on keyboard
      if (pressedKey == wPressed || pressedKey == 'w' || pressedKey == 'W') {
        // W or up subtracts from v.y, which moves the unicorn up on screen because y grows
        // downward.
        v.add(PVector.mult(new PVector(0, 1), -gameWorld.speed));
      }
      if (pressedKey == aPressed || pressedKey == 'a' || pressedKey == 'A') {
        v.add(PVector.mult(new PVector(1, 0), -gameWorld.speed));
      }
      if (pressedKey == sPressed || pressedKey == 's' || pressedKey == 'S') {
        v.add(PVector.mult(new PVector(0, 1), gameWorld.speed));
      }
      if (pressedKey == dPressed || pressedKey == 'd' || pressedKey == 'D') {
        v.add(PVector.mult(new PVector(1, 0), gameWorld.speed));
      }
      // arrows-keysPressed on keyboard
      if (pressedKey == upPressed) {
        v.add(PVector.mult(new PVector(0, 1), -gameWorld.speed));
      }
      if (pressedKey == leftPressed) {
        v.add(PVector.mult(new PVector(1, 0), -gameWorld.speed));
      }
      if (pressedKey == downPressed) {
        v.add(PVector.mult(new PVector(0, 1), gameWorld.speed));
      }
      if (pressedKey == rightPressed) {
        v.add(PVector.mult(new PVector(1, 0), gameWorld.speed));
      }
    }

    //dynamic movement
    public void applyForce(PVector force, float deltaTimeSeconds) {
      float dampingFactor = 0.1f;
      // force is the caller's vector, not a copy, so the div below changes it. Spring.update
      // negates and reuses that same vector for the second unicorn after this call returns.
      // a is never cleared between frames, because Unicorn has no updateA. Spring forces pile up
      // in it until its length reaches 0.5. From then on, incoming forces are ignored and a only
      // decays by 0.1^dt, about 0.962 per frame at 60 fps.
      if (a.mag() >= 0.5f) {
        a.mult(pow(dampingFactor, deltaTimeSeconds));
      } else {
        force.div(mass * 2);
        a.add(force);
      }
    }

    @Override
    public void handleSphericalGameObjectCollision(SphericalGameObject sgo,
      float deltaTimeSeconds) {
      // The unicorn with the lower id handles the pair, so the response is applied once even
      // though both unicorns test each other.
      if (this.objectID >= sgo.objectID) {
        return;
      }
      if (!(sgo instanceof Unicorn)) {
        return;
      }
      Unicorn u = (Unicorn) sgo;
      // x is the relative position and y the relative velocity, signed so that time runs
      // backwards. The quadratic solves |x + y·t| = z, so t is how long ago in this frame the two
      // first touched.
      PVector x = PVector.sub(s, u.s);
      PVector y = PVector.sub(u.v, v);
      // The contact distance uses radii shrunk by 0.07 each: 0.10 + 0.10 = 0.20 m.
      float z = radius - 0.07f + u.radius - 0.07f;
      // These locals hide the acceleration field a within this method.
      float a = PVector.dot(y, y);
      float b = 2 * PVector.dot(x, y);
      float c = PVector.dot(x, x) - z * z;
      float discriminant = b * b - 4 * a * c;
      float t;
      // With no relative motion (a ≈ 0), the equation is linear and t = -c/b, which is accepted
      // only in [0, dt).
      if (abs(a) < MIN_COLLISION_EPSILON) {
        if (abs(b) < MIN_COLLISION_EPSILON) {
          return;
        } else {
          t = -c / b;
          if (t < 0) {
            return;
          }
          if (t >= deltaTimeSeconds) {
            return;
          }
        }
      } else {
        if (discriminant < 0) {
          return;
        }
        float sqd = sqrt(discriminant);
        float t1 = (-b - sqd) / (2 * a);
        float t2 = (-b + sqd) / (2 * a);
        // There is no contact if both roots are negative or the earlier root lies beyond this
        // frame. Otherwise t2 is preferred when it falls within the frame.
        if (t2 < 0) {
          return;
        }
        if (t1 >= deltaTimeSeconds) {
          return;
        }
        t = (t2 < deltaTimeSeconds) ? t2 : t1;
      }
      if (t >= deltaTimeSeconds) {
        return;
      }
      // Now t is the first time of collision,
      // so we can do the distance rebound here.
      // 1. Compute the exact location of the collision.
      PVector vold1Vector = v.copy();
      PVector vold2Vector = u.v.copy();
      // Positions wound back by t to the moment of contact.
      PVector s1coll = PVector.sub(s, PVector.mult(v, t));
      PVector s2coll = PVector.sub(u.s, PVector.mult(u.v, t));
      // 2. Compute the normalized direction of the collision.
      PVector d = PVector.sub(s2coll, s1coll).normalize();
      // 3. Compute velocity components (projections) into direction d.
      float v1old = PVector.dot(v, d);
      float v2old = PVector.dot(u.v, d);
      // 4. Compute the shared velocity term weighted by the masses.
      float deltaV = 6 * (mass * v1old + u.mass * v2old) / (mass + u.mass);
      // 5. Compute reflected velocity components in direction d.
      float v1new = deltaV - v1old;
      // With equal masses of 0.1, deltaV is 3·(v1old + v2old). Head-on example with v1old = 0.1
      // and v2old = -0.1: deltaV is 0, and the updates below turn the normal components into -0.2
      // and 0.2, reversed and doubled.
      float v2new = deltaV - v2old;
      // 6. Compute changes in translational velocity vectors and update them.
      v.add(PVector.mult(d, v1new - 2*v1old));
      u.v.add(PVector.mult(d, v2new - 2*v2old));
      // 7. Update the positions of the two touching unicorns.
      s.add(PVector.mult(vold1Vector, -t));
      // The positions are then replayed over t with the new velocities.
      s.add(PVector.mult(v, t));
      u.s.add(PVector.mult(vold2Vector, -t));
      u.s.add(PVector.mult(u.v, t));
    }
    
    //reverses the velocities of both unicorns when they are too far apart
    public void handleDistance(SphericalGameObject sgo, float deltaTimeSeconds) {
      // Uses the same pair rule as the collision. Past 0.5 m apart, both velocities are reversed.
      // Each position moves by half the old velocity and then by half the new one, and the two
      // steps cancel.
      if (this.objectID >= sgo.objectID) {
        return;
      }
      if (!(sgo instanceof Unicorn)) {
        return;
      }
      PVector distance = PVector.sub(s, sgo.s);
      float lengthUnicornDistance = distance.mag();
      if (lengthUnicornDistance > 0.5f) {
        PVector vold1 = sgo.v.copy();
        sgo.v.y = -vold1.y;
        sgo.v.x = -vold1.x;
        sgo.s.add(PVector.mult(vold1, 0.5f));
        sgo.s.add(PVector.mult(sgo.v, 0.5f));
        
        PVector vold2 = v.copy();
        v.y = -vold2.y;
        v.x = -vold2.x;
        s.add(PVector.mult(vold2, 0.5f));
        s.add(PVector.mult(v, 0.5f));
      }
    }
  }

  //Main game in which the unicorns fly upwards and collect sweets and glitter
  class UnicornGame extends GameMode {
    /**
     * A new world is built with each UnicornGame, so a restart resets lives, height and every
     * object.
     */
    GameWorld gameWorld;
    UI ui;
    int noPressed;
    /**
     * Counts lag frames; only the first one resets millisAtGameStart.
     */
    int ruckelCounter = 0;
    float timeCounter = 0;
    /**
     * Grows by 0.05 per second of unpaused time, so after 60 s it is 4.
     */
    float gameSpeed = 1;
    /**
     * The sum of updateSpeed over all frames; divided by 50, it gives the height score.
     */
    float heightCounter = 0;
    /**
     * Seconds of unpaused play, used for the 2.5 s start protection.
     */
    float startSaveCounter = 0;
    boolean pauseGame = false;
    /**
     * Debounce for P: a pause toggle needs P to have been released since the last toggle.
     */
    boolean keyIsReleased = true;
    int millisAtGameStart;
    int millisDrawWasLastCalled;

    UnicornGame() {
      // Taken before the world is built, so the first frame's time step includes the construction
      // time. draw caps it at 0.1 s.
      millisDrawWasLastCalled = millis();
      gameWorld = new GameWorld();
      ui = new UI(gameWorld);
      millisAtGameStart = millis();
      // The menu track is stopped and rewound, and the day track starts looping.
      homeScreen.pause();
      homeScreen.rewind();
      ingame.play();
      ingame.loop();
      // A game restarted from the pause would otherwise keep the pause's mute, and its night music
      // would run on: it starts again at darkBlueHeight.
      ingame.unmute();
      nightSky_ingame.pause();
      nightSky_ingame.rewind();
      nightSky_ingame.unmute();
      gameWorld.glitterScore = 0;
    }

    @Override
    public void keyPressed() {
      // Codes above 255 are skipped before indexing the 256-entry table. For arrow keys, key holds
      // Processing's CODED value, so only keyCode is stored. For a letter, both the typed
      // character and the upper-case keyCode are stored.
      if (keyCode > 255) {
        return;
      }
      gameWorld.keys[keyCode] = true;
      if (key > 255) {
        return;
      }
      gameWorld.keys[key] = true;
    }

    @Override
    public void keyReleased() {
      if (keyCode > 255) {
        return;
      }
      gameWorld.keys[keyCode] = false;
      if (key > 255) {
        return;
      }
      gameWorld.keys[key] = false;
    }

    @Override
    public void draw() {
      // Pause handling comes first, so a P toggle takes effect in this frame.
      pauseGame();
      //Sets the time between frames in seconds for delta time adaption. Never allows it to go above 1/10sec.
      int millisNow = millis();
      // Example: 16 ms between frames gives 0.016 s. A 250 ms stall is cut to 0.1 s, so objects
      // move at most one tenth of a second's worth in one step.
      float timeElapsed = (millisNow-millisDrawWasLastCalled)/1000.0f;
      if (timeElapsed > 0.1f) {
        println("ruckelt");
        timeElapsed = .1f;
        // resets the start time once on the first lag
        if (ruckelCounter < 1) {
          ruckelCounter++;
          millisAtGameStart = millis();
        }
      }
      if (!pauseGame) {
        // The counter grows only here, so paused time is left out.
        startSaveCounter += timeElapsed;
        //updates speed of the game overall while a game is running
        updateSpeed(timeElapsed);
        //creates some seconds of invincibility after starting the game and after the unicorns respawned
        if (startSaveCounter < 2.5f) {
          // Protection covers the first 2.5 s of play. After that it ends once 3 s have passed
          // since saveRespawnTime, which is 0 until the first respawn.
          gameWorld.saveRespawn = true;
        } else if (millis() - gameWorld.saveRespawnTime > 3000
          && startSaveCounter > 2.5f) {
          gameWorld.saveRespawn = false;
        }
        // pushMatrix and popMatrix keep the meter scaling from leaking into other screens and into
        // the next frame.
        pushMatrix();
        //takes the current width and height in pixels and transform it into meters
        scale((width / gameWorld.worldWidthMeters), (height / gameWorld.worldHeightMeters));
        // Both the typed lower-case char and the upper-case key code are tested, because
        // keyPressed records key and keyCode.
        if (gameWorld.keys[wPressed] || gameWorld.keys['W']) {
          gameWorld.moveUnicorn(wPressed);
        }
        if (gameWorld.keys[aPressed] || gameWorld.keys['A']) {
          gameWorld.moveUnicorn(aPressed);
        }
        if (gameWorld.keys[sPressed] || gameWorld.keys['S']) {
          gameWorld.moveUnicorn(sPressed);
        }
        if (gameWorld.keys[dPressed] || gameWorld.keys['D']) {
          gameWorld.moveUnicorn(dPressed);
        }
        // While a letter is held normally, both its lower-case and upper-case entries are set and
        // this test is false. In every other case it sends noPressed, which adds drift to both
        // unicorns.
        if (!gameWorld.keys[wPressed] || !gameWorld.keys['W']) {
          gameWorld.moveUnicorn(noPressed);
        }
        if (!gameWorld.keys[aPressed] || !gameWorld.keys['A']) {
          gameWorld.moveUnicorn(noPressed);
        }
        if (!gameWorld.keys[sPressed] || !gameWorld.keys['S']) {
          gameWorld.moveUnicorn(noPressed);
        }
        if (!gameWorld.keys[dPressed] || !gameWorld.keys['D']) {
          gameWorld.moveUnicorn(noPressed);
        }
        // Arrow keys are stored only by keyCode, so each has a single table entry.
        if (gameWorld.keys[upPressed]) {
          gameWorld.moveUnicorn(upPressed);
        }
        if (gameWorld.keys[leftPressed]) {
          gameWorld.moveUnicorn(leftPressed);
        }
        if (gameWorld.keys[downPressed]) {
          gameWorld.moveUnicorn(downPressed);
        }
        if (gameWorld.keys[rightPressed]) {
          gameWorld.moveUnicorn(rightPressed);
        }
        if (!gameWorld.keys[upPressed]) {
          gameWorld.moveUnicorn(noPressed);
        }
        if (!gameWorld.keys[leftPressed]) {
          gameWorld.moveUnicorn(noPressed);
        }
        if (!gameWorld.keys[downPressed]) {
          gameWorld.moveUnicorn(noPressed);
        }
        if (!gameWorld.keys[rightPressed]) {
          gameWorld.moveUnicorn(noPressed);
        }
        // Input impulses are added before animate, so they are integrated in this frame's passes.
        gameWorld.animate(timeElapsed);
        // gameWorld.draw may switch to GameEndsMode, but the UI is still drawn and the matrix
        // still popped for this frame.
        gameWorld.draw();
        ui.draw();
        popMatrix();
      } else if (pauseGame && gameWorld.rainbowMode) {
        // While paused in rainbow mode, the frame time is added to gamePausedTime, which pushes
        // back the end of the 12 s run.
        gameWorld.gamePausedTime += millisNow - millisDrawWasLastCalled;
      }
      // Updated whether or not the game is paused, so the first frame after a pause sees a normal
      // time step.
      millisDrawWasLastCalled = millisNow;
    }

    public void pauseGame() {
      //displays pause screen and game pauses
      if (keyIsReleased && pauseGame) {
        // R restarts through the loading screen, which starts the new game once a key is released.
        if (gameWorld.keys['R']) {
          // key 'R' restarts the game from the pause menu
          gameMode = new GameLoadsMode();
        }
        // Resuming restores the music that pausing stopped: the rainbow track, or else the day or
        // night track depending on height. At exactly height 1100, neither track is touched.
        if (gameWorld.keys['P']) {
          // key 'P' can be used to continue game from pause menu
          pauseGame = !pauseGame;
          keyIsReleased = false;
          if (gameWorld.rainbowMode) {
            unicornMode.play();
          } else if (gameWorld.gameHeight < gameWorld.background.darkBlueHeight) {
            ingame.unmute();
          } else if (gameWorld.gameHeight > gameWorld.background.darkBlueHeight) {
            nightSky_ingame.unmute();
          }  
        }
      } else if (keyIsReleased && !pauseGame 
        && gameWorld.keys['P']) { 
        // key 'P' can be used to pause the game while playing
        pauseGame = !pauseGame;
        // Drawn once here. Nothing else is drawn while paused, so it stays on screen until play
        // resumes.
        image(pauseScreen, 0, 0, width, height);
        keyIsReleased = false;
        if (gameWorld.rainbowMode) {
          unicornMode.pause();
        } else if (gameWorld.gameHeight < gameWorld.background.darkBlueHeight) {
          ingame.mute();
        } else if (gameWorld.gameHeight > gameWorld.background.darkBlueHeight) {
          nightSky_ingame.mute();
        }
      }
      // Releasing P re-arms the toggle.
      if (!gameWorld.keys['P']) {
        keyIsReleased = true;
      }
    }

    //the game speed increases over time, the height grows with the speed and rainbowMode adds extra speed
    public void updateSpeed(float deltaTimeSeconds) {
      // gameSpeed grows by 0.05·dt each frame, and updateSpeed adds rainbowSpeed on top while
      // rainbow mode runs.
      timeCounter = 0.05f;
      gameSpeed = gameSpeed + timeCounter * deltaTimeSeconds;
      if (!gameWorld.rainbowMode) {
        gameWorld.updateSpeed = gameSpeed;
        // heightCounter grows by updateSpeed per frame, not per second, so the climb rate follows
        // the frame rate. At 60 fps and speed 1, the height rises by 60/50 = 1.2 per second.
        heightCounter += gameWorld.updateSpeed;
      } else if (gameWorld.rainbowMode) {
        gameWorld.updateSpeed = gameSpeed + gameWorld.rainbowSpeed;
        heightCounter += gameWorld.updateSpeed;
      }
      // The floor of 1 keeps bubbles and background from slowing below their base speed.
      if (gameWorld.updateSpeed < 1) {
        gameWorld.updateSpeed = 1;
      }
      gameWorld.gameHeight = (int) (heightCounter/50);
    }

    public PVector pixelsToGameWorldCoordinates(int x, int y) {
      // Maps a pixel to meters with the window centre as origin: the centre gives (0, 0) and the
      // bottom-right corner gives (2, 1.125). This origin differs from the top-left origin of the
      // scaling in draw.
      return new PVector(
        (float) (x - width / 2) / width * gameWorld.worldWidthMeters,
        (float) (y - height / 2) / height * gameWorld.worldHeightMeters);
    }
  }

  /*
   * Executes the program
   */
  public static void main(String[] passedArgs) {
    // The class name tells PApplet.main which sketch to start.
    String[] appletArgs = new String[] {"SugarHeist"};
    // Any command-line arguments are appended after the class name with concat.
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
