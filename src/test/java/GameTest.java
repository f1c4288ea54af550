/*
 * Starts a new game through Sketch.play() for each test, then either steps its world directly with
 * animate(FRAME) or draws whole frames and posts key events through Sketch, and checks positions,
 * velocities, accelerations, lives, scores, sounds and modes afterwards. The helpers empty a world
 * and put glitter, bad bubbles or a freed sweet into it by adding them to gameObjects, and
 * badBubble also raises bubbleCounter. Every test shares the one SugarHeist in Sketch.GAME, so
 * each opens a new game first, and fields kept on the game object itself, such as scores, outlive
 * a test unless it resets them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static processing.core.PConstants.ENTER;
import static processing.core.PConstants.LEFT;
import static processing.core.PConstants.RIGHT;

import org.junit.jupiter.api.Test;
import processing.core.PVector;

/** Jobs 8 to 14 of shared/jobs.md and the rules they rest on, run as the game runs them. */
class GameTest {
  /**
   * One sixtieth of a second, the step every direct animate call advances the world by.
   */
  static final float FRAME = 1 / 60f;
  /**
   * The single game object of the whole run; tests reset what they depend on instead of making a
   * new instance.
   */
  final SugarHeist game = Sketch.GAME;

  /** A new game's world without bubbles, sweets and glitter, and none to come. */
  SugarHeist.GameWorld emptyWorld() {
    SugarHeist.GameWorld world = Sketch.play().gameWorld;
    // The unicorns are spherical objects too, so they are exempted while every other spherical
    // object is removed.
    world.gameObjects.removeIf(o -> o instanceof SugarHeist.SphericalGameObject
        && !(o instanceof SugarHeist.Unicorn));
    // Zeroing the target counts as well as the counters keeps the world from spawning replacements
    // in later steps.
    world.bubbleCounter = world.numberOfBubbles = 0;
    world.glitterCounter = world.maxAmountOfGlitter = 0;
    return world;
  }

  SugarHeist.Glitter glitter(SugarHeist.GameWorld world, float x, float y, float vx, float vy) {
    // Built through the game instance because Glitter is an inner class of SugarHeist.
    SugarHeist.Glitter glitter = game.new Glitter(world, x, y, 0.15f, game.glitter);
    // Overrides the starting velocity so each test controls the glitter's heading.
    glitter.v.set(vx, vy);
    world.gameObjects.add(glitter);
    return glitter;
  }

  SugarHeist.Glitter glitterAtPlayer1(SugarHeist.GameWorld world) {
    // On player 1's centre, so the next animate step finds it touching that unicorn.
    return glitter(world, world.player1.s.x, world.player1.s.y, 0.1f, 0);
  }

  SugarHeist.BadBubble badBubble(SugarHeist.GameWorld world, float x, float y) {
    SugarHeist.BadBubble bubble = game.new BadBubble(world, x, y, 0.25f, false);
    world.gameObjects.add(bubble);
    // Kept in step with the bubbles in gameObjects: the replacement test expects bubbleCounter to
    // equal their number.
    world.bubbleCounter++;
    return bubble;
  }

  SugarHeist.BadBubble badBubbleAtPlayer1(SugarHeist.GameWorld world) {
    return badBubble(world, world.player1.s.x, world.player1.s.y);
  }

  SugarHeist.Sweet freedSweetAtTheCorner(SugarHeist.GameWorld world) {
    // Placed near the top-left corner and already marked freed, so a single animate step is enough
    // for it to arrive.
    SugarHeist.Sweet sweet = game.new Sweet(world, 0.1f, 0.1f, 0.3f);
    sweet.withoutBubble = true;
    world.gameObjects.add(sweet);
    return sweet;
  }

  /** A key held for one frame, as a player taps it. */
  void tap(char key) {
    // The frame after the press lets the game see the key held, the frame after the release lets
    // it see the key let go.
    Sketch.press(key);
    Sketch.frame();
    Sketch.release(key);
    Sketch.frame();
  }

  @Test
  void arrowsSteerPlayer1AndWasdPlayer2AndWithNoKeyTheyDriftDownLeft() {
    SugarHeist.GameWorld world = Sketch.play().gameWorld;
    // With no key pressed, this frame gives both unicorns their idle drift, left and down.
    Sketch.frame();
    for (SugarHeist.Unicorn unicorn : new SugarHeist.Unicorn[] {world.player1, world.player2}) {
      assertTrue(unicorn.v.x < 0 && unicorn.v.y > 0);
      // Zeroed so the sign checks below depend only on the keys pressed in the next frame.
      unicorn.v.set(0, 0);
    }
    // RIGHT is an arrow key code and 'W' a letter; Sketch turns both into the key events the
    // window would send.
    Sketch.press(RIGHT);
    Sketch.press('W');
    Sketch.frame();
    Sketch.release(RIGHT);
    Sketch.release('W');
    assertTrue(world.player1.v.x > 0);
    assertTrue(world.player2.v.y < 0);
  }

  @Test
  void theSpringPullsApartUnicornsTogether() {
    SugarHeist.GameWorld world = emptyWorld();
    // Two apart on one row: player 1, on the right, is pulled left and player 2 right.
    world.player1.s.set(3, 1);
    world.player2.s.set(1, 1);
    world.animate(FRAME);
    assertTrue(world.player1.a.x < 0);
    assertTrue(world.player2.a.x > 0);
  }

  @Test
  void unicornsFlyingIntoEachOtherBounceApart() {
    SugarHeist.GameWorld world = emptyWorld();
    world.player1.s.set(2, 1);
    world.player1.v.set(-0.6f, 0);
    // Only 0.21 apart and closing at 1.2 per second, close enough for this one step to treat them
    // as colliding and flip both x velocities.
    world.player2.s.set(1.79f, 1);
    world.player2.v.set(0.6f, 0);
    world.animate(FRAME);
    assertTrue(world.player1.v.x > 0);
    assertTrue(world.player2.v.x < 0);
  }

  @Test
  void theCloudsAtTheTopAndRightTurnUnicornsBack() {
    SugarHeist.GameWorld world = emptyWorld();
    // Player 1 just under the top moving up, player 2 just inside the right edge moving right.
    world.player1.s.set(2, 0.03f);
    world.player1.v.set(0, -0.5f);
    world.player2.s.set(3.96f, 1);
    world.player2.v.set(0.5f, 0);
    world.animate(FRAME);
    assertTrue(world.player1.v.y > 0);
    // Checks position rather than velocity: player 2 must end more than 0.1 inside the world
    // width.
    assertTrue(world.player2.s.x < world.worldWidthMeters - 0.1f);
    // Turning at a cloud costs nothing: lives stay at the three a new game starts with.
    assertEquals(3, world.lives);
  }

  @Test
  void leavingAtTheBottomCostsALifeAndPutsBothBackInvincible() {
    SugarHeist.GameWorld world = emptyWorld();
    // Both placed low enough that one step counts them as having left at the bottom.
    world.player1.s.set(1, 2.5f);
    world.player2.s.set(0.5f, 2);
    world.animate(FRAME);
    assertEquals(2, world.lives);
    // PVector.equals compares coordinates, so the respawn must put each unicorn exactly on its
    // start position.
    assertEquals(world.startPosP1, world.player1.s);
    assertEquals(world.startPosP2, world.player2.s);
    // saveRespawn is the invincibility the bad-bubble test below switches on by hand.
    assertTrue(world.saveRespawn);
  }

  @Test
  void aGoodBubbleFreesItsSweetWhichFliesToTheCornerAndFillsTheHeartMeter() {
    SugarHeist.GameWorld world = emptyWorld();
    // One heart missing, as only then does a delivered sweet raise bubbleScore.
    world.lives = 2;
    // The sweet starts at (2, 1), apart from the bubble, which sits on player 1 and is touched in
    // the first step.
    SugarHeist.Sweet sweet = game.new Sweet(world, 2, 1, 0.3f);
    SugarHeist.GoodBubble bubble = game.new GoodBubble(
        world, world.player1.s.x, world.player1.s.y, 0.25f, false, sweet);
    world.gameObjects.add(bubble);
    world.bubbleCounter++;
    world.gameObjects.add(sweet);
    world.animate(FRAME);
    assertFalse(world.gameObjects.contains(bubble));
    assertTrue(sweet.withoutBubble);
    // At most 600 steps, ten seconds at FRAME, for the sweet to reach the corner; the loop ends as
    // soon as it is removed.
    for (int frame = 0; frame < 600 && world.gameObjects.contains(sweet); frame++) {
      world.animate(FRAME);
    }
    assertFalse(world.gameObjects.contains(sweet));
    assertEquals(1, world.bubbleScore);
  }

  @Test
  void aBadBubbleCostsALifeUnlessInvincibleAndPopsHarmlesslyInRainbowMode() {
    SugarHeist.GameWorld world = emptyWorld();
    // Invincible: the bubble on player 1 stays unpopped and no life is lost.
    world.saveRespawn = true;
    SugarHeist.BadBubble bubble = badBubbleAtPlayer1(world);
    world.animate(FRAME);
    assertFalse(bubble.popped);
    assertEquals(3, world.lives);
    world.saveRespawn = false;
    // Rainbow mode: the bubble pops but costs no life.
    world.rainbowMode = true;
    bubble = badBubbleAtPlayer1(world);
    world.animate(FRAME);
    assertTrue(bubble.popped);
    assertEquals(3, world.lives);
    world.rainbowMode = false;
    // Neither flag set: the pop costs a life, 3 down to 2.
    bubble = badBubbleAtPlayer1(world);
    world.animate(FRAME);
    assertTrue(bubble.popped);
    assertEquals(2, world.lives);
  }

  @Test
  void sweetsCountOnlyWhileAHeartIsMissingAndTheSeventhGivesItBack() {
    SugarHeist.GameWorld world = emptyWorld();
    freedSweetAtTheCorner(world);
    // With all three lives the sweet is collected but bubbleScore stays 0.
    world.animate(FRAME);
    assertEquals(0, world.bubbleScore);
    world.lives = 2;
    // Five already counted: the sixth sweet only counts, the seventh resets the score to 0 and
    // brings lives from 2 back to 3.
    world.bubbleScore = 5;
    freedSweetAtTheCorner(world);
    world.animate(FRAME);
    assertEquals(6, world.bubbleScore);
    assertEquals(2, world.lives);
    freedSweetAtTheCorner(world);
    world.animate(FRAME);
    assertEquals(0, world.bubbleScore);
    assertEquals(3, world.lives);
  }

  @Test
  void bubblesThatPopOrLeaveAreReplaced() {
    SugarHeist.GameWorld world = emptyWorld();
    // Rainbow mode lets the bubble on player 1 pop without costing a life, so replacement is the
    // only effect left to check.
    world.rainbowMode = true;
    world.numberOfBubbles = 3;
    // While any bubble is left, new ones are placed away from the unicorns.
    badBubble(world, 3.5f, 0.3f);
    SugarHeist.BadBubble popped = badBubbleAtPlayer1(world);
    // At x = -1, outside the world, so the step removes it as gone.
    SugarHeist.BadBubble gone = badBubble(world, -1, 1);
    world.animate(FRAME);
    assertFalse(world.gameObjects.contains(popped));
    assertFalse(world.gameObjects.contains(gone));
    // The first step removed two bubbles; this second one brings the counter and the bubble
    // objects back to numberOfBubbles, 3.
    world.animate(FRAME);
    assertEquals(3, world.bubbleCounter);
    assertEquals(3, world.gameObjects.stream().filter(o -> o instanceof SugarHeist.Bubble).count());
  }

  @Test
  void everyFourHundredOfHeightBubblesGrowFewerAndBadOnesLikelier() {
    SugarHeist.GameWorld world = emptyWorld();
    world.numberOfBubbles = 14;
    // 401 is past the first step of 400, so the target falls from 14 to 13.
    world.gameHeight = 401;
    world.animate(FRAME);
    world.animate(FRAME);
    assertEquals(13, world.numberOfBubbles);
    assertEquals(0.43f, world.goodBadBubbleRatio, 0.001f);
    world.gameHeight = 100000;
    for (int frame = 0; frame < 20; frame++) {
      world.animate(FRAME);
    }
    assertEquals(8, world.numberOfBubbles);
    assertTrue(world.goodBadBubbleRatio >= 0.64f && world.goodBadBubbleRatio < 0.67f);
  }

  @Test
  void collectedGlitterFillsTheMeterUpToFiveAndIsReplaced() {
    SugarHeist.GameWorld world = emptyWorld();
    // Two glitter on player 1 with the meter at 4: collecting both stops the meter at 5, not 6.
    world.maxAmountOfGlitter = 2;
    world.glitterScore = 4;
    SugarHeist.Glitter first = glitterAtPlayer1(world);
    SugarHeist.Glitter second = glitterAtPlayer1(world);
    // Set by hand because the glitter helper, unlike badBubble, leaves the counter alone.
    world.glitterCounter = 2;
    world.animate(FRAME);
    assertFalse(world.gameObjects.contains(first));
    assertFalse(world.gameObjects.contains(second));
    assertEquals(5, world.glitterScore);
    // The first glitter spawns without a distance check and could pop on a unicorn at once.
    world.saveRespawn = true;
    world.animate(FRAME);
    // Both collected glitter have been replaced, back to maxAmountOfGlitter, 2.
    assertEquals(2, world.glitterCounter);
  }

  @Test
  void glitterFleesNearUnicornsAndIsDrawnToFarOnes() {
    SugarHeist.GameWorld world = emptyWorld();
    // Near glitter sits 0.5 right of player 1 and must accelerate further right; the far one,
    // about 2.16 away down and right, must accelerate up and left toward the unicorns.
    world.player1.s.set(2, 1);
    world.player2.s.set(1.5f, 1);
    SugarHeist.Glitter near = glitter(world, 2.5f, 1, 0, 0.1f);
    // Destination set to its own position so the pull toward a destination adds nothing to the
    // acceleration.
    near.destination = near.s.copy();
    SugarHeist.Glitter far = glitter(world, 3.8f, 2.2f, 0, 0.1f);
    far.destination = far.s.copy();
    world.animate(FRAME);
    assertTrue(near.a.x > 0);
    assertTrue(far.a.x < 0 && far.a.y < 0);
  }

  @Test
  void spaceWithAFullMeterStartsTwelveSecondsOfRainbowMode() {
    SugarHeist.GameWorld world = Sketch.play().gameWorld;
    // A full meter makes the next frame start the pulse and the ding.
    world.glitterScore = world.maxGlitterScore;
    // Rewound first, so a position above zero shows the ding started in this frame.
    game.rainbowMeterDing.rewind();
    Sketch.frame();
    assertTrue(world.pulseCounter > 0);
    assertTrue(game.rainbowMeterDing.position() > 0 || Sketch.plays(game.rainbowMeterDing));
    tap(' ');
    assertTrue(world.rainbowMode);
    assertTrue(Sketch.plays(game.unicornMode));
    // Rainbow start moved 11 seconds back: the mode is still on; at 12 seconds it ends and the
    // glitter meter empties.
    world.rainbowTime = game.millis() - 11000;
    Sketch.frame();
    assertTrue(world.rainbowMode);
    world.rainbowTime = game.millis() - 12000;
    Sketch.frame();
    assertFalse(world.rainbowMode);
    assertEquals(0, world.glitterScore);
  }

  @Test
  void theHeightGrowsWithTheSpeedAndRainbowModeClimbsFaster() {
    SugarHeist.UnicornGame play = Sketch.play();
    SugarHeist.GameWorld world = play.gameWorld;
    // From a new game, one call with 0.1 brings updateSpeed and heightCounter to 1.005 each.
    play.updateSpeed(0.1f);
    assertEquals(1.005f, world.updateSpeed, 0.0001f);
    assertEquals(1.005f, play.heightCounter, 0.0001f);
    world.rainbowMode = true;
    play.updateSpeed(0.1f);
    assertEquals(play.gameSpeed + world.rainbowSpeed, world.updateSpeed, 0.0001f);
    // The next call takes the counter to at least 5000, shown as gameHeight 100: the height is the
    // counter divided by 50.
    play.heightCounter = 4995;
    play.updateSpeed(0.1f);
    assertEquals(100, world.gameHeight);
  }

  @Test
  void theSkyFadesAtItsHeightsAndTheMusicChangesAt1100() {
    SugarHeist.UnicornGame play = Sketch.play();
    SugarHeist.Background sky = play.gameWorld.background;
    // Half a unit below 1100 * 50, so this frame's climb passes it and gameHeight reads 1100,
    // where the night-sky music starts.
    play.heightCounter = 1100 * 50 - 0.5f;
    Sketch.frame();
    assertEquals(1100, play.gameWorld.gameHeight);
    assertEquals(254, sky.alphaPink);
    assertEquals(254, sky.alphaLightBlue);
    assertEquals(255, sky.alphaDarkBlue);
    assertTrue(Sketch.plays(game.nightSky_ingame));
    play.heightCounter = 2000 * 50;
    Sketch.frame();
    assertEquals(254, sky.alphaDarkBlue);
    // Paused so the night music does not play on into later tests on the shared game.
    game.nightSky_ingame.pause();
  }

  @Test
  void pPausesAndResumesAndRInThePauseRestarts() {
    SugarHeist.UnicornGame play = Sketch.play();
    Sketch.frame();
    // Pausing mutes the in-game music and freezes heightCounter across a frame.
    tap('P');
    assertTrue(play.pauseGame);
    assertTrue(game.ingame.isMuted());
    float height = play.heightCounter;
    Sketch.frame();
    assertEquals(height, play.heightCounter);
    tap('P');
    assertFalse(play.pauseGame);
    assertFalse(game.ingame.isMuted());
    // Climbing past 1100 switches to the night-sky music, so the pause below must mute that one
    // instead.
    play.heightCounter = 1100 * 50 - 0.5f;
    Sketch.frame();
    play.heightCounter = 1101 * 50;
    Sketch.frame();
    tap('P');
    assertTrue(game.nightSky_ingame.isMuted());
    // R restarts in two stages: pressing shows the loading screen, releasing starts a new
    // UnicornGame.
    Sketch.press('R');
    Sketch.frame();
    assertTrue(game.gameMode instanceof SugarHeist.GameLoadsMode);
    Sketch.release('R');
    assertTrue(game.gameMode instanceof SugarHeist.UnicornGame);
    // The restart unmutes the in-game music and leaves the night music stopped, rewound and
    // unmuted.
    assertFalse(game.ingame.isMuted());
    assertFalse(game.nightSky_ingame.isPlaying());
    assertEquals(0, game.nightSky_ingame.position());
    assertFalse(game.nightSky_ingame.isMuted());
  }

  @Test
  void withNoLifeLeftTheGameOverScreenShowsTheScoresAndReturnsToTheMenu() {
    SugarHeist.UnicornGame play = Sketch.play();
    // 4200 * 50 in the counter shows as height 4200, which becomes the newest score once no life
    // is left.
    play.heightCounter = 4200 * 50;
    play.gameWorld.lives = 0;
    Sketch.frame();
    assertTrue(game.gameMode instanceof SugarHeist.GameEndsMode);
    assertEquals(4200, game.scoreArray[0]);
    // RIGHT then ENTER on the game-over screen returns home; LEFT, LEFT, ENTER in the next test
    // starts a new game.
    Sketch.type(RIGHT, ENTER);
    assertTrue(game.gameMode instanceof SugarHeist.HomeMode);
    assertTrue(Sketch.plays(game.homeScreen));
  }

  @Test
  void gameOverKeepsTheNewestScoreFirstAndTheBestAndWrapsAllScoresAfterThirty() {
    SugarHeist.GameWorld world = Sketch.play().gameWorld;
    // Reset because scores live on the game object and outlive each test.
    game.highScore = 0;
    // Slot 29 is the last of thirty: 5 lands there, 9 wraps to slot 0, 7 to slot 1, leaving the
    // index at 2.
    game.indexAllScores = 29;
    for (int score : new int[] {5, 9, 7}) {
      world.gameHeight = score;
      world.gameOver();
    }
    assertEquals(7, game.scoreArray[0]);
    assertEquals(9, game.scoreArray[1]);
    assertEquals(5, game.scoreArray[2]);
    assertEquals(9, game.highScore);
    assertEquals(5, game.allScores[29]);
    assertEquals(9, game.allScores[0]);
    assertEquals(2, game.indexAllScores);
    Sketch.type(LEFT, LEFT, ENTER);
    assertTrue(game.gameMode instanceof SugarHeist.UnicornGame);
  }

  @Test
  void glitterTurnsTowardTheHeadingOfItsNeighbours() {
    SugarHeist.GameWorld world = emptyWorld();
    // The unicorns stand 1.5 away, where they neither push nor pull, and the glitter heads
    // straight for its destination: alone it would not turn at all.
    world.player1.s.set(2, 2);
    world.player2.s.set(0.5f, 0.5f);
    // Heads right toward (3, 0.5); both neighbours move down at 0.3, so matching them gives it a
    // positive y velocity.
    SugarHeist.Glitter glitter = glitter(world, 2, 0.5f, 0.3f, 0);
    glitter.destination = new PVector(3, 0.5f);
    glitter(world, 2, 0.2f, 0, 0.3f);
    glitter(world, 1.8f, 0.8f, 0, 0.3f);
    world.animate(FRAME);
    assertTrue(glitter.v.y > 0);
  }
}
