/*
 * Walks the start screen and the home menu's entries by posting key events through Sketch and
 * reading the mode and selection fields of the shared game. Sketch.home() puts a fresh HomeMode in
 * place before each walk, while the team tests set indexPlayer1 and indexPlayer2 first, because
 * those picks live on the game itself.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static processing.core.PConstants.DOWN;
import static processing.core.PConstants.ENTER;
import static processing.core.PConstants.LEFT;
import static processing.core.PConstants.RIGHT;
import static processing.core.PConstants.UP;

import org.junit.jupiter.api.Test;

/** Jobs 1 to 7 of shared/jobs.md: the start and the home menu's entries. */
class MenuTest {
  final SugarHeist game = Sketch.GAME;

  @Test
  void startLoadsTheFilesInTheFirstFrameAndStandsInTheHomeMenuWithItsMusic() {
    assertTrue(game.sketchFullScreen());
    assertEquals(game.displayWidth, game.width);
    assertNotNull(game.loadingScreen);
    assertFalse(game.needsToPreload);
    assertNotNull(game.customizeScreen[1]);
    assertNotNull(game.heartFragment);
    assertTrue(Sketch.firstMode instanceof SugarHeist.HomeMode);
    assertTrue(Sketch.firstMusicLooping);
  }

  @Test
  void downAndUpMoveTheHighlightOverFiveEntriesAndWrapAround() {
    // Selection counts from 1: UP from the first entry wraps to 5, DOWN from 5 wraps to 1, two
    // more DOWNs reach 3.
    SugarHeist.HomeMode home = Sketch.home();
    Sketch.type(UP);
    assertEquals(5, home.selection);
    Sketch.type(DOWN);
    assertEquals(1, home.selection);
    Sketch.type(DOWN, DOWN);
    assertEquals(3, home.selection);
  }

  @Test
  void enterOnPlayShowsTheLoadingScreenAndReleasingItStartsAGame() {
    Sketch.home();
    Sketch.press(ENTER);
    assertTrue(game.gameMode instanceof SugarHeist.GameLoadsMode);
    Sketch.release(ENTER);
    assertTrue(game.gameMode instanceof SugarHeist.UnicornGame);
  }

  @Test
  void handbookTurnsPagesStopsAtPageZeroAndReturnsHomePastTheLast() {
    Sketch.home();
    // DOWN then ENTER opens the second entry, the handbook.
    Sketch.type(DOWN, ENTER);
    SugarHeist.Handbook handbook = (SugarHeist.Handbook) game.gameMode;
    Sketch.type(LEFT);
    assertEquals(0, handbook.selection);
    for (int page = 1; page < game.handbook.length; page++) {
      Sketch.type(RIGHT);
      assertEquals(page, handbook.selection);
    }
    // A frame is drawn before the last RIGHT; past the last page the handbook returns home.
    Sketch.frame();
    Sketch.type(RIGHT);
    assertTrue(game.gameMode instanceof SugarHeist.HomeMode);
  }

  @Test
  void teamPicksSkipTheOtherPlayerAndTheNextGameFliesThem() {
    game.indexPlayer1 = 0;
    game.indexPlayer2 = 1;
    Sketch.home();
    // Player 1 picks with arrows, player 2 with A and D: RIGHT from 0 would land on 1, held by
    // player 2, so it goes to 2; D from 1 would land on 2, now held, so it goes to 3.
    Sketch.type(DOWN, DOWN, ENTER);
    SugarHeist.CustomizeMode team = (SugarHeist.CustomizeMode) game.gameMode;
    Sketch.frame();
    Sketch.type(RIGHT, 'D');
    assertEquals(2, team.selection1);
    assertEquals(3, team.selection2);
    Sketch.type(ENTER);
    assertTrue(game.gameMode instanceof SugarHeist.HomeMode);
    SugarHeist.GameWorld world = Sketch.play().gameWorld;
    // The next game flies the icons picked from unicornsSmall.
    assertEquals(game.unicornsSmall[2], world.player1.icon);
    assertEquals(game.unicornsSmall[3], world.player2.icon);
  }

  @Test
  void teamPicksStillSkipTheOtherPlayerAfterAWrapAround() {
    // player 1, player 2, key, then player 1 and player 2 as picked
    int[][] cases = {
      {13, 0, RIGHT, 1, 0}, {0, 13, LEFT, 12, 13}, {0, 13, 'D', 0, 1}, {13, 0, 'A', 13, 12}};
    // Indices run from 0 to 13 and wrap at both ends; a wrapped pick still skips the other player,
    // so 13 with RIGHT becomes 1, not 0.
    for (int[] pick : cases) {
      game.indexPlayer1 = pick[0];
      game.indexPlayer2 = pick[1];
      // A fresh CustomizeMode, so it starts from the picks set just above.
      SugarHeist.CustomizeMode team = game.new CustomizeMode();
      game.gameMode = team;
      Sketch.type(pick[2]);
      assertEquals(pick[3], team.selection1);
      assertEquals(pick[4], team.selection2);
    }
  }

  @Test
  void creditsShowOverTheMenuAndEnterClosesThem() {
    SugarHeist.HomeMode home = Sketch.home();
    // The fourth entry shows the credits over the menu; ENTER closes them and the highlight stays
    // on 4.
    Sketch.type(DOWN, DOWN, DOWN, ENTER);
    assertTrue(home.showsCredits);
    Sketch.frame();
    Sketch.type(ENTER);
    assertFalse(home.showsCredits);
    assertEquals(home, game.gameMode);
    assertEquals(4, home.selection);
  }

  @Test
  void enterOnExitEndsTheProgram() {
    Sketch.home();
    Sketch.exitCalled = false;
    // UP from the first entry wraps to the fifth, exit.
    Sketch.type(UP, ENTER);
    assertTrue(Sketch.exitCalled);
  }
}
