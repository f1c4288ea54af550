import static org.junit.jupiter.api.Assertions.fail;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;

/**
 * The one game of the test run, started as main starts it. Once its first frame has loaded the
 * files, it stops looping: key events are then handled at once, and frame() draws one frame on
 * the sketch's own thread.
 */
final class Sketch {
  static boolean exitCalled;
  // What the game stood in, and whether its music looped, once the first frame was drawn.
  static Object firstMode;
  static boolean firstMusicLooping;
  static final SugarHeist GAME = start();

  private Sketch() {
  }

  private static SugarHeist start() {
    SugarHeist game = new SugarHeist() {
      // Ending the program would end the test run too, so the call is only recorded (in
      // Sketch.exitCalled: PApplet has an exitCalled of its own).
      @Override
      public void exit() {
        Sketch.exitCalled = true;
      }
    };
    PApplet.runSketch(new String[] {"SugarHeist"}, game);
    waitFor(() -> game.frameCount >= 2, 60000);
    game.noLoop();
    pause(300);
    firstMode = game.gameMode;
    firstMusicLooping = game.homeScreen.isLooping();
    return game;
  }

  /** The home menu, as the game opens it after a game over. */
  static SugarHeist.HomeMode home() {
    SugarHeist.HomeMode home = GAME.new HomeMode();
    GAME.gameMode = home;
    return home;
  }

  /** A running game, started from the menu as a player starts it. */
  static SugarHeist.UnicornGame play() {
    home();
    type(PConstants.ENTER);
    return (SugarHeist.UnicornGame) GAME.gameMode;
  }

  static void press(int keyCode) {
    GAME.postEvent(new KeyEvent(null, GAME.millis(), KeyEvent.PRESS, 0, keyOf(keyCode), keyCode));
  }

  static void release(int keyCode) {
    GAME.postEvent(new KeyEvent(null, GAME.millis(), KeyEvent.RELEASE, 0, keyOf(keyCode), keyCode));
  }

  static void type(int... keyCodes) {
    for (int keyCode : keyCodes) {
      press(keyCode);
      release(keyCode);
    }
  }

  /** Draws one frame on the sketch's thread and waits for it. */
  static void frame() {
    int frame = GAME.frameCount;
    GAME.redraw();
    waitFor(() -> GAME.frameCount > frame, 10000);
  }

  /**
   * Whether a sound plays. The sound stand-in takes sound faster than real time, so a looping
   * sound is now and then between two rounds, and a short one may have ended already.
   */
  static boolean plays(ddf.minim.AudioPlayer sound) {
    for (int poll = 0; poll < 100; poll++) {
      if (sound.isPlaying()) {
        return true;
      }
      pause(5);
    }
    return false;
  }

  // The key as the OpenGL window reports it: arrows are coded, letters lower case.
  private static char keyOf(int keyCode) {
    if (keyCode >= PConstants.LEFT && keyCode <= PConstants.DOWN) {
      return PConstants.CODED;
    }
    return Character.toLowerCase((char) keyCode);
  }

  private static void waitFor(java.util.function.BooleanSupplier done, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("the sketch did not draw in time");
      }
      pause(5);
    }
  }

  private static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
