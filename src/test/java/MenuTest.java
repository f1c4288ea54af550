import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
