import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import processing.core.PVector;

/** Jobs 8 to 14 of shared/jobs.md and the rules they rest on, run as the game runs them. */
class GameTest {
  static final float FRAME = 1 / 60f;
  final SugarHeist game = Sketch.GAME;

  /** A new game's world without bubbles, sweets and glitter, and none to come. */
  SugarHeist.GameWorld emptyWorld() {
    SugarHeist.GameWorld world = Sketch.play().gameWorld;
    world.gameObjects.removeIf(o -> o instanceof SugarHeist.SphericalGameObject
        && !(o instanceof SugarHeist.Unicorn));
    world.bubbleCounter = world.numberOfBubbles = 0;
    world.glitterCounter = world.maxAmountOfGlitter = 0;
    return world;
  }

  SugarHeist.Glitter glitter(SugarHeist.GameWorld world, float x, float y, float vx, float vy) {
    SugarHeist.Glitter glitter = game.new Glitter(world, x, y, 0.15f, game.glitter);
    glitter.v.set(vx, vy);
    world.gameObjects.add(glitter);
    return glitter;
  }

  @Test
  void glitterTurnsTowardTheHeadingOfItsNeighbours() {
    SugarHeist.GameWorld world = emptyWorld();
    // The unicorns stand 1.5 away, where they neither push nor pull, and the glitter heads
    // straight for its destination: alone it would not turn at all.
    world.player1.s.set(2, 2);
    world.player2.s.set(0.5f, 0.5f);
    SugarHeist.Glitter glitter = glitter(world, 2, 0.5f, 0.3f, 0);
    glitter.destination = new PVector(3, 0.5f);
    glitter(world, 2, 0.2f, 0, 0.3f);
    glitter(world, 1.8f, 0.8f, 0, 0.3f);
    world.animate(FRAME);
    assertTrue(glitter.v.y > 0);
  }
}
