/*
 * Drives one enemy as a Scene state machine advanced by handleInput. A fresh roamer picks a
 * collision-free random spot (STATE_PLACE), then picks a nonzero start velocity and registers a
 * popup (STATE_CHOOSE). It waits for the popup event (STATE_WAIT), then steps toward
 * Player.instance on every zero event (STATE_MOVE), sliding around walls with turnMode. Touching
 * the player while moving costs a life and removes the roamer. A pause event hides it in
 * STATE_CAPTURED, where touching it scores 200. When difficulty is above 0 it times out after 30
 * seconds, and the screen spawns replacements. changeState(2) or (3) tears it down and sets
 * STATE_IDLE, which makes isRunning false.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public class Roamer extends Scene {

   // --- State constants ---
   public static final int STATE_PLACE = 0;
   public static final int STATE_CHOOSE = 5;
   public static final int STATE_MOVE = 1;
   public static final int STATE_EXPIRE = 3;
   public static final int STATE_CAPTURED = 6;
   public static final int STATE_IDLE = 4;
   public static final int STATE_WAIT = 7;

   // --- Grid size constants ---
   private static final int GRID_CELL = 16;
   private static final int GRID_SIZE = 16;

   // --- Timeout ---
   private static final long TIMEOUT_MS = 30000L;

   // --- Per-type sprite dimensions ---
   private static final int[] SPRITE_WIDTHS  = {16, 16, 16};
   private static final int[] SPRITE_HEIGHTS = {16, 16, 16};
   /**
    * Per-kind speed in pixels per tick; kind is typeCode minus 128, so these tables only support
    * typeCode 128 to 130.
    */
   private static final int[] STEP_X          = {2, 4, 1};
   private static final int[] STEP_Y          = {1, 2, 1};

   // --- Animation frame sequences ---
   private static final int[][] MOVE_SEQUENCES = {
         {0,1,2}, {0,1,2}, {0,1,2,1}
   };
   /**
    * The sprite is built with three frames for every kind; kind 2's four-step sequence revisits
    * frame 1 and wraps on the sequence's own length.
    */
   private static final int[] SEQUENCE_LENGTHS = {3, 3, 3};

   private Sprite sprite;
   private int sequenceIndex;
   private int state = STATE_IDLE;
   private int kind = -1;
   private int posX;
   private int posY;
   private int velocityY = 0;
   private int velocityX = 0;
   private boolean pending = false;
   private boolean hidden = false;
   private int screenId;
   private int difficulty;
   private long startTime = 0L;

   /**
    * turnMode 0 chases directly, 1 slides horizontally with savedVelocityX while Y stays blocked,
    * and 2 slides vertically with savedVelocityY while X stays blocked.
    */
   private int turnMode = 0;
   private int savedVelocityY;
   private int savedVelocityX;

   private final int zero = 0;
   private final int one = 1;
   private final int two = 2;

   /**
    * The sprite is parked at (-100, -100) until a position is chosen, and placement starts on the
    * first handleInput call.
    */
   public Roamer(int typeCode, int screenId, int difficulty) {
      this.screenId = screenId;
      this.difficulty = difficulty;
      this.kind = typeCode - 128;
      this.sprite = new Sprite(GameScreen.instance.tileSheets[kind], true, SPRITE_WIDTHS[kind], SPRITE_HEIGHTS[kind], SEQUENCE_LENGTHS[kind]);
      this.sprite.setPosition(-100, -100);
      this.state = STATE_PLACE;
   }

   /**
    * Skips random placement and starts at the given spot in STATE_CHOOSE; posX is capped at 200
    * only after the sprite is placed, so x 210 draws at 210 until the first move.
    */
   public Roamer(int typeCode, int screenId, int difficulty, int posX, int posY) {
      this(typeCode, screenId, difficulty);
      this.posX = posX;
      this.posY = posY;
      this.sprite.setPosition(this.posX, this.posY);
      if (this.posX > 200) {
         this.posX = 200;
      }
      this.state = STATE_CHOOSE;
   }

   /**
    * Target 1 changes nothing; 3 costs a life and then shares the teardown with 2, which removes
    * the sprite and the enemy entry and sets STATE_IDLE.
    */
   public Scene changeState(int targetState) {
      switch(targetState) {
      case 1:
         return this;
      case 2:
         // fall through to state 3 cleanup
      case 3:
         if(targetState != 2) {
            Board.instance.loseLife();
         }

         // Only difficulty-0 roamers decrement the screen's spawn counter.
         if(difficulty == 0) {
            GameScreen.instance.decrementSpawnCounter();
         }

         GameMidlet.instance.screen.removeSprite(sprite);
         GameScreen.instance.removeEnemy(this);
         // After this the sprite is null, so callers must stop using it once teardown has run.
         sprite = null;
         state = STATE_IDLE;
      default:
         return this;
      }
   }

   public boolean isRunning() {
      return state != STATE_IDLE;
   }

   public void handleInput(long event) {
      int oldState = state;

      switch(state) {

      // Random values above the limits or below 8 are replaced by GRID_CELL (16), and drawing
      // repeats until the sprite no longer collides with the board.
      case STATE_PLACE: // find a free random spot
         while(true) {
            int rndX = GameMidlet.nextRandom();
            posX = (rndX > 216) ? GRID_CELL : (rndX < 8 ? GRID_CELL : rndX);
            int rndY = GameMidlet.nextRandom();
            posY = (rndY > 192) ? GRID_CELL : (rndY < 8 ? GRID_CELL : rndY);
            if(!Board.instance.collidesWith(sprite.setPosition(posX, posY))) {
               break;
            }
         }
         // No break: the direction is chosen in the same call.
         state = STATE_CHOOSE;

      case STATE_CHOOSE: // pick initial direction
         while(true) {
            velocityX = randomChoice(0, STEP_X[kind], -STEP_X[kind]);
            velocityY = randomChoice(0, STEP_Y[kind], -STEP_Y[kind]);
            // A pair is retried when its sum is zero, which rejects (0, 0) and also opposite steps
            // such as kind 2's (1, -1).
            if(velocityX + velocityY != 0) {
               GameScreen.instance.addPopup(this, posX, posY);
               state = STATE_WAIT;
               break;
            }
         }
         // falls through

      case STATE_WAIT: // wait for popup event
         // Reached in the same call that chose the direction, so the current event can already
         // start movement.
         if(GameScreen.instance.isPopupEvent(event)) {
            state = STATE_MOVE;
            GameMidlet.instance.screen.addSprite(sprite);
            startTime = System.currentTimeMillis();
         }
         break;

      case STATE_MOVE: // tick on event==0
         // Movement happens only on a zero event, which serves as the tick.
         if(event == 0L) {
            advanceSequence();

            // Chase logic
            int deltaX = posX - Player.instance.posX;
            int deltaY = posY - Player.instance.posY;

            // An axis within 3 pixels of the player stops; otherwise it steps toward the player.
            // For kind 1 with deltaX -20, velocityX becomes +4.
            if(Math.abs(deltaX) < 3) {
               velocityX = 0;
            } else {
               velocityX = (deltaX < 0) ? STEP_X[kind] : -STEP_X[kind];
            }

            if(Math.abs(deltaY) < 3) {
               velocityY = 0;
            } else {
               velocityY = (deltaY < 0) ? STEP_Y[kind] : -STEP_Y[kind];
            }

            // Each axis is probed on its own by moving the sprite; the diagonal probe's result is
            // discarded, and the sprite is placed correctly again after the update.
            boolean blkX = Board.instance.collidesWith(sprite.setPosition(posX + velocityX, posY));
            boolean blkY = Board.instance.collidesWith(sprite.setPosition(posX, posY + velocityY));
            Board.instance.collidesWith(sprite.setPosition(posX + velocityX, posY + velocityY));

            // Bounds check
            if(posX + velocityX < 8 || posX + velocityX > 208) {
               blkX = true;
            }
            if(posY + velocityY < 8 || posY + velocityY > 182 - STEP_X[kind]) {
               blkY = true;
            }

            switch(turnMode) {
            case 0:
               // Blocked on X with no vertical motion starts a vertical slide in a random
               // direction, and the Y case mirrors it; blocked axes are then zeroed.
               if(blkX && velocityY == 0) {
                  turnMode = 2;
                  savedVelocityY = (GameMidlet.nextRandom() > 75) ? STEP_Y[kind] : -STEP_Y[kind];
               }
               if(blkY && velocityX == 0) {
                  turnMode = 1;
                  savedVelocityX = (GameMidlet.nextRandom() > 75) ? STEP_X[kind] : -STEP_X[kind];
               }
               if(blkX) {
                  velocityX = 0;
               }
               if(blkY) {
                  velocityY = 0;
               }
               break;
            case 1:
               // The slide continues until the blocked axis frees up, and then that tick moves
               // along that axis alone.
               if(!blkY) {
                  turnMode = 0;
                  velocityX = 0;
               } else {
                  velocityY = 0;
                  velocityX = savedVelocityX;
               }
               break;
            case 2:
               if(!blkX) {
                  turnMode = 0;
                  velocityY = 0;
               } else {
                  velocityX = 0;
                  velocityY = savedVelocityY;
               }
               break;
            }

            // Boxed in on both axes: reverse one axis and keep sliding that way. A velocity zeroed
            // above is reversed from the way the roamer was heading.
            if(blkX && blkY) {
               // Example for the vertical branch, kind 1: velocityY was zeroed and deltaY is 10,
               // so it is recomputed as -2, reversed to +2 and saved.
               if(GameMidlet.nextRandom() > 75) {
                  turnMode = 2;
                  if(velocityY == 0) {
                     velocityY = (deltaY < 0) ? STEP_Y[kind] : -STEP_Y[kind];
                  }
                  savedVelocityY = -velocityY;
                  velocityY = -velocityY;
               } else {
                  turnMode = 1;
                  if(velocityX == 0) {
                     velocityX = (deltaX < 0) ? STEP_X[kind] : -STEP_X[kind];
                  }
                  savedVelocityX = -velocityX;
                  velocityX = -velocityX;
               }
            }

            // The position is applied only after every adjustment, which also undoes the probe
            // positions.
            posX += velocityX;
            posY += velocityY;
            sprite.setPosition(posX, posY);

            if(touchesPlayer()) {
               // Touching the player costs a life and frees the sprite; nothing below may run
               // after it.
               changeState(3);
               return;
            }

            // Timeout check
            if(difficulty > 0 && System.currentTimeMillis() - startTime > TIMEOUT_MS) {
               state = STATE_EXPIRE;
            }
         }

         // Pause is checked on every call in STATE_MOVE, not only on ticks.
         if(GameScreen.instance.isPauseEvent(event)) {
            state = STATE_CAPTURED;
         }
         break;

      case STATE_EXPIRE: // remove and let the screen spawn replacements
         // Target 2 removes the roamer without costing a life.
         changeState(2);
         // Runs after changeState(2) nulled the sprite, using the last known position for the
         // replacements.
         GameScreen.instance.spawnRouteEnemies(screenId, difficulty, posX, posY);
         break;

      case STATE_CAPTURED: // hidden until resumed; touching it scores
         // A resume event and a touch in the same call still end in teardown, because changeState
         // sets STATE_IDLE after this.
         if(GameScreen.instance.isResumeEvent(event)) {
            state = STATE_MOVE;
         }
         if(touchesPlayer()) {
            if(GameMidlet.instance.soundOn) {
               GameScreen.instance.playSound(0);
            }
            Board.instance.addScore(200);
            changeState(2);
            GameScreen.instance.detachSprite(this);
         }
         break;

      default:
         break;
      }

      // Visibility changes only on a state transition: entering STATE_MOVE shows the sprite, and
      // entering STATE_CAPTURED hides it and attaches it at its current position. The early return
      // after a player hit keeps this from using the nulled sprite.
      if(oldState != state) {
         switch(state) {
         case STATE_MOVE:
            sprite.setVisible(true);
            break;
         case STATE_CAPTURED:
            sprite.setVisible(false);
            GameScreen.instance.attachSprite(this, posX, posY);
            break;
         default:
            break;
         }
      }
   }

   private boolean touchesPlayer() {
      return Player.instance.checkCollision(sprite);
   }

   /**
    * Kind 0 animates only while moving vertically and otherwise holds frame 1, and kind 1 cycles
    * without flipping. Kinds 0 and 2 flip horizontally when velocityX equals their positive step.
    */
   private void advanceSequence() {
      switch(kind) {
      case 0:
         if(velocityY != 0) {
            // The index wraps before it is read, so it stays within the sequence.
            if(sequenceIndex == SEQUENCE_LENGTHS[0]) {
               sequenceIndex = 0;
            }
            if(velocityX != STEP_X[0]) {
               sprite.setTransform(0);
            } else {
               sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
            }
            sprite.setFrame(MOVE_SEQUENCES[0][sequenceIndex++]);
         } else {
            sprite.setFrame(MOVE_SEQUENCES[0][1]);
            if(velocityX != STEP_X[kind]) {
               sprite.setTransform(0);
            } else {
               sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
            }
         }
         break;

      case 1:
         if(sequenceIndex == SEQUENCE_LENGTHS[1]) {
            sequenceIndex = 0;
         }
         sprite.setFrame(MOVE_SEQUENCES[1][sequenceIndex++]);
         break;

      case 2:
         if(sequenceIndex == MOVE_SEQUENCES[2].length) {
            sequenceIndex = 0;
         }
         sprite.setFrame(MOVE_SEQUENCES[2][sequenceIndex++]);
         if(velocityX != STEP_X[2]) {
            sprite.setTransform(0);
         } else {
            sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
         }
         break;
      }
   }

   /**
    * GameMidlet.nextRandom values below 50 pick a, below 100 pick b, the rest pick c; the split depends on
    * GameMidlet.nextRandom's range.
    */
   private int randomChoice(int a, int b, int c) {
      int roll = GameMidlet.nextRandom();
      if(roll < 50) {
         return a;
      }
      if(roll < 100) {
         return b;
      }
      return c;
   }

}
